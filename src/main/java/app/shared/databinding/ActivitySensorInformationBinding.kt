/*
 * Supplies a binding whose update hooks do nothing: no variable id is accepted, no field change
 * asks for a rebind, there is never pending work, and it watches 0 observable fields. Any view
 * content therefore comes from code outside the binding.
 */
package app.shared.databinding

import android.view.View
import androidx.databinding.ViewDataBinding
import com.ixlevio.sensor.viewmodels.SensorInformationViewModel

/**
 * Written by hand in place of the data-binding compiler's output for activity_sensor_information,
 * whose views bind no expressions.
 */
class ActivitySensorInformationBinding(bindingComponent: Any?, root: View) :
    ViewDataBinding(bindingComponent, root, 0) {

    /**
     * A plain property, not a binding variable: setting it refreshes nothing, and setVariable
     * never sets it.
     */
    var viewModel: SensorInformationViewModel? = null

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false

    override fun setVariable(variableId: Int, value: Any?) = false

    override fun executeBindings() {}

    override fun invalidateAll() {}

    override fun hasPendingBindings() = false
}
