/*
 * Declares one callback, made when the activity becomes the slide-back preview.
 */
package unnamed;

/**
 * An activity told when it is shown as the preview behind a page that slides back.
 */
public interface SlidePreviewAware {
    void onSlidePreview();
}
