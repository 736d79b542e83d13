/*
 * Moves a ViewPager2 by fake-drag steps driven by an integer ValueAnimator.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.animation.ValueAnimator
import androidx.viewpager2.widget.ViewPager2
import kotlin.jvm.internal.Ref

class SetCurrentItemUpdateListener(private val pager: ViewPager2, private val previousValue: Ref.IntRef) :
    ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(animator: ValueAnimator?) {
        val currentValue = animator?.animatedValue as Int
        // Each frame drags by the change since the last frame, kept in the shared IntRef. Values
        // 0, 30, 50 drag by -30 and then -20 pixels.
        pager.fakeDragBy((previousValue.element - currentValue).toFloat())
        previousValue.element = currentValue
    }
}
