/*
 * Leanback presenter that creates and binds TvLiveSeeAllItemView tiles for a row. All tiles share
 * one width, measured from the first parent it sees, and they pass key events to the listener
 * given at construction. Binding assigns the item to the view, and unbinding assigns null.
 */
package com.tordanor.android.tv_ui.presentation.stb.see_all

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.domain.tv_core.LiveSeeAllItem

class TvLiveSeeAllLeanPresenter(var movieItemKeyListener: View.OnKeyListener) : Presenter() {

    /**
     * Zero means not yet measured. Once it is set, the value stays fixed even if the display
     * changes.
     */
    var itemWidth = 0
    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val viewLive = TvLiveSeeAllItemView(parent.context)

        // Computed once: a fifth of the screen width
        if (itemWidth == 0) {
            val displayMetrics = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(displayMetrics)
            val screenWidth = displayMetrics.widthPixels
            // A 1920-pixel-wide screen gives 1920 / 5 + 10 = 394 pixels, and with 5-pixel side
            // margins each tile takes 404.
            itemWidth = (screenWidth / 5) + 10
        }

        val lp = ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        lp.setMargins(5, 0, 5, 0)
        viewLive.layoutParams = lp
        viewLive.apply {
            isFocusable = true
            isFocusableInTouchMode = true
            this.setOnKeyListener(movieItemKeyListener)
        }
        return ViewHolder(viewLive)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).bind(item as LiveSeeAllItem)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ViewHolder).unbind()
    }

    private inner class ViewHolder(viewLive: TvLiveSeeAllItemView) : Presenter.ViewHolder(viewLive) {
        fun bind(item: LiveSeeAllItem) {
            (view as TvLiveSeeAllItemView).seeAllItem = item
        }

        fun unbind() {
            (view as TvLiveSeeAllItemView).seeAllItem = null
        }
    }
}
