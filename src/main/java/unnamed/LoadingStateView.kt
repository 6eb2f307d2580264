/*
 * setLoadingTheme has an empty default, so implementers may ignore themes.
 */
package unnamed

/**
 * A page's loading view: told the loading state and the reader theme (1..5) it is shown in.
 */
interface LoadingStateView {
    fun setLoadingState(state: Int)

    fun setLoadingTheme(theme: Int) {}
}
