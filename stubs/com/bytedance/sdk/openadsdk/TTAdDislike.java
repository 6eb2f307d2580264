// Stand-in for the open ad SDK's dislike callback: not the real SDK. onSelected declares JSONException because the
// app's AbsDislikeCallback throws it.
package com.bytedance.sdk.openadsdk;

import org.json.JSONException;

public interface TTAdDislike {
    interface DislikeInteractionCallback {
        void onShow();

        void onSelected(int position, String value, boolean enforce) throws JSONException;

        void onCancel();
    }
}
