/*
 * Shows wording as a long toast; call it on a thread with a Looper.
 */
package unnamed

import android.content.Context
import android.widget.Toast

object ToastUtils {
    fun showToast(context: Context,wording:String){
        Toast.makeText(context,wording,Toast.LENGTH_LONG).show()
    }
}
