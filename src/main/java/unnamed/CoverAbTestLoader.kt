/*
 * Calls the parent's default first, then calls again with AbTestManager.parameter after the
 * request, unless that parameter is null.
 */
package unnamed

/**
 * Hands on the AB parameter that AbTestManager loads; the default "0" stands until it arrives.
 */
class CoverAbTestLoader : AbstractStringCallback() {
    override fun invokeWithDefault(callback: (String) -> Unit) {
        super.invokeWithDefault(callback)
        AbTestManager.requestAbTest {
            AbTestManager.parameter?.let(callback)
        }
    }
}
