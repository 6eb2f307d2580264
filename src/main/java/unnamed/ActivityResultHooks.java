/*
 * Keeps one static ResultHandler that callers fetch with getResultHandler and consult before their
 * own result handling. Setting another handler replaces the previous one, and setting null removes
 * it.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Holds the optional handler that sees activity results before the activity does.
 */
public class ActivityResultHooks {
    private static ResultHandler resultHandler;

    public static ResultHandler getResultHandler() {
        return resultHandler;
    }

    public static void setResultHandler(ResultHandler handler) {
        resultHandler = handler;
    }

    public interface ResultHandler {
        /**
         * @return true when the result was handled, so the activity's own handling is skipped.
         */
        boolean handleActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }
}
