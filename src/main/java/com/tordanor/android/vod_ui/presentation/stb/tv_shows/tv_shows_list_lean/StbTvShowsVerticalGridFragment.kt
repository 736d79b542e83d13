/*
 * Hosts a four-column leanback grid of TV shows, sets up its layout from dimension resources when
 * created, and routes click and selection events to the view model and to its own state. Clicks
 * push the chosen show to the view model and open its preview. Selections record the last show and
 * its adapter position, which getCurrentPosition and getLastSelectedVod expose to callers.
 * setViewModel must run before the first click, since the view model is a lateinit field.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import android.os.Bundle
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel

class StbTvShowsVerticalGridFragment : StbVerticalGridFragment() {

    private lateinit var viewModel: StbTvShowViewModel
    private var lastSelectedTvShow: TvShow? = null
    private var currentPositon = 0

    companion object {
        /**
         * Readable everywhere but only settable inside this class; onCreate passes one less than
         * it, 3 by default, to setupFragment.
         */
        var NUM_COLUMS = 4
            private set
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bottomSideOfScreenOffset = requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp)
        setupFragment(
            0,
            NUM_COLUMS - 1,
            bottomSideOfScreenOffset,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_big_vertical_grid_padding_top_bottom),
            0,
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
            false,
            false,
            requireContext().resources.getDimensionPixelSize(R.dimen.margin_10px_10dp).toFloat(),
            requireContext().resources.getDimensionPixelSize(R.dimen.margin_1dp).toFloat(),
            requireContext().resources.getDimensionPixelSize(R.dimen.stb_big_vertical_grid_padding_top_bottom) * 2
        )
        setupEventListeners()
    }

    fun setViewModel(viewModel: StbTvShowViewModel) {
        this.viewModel = viewModel
    }

    override fun onBindGridViewHolder(holder: Presenter.ViewHolder?, item: Any?) {}

    var itemViewClickedListener = OnItemViewClickedListener { _, item, _, _ ->
        if (item != null) {
            // Resets the selected grid id to 0, then switches the show, then moves to the preview,
            // in that order.
            viewModel.setLastSelectedGridId(0)
            viewModel.switchSelectedTvShow(item as TvShow)
            viewModel.moveOnTvShowPreview()
        }
    }

    private val itemViewSelectedListener = OnItemViewSelectedListener { _, item, _, _ ->
        if (item != null) {
            lastSelectedTvShow = item as TvShow

            // Assumes the adapter is a StbTvShowsArrayPagingAdapter; a lookup that returns -1
            // leaves the previous position in place.
            val position = (adapter as StbTvShowsArrayPagingAdapter<*>).getItemPositioon(item)
            if (position != -1) currentPositon = position
        }
    }

    private fun setupEventListeners() {
        setOnItemViewClickedListener(itemViewClickedListener)
        setOnItemViewSelectedListener(itemViewSelectedListener)
    }

    override fun getCurrentPosition(): Int {
        return currentPositon
    }

    fun getLastSelectedVod(): TvShow? {
        return lastSelectedTvShow
    }

    /**
     * After clearing, getLastSelectedVod returns null until the next selection event.
     */
    fun clearlastSelectedVod() {
        lastSelectedTvShow = null
    }
}
