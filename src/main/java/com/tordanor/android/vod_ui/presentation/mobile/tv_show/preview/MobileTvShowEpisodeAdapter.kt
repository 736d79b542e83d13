/*
 * Shows a paged list of TV-show episodes, diffing rows first by episode id and then by full
 * equality, so an episode that keeps its id but changes content is rebound in place. The poster
 * URL, painter and long-click listener are stored fields. posterUrl is read only in
 * onCreateViewHolder, so a new URL reaches only holders created after it is set. Tapping a loaded
 * row hands its episode to switchEpisode.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview

import android.view.View
import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode

class MobileTvShowEpisodeAdapter(private val switchEpisode: (TvShowEpisode) -> Unit) :
        PagedListAdapter<TvShowEpisode, RecyclerView.ViewHolder>(DiffCallback) {
    private var longClick: View.OnLongClickListener? = null

    companion object {
        val DiffCallback = object : DiffUtil.ItemCallback<TvShowEpisode>() {
            override fun areItemsTheSame(oldItem: TvShowEpisode, newItem: TvShowEpisode): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: TvShowEpisode, newItem: TvShowEpisode): Boolean {
                return oldItem == newItem
            }
        }
    }

    private var posterUrl: String? = null
    private val DATA_VIEW_TYPE = 1
    private val FOOTER_VIEW_TYPE = 2

    private var painter: ViewsFabric.BaseMobViewPainter? = null
    fun setPainter(painter: ViewsFabric.BaseMobViewPainter) {
        this.painter = painter
    }

    fun setPosterUrl(posterUrl: String?) {
        this.posterUrl = posterUrl
    }

    /**
     * viewType is ignored, so every row, including any placeholder, gets an episode holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileTvShowEpisodeHolder.create(parent, painter, posterUrl)
    }

    /**
     * Null items, which a PagedList uses as placeholders while a page loads, are bound with empty
     * data and have any earlier click listener cleared.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileTvShowEpisodeHolder).bind(getItem(position))
        holder.itemView.isLongClickable = true
        holder.itemView.setOnLongClickListener(longClick)
        if (getItem(position) != null) {
            holder.itemView.setOnClickListener {
                // The item is read again when the tap happens, using the holder's current
                // position in the adapter.
                val current = holder.adapterPosition
                if (current == RecyclerView.NO_POSITION) return@setOnClickListener
                val episode = getItem(current) ?: return@setOnClickListener
                switchEpisode.invoke(episode)
            }
        } else {
            holder.itemView.setOnClickListener(null)
        }
    }

    /**
     * Always returns DATA_VIEW_TYPE, so only one row layout is ever used.
     */
    override fun getItemViewType(position: Int): Int {
        return DATA_VIEW_TYPE
    }

    fun setLongClick(episodeLongClick: View.OnLongClickListener) {
        this.longClick = episodeLongClick
    }
}
