/*
 * Shows movies in a Leanback vertical grid of nine columns and turns grid events into view-model
 * calls. onCreate passes fixed sizes from dimension resources to setupFragment, along with the
 * optional cache, recycle-count and extra-space values given to the constructor, and then attaches
 * the listeners. A click sends the movie to the view model. A selection records the movie and,
 * when the adapter can find it, its position. getCurrentPosition and getLastSelectedVod report
 * these values. setViewModel must be called before the first click, because viewModel is lateinit
 * and reading it unset throws.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean

import android.os.Bundle
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesViewModel

class StbMoviesVerticalGridFragment(var cacheSize: Int? = null, var maxRecycledViewCount: Int? = null,
                                    var extraSpaceLayoutSize: Int? = null) : StbVerticalGridFragment() {

    private lateinit var viewModel: StbMoviesViewModel

    private var lastSelectedMovie: Movie? = null
    /**
     * Starts at 0 and changes only when the adapter finds the selected item, so a failed lookup
     * keeps the previous position.
     */
    private var currentPositon = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The first two arguments are 9 columns and 9 / 3 = 3. Most of the rest are pixel sizes
        // read from dimension resources, and the last two of these are converted to Float.
        setupFragment(NUM_COLUMS,
                NUM_COLUMS / 3,
                requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp),
                requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp),
                requireContext().resources.getDimensionPixelSize(R.dimen.stb_big_vertical_grid_padding_top_bottom),
                0,
                requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
                requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp),
                false,
                false,
                requireContext().resources.getDimensionPixelSize(R.dimen.margin_10px_10dp).toFloat(),
                requireContext().resources.getDimensionPixelSize(R.dimen.margin_1dp).toFloat(),
                null,
                cacheSize, maxRecycledViewCount, extraSpaceLayoutSize)

        // This runs after setupFragment. The listener properties are already non-null here because
        // property initializers run when the fragment is constructed, before onCreate.
        setupEventListeners()
    }

    override fun onBindGridViewHolder(viewHolder: Presenter.ViewHolder?, item: Any?) {

    }

    fun setViewModel(viewModel: StbMoviesViewModel) {
        this.viewModel = viewModel
    }

    private fun setupEventListeners() {
        // This is a public var, so a listener assigned to it before onCreate replaces the default
        // one.
        setOnItemViewClickedListener(itemViewClickedListener)
        setOnItemViewSelectedListener(itemViewSelectedListener)
    }

    var itemViewClickedListener: OnItemViewClickedListener = object : OnItemViewClickedListener {
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?,
                                   item: Any?,
                                   rowViewHolder: RowPresenter.ViewHolder?,
                                   row: Row?) {

            // Null items are ignored. Every non-null item is assumed to be a Movie.
            item?.let {
                viewModel.moveOnMoviesPreview(item as Movie)
            }
        }
    }

    private val itemViewSelectedListener: OnItemViewSelectedListener = object : OnItemViewSelectedListener {
        override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?,
                                    item: Any?,
                                    rowViewHolder: RowPresenter.ViewHolder?,
                                    row: Row?) {
            item?.let {
                lastSelectedMovie = it as Movie
                // The adapter must be a StbMoviesArrayPagingAdapter. A result of -1 means the
                // movie was not found.
                val findPositon = (adapter as StbMoviesArrayPagingAdapter<*>).getItemPositioon(it)
                if (findPositon != -1) currentPositon = findPositon
            }
        }
    }

    override fun getCurrentPosition(): Int {
        return currentPositon
    }

    fun getLastSelectedVod(): Movie? {
        return lastSelectedMovie
    }

    /**
     * This only resets the stored movie. currentPositon keeps its last value.
     */
    fun clearlastSelectedVod() {
        lastSelectedMovie = null
    }

    companion object {
        /**
         * Other classes can read this value but cannot change it.
         */
        var NUM_COLUMS = 9
            private set
    }
}
