/*
 * Reports events from the slide layout: gesture state changes, offset updates and release.
 * SlideCallbackAdapter supplies empty methods so a listener overrides only what it needs.
 */
package unnamed;

import android.view.View;

public interface SlideCallback {

    void onSlideStateChanged(int newState);

    void onSlideOffset(View preview, float offset);

    void onSlideRelease(View preview, boolean canceled);

    class SlideCallbackAdapter implements SlideCallback {
        public SlideCallbackAdapter() {
        }

        @Override
        public void onSlideStateChanged(int newState) {
        }

        @Override
        public void onSlideOffset(View preview, float offset) {
        }

        @Override
        public void onSlideRelease(View preview, boolean canceled) {
        }
    }
}
