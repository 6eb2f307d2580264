/*
 * Backs ReaderConfig with app-wide SharedPreferences plus a few in-memory fields, and turns fixed
 * dp sizes into pixels through the application context. The theme and page-turn setters compare
 * against the current value and send a broadcast only when it changes, so each real switch is
 * announced once. Fonts for types 1 and 2 are loaded into a cache at construction, and
 * attachReaderClient stores the client before calling the onInit hook. Theme numbers 1 to 5 pick
 * background, text and light colors, and any other number falls back to the white-theme resources.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import java.io.File;
import java.util.HashMap;

/**
 * Reader settings kept in the "reader_lib_config_cache" preferences. Page-turn and line-spacing
 * modes are read once at construction and held in fields; most other values are read from
 * preferences on every call.
 */
public class DefaultReaderConfig implements ReaderConfig {
    private int pageTurnMode;
    protected final SharedPreferences prefs;
    protected ReaderClient readerClient;
    /**
     * Kept only in memory: setPaddingTop writes it and getLetterSpacing returns it, so it starts
     * at 0 in every new instance and is never saved.
     */
    private int state;
    /**
     * Keyed by font type and filled only by loadFont.
     */
    private HashMap<Integer, Typeface> fontCache = new HashMap<>();
    private int lineSpacingMode;
    /**
     * Application context, so keeping it in a long-lived config does not hold an activity.
     */
    protected final Context appContext;

    public DefaultReaderConfig(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = openPrefs(this.appContext);
        // Both modes are read once here; later changes go through setPageTurnMode, so these fields
        // do not follow edits made to the preferences elsewhere.
        this.lineSpacingMode = this.prefs.getInt("reader_lib_key_line_spacing_mode", 1);
        this.pageTurnMode = this.prefs.getInt("reader_lib_page_turn_mode", 3);
        // Only font types 1 and 2 are preloaded. A type whose stored path is empty, missing or
        // unloadable gets no cache entry, so getTypeface returns null for it.
        this.loadFont(1);
        this.loadFont(2);
    }

    protected void loadFont(int fontType) {
        // The key is the prefix plus the type number, e.g. type 1 reads
        // "reader_lib_key_font_style_1"; a missing key gives an empty path.
        String fontPath = this.prefs.getString("reader_lib_key_font_style_" + fontType, "");
        Typeface typeface;
        if ((typeface = this.loadTypeface(fontPath)) != null) {
            // A failed load puts nothing, so an earlier entry for the same type stays in the
            // cache.
            this.fontCache.put(fontType, typeface);
        }

    }

    protected void onInit() {
    }

    protected SharedPreferences openPrefs(Context context) {
        // Mode 0 is private mode; subclasses can override this to open a different file.
        return context.getSharedPreferences("reader_lib_config_cache", 0);
    }

    @Override
    public void attachReaderClient(ReaderClient readerClient) {
        this.readerClient = readerClient;
        // onInit runs after the field is set, so overrides can use readerClient.
        this.onInit();
    }

    @Override
    public int getTheme() {
        // Defaults to 1, which the color getters map to the white resources.
        return this.prefs.getInt("reader_lib_theme", 1);
    }


    @Override
    public void setTheme(int theme) {
        SharedPreferences.Editor editor = this.prefs.edit();
        // This put is only committed by the apply inside the change branch. If the theme is
        // unchanged, it is discarded.
        if (theme != 5) {
            editor.putInt("reader_lib_reader_day_theme", theme);
        }
        int currentTheme = this.getTheme();
        Logger.operationLog("当前主题是: %d, 更新主题是: %d.", new Object[]{currentTheme, theme});
        // Saves and broadcasts only on a real change, so repeating the current theme is silent.
        if (currentTheme != theme) {
            editor.putInt("reader_lib_theme", theme).apply();
            Intent intent;
            (intent = new Intent("reader_lib_theme_changed")).putExtra("reader_lib_theme", theme);
            this.sendBroadcast(intent);
        }

    }

    @Override
    public void setTitleTextSize(int size) {
        // apply writes to disk in the background, but SharedPreferences updates its in-memory
        // value at once, so an immediate getTitleTextSize sees the new size.
        this.prefs.edit().putInt("reader_lib_title_text_size", size).apply();
    }

    @Override
    public int getLetterSpacing() {
        return this.state;
    }

    @Override
    public int getTitleTextSize() {
        // Default is 28 dp converted to pixels, used until setTitleTextSize stores a value.
        return this.prefs.getInt("reader_lib_title_text_size", this.toPx(28));
    }

    @Override
    public void setParaTextSize(int size) {
        this.prefs.edit().putInt("reader_lib_para_text_size", size).apply();
    }

    @Override
    public int getParaTextSize() {
        // Default is 23 dp in pixels. getAutoScrollSpeed scales from this value.
        return this.prefs.getInt("reader_lib_para_text_size", this.toPx(23));
    }

