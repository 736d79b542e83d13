/*
 * A horizontal grid view that shows exactly one leanback ListRow, drawn by an StbListRowPresenter.
 * Call setupRows before runScrollToFirstSelectionPosition: both lateinit fields are assigned only
 * there, and reading them earlier throws UninitializedPropertyAccessException. The scroll is
 * posted twice, first on this view and then by the presenter onto its own grid.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb.base_lean

import android.content.Context
import android.util.AttributeSet

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ObjectAdapter

import com.tordanor.android.base_ui.stb.base_lean_back.LeanFrameHorizontalGridView
import com.tordanor.android.ui_stb.R

class StbSingleRowLayout<T : Any?> : LeanFrameHorizontalGridView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    internal lateinit var listRowPresenter: StbListRowPresenter
    internal lateinit var objectsAdapter: ArrayObjectAdapter

    /**
     * This is the id given to the single ListRow, and it is readable through the getter below.
     */
    private val FIRST_ITEM_GRID_ID: Long = 0
    val WINDOW_ALIGMENT_PERCENT = 36.0f

    private var selectedItem: T? = null

    public fun getFIRST_ITEM_GRID_ID(): Long {
        return FIRST_ITEM_GRID_ID
    }

    fun setupRows(
        adapter: ArrayObjectAdapter,
        firstSelectedPosition: Int,
        leftRightPadding: Int = 50,
        bottomPadding: Int = 10,
        topPadding: Int = 10
    ) {
        // The presenter gets a focus zoom factor of 4 and a 36 percent window alignment. The
        // arguments go in the presenter's constructor order (left/right, bottom, top). This
        // method's default vertical padding is 10, not the presenter's 20.
        listRowPresenter = StbListRowPresenter(
            4, WINDOW_ALIGMENT_PERCENT, leftRightPadding, bottomPadding, topPadding
        ).apply {

            // context!! throws if the context is null. The dimension resource is cut down to whole
            // pixels by toInt.
            setCornerRadius(context!!.resources.getDimension(R.dimen.stb_cardview_corner_radius).toInt())
            setShadowEnabled(true)
            enableChildRoundedCorners(true)
            this.firstSelectedPosition = firstSelectedPosition
        }
        // The presenter is assigned before setAdapter, so the row is drawn by this presenter.
        setGridPresenter(listRowPresenter)
        objectsAdapter = adapter
        // A null header means the row has no header item.
        val listRow = ListRow(FIRST_ITEM_GRID_ID, null, adapter as ObjectAdapter?)
        setAdapter(listRow)
    }

    /**
     * The outer post waits until this view has worked through its queue, which gives the row a
     * chance to be bound and the presenter's grid to be stored.
     */
    fun runScrollToFirstSelectionPosition() {
        post {
            listRowPresenter.runScrollToFirstSelectionPosition()
        }
    }

}
