/*
 * An abstract reader menu dialog that keeps the menu's icons, backgrounds and selected buttons in
 * step with the current theme mode and saved settings. Theme modes 1 to 5 each pick their own
 * drawable, and unknown values fall back to the mode-1 variants. The text-size buttons are enabled
 * from the config's minimum, maximum and step. Chapter jumps are delayed through
 * progressSubscription, and the last one opens the chapter through the reader view. Subclasses
 * supply the layout, the listeners and the day-mode, catalog and setting icons, and this class
 * refreshes them through the update methods.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnevio.reader.lib.widget.AbsReaderLayout;

import java.util.concurrent.TimeUnit;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;

/**
 * Concrete menus implement the abstract layout, click and icon methods; the helpers here read
 * theme and config state through ReaderMenuDialog and readerClient.
 */
public abstract class ReaderMenu extends ReaderMenuDialog {
    protected ViewGroup topBar;
    protected ViewGroup bottomBar;
    /**
     * Must be assigned before updatePageTurnModeViews or updateThemeButtons run, because both look
     * up their button groups inside it.
     */
    protected ViewGroup settingLayout;
    /**
     * Holds the pending delayed chapter change; null until jumpToChapter first runs.
     */
    protected Disposable progressSubscription;



    public ReaderMenu(Activity activity, ReaderClient readerClient) {
        super(activity, readerClient);
    }

    @Override
    protected void onThemeChanged() {
        // A theme change rebuilds the menu through updateThemeSelection, so every icon and
        // background is fetched again for the new theme.
        updateThemeSelection();
    }

    @Override
    protected void onPageTurnModeChanged() {
        updatePageTurnModeViews();
    }

    /**
     * The casts require back_button to be an ImageView and more_button an ImageButton in
     * menuView's layout, otherwise a ClassCastException is thrown.
     */
    protected void updateTopIcons(View menuView) {
        ImageView backButton = (ImageView) menuView.findViewById(R.id.back_button);
        ImageButton moreButton = (ImageButton) menuView.findViewById(R.id.more_button);
        backButton.setImageDrawable(getBackIcon(getContext()));
        moreButton.setImageDrawable(getMoreIcon(getContext()));
    }

    /**
     * Each icon is set as the top compound drawable, so it sits above the label; the drawables
     * come from the subclass methods.
     */
    protected void updateBottomIcons(View menuView) {
        TextView catalogView = (TextView) menuView.findViewById(R.id.catalog);
        TextView dayModeView = (TextView) menuView.findViewById(R.id.day_mode);
        TextView settingView = (TextView) menuView.findViewById(R.id.setting);

        catalogView.setCompoundDrawablesWithIntrinsicBounds(null, getCatalogIcon(getContext()), null, null);
        dayModeView.setCompoundDrawablesWithIntrinsicBounds(null, getDayModeIcon(getContext()), null, null);
        settingView.setCompoundDrawablesWithIntrinsicBounds(null, getSettingIcon(getContext()), null, null);
    }




    protected void updatePageTurnModeViews() {
        // The value from getSavedPageTurnMode() is mapped onto the page-turning buttons.
        int mode = readerClient.getConfig().getSavedPageTurnMode();
        // For example, saved mode 3 selects page_turning_mode_translation, while 0 or any other
        // unlisted value selects simulation, as mode 1 does.
        int modeId;
        switch (mode) {
            case 1:
                modeId = R.id.page_turning_mode_simulation;
                break;
            case 2:
                modeId = R.id.page_turning_mode_sliding;
                break;
            case 3:
                modeId = R.id.page_turning_mode_translation;
                break;
            case 4:
                modeId = R.id.page_turning_mode_up_down;
                break;
            default:
                modeId = R.id.page_turning_mode_simulation;
                break;
        }
        boolean autoReadMode = readerClient.getConfig().isAutoReadMode();
        ViewGroup modeGroup = (ViewGroup) settingLayout.findViewById(R.id.page_turning_group);
        // While auto-read is on, page turning modes are shown dimmed and cannot be chosen
        for (int i = 0; i < modeGroup.getChildCount(); i++) {
            View child = modeGroup.getChildAt(i);
            // The background is set again on every refresh so the buttons follow the current
            // theme's drawable.
            ViewCompat.setBackground(child, getPageTurningBackground(child.getContext()));
            // Only the child with the matching id stays selected; every other child in the group,
            // whatever it is, is deselected.
            child.setSelected(child.getId() == modeId);
            child.setEnabled(!autoReadMode);
            child.setAlpha(autoReadMode ? 0.5f : 1);
        }
    }

