/*
 * A single-row horizontal grid for the catch-up player. setupRows builds a list-row presenter with
 * shadows and rounded corners set, records the start position and wraps the given adapter in one
 * ListRow. setupRows must run before listRowPresenter or programmeObjectsAdapter is read, because
 * both are lateinit and throw until they are assigned.
 */
package com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean

import android.content.Context
import android.util.AttributeSet

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.stb.base_lean_back.LeanFrameHorizontalGridView
import com.tordanor.android.catchup_ui.R

class StbCatchupPlayerSingleRowLayout : LeanFrameHorizontalGridView {
    val FIRST_VOD_GRID_ID: Long = 0
    internal lateinit var listRowPresenter: StbCatchupPlayerListRowPresenter

    private var selectedProgramme: CatchupProgramme? = null
    internal lateinit var programmeObjectsAdapter: ArrayObjectAdapter

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setupRows(adapter: ArrayObjectAdapter, position: Int, windowAligmentOffsetPercent: Float) {
        // The 1 is the focus zoom factor handed to StbListRowPresenter. The offset percent is
        // passed through unchanged.
        listRowPresenter = StbCatchupPlayerListRowPresenter(1, windowAligmentOffsetPercent)
        listRowPresenter.cornerRadius = context!!.resources.getDimension(R.dimen.stb_cardview_corner_radius).toInt()

        listRowPresenter.isShadowOverlayEnable(false)
        listRowPresenter.isDefaultShadowNeed(false)
        listRowPresenter.setShadowEnabled(true)
        listRowPresenter.enableChildRoundedCorners(true)
        // The position is only stored here. The grid scrolls to it only when
        // runScrollToFirstSelectionPosition is called on the presenter.
        listRowPresenter.firstSelectedPosition = position
        setGridPresenter(listRowPresenter)

        programmeObjectsAdapter = adapter
        // The single row gets id FIRST_VOD_GRID_ID, which is 0, and no header object. The adapter
        // is kept in programmeObjectsAdapter so callers can reach the programme list directly.
        setAdapter(ListRow(FIRST_VOD_GRID_ID, null, adapter))
    }
}
