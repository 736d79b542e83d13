/*
 * Draws a translucent rounded background band behind a row's horizontal grid of season cards, and
 * moves and resizes it as the grid scrolls or is laid out again. The init block reads the radius,
 * alpha and drawable resources, then attaches scroll and layout-change listeners to the
 * presenter's grid. Every listener calls setupSeasonBgView, which matches the band's y to the row.
 * Its x is set to the first card while that card shows, and its width reaches the last card or the
 * row's end. The grid must already be bound when this view is built.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.view.View
import android.widget.FrameLayout

import androidx.leanback.widget.BaseGridView
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowSingleRowLayout

internal class TVShowSeasonBg(rowTvShowSeasonSignleRowLayout: StbTVShowSingleRowLayout<TvShowSeason>) : View(rowTvShowSeasonSignleRowLayout.context) {

    private var cardRadius: Int = 10

    init {
        cardRadius = context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)
        // The integer resource is read as a percentage, so a value of 40 gives an alpha of 0.4.
        alpha = context.resources.getInteger(R.integer.tv_show_seasons_grid_bg_alpha) / 100.0f
        background = context.getDrawable(R.drawable.tv_show_seasons_grid_bg)

        // If the grid is still null, neither listener is attached, and the band is never
        // positioned by scrolling or layout.
        rowTvShowSeasonSignleRowLayout.listRowPresenter.singleRowHorizontalGrid?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                setupSeasonBgView(rowTvShowSeasonSignleRowLayout,
                        rowTvShowSeasonSignleRowLayout.listRowPresenter.singleRowHorizontalGrid!!)
            }

            // Passing dx lets the visibility checks account for how far the cards just moved.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                setupSeasonBgView(rowTvShowSeasonSignleRowLayout,
                        rowTvShowSeasonSignleRowLayout.listRowPresenter.singleRowHorizontalGrid!!, dx)
            }
        })

        rowTvShowSeasonSignleRowLayout.listRowPresenter.singleRowHorizontalGrid?.addOnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            setupSeasonBgView(rowTvShowSeasonSignleRowLayout, view as BaseGridView)
        }
    }

    private fun setupSeasonBgView(seasonRowLayout: View, seasonGrid: BaseGridView, dx: Int = 0) {
        y = seasonRowLayout.y
        val firstViewSeason = seasonGrid.layoutManager?.findViewByPosition(0)
        // With a null or empty adapter, position 0 is looked up, so the first and last card
        // lookups return the same view.
        val lastViewSeason = seasonGrid.layoutManager?.findViewByPosition(
                if (seasonGrid.adapter == null || seasonGrid.adapter!!.itemCount == 0) 0 else seasonGrid.adapter!!.itemCount - 1)
        var wholeGroupViewVisible = firstViewSeason != null && seasonGrid.layoutManager != null && seasonGrid.layoutManager!!.isViewPartiallyVisible(firstViewSeason, true, true)
        // The first card also counts as visible when its left edge minus dx is still positive. For
        // example, x=30 and dx=10 give 20 > 0.
        if (!wholeGroupViewVisible && firstViewSeason?.let { it.x - dx } ?: 0f > 0) wholeGroupViewVisible = true
        // When the first card is off-screen, the band starts cardRadius pixels left of the row, so
        // it runs on past the left edge.
        x = if (wholeGroupViewVisible && firstViewSeason != null) firstViewSeason.x else seasonRowLayout.x - cardRadius

        // Stretch to the last season card when it is shown (or about to be), otherwise to the row's end
        val wholeGroupWidth = if (lastViewSeason != null && ((seasonGrid.layoutManager != null
                && seasonGrid.layoutManager!!.isViewPartiallyVisible(lastViewSeason, true, true))
                || lastViewSeason.x + lastViewSeason.width + dx < seasonGrid.width)) (lastViewSeason.x.toInt() + lastViewSeason.width) - x.toInt() else (seasonRowLayout.x.toInt() + seasonRowLayout.width + cardRadius) - x.toInt()

        // A new LayoutParams object is assigned on every call, which requests a relayout; the
        // height always equals the grid's height.
        layoutParams = FrameLayout.LayoutParams(wholeGroupWidth, seasonGrid.height)
        visibility = VISIBLE
    }
}
