/*
 * Turns raw touch events on a view into four swipe callbacks that subclasses implement. onTouch
 * feeds every event to a GestureDetector that is built in init with a private inner listener. That
 * listener claims each gesture at onDown, so the detector keeps receiving it and can later report
 * a fling. On a fling, the axis with the larger movement wins. A callback fires only when both the
 * distance and the speed along that axis exceed their thresholds.
 */
package com.tordanor.android.library_ui.presentation.mobile

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import kotlin.math.abs

abstract class OnSwipeTouchListener(ctx: Context) : View.OnTouchListener {
    /**
     * This field is assigned once in init; the inner listener it wraps can call the subclass's
     * abstract swipe methods.
     */
    private val gestureDetector: GestureDetector
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    private inner class GestureListener : GestureDetector.SimpleOnGestureListener() {
        /**
         * onTouch returns this result for ACTION_DOWN. With false, the view would treat the
         * gesture as unconsumed, later move and up events would not arrive, and no fling would be
         * detected.
         */
        override fun onDown(e: MotionEvent): Boolean {
            return true
        }

        // Reports true only when a swipe callback was triggered
        override fun onFling(
            e1: MotionEvent,
            e2: MotionEvent,
            velocityX: Float,
            velocityY: Float
        ): Boolean {
            var result = false
            try {
                val diffY = e2.y - e1.y
                val diffX = e2.x - e1.x
                // For example, dx=300 and dy=-50 counts as horizontal. When the absolute values
                // are equal, the vertical branch is taken.
                if (abs(diffX) > abs(diffY)) {
                    if (abs(diffX) > SWIPE_THRESHOLD && abs(velocityX) > SWIPE_VELOCITY_THRESHOLD) {
                        // A positive dx means the finger moved right. A positive dy means it moved
                        // down, because screen y grows downward.
                        if (diffX > 0) {
                            onSwipeRight()
                        } else {
                            onSwipeLeft()
                        }
                        result = true
                    }
                } else if (abs(diffY) > SWIPE_THRESHOLD && abs(velocityY) > SWIPE_VELOCITY_THRESHOLD) {
                    if (diffY > 0) {
                        onSwipeBottom()
                    } else {
                        onSwipeTop()
                    }
                    result = true
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
            return result
        }
    }

    abstract fun onSwipeTop()
    abstract fun onSwipeBottom()
    abstract fun onSwipeLeft()
    abstract fun onSwipeRight()

    init {
        gestureDetector = GestureDetector(ctx, GestureListener())
    }

    companion object {
        // The same thresholds as the media control drawer's swipes.
        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 100
    }
}
