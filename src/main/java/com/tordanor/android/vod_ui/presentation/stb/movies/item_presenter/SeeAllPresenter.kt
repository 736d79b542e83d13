/*
 * Creates and binds the fixed-width "see all" tiles in a Leanback row. The tile width is measured
 * from the display on the first onCreateViewHolder and cached in itemWidth for every later tile.
 * bind and unbind hand a VodSeeAllItem, or null, to the StbSeeAllItemView.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_ui.presentation.stb.movies.items.StbSeeAllItemView

class SeeAllPresenter(var movieItemKeyListener: View.OnKeyListener) : Presenter() {

    var itemWidth = 0
    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view = StbSeeAllItemView(parent.context)
        var metrics: DisplayMetrics
        if (itemWidth == 0) {
            metrics = DisplayMetrics()

            //Get the display size
            val activity = parent.context as Activity
            val windowManager = activity.windowManager
            @Suppress("DEPRECATION") val display = windowManager?.defaultDisplay
            @Suppress("DEPRECATION") display?.getMetrics(metrics)
            // A fifth of the screen width plus 10 px: for example, 1920 / 5 + 10 = 394 px.
            itemWidth = metrics.widthPixels / 5 + 10
        }

        val marginLayoutParams = ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        // The margins add only horizontal 5 px gaps, so each tile takes itemWidth + 10 px of row
        // space.
        marginLayoutParams.setMargins(5, 0, 5, 0)
        view.layoutParams = marginLayoutParams



        view.isFocusable = true
        view.isFocusableInTouchMode = true
        // Every tile can take focus and shares the caller's key listener, so key events on any
        // tile reach the same handler.
        view.setOnKeyListener(movieItemKeyListener)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).bind(item as VodSeeAllItem)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ViewHolder).unbind()
    }

    private class ViewHolder(view: StbSeeAllItemView) : Presenter.ViewHolder(view) {
        fun bind(data: VodSeeAllItem) {
            (view as StbSeeAllItemView).seeAllItem = data
        }

        fun unbind() {
            (view as StbSeeAllItemView).seeAllItem = null
        }
    }
}
