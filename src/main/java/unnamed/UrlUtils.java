/*
 * Tells whether a string is an http or https URL by its prefix.
 */
package unnamed;

import android.text.TextUtils;

public class UrlUtils
{
    public static boolean isHttpUrl(String url) {
        return !TextUtils.isEmpty(url) && (url.startsWith("http://") || url.startsWith("https://"));
    }
}
