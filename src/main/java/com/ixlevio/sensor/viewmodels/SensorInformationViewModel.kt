/*
 * Holds the state of a vehicle's sensor screen and turns the repository's JSON into a filtered
 * list for a two-column grid. fetchSensorsDetails raises the loader flag and returns the
 * repository's LiveData. The caller stores the response and later passes its data to
 * getSensorsList, which rebuilds the list from each JSON entry. While the observing lifecycle is
 * started, the model listens on the event bus, and a matching vehicle update replaces vehicle and
 * sets lastUpdatedLiveData false. Sensor taps go through the adapter callback into sensorData and
 * sensorIconClickedLiveData.
 */
package com.ixlevio.sensor.viewmodels

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.OnLifecycleEvent
import androidx.lifecycle.ViewModel
import androidx.recyclerview.widget.GridLayoutManager
import app.shared.core.ApiResponse
import app.shared.core.analytics.EventKeys
import app.shared.core.analytics.EventParams
import app.shared.core.analytics.session.SessionInfo
import app.shared.core.bus.BusEvent
import app.shared.core.di.component.ComponentFactory
import app.shared.core.utils.AppUtils
import app.shared.sensor.adapter.SensorAdapter
import app.shared.sensor.model.SensorData
import app.shared.sensor.repository.SensorsRepository
import app.shared.sensor.tracking.EventTracker
import app.shared.vehicles.data.manager.FetchManager
import com.google.gson.Gson
import com.ixlevio.landing.vehiclefragment.model.Vehicle
import com.ixlevio.notification.LocoNotificationManager
import org.greenrobot.eventbus.Subscribe
import org.json.JSONObject

class SensorInformationViewModel(
    var vehicle: Vehicle?
) : ViewModel(), LifecycleObserver {

    var sensorResponse: ApiResponse<JSONObject>? = null
    lateinit var sensorsRepository: SensorsRepository
    var sensorData: SensorData? = null
    private var sensorDataList: MutableList<SensorData> = mutableListOf()
    /**
     * Computed once at construction, so replacing vehicle later does not change it; a null vehicle
     * leaves it null, and fetches then return null.
     */
    var vehicleId: Long? = vehicle?.uniqueId?.toLong()
    /**
     * Stores the tapped sensor before raising the flag, so the flag's observer can read it.
     */
    private val selectedSensorListener: ((SensorData) -> Unit) = { sensorDataModel ->
        sensorData = sensorDataModel
        sensorIconClickedLiveData.value = true
    }
    /**
     * Starts empty and is refilled through updateSensors after each parsed response.
     */
    val vehicleSensorAdapter = SensorAdapter(emptyList(), selectedSensorListener)
    val showLoaderLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val sensorIconClickedLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val lastUpdatedLiveData: MutableLiveData<Boolean> = MutableLiveData()
    val sensorDataLiveData: MutableLiveData<Boolean> = MutableLiveData()

    init {
        // Injection fills sensorsRepository, which must happen before fetchSensorsDetails is
        // called.
        ComponentFactory.getInstance().component().inject(this)
    }

    // Keeps only sensors that have a description, a value and a name
    private fun addSensorData(sensorData: SensorData) {
        sensorData.description?.let {
            // An empty value is rejected as well as a null one, while an empty description still
            // passes.
            if (!sensorData.value.isNullOrEmpty() && sensorData.name != null) {
                sensorDataList.add(sensorData)
            }
        }
    }

    fun fetchSensorsDetails(showLoader: Boolean):LiveData<ApiResponse<JSONObject>>? {
        // The loader flag is posted even when vehicleId is null and null is returned.
        showLoaderLiveData.value = showLoader
        return vehicleId?.let {
            FetchManager.getInstance().getAndFetch(it.toString())
            sensorsRepository.fetchSensors(it)
        }
    }

    fun fireInfoIconClickEvent(name: String) {
        val event = EventKeys.infoIconEvent()
        val properties = EventParams().apply {
            put(EventKeys.infoIconKey(), name)
        }
        EventTracker.track(event, properties)
    }

    fun fireScreenEvent(startTimeMillis:Long) {
        val eventName = EventKeys.screenEvent()
        val params = EventParams().apply {
            put(EventKeys.durationKey(),System.currentTimeMillis()-startTimeMillis)
            put(EventKeys.vehicleTypeKey(), SessionInfo.currentId())
        }
        EventTracker.track(eventName, params)
    }

    fun getGridLayoutManager(listSize: Int): GridLayoutManager {
        // Two spans per row.
        val gridLayoutManager = GridLayoutManager(LocoNotificationManager.getContext(), 2)

        gridLayoutManager.spanSizeLookup = object : GridLayoutManager.SpanSizeLookup() {
            // For listSize 5, position 4 gets span 2 and positions 0 to 3 get 1; for listSize 4 or
            // 0, every position gets 1.
            override fun getSpanSize(position: Int): Int {
                // The last item of an odd-sized list fills the whole row
                return if (listSize % 2 != 0 && position == listSize - 1) 2 else 1
            }
        }
        return gridLayoutManager
    }

    fun getSensorsList(jsonObj:JSONObject):MutableList<SensorData>{
        // A fresh list on each call keeps a refresh from piling onto the previous result, and
        // lists already returned are left unchanged.
        sensorDataList = mutableListOf()
        val gson = Gson()
        val iterator = jsonObj.keys()
        while (iterator.hasNext()) {
            val key = iterator.next()
            // Each value is serialized back to text and parsed on its own, so the list follows the
            // object's key order and the keys themselves are dropped. A value that Gson parses to
            // null is skipped.
            val valueObject = jsonObj[key].toString()
            gson.fromJson(valueObject, SensorData::class.java)?.let { addSensorData(it) }

        }
        return sensorDataList
    }


    @Subscribe
    fun onReceiveVehicleData(event: BusEvent) {
        // Any other bus message is ignored.
        if (event.message != "notify_single_vehicle_updated_success") return
        val receivedVehicle = event.getObject() as? Vehicle
        // Only an update for the same uniqueId counts; it replaces vehicle and opens the vehicle
        // half of the activity's display gate.
        if (receivedVehicle != null && receivedVehicle.uniqueId == vehicle?.uniqueId) {
            vehicle = receivedVehicle
            lastUpdatedLiveData.value = false
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        // Paired with onStop, so bus events are received only between start and stop.
        AppUtils.registerEventBus(this)
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        AppUtils.unregisterEventBus(this)
    }
}
