/*
 * One sensor's name, description and value; each may be null.
 */
package app.shared.sensor.model

data class SensorData(
    val name: String? = null,
    val description: String? = null,
    val value: String? = null
)
