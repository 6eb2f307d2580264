/*
 * Declares the one method through which an activity names its preview view.
 */
package unnamed;

import android.view.View;

/**
 * An activity that chooses which of its views is shown behind the next page while it slides back.
 */
public interface PreviewContentProvider {
    View getPreviewContentView();
}
