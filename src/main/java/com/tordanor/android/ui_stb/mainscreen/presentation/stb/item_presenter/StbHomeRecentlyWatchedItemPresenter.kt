/*
 * Supplies fixed-width, focusable tiles for a Leanback row of recently watched channels. Each tile
 * gets a ChannelItem when bound and has its logo load cleared when unbound. The tile width is
 * measured from the display on the first onCreateViewHolder call and kept in itemWidth, so every
 * later tile from the same presenter uses that width. Key events from every tile go to the single
 * listener given to the constructor.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_presenter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_view.StbHomeRecentlyWatchedItemView

class StbHomeRecentlyWatchedItemPresenter(private var rowItemKeyListener: View.OnKeyListener) : Presenter() {
    private val margin = 5
    /**
     * Zero means the width has not been measured yet; any non-zero value, including one set from
     * outside, skips the measurement.
     */
    var itemWidth = 0 // calculate on runtime
    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view = StbHomeRecentlyWatchedItemView(parent.context)
        if (itemWidth == 0) {
            SPlog.d("calculate_width", "1")

            val dm = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(dm)
            // A fifth of the screen width plus 10 pixels, so a 1920 px wide display gives 384 + 10
            // = 394 px per tile.
            itemWidth = (dm.widthPixels / 5) + 10
        }
        // Tiles fill the row's height and keep 5 px of space on each side.
        val params = ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        params.setMargins(margin, 0, margin, 0)
        view.setOnKeyListener(rowItemKeyListener)
        view.layoutParams = params
        view.isFocusable = true
        view.isFocusableInTouchMode = true

        return ViewHolder(view)
    }

    /**
     * The row's adapter must supply ChannelItem objects, or this cast fails.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).bind(item as ChannelItem)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ViewHolder).unbind()
    }

    private inner class ViewHolder(view: StbHomeRecentlyWatchedItemView) : Presenter.ViewHolder(view) {
        fun bind(item: ChannelItem) {
            (view as StbHomeRecentlyWatchedItemView).channelItem = item
        }

        fun unbind() {
            val recentlyWatchedItemView = view as StbHomeRecentlyWatchedItemView
            // Clearing the Glide target stops any pending logo load, so a recycled tile does not
            // later show the previous channel's image.
            GlideApp.with(recentlyWatchedItemView.target.view).clear(recentlyWatchedItemView.target)
            recentlyWatchedItemView.channelItem = null
        }
    }

}
