/*
 * Row presenter for the catch-up player that keeps the grid of the most recently bound row so it
 * can later select a stored position on it. Binding captures the grid.
 * runScrollToFirstSelectionPosition does nothing until a row has been bound.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.StbListRowPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

class StbCatchupPlayerListRowPresenter(focusZoomFactor: Int,
                                       windowAligmentOffsetPercent: Float
) : StbListRowPresenter(focusZoomFactor, windowAligmentOffsetPercent) {

    var firstSelectedPosition = 0

    var singleRowHorizontalGrid: BaseGridView? = null

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)
        // Holders of other types become null here and clear the stored grid.
        val currentHolder: BaseGridView? = (holder as? LeanListRowPresenter.ViewHolder)?.gridView
        singleRowHorizontalGrid = currentHolder
    }

    override fun onUnbindRowViewHolder(holder: RowPresenter.ViewHolder) {
        super.onUnbindRowViewHolder(holder)
    }

    fun runScrollToFirstSelectionPosition() {
        // Posting waits until the current layout pass is over. The grid is read again inside the
        // runnable because it may be rebound or cleared before then.
        singleRowHorizontalGrid?.post {
            singleRowHorizontalGrid?.selectedPosition = firstSelectedPosition
        }
    }
}