    @Override
    public int getTextSizeStep() {
        // A 2dp step between the 20dp minimum and the 34dp maximum gives seven steps across the
        // range.
        return this.toPx(2);
    }

    @Override
    public boolean isShowStatusBar() {
        return false;
    }

    @Override
    public int getPageTurnMode() {
        // Can differ from getSavedPageTurnMode after a switch to mode 5, because that mode is
        // never saved.
        return this.pageTurnMode;
    }

    @Override
    public void setPageTurnMode(int mode) {
        Logger.operationLog("当前翻页模式是: %d, 更新翻页模式: %d.", new Object[]{this.pageTurnMode, mode});
        if (this.pageTurnMode != mode) {
            // Mode 5 is the auto-read mode and lives only in this field, so a new instance starts
            // from the last saved mode instead.
            if (mode != 5) {
                this.savePageTurnMode(mode);
            }

            Intent intent;
            (intent = new Intent("reader_lib_action_page_turn_mode_changed")).putExtra("key_turn_mode", mode);
            // The old mode is read from the field before the assignment below. Assigning earlier
            // would make both extras equal.
            intent.putExtra("key_old_turn_mode", this.pageTurnMode);
            this.sendBroadcast(intent);
        }

        // Assigned even when unchanged, with no broadcast in that case.
        this.pageTurnMode = mode;
    }

    /**
     * Writes only the preference; the field and the broadcast are left to setPageTurnMode.
     */
    public void savePageTurnMode(int mode) {
        this.prefs.edit().putInt("reader_lib_page_turn_mode", mode).apply();
    }

    @Override
    public int getMaxTextSize() {
        return this.toPx(34);
    }

    @Override
    public int getMinTextSize() {
        return this.toPx(20);
    }

    @Override
    public int getHeaderHeight() {
        // 40dp, which the page decorator uses as the header and footer height and as the top and
        // bottom content inset.
        return WindowUtils.dpToPx(this.appContext, 40.0F);
    }

    @Override
    public int getStatusBarHeight() {
        // The page decorator uses this 24dp value as the horizontal border of the content and
        // header rects.
        return WindowUtils.dpToPx(this.appContext, 24.0F);
    }

    @Override
    public int getBottomMargin() {
        return WindowUtils.dpToPx(this.appContext, 10.0F);
    }

    @Override
    public int getDayTheme() {
        // Returns the last stored non-5 theme (default 1), written by setTheme.
        return this.prefs.getInt("reader_lib_reader_day_theme", 1);
    }

    @Override
    public void setCatalogAscending(boolean ascend) {
        this.prefs.edit().putBoolean("reader_lib_key_is_ascend", ascend).apply();
    }

    @Override
    public boolean isCatalogAscending() {
        // Default true when nothing is stored.
        return this.prefs.getBoolean("reader_lib_key_is_ascend", true);
    }

    @Override
    public boolean isEyeProtectionOn() {
        return this.prefs.getBoolean("reader_lib_key_is_eye_protect_open", false);
    }

    @Override
    public void setScreenBrightness(int brightness) {
        Logger.operationLog("设置亮度为: %d", new Object[]{brightness});
        this.prefs.edit().putInt("key_screen_brightness", brightness).apply();
    }

    /**
     * The brightness saved by setScreenBrightness, in percent; -1 while none is saved (the system's).
     */
    public int getScreenBrightness() {
        return this.prefs.getInt("key_screen_brightness", -1);
    }

    @Override
    public int getChapterCacheSize() {
        // Fixed at 5 and not stored in preferences.
        return 5;
    }

    @Override
    public int getBackgroundColor() {
        Context context = this.appContext;
        // Theme 5 maps to the black resources, and any unknown number falls back to white, the
        // same as theme 1.
        switch (this.getTheme()) {
            case 1:
                return ContextCompat.getColor(context, R.color.reader_white_theme_bg);
            case 2:
                return ContextCompat.getColor(context, R.color.reader_yellow_theme_bg);
            case 3:
                return ContextCompat.getColor(context, R.color.reader_green_theme_bg);
            case 4:
                return ContextCompat.getColor(context, R.color.reader_blue_theme_bg);
            case 5:
                return ContextCompat.getColor(context, R.color.reader_black_theme_bg);
            default:
                return ContextCompat.getColor(context, R.color.reader_white_theme_bg);
        }
    }

