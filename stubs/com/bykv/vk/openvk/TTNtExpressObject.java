// Stand-in for the "Vf" variant of the ad SDK's express ad: not the real SDK. Only the members the app calls.
package com.bykv.vk.openvk;

import android.app.Activity;
import android.view.View;

public interface TTNtExpressObject {
    void setDislikeCallback(Activity activity, TTVfDislike.DislikeInteractionCallback callback);

    void setExpressInteractionListener(NtInteractionListener listener);

    void render();

    void destroy();

    interface NtInteractionListener {
        void onClicked(View view, int type);

        void onShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }
}
