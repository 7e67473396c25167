/*
 * A process-wide singleton holding one AppComponent; JvmStatic lets Java call getInstance without
 * going through Companion.
 */
package app.shared.core.di.component

class ComponentFactory private constructor() {

    private val component = AppComponent()

    fun component() = component

    companion object {
        private val instance = ComponentFactory()

        @JvmStatic
        fun getInstance() = instance
    }
}
