/*
 * Smooth scroller for page jumps that moves faster than the default and settles with the target
 * aligned to the list's end.
 */
package com.tordanor.android.tv_ui.presentation.stb.custom_grid

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics
import androidx.recyclerview.widget.LinearSmoothScroller

/* set fast scroll speed  */
class PageSmoothScroller(context: Context) : LinearSmoothScroller(context) {

    private var SCROLL_SPEED_IN_INCH = 0.1f

    override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
        return super.computeScrollVectorForPosition(targetPosition)
    }

    /**
     * Time per pixel in milliseconds shrinks with screen density: at density 2.0 this is 0.05 ms,
     * so 1000 pixels take about 50 ms.
     */
    override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics?): Float {
        return SCROLL_SPEED_IN_INCH / displayMetrics!!.density
    }

    override fun getVerticalSnapPreference(): Int {
        return SNAP_TO_END
    }
}
