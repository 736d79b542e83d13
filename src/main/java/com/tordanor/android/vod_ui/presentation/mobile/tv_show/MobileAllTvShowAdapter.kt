/*
 * Shows a paged list of TV shows as poster cards, where the paging list may hand onBindViewHolder
 * a null item for a row that has not loaded yet. Each card is built and filled by
 * MobileAllTvShowsHolder. A tap passes the show and 0 to moveToPreview. Recycled cards cancel
 * their pending Glide load, and DiffCallback lets the paged list tell moved rows from changed
 * ones.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show

import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.entity.TvShow

class MobileAllTvShowAdapter(
    val moveToPreview: (TvShow, Int) -> Unit
) : PagedListAdapter<TvShow, RecyclerView.ViewHolder>(DiffCallback) {

    /**
     * Stored by setPainter and handed to every holder created afterwards, so holders created
     * before setPainter get null.
     */
    private var painter: ViewsFabric.BaseMobViewPainter? = null
    private val DATA_VIEW_TYPE = 1
    private val FOOTER_VIEW_TYPE = 2

    fun setPainter(painter: ViewsFabric.BaseMobViewPainter) {
        this.painter = painter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileAllTvShowsHolder.create(parent, painter)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileAllTvShowsHolder).bind(getItem(position))

        // A null item is a row not yet loaded; it is still bound with a blank caption and the
        // fallback image, but it gets no click listener.
        if (getItem(position) != null) {
            holder.itemView.setOnClickListener {
                val current = holder.adapterPosition
                if (current != RecyclerView.NO_POSITION) {
                    getItem(current)?.let { moveToPreview.invoke(it, 0) }
                }
            }
        } else {
            holder.itemView.setOnClickListener(null)
        }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileAllTvShowsHolder) {
            // Clearing the target cancels its image request, so a late load cannot land on a card
            // already rebound to another show.
            GlideApp.with(holder.target.view).clear(holder.target)
        }
        super.onViewRecycled(holder)
    }

    /**
     * Every row reports the same type, so onCreateViewHolder never needs to look at viewType.
     */
    override fun getItemViewType(position: Int): Int {
        return DATA_VIEW_TYPE
    }

    companion object {
        val DiffCallback = object : DiffUtil.ItemCallback<TvShow>() {

            // Identity rests on id alone, so a show whose other fields change keeps its row and is
            // only rebound after the equals check below.
            override fun areItemsTheSame(oldItem: TvShow, newItem: TvShow): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: TvShow, newItem: TvShow): Boolean {
                return oldItem == newItem
            }
        }
    }
}
