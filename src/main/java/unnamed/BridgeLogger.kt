/*
 * Sends bridge log lines to the Android log under the tag "bridge", formatted as "className -
 * message".
 */
package unnamed

import android.util.Log

object BridgeLogger {
  fun debug(className: String, message: String) {
    // Logs only when debugEnabled is true; a null config counts as off, as in warn and error.
    if (BridgeConfigHolder.bridgeConfig?.debugEnabled == true) {
      Log.d("bridge", "$className - $message")
    }
  }

  fun warn(className: String, message: String) {
    if (BridgeConfigHolder.bridgeConfig?.debugEnabled == true) {
      Log.w("bridge", "$className - $message")
    }
  }

  fun error(className: String, message: String) {
    if (BridgeConfigHolder.bridgeConfig?.debugEnabled == true) {
      Log.e("bridge", "$className - $message")
    }
  }

}
