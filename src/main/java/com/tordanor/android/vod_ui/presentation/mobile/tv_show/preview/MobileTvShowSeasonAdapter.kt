/*
 * Paged list adapter that shows TV show seasons. Items are matched by id and then compared by
 * equality. Each bound row gets the shared long-click listener and a click that switches to that
 * season. A row's selected state is set from the supplied predicate when it attaches to the window
 * and is cleared when it detaches.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview

import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason

class MobileTvShowSeasonAdapter(
    private val switchSeason: (TvShowSeason) -> Unit,
    var isSeasonSelected: (RecyclerView.ViewHolder) -> Boolean
) : PagedListAdapter<TvShowSeason, RecyclerView.ViewHolder>(diffCallback) {

    companion object {
        val diffCallback = object : DiffUtil.ItemCallback<TvShowSeason>() {
            override fun areItemsTheSame(oldItem: TvShowSeason, newItem: TvShowSeason): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: TvShowSeason, newItem: TvShowSeason): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Passed to each new holder when it is created.
     */
    private var painter: ViewsFabric.BaseMobViewPainter? = null

    fun setPainter(painter: ViewsFabric.BaseMobViewPainter) {
        this.painter = painter
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileTvShowSeasonHolder.create(parent, painter)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileTvShowSeasonHolder).bind(getItem(position))
        holder.itemView.isLongClickable = true
        // The listener is read at bind time, so calling setLongClick after binding only affects
        // rows bound later.
        holder.itemView.setOnLongClickListener(longClick)
        getItem(position)?.let {
            // A click is only attached when the slot is loaded; it switches to the item the row
            // was bound to.
            holder.itemView.setOnClickListener { _ -> switchSeason.invoke(it) }
        } ?: holder.itemView.setOnClickListener(null)
    }

    private var longClick: View.OnLongClickListener? = null

    fun setLongClick(seasonLongClick: View.OnLongClickListener) {
        longClick = seasonLongClick
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // The caller's predicate is checked again on every attach, so selection follows the
        // current choice as rows scroll back into view.
        holder.itemView.isSelected = isSeasonSelected(holder)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        holder.itemView.isSelected = false
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Every row uses the data type.
     */
    override fun getItemViewType(position: Int): Int {
        return DATA_VIEW_TYPE
    }

    private val DATA_VIEW_TYPE = 1
    private val FOOTER_VIEW_TYPE = 2
}
