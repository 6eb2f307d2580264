/*
 * Contract for showing and hiding a loading indicator; hideLoading defaults cancelable to false.
 */
package unnamed

interface LoadingView {

    fun showLoading(cancelable: Boolean)

    fun hideLoading(cancelable: Boolean = false)

}
