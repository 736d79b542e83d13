/*
 * Leanback horizontal grid that shows the items of one adapter as a single ListRow, presented by a
 * TV-show row presenter. setupRows must run first, because listRowPresenter and objectsAdapter are
 * lateinit and throw if read before it runs. It builds and configures the presenter, with corner
 * radius, shadows and the starting selection index. It then wraps the adapter in a ListRow with no
 * header and id FIRST_ITEM_GRID_ID.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import android.content.Context
import android.util.AttributeSet

import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

import com.tordanor.android.base_ui.stb.base_lean_back.LeanFrameHorizontalGridView
import com.tordanor.android.vod_ui.R

class StbTVShowSingleRowLayout<T> : LeanFrameHorizontalGridView {

    internal lateinit var objectsAdapter: ObjectAdapter

    /**
     * Passed to the presenter as its window alignment offset percentage.
     */
    val WINDOW_ALIGMENT_PERCENT: Float = 36f

    val FIRST_ITEM_GRID_ID: Long = 0

    lateinit var listRowPresenter: StbTVShowListRowPresenter

    private var selectedItem: T? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    fun setupRows(adapter: ObjectAdapter, firstSelectedPosition: Int, leftRightPadding: Int = 50, bottomPadding: Int = 10, topPadding: Int = 10, zoomFactor: Int = 0, isShadowOverlayEnable: Boolean = true, isDefaultShadowEnable: Boolean = true) {
        listRowPresenter = StbTVShowListRowPresenter(zoomFactor, WINDOW_ALIGMENT_PERCENT, leftRightPadding, bottomPadding, topPadding)
        listRowPresenter.setCornerRadius(context!!.resources.getDimension(R.dimen.stb_cardview_corner_radius).toInt())
        listRowPresenter.isShadowOverlayEnable(isShadowOverlayEnable)
        listRowPresenter.isDefaultShadowNeed(isDefaultShadowEnable)
        listRowPresenter.shadowEnabled = true
        listRowPresenter.enableChildRoundedCorners(true)
        listRowPresenter.firstSelectedPosition = firstSelectedPosition
        setGridPresenter(listRowPresenter)
        objectsAdapter = adapter
        setAdapter(ListRow(FIRST_ITEM_GRID_ID, null, adapter))
    }

    /**
     * Posts once here and once more on the inner grid, so the selection is applied two
     * message-loop passes later. If no row has been bound by then, nothing happens.
     */
    fun runScrollToFirstSelectionPosition() {
        post {
            listRowPresenter.runScrollToFirstSelectionPosition()
        }
    }

}
