/*
 * Works like the catchup presenter, but for movie posters. Cards are narrower, one eleventh of the
 * screen width, cached in itemWidth after the first view is created. Binding sets the Movie on the
 * view. Unbinding cancels its Glide load and clears the movie before the view is reused.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_presenter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_view.StbHomeMovieItemView
import com.tordanor.android.vod_core.movies.entity.Movie

class StbHomeMoviewItemPresenter(private var rowItemKeyListener: View.OnKeyListener) : Presenter() {

    /**
     * Zero means "not yet measured". A non-zero value set beforehand is used as is.
     */
    var itemWidth: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {

        val movieView = StbHomeMovieItemView(parent.context)

        if (itemWidth == 0) {
            SPlog.d("calculate_width", "1")

            val metrics = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(metrics)
            // For example, 1920 / 11 = 174 px, because integer division drops the remainder. With
            // the 5 px margins on each side, each card occupies 184 px.
            itemWidth = metrics.widthPixels / 11
        }

        val params = ViewGroup.MarginLayoutParams(
            itemWidth,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        params.setMargins(5, 0, 5, 0)

        // All movie cards share one key listener, which receives key events while a card has
        // focus.
        movieView.setOnKeyListener(rowItemKeyListener)
        movieView.layoutParams = params
        movieView.isFocusable = true
        movieView.isFocusableInTouchMode = true

        return ViewHolder(movieView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).bind(item as Movie)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) = (viewHolder as ViewHolder).unbind()

    private inner class ViewHolder(view: StbHomeMovieItemView) : Presenter.ViewHolder(view) {
        fun bind(item: Movie) {
            (view as StbHomeMovieItemView).movie = item
        }

        fun unbind() {
            (view as StbHomeMovieItemView).apply {
                // Cancels any pending poster load on the view's target before the movie is
                // cleared.
                GlideApp.with(this.target.view).clear(target)
                movie = null
            }
        }
    }
}
