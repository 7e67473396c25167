/*
 * Fetches a vehicle's sensors from the configured API on a new thread per call. It returns
 * LiveData at once, which later gets one ApiResponse holding either the parsed JSON object or the
 * caught exception.
 */
package app.shared.sensor.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.shared.core.ApiResponse
import com.ixlevio.R
import com.ixlevio.notification.LocoNotificationManager
import org.json.JSONObject
import java.net.URL
import kotlin.concurrent.thread

class SensorsRepository {

    fun fetchSensors(vehicleId: Long): LiveData<ApiResponse<JSONObject>> {
        val response = MutableLiveData<ApiResponse<JSONObject>>()
        // The path is appended straight after api_base_url, so that string must end with a slash.
        val url = LocoNotificationManager.getContext().getString(R.string.api_base_url) + "vehicles/$vehicleId/sensors"
        thread {
            // readText() throws for an answer of 400 or more
            response.postValue(
                try {
                    // Any failure ends in the catch and is posted as error, including a body that
                    // is not a JSON object. postValue is used because this is not the main thread.
                    ApiResponse(data = JSONObject(URL(url).readText()))
                } catch (e: Exception) {
                    ApiResponse(error = e)
                }
            )
        }
        return response
    }
}
