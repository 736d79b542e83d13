/*
 * Vertical scroll bar drawn beside an STB list: after setOwner it follows the owner list's scroll
 * position and shows a thumb sized to the visible part of the list; it draws nothing when the whole
 * list fits.
 */
package com.tordanor.android.base_ui.common

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getColorFromAttr

class AtbScrollBarComponent @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * While no owner is set, onDraw returns at once and the view draws nothing at all.
     */
    private var owner: RecyclerView? = null
    /**
     * Both colours are read from theme attributes once, at construction, so a theme applied later
     * does not change them.
     */
    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColorFromAttr(R.attr.tv_theme_card_body_secondary_color)
    }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = context.getColorFromAttr(R.attr.custom_theme_accent_color)
    }
    private val rect = RectF()

    /**
     * Neither listener computes anything; they only request a redraw, and all the geometry is
     * taken from the owner's scroll metrics inside onDraw.
     */
    private val scrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            invalidate()
        }
    }

    private val layoutChangeListener = View.OnLayoutChangeListener { _, _, _, _, _, _, _, _, _ -> invalidate() }

    /**
     * The listeners are removed from the previous list first, so switching lists or passing null
     * leaves nothing attached to the old one, and passing the same list twice does not add the
     * listeners twice.
     */
    fun setOwner(recyclerView: RecyclerView?) {
        owner?.removeOnScrollListener(scrollListener)
        owner?.removeOnLayoutChangeListener(layoutChangeListener)
        owner = recyclerView
        recyclerView?.addOnScrollListener(scrollListener)
        recyclerView?.addOnLayoutChangeListener(layoutChangeListener)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val list = owner ?: return
        val range = list.computeVerticalScrollRange()
        val extent = list.computeVerticalScrollExtent()
        // This check also guarantees that range minus extent is positive below, so the thumb
        // position never divides by zero. For example, extent 800 and range 800 draw neither the
        // track nor the thumb.
        if (range <= 0 || extent >= range) return
        val offset = list.computeVerticalScrollOffset()
        // Half the width as the corner radius gives both the track and the thumb fully rounded
        // ends.
        val radius = width / 2f
        rect.set(0f, 0f, width.toFloat(), height.toFloat())
        canvas.drawRoundRect(rect, radius, radius, trackPaint)
        // Thumb height is the view height times extent over range, but never less than the width.
        // For example, height 400, extent 500 and range 2000 give 100.
        val thumbHeight = (height * extent.toFloat() / range).coerceAtLeast(width.toFloat())
        // The top maps the offset, from 0 to range minus extent, onto 0 to height minus thumb
        // height. Continuing the example, offset 750 gives 300 × 750 / 1500 = 150.
        val thumbTop = (height - thumbHeight) * offset / (range - extent).toFloat()
        rect.set(0f, thumbTop, width.toFloat(), thumbTop + thumbHeight)
        canvas.drawRoundRect(rect, radius, radius, thumbPaint)
    }
}
