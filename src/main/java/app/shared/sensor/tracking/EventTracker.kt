/*
 * Logs at info level under the EventTracker tag. With params, the line is the event, a space, then
 * the map's {key=value} form, which the tests parse.
 */
package app.shared.sensor.tracking

import android.util.Log
import app.shared.core.analytics.EventParams

/**
 * Stand-in for the analytics service: writes each event and its params to Logcat.
 */
object EventTracker {

    private const val TAG = "EventTracker"

    fun track(event: String) {
        Log.i(TAG, event)
    }

    fun track(event: String, params: EventParams) {
        Log.i(TAG, "$event $params")
    }
}
