/*
 * Runs the reader's pop-up menu over ReaderMenu. initViews, called from the constructor, wires the
 * top and bottom bars and the progress and settings panels, and builds their animations. Each
 * panel toggles through a translate animation whose listener sets the panel's visibility and
 * clears a running flag when it ends, and every toggle checks those flags first. show and dismiss
 * both call toggleNavBars, which slides the bars in or out according to their current visibility.
 * Theme changes go through updateThemeSelection; the auto-buy switch starts RxJava purchase
 * chains, and a book-data listener keeps the shelf, gift and audio buttons current.
 */
package unnamed

import android.animation.ObjectAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v4.content.LocalBroadcastManager
import android.support.v4.graphics.ColorUtils
import android.support.v7.widget.SwitchCompat
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.CompoundButton
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView

import com.bytedance.novel.data.NeedPlay
import com.bytedance.novel.data.NovelDataManager
import com.bytedance.novel.data.NovelSimpleInfo
import com.bytedance.novel.data.PurchaseStatus
import com.bytedance.novel.data.RspAutoPay
import com.bytedance.novel.data.RspChapterPay
import com.bytedance.novel.data.item.NovelChapterDetailInfo
import com.bytedance.novel.data.request.ReqAutoPayArgs
import com.bytedance.novel.data.request.RequestAutoPay
import com.bytedance.novel.data.request.RequestPreSinglePayInfo
import com.bytedance.novel.data.request.RequestSinglePay
import com.bytedance.novel.data.source.NovelDataSource
import com.bytedance.novel.data.source.impl.DefaultDataSource
import com.bytedance.novel.data.storage.ChapterDetailStorage
import com.bytedance.novel.data.storage.NovelChapterInfoStorage
import com.bytedance.novel.data.storage.getStorageImpl
import com.bytedance.novel.reader.view.NovelReaderView
import com.bytedance.novel.reader.view.dialog.PurchaseBottomDialog
import com.bytedance.novel.view.NovelReaderActivity

import io.reactivex.Single
import io.reactivex.SingleObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import org.json.JSONObject

import kotlin.math.ceil
import kotlin.math.floor

/**
 * Reader menu dialog with a top bar, a bottom bar, a progress panel and a settings panel. It
 * listens for check changes only from the auto-buy switch.
 */
class CustomReaderMenuDialog(activity: Activity, client: ReaderClient) : ReaderMenu(activity, client), CompoundButton.OnCheckedChangeListener {

    companion object {
        // The add-to-shelf chain (AddShelfButtonRunnable, AddShelfClickListener, AddShelfCallback)
        // reaches the dialog through these.
        fun topBar(dialog: CustomReaderMenuDialog): ViewGroup = dialog.topBar
        fun readerClient(dialog: CustomReaderMenuDialog): ReaderClient = dialog.readerClient
        fun onBookAdded(dialog: CustomReaderMenuDialog) = dialog.reportAddBookshelf()
    }

    /**
     * Looked up on first access, which updateDebugButton makes from onStart, long after initViews
     * has set bottomBar.
     */
    private val debugBtn by lazy { bottomBar.findViewById<LinearLayout>(R.id.bottom_debug_setting) }

    private val configMgr by lazy { client.getManager(ReaderConfigManager::class.java) }

    /**
     * Built once and reused, so each onStart sets the same listener object again.
     */
    private val debugBtnClickListener by lazy {
        View.OnClickListener {
            // Does nothing when no "novel_debug" handler is registered.
            NovelUriRouter.handlers["novel_debug"]
                    ?.handle(Uri.parse("novel://debug_page"), context)
        }
    }

    /**
     * Each panel has a show and a hide animation paired with two running flags. initViews creates
     * the animations. The panel's listener sets a flag in onAnimationStart and clears it in
     * onAnimationEnd, and toggles refuse to start while either flag of the pair is true.
     */
    var settingShowAnim: Animation? = null
        private set
    var settingHideAnim: Animation? = null
        private set
    var settingHideRunning = false
    var settingShowRunning = false
    var menuHideAnim: Animation? = null
        private set
    var menuShowAnim: Animation? = null
        private set
    var menuHideRunning = false
    var menuShowRunning = false
    var topHideAnim: Animation? = null
        private set
    var topShowAnim: Animation? = null
        private set
    var topHideRunning = false
    var topShowRunning = false
    var bottomHideAnim: Animation? = null
        private set
    var bottomShowAnim: Animation? = null
        private set
    var bottomHideRunning = false
    var bottomShowRunning = false
    /**
     * The first pair fades the audio button in step with the bottom bar in toggleNavBars.
     */
    private var audioShowAlpha: AlphaAnimation? = null
    private var audioHideAlpha: AlphaAnimation? = null
    private var audioShowAlphaAlt: AlphaAnimation? = null
    private var audioHideAlphaAlt: AlphaAnimation? = null
    /**
     * True while the book has audio and AudioSwitch allows it. It is set in initExtraButtons and
     * by the book-data listener. The bar animations read it to decide whether the audio button and
     * the auto-play container appear.
     */
    var audioButtonEnabled = false
    /**
     * Found lazily by the shelf button helpers and then reused.
     */
    var addBookshelfView: TextView? = null
    var sendGiftView: TextView? = null
        private set
    private var sourcePageView: TextView? = null
    var searchParseSwitch: SwitchCompat? = null
        private set
    /**
     * Set around code-driven changes to isChecked on searchParseSwitch, so that its listener can
     * tell those changes from the user's.
     */
    var searchParseProgrammatic = false
    /**
     * Does the same for the auto-buy switch: while it is true, onCheckedChanged skips
     * handleAutoBuyEvent.
     */
    private var suppressAutoBuyListener = false
    /**
     * Reached through requireAutoBuySwitch, except in onCheckedChanged and in a dialog callback of
     * handleAutoBuyEvent, which both run only after that lookup.
     */
    private lateinit var autoBuySwitch: SwitchCompat
    /**
     * Fade the chapter hint in and out. They are lateinit and assigned late in initViews, so any
     * updateSeekHint call with fromUser true must come after that.
     */
    private lateinit var toastShowAnimation: ObjectAnimator
    private lateinit var toastHideAnimation: ObjectAnimator
    private var audioPlayButton: ImageView? = null
    /**
     * Holds the latest shelf-status subscription so that dismiss can cancel it. Each
     * requestShelfStatus call overwrites it.
     */
    private var requestDisposable: Disposable? = null
    private var originalUrlView: TextView? = null
    private var audioToastTipView: View? = null
    private var audioToastCloseView: View? = null
    private var audioPlayTrView: View? = null
    /**
     * Found on the first user seek; hideToastRunnable reads the same field.
     */
    private var seekHintLayout: LinearLayout? = null
    /**
     * Guards onAudioButtonShow so that the show event goes out once per menu showing.
     */
    private var audioShowLogged: Boolean = false

    /**
     * Property initializers run in declaration order, so initViews runs before hideToastRunnable
     * and the four animation listeners below are assigned, and nothing it reaches may use them.
     * The fields declared above, audioPlayButton and the animation fields included, are already
     * set.
     */
    init {
        initViews()
    }

    /**
     * The fade-out leaves alpha at 0, which is the state updateSeekHint needs before it fades the
     * hint in again.
     */
    private var hideToastRunnable: Runnable = Runnable {
        // Fades out only when the hint is fully opaque and no fade-out is running; otherwise this
        // run does nothing.
        if (seekHintLayout != null && !toastHideAnimation.isRunning) {
            if (seekHintLayout!!.alpha >= 1) {
                toastHideAnimation.start()
            }
        }
    }

