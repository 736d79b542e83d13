/*
 * Live TV vertical grid fragment that reads its paddings, item spacing, shadow and stroke from
 * dimension resources in onCreate and passes them to the base setupFragment, leaving every other
 * setting at its default.
 */
package com.tordanor.android.tv_ui.presentation.stb.tvlean

import android.os.Bundle

import androidx.leanback.widget.Presenter

import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.tv_ui.R

class TvLIveVerticalGridFragment : StbVerticalGridFragment() {

    companion object {
        /**
         * Readable from anywhere but settable only inside this class, and this class never changes
         * it, so it stays 4.
         */
        var NUM_COLUMS: Int = 4
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val grid_sel_hor_padding = requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp)
        // Reads the same dimension as the horizontal selection padding, so both paddings are
        // always equal.
        val grid_sel_vert_padding = requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp)
        val vert_padding = requireContext().resources.getDimensionPixelSize(R.dimen.stb_big_vertical_grid_padding_top_bottom)
        val between_padding = requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp)
        val between_padding_vert = requireContext().resources.getDimensionPixelSize(R.dimen.stb_big_vertical_grid_space_between_items)
        // The shadow and stroke are whole pixel sizes converted to Float.
        val shadow = requireContext().resources.getDimensionPixelSize(R.dimen.margin_10px_10dp).toFloat()
        val stroke = requireContext().resources.getDimensionPixelSize(R.dimen.margin_1dp).toFloat()
        // All other parameters keep their defaults
        setupFragment(
                rowCount = NUM_COLUMS,
                paddingLeft = grid_sel_hor_padding,
                paddingRight = grid_sel_vert_padding,
                paddingTopBottom = vert_padding,
                itemCornerRadius = between_padding,
                spaceBetweenItems = between_padding_vert,
                focusedDimen = shadow,
                unFocusedDimen = stroke
        )
    }

    /**
     * Empty on purpose: this fragment does no binding of its own for each item.
     */
    override fun onBindGridViewHolder(itemViewHolder: Presenter.ViewHolder?, item: Any?) {}

}
