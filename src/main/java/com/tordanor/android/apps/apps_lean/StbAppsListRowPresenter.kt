/*
 * Presents a single horizontal leanback row for the apps screen and keeps the grid view of the
 * last bound row, so that a stored starting position can be selected on it later.
 */
package com.tordanor.android.apps.apps_lean

import androidx.leanback.widget.BaseGridView
import androidx.leanback.widget.RowPresenter

import com.tordanor.android.base_ui.stb.base_lean_back.StbListRowPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.java_part.LeanListRowPresenter

class StbAppsListRowPresenter(
        focusZoomFactor: Int,
        windowAligmentOffsetPercent: Float,
        leftRightPadding: Int = 50,
        bottomPadding: Int = 20,
        topPadding: Int = 20
) : StbListRowPresenter(
        focusZoomFactor,
        windowAligmentOffsetPercent,
        leftRightPadding,
        topPadding,
        bottomPadding
) {

    var firstSelectedPosition = 0
    var singleRowHorizontalGrid: BaseGridView? = null

    override fun onBindRowViewHolder(holder: RowPresenter.ViewHolder, item: Any) {
        super.onBindRowViewHolder(holder, item)
        // Each bind overwrites this reference, so only the grid of the most recently bound row is
        // kept; a holder of any other type throws ClassCastException.
        singleRowHorizontalGrid = (holder as LeanListRowPresenter.ViewHolder).gridView as BaseGridView
    }

    /**
     * Posting defers the selection to a later pass of the UI thread's message queue; if no row has
     * been bound yet, the grid is null and nothing happens.
     */
    fun runScrollToFirstSelectionPosition() {
        singleRowHorizontalGrid?.post {
            singleRowHorizontalGrid?.selectedPosition = firstSelectedPosition
        }
    }
}
