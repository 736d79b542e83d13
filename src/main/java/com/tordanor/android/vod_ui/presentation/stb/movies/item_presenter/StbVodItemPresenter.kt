/*
 * Creates and binds the movie poster tiles in a Leanback row. Like the see-all presenter, it
 * measures the display once on the first onCreateViewHolder and caches the width in itemWidth, but
 * it uses an eleventh of the screen. unbind cancels the tile's image load before it clears the
 * movie.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.presentation.stb.movies.items.StbVodItemView

class StbVodItemPresenter(var movieItemKeyListener: View.OnKeyListener) : Presenter() {

    var itemWidth = 0
    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val view = StbVodItemView(parent.context)
        var metrics: DisplayMetrics
        if (itemWidth == 0) {
            SPlog.d("calculate_width", "1")
            metrics = DisplayMetrics()

            //Get the display size
            val activity = parent.context as Activity
            val windowManager = activity.windowManager
            @Suppress("DEPRECATION") val display = windowManager?.defaultDisplay
            @Suppress("DEPRECATION") display?.getMetrics(metrics)
            // This is integer division: for example, 1920 / 11 = 174 px. A result of 0 leaves
            // itemWidth unset, so the next call measures again.
            itemWidth = metrics.widthPixels / 11
        }
        val marginLayoutParams = ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT)
        marginLayoutParams.setMargins(5, 0, 5, 0)
        view.layoutParams = marginLayoutParams

        view.isFocusable = true
        view.isFocusableInTouchMode = true
        view.setOnKeyListener(movieItemKeyListener)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).bind(item as Movie)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ViewHolder).unbind()
    }

    private class ViewHolder(view: StbVodItemView) :
            Presenter.ViewHolder(view) {

        fun bind(data: Movie) {
            (view as StbVodItemView).movie = data
        }

        fun unbind() {
            val vodItemView = (view as StbVodItemView)
            // Clearing the Glide request on the tile's target stops a pending load from drawing
            // the old poster into the view after it is reused.
            GlideApp.with(vodItemView.target.view).clear(vodItemView.target)
            vodItemView.movie = null
        }
    }
}
