/*
 * Base dislike interaction callback: show, cancel and refuse only write a log line, and the
 * three-argument onSelected drops the enforce flag and forwards to a two-argument onSelected that
 * does nothing unless a subclass overrides it.
 */
package unnamed;

import com.bytedance.sdk.openadsdk.TTAdDislike;

import org.json.JSONException;

public class AbsDislikeCallback implements TTAdDislike.DislikeInteractionCallback {
    @Override
    public void onShow() {
        SdkLogger.INSTANCE.logInfo("AbsDislikeInteractionCallback", "onShow");
    }

    @Override
    public void onSelected(int position, String value, boolean enforce) throws JSONException {
        onSelected(position, value);
    }

    @Override
    public void onCancel() {
        SdkLogger.INSTANCE.logInfo("AbsDislikeInteractionCallback", "onCancel");
    }

    public void onRefuse() {
        SdkLogger.INSTANCE.logInfo("AbsDislikeInteractionCallback", "onRefuse");
    }

    public void onSelected(int position, String value) throws JSONException {
    }
}
