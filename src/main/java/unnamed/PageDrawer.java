/*
 * Draws one page's data onto a canvas for a given page view with a paint.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.belnevio.reader.lib.model.PageData;
import com.belnevio.reader.lib.widget.PageView;

public interface PageDrawer {
    void drawPage(Canvas canvas, PageView view, PageData page, Paint paint);
}
