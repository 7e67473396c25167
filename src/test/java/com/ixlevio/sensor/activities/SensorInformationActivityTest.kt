/*
 * Robolectric tests of the sensor screen. The data comes from a temporary copy of
 * stubs/vehicles.json, served on the app's API port. Each test fetches vehicle 42 into
 * FetchManager, opens the screen through SensorScreenLauncher and pumps the main looper until the
 * loader hides. Checks then read the views, the toasts and the EventTracker lines in Logcat.
 */
package com.ixlevio.sensor.activities

import android.app.ActionBar
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.shared.core.analytics.session.SessionInfo
import app.shared.core.bus.BusEvent
import com.ixlevio.R
import com.ixlevio.landing.vehiclefragment.model.Vehicle
import com.ixlevio.sensor.activities.SensorScreenLauncher.Companion.fetchVehicle
import com.ixlevio.sensor.activities.SensorScreenLauncher.Companion.loaded
import com.ixlevio.sensor.activities.SensorScreenLauncher.Companion.open
import com.ixlevio.sensor.activities.SensorScreenLauncher.Companion.shownSensors
import com.ixlevio.sensor.activities.SensorScreenLauncher.Companion.startServer
import com.ixlevio.sensor.activities.SensorScreenLauncher.Companion.waitUntil
import com.ixlevio.sensor.viewmodels.SensorInformationViewModel
import org.greenrobot.eventbus.EventBus
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class SensorInformationActivityTest {

    /**
     * A copy lets a test edit the data; the server rereads the file on every request, so an edit
     * shows on the next fetch.
     */
    private val data = File.createTempFile("vehicles", ".json").apply {
        deleteOnExit()
        writeText(File("stubs/vehicles.json").readText())
    }
    /**
     * JUnit makes one instance per test, so each test binds the same port; stopServer must free it
     * first.
     */
    private val server = startServer(data)

    @After
    fun stopServer() = server.stop()

    private fun openLoaded(vehicleId: String) = open(vehicleId.toLong()).also {
        waitUntil { loaded(it.get()) }
    }

    private fun trackedEvents() = ShadowLog.getLogsForTag("EventTracker").map { it.msg }

    /**
     * The screen's vehicle comes only from FetchManager's cache, so vehicle 42 is fetched before
     * every open.
     */
    @Before
    fun fetchKnownVehicle() = fetchVehicle("42")

    @Test
    fun opensKnownVehicleWithItsCompleteSensorsInTwoColumns() {
        val activity = openLoaded("42").get()

        assertEquals("More information", activity.actionBar!!.title)
        assertTrue(activity.actionBar!!.displayOptions and ActionBar.DISPLAY_HOME_AS_UP != 0)
        assertEquals("KA 01 AB 1234", activity.findViewById<TextView>(R.id.vehicle_display_number_tv).text)
        // After a first load this line stays hidden. Of the three sensors expected next, Battery
        // is alone in the last row of two columns and is expected to span 2.
        assertEquals(View.GONE, activity.findViewById<View>(R.id.last_updated_tv).visibility)
        // Door has no description, Ignition an empty value and the GPS sensor no name
        assertEquals(
            listOf(Triple("Fuel", "62 %", 1), Triple("Engine temperature", "88 °C", 1), Triple("Battery", "12.6 V", 2)),
            shownSensors(activity)
        )
    }

    @Test
    fun unknownOrMissingVehicleClosesWithMessage() {
        // 99 is never fetched, and null opens with no vehicle_id extra; each screen is expected to
        // close with its own toast, two in all.
        assertTrue(open(99).get().isFinishing)
        assertTrue(open(null).get().isFinishing)
        assertEquals(2, ShadowToast.shownToastCount())
        assertEquals("Vehicle not found", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun failedSensorsRequestShowsError() {
        // Vehicle 7's sensors request is expected to fail, leaving an empty grid and the sensors
        // error toast.
        fetchVehicle("7")
        val activity = openLoaded("7").get()

        assertEquals("Could not load the sensors", ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Any>(), shownSensors(activity))
    }

    @Test
    fun pullToRefreshFetchesAgainWithoutLoader() {
        val activity = openLoaded("42").get()
        // Fuel becomes 55 % and Battery's value empties, so Battery drops out as Ignition does.
        // The number change shows that the refresh fetches the vehicle again too.
        data.writeText(data.readText().replace("62 %", "55 %").replace("12.6 V", "").replace("AB 1234", "AB 9999"))
        val swipeRefreshLayout = activity.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Set by hand, as a swipe would set it, so the test can check that the refresh clears it.
        swipeRefreshLayout.isRefreshing = true

        activity.onRefresh()

        assertEquals("sensor_information_screen_view", trackedEvents().last())
        val lastUpdated = activity.findViewById<TextView>(R.id.last_updated_tv)
        assertEquals(View.VISIBLE, lastUpdated.visibility)
        // During a refresh the small line shows, while the full-screen loader stays hidden.
        assertEquals("Refreshing…", lastUpdated.text)
        assertEquals(View.GONE, activity.findViewById<View>(R.id.ll_loader).visibility)
        // Finished when the line hides again and the grid holds 2 sensors, down from 3.
        waitUntil { lastUpdated.visibility == View.GONE && shownSensors(activity).size == 2 }
        assertFalse(swipeRefreshLayout.isRefreshing)
        assertEquals(listOf(Triple("Fuel", "55 %", 1), Triple("Engine temperature", "88 °C", 1)), shownSensors(activity))
        assertEquals("KA 01 AB 9999", activity.findViewById<TextView>(R.id.vehicle_display_number_tv).text)
    }

    @Test
    fun infoIconOpensDescriptionAndTracksName() {
        val controller = openLoaded("42")
        val activity = controller.get()

        // Child 1 is the second row, Engine temperature.
        activity.findViewById<RecyclerView>(R.id.sensor_data_rv).getChildAt(1)
            .findViewById<View>(R.id.sensor_info_iv).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog())
        assertEquals("Engine temperature", dialog.title)
        assertEquals("Coolant temperature", dialog.message)
        assertEquals("sensor_info_icon_clicked {sensor_name=Engine temperature}", trackedEvents().last())

        // A rotation restores the dialog; the tap is not taken again
        val recreated = controller.recreate().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, trackedEvents().count { it.startsWith("sensor_info_icon_clicked") })
        // One fragment with this tag means the old dialog was restored, not a second one shown on
        // top.
        assertEquals(1, recreated.supportFragmentManager.fragments.count { it.tag == "sensor_info_dialog" })
    }

    @Test
    fun leavingTracksVisibleDurationAndSession() {
        val controller = openLoaded("42")
        // Real time has to pass, because the duration is checked to be at least 100.
        Thread.sleep(100)

        controller.pause().stop()

        val event = Regex("sensor_information_screen \\{(.*)\\}").matchEntire(trackedEvents().last())!!
        // Turns {duration=105, vehicle_type=X} into a map with duration 105 and vehicle_type X.
        val params = event.groupValues[1].split(", ").associate { it.substringBefore("=") to it.substringAfter("=") }
        assertTrue(params.getValue("duration").toLong() >= 100)
        assertEquals(SessionInfo.currentId(), params["vehicle_type"])
    }

    @Test
    fun vehicleUpdatesOnlyForThisVehicleWhileStarted() {
        val controller = openLoaded("42")
        val activity = controller.get()
        // Taken from the activity's ViewModelStore, so its vehicle can still be checked once the
        // views stop updating.
        val viewModel = ViewModelProvider(activity).get(SensorInformationViewModel::class.java)
        val vehicleNumber = activity.findViewById<TextView>(R.id.vehicle_display_number_tv)

        // An update for another vehicle must leave the shown number unchanged.
        EventBus.getDefault().post(BusEvent("notify_single_vehicle_updated_success", Vehicle("7", "MH 12 CD 5678")))
        assertEquals("KA 01 AB 1234", vehicleNumber.text)
        EventBus.getDefault().post(BusEvent("notify_single_vehicle_updated_success", Vehicle("42", "KA 01 AB 5555")))
        assertEquals("KA 01 AB 5555", vehicleNumber.text)

        controller.pause().stop()
        // After stop, no update reaches the view model, so it keeps the last number it got while
        // started.
        EventBus.getDefault().post(BusEvent("notify_single_vehicle_updated_success", Vehicle("42", "KA 01 AB 7777")))
        assertEquals("KA 01 AB 5555", viewModel.vehicle?.vehicleNumber)
    }

    @Test
    fun upArrowClosesScreen() {
        val activity = openLoaded("42").get()

        // Goes through BaseActivity.onOptionsItemSelected, which finishes on home.
        shadowOf(activity).clickMenuItem(android.R.id.home)

        assertTrue(activity.isFinishing)
    }
}
