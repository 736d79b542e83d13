/*
 * Gives a view rounded corners: reads roundRectRadius (ClippedRoundRect) from the view's
 * attributes and, when it is not zero, clips the view to a rounded-rectangle outline.
 */
package com.tordanor.android.base_ui.common.views_helps.roundrect

import android.content.Context
import android.graphics.Outline
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import com.tordanor.android.base_ui.R

class RoundRectHelper {

    var cornerRadius = 0f
        private set

    fun init(context: Context, view: View, attrs: AttributeSet?, defStyleAttr: Int, defResAttr: Int) {
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.ClippedRoundRect, defStyleAttr, defResAttr)
        try {
            cornerRadius = ta.getDimension(R.styleable.ClippedRoundRect_roundRectRadius, 0f)
        } finally {
            ta.recycle()
        }
        if (cornerRadius != 0f) {
            view.outlineProvider = object : ViewOutlineProvider() {
                override fun getOutline(view: View, outline: Outline) {
                    outline.setRoundRect(0, 0, view.width, view.height, cornerRadius)
                }
            }
            view.clipToOutline = true
        }
    }
}
