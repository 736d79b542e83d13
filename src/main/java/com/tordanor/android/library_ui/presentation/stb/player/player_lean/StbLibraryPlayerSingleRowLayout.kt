/*
 * Horizontal grid that holds exactly one leanback ListRow of library records. setupRows builds and
 * configures the row presenter: zoom factor 1, a 36 percent alignment offset, rounded child
 * corners and no shadows. It also stores the first selected position and wraps the given adapter
 * in a ListRow with no header. setupRows must run before runScrollToFirstSelectionPosition,
 * because until then the lateinit presenter throws UninitializedPropertyAccessException.
 */
package com.tordanor.android.library_ui.presentation.stb.player.player_lean

import android.content.Context
import android.util.AttributeSet

import androidx.leanback.widget.ListRow

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.stb.base_lean_back.LeanFrameHorizontalGridView
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.stb.player.StbLibraryPlayerArrayPagingAdapter

class StbLibraryPlayerSingleRowLayout : LeanFrameHorizontalGridView {
    /**
     * Window alignment offset, as a percent, passed to the row presenter.
     */
    val WINDOW_ALIGMENT_PERCENT = 36f
    /**
     * Id given to the single ListRow.
     */
    val FIRST_VOD_GRID_ID: Long = 0

    internal lateinit var listRowPresenter: StbLibraryPlayerListRowPresenter
    internal lateinit var libraryRecordsObjectsAdapter: StbLibraryPlayerArrayPagingAdapter
    private var selectedRecord: LibraryRecord? = null

    constructor(context: Context) : super(context) {}

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {}

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {}

    fun setupRows(adapter: StbLibraryPlayerArrayPagingAdapter, firstSelectedPosition: Int) {
        listRowPresenter = StbLibraryPlayerListRowPresenter(1, WINDOW_ALIGMENT_PERCENT)
        listRowPresenter.setCornerRadius(context!!.resources.getDimension(R.dimen.stb_cardview_corner_radius).toInt())
        listRowPresenter.isShadowOverlayEnable(false)
        listRowPresenter.isDefaultShadowNeed(false)
        listRowPresenter.enableChildRoundedCorners(true)
        // Stored on the presenter, which uses it when a scroll is requested later.
        listRowPresenter.firstSelectedPosition = firstSelectedPosition
        // The presenter is set before the adapter, so the row is bound through it.
        setGridPresenter(listRowPresenter)
        libraryRecordsObjectsAdapter = adapter
        setAdapter(ListRow(FIRST_VOD_GRID_ID, null, adapter))
    }

    fun runScrollToFirstSelectionPosition() {
        // Two posts happen here: this view posts first, then the presenter posts again on the
        // row's grid, and that grid is known only once the row has been bound.
        post { listRowPresenter.runScrollToFirstSelectionPosition() }
    }
}
