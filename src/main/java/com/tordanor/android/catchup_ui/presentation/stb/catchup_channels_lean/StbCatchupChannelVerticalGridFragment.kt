/*
 * Shows catchup channels as a one-column Leanback vertical grid. Spacing, zoom and focus settings
 * are read from dimension resources in onCreate. A selection listener records the adapter index
 * and grid layout position of the focused channel, which getCurrentPosition and
 * focusedLayoutPosition then expose. An outside key listener must be handed in through
 * setOnKeyListener before the view is created, because it is attached to the root view only in
 * onViewCreated.
 */
package com.tordanor.android.catchup_ui.presentation.stb.catchup_channels_lean

import android.os.Bundle
import android.view.View

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.leanback.widget.VerticalGridView

import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.catchup_ui.R

class StbCatchupChannelVerticalGridFragment : StbVerticalGridFragment() {

    private val itemViewSelectedListener: OnItemViewSelectedListener = object : OnItemViewSelectedListener {
        override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Row?) {
            if (adapter != null) {
                // Assumes the adapter is an ArrayObjectAdapter holding Catchup items; indexOf
                // yields -1 if the selected item is not in it.
                val pos = (adapter as ArrayObjectAdapter).indexOf(item as Catchup)
                currentPositon = pos
                verticalGridView?.let {
                    // itemViewHolder is force-unwrapped, so a selection event without a holder
                    // throws.
                    focusedLayoutPosition = it.getChildLayoutPosition(itemViewHolder!!.view)
                }
            }
        }
    }

    private var channelsKeyListener: View.OnKeyListener? = null
    /**
     * Stays 0 until the first selection event.
     */
    private var currentPositon: Int = 0
    var focusedLayoutPosition: Int = 0
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val numColums: Int = NUM_COLUMS
        // getDimension returns a float that toInt truncates, e.g. 59.7 becomes 59, whereas the
        // getDimensionPixelSize calls below round to whole pixels.
        val spacingLeftRight: Int = context?.resources?.getDimension(R.dimen.stb_90px_dp)!!.toInt()
        val spacingTopBottom: Int = context?.resources?.getDimension(R.dimen.stb_30px_dp)!!.toInt()
        val extraSpaceTopBottom: Int = context?.resources?.getDimension(R.dimen.stb_fragment_global_padding_top_bottom)!!.toInt()
        val zoomFactor = 4
        val itemSpacing = requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp)
        val focusZoomFactor = requireContext().resources.getDimensionPixelSize(R.dimen.margin_10px_10dp).toFloat()
        val focusOpacity = requireContext().resources.getDimensionPixelSize(R.dimen.margin_1dp).toFloat()

        // Remaining setup options keep their defaults
        setupFragment(
            numColums, zoomFactor, spacingLeftRight, spacingTopBottom, extraSpaceTopBottom,
            spaceBetweenItems = itemSpacing, focusedDimen = focusZoomFactor, unFocusedDimen = focusOpacity
        )

        setupEventListeners()
    }

    override fun onBindGridViewHolder(holder: Presenter.ViewHolder?, item: Any?) {}
    override fun onCreateGridViewHolder(verticalGridView: VerticalGridView?) {}

    private fun setupEventListeners() {
        setOnItemViewSelectedListener(itemViewSelectedListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Gets whatever listener is stored at this moment, possibly null; a later setOnKeyListener
        // call does not reach the root view.
        view.setOnKeyListener(channelsKeyListener)
    }

    fun setOnKeyListener(channelsKeyListener: View.OnKeyListener) {
        this.channelsKeyListener = channelsKeyListener
    }

    override fun getCurrentPosition(): Int {
        // Last selected adapter index, or -1 when the selected item was missing from the adapter.
        return currentPositon
    }

    companion object {
        var NUM_COLUMS = 1
            private set
    }
}
