/*
 * A vertical grid fragment for catch-up programmes, set up from two arguments: column count and
 * fixed column width. When an argument is absent, onCreate logs it and falls back to one column
 * and non-fixed width. It then configures the grid and registers a selection listener. The
 * listener records the selected programme's index through
 * StbCatchupProgrammeAdapter.getItemPosition, and getCurrentPosition reports that value.
 */
package com.tordanor.android.catchup_ui.presentation.stb.programme_lean

import android.os.Bundle

import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.catchup_ui.R

class StbCatchupProgrammeVerticalGridFragment : StbVerticalGridFragment() {
    /**
     * Nullable so a missing arguments bundle can be detected; when the bundle exists but a key is
     * missing, Bundle returns false or 0, not null.
     */
    private var isColumnWidthFixed: Boolean? = null
    private var numColums: Int? = null
    /**
     * Holds a programme index, not a row index, so with NPVR rows both rows of a programme give
     * the same value; it is -1 when the item is not found.
     */
    var currentPositon: Int = 0

    private var focusedLayoutPosition: Int = 0

    override fun getCurrentPosition(): Int {
        return currentPositon
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        isColumnWidthFixed = arguments?.getBoolean(IS_COLUMN_FIXED_ARG)
        numColums = arguments?.getInt(IS_NUM_COLUMNS_ARG)

        if (numColums == null) {
            SPlog.e("CatchUpProgramme", "wrong num columns fragment argument")
            FirebaseCrashlytics.getInstance().log("CatchUpProgramme: wrong num columns fragment argument")
        }
        if (isColumnWidthFixed == null) {
            SPlog.e("CatchUpProgramme", "wrong width fixed fragment argument")
            FirebaseCrashlytics.getInstance().log("CatchUpProgramme: wrong width fixed fragment argument")
        }

        // A null argument falls back to a single column and non-fixed width.
        setupFragment(
            numColums ?: 1,
            4,
            context?.resources?.getDimension(R.dimen.stb_50px_dp)!!.toInt(),
            context?.resources?.getDimension(R.dimen.stb_90px_dp)!!.toInt(),
            context?.resources?.getDimension(R.dimen.stb_fragment_global_padding_top_bottom)!!.toInt(),
            0,
            resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
            0,
            isColumnWidthFixed ?: false,
            false,
            (resources.getDimensionPixelSize(R.dimen.margin_10px_10dp)).toFloat(),
            (resources.getDimensionPixelSize(R.dimen.margin_1dp)).toFloat()
        )

        setupEventListeners()
    }

    override fun onCreateGridViewHolder(verticalGridView: VerticalGridView?) {
        // do nothing not Impl here
    }

    override fun onBindGridViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
        // do nothing not Impl here
    }

    fun getLastFocusedAdapterPosition(): Int {
        return focusedLayoutPosition
    }

    private fun setupEventListeners() {
        setOnItemViewSelectedListener(itemViewSelectedListener)
    }

    /**
     * The adapter is cast to StbCatchupProgrammeAdapter, so this fragment must be given that
     * adapter type or selection throws.
     */
    var itemViewSelectedListener = OnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
        currentPositon = (adapter as StbCatchupProgrammeAdapter).getItemPosition(item)
    }

    companion object {
        const val IS_COLUMN_FIXED_ARG = "IS_COLUMN_FIXED_ARG"
        const val IS_NUM_COLUMNS_ARG = "IS_NUM_COLUMNS_ARG"
    }
}
