/*
 * Draws five equal squares along the view's height, each filled from the left by its two-point
 * share of the score, over an empty square in the theme's faint colour. setScore stores the value
 * and redraws. refreshTheme reads ThemeIndexHolder.currentTheme, so it has to be called again
 * after that value changes.
 */
package com.bytedance.novel.reader.page.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import unnamed.ThemeColors
import unnamed.ThemeIndexHolder

/**
 * Five stars for a score out of 10: each star stands for 2 points and is filled to its share.
 */
class StarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    View(context, attrs, defStyle) {

    private var score = 0.0
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val emptyPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    init {
        refreshTheme()
    }

    fun setScore(score: Double) {
        this.score = score
        invalidate()
    }

    /**
     * Takes the colours of the current reader theme.
     */
    fun refreshTheme() {
        fillPaint.color = ThemeColors.getThemeColor(ThemeIndexHolder.currentTheme, 2)
        emptyPaint.color = ThemeColors.getThemeColor(ThemeIndexHolder.currentTheme, 1, 0.1f)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val size = height.toFloat()
        // Spare width is split into the four gaps between the squares. For example, a width of 500
        // and a height of 80 give 500 - 400 = 100 spare, so each gap is 25. A width of 400 or less
        // gives no gap.
        val gap = if (width > size * 5) (width - size * 5) / 4 else 0f
        for (i in 0 until 5) {
            val left = i * (size + gap)
            // For a score of 7, square 3 gets (7 - 6) / 2 = 0.5 and square 4 gets -0.5, clamped to
            // 0. Scores above 10 fill every square and negative scores fill none.
            val share = ((score - i * 2) / 2).coerceIn(0.0, 1.0).toFloat()
            canvas.drawRect(left, 0f, left + size, size, emptyPaint)
            if (share > 0) {
                canvas.drawRect(left, 0f, left + size * share, size, fillPaint)
            }
        }
    }
}
