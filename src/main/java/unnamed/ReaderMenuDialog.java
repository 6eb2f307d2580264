/*
 * Base for full-screen reader menu dialogs that read and change reader settings through the
 * ReaderClient's config and index providers. The constructor takes the layout from the subclass
 * and registers a receiver that routes theme and page-turn-mode broadcasts to the subclass hooks.
 * It also installs an internal dismiss listener that calls the caller's listener, unregisters the
 * receiver, and then removes itself. setOnDismissListener is overridden to only store the caller's
 * listener, so the internal one is not replaced. Text size changes are written to the config and
 * announced by a local broadcast.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.math.MathUtils;
import android.view.Window;
import android.view.WindowManager;

import com.belnevio.reader.lib.model.IndexData;
import com.belnevio.reader.lib.util.AbstractReceiver;

public abstract class ReaderMenuDialog extends Dialog {

    protected ReaderClient readerClient;
    /**
     * Set through the overridden setOnDismissListener and called by the internal dismiss listener
     * before the receiver is unregistered.
     */
    protected OnDismissListener dismissListener;
    /**
     * Registered once in the constructor and unregistered on the first dismiss. After that the
     * dialog no longer hears theme or page-turn broadcasts.
     */
    protected AbstractReceiver receiver;

    public ReaderMenuDialog(Activity activity, ReaderClient client) {
        super(activity, R.style.ReaderLibMenuDialog);
        setOwnerActivity(activity);
        readerClient = client;
        // getLayoutId is abstract and runs inside this constructor, before any field initialisers
        // of the subclass have run.
        setContentView(getLayoutId());
        (receiver = new AbstractReceiver(activity) {
            @Override
            public void onReceive(Context context, Intent intent, String s) {
                Logger.info("阅读器菜单收到通知 action = %s", s);
                // Any action other than these two is ignored.
                switch (s) {
                    case "reader_lib_theme_changed":
                        onThemeChanged();
                        break;
                    case "reader_lib_action_page_turn_mode_changed":
                        onPageTurnModeChanged();
                        break;
                }

            }
        }).register("reader_lib_theme_changed", "reader_lib_action_page_turn_mode_changed");
        // Requests MATCH_PARENT width and height on the window's layout attributes.
        setFullSize();
        // Calls super directly, because this class's own setOnDismissListener only stores the
        // listener and never reaches the Dialog.
        super.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (dismissListener != null)
                    dismissListener.onDismiss(dialog);
                receiver.unregister();
                // The listener clears itself, so a later dismiss calls neither the caller's
                // listener nor unregister again.
                ReaderMenuDialog.super.setOnDismissListener(null);
            }
        });
    }

    @Override
    public void show() {
        try {
            // Any exception from showing is printed, not thrown to the caller.
            super.show();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
            // Logged only when super.dismiss returned without throwing.
            Logger.operationLog("菜单栏消失.");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    protected abstract void onThemeChanged();

    protected abstract void onPageTurnModeChanged();

    protected abstract int getLayoutId();

    @Override
    public void onBackPressed() {
        // Back first runs the default handling, then finishes the activity. The activity is the
        // owner if one is set, otherwise the one found by unwrapping the dialog's context.
        super.onBackPressed();
        Activity activity = null;
        if (getOwnerActivity() == null) {
            activity = WindowUtils.getActivity(getContext());
        } else {
            activity = getOwnerActivity();
        }
        if (activity != null) {
            // dismissSafely catches anything thrown by dismissing a dialog the default back
            // handling already closed.
            WindowUtils.dismissSafely(this);
            activity.finish();
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    protected void applyBaseTheme() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        Activity activity = getOwnerActivity();
        // Skips styling while the activity is finishing. On API 17 and above, where isDestroyed
        // exists, it also skips a destroyed activity.
        if (activity != null && !activity.isFinishing()) {
            if (Build.VERSION.SDK_INT >= 17) {
                if (activity.isDestroyed()) {
                    return;
                }
            }
            //设置底部工具栏
            WindowUtils.setNavigationBarColor(getWindow(), Color.BLACK, 200);
            // Theme 5 clears the light status bar flag. Every other theme sets it.
            WindowUtils.setLightStatusBar(window, getThemeMode() != 5);
            // The status bar takes the menu background colour at full opacity.
            WindowUtils.setStatusBarColor(window, getMenuBackgroundColor(), 255);
        }
    }

    protected void setFullSize() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams params = window.getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
    }

    protected int getThemeMode() {
        ReaderConfig config = readerClient.getConfig();
        return config.getTheme();
    }


    public boolean setThemeMode(int mode) {
        // Returns true only on a real change. The hook is called directly here, with no broadcast.
        if (getThemeMode() != mode) {
            ReaderConfig config = readerClient.getConfig();
            config.setTheme(mode);
            onThemeChanged();
            return true;
        }
        return false;
    }

    public int getPageTurnMode() {
        ReaderConfig config = readerClient.getConfig();
        return config.getPageTurnMode();
    }

    public void setPageTurnMode(int pageTurnMode) {
        ReaderConfig config = readerClient.getConfig();
        config.setPageTurnMode(pageTurnMode);
    }

    public int getLastDayTheme() {
        ReaderConfig config = readerClient.getConfig();
        return config.getDayTheme();
    }

    public CharSequence getBookName() {
        return readerClient.getBookInfoProvider().getBookData().getBookName();
    }

    public int getChapterIndex() {
        // Finds the chapter holding the current reading progress by that progress's id.
        String chapterId = readerClient.getIndexProvider().getProgress().getId();
        return readerClient.getIndexProvider().getChapterIndex(chapterId);
    }

    public int getChapterCount() {
        return readerClient.getIndexProvider().getChapterCount();
    }

    public String getChapterName(int index) {
        IndexData data = readerClient.getIndexProvider().getIndexData(index);
        if (data == null) {
            // An index with no data yields an empty string, never null.
            return "";
        }
        return data.getName();
    }

    protected void onTextSizeChanged(boolean increase) {
        ReaderConfig config = readerClient.getConfig();
        // Title and paragraph sizes move by the same signed step. Only the title is checked
        // against the min..max range.
        // getTitleTextSize is the title size, getParaTextSize the paragraph size, getTextSizeStep the step.
        int factor = config.getTextSizeStep() * (increase ? 1 : -1);
        int expectTitleSize = config.getTitleTextSize() + factor;
        int expectParaSize = config.getParaTextSize() + factor;
        int minSize = config.getMinTextSize();
        int maxSize = config.getMaxTextSize();
        // Example: step 2, title 30, paragraph 26, range 12..30, increasing. The title would
        // become 32, so it clamps to 30. The paragraph would become 28 and clamps to 12-4..30-4,
        // giving 26.
        if (expectTitleSize < minSize || expectTitleSize > maxSize) {
            Logger.w("标题字号超出范围: %d, 最小字号: %d, 最大字号: %d.", expectTitleSize, minSize, maxSize);
            // diff is the title-to-paragraph gap before the change. Clamping the paragraph size to
            // the range shifted down by diff keeps the gap intact when the title hits a bound.
            int diff = config.getTitleTextSize() - config.getParaTextSize();
            expectTitleSize = MathUtils.clamp(expectTitleSize, minSize, maxSize);
            expectParaSize = MathUtils.clamp(expectParaSize, minSize - diff, maxSize - diff);
        }
        Logger.operationLog("增大字号: %s, 设置标题字号为: %d, 设置正文字号为: %d", increase, expectTitleSize, expectParaSize);
        config.setTitleTextSize(expectTitleSize);
        config.setParaTextSize(expectParaSize);
        // Both new sizes travel as extras, so receivers don't have to read the config again.
        Intent intent = new Intent("reader_lib_action_text_size_changed");
        intent.putExtra("key_current_title_size", expectTitleSize);
        intent.putExtra("key_current_para_size", expectParaSize);
        // Sent with LocalBroadcastManager on the client's context, so only receivers in this
        // process get it.
        WindowUtils.sendLocalBroadcast(readerClient.getContext(), intent);
    }

    protected int getThemeTextColor() {
        ReaderConfig config = readerClient.getConfig();
        return config.getTextColor();
    }

    protected int getMenuBackgroundColor() {
        ReaderConfig config = readerClient.getConfig();
        return config.getBackgroundColor();
    }
}
