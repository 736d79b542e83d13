/*
 * Presents the catch-up dates as a single-column vertical grid and reports which entry is
 * selected. In onCreate it reads pixel sizes from resources, hands them to setupFragment, and then
 * registers the selection listener. Each selection stores two numbers: the item's index in the
 * adapter, exposed through getCurrentPosition, and the layout position of its view in the grid,
 * exposed through getLastFocusedAdapterPosition. The adapter must be an ArrayObjectAdapter of Long
 * timestamps, and the fragment must have a context by onCreate, or the casts and !! calls throw.
 */
package com.tordanor.android.catchup_ui.presentation.stb.catchup_date_lean

import android.os.Bundle

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridView

import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.catchup_ui.R

class StbCatchupDateVerticalGridFragment : StbVerticalGridFragment() {
    private var currentPositon = 0

    /**
     * Both base hooks are left empty, so this fragment does nothing extra when holders are created
     * or bound.
     */
    override fun onBindGridViewHolder(holder: Presenter.ViewHolder?, item: Any?) {}
    override fun onCreateGridViewHolder(verticalGridView: VerticalGridView?) {}

    private var focusedLayoutPosition: Int = 0
    private val itemViewSelectedListener = object : OnItemViewSelectedListener {
        override fun onItemSelected(
            itemViewHolder: Presenter.ViewHolder?,
            item: Any?,
            rowViewHolder: RowPresenter.ViewHolder?,
            row: Row?
        ) {
            // A null selection keeps both stored positions at their last values.
            item ?: return
            // indexOf compares the boxed Long by value; a timestamp not in the adapter stores -1.
            currentPositon = (adapter as ArrayObjectAdapter).indexOf(item as Long)

            verticalGridView?.let {
                // A non-null item with a null holder throws here. Without a grid view, only
                // currentPositon is updated.
                focusedLayoutPosition = it.getChildLayoutPosition(itemViewHolder!!.view)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val columnsCount = NUM_COLUMS
        // getDimension returns a float in pixels, and toInt truncates it, so 49.7px becomes 49.
        // The lines below use getDimensionPixelSize, which rounds instead.
        val rowHeightResourceId = (
                context?.resources?.getDimension(R.dimen.stb_50px_dp)!!
                ).toInt()
        val columnWidthResourceId = (
                context?.resources?.getDimension(R.dimen.stb_30px_dp)!!
                ).toInt()
        val marginParams = (
                context?.resources?.getDimension(R.dimen.stb_fragment_global_padding_top_bottom)!!
                ).toInt()
        val resultPaddingBottomMargin = resources.getDimensionPixelSize(R.dimen.stb_20px_dp)
        val horizontalMarginCard =
            resources.getDimensionPixelSize(R.dimen.margin_10px_10dp).toFloat()
        val verticalMarginCard =
            resources.getDimensionPixelSize(R.dimen.margin_1dp).toFloat()

        setupFragment(
            columnsCount,
            4,
            rowHeightResourceId,
            columnWidthResourceId,
            marginParams,
            0,
            resultPaddingBottomMargin,
            0,
            false,
            false,
            horizontalMarginCard,
            verticalMarginCard
        )

        showTitle(true)
        // The listener is set after setupFragment, so selections are only tracked once the grid is
        // configured.
        setupEventListeners()
    }

    private fun setupEventListeners() {
        setOnItemViewSelectedListener(itemViewSelectedListener)
    }

    /**
     * Returns the grid layout position, which can differ from the adapter index held in
     * currentPositon.
     */
    fun getLastFocusedAdapterPosition(): Int {
        return focusedLayoutPosition
    }

    override fun getCurrentPosition(): Int {
        return currentPositon
    }

    companion object {
        /**
         * One column lays the dates out as a plain vertical list.
         */
        val NUM_COLUMS = 1
    }
}
