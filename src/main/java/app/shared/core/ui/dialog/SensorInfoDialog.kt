/*
 * Shows a sensor's name as the title and its description as the message in an alert with only an
 * OK button; that button has no listener, so it just dismisses.
 */
package app.shared.core.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Name and description go in the arguments, so the dialog can be restored after a rotation. */
class SensorInfoDialog() : DialogFragment() {

    constructor(name: String, description: String) : this() {
        arguments = Bundle().apply {
            putString("name", name)
            putString("description", description)
        }
    }

    /**
     * Both strings are read back from the arguments. requireArguments throws if the no-argument
     * constructor was used alone; the FragmentManager needs that constructor to re-create the
     * dialog, and only the two-string constructor fills the arguments.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(requireArguments().getString("name"))
            .setMessage(requireArguments().getString("description"))
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
