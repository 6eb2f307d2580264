/*
 * Click listener that does nothing, so tapped areas consume clicks silently.
 */
package unnamed

import android.view.View

object CatalogEmptyClickListener : View.OnClickListener {
    override fun onClick(v: View) {}
}
