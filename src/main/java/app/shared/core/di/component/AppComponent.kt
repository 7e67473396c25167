/*
 * Each call to inject gives the view model a new SensorsRepository, so no repository is shared.
 */
package app.shared.core.di.component

import app.shared.sensor.repository.SensorsRepository
import com.ixlevio.sensor.viewmodels.SensorInformationViewModel

class AppComponent {

    fun inject(viewModel: SensorInformationViewModel) {
        viewModel.sensorsRepository = SensorsRepository()
    }
}
