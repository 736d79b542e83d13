/*
 * Presents EmptyObject items in a Leanback row: each view holder wraps a fresh EmptyObjectItemView
 * sized to itemWidth, bind copies the item into the view, and unbind clears it again.
 */
package com.tordanor.android.base_ui.stb.base_lean_back

import android.app.Activity
import android.util.DisplayMetrics
import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_ui.R

class EmptyObjectPresenter : Presenter() {

    /**
     * Width in pixels for every created item; zero means it is measured from the display on the
     * first view-holder creation and then kept for all later ones.
     */
    var itemWidth: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val context = parent.context
        val view = EmptyObjectItemView(context)

        // Default to 95% of the screen width when no width was set
        if (itemWidth == 0) {
            // The parent's context must be an Activity or the cast throws. For a 1920-pixel-wide
            // display the width becomes 1824.
            val metrics = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(metrics)
            itemWidth = (metrics.widthPixels * 0.95).toInt()
        }

        val layoutParams = ViewGroup.MarginLayoutParams(itemWidth,
            ViewGroup.LayoutParams.MATCH_PARENT)
        layoutParams.setMargins(5, 0, 5, 0)
        view.layoutParams = layoutParams
        view.isFocusable = false
        view.setBackgroundResource(R.drawable.atb_empty_shape)
        view.isFocusableInTouchMode = false

        // Clearing the outline provider removes the view's shadow outline; bind clears it again on
        // every bind.
        view.outlineProvider = null

        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).bind(item as EmptyObject)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ViewHolder).unbind()
    }

    private class ViewHolder(view: EmptyObjectItemView) : Presenter.ViewHolder(view) {

        fun bind(item: EmptyObject) = with(view as EmptyObjectItemView) {
            (view as EmptyObjectItemView).outlineProvider = null
            emptyObject = item
        }

        fun unbind() = with(view as EmptyObjectItemView) {
            emptyObject = null
        }
    }
}
