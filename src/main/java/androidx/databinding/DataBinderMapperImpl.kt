/*
 * Gives data binding a binder for one layout only: activity_sensor_information gets an
 * ActivitySensorInformationBinding over its root view, while every other layout, every multi-root
 * inflation and every tag lookup finds nothing.
 */
package androidx.databinding

import android.view.View
import app.shared.databinding.ActivitySensorInformationBinding
import com.ixlevio.R

/** Made by the data-binding compiler in an app; DataBindingUtil loads it by this name. */
class DataBinderMapperImpl : DataBinderMapper() {

    override fun getDataBinder(bindingComponent: DataBindingComponent?, view: View, layoutId: Int): ViewDataBinding? =
        if (layoutId == R.layout.activity_sensor_information) ActivitySensorInformationBinding(bindingComponent, view) else null

    override fun getDataBinder(bindingComponent: DataBindingComponent?, views: Array<View>, layoutId: Int): ViewDataBinding? = null

    /**
     * Any tag maps to layout id 0, and no BR id has a name.
     */
    override fun getLayoutId(tag: String?) = 0

    override fun convertBrIdToString(localId: Int): String? = null
}
