/*
 * Exposes a shared instance whose TextureView switch is fixed on, so every caller gets true.
 */
package unnamed;

/**
 * Slide-back settings.
 */
public class SlideSettings {
    public static final SlideSettings instance = new SlideSettings();

    /**
     * Hides empty TextureViews while the previous page is drawn as a preview (API 21-23).
     */
    public boolean isTextureViewFixEnabled() {
        return true;
    }
}
