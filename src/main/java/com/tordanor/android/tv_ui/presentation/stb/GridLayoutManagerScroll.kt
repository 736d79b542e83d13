/*
 * A grid layout manager whose smooth scrolls all run through one shared LinearSmoothScroller tuned
 * to a fixed time per inch; smoothScrollToPosition logs the target, points that scroller at it and
 * starts it.
 */
package com.tordanor.android.tv_ui.presentation.stb

import android.content.Context
import android.graphics.PointF
import android.util.DisplayMetrics

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.qa.SPlog

class GridLayoutManagerScroll(var context: Context, spanCount: Int) : GridLayoutManager(context, spanCount) {

    // Smooth scroller with a fixed scrolling speed per inch
    var smoothScroller: LinearSmoothScroller = object : LinearSmoothScroller(context) {

        private val MILLISECONDS_PER_INCH = 50f

        // The scroll direction comes from the enclosing grid manager, so the scroller follows the
        // grid's orientation and layout direction.
        override fun computeScrollVectorForPosition(targetPosition: Int): PointF? {
            return this@GridLayoutManagerScroll.computeScrollVectorForPosition(targetPosition)
        }

        override fun calculateSpeedPerPixel(displayMetrics: DisplayMetrics): Float {
            // The time per pixel is 50 ms divided by the screen density. At 320 dpi that is about
            // 0.156 ms per pixel, so crossing 1000 pixels takes about 156 ms.
            return MILLISECONDS_PER_INCH / displayMetrics.densityDpi
        }
    }

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        SPlog.d("Scroll", " position " + position)
        // The same scroller instance is reused on every call, so its target must be reset before
        // each start.
        smoothScroller.targetPosition = position
        startSmoothScroll(smoothScroller)
    }
}
