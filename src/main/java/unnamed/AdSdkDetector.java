/*
 * Reports whether the alternate ad SDK's config class can be loaded, and logs when it cannot.
 */
package unnamed;

public class AdSdkDetector {
    public static boolean isAdSdkPresent() {
        try {
            Class.forName("com.bykv.vk.openvk.TTVfConfig");
            return true;
        } catch (ClassNotFoundException e) {
            SdkLogger.INSTANCE.logInfo("AdUtils", "adsdk false");
            return false;
        }
    }
}
