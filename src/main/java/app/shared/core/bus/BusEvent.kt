/*
 * Pairs an EventBus message name with an untyped payload, read back through getObject.
 */
package app.shared.core.bus

class BusEvent(val message: String, private val data: Any?) {

    fun getObject(): Any? = data
}
