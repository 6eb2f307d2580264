/*
 * Contract with a read-only visibility flag and a writable state string.
 */
package unnamed

interface VisibilityState {

    val isVisible: Boolean
    var state: String

}
