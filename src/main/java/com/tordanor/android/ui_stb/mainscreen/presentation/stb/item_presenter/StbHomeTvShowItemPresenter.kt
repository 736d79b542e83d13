/*
 * Builds the tiles for a Leanback row of TV shows and binds a TvShow to each one, with the same
 * create, bind and unbind cycle as the other item presenters. The tile width is a fifth of the
 * display width. It is computed once, on the first onCreateViewHolder call, and kept in itemWidth.
 * Later tiles reuse that width. Each tile is focusable and sends its key events to the
 * rowItemKeyListener passed to the constructor.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_presenter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_view.StbHomeTvShowItemView
import com.tordanor.android.vod_core.tv_show.entity.TvShow

class StbHomeTvShowItemPresenter(var rowItemKeyListener: View.OnKeyListener) : Presenter() {
    private val margin = 5
    /**
     * Zero is the signal to measure; any other value is used as it stands.
     */
    var itemWidth = 0 // calculate on runtime

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view = StbHomeTvShowItemView(parent.context)
        if (itemWidth == 0) {
            SPlog.d("calculate_width", "1")

            val dm = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(dm)
            // On a 1920 px wide display this gives 384 px, so five tiles fit across the screen
            // before margins.
            itemWidth = dm.widthPixels / 5
        }

        val params = ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        params.setMargins(margin, 0, margin, 0)
        view.setOnKeyListener(rowItemKeyListener)
        view.layoutParams = params
        view.isFocusable = true
        view.isFocusableInTouchMode = true

        return ViewHolder(view)
    }

    /**
     * Items bound here must be TvShow instances, or this cast fails.
     */
    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).bind(item as TvShow)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ViewHolder).unbind()
    }

    private inner class ViewHolder(view: StbHomeTvShowItemView) : Presenter.ViewHolder(view) {
        fun bind(item: TvShow) {
            (view as StbHomeTvShowItemView).tvShow = item
        }

        fun unbind() {
            val tvShowItemView = view as StbHomeTvShowItemView
            // Cancels the poster load on this view's target before the view is reused for another
            // show.
            GlideApp.with(tvShowItemView.target.view).clear(tvShowItemView.target)
            tvShowItemView.tvShow = null
        }
    }

}
