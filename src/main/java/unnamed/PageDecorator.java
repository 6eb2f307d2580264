/*
 * Plugin that draws a page onto a canvas, given a PageDrawer it can use, and that is told when
 * page views attach, are measured and detach.
 */
package unnamed;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;

import com.belnevio.reader.lib.model.PageData;
import com.belnevio.reader.lib.widget.PageView;

public interface PageDecorator extends ReaderClientAware {

    void setPageDrawer(PageDrawer pageDrawer);

    void drawPage(PageData page, PageView ownerView, Canvas canvas, TextPaint paint);

    void onPageViewAttach(PageView view);

    void onPageViewMeasured(PageView view, Rect rect);

    void onPageViewDetach(PageView view);
}
