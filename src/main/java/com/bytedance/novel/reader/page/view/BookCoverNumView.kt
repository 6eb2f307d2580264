/*
 * Builds its children in code, not from XML: a vertical, centred column holding a horizontal line
 * of number and unit, then the description below. The number is drawn at 20sp and the rest at
 * 12sp, in scaled pixels, so the sizes follow the user's font size.
 */
package com.bytedance.novel.reader.page.view

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A number on the cover: the value with its unit on one line and a description below it.
 */
class BookCoverNumView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) :
    LinearLayout(context, attrs, defStyle) {

    private val numView = TextView(context)
    private val unitView = TextView(context)
    private val descriptionView = TextView(context)

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        val numLine = LinearLayout(context)
        numLine.orientation = HORIZONTAL
        // Bottom gravity lines up the smaller unit with the foot of the larger number rather than
        // with its top.
        numLine.gravity = Gravity.BOTTOM
        numView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
        unitView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
        numLine.addView(numView)
        numLine.addView(unitView)
        addView(numLine)
        addView(descriptionView)
    }

    fun setNum(num: String?) {
        numView.text = num
    }

    fun setUnit(unit: String?) {
        unitView.text = unit
    }

    fun setDescription(description: String?) {
        descriptionView.text = description
    }

    fun setPrimaryColor(color: Int) {
        numView.setTextColor(color)
    }

    /**
     * The unit and the description share one colour; the number alone takes the primary colour.
     */
    fun setSecondaryColor(color: Int) {
        unitView.setTextColor(color)
        descriptionView.setTextColor(color)
    }
}
