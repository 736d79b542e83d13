/*
 * A Leanback presenter that turns each MovieCategory in a row into a focusable
 * StbSubcategoryItemView card. The card width is worked out once from the display width of the
 * first parent's Activity and cached in itemWidth, so every later card reuses that width. Binding
 * hands the category to the card's setter, which loads the card's content. Unbinding sets it to
 * null. Every card gets the key listener given to the constructor.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.Presenter
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_ui.presentation.stb.movies.items.StbSubcategoryItemView

class SubCategoryPresenter(var movieItemKeyListener: View.OnKeyListener? = null) : Presenter() {
    var itemWidth: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val categoryItemView = StbSubcategoryItemView(context = parent.context)
        // Zero means the width has not been measured yet. A caller that sets itemWidth to a
        // non-zero value skips the measuring entirely.
        if (itemWidth == 0) {
            val metrics = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(metrics)

            // For a 1920-pixel-wide display this gives 1920 / 5 + 10 = 394 pixels. The cast on the
            // line above requires the parent's context to be an Activity.
            itemWidth = metrics.widthPixels / 5 + 10
        }
        categoryItemView.layoutParams = ViewGroup.MarginLayoutParams(itemWidth, ViewGroup.LayoutParams.MATCH_PARENT).apply {
            setMargins(5, 0, 5, 0)
        }
        categoryItemView.isFocusable = true
        categoryItemView.isFocusableInTouchMode = true
        categoryItemView.setOnKeyListener(movieItemKeyListener)

        return ViewHolder(categoryItemView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        // Items must be MovieCategory instances, or the cast throws.
        return (viewHolder as ViewHolder).bind(item as MovieCategory)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) {
        (viewHolder as ViewHolder).unbind()
    }

    private inner class ViewHolder(view: StbSubcategoryItemView) : Presenter.ViewHolder(view) {

        fun bind(item: MovieCategory) {
            (view as StbSubcategoryItemView).movieCategory = item
        }

        /**
         * Assigning null still triggers the card's setter, so it reloads the default background.
         */
        fun unbind() {
            (view as StbSubcategoryItemView).movieCategory = null
        }
    }
}
