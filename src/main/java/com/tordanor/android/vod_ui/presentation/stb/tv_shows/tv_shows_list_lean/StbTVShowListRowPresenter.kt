/*
 * Row presenter that keeps the horizontal grid of the last bound row and can later move that
 * grid's selection to a stored start index. The grid reference is set only when a row is bound, so
 * it stays null until then. The selection request is posted to the grid rather than run at once.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.StbListRowPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

class StbTVShowListRowPresenter(focusZoomFactor: Int,
                                windowAligmentOffsetPercent: Float,
                                leftRightPadding: Int = 50,
                                bottomPadding: Int = 20,
                                topPadding: Int = 20)
    : StbListRowPresenter(focusZoomFactor, windowAligmentOffsetPercent, leftRightPadding, topPadding, bottomPadding) {

    var singleRowHorizontalGrid: BaseGridView? = null

    var firstSelectedPosition: Int = 0

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)
        // Each bind overwrites the reference, so with several rows only the last bound row's grid
        // is kept.
        singleRowHorizontalGrid = (holder as LeanListRowPresenter.ViewHolder).gridView as BaseGridView?
    }


    fun runScrollToFirstSelectionPosition() {
        singleRowHorizontalGrid?.post(object : Runnable {
            override fun run() {
                // The field is read again when the runnable runs, so a grid bound after posting
                // still receives the selection.
                singleRowHorizontalGrid?.setSelectedPosition(firstSelectedPosition)
            }
        })
    }
}