    /**
     * Both settings animations share this listener and are told apart by identity, because each
     * Animation instance is reused on every toggle.
     */
    private var settingListener: Animation.AnimationListener = object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            animation?.let {
                // The divider comes back only when the settings hide ends and neither menu
                // animation is mid-flight. The menu listener checks the reverse, so whichever
                // panel finishes last restores it. The `!!` calls rely on initViews having
                // assigned every animation.
                if (animation == settingHideAnim) {
                    settingLayout.visibility = View.INVISIBLE
                    // Cleared before the divider checks, so an early return still leaves the panel
                    // ready for the next toggle.
                    settingHideRunning = false
                    // 进度栏动画未结束时不显示分割线
                    if (menuHideAnim?.hasStarted()!! && !menuHideAnim?.hasEnded()!!) {
                        return
                    }
                    if (menuShowAnim?.hasStarted()!! && !menuShowAnim?.hasEnded()!!) {
                        return
                    }
                    // Reached only when neither menu animation has started without ending. An
                    // animation that never ran reports hasStarted as false and passes both checks.
                    findViewById<View>(R.id.nav_bottom_divider).visibility = View.VISIBLE
                } else if (animation == settingShowAnim) {
                    settingLayout.visibility = View.VISIBLE
                    settingShowRunning = false
                }
            }
        }

        // The running flags set here make every toggle ignore clicks until the matching
        // onAnimationEnd clears them. Any settings animation hides the divider when it starts.
        override fun onAnimationStart(animation: Animation?) {
            animation?.let {
                findViewById<View>(R.id.nav_bottom_divider).visibility = View.GONE
                if (animation == settingHideAnim) {
                    settingHideRunning = true
                } else if (animation == settingShowAnim) {
                    settingShowRunning = true
                }
            }
        }

    }

    /**
     * Handles both menu-panel animations. The menu layout is looked up by id on each call, while
     * the settings panel is held in the settingLayout field.
     */
    private var menuListener: Animation.AnimationListener = object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            animation?.let {
                // Mirrors the settings listener: the divider returns only if no settings animation
                // is still running.
                if (animation == menuHideAnim) {
                    findViewById<LinearLayout>(R.id.menu_layout).visibility = View.INVISIBLE
                    menuHideRunning = false
                    // 设置栏动画未结束时不显示分割线
                    if (settingHideAnim?.hasStarted()!! && !settingHideAnim?.hasEnded()!!) {
                        return
                    }
                    if (settingShowAnim?.hasStarted()!! && !settingShowAnim?.hasEnded()!!) {
                        return
                    }
                    findViewById<View>(R.id.nav_bottom_divider).visibility = View.VISIBLE
                } else if (animation == menuShowAnim) {
                    findViewById<LinearLayout>(R.id.menu_layout).visibility =
                        View.VISIBLE
                    // Cleared at the end, as in the settings listener, so toggleMenu accepts
                    // clicks again only once the panel is fully shown.
                    menuShowRunning = false
                }
            }
        }

        override fun onAnimationStart(animation: Animation?) {
            animation?.let {
                findViewById<View>(R.id.nav_bottom_divider).visibility = View.GONE
                if (animation == menuHideAnim) {
                    menuHideRunning = true
                } else if (animation == menuShowAnim) {
                    menuShowRunning = true
                }
            }
        }

    }

    /**
     * The top bar has no divider and no audio work, so its listener only sets visibility and the
     * running flags.
     */
    private var topListener: Animation.AnimationListener = object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            animation?.let {
                if (animation == topHideAnim) {
                    findViewById<View>(R.id.menu_nav_top_layout).visibility =
                        View.INVISIBLE
                    topHideRunning = false
                } else if (animation == topShowAnim) {
                    findViewById<View>(R.id.menu_nav_top_layout).visibility =
                        View.VISIBLE
                    topShowRunning = false
                }
            }
        }

        override fun onAnimationStart(animation: Animation?) {
            animation?.let {
                if (animation == topHideAnim) {
                    topHideRunning = true
                } else if (animation == topShowAnim) {
                    topShowRunning = true
                }
            }
        }

    }

    /**
     * Besides the bottom container, it drives the audio button and the shared auto-play container.
     * toggleNavBars also attaches it to the audio fades.
     */
    private var bottomListener: Animation.AnimationListener = object : Animation.AnimationListener {
        override fun onAnimationRepeat(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            animation?.let {
                if (animation == bottomHideAnim) {
                    findViewById<RelativeLayout>(R.id.bottom_container).visibility = View.INVISIBLE
                    // The audio button is hidden together with the bar, although its fade ran as a
                    // separate animation.
                    audioPlayButton?.run { visibility = View.INVISIBLE }
                    bottomHideRunning = false
                    // Once the bottom bar is hidden, audio is marked visible. The auto-play
                    // container shows only when the controller is ready and the audio button is
                    // enabled.
                    AudioAutoPlayController.setAudioVisible(true)
                    if (AudioAutoPlayController.isReady() && audioButtonEnabled) {
                        AudioAutoPlayController.getAutoPlayContainer()?.visibility =
                            View.VISIBLE
                    } else {
                        AudioAutoPlayController.getAutoPlayContainer()?.visibility = View.GONE
                    }
                } else if (animation == bottomShowAnim) {
                    findViewById<RelativeLayout>(R.id.bottom_container).visibility =
                        View.VISIBLE
                    // The audio button reappears only at the end of the bar's show, and only while
                    // audioButtonEnabled is true; its alpha fade ran alongside the slide.
                    if (audioButtonEnabled) {
                        audioPlayButton?.run { visibility = View.VISIBLE }
                    }
                    bottomShowRunning = false
                    AudioAutoPlayController.setAudioVisible(false)
                    AudioAutoPlayController.getAutoPlayContainer()?.visibility = View.GONE
                }
            }
        }

        override fun onAnimationStart(animation: Animation?) {
            animation?.let {
                if (animation == bottomHideAnim) {
                    bottomHideRunning = true
                } else if (animation == bottomShowAnim) {
                    // While the bottom bar is shown, the auto-play container stays gone. It is
                    // hidden at both the start and the end of the show animation.
                    AudioAutoPlayController.setAudioVisible(false)
                    AudioAutoPlayController.getAutoPlayContainer()?.visibility = View.GONE
                    bottomShowRunning = true
                }
            }
        }
    }

    /**
     * Called once, from init. topBar, bottomBar and settingLayout are assigned first, because
     * every later step finds its views inside them. updateThemeSelection runs before
     * audioPlayButton and searchParseSwitch are looked up (below and in initExtraButtons), so on
     * this first pass its audio background and search switch steps do nothing.
     */
    fun initViews() {
        topBar = findViewById(R.id.menu_nav_top_layout)
        initNavTopLayout(topBar)
        bottomBar = findViewById(R.id.menu_nav_bottom_layout)
        settingLayout = findViewById(R.id.setting_layout)
        initNavBottomLayout(bottomBar)
        initProgressLayout(bottomBar)
        initSettingLayout()
        updateThemeSelection()
        initCommonViews()

        // 点击空白部分关闭菜单
        findViewById<View>(R.id.menu_dialog_content).setOnClickListener { WindowUtils.dismissSafely(this) }
        // The same index-4 theme colour paints these backgrounds here, in updateThemeSelection and
        // in getMenuBackgroundColor, so the three stay in step.
        val color = ThemeColors.getThemeColor(readerClient.config.theme, 4)
        val barBackground = color
        val progBackground = color
        bottomBar.findViewById<RelativeLayout>(R.id.bottom_container).setBackgroundColor(barBackground)
        bottomBar.findViewById<LinearLayout>(R.id.progress_layout).setBackgroundColor(progBackground)
        bottomBar.findViewById<LinearLayout>(R.id.menu_layout).setBackgroundColor(Color.TRANSPARENT)
        // Closes the settings panel first, then toggles the progress panel.
        bottomBar.findViewById<TextView>(R.id.progress).setOnClickListener {
            // Reported on the tab's click only; setProgressTabIcon also runs on every hide.
            readerClient.getManager(ReportManager::class.java).report("page_button_click", JSONObject().put("page_button_name", "progress"))
            showProgress()
            toggleMenu()
        }
        audioPlayButton = bottomBar.findViewById(R.id.bottom_audio_play)
        // Stops audio, reports the click, and hides the first-use guide.
        audioPlayButton?.setOnClickListener {
            AudioAutoPlayController.notifyAudioStop()
            onAudioButtonClick()
            hideAudioViews()
        }

        // initFontSeekBar and updateSeekHintText need bottomBar. initExtraButtons needs topBar and
        // audioPlayButton, which is assigned just above.
        initFontSeekBar()
        updateSeekHintText()
        initExtraButtons()

        // 动画
        settingShowAnim = createTranslateAnimation(0F, 0F, 1F, 0F, 450L, 0.22F, 1F, 0.36F, 1F)
        // Settings slide in over 450 ms and out over 250 ms, each across one full panel height,
        // because RELATIVE_TO_SELF 1F equals the view's own height.
        settingHideAnim = createTranslateAnimation(0F, 0F, 0F, 1F, 250L, 0.39F, 0.575F, 0.565F, 1F)
        menuShowAnim = createTranslateAnimation(0F,  0F,  1F, 0F, 350L, 0.22F, 1F, 0.36F, 1F)
        menuHideAnim = createTranslateAnimation(0F, 0F, 0F, 1F, 200L,0.39F, 0.575F, 0.565F, 1F)
        // Both animators work on the alpha of the same hint layout. Only updateSeekHint starts the
        // fade-in, and only hideToastRunnable starts the fade-out.
        toastShowAnimation = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.seek_hint_layout), "alpha", 0F, 1F)
        toastShowAnimation.duration = 100L
        // No duration is set here, so ObjectAnimator's default of 300 ms applies, against 100 ms
        // for the fade-in.
        toastHideAnimation = ObjectAnimator.ofFloat(findViewById<LinearLayout>(R.id.seek_hint_layout), "alpha", 1F, 0F)
        // A Y delta from -1F to 0F brings the top bar down from one full height above its place,
        // while the bottom panels use 1F and rise from below.
        topShowAnim = createTranslateAnimation(0F, 0F, -1F, 0F, 350L, 0.22F, 1F, 0.36F, 1F)
        topHideAnim = createTranslateAnimation(0F, 0F, 0F, -1F, 240L, 0.39F, 0.575F, 0.565F, 1F)
        bottomShowAnim = createTranslateAnimation(0F, 0F, 1F, 0F, 350L, 0.22F, 1F, 0.36F, 1F)
        bottomHideAnim = createTranslateAnimation(0F, 0F, 0F, 1F, 240L, 0.39F, 0.575F, 0.565F, 1F)
        // The fades use the bottom bar's durations and curve points, 350 ms in and 240 ms out, so
        // the audio button fades while the bar slides.
        audioShowAlpha = createAlphaAnimation(0F, 1F, 350L, 0.22F, 1F, 0.36F, 1F)
        audioHideAlpha = createAlphaAnimation(1F, 0F, 240L, 0.39F, 0.575F, 0.565F, 1F)
        audioShowAlphaAlt = createAlphaAnimation(0F, 1F, 350L, 0.22F, 1F, 0.36F, 1F)
        audioHideAlphaAlt = createAlphaAnimation(1F, 0F, 240L, 0.39F, 0.575F, 0.565F, 1F)

        // Both bars start INVISIBLE, so the first show() picks the show animations.
        findViewById<View>(R.id.menu_nav_top_layout).visibility = View.INVISIBLE
        findViewById<RelativeLayout>(R.id.bottom_container).visibility = View.INVISIBLE
    }

    /**
     * Each call builds a new animation with its own CubicBezierInterpolator, which receives the
     * four curve values as given.
     */
    private fun createAlphaAnimation(fromXAlpha: Float, toXAlpha: Float, duration: Long, x1: Float, y1: Float, x2: Float, y2: Float): AlphaAnimation {
        return AlphaAnimation(fromXAlpha, toXAlpha).apply {
            this.duration = duration
            interpolator = CubicBezierInterpolator(x1, y1, x2, y2)
        }
    }

    /**
     * All four deltas are RELATIVE_TO_SELF, so they are fractions of the animated view's own size.
     * A Y change from 0F to 1F moves the view down by its full height.
     */
    private fun createTranslateAnimation(fromXDelta: Float, toXDelta: Float, fromYDelta: Float, toYDelta: Float, duration: Long, x1: Float, y1: Float, x2: Float, y2: Float): TranslateAnimation {
        return TranslateAnimation(
                Animation.RELATIVE_TO_SELF, fromXDelta, Animation.RELATIVE_TO_SELF, toXDelta,
                Animation.RELATIVE_TO_SELF, fromYDelta, Animation.RELATIVE_TO_SELF, toYDelta).apply {
            this.duration = duration
            interpolator = CubicBezierInterpolator(x1, y1, x2, y2)
        }
    }

    /**
     * Wires the settings panel: text size, brightness, page-turn modes, the entry to more settings
     * and the theme buttons. Each mode and theme button gets its own listener, built for a fixed
     * value from 1 to 5.
     */
    override fun initSettingLayout() {
        val textSizeMinusIv = settingLayout.findViewById<ImageView>(R.id.text_size_minus)
        val textSizePlusIv = settingLayout.findViewById<ImageView>(R.id.text_size_plus)
        // Sets the enabled state of − and + for the current size before any click.
        updateSettingIcons(textSizeMinusIv, textSizePlusIv)
        textSizeMinusIv.setOnClickListener {
            //字号减少
            setProgressIcon(false)
            updateSettingIcons(textSizeMinusIv, textSizePlusIv)
            onTextSizeChanged(false)
        }
        textSizePlusIv.setOnClickListener {
            //增大
            setProgressIcon(true)
            onTextSizeChanged(true)
            updateSettingIcons(textSizeMinusIv, textSizePlusIv)
        }
        val seekBar = settingLayout.findViewById<SeekBar>(R.id.seekbar_brightness)
        // Set before the listener is attached, so the initial value does not re-apply brightness.
        // Drag changes go straight to the window, and the config is saved only when the drag ends.
        seekBar.progress = WindowUtils.getScreenBrightness(ownerActivity)

        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                Logger.i("reader brightness stop changing")
                readerClient.config.setScreenBrightness(seekBar.progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                Logger.i("reader brightness start changing")
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                WindowUtils.setScreenBrightness(progress, ownerActivity)
                Logger.i("reader brightness change: %d", progress)
            }
        })

        // The number passed to createPageTurnModeListener is the mode id that getPageTurnMode and
        // setPageTurnMode use. Mode 4 also switches the activity's up-down mode.
        settingLayout.findViewById<View>(R.id.page_turning_mode_simulation).setOnClickListener(createPageTurnModeListener(1))
        settingLayout.findViewById<View>(R.id.page_turning_mode_sliding).setOnClickListener(createPageTurnModeListener(2))
        settingLayout.findViewById<View>(R.id.page_turning_mode_translation).setOnClickListener(createPageTurnModeListener(3))
        settingLayout.findViewById<View>(R.id.page_turning_mode_up_down).setOnClickListener(createPageTurnModeListener(4))
        // Mode 5 is auto-read: the reader view starts scrolling and shows its pill.
        settingLayout.findViewById<View>(R.id.page_turning_mode_auto_read).setOnClickListener(createPageTurnModeListener(5))

        initMoreSettings(settingLayout.findViewById<View>(R.id.enter_more_settings))

        // Theme ids 1 to 5 match getPageBackgroundColor, reportSkinChange and the drawable lookups
        // below. 5 is the dark theme that every night-mode branch tests for.
        settingLayout.findViewById<View>(R.id.theme_white).setOnClickListener(createThemeListener(1))
        settingLayout.findViewById<View>(R.id.theme_yellow).setOnClickListener(createThemeListener(2))
        settingLayout.findViewById<View>(R.id.theme_green).setOnClickListener(createThemeListener(3))
        settingLayout.findViewById<View>(R.id.theme_blue).setOnClickListener(createThemeListener(4))
        settingLayout.findViewById<View>(R.id.theme_black).setOnClickListener(createThemeListener(5))
    }

    //中间位置 目录 设置
    override fun initNavBottomLayout(navBottomLayout: ViewGroup) {
        // 目录
        navBottomLayout.findViewById<View>(R.id.catalog).setOnClickListener { view ->
            Logger.info("点击目录按钮")
            onCatalogClick(view)
        }
        // 设置
        val settingButton = navBottomLayout.findViewById<View>(R.id.setting)
        settingButton.setOnClickListener { view ->
            Logger.info("点击设置按钮")
            onSettingClick(view, navBottomLayout)

        }
        findViewById<View>(R.id.day_mode).setOnClickListener {
            // From theme 5 the click returns to the last day theme; from any other theme it
            // switches to 5. The flag reaches reportDayModeChange, where true is reported as
            // "day".
            when {
                getThemeMode() == 5 -> {
                    setThemeMode(getLastDayTheme())
                    onDayModeChanged(true)
                }
                else -> {
                    setThemeMode(5)
                    onDayModeChanged(false)
                }
            }

            // Repaints every view after either branch, so the labels and icons match the theme
            // just set.
            updateThemeSelection()
        }
    }


    /**
     * If showAudioGuide has not looked up these views yet, this does nothing.
     */
    private fun hideAudioViews() {
        audioToastTipView?.run { visibility = View.GONE }
        audioToastCloseView?.run { visibility = View.GONE }
        audioPlayTrView?.run { visibility = View.GONE }
    }

    /**
     * The guide's views are looked up only when the guide is about to show, which is why
     * hideAudioViews may find them null.
     */
    private fun showAudioGuide() {
        val guideKey = "novel_sdk_audio_guide_key"
        // The guide shows at most once: the "audio_show" flag is written as soon as it appears,
        // and commit stores it synchronously. Without a business service the guide never shows.
        val sp = (ServiceRegistry.getService("BUSINESS") as NovelBusinessService?)?.createPreferences(context, guideKey)
        if (sp != null) {
            if (!sp.getBoolean("audio_show", false)) {
                audioToastTipView = bottomBar.findViewById(R.id.bottom_audio_toast_tip)
                audioToastCloseView = bottomBar.findViewById(R.id.bottom_audio_toast_close)
                audioPlayTrView = bottomBar.findViewById(R.id.bottom_audio_play_tr)
                audioToastTipView?.run { visibility = View.VISIBLE }
                audioToastCloseView?.run { visibility = View.VISIBLE }
                audioPlayTrView?.run { visibility = View.VISIBLE }
                // Closing the guide makes its views INVISIBLE, so they keep their space, while
                // hideAudioViews uses GONE.
                audioToastCloseView?.setOnClickListener {
                    audioToastTipView?.visibility = View.INVISIBLE
                    audioToastCloseView?.visibility = View.INVISIBLE
                    audioPlayTrView?.visibility = View.INVISIBLE
                }
                sp.putBoolean("audio_show", true)
                sp.commit()
            }
        }
    }

    private fun requireAutoBuySwitch(): SwitchCompat {
        // Looks the switch up on first use; every later call returns the same view.
        if (!::autoBuySwitch.isInitialized) {
            autoBuySwitch = bottomBar.findViewById(R.id.bottom_auto_buy_switch)
        }
        return autoBuySwitch
    }

    /**
     * Called from initViews and from setProgressTabIcon, so every progress tab toggle fills an
     * empty hint.
     */
    fun updateSeekHintText() {
        val hintText = bottomBar.findViewById<TextView>(R.id.seek_hint_text)
        // Fills the hint only when it is empty, so a chapter name set by updateSeekHint is kept.
        if (TextUtils.isEmpty(hintText.text)) {
            // getChapterIndex is the chapter on screen, so before any seek the hint names the
            // chapter being read.
            hintText.text = getChapterName(getChapterIndex())
        }
    }

    fun toggleMenu() {
        // Ignores the click while either menu animation is running, keeping the running flags in
        // step with the panel's visibility.
        if (menuHideAnim != null && menuHideRunning || menuShowAnim != null && menuShowRunning) {
            return
        }
        // Any state except VISIBLE, INVISIBLE included, counts as hidden and picks the show
        // animation. Visibility changes only when the animation ends, so it still shows the old
        // state here.
        val animation = if (findViewById<LinearLayout>(R.id.menu_layout).visibility != View.VISIBLE) {
            // The tab icon changes as the animation starts, not when it ends.
            setProgressTabIcon(true)
            menuShowAnim
        } else {
            setProgressTabIcon(false)
            menuHideAnim
        }
        if (animation != null) {
            animation.setAnimationListener(menuListener)
            findViewById<LinearLayout>(R.id.menu_layout).startAnimation(animation)
        }
    }

    /**
     * true gives the selected icon, with its own drawable for theme 5, chosen inline. false
     * restores the unselected icon through getProgressIcon.
     */
    fun setProgressTabIcon(chosen: Boolean) {
        val progressView = bottomBar.findViewById<TextView>(R.id.progress)
        updateSeekHintText()
        if (chosen) {
            progressView.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(context,
                    if (getThemeMode() == 5) R.drawable.icon_main_tab_progress_choosen_black else R.drawable.icon_main_tab_progress_choosen),
                null, null)
        } else {
            progressView.setCompoundDrawablesWithIntrinsicBounds(null, getProgressIcon(context), null, null)
        }
    }

    /**
     * Same pattern for the settings tab; getSettingIcon gives the unselected icon.
     */
    fun setSettingIcon(chosen: Boolean) {
        val settingView = bottomBar.findViewById<TextView>(R.id.setting)
        if (chosen) {
            settingView.setCompoundDrawablesWithIntrinsicBounds(null,
                ContextCompat.getDrawable(context,
                    if (getThemeMode() == 5) R.drawable.icon_main_tab_setting_night else R.drawable.icon_main_tab_setting_choosen),
                null, null)
        } else {
            settingView.setCompoundDrawablesWithIntrinsicBounds(null, getSettingIcon(context), null, null)
        }
    }

    /**
     * Wires the chapter seek bar and the previous and next buttons. All three end in jumpToChapter
     * with a zero-based index, and updateSeekHint keeps the buttons and the hint text in step.
     */
    override fun initProgressLayout(navBottomLayout: ViewGroup) {
        val seekBar = navBottomLayout.findViewById<SeekBar>(R.id.seek_bar)
        val hintText = navBottomLayout.findViewById<TextView>(R.id.seek_hint_text)
        val hintProgress = navBottomLayout.findViewById<TextView>(R.id.seek_hint_progress)
        // max is chapterCount - 1, so progress is the zero-based chapter index passed to
        // jumpToChapter.
        seekBar.max = getChapterCount() - 1
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // SeekBar passes fromUser true only for drags and taps on the bar. The button
                // handlers set progress in code, so their changes arrive with false.
                updateSeekHint(hintText, hintProgress, progress, fromUser)
                Logger.i("onProgressChanged")
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
                setSeeking(true)
                // Shows the hint at touch-down with the current value, before the thumb moves.
                updateSeekHint(hintText, hintProgress, seekBar.progress, true)
                Logger.i("onStartTrackingTouch")
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // The jump happens only when the drag ends; during the drag onProgressChanged only
                // updates the hint.
                AudioAutoPlayController.onChapterJump()
                setSeeking(false)
                jumpToChapter(seekBar.progress)
                NovelReaderView.jumpSource = "process_bar"
                Logger.i("onStopTrackingTouch")
            }
        })
        // Set after the listener is attached. When the index differs from the current progress,
        // the callback passes fromUser = false, so it colours the previous and next buttons
        // without touching the hint toast, whose animator is assigned only later in initViews.
        seekBar.progress = getChapterIndex()
        // Each button tells the audio controller about the jump and records its source before it
        // moves the thumb by one.
        navBottomLayout.findViewById<View>(R.id.previous_one).setOnClickListener {
            AudioAutoPlayController.onChapterJump()
            NovelReaderView.jumpSource = "click_pre_group"
            // A target outside 0..max leaves progress unchanged, so on the first chapter the click
            // still jumps to the current chapter. Changing progress reports fromUser = false; the
            // explicit updateSeekHint call passes true so the hint toast appears.
            val target = seekBar.progress - 1
            // target is never more than one step outside the valid range. Only -1 on the first
            // chapter and max + 1 on the last are ever rejected.
            if (target >= 0 && target <= seekBar.max) {
                seekBar.progress = target
            }
            updateSeekHint(hintText, hintProgress, seekBar.progress, true)
            jumpToChapter(seekBar.progress)
            onChapterSwitch(true)
        }
        navBottomLayout.findViewById<View>(R.id.next_one).setOnClickListener {
            AudioAutoPlayController.onChapterJump()
            NovelReaderView.jumpSource = "click_next_group"
            // Same clamping as the previous button: on the last chapter the click jumps to the
            // current chapter.
            val target = seekBar.progress + 1
            if (target >= 0 && target <= seekBar.max) {
                seekBar.progress = target
            }
            updateSeekHint(hintText, hintProgress, seekBar.progress, true)
            jumpToChapter(seekBar.progress)
            onChapterSwitch(false)
        }
    }

    /**
     * The layout must contain every id this class looks up, because the results of findViewById
     * are used without null checks.
     */
    override fun getLayoutId(): Int = R.layout.component_nav_content

    /**
     * The back arrow and the book title both call onBackPressed, so either one leaves through
     * handleBack.
     */
    override fun initNavTopLayout(navTopLayout: ViewGroup) {
        navTopLayout.findViewById<View>(R.id.back_button).setOnClickListener { onBackPressed() }
        val bookNameTv = navTopLayout.findViewById<TextView>(R.id.book_name)
        bookNameTv.text = getBookName()
        bookNameTv.setOnClickListener { onBackPressed() }
        // The add-to-shelf view starts with an empty listener. showAddBookshelfButton replaces it
        // whenever the book is not on the shelf.
        navTopLayout.findViewById<TextView>(R.id.add_bookshelf).setOnClickListener { }
        findViewById<ImageButton>(R.id.more_button).setOnClickListener {
            // The native menu opens only when both the current novel info and the business service
            // exist; otherwise the click does nothing. The web menu receives the current theme as
            // a query parameter.
            if (SettingsRegistry.config.isNativeMoreMenu()) {
                val service = ServiceRegistry.getService("BUSINESS") as NovelBusinessService?
                val currentNovelInfo = NovelDataManager.currentNovelInfo
                // The client's fixed init parameters are handed to the native menu as they are.
                val extraParams = readerClient.getInitPara().fixedInitParaObject
                if (currentNovelInfo != null && service != null) {
                    service.showMoreMenu(ownerActivity!!, currentNovelInfo, extraParams)
                }
            } else {
                // The theme id is appended to the address before WebUtil.getTransformedUrl
                // processes it.
                SdkController.openUri(context,
                    Uri.parse(WebUtil.getTransformedUrl("https://reader.example/feoffline/novel_reader/page/more-menu.html?themeType="
                            + readerClient.config.theme)), Bundle(), null)
            }
        }
    }

    /**
     * Has two jobs. On user input it shows the hint or extends its life. For any progress in range
     * it sets the previous and next buttons, the n/total text, the chapter name and the original
     * URL.
     */
    override fun updateSeekHint(hintText: TextView, hintProgress: TextView, progress: Int, fromUser: Boolean) {
        val maxProgress = getChapterCount()
        // Only user input shows the hint. Each call cancels the pending hide, fades in only from
        // fully transparent, and schedules the fade-out 2000 ms after the latest input.
        if (fromUser) {
            if (seekHintLayout == null) {
                // Found once and cached in the field that hideToastRunnable also reads.
                seekHintLayout = findViewById(R.id.seek_hint_layout)
            }
            seekHintLayout?.let {
                it.removeCallbacks(hideToastRunnable)
                if (!toastShowAnimation.isRunning && it.alpha <= 0) {
                    toastShowAnimation.start()
                }
                it.postDelayed(hideToastRunnable, 2000)
            }
        }

        val previousView = bottomBar.findViewById<TextView>(R.id.previous_one)
        val nextView = bottomBar.findViewById<TextView>(R.id.next_one)
        val textColorD = innerColor(getThemeMode())
        val textColor = outerColor(getThemeMode())
        // Progress outside 0..chapterCount-1 leaves the buttons and hint text unchanged. At 0 the
        // previous button is disabled, and at the last index the next button is; each disabled
        // button uses the dimmer inner colour.
        if (progress in 0 until maxProgress) {
            // With a single chapter, progress 0 is also maxProgress - 1, so both buttons end up
            // disabled.
            if (progress == 0) {
                previousView.setTextColor(textColorD)
                previousView.isEnabled = false
            } else {
                previousView.setTextColor(textColor)
                previousView.isEnabled = true
            }
            if (progress == maxProgress - 1) {
                nextView.setTextColor(textColorD)
                nextView.isEnabled = false
            } else {
                nextView.setTextColor(textColor)
                nextView.isEnabled = true
            }
            // Shown one-based, so index 2 of 10 chapters reads "3/10".
            hintProgress.text = "${progress + 1}/${getChapterCount()}"
            hintText.text = getChapterName(progress)
            // updateOriginalUrl reads the chapter of the current page, not the seek position.
            // During a drag the URL stays that of the chapter being read until the jump happens.
            updateOriginalUrl()
        }
    }

    fun updateFontDividers(progress: Int) {
        val swipeDividers = arrayOf(
            bottomBar.findViewById<View>(R.id.seek_divider_1),
            bottomBar.findViewById<View>(R.id.seek_divider_2),
            bottomBar.findViewById<View>(R.id.seek_divider_3),
            bottomBar.findViewById<View>(R.id.seek_divider_4),
            bottomBar.findViewById<View>(R.id.seek_divider_5),
            bottomBar.findViewById<View>(R.id.seek_divider_6))

        // ceil(progress / 20) picks the divider for the level, e.g. 40 gives 2 and 30 also gives
        // 2. Progress must stay within 0..100, because 101 or more gives 6 and indexes past the
        // six dividers.
        val selectedDivider = ceil(progress / 20.0).toInt()
        // On theme 5 the active colour is white at alpha 0xcc; on other themes it is #222222 at
        // 0xe6. Inactive dividers take getPageBackgroundColor.
        val active = Color.parseColor(when (getThemeMode()) {
            5 -> "#ccFFFFFF"
            else -> "#e6222222"
        })
        val inactive = getPageBackgroundColor()

        // The first loop paints 0..selected active and the second repaints selected..5 inactive.
        // With progress 40, dividers 0 and 1 end active and 2 to 5 inactive.
        for (i in 0..selectedDivider) {
            swipeDividers[i].setBackgroundColor(active)
        }
        // 选中位置本身使用未选中颜色
        for (i in selectedDivider until 6) {
            swipeDividers[i].setBackgroundColor(inactive)
        }
    }

    /**
     * Values 1 to 5 follow the theme buttons wired in initSettingLayout; any other value gets a
     * translucent #222222. Also used as the inactive divider colour.
     */
    fun getPageBackgroundColor() = when (getThemeMode()) {
        1 -> Color.parseColor("#ededed") // white
        2 -> Color.parseColor("#e7e2d2") // yellow
        3 -> Color.parseColor("#d1dfc3") // green
        4 -> Color.parseColor("#cad5e1") // blue
        5 -> Color.parseColor("#2b2b2e") // black
        else -> Color.parseColor("#14222222")
    }

    fun initFontSeekBar() {
        val seekBar = bottomBar.findViewById<SeekBar>(R.id.font_adjust)
        // Captured by the listener below and updated on every release. It starts at fontSizeLevel
        // × 20 (level 3 gives 60) when the config is ReaderSettings, else at 0.
        var lastProgress = 0
        val config = readerClient.config
        if (config is ReaderSettings) {
            // realFont holds the stored font level, so the slider opens on the step that matches
            // it.
            val fontLevel = config.realFont
            lastProgress = fontLevel * 20
        }
        seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                // Release snaps to a multiple of 20, and the remainder must be more than 10 to
                // round up. So 52 becomes 60 (remainder 12), 50 becomes 40 (remainder exactly 10)
                // and 69 becomes 60. Setting progress here fires onProgressChanged, which redraws
                // the dividers for the snapped value.
                if (seekBar != null) {
                    //最终档位存储
                    seekBar.progress = (if (seekBar.progress % 20 > 10) ceil(seekBar.progress / 20.0) else
                        floor(seekBar.progress / 20.0)).toInt() * 20
                    // The font is applied only on a real level change, so releasing on the same
                    // step sends no broadcast and no report.
                    if (seekBar.progress != lastProgress) {
                        applyFontSize(seekBar.progress)
                    }
                    // lastProgress takes the snapped value even when nothing was applied, so the
                    // next release is compared with the last step reached.
                    lastProgress = seekBar.progress
                }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (seekBar != null) {
                    // Runs for every change, whether from the user, from snapping or from the
                    // initial value, so the dividers always match the thumb.
                    updateFontDividers(seekBar.progress)
                }
            }

        })

        // Set after the listener so a changed value draws the dividers. This does not call
        // applyFontSize, which runs only from onStopTrackingTouch.
        seekBar.progress = lastProgress
    }

    fun applyFontSize(progress: Int) {
        // The fontSizeList values are treated as dp, since dpToPx converts them. The list is read
        // from ReaderConfigManager again on each call.
        val textSizes = readerClient.getManager(ReaderConfigManager::class.java).fontSizeList

        // The level is progress / 20, so progress 60 reads entry 3 of the font size list, which
        // needs at least that many entries. The title is 5 dp larger than the paragraph: 18 dp
        // text gives a 23 dp title, and both are converted to px.
        val paraSize = DeviceUtils.dpToPx(context, textSizes[progress / 20].toFloat() + 0.0f)
        val titleSize = DeviceUtils.dpToPx(context, textSizes[progress / 20].toFloat() + 5.0f)

        val readerConfig = readerClient.config
        if (readerConfig is ReaderSettings) {
            // realFont stores the level, the value that initFontSeekBar multiplies by 20 to place
            // the thumb.
            readerConfig.realFont = progress / 20
        }

        // The report carries the dp size of the new level, not the level itself.
        reportFontChange(textSizes[progress / 20])
        // Font weight and line spacing are indexed by the same level as the text size.
        // setTitleTextSize stores the title level; setAutoPageSpeedGear would have stored the auto-read gear.
        // ReaderSettings stores levels; the default DefaultReaderConfig stores the sizes in px.
        if (readerConfig is ReaderSettings) {
            readerClient.config.setTitleTextSize(progress / 20)
            readerClient.config.setParaTextSize(progress / 20)
        } else {
            readerConfig.setTitleTextSize(titleSize)
            readerConfig.setParaTextSize(paraSize)
        }
        // Receivers get both sizes already converted to px, through a local broadcast.
        val intent = Intent("reader_lib_action_text_size_changed")
        intent.putExtra("key_current_title_size", titleSize)
        intent.putExtra("key_current_para_size", paraSize)
        WindowUtils.sendLocalBroadcast(readerClient.context, intent)
    }

    /**
     * Only closes the settings panel and resets its icon. The caller then toggles the progress
     * panel with toggleMenu.
     */
    fun showProgress() {
        setSettingIcon(false) //隐藏设置栏
        hideSettingLayout()
    }

    /**
     * Resets the progress tab icon even when the panel is already hidden; in that case
     * hideMenuLayout does nothing.
     */
    fun hideProgress() {
        setProgressTabIcon(false)
        hideMenuLayout()
    }

    /**
     * Each show slides the bars in, because the toggle in the last dismiss left them INVISIBLE.
     * The show broadcast goes to local receivers, and requestShelfStatus queries the shelf state
     * again every time.
     */
    override fun show() {
        toggleNavBars()
        super.show()
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("NOVEL_TOOL_SHOW_FLAG"))
        val readerView = readerClient.getReaderView()
        readerView?.onMenuShown()
        requestShelfStatus()
    }

    override fun dismiss() {
        // Toggling again reverses what show started, so the bars slide out. Both panels are closed
        // as well, so the next show starts with them closed.
        toggleNavBars()
        hideSettingLayout()
        hideMenuLayout()
        // Allows audio_button_show to be reported again the next time the button appears.
        audioShowLogged = false

        // Cancels a pending shelf status request so its result is not applied after the menu
        // closes.
        if (requestDisposable != null) {
            if (requestDisposable?.isDisposed == false) {
                requestDisposable?.dispose()
            }
        }
        // The 350 ms delay is longer than every hide animation here (240 ms for the bars, 250 ms
        // for settings, 200 ms for the menu), so they finish before the window closes. The
        // activity is notified only if it is a NovelReaderActivity and is not finishing.
        topBar.postDelayed({
            // super.dismiss runs only inside the posted block, so the dialog stays showing for the
            // whole 350 ms.
            super.dismiss()
            if (ownerActivity != null) {
                if (!ownerActivity!!.isFinishing && ownerActivity is NovelReaderActivity) {
                    (ownerActivity as NovelReaderActivity).onMenuDismissed()
                }
            }
        }, 350)
        // Sent at once, not after the delayed dismissal.
        LocalBroadcastManager.getInstance(context).sendBroadcast(Intent("NOVEL_TOOL_HIDE_FLAG"))
    }

    // 同时切换上下菜单栏的显示状态
    private fun toggleNavBars() {
        // The top bar toggles only when neither top animation is running. The bottom bar is nested
        // inside this check, so it also waits for the top bar.
        if ((topHideAnim == null || !topHideRunning) && (topShowAnim == null || !topShowRunning)) {
            val animation = if (findViewById<View>(R.id.menu_nav_top_layout).visibility != View.VISIBLE) {
                topShowAnim
            } else {
                topHideAnim
            }

            if (animation != null) {
                animation.setAnimationListener(topListener)
                findViewById<View>(R.id.menu_nav_top_layout).startAnimation(animation)
            }

            if ((bottomHideAnim == null || !bottomHideRunning) && (bottomShowAnim == null || !bottomShowRunning)) {
                // Visibility still holds the old state here, because it changes only in
                // onAnimationEnd. INVISIBLE leads to the show animation, VISIBLE to the hide
                // animation.
                val bottomAnimation = if (findViewById<RelativeLayout>(R.id.bottom_container).visibility != View.VISIBLE) {
                    bottomShowAnim
                } else {
                    bottomHideAnim
                }
                if (bottomAnimation != null) {
                    bottomAnimation.setAnimationListener(bottomListener)
                    findViewById<RelativeLayout>(R.id.bottom_container).startAnimation(bottomAnimation)
                }

                if (audioButtonEnabled) {
                    // Reads the same unchanged visibility as the bottom bar, so the audio fade
                    // stays in step with it.
                    val audioAnimation = if (findViewById<RelativeLayout>(R.id.bottom_container).visibility != View.VISIBLE) {
                        audioShowAlpha
                    } else {
                        audioHideAlpha
                    }
                    if (audioAnimation != null) {
                        // bottomListener matches neither of its branches for these alpha
                        // animations, so they change no visibility and no running flag.
                        audioAnimation.setAnimationListener(bottomListener)
                        audioPlayButton?.startAnimation(audioAnimation)
                    }
                } else {
                    // Without audio the button is hidden outright, with no animation.
                    audioPlayButton?.run { visibility = View.GONE }
                }
            }
        }
    }

    private fun hideMenuLayout() {
        val menuLayout = findViewById<LinearLayout>(R.id.menu_layout)
        // Does nothing unless the menu panel is visible. Because of that check, the else branch
        // below is always taken: the tab icon is reset and the hide animation runs.
        if (menuLayout.visibility == View.VISIBLE) {
            if (menuHideAnim == null || !menuHideRunning) {
                if (menuShowAnim == null || !menuShowRunning) {
                    val animation = if (findViewById<LinearLayout>(R.id.menu_layout).visibility != View.VISIBLE) {
                        setProgressTabIcon(true)
                        menuShowAnim
                    } else {
                        setProgressTabIcon(false)
                        menuHideAnim
                    }

                    if (animation != null) {
                        animation.setAnimationListener(menuListener)
                        findViewById<LinearLayout>(R.id.menu_layout).startAnimation(animation)
                    }
                }
            }
        }
    }

    private fun hideSettingLayout() {
        // Same as hideMenuLayout: only a visible panel is hidden, and the else branch is always
        // taken.
        if (settingLayout.visibility == View.VISIBLE) {
            if (settingHideAnim == null || !settingHideRunning) {
                if (settingShowAnim == null || !settingShowRunning) {
                    val animation = if (settingLayout.visibility != View.VISIBLE) {
                        setSettingIcon(true)
                        settingShowAnim
                    } else {
                        setSettingIcon(false)
                        settingHideAnim
                    }

                    if (animation != null) {
                        animation.setAnimationListener(settingListener)
                        settingLayout.startAnimation(animation)
                    }
                }
            }
        }
    }

    /**
     * Reports first and then dismisses, so the report is sent while the menu is still showing.
     * openCatalog is skipped when the client has no reader view.
     */
    override fun onCatalogClick(view: View) {
        readerClient.getManager(ReportManager::class.java).report("page_button_click", JSONObject().put("page_button_name", "content_enter"))
        dismiss()
        readerClient.getReaderView()?.openCatalog()
    }

    override fun onSettingClick(view: View, navBottomLayout: ViewGroup) {
        // Closes the progress panel first, so settings and progress are never open together.
        hideProgress()
        readerClient.getManager(ReportManager::class.java).report("page_button_click", JSONObject().put("page_button_name", "setting"))
        // Unlike hideSettingLayout, this path can show as well as hide; it picks by the panel's
        // current visibility.
        if ((settingHideAnim == null || !settingHideRunning) && (settingShowAnim == null || !settingShowRunning)) {
            val animation = if (settingLayout.visibility != View.VISIBLE) {
                setSettingIcon(true)
                settingShowAnim
            } else {
                setSettingIcon(false)
                settingHideAnim
            }

            if (animation != null) {
                animation.setAnimationListener(settingListener)
                settingLayout.startAnimation(animation)
            }
        }
    }

    fun hideAddBookshelfButton() {
        // Posted to topBar's queue, so it runs after pending work there. hideAddBookshelfDirectly
        // below applies at once.
        topBar?.post {
            if (addBookshelfView == null) {
                val layout = topBar.findViewById<TextView>(R.id.add_bookshelf)
                addBookshelfView = layout
            }
            // 无论当前是否可见都隐藏
            addBookshelfView?.visibility
            addBookshelfView?.visibility = View.GONE
        }
    }

    /**
     * Each call installs a new AddShelfClickListener over a new AddShelfButtonRunnable bound to
     * this dialog, replacing the placeholder from initNavTopLayout.
     */
    fun showAddBookshelfButton() {
        topBar?.post {
            if (addBookshelfView == null) {
                addBookshelfView = topBar.findViewById(R.id.add_bookshelf)
            }
            addBookshelfView?.visibility = View.VISIBLE
            addBookshelfView?.setOnClickListener(AddShelfClickListener(AddShelfButtonRunnable(this)))
        }
    }

    fun hideAddBookshelfDirectly() {
        if (addBookshelfView == null) {
            val layout = topBar.findViewById<TextView>(R.id.add_bookshelf)
            addBookshelfView = layout
        }
        addBookshelfView?.visibility = View.GONE
    }

    fun requestShelfStatus() {
        val client = readerClient
        if (client != null) {
            // Uses the book id from the stored book data. With no id, no request is made and
            // requestDisposable keeps its earlier value.
            val bookId = client.bookInfoProvider.bookData.bookId
            if (bookId != null) {
                // Status 1 becomes inShelf "1", anything else "0", and the stored data is written
                // only when that changes. Errors are ignored.
                requestDisposable = BookShelfInfoRequest().asyncRun(BookShelfParams(bookId, "0")).subscribe({ result ->
                    val inShelf = if (result.status == 1) "1" else "0"
                    // The book data is read again inside the callback, so the result is applied to
                    // whatever is stored when the response arrives.
                    val bookData = readerClient.bookInfoProvider.bookData
                    if (bookData is NovelSimpleInfo) {
                        if (bookData.inShelf != inShelf) {
                            bookData.inShelf = inShelf
                            // Passing the changed object to setBookData lets the provider's
                            // listeners react, among them the one that initExtraButtons registers.
                            readerClient.bookInfoProvider.setBookData(bookData)
                        }
                    }
                }, { })
            }
        }
    }

    private fun updateOriginalUrl() {
        // Updates only while the original URL view is visible. An empty chapter id or an empty
        // lookup result keeps the old text.
        if (originalUrlView != null && originalUrlView!!.visibility == View.VISIBLE) {
            val lastChapterId = getCurrentChapterId()
            val bookId = getCurrentBookId()
            if (TextUtils.isEmpty(lastChapterId)) {
                return
            }
            // The non-null assertion holds because isEmpty has already rejected null above.
            val originalUrl = if (bookId != null) getOriginalId(bookId, lastChapterId!!) else null
            if (!TextUtils.isEmpty(originalUrl)) {
                originalUrlView!!.text = originalUrl
            }
        }
    }

    private fun getOriginalId(primaryId: String, secondaryId: String): String? {
        // Returns null unless the client is a ReaderClientWrapper with a data source.
        if (readerClient is ReaderClientWrapper) {
            val dataSource = (readerClient as ReaderClientWrapper).dataSource
            if (dataSource != null) {
                return dataSource.getOriginalId(primaryId, secondaryId)
            }
        }
        return null
    }

    private fun getCurrentChapterId(): String? {
        // currentPage may be null, which gives a null chapter id that updateOriginalUrl and the
        // URL click handle.
        val currentChapter = readerClient.pageContainer.currentPage
        return currentChapter?.chapterId
    }

    private fun getCurrentBookId(): String? = readerClient.bookInfoProvider.bookData.bookId


    /**
     * Sets up the gift button, the source links and the search switch, and sets the shelf, gift
     * and audio states from the current book data. It then registers a book-data listener that
     * repeats those decisions for every later value. It must run after audioPlayButton is found,
     * because the audio steps act on it.
     */
    fun initExtraButtons() {
        sendGiftView = topBar.findViewById(R.id.send_gift)
        sendGiftView?.setOnClickListener {
            reportGiveGiftClick()
            SdkController.openUri(context,
                Uri.parse(WebUtil.getTransformedUrl("https://reader.example/feoffline/novel_reader/page/praise-menu.html?themeType="
                        + readerClient.config.theme)), Bundle(), null)
            reportGiftPopupEnter()
        }
        // Hidden by default; it is shown only for books whose praise is "1", both below and in the
        // listener.
        sendGiftView?.visibility = View.GONE
        sourcePageView = topBar.findViewById(R.id.source_page)
        originalUrlView = topBar.findViewById(R.id.original_url)
        searchParseSwitch = bottomBar.findViewById(R.id.bottom_close_search_parse)
        // Checked before its listener is attached below, so no dialog appears.
        searchParseSwitch?.isChecked = true
        // Applies the theme track now that the switch exists. The updateThemeSelection pass in
        // initViews still found it null.
        updateSearchParseSwitch()

        // Clients that are not a ReaderClientWrapper skip both blocks, so these views stay as the
        // layout declares them.
        if (readerClient is ReaderClientWrapper) {
            if (!(readerClient as ReaderClientWrapper).isOriginalUrlHidden) {
                originalUrlView?.visibility = View.VISIBLE
            } else {
                originalUrlView?.visibility = View.GONE
            }
        }

        if (readerClient is ReaderClientWrapper) {
            // dataSourceKey selects the data source. A null result takes the else branch below and
            // hides the source views.
            val sourceType = (readerClient as ReaderClientWrapper).readerInitPara.dataSourceKey
            val dataSource = NovelDataSource.getDataSource(sourceType)
            // disableShare hides the more button whatever the data source is.
            if ((readerClient as ReaderClientWrapper).readerInitPara.disableShare) {
                val button = findViewById<ImageButton>(R.id.more_button)
                button.visibility = View.GONE
            }
            // The check compares class names, so only the exact DefaultDataSource class counts as
            // default. Any other source shows the source page link, the original URL and the
            // search switch, and hides the more button.
            if (dataSource != null && dataSource.javaClass.name != DefaultDataSource::class.java.name) {
                sourcePageView?.visibility = View.VISIBLE
                originalUrlView?.visibility = View.VISIBLE
                searchParseSwitch?.visibility = View.VISIBLE
                updateOriginalUrl()
                val button = findViewById<ImageButton>(R.id.more_button)
                button.visibility = View.GONE
                // detailUrl is read at click time, not when the listener is wired.
                sourcePageView?.setOnClickListener {
                    readerClient.getManager(ReportManager::class.java).report("page_button_click", JSONObject().put("page_button_name", "original_page"))
                    val detailUrl = dataSource.detailUrl
                    if (!TextUtils.isEmpty(detailUrl)) {
                        SdkController.openUri(readerClient.context, Uri.parse(detailUrl), Bundle(), null)
                    }
                }
                // The dialog shows the original URL of the chapter on screen. Both callbacks are
                // empty, so neither button does anything beyond what showDialog itself does.
                originalUrlView?.setOnClickListener {
                    val chapterId = getCurrentChapterId()
                    val bookIdVal = getCurrentBookId()
                    if (chapterId != null) {
                        val url = if (bookIdVal != null) getOriginalId(bookIdVal, chapterId) else null
                        if (!TextUtils.isEmpty(url)) {
                            val service = ServiceRegistry.getService("BUSINESS") as NovelBusinessService?
                            service?.showDialog(
                                ownerActivity!!,
                                JSONObject()
                                    .put("title", "")
                                    .put("message", url)
                                    .put("disable_landscape_rotate", 1)
                                    .put("cancel_text", "关闭"), Runnable {}, Runnable {})
                        }
                    }
                }

                searchParseSwitch?.setOnCheckedChangeListener { _, _ ->
                    if (ownerActivity != null) {
                        // Only user changes open the dialog. Programmatic changes set
                        // searchParseProgrammatic around themselves.
                        if (!ownerActivity!!.isFinishing && !searchParseProgrammatic) {
                            // The service is looked up on each change. Without one no dialog
                            // appears, and the switch keeps the user's change.
                            val service = ServiceRegistry.getService("BUSINESS") as NovelBusinessService?
                            service?.showDialog(
                                ownerActivity!!,
                                JSONObject().put("title", "").put("message", "关闭后将无法体验流畅的小说阅读模式，是否确认关闭").put("confirm_text", "确认").put("disable_landscape_rotate", 1).put("cancel_text", "取消"), Runnable {
                                    // The first callback turns the switch back on. The second
                                    // leaves it off, opens the source detail page when there is
                                    // one, and leaves the reader. Both wrap the change in
                                    // searchParseProgrammatic so the listener does not reopen the
                                    // dialog.
                                    searchParseProgrammatic = true
                                    searchParseSwitch?.isChecked = true
                                    searchParseProgrammatic = false
                                }, Runnable {
                                    searchParseProgrammatic = true
                                    searchParseSwitch?.isChecked = false
                                    searchParseProgrammatic = false
                                    val detailUrl = dataSource.detailUrl
                                    if (!TextUtils.isEmpty(detailUrl)) {
                                        SdkController.openUri(readerClient.context, Uri.parse(detailUrl), Bundle(), null)
                                    }
                                    onBackPressed()
                                })
                        }
                    }
                }
            } else {
                sourcePageView?.visibility = View.GONE
                originalUrlView?.visibility = View.GONE
                searchParseSwitch?.visibility = View.GONE
            }
        }
        // This first pass runs only when the book data is a NovelSimpleInfo; other types leave the
        // shelf, gift and audio views as they are.
        val bookData = readerClient.bookInfoProvider.bookData
        if (bookData is NovelSimpleInfo) {
            // inShelf is compared with the string "1". Any other value, null included, shows the
            // add button.
            if (bookData.inShelf == "1") {
                hideAddBookshelfButton()
            } else {
                showAddBookshelfButton()
            }
            // praise must equal "1" exactly, and the init parameters must not disable gifts.
            if (!(readerClient as ReaderClientWrapper).readerInitPara.disableGift
                && bookData.praise != null && bookData.praise.equals("1", ignoreCase = false)) {
                sendGiftView?.visibility = View.VISIBLE
            }

            // The audio button needs both a book with hasTone and AudioSwitch enabled.
            if (bookData.hasTone == "1" && AudioSwitch.isEnabled()) {
                // The background is set before the button is shown, so it appears with the current
                // theme's drawable.
                updateAudioButtonBackground()
                audioButtonEnabled = true
                audioPlayButton?.run { visibility = View.VISIBLE }
                onAudioButtonShow()
                showAudioGuide()
            } else {
                audioButtonEnabled = false
                audioPlayButton?.run { visibility = View.GONE }
                hideAudioViews()
            }
        }

        // Runs for every setBookData, including the calls it makes itself and those from
        // requestShelfStatus. The inShelf comparison ends the loop after one round: the nested
        // call finds the value already set and writes nothing.
        readerClient.bookInfoProvider.addListener(object : Listener<NovelSimpleInfo> {
            override fun onEvent(info: NovelSimpleInfo) {
                val bookData = readerClient.bookInfoProvider.bookData
                // Keeps the stored book data in step with the event, writing only when inShelf
                // differs.
                if (info.inShelf == "1") {
                    if (bookData is NovelSimpleInfo) {
                        if (bookData.inShelf != "1") {
                            bookData.inShelf = "1"
                            readerClient.bookInfoProvider.setBookData(bookData)
                        }
                    }
                    hideAddBookshelfButton()
                } else {
                    if (bookData is NovelSimpleInfo) {
                        if (bookData.inShelf != "0") {
                            bookData.inShelf = "0"
                            readerClient.bookInfoProvider.setBookData(bookData)
                        }
                    }
                    showAddBookshelfButton()
                }

                // The gift button is only ever shown here, never hidden, so a later value without
                // praise leaves it visible.
                if (!(readerClient as ReaderClientWrapper).readerInitPara.disableGift
                    && info.praise != null && info.praise.equals("1", ignoreCase = false)) {
                    sendGiftView?.visibility = View.VISIBLE
                }

                if (info.hasTone == "1" && AudioSwitch.isEnabled()) {
                    updateAudioButtonBackground()
                    val playButton = audioPlayButton
                    // The show is reported only when the button was not already visible;
                    // onAudioButtonShow also reports at most once per menu showing.
                    if (playButton == null || playButton.visibility != View.VISIBLE) {
                        onAudioButtonShow()
                    }
                    audioPlayButton?.run { visibility = View.VISIBLE }
                    audioButtonEnabled = true
                    showAudioGuide()
                } else {
                    audioButtonEnabled = false
                    audioPlayButton?.run { visibility = View.GONE }
                    hideAudioViews()
                }
            }

        })

    }

    /**
     * 设置各个字体的颜色,只对其中的TextView生效
     * @param color
     * @param ids
     */
    protected fun setTextColors(view: View, color: Int, vararg ids: Int) {
        for (id in ids) {
            val textView = view.findViewById<View>(id)
            // An id missing from the view gives null, which fails the TextView check and is
            // skipped, as is any view that is not a TextView.
            if (textView is TextView) {
                textView.setTextColor(color)
            }
        }
    }

    /**
     * Repaints the whole menu for getThemeMode: backgrounds, text colours, icons, seek bar
     * drawables, divider colours and both switch tracks. It runs from initViews and after every
     * day/night click, with applyBaseTheme from ReaderMenu first.
     */
    override fun updateThemeSelection() {
        applyBaseTheme()
        val readerConfig = readerClient.config
        val barBackground = ThemeColors.getThemeColor(readerConfig.theme, 4)
        val progBackground = barBackground
        val themeTextColor = getThemeTextColor()
        val menuSeekBar = bottomBar.findViewById<View>(R.id.menu_layout)

        bottomBar.findViewById<RelativeLayout>(R.id.bottom_container).setBackgroundColor(barBackground)
        bottomBar.findViewById<LinearLayout>(R.id.progress_layout).setBackgroundColor(progBackground)
        topBar.setBackgroundColor(barBackground)
        menuSeekBar.setBackgroundColor(Color.TRANSPARENT)
        settingLayout.setBackgroundColor(barBackground)

        // 二级文字颜色（目录，日夜模式，设置，书籍名）
        val navTextColor = outerColor(getThemeMode())
        // Labels in the top and bottom bars take the strong outer colour; the settings labels
        // below take the dimmer inner colour.
        setTextColors(topBar, navTextColor, R.id.book_name, R.id.add_bookshelf, R.id.source_page, R.id.send_gift, R.id.original_url)
        updateTopIcons(topBar)
        setTextColors(bottomBar, navTextColor, R.id.catalog, R.id.day_mode, R.id.setting, R.id.progress)

        updateBottomIcons(bottomBar)


        val subTextColor = innerColor(getThemeMode())
        setViewTextColor(bottomBar, R.id.bottom_auto_buy_switch, subTextColor)
        setViewTextColor(bottomBar, R.id.bottom_close_search_parse, subTextColor)
        setTextColors(settingLayout, subTextColor, R.id.screen_brightness, R.id.text_size_name, R.id.background, R.id.page_turning_mode)

        val menuLayout = findViewById<LinearLayout>(R.id.menu_layout)
        setViewTextColor(menuLayout, R.id.seek_hint_text, subTextColor)
        // Uses the same rule as updateSeekHint: the dimmer inner colour on the first or last
        // chapter.
        setViewTextColor(menuLayout, R.id.previous_one, if (getChapterIndex() == 0) subTextColor else navTextColor)
        // With a single chapter, index 0 is both first and last, so both buttons take the inner
        // colour.
        setViewTextColor(menuLayout, R.id.next_one, if (getChapterIndex() == getChapterCount() - 1) subTextColor else navTextColor)

        // The page-count text uses textColor, which is near-white and unlike the outer and inner
        // greys.
        bottomBar.findViewById<TextView>(R.id.seek_hint_progress).setTextColor(textColor(getThemeMode()))

        setTextColors(settingLayout, themeTextColor, R.id.page_turning_mode_simulation, R.id.page_turning_mode_sliding, R.id.page_turning_mode_translation, R.id.page_turning_mode_up_down, R.id.page_turning_mode_auto_read)

        val seekBar1 = settingLayout.findViewById<SeekBar>(R.id.seekbar_brightness)
        // The bounds are saved and put back after the swap, so the new progress drawable keeps the
        // old size until the next layout.
        val bounds1 = seekBar1.progressDrawable.bounds
        seekBar1.thumb = getThumbDrawable()
        seekBar1.progressDrawable = getSeekBarProgressDrawableFor(true)
        seekBar1.progressDrawable.bounds = bounds1

        val progressPlainDrawable = getSeekBarProgressDrawableFor(false)
        val seekBar2 = settingLayout.findViewById<SeekBar>(R.id.font_adjust)
        val bounds2 = seekBar2.progressDrawable.bounds
        seekBar2.thumb = getThumbDrawable()
        seekBar2.progressDrawable = progressPlainDrawable
        seekBar2.progressDrawable.bounds = bounds2

        // The font dividers are redrawn because their active and inactive colours depend on the
        // theme.
        updateFontDividers(seekBar2.progress)

        val hintColor = if (getThemeMode() == 5) {
            Color.parseColor("#e6434447")
        } else {
            // In this branch the theme is never 5, so the alpha argument is always 0.9.
            ThemeColors.getThemeColor(getThemeMode(), 1, if (getThemeMode() == 5) 0.2F else 0.9F)
        }
        // The hint layout background must be a GradientDrawable; it is recoloured in place.
        val curveDrawable = findViewById<LinearLayout>(R.id.seek_hint_layout).background as GradientDrawable
        curveDrawable.setColor(hintColor)
        findViewById<LinearLayout>(R.id.seek_hint_layout).setBackgroundDrawable(curveDrawable)

        val seekBar3 = bottomBar.findViewById<SeekBar>(R.id.seek_bar)
        val bounds3 = seekBar3.progressDrawable.bounds
        seekBar3.thumb = getThumbDrawable()
        // The chapter seek bar uses getDefaultSeekBarDrawable, which has only a white and a black
        // variant.
        seekBar3.progressDrawable = getDefaultSeekBarDrawable()
        seekBar3.progressDrawable.bounds = bounds3

        updatePageTurnModeViews()
        updateThemeButtons()
        updateAutoBuySwitch()
        updateSearchParseSwitch()

        // The container belongs to AudioAutoPlayController and is null when the controller has
        // none.
        val autoPlayContainer = AudioAutoPlayController.getAutoPlayContainer()
        if (autoPlayContainer != null) {
            autoPlayContainer.setBackgroundDrawable(getAudioPlayBackground(context))
        }

        // All four dividers use the theme colour for index 1 at 0.08 alpha.
        findViewById<View>(R.id.nav_top_divider).setBackgroundColor(ThemeColors.getThemeColor(getThemeMode(), 1, 0.08F))
        findViewById<View>(R.id.nav_bottom_divider).setBackgroundColor(ThemeColors.getThemeColor(getThemeMode(), 1, 0.08F))
        findViewById<View>(R.id.nav_bottom_divider_2).setBackgroundColor(ThemeColors.getThemeColor(getThemeMode(), 1, 0.08F))
        findViewById<View>(R.id.nav_bottom_divider_3).setBackgroundColor(ThemeColors.getThemeColor(getThemeMode(), 1, 0.08F))

        findViewById<ImageView>(R.id.back_button).setImageDrawable(getBackIcon(context))

        val moreButton = findViewById<ImageButton>(R.id.more_button)
        // This check reads readerClient.config.theme directly, while the other theme checks go
        // through getThemeMode.
        val moreDrawable = if (readerClient.config.theme == 5) {
            context.resources.getDrawable(R.drawable.icon_more_black)
        } else {
            context.resources.getDrawable(R.drawable.icon_more_normal)
        }
        moreButton.setImageDrawable(moreDrawable)
        updateAudioButtonBackground() // audio play button drawable update
    }

    /**
     * Themes 2 to 5 have their own drawable; 1 and any unknown value fall back to the white one.
     * Nothing changes while audioPlayButton is still null.
     */
    fun updateAudioButtonBackground() {
        val drawable = when (getThemeMode()) {
            2 -> ContextCompat.getDrawable(context, R.drawable.bg_audio_play_yellow)
            3 -> ContextCompat.getDrawable(context, R.drawable.bg_audio_play_green)
            4 -> ContextCompat.getDrawable(context, R.drawable.bg_audio_play_blue)
            5 -> ContextCompat.getDrawable(context, R.drawable.bg_audio_play_black)
            else -> ContextCompat.getDrawable(context, R.drawable.bg_audio_play_white)
        }
        audioPlayButton?.background = drawable
    }

    /**
     * Only the default theme has two variants: the full drawable when true (brightness) and the
     * mini one when false (font size).
     */
    fun getSeekBarProgressDrawableFor(writeProgress: Boolean): Drawable? {
        return when (getThemeMode()) {
            2 -> ContextCompat.getDrawable(context, R.drawable.seek_bar_progress_yellow)
            3 -> ContextCompat.getDrawable(context, R.drawable.seek_bar_progress_green)
            4 -> ContextCompat.getDrawable(context, R.drawable.seek_bar_progress_blue)
            5 -> ContextCompat.getDrawable(context, R.drawable.seek_bar_progress_black)
            else -> {
                if (writeProgress) {
                    ContextCompat.getDrawable(context, R.drawable.seek_bar_progress_white)
                } else {
                    ContextCompat.getDrawable(context, R.drawable.seek_bar_progress_white_mini)
                }
            }
        }
    }

    override fun getDefaultSeekBarDrawable(): Drawable? {
        return when {
            getThemeMode() != 5 -> ContextCompat.getDrawable(context, R.drawable.seek_bar_progress_white)
            else -> ContextCompat.getDrawable(context, R.drawable.seek_bar_progress_black)
        }
    }

    //切换按钮样式
    fun updateAutoBuySwitch() {
        // Track drawables follow the same theme ids as the other lookups, with white for 1 and for
        // unknown values.
        val trackResId = when (getThemeMode()) {
            2 -> R.drawable.auto_pay_switch_track_yellow
            3 -> R.drawable.auto_pay_switch_track_green
            4 -> R.drawable.auto_pay_switch_track_blue
            5 -> R.drawable.auto_pay_switch_track_black
            else -> R.drawable.auto_pay_switch_track_white
        }

        // requireAutoBuySwitch looks the switch up on the first call, so this works even before
        // onStart.
        requireAutoBuySwitch().setTrackResource(trackResId)
        when {
            requireAutoBuySwitch().isChecked -> {
                // Toggling off and on under suppressAutoBuyListener forces the switch to redraw
                // with the new track. onCheckedChanged skips handleAutoBuyEvent meanwhile, which
                // would otherwise report a click and start the purchase flow.
                suppressAutoBuyListener = true
                requireAutoBuySwitch().isChecked = false
                requireAutoBuySwitch().isChecked = true
                suppressAutoBuyListener = false
                // requestLayout after the off-and-on toggle makes the switch lay itself out again
                // with the new track.
                requireAutoBuySwitch().requestLayout()
            }
        }
    }

    /**
     * Uses the auto-buy track drawables. With no search switch it changes nothing.
     */
    fun updateSearchParseSwitch() {
        val trackResId = when (getThemeMode()) {
            2 -> R.drawable.auto_pay_switch_track_yellow
            3 -> R.drawable.auto_pay_switch_track_green
            4 -> R.drawable.auto_pay_switch_track_blue
            5 -> R.drawable.auto_pay_switch_track_black
            else -> R.drawable.auto_pay_switch_track_white
        }

        searchParseSwitch?.setTrackResource(trackResId)
        val switch = searchParseSwitch
        if (switch != null && switch.isChecked) {
            // Same redraw step. searchParseProgrammatic keeps the searchParseSwitch listener from
            // opening its confirm dialog.
            searchParseProgrammatic = true
            switch.isChecked = false
            switch.isChecked = true
            searchParseProgrammatic = false
            switch.requestLayout()
        }
    }

    /**
     * After the base icons, the progress tab is reset to its unselected icon, so a theme change
     * clears a selected progress icon even while the panel is open.
     */
    override fun updateBottomIcons(layout: View) {
        super.updateBottomIcons(layout)
        val navBottomLayout = layout
        val button = navBottomLayout.findViewById<TextView>(R.id.progress)
        button.setCompoundDrawablesWithIntrinsicBounds(null, getProgressIcon(context), null, null)

        if (getThemeMode() == 5) {
            // The label names the mode the button switches to: the day text while on theme 5, the
            // night text otherwise.
            navBottomLayout.findViewById<TextView>(R.id.day_mode).setText(R.string.novel_reader_day_mode)
        } else {
            navBottomLayout.findViewById<TextView>(R.id.day_mode).setText(R.string.novel_reader_night_mode)
        }
    }

    /**
     * Sends two events per click: the day/night change, then a generic page_button_click.
     */
    override fun onDayModeChanged(dayMode: Boolean) {
        reportDayModeChange(dayMode)
        readerClient.getManager(ReportManager::class.java).report("page_button_click", JSONObject().put("page_button_name", "night_mode"))
    }

    /**
     * Has two variants only, dark for theme 5 and white for the rest. The catalog, day-mode and
     * setting icons below follow the same rule.
     */
    fun getProgressIcon(context: Context): Drawable? {
        return when {
            getThemeMode() != 5 -> ContextCompat.getDrawable(context, R.drawable.icon_main_tab_progress_white)
            else -> ContextCompat.getDrawable(context, R.drawable.icon_main_tab_progress_black)
        }
    }


    override fun getCatalogIcon(context: Context): Drawable? {
        return when {
            getThemeMode() != 5 -> ContextCompat.getDrawable(context, R.drawable.icon_main_tab_cata_white)
            else -> ContextCompat.getDrawable(context, R.drawable.icon_main_tab_cata_night)
        }
    }

    override fun getDayModeIcon(context: Context): Drawable? {
        return when {
            getThemeMode() != 5 -> ContextCompat.getDrawable(context, R.drawable.icon_main_tab_day_white)
            else -> ContextCompat.getDrawable(context, R.drawable.icon_main_tab_day)
        }
    }

    override fun getSettingIcon(context: Context): Drawable? {
        return when {
            getThemeMode() != 5 -> ContextCompat.getDrawable(context, R.drawable.icon_main_tab_setting_normal)
            else -> ContextCompat.getDrawable(context, R.drawable.icon_main_tab_setting_black)
        }
    }

    /**
     * Reads the theme from ThemeIndexHolder, not from getThemeMode like the other theme lookups.
     */
    fun getAudioPlayBackground(context: Context): Drawable? {
        val theme = ThemeIndexHolder.currentTheme
        return when (theme) {
            2 -> ContextCompat.getDrawable(context, R.drawable.bg_reader_audio_play_yellow)
            3 -> ContextCompat.getDrawable(context, R.drawable.bg_reader_audio_play_green)
            4 -> ContextCompat.getDrawable(context, R.drawable.bg_reader_audio_play_blue)
            5 -> ContextCompat.getDrawable(context, R.drawable.bg_reader_audio_play_black)
            else -> ContextCompat.getDrawable(context, R.drawable.bg_reader_audio_play_white)
        }
    }


    override fun onStart() {
        super.onStart()
        updateAutoBuySwitchVisibility()
        // Attached only after updateAutoBuySwitchVisibility has restored isChecked, so restoring
        // the saved state is not treated as a user change.
        requireAutoBuySwitch().setOnCheckedChangeListener(this)
        // The debug button is checked again on every start, so a change in the SDK or debug state
        // shows the next time the menu opens.
        updateDebugButton()
    }

    override fun onStop() {
        super.onStop()
        // Detached while stopped, so no check change reaches handleAutoBuyEvent.
        requireAutoBuySwitch().setOnCheckedChangeListener(null)
    }

    /**
     * Shows the switch only when the current chapter's detail is cached and AutoPayManager allows
     * the switch for it. Its check state is then copied from the saved auto-pay setting.
     */
    private fun updateAutoBuySwitchVisibility() {
        val chapterId = readerClient.pageContainer.currentPage.chapterId
        val detailStorage = getStorageImpl(ChapterDetailStorage::class.java)
        // If the current chapter has no cached detail, the switch is hidden.
        val novelChapterDetailInfo = detailStorage.getCache(chapterId) as NovelChapterDetailInfo?

        if (novelChapterDetailInfo != null) {
            val autoPayManager = readerClient.getManager(AutoPayManager::class.java)
            if (autoPayManager.canShowAutoPaySwitch(novelChapterDetailInfo)) {
                requireAutoBuySwitch().visibility = View.VISIBLE
                requireAutoBuySwitch().isChecked = autoPayManager.isAutoPayEnabled()
            } else {
                requireAutoBuySwitch().visibility = View.GONE
            }
            return
        }
        requireAutoBuySwitch().visibility = View.GONE
    }

    /**
     * The debug button is visible when the SDK is ready, or when debug is enabled and the business
     * service reports enabled. Otherwise it is hidden and its listener removed.
     */
    private fun updateDebugButton() {
        if (!SdkController.isReady() && (!SettingsRegistry.config.isDebugEnabled()
                    || (ServiceRegistry.getService("BUSINESS") as NovelBusinessService?)?.isEnabled() != true)) {
            debugBtn.visibility = View.GONE
            debugBtn.setOnClickListener(null)
            return
        }

        debugBtn.visibility = View.VISIBLE
        debugBtn.setOnClickListener(debugBtnClickListener)

        // enter_more_settings is found inside the debug button and made visible whenever the
        // button is.
        val settingsButton = debugBtn.findViewById<TextView>(R.id.enter_more_settings)
        settingsButton.visibility = View.VISIBLE
    }

    private fun showAutoBuyToast() {
        val tip : String
        val bookData = readerClient?.bookInfoProvider?.bookData
        // The wording depends on whether the stored book data has inShelf == "1".
        if (bookData != null && bookData is NovelSimpleInfo && bookData.inShelf == "1") {
            tip = "自动购买成功"
        } else {
            tip = "自动购买成功，已加入书架"
        }
        ToastUtils.showToast(context, tip)
    }

    /**
     * Every call reports the click first, before either branch, so a turn-on that later finds no
     * chapter data is still reported.
     */
    private fun handleAutoBuyEvent(openAutoPay: Boolean) {
        reportAutoBuyClick(openAutoPay)
        val autoPayManager = readerClient.getManager(AutoPayManager::class.java)

        if(openAutoPay){
            val bookId = readerClient.bookInfoProvider.bookData.bookId
            // The setting is saved before any purchase. If chapter data is missing or the purchase
            // fails, both the switch and the setting stay on.
            autoPayManager.setAutoPay(bookId, openAutoPay)
            ToastUtils.showToast(context, "打开成功")
            val currentChapterId = readerClient.pageContainer.currentPage.chapterId
            val detailStorage = getStorageImpl(ChapterDetailStorage::class.java)
            // Both caches are keyed by the current chapter id. The detail entry only has to exist;
            // the catalog entry decides whether a purchase starts.
            val novelDetailInfo = detailStorage.getCache(currentChapterId) as NovelChapterDetailInfo?
            val catalogInfo = getStorageImpl(NovelChapterInfoStorage::class.java).getCache(currentChapterId)
            if (novelDetailInfo == null) {
                NovelLogger.logError("NovelSdk.CustomReaderMenuDialog", 1001, "handleAutoBuyEvent but current detail info is null")
                return
            }
            if(catalogInfo == null){
                NovelLogger.logError("NovelSdk.CustomReaderMenuDialog", 1002, "handleAutoBuyEvent but chapter info is null")
                return
            }
            // Only a chapter that needs payment and is not yet paid is bought right away.
            if(catalogInfo.needPay == NeedPlay.PAY.value && catalogInfo.purchaseStatus == PurchaseStatus.NOT_PAID.value){
                val previousId = readerClient.indexProvider.getPreviousId(currentChapterId)
                // With no previous chapter, the current one is bought alone, pre-pay info first
                // and then the pay request. Otherwise the auto-pay request names both the previous
                // and the current chapter.
                if(TextUtils.isEmpty(previousId)){
                    // subscribeOn moves the whole chain, both map steps included, onto the io
                    // scheduler; the result returns on the main thread.
                    Single.just(catalogInfo)
                        .subscribeOn(Schedulers.io())
                        .map(RequestPreSinglePayInfo())
                        .map(RequestSinglePay())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object: SingleObserver<RspChapterPay> {
                            // The Disposable is not kept, so dismiss does not cancel this
                            // purchase.
                            override fun onSubscribe(d: Disposable) {
                            }

                            override fun onSuccess(data: RspChapterPay) {
                                SdkLogger.logInfo("NovelSdk.CustomReaderMenuDialog", "handleAutoBuyEvent and buy current success")
                                // On success, the chapter is recorded as purchased before the
                                // manager is told and the menu closes.
                                readerClient.getManager(AutoPayManager::class.java).purchasedChapters.add(currentChapterId)
                                // The ids come from the captured catalog entry, so the refresh
                                // targets the chapter that was bought even if the page has changed
                                // since.
                                autoPayManager.refreshCurrentChapter(catalogInfo.bookId, catalogInfo.itemId)
                                (readerClient as ReaderClientWrapper).readerView?.showBottomDialog(PurchaseBottomDialog(context, readerClient as ReaderClientWrapper))
                                showAutoBuyToast()
                                reportAutoPayClick()
                                // dismiss runs last, after the toast and the report, and also
                                // cancels any pending shelf request.
                                dismiss()
                            }

                            override fun onError(e: Throwable) {
                                SdkLogger.logInfo("NovelSdk.CustomReaderMenuDialog", "handleAutoBuyEvent and buy current failed: $e")
                            }
                        })
                }else{
                    // observeOn(io) moves the RequestAutoPay step onto the io scheduler; the
                    // result returns on the main thread.
                    Single.just(ReqAutoPayArgs(catalogInfo.bookId, previousId, currentChapterId))
                        .observeOn(Schedulers.io())
                        .map(RequestAutoPay(readerClient as ReaderClientWrapper))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(object: SingleObserver<RspAutoPay> {
                            override fun onSubscribe(d: Disposable) {
                            }

                            // Takes the same success steps as the single purchase, except that it
                            // sends the novel_sdk_auto_pay_result event with code 1 instead of
                            // click_auto_pay.
                            override fun onSuccess(autoPay: RspAutoPay) {
                                SdkLogger.logInfo("NovelSdk.CustomReaderMenuDialog", "handleAutoBuyEvent and buy current success")
                                readerClient.getManager(AutoPayManager::class.java).purchasedChapters.add(currentChapterId)
                                autoPayManager.refreshCurrentChapter(catalogInfo.bookId, catalogInfo.itemId)
                                (readerClient as ReaderClientWrapper).readerView?.showBottomDialog(PurchaseBottomDialog(context, readerClient as ReaderClientWrapper))
                                showAutoBuyToast()
                                dismiss()

                                val eventInfo = JSONObject()
                                    .put("msg", "自动购买按钮打开购买成功")
                                EventReporter.reportCodeFor(readerClient, "novel_sdk_auto_pay_result", 1, eventInfo)
                            }

                            override fun onError(e: Throwable) {
                                SdkLogger.logInfo("NovelSdk.CustomReaderMenuDialog", "handleAutoBuyEvent and buy current failed: $e")
                                val eventInfo = JSONObject().
                                put("msg", "自动购买按钮打开购买失败").
                                put("detail", e.toString())
                                // 1 is the success code above, so a failure reports 0.
                                EventReporter.reportCodeFor(readerClient, "novel_sdk_auto_pay_result", 0, eventInfo)

                            }
                        })
                }
            }
        }else {
            // Turning the switch off asks for confirmation first, and the switch already shows off
            // while the dialog is up. The first callback turns it back on under
            // suppressAutoBuyListener; only the second saves the setting as off.
            val service = ServiceRegistry.getService("BUSINESS") as NovelBusinessService?
            service?.showDialog(
                this.ownerActivity!!,
                JSONObject()
                    .put("title", "是否关闭自动购买")
                    .put("message", "关闭后，阅读到连载的付费章节将不再自动购买")
                    .put("confirm_text", "确认")
                    .put("disable_landscape_rotate", 1)
                    .put("cancel_text", "取消"),
                Runnable {
                    suppressAutoBuyListener = true
                    // autoBuySwitch is used directly because the switch that fired this change has
                    // already been looked up.
                    autoBuySwitch.isChecked = true
                    suppressAutoBuyListener = false
                },
                Runnable {
                    ToastUtils.showToast(context, "关闭成功")
                    val bookId = readerClient.bookInfoProvider.bookData.bookId
                    autoPayManager.setAutoPay(bookId, openAutoPay)
                }
            )
        }
    }

    override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
        // autoBuySwitch is initialized here, because this listener is registered only through
        // requireAutoBuySwitch.
        if (buttonView == autoBuySwitch && !suppressAutoBuyListener) {
            handleAutoBuyEvent(isChecked)
        }
    }

    /**
     * #222222 at alpha 0xE5 (229, about 90%) on light themes; white at 204 (80%) on theme 5, which
     * reportSkinChange reports as black.
     */
    fun outerColor(theme: Int): Int {
        if (theme != 5) {
            return ColorUtils.setAlphaComponent(Color.rgb(34, 34, 34), 0xE5)
        } else {
            return ColorUtils.setAlphaComponent(Color.rgb(255, 255, 255), 204)
        }
    }

    /**
     * Same colours at alpha 153 (60%), so secondary and disabled text is dimmer than outerColor.
     */
    fun innerColor(theme: Int): Int {
        if (theme != 5) {
            return ColorUtils.setAlphaComponent(Color.rgb(34, 34, 34), 153)
        } else {
            return ColorUtils.setAlphaComponent(Color.rgb(255, 255, 255), 153)
        }
    }

    /**
     * Near-white at full alpha on light themes, and at 60% on theme 5.
     */
    fun textColor(theme: Int): Int {
        val color: Int
        if (theme != 5) {
            color = ColorUtils.setAlphaComponent(Color.rgb(250, 250, 250), 255)
        } else {
            color = ColorUtils.setAlphaComponent(Color.rgb(250, 250, 250), 153)
        }
        return color
    }

    /**
     * Only reports the new theme; it changes no views itself.
     */
    override fun onThemeChanged(theme: Int) {
        reportSkinChange(theme)
    }

    /**
     * The mode is reported first and then stored in the reader config. createPageTurnModeListener
     * calls this only for a mode that differs from the current one.
     */
    override fun setPageTurnMode(pageTurnMode: Int) {
        reportBodyStructureChange(pageTurnMode)
        readerClient.config.setPageTurnMode(pageTurnMode)
    }

    /**
     * Requires readerClient to be a ReaderClientWrapper, like every report helper below.
     * category_name falls back to "novel_channel" and parent_enterfrom to "" when the init
     * parameters lack them.
     */
    private fun reportGiftPopupEnter() {
        val wrapper = readerClient as ReaderClientWrapper
        val reportManager = wrapper.getManager(ReportManager::class.java)
        val enterFrom = wrapper.readerInitPara.initParaObject
        val novelSimpleInfo = wrapper.novelInfo
        // Under org.json rules, putting a null book id removes the key. The second put always sets
        // it, to "" when there is no id.
        val adRelated = JSONObject()
            .put("is_novel", "1")
            .put("book_id", novelSimpleInfo?.bookId)
            .put("parent_enterfrom", enterFrom.optString("parent_enterfrom", ""))
            .put("is_novel_reader", "1")
            .put("book_id", if (novelSimpleInfo != null && novelSimpleInfo.bookId != null) novelSimpleInfo.bookId else "")
            .put("category_name", enterFrom.optString("category_name", "novel_channel"))
        reportManager.report("enter_gift_popup", adRelated)
    }

    private fun reportGiveGiftClick() {
        val wrapper = readerClient as ReaderClientWrapper
        val reportManager = wrapper.getManager(ReportManager::class.java)
        val enterFrom = wrapper.readerInitPara.initParaObject
        val novelSimpleInfo = wrapper.novelInfo
        // Same double put for novel_id: the second put always leaves the key present, as ""
        // without an id.
        val adRelated = JSONObject()
            .put("is_novel", "1")
            .put("novel_id", novelSimpleInfo?.bookId)
            .put("parent_enterfrom", enterFrom.optString("parent_enterfrom", ""))
            .put("is_novel_reader", "1")
            .put("novel_id", if (novelSimpleInfo != null && novelSimpleInfo.bookId != null) novelSimpleInfo.bookId else "")
            .put("category_name", enterFrom.optString("category_name", "novel_channel"))
        reportManager.report("click_give_gift", adRelated)
    }

    /**
     * enter_from comes from fixedInitParaObject, not from initParaObject as in most reports. It
     * goes through put and optString, so the key is always present.
     */
    private fun onAudioButtonShow() {
        if (!audioShowLogged) {
            val wrapper = readerClient as ReaderClientWrapper
            val reportManager = wrapper.getManager(ReportManager::class.java)
            val jsonObject = wrapper.readerInitPara.fixedInitParaObject
            val novelSimpleInfo = wrapper.novelInfo
            // item_id and group_id both carry the current chapter id.
            val groupId = wrapper.currentChapterId
            // putOpt skips null values, so a missing novel id or item id leaves that key out.
            val adRelated = JSONObject()
                .putOpt("is_novel", "1")
                .putOpt("is_novel_reader", "1")
                .putOpt("novel_id", novelSimpleInfo?.bookId)
                .putOpt("item_id", groupId)
                .putOpt("group_id", groupId)
                .putOpt("button_type", "audio")
                .putOpt("position", "novel_reader")
                .put("enter_from", jsonObject.optString("enter_from"))
            reportManager.report("audio_button_show", adRelated)
            audioShowLogged = true
        }
    }

    /**
     * Builds the same fields as onAudioButtonShow but is sent on every click, with no
     * once-per-showing guard. Here enter_from goes through putOpt with the string that optString
     * returned.
     */
    private fun onAudioButtonClick() {
        val wrapper = readerClient as ReaderClientWrapper
        val reportManager = wrapper.getManager(ReportManager::class.java)
        val jsonObject = wrapper.readerInitPara.fixedInitParaObject
        val novelSimpleInfo = wrapper.novelInfo
        val groupId = wrapper.currentChapterId
        val adRelated = JSONObject()
            .putOpt("is_novel", "1")
            .putOpt("is_novel_reader", "1")
            .putOpt("novel_id", novelSimpleInfo?.bookId)
            .putOpt("item_id", groupId)
            .putOpt("group_id", groupId)
            .putOpt("button_type", "audio")
            .putOpt("position", "novel_reader")
            .putOpt("enter_from", jsonObject.optString("enter_from"))
        reportManager.report("audio_button_click", adRelated)
    }

    private fun reportDayModeChange(dayMode: Boolean) {
        val wrapper = readerClient as ReaderClientWrapper
        val reportManager = wrapper.getManager(ReportManager::class.java)
        val enterFrom = wrapper.readerInitPara.initParaObject
        val adRelated = JSONObject()
            .put("is_novel", "1")
            .put("novel_daymode", if (dayMode) "day" else "night")
            .put("parent_enterfrom", enterFrom.optString("parent_enterfrom", ""))
            .put("is_novel_reader", "1")
            .put("category_name", enterFrom.optString("category_name", "novel_channel"))
        reportManager.report("change_novel_daymode", adRelated)
    }

    /**
     * category_name has no "novel_channel" fallback here, so it is empty when the init parameters
     * lack it.
     */
    private fun reportAutoBuyClick(openAutoPay: Boolean) {
        val wrapper = readerClient as ReaderClientWrapper
        val reportManager = wrapper.getManager(ReportManager::class.java)
        val enterFrom = wrapper.readerInitPara.initParaObject
        val novelSimpleInfo = wrapper.novelInfo
        val groupId = wrapper.currentChapterId
        // Turning auto-buy off reports "click_cancel_auto"; turning it on reports
        // "click_cancel_auto_open".
        val eventName = if (!openAutoPay) "click_cancel_auto" else "click_cancel_auto_open"
        val adRelated = JSONObject()
            .put("is_novel", "1")
            .put("item_id", groupId)
            .put("group_id", groupId)
            .put("parent_enterfrom", enterFrom.optString("parent_enterfrom", ""))
            .put("is_novel_reader", "1")
            .put("novel_id", if (novelSimpleInfo != null && novelSimpleInfo.bookId != null) novelSimpleInfo.bookId else "")
            .put("category_name", enterFrom.optString("category_name"))
        reportManager.report(eventName, adRelated)
    }

    /**
     * The mode is sent as a string, so 4 becomes "4".
     */
    private fun reportBodyStructureChange(mode: Int) {
        val wrapper = readerClient as ReaderClientWrapper
        val reportManager = wrapper.getManager(ReportManager::class.java)
        val enterFrom = wrapper.readerInitPara.initParaObject
        val adRelated = JSONObject()
            .put("is_novel", "1")
            .put("category_name", enterFrom.optString("category_name", "novel_channel"))
            .put("novel_body_structure", mode.toString())
            .put("parent_enterfrom", enterFrom.optString("parent_enterfrom", ""))
            .put("is_novel_reader", "1")
        reportManager.report("change_novel_body_structure", adRelated)
    }

    /**
     * An id outside 1 to 5 reports an empty skin name.
     */
    private fun reportSkinChange(value: Int) {
        val wrapper = readerClient as ReaderClientWrapper
        val reportManager = wrapper.getManager(ReportManager::class.java)
        val enterFrom = wrapper.readerInitPara.initParaObject
        val skin = when (value) {
            1 -> "white"
            2 -> "yellow"
            3 -> "green"
            4 -> "blue"
            5 -> "black"
            else -> ""
        }
        val adRelated = JSONObject()
            .put("is_novel", "1")
            .put("category_name", enterFrom.optString("category_name", "novel_channel"))
            .put("skin", skin)
            .put("parent_enterfrom", enterFrom.optString("parent_enterfrom", ""))
            .put("is_novel_reader", "1")
        reportManager.report("change_novel_skin", adRelated)
    }

    /**
     * value is the dp size that applyFontSize passes from fontSizeList; an 18 dp level reports 18.
     */
    private fun reportFontChange(value: Int) {
        val wrapper = readerClient as ReaderClientWrapper
        val reportManager = wrapper.getManager(ReportManager::class.java)
        val jsonObject = wrapper.readerInitPara.initParaObject
        val adRelated = JSONObject()
            .put("is_novel", "1")
            .put("category_name", jsonObject.optString("category_name", "novel_channel"))
            .put("novel_font", value)
            .put("parent_enterfrom", jsonObject.optString("parent_enterfrom", ""))
            .put("is_novel_reader", "1")
        reportManager.report("change_novel_font", adRelated)
    }

    /**
     * Reached through the companion's onBookAdded from the add-to-shelf chain. position is
     * reader_cover when BookCoverUtils finds the current page is the cover, and text otherwise. An
     * empty or null mIsAdBook reports "0".
     */
    private fun reportAddBookshelf() {
        val wrapper = readerClient as ReaderClientWrapper
        val reportManager = wrapper.getManager(ReportManager::class.java)
        val enterFrom = wrapper.readerInitPara.fixedInitParaObject
        val novelSimpleInfo = wrapper.novelInfo
        val groupId = wrapper.currentChapterId
        val pageContainer = wrapper.pageContainer
        val currentPage = pageContainer.currentPage
        val isCover = BookCoverUtils.isCoverPage(wrapper, currentPage)
        val position = if (isCover) "reader_cover" else "text"
        val adRelated = JSONObject()
            .put("log_pb", enterFrom.optString("log_pb"))
            .put("platform", "2")
            .put("button_name", "concern")
            .put("bookshelf_type", "novel")
            .put("novel_id", if (novelSimpleInfo != null && novelSimpleInfo.bookId != null) novelSimpleInfo.bookId else "")
            .put("is_novel", "1")
            .put("genre", if (novelSimpleInfo != null && novelSimpleInfo.genre != null) novelSimpleInfo.genre else "")
            .put("category_name", enterFrom.optString("category_name"))
            .put("item_id", groupId)
            .put("group_id", groupId)
            .put("position", position)
            .put("is_ad_book", if (TextUtils.isEmpty(novelSimpleInfo?.mIsAdBook)) "0" else novelSimpleInfo?.mIsAdBook)
            .put("parent_enterfrom", enterFrom.optString("parent_enterfrom", ""))
            .put("enter_from", enterFrom.optString("enter_from", ""))
            .put("is_novel_reader", "1")
            .put("category_name", enterFrom.optString("category_name"))
        reportManager.report("add_bookshelf", adRelated)
    }

    override fun onBackPressed() {
        if (readerClient is ReaderClientWrapper) {
            // When handleBack returns true, the reader finishes at once; otherwise finishReader
            // runs only if the wrapper calls the Runnable it was given. If the client is not a
            // ReaderClientWrapper, back does nothing.
            if ((readerClient as ReaderClientWrapper).handleBack(Runnable { finishReader() })) {
                finishReader()
            }
        }
    }

    private fun finishReader() {
        // super.onBackPressed() (ReaderMenuDialog) would dismiss and finish too, so the lines
        // below did both twice; they alone dismiss the menu and finish the reader once.
        // Falls back to the activity found from the context when no owner activity is set. If
        // neither exists, only super.onBackPressed runs.
        val activity = if (ownerActivity == null) WindowUtils.getActivity(context) else ownerActivity
        if (activity != null) {
            WindowUtils.dismissSafely(this)
            activity.finish()
        }
    }

    /**
     * Sent only after a successful single-chapter purchase. Unlike the other reports it takes
     * bookId from the stored book data and adds the host's name from the business service.
     * org.json drops a key whose value is null, so app_name is left out when there is no service
     * or no name.
     */
    private fun reportAutoPayClick() {
        SdkLogger.logInfo("NovelSdk.CustomReaderMenuDialog", "content_purchase_result")
        val enterFrom = (readerClient as ReaderClientWrapper).readerInitPara.initParaObject
        val novelSimpleInfo = readerClient.bookInfoProvider.bookData
        val bookId = novelSimpleInfo.bookId
        val itemId = (readerClient as ReaderClientWrapper).currentChapterId
        val groupId = (readerClient as ReaderClientWrapper).getCurrentGroupId()
        val businessService = ServiceRegistry.getService("BUSINESS") as NovelBusinessService?
        val appName = businessService?.getName()
        val originalLogPb = enterFrom.opt("impr_id")
        val event = JSONObject()
        event.put("_event_v3", 1)
        // impr_id is copied both at the top level and nested under log_pb, and only when the event
        // params carry it.
        if (originalLogPb != null) {
            val logPb = JSONObject()
            logPb.put("impr_id", originalLogPb)
            event.put("log_pb", logPb)
            event.put("impr_id", originalLogPb)
        }
        event.put("category_name", enterFrom?.optString("category_name"))
        event.put("app_name", appName)
        event.put("novel_id", bookId)
        event.put("parent_enterfrom", enterFrom?.optString("parent_enterfrom", ""))
        event.put("nt", 4)
        event.put("is_novel", 1)
        event.put("is_novel_reader", 1)
        event.put("enter_from", "auto_pay")
        event.put("item_id", itemId)
        event.put("group_id", groupId)
        event.put("type", "0")
        event.put("novel_type", "novel")
        val reportManager = readerClient.getManager(ReportManager::class.java)
        reportManager.report("click_auto_pay", event)

    }

    /**
     * Uses the same index-4 theme colour as the bars, so the base menu background matches them.
     */
    override fun getMenuBackgroundColor(): Int {
        val readerConfig = readerClient.config
        val color = ThemeColors.getThemeColor(readerConfig.theme, 4)
        return color
    }

    override fun createPageTurnModeListener(pageTurnMode: Int): View.OnClickListener {
        return View.OnClickListener {
            // Clicking the current mode does nothing.
            if (pageTurnMode == getPageTurnMode()) {
                return@OnClickListener
            }
            // ownerActivity is read once into a local so that the smart cast to
            // NovelReaderActivity holds.
            val activity = ownerActivity
            if (activity is NovelReaderActivity) {
                // The activity's up-down mode turns on only for mode 4 when isUpDownSupported is
                // set; every other click turns it off. setPageTurnMode then stores the clicked
                // mode in either case.
                if (readerClient.config.isPageSupported(4) && pageTurnMode == 4) {
                    activity.setUpDownMode(true)
                } else {
                    activity.setUpDownMode(false)
                }
            }

            setPageTurnMode(pageTurnMode)
        }
    }

    override fun updateSettingIcons(textSizeMinusIv: ImageView, textSizePlusIv: ImageView) {
        // − and + are disabled at the smallest and largest text size.
        super.updateSettingIcons(textSizeMinusIv, textSizePlusIv)
    }
}
