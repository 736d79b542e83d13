/*
 * Pages of the set-top box movie preview: one SampleViewHolder per movie, whose play, trailer,
 * favourite and back buttons report to the VodPagerEventListener. Only the selected page shows
 * the full details; the others show just the poster placeholder. DiffUtil treats two movies as
 * the same item when their ids match, and rebinds a page when the movies are not equal.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.details

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.VodPagerEventListener

val movieDiffCallback: DiffUtil.ItemCallback<Movie> = object : DiffUtil.ItemCallback<Movie>() {
    override fun areItemsTheSame(oldItem: Movie, newItem: Movie): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: Movie, newItem: Movie): Boolean {
        return oldItem == newItem
    }
}

class VodDetailsFragmentAdapter(private val eventListener: VodPagerEventListener) :
    ListAdapter<Movie, SampleViewHolder>(movieDiffCallback) {

    /**
     * The page the pager shows now; set by the fragment when a page is selected.
     */
    var selectedPosition = 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SampleViewHolder {
        val holder = SampleViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.stb_movies_details_item, parent, false))
        holder.vodPlayBtn.setOnClickListener { eventListener.playButtonClickEvent(it) }
        holder.vodPlayBtn.setOnKeyListener { v, keyCode, event -> eventListener.playButtonKeyEvent(v, keyCode, event) }
        holder.vodTrailerBtn.setOnClickListener { eventListener.trailerButtonClickEvent(it) }
        holder.vodTrailerBtn.setOnKeyListener { v, keyCode, event -> eventListener.parentOnKeyEvent(v, keyCode, event) }
        holder.vodFavBtn.setOnClickListener { eventListener.addFavoriteClickEvent(it) }
        holder.vodFavBtn.setOnKeyListener { v, keyCode, event -> eventListener.parentOnKeyEvent(v, keyCode, event) }
        holder.vodbackBtn.setOnClickListener { eventListener.backButtonClickEvent(it) }
        return holder
    }

    override fun onBindViewHolder(holder: SampleViewHolder, position: Int) {
        holder.setData(getItem(position), position == selectedPosition)
        if (position == selectedPosition) eventListener.formBackStageImageView(holder.vodBgImage)
    }

    fun getMovie(position: Int): Movie? = if (position in 0 until itemCount) getItem(position) else null
}
