/*
 * Adapts a list of movies for a mobile preview screen, with an extra header row in the first
 * position only on phones. Callers fill it through addAll, which keeps only Movie items and
 * redraws everything. Every position and count accounts for the header offset when isPhone is set.
 * Each data row is collapsed if it shows the model's selected movie and expanded otherwise. Row
 * clicks go to selectVod, and the header gets the selected movie, the play, trailer and info
 * callbacks, and the text from getHeaderText.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.preview

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.Movie

class MobileSearchMoviesPreviewListAdapter(
    val moveToPlay: (vod: Movie) -> Unit,
    val moveToPlayTrailer: (movie: Movie) -> Unit,
    var moviesModel: MoviesModel,
    var showInfo: (vod: Movie) -> Unit,
    var selectVod: (vod: Movie) -> Unit,
    var getHeaderText: () -> String,
    var isPhone: Boolean
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Only addAll replaces the contents, because the setter is private. Indexes here are movie
     * indexes, not adapter positions.
     */
    var moviesList = ArrayList<Movie>()
        private set

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Checking isPhone here as well means a header holder is only created when headers exist.
        // getItemViewType never returns TYPE_HEADER on tablets anyway.
        return if (viewType == MobileMoviesPreviewListAdapter.TYPE_HEADER && isPhone) {
            MobileMoviesHeaderHolder.create(parent)
        } else {
            MobileMoviesViewHolderPreview.create(parent)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == MobileMoviesPreviewListAdapter.DATA_VIEW_TYPE) {
            var moviesPosition = position
            // On phones the first row is the header, so data rows are shifted by one
            if (isPhone) {
                moviesPosition--
            }
            val previewHolder = (holder as MobileMoviesViewHolderPreview)

            previewHolder.bind(moviesList[moviesPosition])
            // The listener looks up the movie when it is clicked, using the index fixed at bind
            // time.
            val shiftedPosition = moviesPosition
            previewHolder.itemView.setOnClickListener {
                selectVod(moviesList[shiftedPosition])
            }

            // The row showing the model's selected movie is collapsed and every other row is
            // expanded. Rows must be rebound to reflect a change of selection.
            moviesList[moviesPosition].apply {
                val vodId = moviesList[moviesPosition].id
                val selectedMovie = moviesModel.selectedMovie
                if (selectedMovie != null && vodId == selectedMovie.id) {
                    MobileMoviesPreviewListAdapter.collapseView(previewHolder)
                } else {
                    MobileMoviesPreviewListAdapter.expandView(previewHolder)
                }
            }
        } else {
            (holder as MobileMoviesHeaderHolder).bind(moviesModel.selectedMovie, moveToPlay, moveToPlayTrailer, showInfo, getHeaderText())
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isPositionHeader(position)) {
            MobileMoviesPreviewListAdapter.TYPE_HEADER
        } else MobileMoviesPreviewListAdapter.DATA_VIEW_TYPE
    }

    private fun isPositionHeader(position: Int): Boolean {
        return isPhone && position == 0
    }

    /**
     * Any Vod that is not a Movie is dropped, so the item count can be smaller than list.size.
     */
    fun addAll(list: List<Vod>) {
        this.moviesList.clear()
        val onlyMovies = arrayListOf<Movie>()
        list.forEach {
            if (it is Movie) {
                onlyMovies.add(it)
            }
        }
        this.moviesList.addAll(onlyMovies)
        notifyDataSetChanged()
    }

    /**
     * On a phone with movies the header adds one row, so 3 movies give 4 items and position 1 maps
     * to movie 0. An empty list gives 0 items, so the header is never shown alone.
     */
    override fun getItemCount(): Int {
        if (isPhone) {
            return if (moviesList.size == 0) {
                moviesList.size
            } else {
                moviesList.size + 1
            }
        }
        return moviesList.size
    }

    /**
     * Removes the phone header before comparing, so both branches mean exactly one movie. An empty
     * list gives false.
     */
    fun isOnlyOneItem(): Boolean {
        return if (isPhone) {
            this.itemCount - 1 == 1
        } else
            this.itemCount == 1
    }

}
