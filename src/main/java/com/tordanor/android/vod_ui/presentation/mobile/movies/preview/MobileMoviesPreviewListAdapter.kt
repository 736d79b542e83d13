/*
 * Shows movies from a paged list, and on phones adds a header row for the selected movie with its
 * play, trailer and info actions. On phones getItemCount reserves position 0 for the header, and
 * onBindViewHolder shifts later positions back by one to read the paged list. Tapping a row calls
 * selectVod. When bound, the row whose id matches moviesModel.selectedMovie is collapsed to zero
 * height, and every other row is set to 150 dp.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.preview

import android.content.res.Resources
import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.Movie

class MobileMoviesPreviewListAdapter(
    val moveToPlay: (Movie) -> Unit,
    val moveToPlayTrailer: (Movie) -> Unit,
    var moviesModel: MoviesModel,
    var showInfo: (Movie) -> Unit,
    var selectVod: (Movie) -> Unit,
    var getHeaderText: () -> String,
    var isPhone: Boolean
) : PagedListAdapter<Movie, RecyclerView.ViewHolder>(NewsDiffCallback) {

    companion object {
        val TYPE_HEADER = 0
        var DATA_VIEW_TYPE = 1
            private set


        /**
         * Rows are matched by id, so an item with the same id but other fields is rebound in place
         * rather than treated as a move.
         */
        val NewsDiffCallback = object : DiffUtil.ItemCallback<Movie>() {
            override fun areItemsTheSame(
                oldItem: Movie,
                newItem: Movie
            ): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(
                oldItem: Movie,
                newItem: Movie
            ): Boolean {
                return oldItem == newItem
            }
        }

        fun collapseView(holder: RecyclerView.ViewHolder) {
            // Zero height hides the row but keeps it in the list; reassigning layoutParams makes
            // the view lay itself out again.
            holder.itemView.layoutParams.height = 0
            holder.itemView.layoutParams = holder.itemView.layoutParams
        }

        fun expandView(holder: RecyclerView.ViewHolder) {
            // 150 dp converted to pixels with the system density; density 2.0 gives 300 px.
            holder.itemView.layoutParams.height = (150 * Resources.getSystem().displayMetrics.density).toInt()
            holder.itemView.layoutParams = holder.itemView.layoutParams
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // When isPhone is false, every row gets a movie holder, since no position is a header.
        return if (viewType != TYPE_HEADER || !isPhone) {
            MobileMoviesViewHolderPreview.create(parent)
        } else MobileMoviesHeaderHolder.create(parent)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) == DATA_VIEW_TYPE) {
            // On phones the header occupies position 0
            val shifted = if (isPhone) position - 1 else position
            (holder as MobileMoviesViewHolderPreview).bind(getItem(shifted))
            holder.itemView.setOnClickListener {
                selectVod(getItem(shifted)!!)
            }

            // Recycled holders may still be collapsed, so rows that are not selected are always
            // expanded again.
            if (getItem(shifted)?.id == moviesModel.selectedMovie?.id) {
                collapseView(holder)
            } else {
                expandView(holder)
            }

        } else {
            (holder as MobileMoviesHeaderHolder).bind(moviesModel.selectedMovie, moveToPlay, moveToPlayTrailer, showInfo, getHeaderText())
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (isPositionHeader(position)) {
            TYPE_HEADER
        } else {
            DATA_VIEW_TYPE
        }
    }

    fun isOnlyOneItem(): Boolean {
        // On a phone an itemCount of 2 means one movie plus the header.
        return if (isPhone) (itemCount - 1) == 1 else itemCount == 1
    }

    override fun getItemCount(): Int {
        // The header slot is added only for a non-empty list, so an empty list shows no header.
        return (if (isPhone && super.getItemCount() != 0) {
            super.getItemCount() + 1
        } else {
            super.getItemCount()
        })
    }

    private fun isPositionHeader(position: Int): Boolean {
        return isPhone && position == 0
    }
}
