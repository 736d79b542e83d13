/*
 * Extends the shared list-row presenter so it remembers the horizontal grid of the row it last
 * bound, along with a start position. The row can then be scrolled to that position whenever a
 * caller asks.
 */
package com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.StbListRowPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

class StbCatchupPlayerListRowPresenter(focusZoomFactor: Int, windowAligmentOffsetPercent: Float) :
        StbListRowPresenter(focusZoomFactor, windowAligmentOffsetPercent) {
    var singleRowHorizontalGrid: BaseGridView? = null
    var firstSelectedPosition: Int = 0

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)

        val horizontalGridViewHolder: LeanListRowPresenter.ViewHolder? = holder as? LeanListRowPresenter.ViewHolder
        // Only a LeanListRowPresenter holder carries a grid. Any other holder type sets the
        // reference to null, so later scroll requests do nothing.
        singleRowHorizontalGrid = horizontalGridViewHolder?.gridView
    }

    override fun onUnbindRowViewHolder(holder: RowPresenter.ViewHolder) {
        super.onUnbindRowViewHolder(holder)
    }

    fun runScrollToFirstSelectionPosition() {
        // Posting delays the selection until the grid's queued work has run. The grid reference
        // and firstSelectedPosition are both read when the runnable runs, not when it is posted.
        singleRowHorizontalGrid?.post { singleRowHorizontalGrid?.setSelectedPosition(firstSelectedPosition) }
    }
}