    /**
     * Modes 1 to 5 select the white, yellow, green, blue and black buttons in that order; any
     * other value selects white.
     */
    protected void updateThemeButtons() {
        int themeButtonId;

        switch (getThemeMode()) {
            case 1:
                themeButtonId = R.id.theme_white;
                break;
            case 2:
                themeButtonId = R.id.theme_yellow;
                break;
            case 3:
                themeButtonId = R.id.theme_green;
                break;
            case 4:
                themeButtonId = R.id.theme_blue;
                break;
            case 5:
                themeButtonId = R.id.theme_black;
                break;
            default:
                themeButtonId = R.id.theme_white;
                break;
        }
        ViewGroup group = (ViewGroup) settingLayout.findViewById(R.id.theme_group);
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // As in the page-turning group, every child that is not the chosen button is
            // deselected.
            child.setSelected(child.getId() == themeButtonId);
        }
    }




    /**
     * If the id finds no view, or a view that is not a TextView, nothing is changed.
     */
    protected void setViewTextColor(View parent, int id, int textColor) {
        View childView = parent.findViewById(id);
        if (childView instanceof TextView) {
            ((TextView) childView).setTextColor(textColor);
        }
    }

    protected void initMoreSettings(View entry) {
        // There is no "more settings" page, so the entry is hidden.
        hideView(entry);
    }

    public void hideView(View view) {
        view.setVisibility(View.GONE);
    }





    /**
     * Should be called again after each text-size change so both buttons reflect the new limits.
     */
    protected void updateSettingIcons(ImageView minusButton, ImageView plusButton) {
        minusButton.setEnabled(canDecreaseTextSize());
        plusButton.setEnabled(canIncreaseTextSize());
    }


    /**
     * The mode is captured per listener. Clicking the theme already in use returns early.
     * Otherwise the mode is stored before onThemeChanged(int) runs, so the subclass reads the new
     * value from getThemeMode().
     */
    protected View.OnClickListener createThemeListener(final int mode) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mode == getThemeMode()) {
                    return;
                }
                setThemeMode(mode);
                onThemeChanged(mode);
            }

        };
    }


    protected void jumpToChapter(final int chapterIndex) {
        // Cancelling first means that of several calls inside the 200 ms window only the last can
        // reach onProgressChanged; a call for the current chapter still cancels a pending jump
        // elsewhere.
        if (progressSubscription != null && !progressSubscription.isDisposed()) {
            progressSubscription.dispose();
        }
        // Compared against the chapter open at call time, not when the delay ends.
        if (chapterIndex == getChapterIndex()) {
            return;
        }

        // Apply the change after a short delay on the main thread, so quick successive changes collapse into one
        progressSubscription = Completable.complete()
                .delay(200, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                    @Override
                    public void run() {
                        // Runs on the main thread because of observeOn, so view work in
                        // onProgressChanged is allowed here.
                        Logger.info("  change chapter progress = "+chapterIndex);
                        onProgressChanged(chapterIndex);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        // Failures are only logged; the chapter stays unchanged and nothing
                        // retries.
                        Logger.error("fail to change chapter error = "+throwable);
                    }
                });
    }



    protected abstract void initNavTopLayout(ViewGroup viewGroup);

    protected abstract Drawable getDefaultSeekBarDrawable();
    protected abstract void initNavBottomLayout(ViewGroup viewGroup);

    /**
     * The empty methods here and below are optional hooks that subclasses may override; by default
     * they do nothing.
     */
    protected void initCommonViews() {
    }

    protected void onChapterSwitch(boolean previous) {
    }
    protected void setSeeking(boolean seeking) {
    }

    /**
     * Turns the index into a chapter id via the index provider; if no reader view is found, the
     * call has no effect.
     */
    protected void onProgressChanged(int chapterIndex){
        // Opens the chosen chapter at its first page.
        AbsReaderLayout readerView = ReaderViewExtKt.getReaderView(readerClient);
        if (readerView != null) {
            readerView.openChapter(readerClient.getIndexProvider().getChapterId(chapterIndex), 0, 0);
        }
    }






    /**
     * Mode 1 shares the default branch, so unknown modes also get the white thumb.
     */
    protected Drawable getThumbDrawable() {
        Context context = getContext();
        switch (getThemeMode()) {
            case 4:
                return ContextCompat.getDrawable(context, R.drawable.seek_bar_thumb_blue);
            case 3:
                return ContextCompat.getDrawable(context, R.drawable.seek_bar_thumb_green);
            case 2:
                return ContextCompat.getDrawable(context, R.drawable.seek_bar_thumb_yellow);
            case 5:
                return ContextCompat.getDrawable(context, R.drawable.seek_bar_thumb_black);
            case 1:
            default:
                return ContextCompat.getDrawable(context, R.drawable.seek_bar_thumb_white);
        }
    }



    protected Drawable getBackIcon(Context context) {
        int iconId;
        // Mode 1 has no case of its own and reaches the white icon through default.
        switch (getThemeMode()) {
            case 4:
                iconId = R.drawable.icon_back_blue;
                break;
            case 3:
                iconId = R.drawable.icon_back_green;
                break;
            case 2:
                iconId = R.drawable.icon_back_yellow;
                break;
            case 5:
                iconId = R.drawable.icon_back_black;
                break;
            default:
                iconId = R.drawable.icon_back_white;
                break;
        }
        return ContextCompat.getDrawable(context, iconId);
    }

    protected Drawable getMoreIcon(Context context) {
        Drawable icon;
        // Only theme mode 5 uses the dark "more" icon; every other value, unknown ones included,
        // gets the normal one.
        if (getThemeMode() != 5) {
            icon = ContextCompat.getDrawable(context, R.drawable.icon_more_normal_theme);
        } else {
            icon = ContextCompat.getDrawable(context, R.drawable.icon_more_dark_theme);
        }
        return icon;
    }

    /**
     * Public, so other views can reuse the same theme background; updatePageTurnModeViews applies
     * it to each mode button.
     */
    public Drawable getPageTurningBackground(Context context) {
        int bgId;
        switch (getThemeMode()) {
            case 1:
                bgId = R.drawable.bg_page_turning_mode_white;
                break;
            case 4:
                bgId = R.drawable.bg_page_turning_mode_blue;
                break;
            case 3:
                bgId = R.drawable.bg_page_turning_mode_green;
                break;
            case 5:
                bgId = R.drawable.bg_page_turning_mode_black;
                break;
            case 2:
                bgId = R.drawable.bg_page_turning_mode_yellow;
                break;
            default:
                bgId = R.drawable.bg_page_turning_mode_white;
                break;
        }
        return ContextCompat.getDrawable(context, bgId);
    }



    /**
     * A decrease needs a full step of room: with titleSize 5 and minSize
     * 0, a step of 3 allows it (5 - 3 = 2), but 6 does not (5 - 6 = -1).
     */
    public boolean canDecreaseTextSize() {
        // titleSize is the value compared, so the limits apply to the title text size read from
        // the config.
        ReaderConfig config = readerClient.getConfig();
        int titleSize = config.getTitleTextSize();
        int minSize = config.getMinTextSize();
        int step = config.getTextSizeStep();
        // The first condition matters for a zero step: with titleSize 5, minSize 5 and step 0, 5 -
        // 0 >= 5 holds, but 5 > 5 fails, so the button stays disabled.
        return titleSize > minSize && titleSize - step >= minSize;
    }

    public boolean canIncreaseTextSize() {
        ReaderConfig config = readerClient.getConfig();
        int titleSize = config.getTitleTextSize();
        int maxSize = config.getMaxTextSize();
        // As with decreasing, titleSize equal to maxSize with a step of 0 is rejected by the first
        // condition.
        int step = config.getTextSizeStep();
        // The same check going forward: with titleSize 8, maxSize 10 and
        // step 2, 8 + 2 = 10 is allowed, while a step of 3 is not.
        return titleSize < maxSize && titleSize + step <= maxSize;
    }



    /**
     * Redeclared abstract, so each concrete menu must name its own layout resource.
     */
    @Override
    protected abstract int getLayoutId();
    protected abstract void onSettingClick(View menuView, ViewGroup menuContainer);
    protected abstract void onCatalogClick(View menuView);
    protected abstract void onThemeChanged(int themeMode);
    protected abstract void initSettingLayout();
    protected abstract void onDayModeChanged(boolean dayMode);
    protected abstract void initProgressLayout(ViewGroup group);
    protected abstract void updateThemeSelection();
    protected void setProgressIcon(boolean increase) {
    }
    protected abstract void updateSeekHint(TextView hintText, TextView hintProgress, int progress, boolean fromUser);
    /**
     * Expected to return a listener that stores the given mode; updatePageTurnModeViews then
     * reflects it once onPageTurnModeChanged runs.
     */
    protected abstract View.OnClickListener createPageTurnModeListener(int pageTurnMode);

    public abstract Drawable getDayModeIcon(Context context) ;
    public abstract Drawable getCatalogIcon(Context context) ;
    public abstract Drawable getSettingIcon(Context context) ;
}
