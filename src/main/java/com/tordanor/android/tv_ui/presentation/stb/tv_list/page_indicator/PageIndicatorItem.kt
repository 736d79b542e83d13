/*
 * A single page dot that inflates its own layout holding a dot and its shadow. PageIndicator shows
 * or hides both together through one call, hiding the dot that the selected-page badge currently
 * covers.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_list.page_indicator

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import com.tordanor.android.tv_ui.R

class PageIndicatorItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val dotView: View
    private val dotShadowView: View

    init {
        inflate(context, R.layout.stb_page_indicator_item, this)

        dotView = findViewById(R.id.stb_page_indicator_dot)
        dotShadowView = findViewById(R.id.stb_page_indicator_dot_shadow)
    }

    /**
     * INVISIBLE rather than GONE keeps the item's layout space, so the badge constraints anchored
     * to this item's top and bottom still resolve to the same position.
     */
    fun setUpDotVisibility(isVisible: Boolean) {
        when (isVisible) {
            true -> {
                dotShadowView.visibility = View.VISIBLE
                dotView.visibility = View.VISIBLE
            }
            else -> {
                dotShadowView.visibility = View.INVISIBLE
                dotView.visibility = View.INVISIBLE
            }
        }
    }
}
