/*
 * Backs the set-top-box movie category list: setItems copies categories into an internal list and
 * refreshes every row, and each row is built by StbCategoryViewHolder with one shared click
 * listener and the caller's key listener. Clicks and attachment to the window are forwarded to the
 * categoryClicklistener. So setListener must be called before any row is clicked or attached, or
 * reading the lateinit listener throws.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.category

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.movies.entity.MovieCategory

class StbCategoryAdapter(private val categoryItemPainter: ViewsFabric.BaseStbViewPainter, private val categoryKeyListener: View.OnKeyListener) :
        RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private var items: MutableList<MovieCategory>? = mutableListOf()
    private lateinit var listener: categoryClicklistener
    /**
     * One instance is shared by every row; it passes only the clicked view on, so the listener
     * must work out which category the view shows.
     */
    private val categoryClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            listener.chooseCategory(view)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return StbCategoryViewHolder.create(parent, categoryItemPainter, categoryClickListener, categoryKeyListener)
    }

    override fun getItemCount(): Int {
        return items!!.size
    }

    fun getItemByAdapterPosition(position: Int): MovieCategory? {
        return items?.get(position)
    }

    fun getPositionByItem(movieCategory: MovieCategory): Int? {
        // Returns -1 when the category is not in the list, since indexOf matches by equals.
        return items?.indexOf(movieCategory)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as StbCategoryViewHolder).bind(items?.get(position))
    }

    fun setItems(categoryList: List<MovieCategory>) {
        items?.clear()
        items?.addAll(categoryList)
        notifyDataSetChanged()
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Clears the highlight so a recycled row never comes back still selected; the listener
        // decides selection again when the row is attached.
        holder.itemView.isSelected = false
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        listener.setUpSelectedUnSelected(holder as StbCategoryViewHolder)
        super.onViewAttachedToWindow(holder)
    }

    fun setListener(listener: categoryClicklistener) {
        this.listener = listener
    }

    interface categoryClicklistener {
        fun chooseCategory(view: View)
        fun setUpSelectedUnSelected(holder: StbCategoryViewHolder)
        fun setUpUnSelected(holder: StbCategoryViewHolder)
    }
}
