/*
 * Receives the InterceptArgs that ReaderInterceptor passes on for each intercept.
 */
package unnamed

import com.belnevio.reader.lib.model.InterceptArgs

interface InterceptCallback {
    fun onIntercept(args: InterceptArgs)
}