    @Override
    public int getTextColor() {
        // Same theme-to-resource mapping as getBackgroundColor.
        switch (this.getTheme()) {
            case 1:
                return ContextCompat.getColor(this.appContext, R.color.reader_white_theme_text_color);
            case 2:
                return ContextCompat.getColor(this.appContext, R.color.reader_yellow_theme_text_color);
            case 3:
                return ContextCompat.getColor(this.appContext, R.color.reader_green_theme_text_color);
            case 4:
                return ContextCompat.getColor(this.appContext, R.color.reader_blue_theme_text_color);
            case 5:
                return ContextCompat.getColor(this.appContext, R.color.reader_black_theme_text_color);
            default:
                return ContextCompat.getColor(this.appContext, R.color.reader_white_theme_text_color);
        }
    }

    @Override
    public boolean isFullScreen() {
        // Modes 4 and 5 count as full screen, matching isPageSupported.
        return this.pageTurnMode == 4 || this.pageTurnMode == 5;
    }

    @Override
    public int getLightColor() {
        // Same mapping again; the page decorator draws the header title in this color.
        switch (this.getTheme()) {
            case 1:
                return ContextCompat.getColor(this.appContext, R.color.reader_white_theme_light_color);
            case 2:
                return ContextCompat.getColor(this.appContext, R.color.reader_yellow_theme_light_color);
            case 3:
                return ContextCompat.getColor(this.appContext, R.color.reader_green_theme_light_color);
            case 4:
                return ContextCompat.getColor(this.appContext, R.color.reader_blue_theme_light_color);
            case 5:
                return ContextCompat.getColor(this.appContext, R.color.reader_black_theme_light_color);
            default:
                return ContextCompat.getColor(this.appContext, R.color.reader_white_theme_light_color);
        }
    }

    private void sendBroadcast(Intent intent) {
        // All change broadcasts go out through here, built on the application context.
        WindowUtils.sendLocalBroadcast(this.appContext, intent);
    }

    @Override
    public boolean isAutoReadMode() {
        // Mode 5 is both auto read and full screen, while mode 4 is full screen only.
        return this.pageTurnMode == 5;
    }

    @Override
    public int getSavedPageTurnMode() {
        // Same key and default as the constructor reads.
        return this.prefs.getInt("reader_lib_page_turn_mode", 3);
    }

    @Override
    public boolean isPageSupported(int mode) {
        // Ignores the current mode; only modes 4 and 5 are reported as supported.
        return mode == 4 || mode == 5;
    }

    @Override
    public void setPaddingTop(int value) {
        this.state = value;
    }

    @Override
    public void setAutoPageSpeedGear(int gear) {
        this.prefs.edit().putInt("reader_lib_key_auto_page_speed_gear", gear).apply();
    }

    @Override
    public int getAutoPageSpeedGear() {
        // Defaults to gear 3 when nothing is saved.
        return this.prefs.getInt("reader_lib_key_auto_page_speed_gear", 3);
    }

    @Override
    public Typeface getTypeface(int fontType) {
        // Only types loaded at construction can be present, so every other type returns null.
        return this.fontCache.get(fontType);
    }

    @Override
    public void release() {
        this.readerClient = null;
    }

    /**
     * The two branches meet at level 3 (both give 133400), so the result has no jump there. Level
     * 1 gives 33350 and level 4 gives 216775.
     */
    @Override
    public int getAutoScrollSpeed(int level) {
        // Piecewise linear in the level, scaled by the paragraph line height
        int lineHeight = (int) (this.getParaTextSize() + this.getParaTextSize() * 0.75D);
        // Line height is 1.75 times the paragraph size, e.g. 40 px gives 70.
        Context context = this.appContext;
        float lineHeightPx = (float) lineHeight;
        // Level 2 gives 2*50025-16675 = 83375 and level 5 gives 5*83375-116725 = 300150; level 0
        // or below gives a negative factor and so a negative speed. The factor is then multiplied
        // by the line height in px and by that height converted to dp.
        return Math.round((level <= 3 ? level * 50025 - 16675 : level * 83375 - 116725) * 1.0F * lineHeightPx
                * WindowUtils.pxToDpRounded(context, lineHeightPx) / 4418424.0F);
    }

    /**
     * Returns null for an empty path, a missing file or a failed load; each case is logged.
     * Callers must handle null.
     */
    private Typeface loadTypeface(String path) {
        Typeface typeface = null;
        if (!TextUtils.isEmpty(path)) {
            File file;
            // A missing file is logged at info level; only an exception thrown by createFromFile
            // is logged as an error.
            if ((file = new File(path)).exists()) {
                try {
                    typeface = Typeface.createFromFile(file);
                } catch (Exception e) {
                    Logger.error("创建字体失败: filePath is %s, error =  %s.", new Object[]{path, e.toString()});
                }
            } else {
                Logger.info("字体文件不存在: %s", new Object[]{path});
            }
        } else {
            Logger.info("字体文件路径为空");
        }

        return typeface;
    }

    protected int toPx(int dp) {
        // Every fixed dp size in this class goes through here and is converted again on each call.
        return WindowUtils.dpToPx(this.appContext, (float) dp);
    }
}
