/*
 * Row presenter for the player's single horizontal row. It keeps the grid view of the row it last
 * bound, so a starting position stored earlier can be selected on that grid later.
 */
package com.tordanor.android.library_ui.presentation.stb.player.player_lean

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.StbListRowPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

class StbLibraryPlayerListRowPresenter(focusZoomFactor: Int, windowAligmentOffsetPercent: Float) : StbListRowPresenter(focusZoomFactor, windowAligmentOffsetPercent) {

    /**
     * This stays null until the first bind, and until then a scroll request does nothing.
     */
    var singleRowHorizontalGrid: BaseGridView? = null
    var firstSelectedPosition: Int = 0

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)
        val listHolder = holder as LeanListRowPresenter.ViewHolder
        singleRowHorizontalGrid = listHolder.gridView
    }

    fun runScrollToFirstSelectionPosition() {
        // Posting queues the selection on the grid's message queue, so it runs after the work
        // already waiting there.
        singleRowHorizontalGrid?.post {
            singleRowHorizontalGrid?.setSelectedPosition(firstSelectedPosition)
        }
    }
}
