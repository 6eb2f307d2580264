/*
 * Reports a Scroller's movement in steps, each relative to the position last handed out. Every
 * startScroll and fling resets the baseline to its start point. Each consume call returns the
 * baseline minus the current position and then moves the baseline there. The current position only
 * advances when computeScrollOffset runs, so consume calls should follow it.
 */
package unnamed;

import android.content.Context;
import android.widget.Scroller;

/**
 * Scroller that reports how far it has moved since the last query.
 */

public class DeltaScroller extends Scroller {
    private int lastX;
    private int lastY;

    public DeltaScroller(Context context) {
        super(context);
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy);
        this.lastX = startX;
        this.lastY = startY;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        super.startScroll(startX, startY, dx, dy, duration);
        this.lastX = startX;
        this.lastY = startY;
    }

    @Override
    public void fling(int startX, int startY, int velocityX, int velocityY, int minX, int maxX, int minY, int maxY) {
        super.fling(startX, startY, velocityX, velocityY, minX, maxX, minY, maxY);
        this.lastX = startX;
        this.lastY = startY;
    }


    public int consumeDeltaX() {
        // Example: baseline 100, getCurrX 70 gives +30 and a new baseline of 70. The sign is
        // opposite to the direction the position moved.
        int deltaX = lastX - getCurrX();
        lastX = getCurrX();
        return deltaX;
    }

    public int consumeDeltaY() {
        int deltaY = lastY - getCurrY();
        lastY = getCurrY();
        return deltaY;
    }
}
