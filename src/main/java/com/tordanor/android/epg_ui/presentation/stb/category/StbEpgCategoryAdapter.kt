/*
 * Feeds the EPG category row: it keeps its own copy of the category list, binds each entry through
 * StbEpgCategoryViewHolder, and reports clicks and window attach and detach events to a
 * CategoryEventListener. setListener must be called before any view is bound or attached, because
 * listener is lateinit and is used there without a check. Lookups by item or by id scan the list
 * linearly and return -1 or null when nothing matches.
 */
package com.tordanor.android.epg_ui.presentation.stb.category

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.epg_ui.R

class StbEpgCategoryAdapter(private val categoryKeyListener: View.OnKeyListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private lateinit var listener: CategoryEventListener
    private var items: MutableList<TvCategory>? = ArrayList()
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StbEpgCategoryViewHolder.create(parent, categoryKeyListener)
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Edge items hand focus over to the EPG grid
        holder.itemView.nextFocusLeftId = if (position == 0) R.id.stb_epg_list_grid else View.NO_ID
        // In a one-item list the same view gets both a left and a right focus target.
        holder.itemView.nextFocusRightId = if (position == itemCount - 1) R.id.stb_epg_list_grid else View.NO_ID
        (holder as StbEpgCategoryViewHolder).bind(items?.get(position), listener)
    }

    /**
     * Copies categoryList into the adapter's own list, so later changes to the caller's list show
     * only after another setItems call, and every row is rebound.
     */
    fun setItems(categoryList: List<TvCategory>) {
        items?.clear()
        items?.addAll(categoryList)
        notifyDataSetChanged()
    }

    /**
     * Matches by id, not by equality. For example, with ids [5, 7, 9] and a category whose id is
     * 7, it returns 1.
     */
    fun getPositionByItem(tvCategory: TvCategory): Int {
        items?.let { items ->
            for ((index, item) in items.withIndex()) {
                if (tvCategory.id == item.id) {
                    return index
                }
            }
            return -1
        } ?: run { return -1 }
    }

    fun setListener(listener: CategoryEventListener) {
        this.listener = listener
    }

    fun getItemById(i: Int): TvCategory? {
        return items?.let {
            for (tvCategory in items!!) {
                if (tvCategory.id == i) {
                    return tvCategory
                }
            }
            return null
        } ?: run { return null }
    }

    /**
     * Attach and detach, not bind, are what notify the listener, so it hears about each holder as
     * it enters and leaves the window, recycled holders included.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        listener.setUpSelectedHolder(holder as StbEpgCategoryViewHolder)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        listener.setUpUnSelectedHolder(holder as StbEpgCategoryViewHolder)
        super.onViewDetachedFromWindow(holder)
    }

    interface CategoryEventListener {
        fun `switch`(tvCategory: TvCategory)
        fun setUpSelectedHolder(holder: StbEpgCategoryViewHolder)
        fun setUpUnSelectedHolder(holder: StbEpgCategoryViewHolder)
    }
}
