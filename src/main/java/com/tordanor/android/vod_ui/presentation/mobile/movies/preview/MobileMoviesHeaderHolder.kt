/*
 * Wraps the movie preview header as a RecyclerView item. create inflates the item layout. bind
 * finds the MobMoviesPreviewHeader inside that layout and passes it the movie, the callbacks and
 * the header text.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.preview

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.R

class MobileMoviesHeaderHolder constructor(view: View) : RecyclerView.ViewHolder(view) {

    fun bind(movie: Movie?, playVod: ((movie: Movie) -> Unit), playTrailer: ((movie: Movie) -> Unit), showInfo: ((movie: Movie) -> Unit), headerText: String) {
        // The header view is looked up again on every bind rather than cached in the holder.
        val viewHolder = itemView.findViewById<MobMoviesPreviewHeader>(R.id.mob_vod_preview_item_header)
        // movie must not be null, since the !! operator throws NullPointerException.
        viewHolder.changeSelectedVodUI(movie!!, playVod, playTrailer, showInfo, headerText)
    }

    companion object Companion {
        fun create(parent: ViewGroup): MobileMoviesHeaderHolder {
            // parent.parent must be a ConstraintLayout or the cast throws. Its context is used to
            // inflate the item, and with attachToRoot false the RecyclerView attaches the view
            // itself.
            val constraintLayout = parent.parent as ConstraintLayout

            val adapterLayout = LayoutInflater.from(constraintLayout.context)
                    .inflate(R.layout.mobile_movies_preview_header_item, parent, false)
            return MobileMoviesHeaderHolder(adapterLayout)
        }
    }
}
