/*
 * Feeds a RecyclerView with catchup channel rows held in one mutable list. setItems and clearData
 * replace the list wholesale and each ends in a full refresh. All rows share one click listener,
 * so callers map a clicked row back to its item through the lookup methods.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.channels

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class MobileCatchupChannelsAdapter(private val catchupClickListener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<Catchup>()
    private var painter: ViewsFabric.BaseMobViewPainter? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileCatchupChannelViewHolder.create(parent)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * An out-of-range position, such as -1 for a row no longer in the adapter, throws
     * IndexOutOfBoundsException.
     */
    fun getItemByAdapterPosition(position: Int): Catchup {
        return items[position]
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The listener only receives the view, so its handler has to work out the item from the
        // row's position.
        holder.itemView.setOnClickListener(catchupClickListener)
        (holder as MobileCatchupChannelViewHolder).bind(items[position])
    }

    fun setItems(catchups: List<Catchup>) {
        items.clear()
        items.addAll(catchups)
        notifyDataSetChanged()
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileCatchupChannelViewHolder) {
            // Clearing the holder's target cancels a logo load still in flight, so it cannot land
            // on a row that now shows another channel.
            GlideApp.with(holder.target.view).clear(holder.target)
        }
        super.onViewRecycled(holder)
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    fun getItemPosition(catchup: Catchup): Int {
        // Matching uses Catchup equality and returns -1 when no item matches.
        return items.indexOf(catchup)
    }

    fun getItemById(id: Int): Catchup? {
        // Returns the first item with that id, or null if there is none.
        return items.find { it.id == id }
    }

    fun setPainter(mobileCatchupPainter: ViewsFabric.BaseMobViewPainter) {
        painter = mobileCatchupPainter
    }
}
