/*
 * Sizes the layout from its parent's width alone, giving a box whose width is 0.7 of its height.
 * Rounded-corner setup is handed to RoundRectHelper once, at construction.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_ui.common.views_helps.roundrect.RoundRectHelper

class RoundedProportionalConstraintByHeight @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var roundRectHelper: RoundRectHelper = RoundRectHelper()
    val WIDTH_MULTIPLY_RATE = 0.7f

    init {
        roundRectHelper.init(context, this, attrs, defStyleAttr, 0)
    }

    // Width is scaled by WIDTH_MULTIPLY_RATE; height takes the size from the width spec.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // For example, a 300 px width spec gives a box 210 px wide and 300 px tall. The size is
        // read whatever the spec's mode is, and heightMeasureSpec is never read.
        super.onMeasure(MeasureSpec.makeMeasureSpec((width * WIDTH_MULTIPLY_RATE).toInt(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY))
    }
}
