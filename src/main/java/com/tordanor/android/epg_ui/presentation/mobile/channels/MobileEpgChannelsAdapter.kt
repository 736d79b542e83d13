/*
 * Pages EpgItem rows into the mobile EPG channel column, binding each through
 * MobileEpgChannelViewHolder. DiffUtil matches rows by channel id. In ALL_CONTENT mode, the
 * selection highlight is recomputed on every attach through channelSelectedLambda. Position
 * lookups search the loaded page list first and then an optional full channel list. clearData
 * invalidates the current data source so paging reloads.
 */
package com.tordanor.android.epg_ui.presentation.mobile.channels

import android.view.View
import android.view.ViewGroup

import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_core.EpgModel
import com.tordanor.android.epg_core.entity.EpgItem

class MobileEpgChannelsAdapter(
    private val epgClickListener: View.OnClickListener,
    private val channelSelectedLambda: (channelId: Int) -> Boolean,
    private val uiState: EpgModel.UI_STATE
) : PagedListAdapter<EpgItem, RecyclerView.ViewHolder>(diffCallback) {
    /**
     * Set through setChannelsList and read only as the fallback in getPositionByChannelId.
     */
    private var channelsList: List<BaseChannel>? = null

    /**
     * Must be set through setPainter before the first onCreateViewHolder, or reading it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileEpgChannelViewHolder.create(parent, painter)
    }

    /**
     * Returns null for positions whose page is not loaded yet.
     */
    fun getItemByAdapterPosition(position: Int): EpgItem? {
        return getItem(position)
    }

    // Falls back to the full channel list when the channel isn't in the paged list
    fun getPositionByChannelId(channelId: Int): Int {
        // If the id is not in the paged list, the index restarts at 0. For example, id 7 at slot 2
        // of channelsList returns 2, an index into that list rather than an adapter position.
        // Returns -1 when the id is not found or both lists are null.
        val list = getCurrentList()

        var index = 0
        if (list != null) {
            list.forEach {
                // Null placeholder entries still advance the index, so a match returns its adapter
                // position.
                if (it != null && it.tvChannel != null && channelId == it.tvChannel!!.id) return index
                index++
            }
        }

        index = 0
        if (channelsList != null) {
            channelsList!!.forEach {
                if (channelId == it.id) return index
                index++
            }
            return -1
        } else return -1
    }

    /**
     * Clearing before recycling stops a late logo response from drawing into a view already reused
     * for another row.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileEpgChannelViewHolder) {
            GlideApp.with(holder.target.view).clear(holder.target)
        }
        super.onViewRecycled(holder)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every row shares one listener, which must work out the clicked row from the view it
        // receives.
        holder.itemView.setOnClickListener(epgClickListener)
        (holder as MobileEpgChannelViewHolder).bind(getItem(position))
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Selection is cleared on detach and recomputed on the next attach.
        holder.itemView.isSelected = false
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (uiState == EpgModel.UI_STATE.ALL_CONTENT) {
            val epgItem = if (holder.adapterPosition != RecyclerView.NO_POSITION) getItemByAdapterPosition(holder.adapterPosition) else null
            // An unloaded item passes -1, and the lambda decides whether that counts as selected.
            val channelId = if (epgItem != null && epgItem.tvChannel != null) epgItem.tvChannel!!.id else -1
            holder.itemView.isSelected = channelSelectedLambda(channelId)
        }
        super.onViewAttachedToWindow(holder)
    }

    fun setChannelsList(list: List<BaseChannel>?) {
        channelsList = list
    }

    fun clearData() {
        // Throws NullPointerException if no paged list has been submitted yet.
        val dataSource = getCurrentList()?.dataSource ?: throw NullPointerException()
        dataSource.invalidate()
    }

    fun setPainter(painter: ViewsFabric.BaseMobViewPainter) {
        this.painter = painter
    }

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<EpgItem>() {
            // Rows with the same channel id count as the same item, so changed contents trigger a
            // rebind, with equality checked through equals.
            override fun areItemsTheSame(oldItem: EpgItem, newItem: EpgItem): Boolean =
                    oldItem.tvChannel.id == newItem.tvChannel.id

            override fun areContentsTheSame(oldItem: EpgItem, newItem: EpgItem): Boolean =
                    oldItem == newItem
        }
    }
}
