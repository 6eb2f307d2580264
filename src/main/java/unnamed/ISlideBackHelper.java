/*
 * Slide-back contract: wrapView puts a view inside the slide layout, setSlideable turns sliding on
 * or off, and a listener hears slide ends.
 */
package unnamed;

import android.view.View;

/**
 * Slide-back helper of an activity; T is the layout that wraps the content.
 */
public interface ISlideBackHelper<T extends View> {
    void updateSlideLayout();

    void setOnSlideFinishListener(OnSlideFinishListener slideFinishListener);

    void setSlideable(boolean status);

    View wrapView(View view);
}
