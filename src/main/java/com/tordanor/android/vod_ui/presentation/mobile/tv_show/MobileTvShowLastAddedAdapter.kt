/*
 * Holds a small list of recently added TV shows that is always replaced as a whole. setItems and
 * clearData rebuild the list and redraw every row through notifyDataSetChanged. A tap passes the
 * show with -1 to moveToPreview, where the paged grid passes 0. Two linear scans let callers find
 * a show's row or the show itself by id.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show

import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.entity.TvShow

class MobileTvShowLastAddedAdapter(val moveToPreview: (TvShow, Int) -> Unit) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var painter: ViewsFabric.BaseMobViewPainter? = null
    /**
     * setItems copies the caller's elements into this list, so later changes to the caller's list
     * do not show up here.
     */
    private var items: MutableList<TvShow> = mutableListOf()

    fun setPainter(painter: ViewsFabric.BaseMobViewPainter) {
        this.painter = painter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileTvShowLastAddedHolder.create(parent, painter)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileTvShowLastAddedHolder).bind(items[position])
        // position is captured when the row is bound; since the list only changes through full
        // redraws, every row is rebound after any change.
        holder.itemView.setOnClickListener { moveToPreview.invoke(items[position], -1) }
    }

    fun setItems(items: List<TvShow>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Matches by id and returns the first matching index, or -1 if none matches; for example,
     * items with ids [5, 9] give 1 for a show with id 9.
     */
    fun getItemPosition(item: TvShow): Int {
        for (index in items.indices) {
            if (items[index].id == item.id) {
                return index
            }
        }
        return -1
    }

    /**
     * Uses the same id scan, returning null when nothing matches or the list is empty.
     */
    fun getItemById(id: Int) : TvShow? {
        for (tvShow in items) {
            if (tvShow.id == id) {
                return tvShow
            }
        }
        return null
    }
}
