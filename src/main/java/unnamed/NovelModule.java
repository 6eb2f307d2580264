/*
 * Base for SDK modules: subclasses must handle module creation, while the SDK-init and open
 * callbacks default to doing nothing.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

public abstract class NovelModule
{
    public abstract void onNovelModuleCreate(final NovelModuleContext moduleContext);

    public void onNovelModuleOpen(Context context, Uri uri, Bundle bundle) {
    }

    public void onSDKInit() {
    }
}
