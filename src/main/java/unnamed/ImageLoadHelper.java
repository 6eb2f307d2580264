/*
 * Loads an image URL into an ImageView, preferring the loader held by ImageLoaderHolder; otherwise
 * it uses the image loader extra from whichever ad SDK is present, checking the alternate SDK
 * first. Any exception is printed and swallowed, so the view may simply stay unchanged.
 */
package unnamed;

import android.os.Bundle;
import android.widget.ImageView;

import com.bykv.vk.openvk.TTImageLoader;
import com.bykv.vk.openvk.TTVfSdk;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class ImageLoadHelper {
    public static void loadImage(String imgUrl, ImageView imageView) {
        try {
            if (ImageLoaderHolder.instance.getImageLoader() != null) {
                SdkLogger.INSTANCE.logDebug("ImageManager", "use developer ImageLoader");
                ImageLoaderHolder.instance.getImageLoader().loadImage(imgUrl, imageView);
            } else {
                SdkLogger.INSTANCE.logDebug("ImageManager", "use open_ad_sdk ImageLoader");
                // AdSdkDetector decides which SDK's manager is asked; if the extra it returns is
                // null, nothing is loaded.
                if (AdSdkDetector.isAdSdkPresent()) {
                    TTImageLoader imageLoader = (TTImageLoader) TTVfSdk.getVfManager().getExtra(TTImageLoader.class, new Bundle());
                    if (imageLoader != null) {
                        SdkLogger.INSTANCE.logDebug("ImageManager", "oppo imageLoader != null");
                        imageLoader.from(imgUrl).to(imageView);
                    }
                } else {
                    com.bytedance.sdk.openadsdk.TTImageLoader imageLoader = TTAdSdk.getAdManager().getExtra(com.bytedance.sdk.openadsdk.TTImageLoader.class, new Bundle());

                    if (imageLoader != null) {
                        SdkLogger.INSTANCE.logDebug("ImageManager", "imageLoader != null");
                        imageLoader.from(imgUrl).to(imageView);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
