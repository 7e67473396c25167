package app.shared.core.ui.dialog

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

class SensorInfoDialog(private val name: String, private val description: String) : DialogFragment() {

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setTitle(name)
            .setMessage(description)
            .setPositiveButton(android.R.string.ok, null)
            .create()
}
