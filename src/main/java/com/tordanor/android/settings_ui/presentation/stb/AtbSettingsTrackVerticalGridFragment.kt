/*
 * Builds a one-column leanback vertical grid for the settings track list. In onCreate it reads
 * dimension resources as pixel sizes and passes them, with the column count, to the base class's
 * setupFragment. It then shows the title and registers an item-selected listener. Items are drawn
 * by whatever presenter the base grid is given, since both grid view holder hooks here add
 * nothing.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.os.Bundle
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridView
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.settings_ui.R

class AtbSettingsTrackVerticalGridFragment : StbVerticalGridFragment() {

    companion object {
        /**
         * Any code can read this, but only this class can change it; onCreate reads it as the
         * grid's column count.
         */
        var NUM_COLUMS = 1
            private set
    }

    private var focusedLayoutPosition: Int = 0
    private var currentPositon: Int = 0
    private val itemViewSelectedListener = object : OnItemViewSelectedListener {
        override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
        }
    }

    override fun onCreateGridViewHolder(verticalGridView: VerticalGridView?) {
    }

    override fun onBindGridViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val numOfrows = NUM_COLUMS
        // getDimension gives a float pixel value, and toInt truncates it (12.75 becomes 12). The
        // !! throws if there is no context, which is available while onCreate runs on an attached
        // fragment.
        val spacingHorizontal: Int = (context?.resources?.getDimension(R.dimen.margin_5px_5dp)!!).toInt()
        val spacingVertical: Int = (context?.resources?.getDimension(R.dimen.stb_30px_dp)!!).toInt()
        val zoomFactor: Int = (context?.resources?.getDimension(R.dimen.margin_10dp)!!).toInt()
        // The padding uses getDimensionPixelSize, which rounds instead of truncating: a 1.5 px
        // dimension gives 2 here but would give 1 through the spacing path above.
        setupFragment(
            numOfrows,
            4,
            spacingHorizontal,
            spacingVertical,
            zoomFactor,
            internalGridGravity = 0,
            itemCornerRadius = 0,
            shadows = false,
            focusedDimen = requireContext().resources.getDimensionPixelSize(
                R.dimen.margin_10px_10dp
            ).toFloat(),
            unFocusedDimen = requireContext().resources.getDimensionPixelSize(
                R.dimen.margin_1dp
            ).toFloat()
        )

        showTitle(true)
        setupEventListeners()
    }

    private fun setupEventListeners() {
        // The listener instance is created once as a field and reused.
        setOnItemViewSelectedListener(itemViewSelectedListener)
    }

    /**
     * Feeds the base grid the value held in currentPositon.
     */
    override fun getCurrentPosition(): Int {
        return currentPositon
    }

    fun getLastFocusedAdapterPosition(): Int {
        return focusedLayoutPosition
    }


}
