/*
 * Renders a book's cover page inside the reader. bind stores the ReaderClient, inflates the cover
 * layout, caches its child views and colors them for the current theme index. It then fills in the
 * cover image, title, author, counts, up to two category tags, a height-limited abstract, a score
 * with stars and, for books without history, a timed hint. Theme colors are applied by applyTheme
 * at bind time and again whenever the client's event bus delivers a ThemeChangedEvent; tag styling
 * lives in refreshTagBackgrounds, which reads the tagViews list that bindCategories fills.
 * Attaching registers a broadcast receiver and the event-bus listener, and detaching removes both;
 * the bus listener is only added if bind ran before attach.
 */
package com.bytedance.novel.reader.page.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.content.ContextCompat
import android.support.v4.graphics.ColorUtils
import android.text.TextUtils
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.animation.AlphaAnimation
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import com.bytedance.novel.data.item.NovelInfo
import com.bytedance.novel.reader.view.NovelReaderView
import com.bytedance.novel.view.NovelReaderActivity
import com.bytedance.novel.view.RoundedImageView
import com.belnevio.reader.lib.util.AbstractReceiver

import unnamed.ReaderClient
import unnamed.Listener
import unnamed.R
import unnamed.DeviceUtils
import unnamed.WindowUtils
import unnamed.SdkLogger
import unnamed.SdkRuntime
import unnamed.BookCoverUtils
import unnamed.PageScrollListener
import unnamed.SdkController
import unnamed.ThemeColors
import unnamed.ThemeIndexHolder

@Suppress("DEPRECATION")
class BookCoverLayout : FrameLayout {

