/*
 * Forces the layout's height to 1.4 times the width its parent offers, so the box keeps a fixed
 * tall ratio. Rounded-corner setup is handed to RoundRectHelper once, at construction.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_ui.common.views_helps.roundrect.RoundRectHelper

class RoundedProportionalConstraint @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    var roundRectHelper: RoundRectHelper = RoundRectHelper()
    val HEIGHT_MULTIPLY_RATE = 1.4f

    init {
        roundRectHelper.init(context, this, attrs, defStyleAttr, 0)
    }

    // Height is derived from the measured width.
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // For example, a 200 px width spec gives 280f, truncated to 280 px. The incoming height
        // spec is never read, so layout_height has no effect.
        val height = width * HEIGHT_MULTIPLY_RATE
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height.toInt(), MeasureSpec.EXACTLY))
    }
}
