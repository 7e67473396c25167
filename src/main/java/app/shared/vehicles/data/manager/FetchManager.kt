/*
 * Caches fetched vehicles by id in a process-wide singleton. getAndFetch downloads one vehicle on
 * a new thread and parses it with Gson. On the main looper it then stores the vehicle and posts a
 * notify_single_vehicle_updated_success BusEvent carrying it. getVehicle reads only the cache, so
 * it returns null until a fetch has finished.
 */
package app.shared.vehicles.data.manager

import android.os.Handler
import android.os.Looper
import android.util.Log
import app.shared.core.bus.BusEvent
import com.google.gson.Gson
import com.ixlevio.R
import com.ixlevio.landing.vehiclefragment.model.Vehicle
import com.ixlevio.notification.LocoNotificationManager
import org.greenrobot.eventbus.EventBus
import java.net.URL
import kotlin.concurrent.thread

class FetchManager private constructor() {

    // Written and read on the main thread only
    private val vehicles = mutableMapOf<String, Vehicle>()

    fun getVehicle(id: String): Vehicle? = vehicles[id]

    fun getAndFetch(id: String) {
        val url = LocoNotificationManager.getContext().getString(R.string.api_base_url) + "vehicles/$id"
        thread {
            try {
                val vehicle = Gson().fromJson(URL(url).readText(), Vehicle::class.java)
                // The map write and the event post run together on the main thread, so subscribers
                // already see the cache updated.
                Handler(Looper.getMainLooper()).post {
                    vehicles[id] = vehicle
                    EventBus.getDefault().post(BusEvent("notify_single_vehicle_updated_success", vehicle))
                }
            } catch (e: Exception) {
                // A failed fetch leaves any earlier entry in place; the test launcher takes any
                // line logged under this tag as a failed fetch.
                Log.w(TAG, "Could not fetch vehicle $id", e)
            }
        }
    }

    companion object {
        private const val TAG = "FetchManager"
        private val instance = FetchManager()

        @JvmStatic
        fun getInstance() = instance
    }
}
