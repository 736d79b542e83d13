/*
 * FrameLayout that sweeps a light band across its children while the shimmer runs, as a loading
 * placeholder. The band moves in one of four directions (0 left to right, 1 top to bottom, 2 right
 * to left, 3 bottom to top) and repeats until stopped.
 */
package com.tordanor.android.base_ui.common.shimmer

import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

class ShimmerFrameLayout @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val shimmerPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * One of the companion's four direction constants; any other value is drawn like top to
     * bottom.
     */
    private var shimmerDirection = LEFT_TO_RIGHT
    /**
     * While false, startShimmer refuses to start and dispatchDraw draws no band.
     */
    private var isShimmerVisible = true
    private var progress = 0f
    /**
     * Runs from 0 to 1 every SHIMMER_DURATION_MS and repeats until cancelled; each frame stores
     * progress and redraws.
     */
    private val animator = ValueAnimator.ofFloat(0f, 1f).apply {
        duration = SHIMMER_DURATION_MS
        repeatCount = ValueAnimator.INFINITE
        interpolator = LinearInterpolator()
        addUpdateListener {
            progress = it.animatedValue as Float
            invalidate()
        }
    }

    init {
        setWillNotDraw(false)
    }

    fun setShimmerDirection(direction: Int) {
        shimmerDirection = direction
        invalidate()
    }

    fun startShimmer() {
        // The isStarted check keeps a second call from restarting the sweep at zero.
        if (!animator.isStarted && isShimmerVisible) animator.start()
    }

    fun stopShimmer() {
        animator.cancel()
        // Redraws once more so the band disappears, because dispatchDraw skips it once the
        // animator is no longer started.
        invalidate()
    }

    fun isShimmerStarted(): Boolean = animator.isStarted

    fun showShimmer(startShimmer: Boolean) {
        isShimmerVisible = true
        if (startShimmer) startShimmer()
        invalidate()
    }

    fun hideShimmer() {
        stopShimmer()
        // The flag is cleared after stopping; showShimmer must set it again before a start can
        // succeed.
        isShimmerVisible = false
    }

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first, so the band is painted over them.
        super.dispatchDraw(canvas)
        // A zero size would collapse the gradient's two ends onto one point.
        if (!isShimmerVisible || !animator.isStarted || width == 0 || height == 0) return
        val horizontal = shimmerDirection == LEFT_TO_RIGHT || shimmerDirection == RIGHT_TO_LEFT
        val size = if (horizontal) width.toFloat() else height.toFloat()
        val reversed = shimmerDirection == RIGHT_TO_LEFT || shimmerDirection == BOTTOM_TO_TOP
        // The band centre travels from -size/2 to 1.5*size, so it starts and ends out of view. For
        // width 400, progress 0 puts it at -200, 0.5 at 200 and 1 at 600.
        val position = (if (reversed) 1f - progress else progress) * size * 2 - size / 2
        val band = size / 2
        val colors = intArrayOf(Color.TRANSPARENT, HIGHLIGHT_COLOR, Color.TRANSPARENT)
        shimmerPaint.shader = if (horizontal)
            // The transparent ends clamp outward, so only the band, half the size wide, lightens
            // anything.
            LinearGradient(position - band / 2, 0f, position + band / 2, 0f, colors, null, Shader.TileMode.CLAMP)
        else
            LinearGradient(0f, position - band / 2, 0f, position + band / 2, colors, null, Shader.TileMode.CLAMP)
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), shimmerPaint)
    }

    override fun onDetachedFromWindow() {
        // Stops the endless animator from invalidating a view that has left the window.
        animator.cancel()
        super.onDetachedFromWindow()
    }

    companion object {
        const val LEFT_TO_RIGHT = 0
        const val TOP_TO_BOTTOM = 1
        const val RIGHT_TO_LEFT = 2
        const val BOTTOM_TO_TOP = 3
        private const val SHIMMER_DURATION_MS = 1200L
        private const val HIGHLIGHT_COLOR = 0x55FFFFFF
    }
}
