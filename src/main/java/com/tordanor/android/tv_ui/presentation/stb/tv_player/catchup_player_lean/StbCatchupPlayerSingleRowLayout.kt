/*
 * A horizontal leanback grid that shows a single row of catch-up programmes. Call setupRows before
 * reading the lateinit presenter or adapter fields. It builds a row presenter with zoom factor 1
 * and the given window alignment offset, sets up corners and shadows, and stores the first
 * position to select. It then wraps the caller's adapter in one ListRow and sets that row as the
 * grid's adapter.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean

import android.content.Context
import android.util.AttributeSet

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.stb.base_lean_back.LeanFrameHorizontalGridView
import com.tordanor.android.tv_ui.R

class StbCatchupPlayerSingleRowLayout : LeanFrameHorizontalGridView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    internal lateinit var listRowPresenter: StbCatchupPlayerListRowPresenter
    internal lateinit var programmeObjectsAdapter: ArrayObjectAdapter
    val FIRST_VOD_GRID_ID: Long = 0

    private var selectedProgramme: CatchupProgramme? = null

    fun setupRows(adapter: ArrayObjectAdapter,
                  position:Int,
                  windowAligmentOffsetPercent: Float) {
        listRowPresenter = StbCatchupPlayerListRowPresenter(1,
                windowAligmentOffsetPercent)
        // This throws if context is null. toInt cuts the pixel dimension down to a whole number.
        listRowPresenter.cornerRadius = context!!.resources.getDimension(R.dimen.stb_cardview_corner_radius).toInt()
        listRowPresenter.isShadowOverlayEnable(false)
        listRowPresenter.isDefaultShadowNeed(false)
        listRowPresenter.setShadowEnabled(true)
        listRowPresenter.enableChildRoundedCorners(true)
        // runScrollToFirstSelectionPosition uses this value only after a row is bound.
        listRowPresenter.firstSelectedPosition = position
        setGridPresenter(listRowPresenter)

        programmeObjectsAdapter = adapter
        // The row uses the caller's adapter object itself, so changes made through
        // programmeObjectsAdapter show up in this row.
        val schedulesRow = ListRow(FIRST_VOD_GRID_ID, null, adapter)
        setAdapter(schedulesRow)
    }
}
