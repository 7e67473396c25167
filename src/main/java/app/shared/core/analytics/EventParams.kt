/*
 * A mutable string-keyed parameter map, logged through HashMap's {key=value} toString form.
 */
package app.shared.core.analytics

class EventParams : HashMap<String, Any>()
