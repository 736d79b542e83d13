/*
 * Shows VOD search results in a RecyclerView. Every row is a MobileVodSearchHolder, and tapping a
 * row passes its Vod to the moveToPreview callback.
 */
package com.tordanor.android.vod_ui.presentation.mobile

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.Vod

class MobileVodSearchAdapter(val moveToPreview: (Vod) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Must be set before the first holder is created; otherwise null is passed to the holder
     * factory.
     */
    private var painter: ViewsFabric.BaseMobViewPainter? = null
    /**
     * The adapter's own list: setItems copies into it rather than keeping the caller's list.
     */
    private var items: MutableList<Vod> = mutableListOf()

    fun setPainter(painter: ViewsFabric.BaseMobViewPainter) {
        this.painter = painter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileVodSearchHolder.create(parent, painter)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        (holder as MobileVodSearchHolder).bind(item)
        // The listener is set again on every bind, so a recycled row opens the item it currently
        // shows.
        holder.itemView.setOnClickListener { moveToPreview(item) }
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileVodSearchHolder) {
            // Cancels the pending image load, so a late result cannot appear on a row reused for
            // another item.
            GlideApp.with(holder.target.view).clear(holder.target)
        }
        super.onViewRecycled(holder)
    }

    fun setItems(items: List<Vod>) {
        this.items.clear()
        this.items.addAll(items)
        // The whole list is redrawn, with no per-item change animations.
        notifyDataSetChanged()
    }

    fun clearData() {
        this.items.clear()
        notifyDataSetChanged()
    }

}
