/*
 * Registers a "novel_webview" URI handler when the SDK initialises. That handler opens
 * NovelWebActivity for the page named in the URI's url parameter and copies a preload value and
 * two flags into the Intent.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.bytedance.novel.channel.NovelWebActivity;

import java.net.URLDecoder;

public class NovelChannelModule extends NovelModule
{
    @Override
    public void onSDKInit() {
        super.onSDKInit();
        SdkLogger.INSTANCE.logWarning("NovelSdk.NovelChannelModule", "module init ");
        NovelUriRouter.Helper.getHandlers().put("novel_webview", new WebPageOpener());
        // A missing host application is only logged, and initialisation still finishes with the
        // handler registered.
        if (HostApplication.getInstance() == null) {
            SdkLogger.INSTANCE.logDebug("NovelSdk.NovelChannelModule", "[onSDKInit] no js docker");
        }
    }
    
    @Override
    public void onNovelModuleCreate(final NovelModuleContext novelModuleContext) {
    }
    
    static class WebPageOpener extends UriHandler
    {
        @Override
        public void handle(final Uri uri, final Context context) {
            SdkLogger.INSTANCE.logWarning("NovelSdk.NovelChannelModule", "Open url " + uri.toString());
            final String queryParameter = uri.getQueryParameter("url");
            if (queryParameter == null) {
                SdkLogger.INSTANCE.logDebug("NovelSdk.NovelChannelModule", "url is null so is can not open web page");
                return;
            }
            // getQueryParameter has already percent-decoded the value, so this is a second pass.
            // For example, a query value "a%252Fb" arrives as "a%2Fb" and becomes "a/b". A '+'
            // also turns into a space, and a stray '%' makes decode throw
            // IllegalArgumentException.
            final String decodedUrl = URLDecoder.decode(queryParameter);
            final Intent intent = new Intent(context, NovelWebActivity.class);
            intent.putExtra(NovelWebActivity.ExtraKeys.getPreloadInfoKey(), uri.getQueryParameter("preload_info"));
            intent.putExtra(NovelWebActivity.ExtraKeys.getUrlKey(), decodedUrl);
            // A flag is true only when its query value is exactly "1"; an absent value, "true" or
            // "01" all give false. The same key names both the query parameter and the Intent
            // extra.
            intent.putExtra(NovelWebActivity.ExtraKeys.getFirstFlagKey(), "1".equals(uri.getQueryParameter(NovelWebActivity.ExtraKeys.getFirstFlagKey())));
            intent.putExtra(NovelWebActivity.ExtraKeys.getSecondFlagKey(), "1".equals(uri.getQueryParameter(NovelWebActivity.ExtraKeys.getSecondFlagKey())));
            context.startActivity(intent);
        }
    }
}
