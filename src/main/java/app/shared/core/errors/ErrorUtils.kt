/*
 * Shows long toasts for a missing vehicle or a failed sensors request, using the application
 * context. LocoNotificationManager.init must have run first, or getContext throws.
 */
package app.shared.core.errors

import android.widget.Toast
import com.ixlevio.R
import com.ixlevio.notification.LocoNotificationManager

object ErrorUtils {

    fun handleMissingVehicle() = showMessage(R.string.vehicle_not_found)

    fun handleApiError() = showMessage(R.string.sensors_error)

    private fun showMessage(messageId: Int) {
        Toast.makeText(LocoNotificationManager.getContext(), messageId, Toast.LENGTH_LONG).show()
    }
}
