/*
 * Shows the list of movie categories and reports taps and attach events back to a single
 * CategoryEventListener. The adapter keeps its own list, which setItems and clearData replace, and
 * looks entries up by id or by position. Every row shares one click handler that passes the tapped
 * view to the listener. setListener must be called before any row is tapped or attached, because
 * the listener is lateinit. Selection styling is split between the two sides: the listener
 * restyles a row when it attaches, and the adapter clears the selected flag when it detaches.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.category

import android.view.View
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.movies.entity.MovieCategory

class MobileMoviesCategoryAdapter(private val viewFabric: ViewsFabric) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The host implements this to react to a tap and to decide which attached holder looks
     * selected.
     */
    interface CategoryEventListener {
        fun chooseCategory(view: View)

        fun setUpSelectedHolder(holder: MobileMoviesCategoryViewHolder)

        fun setUpUnSelectedHolder(holder: MobileMoviesCategoryViewHolder)
    }

    /**
     * Adapter-owned list, so later changes to the caller's list do not show here until setItems
     * runs again.
     */
    private var items: MutableList<MovieCategory> = ArrayList()
    private lateinit var listener: CategoryEventListener
    /**
     * One instance is shared by every row, so the listener works out which category was tapped
     * from the view alone.
     */
    private val clickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            listener.chooseCategory(view!!)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        var holder = MobileMoviesCategoryViewHolder.create(parent, viewFabric)
        holder.itemView.setOnClickListener(clickListener)
        return holder
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileMoviesCategoryViewHolder).bind(items[position])
    }

    /**
     * Replaces the whole list, then redraws every row, because no finer change events are sent.
     */
    fun setItems(categoryList: List<MovieCategory>) {
        items.clear()
        items.addAll(categoryList)
        notifyDataSetChanged()
    }

    fun setListener(listener: CategoryEventListener) {
        this.listener = listener
    }

    fun clearData() {
        items.clear()
        notifyDataSetChanged()
    }

    /**
     * Compares by id and returns the first match, or -1 if there is none; for ids [5, 7, 9] and a
     * category with id 7 it returns 1.
     */
    fun getItemPosition(movieCategory: MovieCategory): Int {
        var i = 0
        items.forEach {
            if (movieCategory.id == it.id) {
                return i
            }
            i++
        }
        return -1
    }

    /**
     * Linear search by id that returns null when no category has that id.
     */
    fun getItemById(id: Int): MovieCategory? {
        items.forEach {
            if (it.id == id) return it
        }
        return null
    }

    /**
     * Throws IndexOutOfBoundsException when the position is outside the current list.
     */
    fun getItemByPosition(position: Int) = items[position]

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        // Lets the listener mark the row as selected or unselected each time it comes on screen,
        // since recycled rows keep no selection state of their own.
        listener.setUpSelectedHolder(holder as MobileMoviesCategoryViewHolder)
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        // Clears the highlight so a reused view does not carry its old selection onto another
        // category.
        holder.itemView.isSelected = false
        super.onViewDetachedFromWindow(holder)
    }
}
