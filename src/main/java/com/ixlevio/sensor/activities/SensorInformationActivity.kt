/*
 * Shows a vehicle's sensor readings in a two-column grid with pull-to-refresh, driven by LiveData
 * flags on the view model. A load sets the sensor flag false when the repository response arrives,
 * and the view model sets the last-updated flag false when a matching vehicle update comes over
 * the event bus. Only when both are false does checkLoadState hide the loader and fill the grid.
 * Tapping a sensor raises a click flag that opens an info dialog, and the time between start and
 * stop is sent as a screen event.
 */
package com.ixlevio.sensor.activities

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.shared.core.ApiResponse
import app.shared.core.analytics.EventKeys
import app.shared.core.base.BaseActivity
import app.shared.core.errors.ErrorUtils
import app.shared.core.ui.dialog.SensorInfoDialog
import app.shared.core.utils.AppUtils
import app.shared.databinding.ActivitySensorInformationBinding
import app.shared.sensor.tracking.EventTracker
import com.ixlevio.R
import com.ixlevio.sensor.viewmodels.SensorInformationViewModel
import org.json.JSONObject

class SensorInformationActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener {

    private val viewModel: SensorInformationViewModel by viewModels {
        // When the intent carries no vehicle_id, the factory receives 0.
        VehicleIdViewModelFactory(intent.getLongExtra("vehicle_id", 0))
    }

    /**
     * Set in onStart and read in onStop, so the reported duration covers one visible stretch
     * rather than the whole activity life.
     */
    private var startTimeMillis: Long = 0L

    override fun onRefresh() {
        EventTracker.track(EventKeys.screenViewEvent())
        // Setting both flags true closes the gate in checkLoadState until a fresh vehicle update
        // and a fresh sensor response each set theirs back to false. The sensor flag must be true
        // before loadSensors runs, because fetchSensorsDetails posts loader false and
        // observeLoader would otherwise stop the spinner at once.
        viewModel.lastUpdatedLiveData.value = true
        viewModel.sensorDataLiveData.value = true
        val lastUpdate = findViewById<TextView>(R.id.last_updated_tv)
        AppUtils.showView(lastUpdate)
        loadSensors(false)
    }

    private fun setupRecyclerView(){
        findViewById<RecyclerView>(R.id.sensor_data_rv).apply{
            // Size 0 gives every cell span 1; displaySensors swaps in a manager built for the real
            // list size.
            layoutManager = viewModel.getGridLayoutManager(0)
            adapter = viewModel.vehicleSensorAdapter
            itemAnimator = DefaultItemAnimator()
        }
    }

    private fun observeLoader() {

        viewModel.showLoaderLiveData.observe(this, Observer {
            AppUtils.setVisibility(findViewById<LinearLayout>(R.id.ll_loader), it)
            // A null sensor flag does not count as loaded, so the spinner keeps running.
            if (!it && viewModel.sensorDataLiveData.value == false) {
                val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                // Hiding the loader once the sensors have arrived also ends the pull-to-refresh
                // spinner, so both loading paths stop together; a refresh hides it as it starts.
                swipeRefreshLayout.isRefreshing = false
            }

        })
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding =
            DataBindingUtil.setContentView<ActivitySensorInformationBinding>(
                this,
                R.layout.activity_sensor_information
            )
        binding.setLifecycleOwner(this)
        binding.viewModel = viewModel
        // Adds the view model's ON_START and ON_STOP handlers, so it is subscribed to the event
        // bus only while this screen is started.
        lifecycle.addObserver(viewModel)
        // Without a vehicle, the screen finishes before any listener, observer or load is set up.
        if (viewModel.vehicle == null) {
            ErrorUtils.handleMissingVehicle()
            finish()
            return
        }
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
        setToolbarTitle(getString(R.string.more_information), true)
        observeLastUpdated()
        observeLoader()
        observeSensorIconClicks()
        setupRecyclerView()
        // The first load shows the full-screen loader; a pull-to-refresh passes false and relies
        // on the swipe spinner instead.
        loadSensors(true)
        showVehicleNumber()
    }

    override fun onStart() {
        super.onStart()
        startTimeMillis = System.currentTimeMillis()
    }

    override fun onStop() {
        super.onStop()
        // Sends the milliseconds elapsed since onStart; a start at 1000 and a stop at 6000 sends
        // 5000.
        viewModel.fireScreenEvent(startTimeMillis)
    }

    private fun observeSensorIconClicks(){
        viewModel.sensorIconClickedLiveData.observe(this, Observer {
                // Reset once handled, so a recreated screen does not take the tap again
                if (it) {
                    viewModel.sensorIconClickedLiveData.value = false
                    showSensorInfoDialog()
                }
        })
    }

    private fun observeLastUpdated(){
        viewModel.lastUpdatedLiveData.observe(this, Observer {
            // Each observer reads the other flag's current value, so whichever flag turns false
            // second triggers the display.
            checkLoadState(it,viewModel.sensorDataLiveData.value)
        })
        viewModel.sensorDataLiveData.observe(this, Observer {
            checkLoadState(viewModel.lastUpdatedLiveData.value,it)
        })

    }

    private fun showVehicleNumber() {
        findViewById<TextView>(R.id.vehicle_display_number_tv).text = viewModel.vehicle?.vehicleNumber
    }

    private fun showSensorInfoDialog(){
        // sensorData is set by the adapter's click callback just before the click flag turns true;
        // a sensor missing a name or description shows no dialog and sends no event.
        viewModel.sensorData?.let {
            val name = it.name
            val description = it.description
            if (name!= null && description!=null){
                SensorInfoDialog(name, description).show(supportFragmentManager, "sensor_info_dialog")
                viewModel.fireInfoIconClickEvent(name)
            }
        }
    }

    private fun loadSensors(showLoader:Boolean){

        val lastUpdated = findViewById<TextView>(R.id.last_updated_tv)
        lastUpdated.text = getString(R.string.refreshing)
        // This is null when the view model has no vehicle id; nothing is then observed and the
        // refreshing text stays.
        viewModel.fetchSensorsDetails(showLoader)?.observe(this, Observer{
            AppUtils.hideView(lastUpdated)
            // The response is stored before the flag changes, because the flag's observer reaches
            // displaySensors, which reads it.
            viewModel.sensorResponse = it
            viewModel.sensorDataLiveData.value = false
        })
    }

    private fun displaySensors(apiResponse:ApiResponse<JSONObject>?){
        // An error takes precedence over any data, and a null response changes nothing.
        apiResponse?.error?.let {
            ErrorUtils.handleApiError()
            return
        }
        apiResponse?.data?.let {
            val sensorDataList = viewModel.getSensorsList(it)
            findViewById<RecyclerView>(R.id.sensor_data_rv).apply {
                // Rebuilt so the span lookup knows the list size and an odd last item can fill its
                // row.
                layoutManager = viewModel.getGridLayoutManager(sensorDataList.size)
            }
            viewModel.vehicleSensorAdapter.updateSensors(sensorDataList)
        }
    }

    // Shows the sensors once both the vehicle data and the sensor data have arrived
    private fun checkLoadState(lastUpdated:Boolean?,sensorLoaded:Boolean?){
        // Both flags must be exactly false, so null keeps the grid hidden. Hiding the loader here
        // also ends the swipe spinner, because the sensor flag is already false when observeLoader
        // runs.
        if (lastUpdated==false && sensorLoaded==false){
            viewModel.showLoaderLiveData.value = false
            displaySensors(viewModel.sensorResponse)
            showVehicleNumber()
        }
    }
}
