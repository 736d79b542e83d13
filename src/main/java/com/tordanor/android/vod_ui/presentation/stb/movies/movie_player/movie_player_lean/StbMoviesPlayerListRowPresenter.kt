/*
 * Row presenter that remembers the grid view of the row it last bound and can move that grid's
 * selection to a stored position. runScrollToFirstSelectionPosition does nothing until a row has
 * been bound, because the grid reference stays null until then.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.movie_player_lean

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.StbListRowPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

class StbMoviesPlayerListRowPresenter(focusZoomFactor: Int, windowAligmentOffsetPercent: Float) : StbListRowPresenter(focusZoomFactor, windowAligmentOffsetPercent) {

    var firstSelectedPosition: Int = 0
    var singleRowHorizontalGrid: BaseGridView? = null

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)
        // Requires the holder to be a LeanListRowPresenter.ViewHolder; a later bind replaces the
        // stored grid.
        singleRowHorizontalGrid = (holder as LeanListRowPresenter.ViewHolder).gridView
    }

    override fun onUnbindRowViewHolder(holder: RowPresenter.ViewHolder) {
        super.onUnbindRowViewHolder(holder)
    }

    fun runScrollToFirstSelectionPosition() {
        // Posting delays the selection until the grid's message queue runs; firstSelectedPosition
        // is read at that moment, not when the call is made.
        singleRowHorizontalGrid?.post { singleRowHorizontalGrid?.selectedPosition = firstSelectedPosition }
    }
}
