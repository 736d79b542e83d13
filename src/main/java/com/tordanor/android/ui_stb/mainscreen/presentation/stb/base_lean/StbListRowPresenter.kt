/*
 * Extends the base row presenter so that the row's horizontal grid can later be scrolled to a
 * preset position. Each bind stores the bound row's grid. runScrollToFirstSelectionPosition then
 * posts a selection change to the stored grid, so it does nothing until at least one row has been
 * bound.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb.base_lean

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.StbListRowPresenter as BaseStbListRowPresenter

class StbListRowPresenter(
    focusZoomFactor: Int,
    windowAligmentOffsetPercent: Float,
    leftRightPadding: Int = 50,
    bottomPadding: Int = 20,
    topPadding: Int = 20
) : BaseStbListRowPresenter(focusZoomFactor, windowAligmentOffsetPercent, leftRightPadding, topPadding, bottomPadding) {


    var singleRowHorizontalGrid: BaseGridView? = null

    var firstSelectedPosition: Int = 0

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)

        // The cast throws if the holder is not a LeanListRowPresenter.ViewHolder. Each bind
        // overwrites the reference, so the most recently bound row's grid wins.
        singleRowHorizontalGrid = (holder as LeanListRowPresenter.ViewHolder).gridView as BaseGridView
    }

    public fun runScrollToFirstSelectionPosition() {
        // Posting defers the selection until the grid's queued work has run. The field is read
        // again inside the lambda, so the grid stored at run time is used.
        singleRowHorizontalGrid?.post {
            singleRowHorizontalGrid?.selectedPosition = firstSelectedPosition
        }
    }

}
