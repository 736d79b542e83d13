/*
 * Hosts the apps row. setupRows builds a StbAppsListRowPresenter with rounded, shadowed cards,
 * gives it the starting position, installs it as the grid presenter and wraps the given adapter in
 * one ListRow. runScrollToFirstSelectionPosition then asks the presenter to select that position.
 * It must be called only after setupRows, because both lateinit fields stay unset until then.
 */
package com.tordanor.android.apps.apps_lean

import android.content.Context
import android.util.AttributeSet

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.FocusHighlight
import androidx.leanback.widget.ListRow

import com.tordanor.android.apps.R
import com.tordanor.android.base_ui.stb.base_lean_back.LeanFrameHorizontalGridView

class StbAppsSingleRowLayout<T> : LeanFrameHorizontalGridView {
    val WINDOW_ALIGMENT_PERCENT = 36f
    val FIRST_ITEM_GRID_ID: Long = 0

    internal lateinit var appsListRowPresenter: StbAppsListRowPresenter
    internal lateinit var objectsAdapter: ArrayObjectAdapter
    private var selectedItem: T? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)


    /**
     * The defaults here are 10 for top and bottom padding, not the presenter's own 20. The
     * presenter takes bottom before top in its parameter order.
     */
    fun setupRows(adapter: ArrayObjectAdapter,
                  firstSelectedPosition: Int,
                  leftRightPadding: Int = 50,
                  bottomPadding: Int = 10,
                  topPadding: Int = 10
    ) {
        appsListRowPresenter = StbAppsListRowPresenter(
                FocusHighlight.ZOOM_FACTOR_XSMALL,
                WINDOW_ALIGMENT_PERCENT,
                leftRightPadding,
                bottomPadding,
                topPadding)

        appsListRowPresenter.setCornerRadius(context!!.resources.getDimension(R.dimen.stb_cardview_corner_radius).toInt())
        appsListRowPresenter.setShadowEnabled(true)
        appsListRowPresenter.enableChildRoundedCorners(true)

        appsListRowPresenter.firstSelectedPosition = firstSelectedPosition

        setGridPresenter(appsListRowPresenter)

        objectsAdapter = adapter
        // The row has id 0 and no header, so the grid shows only the adapter's items.
        setAdapter(ListRow(FIRST_ITEM_GRID_ID, null, adapter))
    }

    fun runScrollToFirstSelectionPosition() {
        // Together with the presenter's own post, the selection runs two message-queue passes
        // later.
        post {
            appsListRowPresenter.runScrollToFirstSelectionPosition()
        }
    }
}
