/*
 * A Leanback vertical grid fragment for library records. It sets up a two-column grid on creation
 * and installs a selection listener. The listener tracks the adapter position of the focused card
 * and the record behind it. Callers read that position through the query methods to decide how
 * remote-control navigation should leave the grid at its top row or left column.
 */
package com.tordanor.android.library_ui.presentation.stb.library_list_lean

import android.os.Bundle
import android.view.View
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridView

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.library_ui.R

class StbLibraryVerticalGridFragment : StbVerticalGridFragment() {
    /**
     * Used both for the grid setup and for the row and column arithmetic in needMoveToTopMenu and
     * needBlockLeftButton, so changing it moves both together.
     */
    private val NUMBER_COLUMNS = 2
    /**
     * Only the selection listener updates this, so it keeps its last value until a new card is
     * selected.
     */
    private var currentPositon = 0
    var lastSelectedRecord: LibraryRecord? = null
        private set

    /**
     * Accepts either a wrapped or a bare record, and reads the position from the card's view
     * rather than from the item.
     */
    private val itemViewSelectedListener: OnItemViewSelectedListener =
        object : OnItemViewSelectedListener {
            override fun onItemSelected(
                itemViewHolder: Presenter.ViewHolder?,
                item: Any?,
                rowViewHolder: RowPresenter.ViewHolder?,
                row: Row?
            ) {
                // Selections with no item view holder are ignored, so the previous position and
                // record remain.
                if (itemViewHolder != null) {
                    if (item is StbLibraryRecordWrapper) {
                        // If the grid view is gone, the previous position is kept instead of being
                        // reset.
                        currentPositon =
                            if (verticalGridView != null) verticalGridView!!.getChildAdapterPosition(
                                itemViewHolder.view
                            ) else currentPositon
                        lastSelectedRecord = item.libraryRecord
                    } else {
                        currentPositon =
                            if (verticalGridView != null) verticalGridView!!.getChildAdapterPosition(
                                itemViewHolder.view
                            ) else currentPositon
                        // Any item that is not a wrapper is cast straight to a record.
                        lastSelectedRecord = item as LibraryRecord
                    }
                }
            }
        }

    /**
     * Left empty so that creating or binding the grid view adds nothing on top of the base
     * fragment.
     */
    override fun onCreateGridViewHolder(verticalGridView: VerticalGridView?) {}
    override fun onBindGridViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The column count is passed first. The other values are dimension resources in pixels,
        // two boolean flags and two float sizes, which the base fragment consumes.
        setupFragment(NUMBER_COLUMNS, 4,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_big_vertical_grid_padding_top_bottom),
            0,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
            false,
            false,
            requireContext().resources.getDimensionPixelSize(R.dimen.margin_10px_10dp).toFloat(),
            requireContext().resources.getDimensionPixelSize(R.dimen.margin_1dp).toFloat())
        setupEventListeners()
    }

    private fun setupEventListeners() {
        setOnItemViewSelectedListener(itemViewSelectedListener)
    }

    /**
     * Returns null when the grid view does not exist yet.
     */
    fun getHolderPosition(view: View): Int? {
        return verticalGridView?.getChildAdapterPosition(view)
    }

    override fun getCurrentPosition(): Int {
        return currentPositon
    }

    /**
     * True for positions 0 and 1, the first row of two columns. Position 2 gives false.
     */
    fun needMoveToTopMenu(): Boolean {
        return currentPositon < NUMBER_COLUMNS
    }

    /**
     * True for the left column. Position 4 gives 4 % 2 = 0, so true, and position 3 gives false.
     */
    fun needBlockLeftButton(): Boolean {
        return currentPositon.toFloat() % NUMBER_COLUMNS == 0f
    }
}
