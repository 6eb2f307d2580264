/*
 * Touch context handed to TouchHandler and TouchEventListener methods, holding the pager it
 * belongs to and a settable touch point.
 */
package unnamed;

import android.graphics.PointF;

import com.belnevio.reader.lib.pager.FramePager;

public class PagerTouchState {

    private final FramePager pager;
    private PointF touchPoint;

    public PagerTouchState(FramePager pager) {
        this.pager = pager;
    }

    public FramePager getPager() {
        return pager;
    }

    public void setTouchPoint(PointF point) {
        this.touchPoint = point;
    }
}
