/*
 * A plain view that reads a corner radius from the ClippedRoundRect XML attributes at
 * construction. When the radius is non-zero, it clips its drawing to an outline whose top edge is
 * raised above the view, so only the bottom corners appear rounded.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.Outline
import android.os.Build
import android.util.AttributeSet
import android.view.View
import android.view.ViewOutlineProvider
import com.tordanor.android.base_ui.R

class RoundedView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    View(context, attrs, defStyleAttr) {
    var cornerRadius = 0f

    init {
        init(context, this, attrs, defStyleAttr, 0)
    }

    /**
     * This is public, so calling it again reads the attributes again and replaces the provider on
     * whatever view is passed in.
     */
    fun init(context: Context, view: View, attrs: AttributeSet?, defStyleAttr: Int, defResAttr: Int) {
        val ta = context.theme.obtainStyledAttributes(attrs, R.styleable.ClippedRoundRect, defStyleAttr, defResAttr)
        try {
            cornerRadius = ta.getDimension(R.styleable.ClippedRoundRect_roundRectRadius, 0f)
        } finally {
            ta.recycle()
        }
        // We only need to set the rounded-corner outline if the corner radius is not zero.
        if (cornerRadius != 0f && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            view.outlineProvider = CustomOutlineProvider(cornerRadius)
            view.clipToOutline = true
        }
    }

    class CustomOutlineProvider(var cornerRadius: Float) : ViewOutlineProvider() {
        override fun getOutline(view: View?, outline: Outline?) {
            // The top starts at minus the radius. For example, with a 12 px radius the rect runs
            // from y = -12 to the height, which pushes the top corners outside the view. A null
            // view gives a 0 by 0 outline.
            outline?.setRoundRect(0, (0 - cornerRadius).toInt(), view?.width ?: 0, view?.height ?: 0, cornerRadius)
            outline?.alpha = 1f
        }
    }
}
