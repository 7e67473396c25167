/*
 * Builds the sensor view model from the vehicle already in FetchManager's cache, looked up by the
 * id's decimal string, for example 42 becomes "42". The vehicle is null if it was never fetched.
 */
package com.ixlevio.sensor.activities

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import app.shared.vehicles.data.manager.FetchManager
import com.ixlevio.sensor.viewmodels.SensorInformationViewModel

class VehicleIdViewModelFactory(private val vehicleId: Long) : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SensorInformationViewModel(FetchManager.getInstance().getVehicle(vehicleId.toString())) as T
}
