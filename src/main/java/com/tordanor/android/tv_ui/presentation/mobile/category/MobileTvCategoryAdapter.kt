/*
 * Shows TV categories in a RecyclerView and leaves the selected look of each row to an outside
 * CategoryClicklistener. setData must run before the first row is created, attached or clicked,
 * because painter and listener are lateinit and are read at those points. setItems replaces the
 * whole list, and a click on any row reaches chooseCategory with only the clicked view.
 */
package com.tordanor.android.tv_ui.presentation.mobile.category

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

class MobileTvCategoryAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface CategoryClicklistener {
        fun setUpSelectedUnSelected(holder: MobileTvCategoryViewHolder)
        fun setUpUnSelected(holder: MobileTvCategoryViewHolder)
        fun chooseCategory(view: View)
    }

    private lateinit var painter: ViewsFabric.BaseMobViewPainter
    private lateinit var listener: CategoryClicklistener

    fun setData(painter: ViewsFabric.BaseMobViewPainter, listener: CategoryClicklistener) {
        this.painter = painter
        this.listener = listener
    }

    private val items: MutableList<TvCategory> = mutableListOf()

    /**
     * One listener instance is shared by every row, so the receiver gets only the view and must
     * work out the position itself.
     */
    private val categoryClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            listener.chooseCategory(view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileTvCategoryViewHolder.create(parent, painter, categoryClickListener)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileTvCategoryViewHolder).bind(items[position])
    }

    /**
     * The elements are copied into items, so later changes to categoryList are not shown until
     * setItems is called again.
     */
    fun setItems(categoryList: List<TvCategory>) {
        items.clear()
        items.addAll(categoryList)
        notifyDataSetChanged()
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Selection is cleared when a row leaves the window so a recycled view does not carry the old
     * highlight; on attach the listener decides it again.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        holder.itemView.isSelected = false
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        listener.setUpSelectedUnSelected(holder as MobileTvCategoryViewHolder)
        super.onViewAttachedToWindow(holder)
    }

    /**
     * Matches by id rather than by equality and returns the first matching index, or -1 when no
     * category matches.
     */
    fun getPositionByItem(previousCategory: TvCategory): Int {
        items.forEachIndexed { index, tvCategory -> if (previousCategory.id == tvCategory.id) return index }
        return -1
    }

    /**
     * Throws IndexOutOfBoundsException for any position outside 0 until itemCount.
     */
    fun getItemByAdapterPosition(newCategoryPosition: Int): TvCategory {
        return items[newCategoryPosition]
    }

}
