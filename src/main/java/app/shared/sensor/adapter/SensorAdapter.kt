/*
 * Shows a list of SensorData in a RecyclerView, with one item_sensor row per entry holding its
 * name, value and an info icon. Tapping the icon hands that row's sensor to the listener.
 * updateSensors swaps in the whole list and redraws every row without diffing.
 */
package app.shared.sensor.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.shared.sensor.model.SensorData
import com.ixlevio.R

class SensorAdapter(
    private var sensors: List<SensorData>,
    private val listener: (SensorData) -> Unit
) : RecyclerView.Adapter<SensorAdapter.ViewHolder>() {

    /**
     * Looks up the row's three views once when the holder is made, not on every bind.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.sensor_name_tv)
        val value: TextView = view.findViewById(R.id.sensor_value_tv)
        val info: ImageView = view.findViewById(R.id.sensor_info_iv)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_sensor, parent, false))

    /**
     * A null name or value shows as empty text. The click listener is replaced on every bind, so a
     * recycled row reports the sensor it shows now, not the one it showed before.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val sensor = sensors[position]
        holder.name.text = sensor.name
        holder.value.text = sensor.value
        holder.info.setOnClickListener { listener(sensor) }
    }

    override fun getItemCount() = sensors.size

    fun updateSensors(sensors: List<SensorData>) {
        this.sensors = sensors
        notifyDataSetChanged()
    }
}
