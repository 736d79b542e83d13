/*
 * Shows TV categories in a RecyclerView and reports clicks, attaches and lookups back to one
 * CategoryEventListener. setItems replaces the list contents in place and redraws everything. Each
 * row is built by MobileEpgCategoryViewHolder with a shared click listener. setListener must be
 * called before any row is clicked or attached, because the listener is lateinit.
 */
package com.tordanor.android.epg_ui.presentation.mobile.category

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class MobileEpgCategoryAdapter(val viewFabric: ViewsFabric) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Nullable in type but created non-null and never reassigned here, so the throws in
     * getItemCount and getItemByPosition do not fire.
     */
    private var items: MutableList<TvCategory>? = mutableListOf()
    private lateinit var listener: CategoryEventListener

    /**
     * One shared instance for all rows. It reads the listener only at click time, so a listener
     * set later is still used.
     */
    private val categoryClickListener = View.OnClickListener { listener.switch(it) }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileEpgCategoryViewHolder.create(parent, viewFabric, categoryClickListener)
    }

    override fun getItemCount(): Int {
        return items?.size ?: throw NullPointerException()
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileEpgCategoryViewHolder).bind(items?.get(position))
    }

    fun setItems(categoryList: List<TvCategory>) {
        items?.clear()
        items?.addAll(categoryList)
        notifyDataSetChanged()
    }

    /**
     * Matches on id rather than object identity. The return inside forEachIndexed leaves the whole
     * function, so the first match wins, e.g. ids [3,7,7] with id 7 gives 1. If nothing matches,
     * the result is -1.
     */
    fun getPositionByItem(tvCategory: TvCategory): Int {
        var position = -1
        items?.forEachIndexed { index, category ->
            if (tvCategory.id == category.id) {
                position = index
                return position
            }
        }
        return position
    }

    fun getItemByPosition(position: Int): TvCategory = items?.get(position) ?: throw NullPointerException()

    fun setListener(listener: CategoryEventListener) {
        this.listener = listener
    }

    interface CategoryEventListener {
        fun switch(view: View)
        fun setUpSelectedHolder(holder: MobileEpgCategoryViewHolder)
        fun setUpUnSelectedHolder(holder: MobileEpgCategoryViewHolder)
    }

    fun getItemById(id: Int): TvCategory? {
        return items?.firstOrNull { it.id == id }
    }

    /**
     * Lets the listener mark the holder as selected when it comes on screen. This needs
     * setListener to have been called first.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        listener.setUpSelectedHolder(holder as MobileEpgCategoryViewHolder)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Clears the selected flag so a recycled row does not reappear highlighted.
        holder.itemView.isSelected = false
        super.onViewDetachedFromWindow(holder)
    }
}
