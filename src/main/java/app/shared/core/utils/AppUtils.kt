/*
 * Small view and EventBus helpers. Hiding sets GONE, so the view also gives up its layout space.
 * Registration goes to the process-wide default EventBus, and each register needs a matching
 * unregister with the same subscriber.
 */
package app.shared.core.utils

import android.view.View
import org.greenrobot.eventbus.EventBus

object AppUtils {

    fun showView(view: View) {
        view.visibility = View.VISIBLE
    }

    fun hideView(view: View) {
        view.visibility = View.GONE
    }

    fun setVisibility(view: View, visible: Boolean) {
        if (visible) showView(view) else hideView(view)
    }

    fun registerEventBus(subscriber: Any) {
        EventBus.getDefault().register(subscriber)
    }

    fun unregisterEventBus(subscriber: Any) {
        EventBus.getDefault().unregister(subscriber)
    }
}
