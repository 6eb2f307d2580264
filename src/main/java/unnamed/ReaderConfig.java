/*
 * Reading configuration shared through ReaderClient: text sizes and their bounds, margins and bar
 * heights, theme and colours, typefaces, brightness, page-turn modes, catalog order, chapter cache
 * size and auto-read settings. AutoScroller.updateConfig reads the auto-page speed gear, and
 * AutoScroller passes it as the key to getAutoScrollSpeed. ReaderClient.release checks
 * isAutoReadMode to decide whether to restore the saved page-turn mode.
 */
package unnamed;

import android.graphics.Typeface;

public interface ReaderConfig extends ReaderClientAware {
    void setTitleTextSize(int size);

    boolean isFullScreen();

    int getTextSizeStep();

    void setParaTextSize(int size);

    /**
     * AutoScroller takes this value, keyed by speed gear, as pixels scrolled per second.
     */
    int getAutoScrollSpeed(int gear);

    int getBottomMargin();

    int getDayTheme();

    void setPaddingTop(int i);

    void setTheme(int theme);

    void setScreenBrightness(int brightness);

    /**
     * ReaderClient.release() stores getSavedPageTurnMode() here when in auto-read mode.
     */
    void setPageTurnMode(int mode);

    int getHeaderHeight();

    int getMinTextSize();

    int getParaTextSize();

    int getBackgroundColor();

    void setAutoPageSpeedGear(int gear);

    boolean isCatalogAscending();

    void setCatalogAscending(boolean ascending);

    int getAutoPageSpeedGear();

    boolean isPageSupported(int mode);

    int getPageTurnMode();

    boolean isEyeProtectionOn();

    int getTheme();

    int getLightColor();

    int getChapterCacheSize();

    boolean isAutoReadMode();

    boolean isShowStatusBar();

    int getStatusBarHeight();

    int getSavedPageTurnMode();

    int getTextColor();

    Typeface getTypeface(int type);

    int getMaxTextSize();

    int getTitleTextSize();

    int getLetterSpacing();
}
