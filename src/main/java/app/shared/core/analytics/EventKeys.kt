/*
 * Returns fixed analytics event names and parameter keys; the tests match logged lines against
 * these exact strings.
 */
package app.shared.core.analytics

object EventKeys {

    fun screenEvent() = "sensor_information_screen"

    fun screenViewEvent() = "sensor_information_screen_view"

    fun infoIconEvent() = "sensor_info_icon_clicked"

    fun infoIconKey() = "sensor_name"

    fun durationKey() = "duration"

    fun vehicleTypeKey() = "vehicle_type"
}
