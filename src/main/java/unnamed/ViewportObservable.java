/*
 * Observable page viewport rectangle that can be read and set, with Rect listeners.
 */
package unnamed;

import android.graphics.Rect;

public interface ViewportObservable extends Observable<Rect> {
    Rect getViewport();

    void setRect(Rect viewport);
}
