/*
 * A leanback presenter that makes focusable catchup cards sized from the screen width. The width
 * is measured once, on the first view creation, and reused for every later card from this
 * instance. Binding copies the programme and catchup channel onto the view. Unbinding cancels the
 * card's Glide load and nulls both fields, so recycled cards show no stale data.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_presenter

import android.app.Activity
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_view.StbHomeCatchupItemView

class StbHomeCatchupItemPresenter(private val itemKeyListener: View.OnKeyListener) : Presenter() {

    /**
     * Zero means "not yet measured". A non-zero value set from outside skips the measurement.
     */
    var itemWidth: Int = 0

    override fun onCreateViewHolder(parent: ViewGroup): Presenter.ViewHolder {
        val cardView = StbHomeCatchupItemView(parent.context)

        if (itemWidth == 0) {
            SPlog.d("calculate_width", "1")
            val metrics = DisplayMetrics()
            (parent.context as Activity).windowManager?.defaultDisplay?.getMetrics(metrics)
            // For example, a 1920 px display gives 1920 / 5 = 384, plus 10, so each card is 394 px
            // wide.
            itemWidth = (metrics.widthPixels / 5) + 10
        }

        val params = ViewGroup.MarginLayoutParams(
            itemWidth,
            ViewGroup.LayoutParams.MATCH_PARENT
        )

        // The margins are raw pixels, 5 on the left and 5 on the right, with no dp conversion.
        params.setMargins(5, 0, 5, 0)

        cardView.setOnKeyListener(itemKeyListener)
        cardView.layoutParams = params
        // Focusability lets D-pad navigation land on the card, so the shared key listener receives
        // its key events.
        cardView.isFocusable = true
        cardView.isFocusableInTouchMode = true

        return ViewHolder(cardView)
    }

    override fun onBindViewHolder(viewHolder: Presenter.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).bind(item as CatchupDashboardItem)
    }

    override fun onUnbindViewHolder(viewHolder: Presenter.ViewHolder) = (viewHolder as ViewHolder).unbind()

    private inner class ViewHolder(view: StbHomeCatchupItemView) : Presenter.ViewHolder(view) {
        fun bind(item: CatchupDashboardItem) {
            (view as StbHomeCatchupItemView).apply {
                catchup = item.programme
                catchupChannel = item.catchupChannel
            }
        }

        fun unbind() {
            (view as StbHomeCatchupItemView).apply {
                // The Glide request on the view's target is cleared before the data is nulled, so
                // a late image cannot land on a recycled card.
                GlideApp.with(this.target.view).clear(target)
                catchup = null
                catchupChannel = null
            }
        }
    }
}
