/*
 * Opens the sensor screen inside Robolectric, both for start and, through the companion, for the
 * tests. The companion serves data on the port from api_base_url, fills FetchManager's cache and
 * builds the activity. It also pumps the paused main looper, where fetched results and toasts
 * arrive. The server must be running and the vehicle fetched before open, since the screen takes
 * its vehicle from that cache.
 */
package com.ixlevio.sensor.activities

import android.app.ActionBar
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.shared.vehicles.data.manager.FetchManager
import com.ixlevio.R
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import stubs.VehicleDataServer
import java.io.File
import java.net.URL
import java.time.Duration

/**
 * The start: runs the app in its host, Robolectric, as `mvn -B test -Dtest=SensorScreenLauncher
 * -Dvehicle=42 [-Ddata=file.json]`. Serves the data file (stubs/vehicles.json by default) with the
 * server stand-in, fetches the vehicle as the app's vehicle list would, opens the sensor screen
 * for it, prints what the screen shows and saves a screenshot to target/sensor-screen.png.
 * The tests open the screen through its companion.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class SensorScreenLauncher {

    @Test
    fun start() {
        val vehicleId = System.getProperty("vehicle", "42")
        val server = startServer(File(System.getProperty("data", "stubs/vehicles.json")))
        try {
            fetchVehicle(vehicleId)
            val activity = open(vehicleId.toLong()).get()
            // An unknown vehicle closes the screen instead of loading it, so either outcome ends
            // the wait.
            waitUntil { activity.isFinishing || loaded(activity) }
            println(describe(activity))
            val view = activity.window.decorView
            // NATIVE graphics mode lets this draw real pixels; the target folder must already
            // exist.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            File("target/sensor-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        } finally {
            // The server is stopped even when a step throws, so the port is free for the next run.
            server.stop()
        }
    }

    companion object {

        /**
         * Binds localhost on the port named in api_base_url, so the app's requests arrive here. A
         * base URL with no explicit port gives -1, which the socket address rejects.
         */
        fun startServer(dataFile: File) =
            VehicleDataServer(dataFile, URL(RuntimeEnvironment.getApplication().getString(R.string.api_base_url)).port)

        /** Waits for this fetch's own outcome: a vehicle held from an earlier fetch does not count. */
        fun fetchVehicle(id: String) {
            val held = FetchManager.getInstance().getVehicle(id)
            FetchManager.getInstance().getAndFetch(id)
            // The check compares by identity, because a refetch makes a new object even when its
            // fields are equal. Any FetchManager log line ends the wait, including one left over
            // from an earlier fetch.
            waitUntil { FetchManager.getInstance().getVehicle(id) !== held || ShadowLog.getLogsForTag("FetchManager").isNotEmpty() }
        }

        fun open(vehicleId: Long?): ActivityController<SensorInformationActivity> {
            val intent = Intent(RuntimeEnvironment.getApplication(), SensorInformationActivity::class.java)
            vehicleId?.let { intent.putExtra("vehicle_id", it) }
            // setup() takes the activity through create, start, resume and visible.
            return Robolectric.buildActivity(SensorInformationActivity::class.java, intent).setup()
        }

        /** Runs the main looper, where the fetched data arrives, until the condition holds. */
        fun waitUntil(condition: () -> Boolean) {
            // Gives up after 10 s. Each round sleeps 20 ms of real time for the fetch threads,
            // then advances the main looper 20 ms to run what they posted.
            val deadline = System.currentTimeMillis() + 10_000
            while (!condition()) {
                check(System.currentTimeMillis() < deadline) { "timed out" }
                Thread.sleep(20)
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            }
            // One more idle after success runs work that the last step posted.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
        }

        /** The full-screen loader hides once both the vehicle and the sensors have arrived. */
        fun loaded(activity: Activity) = activity.findViewById<View>(R.id.ll_loader).visibility == View.GONE

        /** Each shown sensor's name, value and span. */
        fun shownSensors(activity: Activity): List<Triple<String, String, Int>> {
            val grid = activity.findViewById<RecyclerView>(R.id.sensor_data_rv)
            // Only attached rows count, so a sensor scrolled out of view is left out.
            return (0 until grid.childCount).map { grid.getChildAt(it) }.map {
                Triple(
                    it.findViewById<TextView>(R.id.sensor_name_tv).text.toString(),
                    it.findViewById<TextView>(R.id.sensor_value_tv).text.toString(),
                    (it.layoutParams as GridLayoutManager.LayoutParams).spanSize
                )
            }
        }

        fun describe(activity: Activity): String {
            val message = ShadowToast.getTextOfLatestToast()?.let { "Message: $it\n" } ?: ""
            if (activity.isFinishing) return message + "The screen closed."
            val actionBar = activity.actionBar!!
            val upArrow = actionBar.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0
            // For example: Title: More information (with up arrow), then Vehicle: KA 01 AB 1234,
            // then one line per sensor such as Fuel: 62 % (1 of 2 columns).
            return "Title: ${actionBar.title}${if (upArrow) " (with up arrow)" else ""}\n" +
                "Vehicle: ${activity.findViewById<TextView>(R.id.vehicle_display_number_tv).text}\n" + message +
                shownSensors(activity).joinToString("\n") { (name, value, span) -> "  $name: $value (${span} of 2 columns)" }
        }
    }
}