    companion object {
        /**
         * Log tag shared by every log call in this view and its inner classes.
         */
        val TAG = SdkLogger.buildTag("BookCoverLayout")
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Child views found by initViews; all stay null until bind runs, so every use goes through a
     * safe call.
     */
    private var coverImage: RoundedImageView? = null
    private var bookNameView: TextView? = null
    private var authorView: TextView? = null
    private var readCountView: BookCoverNumView? = null
    private var wordCountView: BookCoverNumView? = null
    private var tagsContainer: LinearLayout? = null
    private var abstractView: TextView? = null
    private var strokeView: BookCoverStrokeView? = null
    private var scoreView: TextView? = null
    private var starView: StarView? = null
    private var readTipView: TextView? = null

    /**
     * Set by bind; supplies the event bus, the config whose full-screen flag picks the tip icon,
     * and the context used when a tag is clicked.
     */
    private var readerClient: ReaderClient? = null

    /**
     * Every tag view created by bindCategories. refreshTagBackgrounds and applyTagColor style the
     * views in this list rather than the children of tagsContainer.
     */
    private val tagViews = arrayListOf<TextView>()

    /**
     * Assigned in the body of the three-argument constructor, which both shorter constructors
     * delegate to.
     */
    val mContext: Context

    /**
     * Built with the View's own context during construction; registered on attach and unregistered
     * on detach.
     */
    private var eventReceiver: EventReceiver? = EventReceiver(context)

    private var listener = ReaderEventListener()

    constructor(context: Context, attrs: AttributeSet?, defStyle: Int) : super(context, attrs, defStyle) {
        mContext = context
    }

    /**
     * Order matters: readerClient is stored first so applyTheme can read its full-screen flag, and
     * initViews must inflate and cache the child views before bindInfo writes to them.
     */
    fun bind(readerClient: ReaderClient, novelInfo: NovelInfo) {
        this.readerClient = readerClient
        initViews()
        bindInfo(novelInfo)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // This action string must match the one EventReceiver.onReceive switches on.
        eventReceiver?.register("reader_lib_action_page_turn_mode_changed")
        // A null readerClient here means the theme listener is never added for this attach.
        readerClient?.eventBus?.addListener(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        eventReceiver?.unregister()
        readerClient?.eventBus?.removeListener(listener)
    }

    private fun initViews() {
        // Inflates with this FrameLayout as parent, so the cover hierarchy becomes its child and
        // the findViewById calls below can reach it.
        View.inflate(mContext, R.layout.page_novel_cover, this)
        coverImage = findViewById(R.id.book_cover_img)
        bookNameView = findViewById(R.id.book_name)
        authorView = findViewById(R.id.author_name)
        readCountView = findViewById(R.id.read_count)
        wordCountView = findViewById(R.id.word_count)
        tagsContainer = findViewById(R.id.tags_container)
        abstractView = findViewById(R.id.abstract_text)
        strokeView = findViewById(R.id.bg_stroke)
        scoreView = findViewById(R.id.score)
        starView = findViewById(R.id.star_view)
        readTipView = findViewById(R.id.read_tip)

        // Themed right after inflation, while tagViews is still empty, so the tag pass inside
        // applyTheme does nothing; bindCategories refreshes the tags itself later.
        applyTheme()
    }

    private fun bindInfo(info: NovelInfo) {
        // 绑定封面、书名、作者
        if (!TextUtils.isEmpty(info.thumbUrl)) {
            // The 4dp corner radius is set only when a cover URL exists; loading is handed to the
            // runtime's view host and skipped if the runtime instance is null.
            coverImage?.radius = WindowUtils.dpToPx(mContext, 4f).toFloat()
            coverImage?.let { SdkRuntime.getInstance()?.viewHost?.loadImage(info.thumbUrl, it) }
        }
            bookNameView?.text = info.bookName ?: ""
            authorView?.text = info.author ?: ""

        // 绑定阅读量
        if (!TextUtils.isEmpty(info.readCount)) {
            // formatCount splits the raw count into a display amount and a unit; the unit is
            // joined with the localized count-unit suffix.
            val pair = BookCoverUtils.formatCount(info.readCount)
            val amount: String? = pair.first
            val unit: String? = pair.second
            readCountView?.setNum(amount)
            readCountView?.setUnit(unit + resources.getString(R.string.reader_cover_reader_count_unit))
            val description = resources.getString(R.string.reader_cover_reader_count_description)
            readCountView?.setDescription(description)
        }

        // 绑定字数
        if (!TextUtils.isEmpty(info.wordNumber)) {
            val pair = BookCoverUtils.formatCount(info.wordNumber)
            val amount: String? = pair.first
            val unit: String? = pair.second
            wordCountView?.setNum(amount)
            wordCountView?.setUnit(unit + resources.getString(R.string.reader_cover_word_count_unit))
            // A creationStatus of "0" picks the finished label; any other value, null included,
            // picks the ongoing label.
            val status: String?= if ("0" == info.creationStatus) {
                resources.getString(R.string.total_chapter_info_finished)
            } else {
                resources.getString(R.string.total_chapter_info_ing)
            }
            wordCountView?.setDescription(status)
        }

        //绑定分类
        bindCategories(info.categoryInfos)

        // 绑定简介
        bindAbstract(info.abstract)

        // 绑定评分
        bindScore(info.score)

        //绑定引导控件
        if (!info.hasHistory) {
            // The hint is shown only when NovelInfo reports no reading history.
            readTipView?.let { showTip(it) }
        }
    }

    /**
     * Builds at most two clickable tags whose names share an 8-character budget. The container is
     * hidden on empty input, a null parse result or an empty list.
     */
    private fun bindCategories(categories: String?) {
        if (TextUtils.isEmpty(categories)) {
            tagsContainer?.visibility = View.GONE
            return
        }

        val cates = BookCoverUtils.parseCategories(categories) ?: run {
            tagsContainer?.visibility = View.GONE
            return
        }
        if (cates.isEmpty()) {
            tagsContainer?.visibility = View.GONE
            return
        }
        tagsContainer?.visibility = View.VISIBLE
        tagsContainer?.removeAllViews()
        var frontLength = 0
        var tagCount = 0
        for (tag in cates) {
            if (tagCount >= 2) {
                break
            }
            val name = tag.name
            val link = tag.url
            // Entries without a name or link are skipped without counting; once the budget is
            // used, every remaining entry is skipped the same way.
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(link) || frontLength >= 8) {
                continue
            }
            val restLength = 8 - frontLength
            var sb: StringBuilder
            // Example with two 7-character names: the first fits (restLength 8), giving tagCount 1
            // and frontLength 7; the second meets restLength 1, so it becomes its first character
            // plus an ellipsis and the loop stops. A truncated tag always ends the list.
            if (name.length > restLength) {
                sb = StringBuilder()
                sb.append(name.substring(0, restLength))
                val tagView = createTagView(sb.toString() + '\u2026', link)
                tagsContainer?.addView(tagView)
                tagViews.add(tagView)
                break
            } else {
                val tagView = createTagView(name, link)
                tagsContainer?.addView(tagView)
                tagViews.add(tagView)
                tagCount++
                frontLength += name.length
                if (tagCount == 1) {
                    // The cast holds because addView on a LinearLayout converts the plain
                    // LayoutParams into LinearLayout.LayoutParams, a MarginLayoutParams. Only the
                    // first full-length tag gets the 12dp end gap.
                    val marginParams: ViewGroup.MarginLayoutParams = tagView.layoutParams as ViewGroup.MarginLayoutParams
                    marginParams.setMarginEnd(WindowUtils.dpToPx(mContext, 12f))
                }
            }
        }
        // Styles the tags just created, since the theme pass in initViews ran before any existed.
        refreshTagBackgrounds()
    }

    private fun bindAbstract(abstractText: String?) {
        if (!TextUtils.isEmpty(abstractText)) {
            abstractView?.text = abstractText
            // The fit check needs a laid-out tree, so it waits for the next global layout; the
            // listener removes itself first so it runs only once.
            abstractView?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    abstractView?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                    val contentLayout = findViewById<ConstraintLayout>(R.id.bottom_area)
                    // occupyHeight is the top of the bottom area plus 40dp; needHeight is the
                    // abstract measured at text size 16 across the screen width with 6dp line
                    // spacing.
                    val occupyHeight = contentLayout.y + WindowUtils.dpToPx(mContext, 40f)
                    val width = DeviceUtils.getScreenWidth(context)
                    val heightFontSpacing = WindowUtils.dpToPx(context, 6f).toFloat()
                    val needHeight = BookCoverUtils.measureTextHeight(context, abstractText, 16f, width, heightFontSpacing, WindowUtils.dpToPx(context, 80f))
                    // bottom is this view's bottom edge. When less than 82dp would remain below
                    // the abstract, overflow is the shortfall that must be cut from it.
                    if (bottom - (occupyHeight + needHeight) < WindowUtils.dpToPx(mContext, 82f)) {
                        val overflow = WindowUtils.dpToPx(mContext, 82f) - (bottom - (occupyHeight + needHeight))
                        val layout = abstractView?.layout
                        layout?.let {
                            // Worked example: needHeight 300px over 5 lines gives lineHeight 60;
                            // an overflow of 70 leaves 230, and 230 / 60 = 3.83 keeps 3 lines.
                            val lineHeight = needHeight / (1f * layout.lineCount)
                            // toInt truncates, so a line that only partly fits is dropped. An overflow past the
                            // whole text drops every line (a negative maxLines broke the measure).
                            val maxLine = ((needHeight - overflow) / lineHeight).toInt().coerceAtLeast(0)
                            abstractView?.maxLines = maxLine
                            abstractView?.requestLayout()
                        }
                    }
                }
            })
        }
    }

    /**
     * The text and the stars come from the same value: a negative number shows as 0, an unparsable
     * one blanks the text and leaves the stars at 0, and empty input changes nothing.
     */
    private fun bindScore(scoreText: String?) {
        if (!TextUtils.isEmpty(scoreText)) {
            var score = 0.0
            var scoreStr: String
            scoreStr = try {
                // TextUtils.isEmpty gives no smart cast, hence the safe call with a 0.0 fallback.
                val parsed = scoreText?.toDouble() ?: 0.0
                // 负分按 0 分展示
                if (parsed < 0) {
                    SdkLogger.logDebug(TAG, "negative score!")
                } else {
                    score = parsed
                }
                BookCoverUtils.formatNumber(score)
            } catch (e: NumberFormatException) {
                SdkLogger.logDebug(TAG, "wrong score format!")
                ""
            }
            scoreView?.text = scoreStr
            starView?.setScore(score)
        }
    }

    private fun createTagView(name: String, link: String): TextView {
        val view = TextView(mContext)
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12f)
        view.text = name
        view.includeFontPadding = false
        view.setSingleLine(true)
        view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, WindowUtils.dpToPx(mContext, 28f))
        view.gravity = Gravity.CENTER
        view.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View?) {
                readerClient?.context?.run {
                    SdkController.openUri(this, Uri.parse(link), Bundle(), null)
                }
            }
        })
        return view
    }

    /**
     * Acts only on a visible tip. INVISIBLE keeps the tip's space in the layout, and the 200ms
     * fade still draws because a ViewGroup draws a child that has an animation attached.
     */
    private fun hideTip(view: TextView) {
        if (view.visibility != View.VISIBLE) {
            return
        }
        view.visibility = View.INVISIBLE
        val anim = AlphaAnimation(1.0F, 0.0F)
        anim.duration = 200
        view.startAnimation(anim)
    }

    /**
     * A tip that is already visible returns early, so repeat calls add no second scroll callback
     * or timer.
     */
    private fun showTip(tipView: TextView) {
        if (tipView.visibility == View.VISIBLE) {
            return
        }
        val params = tipView.layoutParams as ViewGroup.MarginLayoutParams
        // A throwaway inflate of the bottom nav layout, measured unconstrained, gives its natural
        // height. The margin adds that height, 12.5dp, 27dp and the navigation bar height, lifting
        // the tip above the bottom bar. mContext must be an Activity here or the cast throws.
        val root = LayoutInflater.from(context).inflate(R.layout.component_nav_bottom_height_test, null)
        root.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED))
        val navHeight = root.measuredHeight
        params.bottomMargin = navHeight + WindowUtils.dpToPx(context, 12.5f) + WindowUtils.dpToPx(context, 27f) + BookCoverUtils.getNavigationBarHeight(mContext as Activity)
        tipView.visibility = View.VISIBLE
        // In full screen the text and icon switch to the upward variant at 8x9dp; otherwise the
        // layout's own text and icon stay.
        if (readerClient?.config?.isFullScreen == true) {
            tipView.text = mContext.getString(R.string.reader_cover_tips_up)
            val iconUp = ContextCompat.getDrawable(mContext, R.drawable.icon_cover_tip_up)
            iconUp?.setBounds(0, 0, WindowUtils.dpToPx(mContext, 8f), WindowUtils.dpToPx(mContext, 9f))
            tipView.setCompoundDrawables(iconUp, null, null, null)
        }
        // Only inside NovelReaderActivity does a page scroll hide the tip early, through a
        // callback registered with that activity.
        if (mContext is NovelReaderActivity) {
            mContext.setPageScrollListener(object: PageScrollListener {
                override fun onPageScroll() {
                    SdkLogger.logWarning(TAG, "在封面且页面在滑动，隐藏翻页引导")
                    readTipView?.let { hideTip(it) }
                }
            })
        }
        val anim = AlphaAnimation(0.0F, 1.0F)
        anim.duration = 200
        tipView.startAnimation(anim)
        // After 3000ms the tip hides on its own; hideTip does nothing if a scroll or a
        // page-turn-mode change already hid it.
        postDelayed(object: Runnable {
            override fun run() {
                hideTip(tipView)
            }
        }, 3000)
    }

    /**
     * Colors every cover region for ThemeIndexHolder.currentTheme. Alphas are fractions of 255
     * truncated by toInt: 0.6 gives 153, 0.5 gives 127, 0.3 gives 76, 0.1 gives 25 and 0.05 gives
     * 12.
     */
    private fun applyTheme() {
        // 主题序号：2 黄、3 绿、4 蓝、5 黑，其余为白
        when (ThemeIndexHolder.currentTheme) {
            5 -> {
                findViewById<ConstraintLayout>(R.id.top_area).setBackgroundColor(ContextCompat.getColor(mContext, R.color.reader_cover_top_black))
                findViewById<ConstraintLayout>(R.id.middle_bottom_area).setBackgroundColor(ContextCompat.getColor(mContext, R.color.reader_cover_bottom_black))
                findViewById<View>(R.id.cover_divider).setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_divider_black), (0.05f * 255).toInt()))
                strokeView?.setStrokeColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_stroke_black), (0.1f * 255).toInt()))
                // 封面切换，字体颜色按优先级，60%~80%
                setTextColors(ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_black), (0.6f * 255).toInt()))
                applySecondaryColors(false, ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_black), (0.5f * 255).toInt()))
                // Later lines override applySecondaryColors: author and divider move from 50% to
                // 60%, and the count units move from 50% to 30%, so the order of these calls
                // decides the final colors.
                authorView?.setTextColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_black), (0.6f * 255).toInt()))
                findViewById<TextView>(R.id.vertical_divider).setTextColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_black), (0.6f * 255).toInt()))
                val secondaryNumColor = ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_black), (0.3f * 255).toInt())
                readCountView?.setSecondaryColor(secondaryNumColor)
                wordCountView?.setSecondaryColor(secondaryNumColor)
                findViewById<TextView>(R.id.fanqie_logo).setTextColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_tag_black), (0.6f * 255).toInt()))
                // Only this branch restyles the tip's text color and icon; the other branches
                // change only its background.
                updateTipStyle()
            }
            3 -> {
                findViewById<ConstraintLayout>(R.id.top_area).setBackgroundColor(ContextCompat.getColor(mContext, R.color.reader_cover_top_green))
                findViewById<ConstraintLayout>(R.id.middle_bottom_area).setBackgroundColor(ContextCompat.getColor(mContext, R.color.reader_cover_bottom_green))
                findViewById<View>(R.id.cover_divider).setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_divider_green), (0.05f * 255).toInt()))
                strokeView?.setStrokeColor(ContextCompat.getColor(mContext, R.color.reader_cover_stroke_green))
                setTextColors(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_green))
                // 封面切换，字体颜色按优先级，50%
                applySecondaryColors(false, ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_green), (0.5f * 255).toInt()))
                findViewById<TextView>(R.id.fanqie_logo).setTextColor(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_tag_green))
                readTipView?.background = ContextCompat.getDrawable(mContext, R.drawable.bg_reader_cover_tip_green)
            }
            4 -> {
                findViewById<ConstraintLayout>(R.id.top_area).setBackgroundColor(ContextCompat.getColor(mContext, R.color.reader_cover_top_blue))
                findViewById<ConstraintLayout>(R.id.middle_bottom_area).setBackgroundColor(ContextCompat.getColor(mContext, R.color.reader_cover_bottom_blue))
                findViewById<View>(R.id.cover_divider).setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_divider_blue), (0.05f * 255).toInt()))
                strokeView?.setStrokeColor(ContextCompat.getColor(mContext, R.color.reader_cover_stroke_blue))
                setTextColors(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_blue))
                // 封面切换，字体颜色按优先级，50%
                applySecondaryColors(false, ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_blue), (0.5f * 255).toInt()))
                findViewById<TextView>(R.id.fanqie_logo).setTextColor(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_tag_blue))
                readTipView?.background = ContextCompat.getDrawable(mContext, R.drawable.bg_reader_cover_tip_blue)
            }
            2 -> {
                findViewById<ConstraintLayout>(R.id.top_area).setBackgroundColor(ContextCompat.getColor(mContext, R.color.reader_cover_top_yellow))
                findViewById<ConstraintLayout>(R.id.middle_bottom_area).setBackgroundColor(ContextCompat.getColor(mContext, R.color.reader_cover_bottom_yellow))
                findViewById<View>(R.id.cover_divider).setBackgroundColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_divider_yellow), (0.05f * 255).toInt()))
                strokeView?.setStrokeColor(ContextCompat.getColor(mContext, R.color.reader_cover_stroke_yellow))
                setTextColors(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_yellow))
                // 封面切换，字体颜色按优先级，50%
                applySecondaryColors(false, ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_yellow), (0.5f * 255).toInt()))
                findViewById<TextView>(R.id.fanqie_logo).setTextColor(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_tag_yellow))
                readTipView?.background = ContextCompat.getDrawable(mContext, R.drawable.bg_reader_cover_tip_yellow)
            }
            else -> {
                findViewById<ConstraintLayout>(R.id.top_area).setBackgroundColor(ContextCompat.getColor(mContext, R.color.reader_cover_top_white))
                findViewById<ConstraintLayout>(R.id.middle_bottom_area).setBackgroundColor(ContextCompat.getColor(mContext, R.color.reader_cover_bottom_white))
                findViewById<View>(R.id.cover_divider).setBackgroundColor(ContextCompat.getColor(mContext, R.color.reader_cover_divider_white))
                strokeView?.setStrokeColor(ContextCompat.getColor(mContext, R.color.reader_cover_stroke_white))
                setTextColors(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_white))
                // Passing true keeps the gray off the abstract, which gets its own color on the
                // next line.
                applySecondaryColors(true, ContextCompat.getColor(mContext, R.color.reader_cover_item_text_gray_cmp_white))
                abstractView?.setTextColor(ContextCompat.getColor(mContext, R.color.reader_cover_abstract_text_white))
                findViewById<TextView>(R.id.fanqie_logo).setTextColor(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_tag_white))
                readTipView?.background = ContextCompat.getDrawable(mContext, R.drawable.bg_reader_cover_tip_white)
            }
        }
        // Tags are refreshed last so they pick up the theme just chosen; they stay unstyled until
        // tagViews has entries.
        starView?.refreshTheme()
        refreshTagBackgrounds()
    }

    /**
     * Primary color for the title, the score and its unit, and the numbers of both count views.
     */
    private fun setTextColors(color: Int) {
        bookNameView?.setTextColor(color)
        scoreView?.setTextColor(color)
        findViewById<TextView>(R.id.score_unit).setTextColor(color)
        readCountView?.setPrimaryColor(color)
        wordCountView?.setPrimaryColor(color)
        findViewById<TextView>(R.id.book_abstract).setTextColor(color)
    }

    /**
     * Secondary color for the author, the divider, the count units and, unless skipped, the
     * abstract.
     */
    private fun applySecondaryColors(skipAbstract: Boolean, color: Int) {
        authorView?.setTextColor(color)
        findViewById<TextView>(R.id.vertical_divider).setTextColor(color)
        readCountView?.setSecondaryColor(color)
        wordCountView?.setSecondaryColor(color)
        if (!skipAbstract) {
            abstractView?.setTextColor(color)
        }
    }

    /**
     * Does nothing unless the tag container exists and is visible. A fresh white icon at full
     * opacity is tinted per theme before each branch colors the tags.
     */
    private fun refreshTagBackgrounds() {
        if (tagsContainer == null || tagsContainer?.visibility != View.VISIBLE) return
        val tagIcon = ContextCompat.getDrawable(mContext, R.drawable.icon_category_jump_white)
        tagIcon?.alpha = 255
        when (ThemeIndexHolder.currentTheme) {
            5 -> {
                applyTagColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_black), (0.6f * 255).toInt()), tagIcon)
                for (tv in tagViews) {
                    tv.background = ContextCompat.getDrawable(mContext, R.drawable.bg_reader_cover_tag_black)
                }
            }
            3 -> {
                applyTagColor(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_green), tagIcon)
                for (tv in tagViews) {
                    tv.background = ContextCompat.getDrawable(mContext, R.drawable.bg_reader_cover_tag_green)
                }
            }
            4 -> {
                applyTagColor(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_blue), tagIcon)
                for (tv in tagViews) {
                    tv.background = ContextCompat.getDrawable(mContext, R.drawable.bg_reader_cover_tag_blue)
                }
            }
            2 -> {
                applyTagColor(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_yellow), tagIcon)
                for (tv in tagViews) {
                    tv.background = ContextCompat.getDrawable(mContext, R.drawable.bg_reader_cover_tag_yellow)
                }
            }
            else -> {
                applyTagColor(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_white), tagIcon)
                for (tv in tagViews) {
                    tv.background = ContextCompat.getDrawable(mContext, R.drawable.bg_reader_cover_tag_white)
                }
            }
        }
    }

    /**
     * Returns when no tag exists. The same tinted drawable instance is set on every tag as its end
     * drawable, with 5x9dp bounds and 5dp padding.
     */
    private fun applyTagColor(color: Int, tagIcon: Drawable?) {
        if (tagViews.size < 1) {
            return
        }
        ThemeColors.applyColorFilter(color, tagIcon)
        for (tv in tagViews) {
            tv.setTextColor(color)
            tagIcon?.setBounds(0, 0, WindowUtils.dpToPx(mContext, 5f), WindowUtils.dpToPx(mContext, 9f))
            tv.compoundDrawablePadding = WindowUtils.dpToPx(mContext, 5f)
            tv.setCompoundDrawables(null, null, tagIcon, null)
            tv.gravity = Gravity.CENTER
        }
    }

    /**
     * Black-theme tip: dark background, with text and icon at 60% alpha (153). The icon points up
     * in full screen and left otherwise.
     */
    private fun updateTipStyle() {
        readTipView?.background = ContextCompat.getDrawable(mContext, R.drawable.bg_reader_cover_tip_black)
        readTipView?.setTextColor(ColorUtils.setAlphaComponent(ContextCompat.getColor(mContext, R.color.reader_cover_item_text_black), (0.6f * 255).toInt()))
        val icon: Drawable? = if (readerClient?.config?.isFullScreen == true) {
            ContextCompat.getDrawable(mContext, R.drawable.icon_cover_tip_up)
        } else {
            ContextCompat.getDrawable(mContext, R.drawable.icon_cover_tip_left)
        }
        icon?.alpha = (0.6f * 255).toInt()
        icon?.setBounds(0, 0, WindowUtils.dpToPx(mContext, 8f), WindowUtils.dpToPx(mContext, 9f))
        readTipView?.setCompoundDrawables(icon, null, null, null)
    }

    /**
     * Receiver bound to this view's attach state: a page-turn-mode change hides the hint, and any
     * other action is only logged.
     */
    inner class EventReceiver(context: Context) : AbstractReceiver(context) {
        override fun onReceive(context: Context, intent: Intent, action: String) {
            SdkLogger.logInfo(TAG, "书封收到通知 action = $action")
            when (action) {
                "reader_lib_action_page_turn_mode_changed" -> {
                    readTipView?.let { hideTip(it) }
                }
            }
        }
    }

    /**
     * Re-themes the whole cover whenever the client's event bus reports a reader theme change, for
     * as long as the view stays attached.
     */
    inner class ReaderEventListener: Listener<NovelReaderView.ThemeChangedEvent> {
        override fun onEvent(t: NovelReaderView.ThemeChangedEvent) {
            SdkLogger.logWarning(TAG, "onReceive")
            applyTheme()
        }
    }
}
