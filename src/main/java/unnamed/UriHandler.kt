/*
 * Handles a link for one novel_page_type, given the tagged uri and a Context.
 */
package unnamed

import android.content.Context
import android.net.Uri

abstract class UriHandler {

    abstract fun handle(uri: Uri, context: Context)

}
