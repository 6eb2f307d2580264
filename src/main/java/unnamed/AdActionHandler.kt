/*
 * Abstract callbacks for an ad's lifecycle, from start through laying out its view to stop, with
 * separate error and failure reports.
 */
package unnamed

import android.view.View
import org.json.JSONException

public abstract class AdActionHandler {

    abstract fun onAdStart()

    abstract fun onAdLayout(adView: View, width: Float, height: Float)

    abstract fun onAdError(errorCode: Int, errorMsg: String)

    abstract fun onAdStop()

    @Throws(JSONException::class)
    abstract fun onAdFailure(errorCode: Int, errorMsg: String)
}
