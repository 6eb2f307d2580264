package unnamed

/**
 * setState takes a free-form string; nothing here checks its value.
 */
interface VisibilityState {

    fun isVisible(): Boolean
    fun setState(state: String)

}
