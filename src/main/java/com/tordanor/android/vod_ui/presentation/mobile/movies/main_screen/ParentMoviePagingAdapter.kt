/*
 * Shows a vertical, paged list of category rows, each holding a horizontal list of movies. The
 * parents list is split into pages for the base paging adapter. Each row sizes its inner list from
 * the window height, and all inner lists share one view pool. When a row's children end with a
 * VodSeeAllItem, that item is removed from the displayed list and the see-all label is shown
 * instead. The attach and detach hooks repeat this check so the label matches its row. Clicks from
 * cards and labels are passed to the MovieContentEventListener.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.main_screen

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingAdapterForRowsRecycleType
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.showedName
import com.tordanor.android.vod_ui.R

class ParentMoviePagingAdapter(
    var parents: List<ParentModel>,
    private val eventListener: MovieContentEventListener,
    private val windowsHeight: Int,
    pagingEventListener: SimplePagingEventListener,
    targetPosition: Int,
    pageSize: Int
) : SimplePagingAdapterForRowsRecycleType<ParentMoviePagingAdapter.ViewHolder>(
    pageSize,
    pagingEventListener,
    splitListByPages(parents, pageSize),
    targetPosition
) {

    /**
     * One pool for every row's inner list, so movie card views can be reused across rows.
     */
    private val viewPool = RecyclerView.RecycledViewPool()

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val textView: AppCompatTextView = itemView.findViewById(R.id.textView)
        val recyclerView: RecyclerView = itemView.findViewById(R.id.rv_child)
        val seeAll: AppCompatTextView = itemView.findViewById(R.id.mobile_movies_see_all)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.movie_parent_recycler,
            parent,
            false
        )
        // Divisor for the inner list height. For example, a windowsHeight of 1960 on a narrow
        // phone gives 1960 / 4.9 = 400 px.
        val childCount =
            if (parent.resources.getBoolean(R.bool.is_phone_less_then_600dp)) 4.9 else 3.9
        return ViewHolder(view).also {
            val layoutParams = it.recyclerView.layoutParams
            layoutParams.height = (windowsHeight / childCount).toInt()
            it.recyclerView.layoutParams = layoutParams
        }
    }

    /**
     * Counts every parent in the current parents list, which is a var and may be replaced.
     */
    override fun getItemCount(): Int = parents.size

    /**
     * Checks the row's last child again on attach, because detach always hides the label.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        val lastElement =
            parents.getOrNull(holder.adapterPosition)?.children?.lastOrNull()
        if (lastElement is VodSeeAllItem) holder.seeAll.visibility = View.VISIBLE else holder.seeAll.visibility =
            View.GONE
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        holder.seeAll.visibility = View.GONE
        super.onViewDetachedFromWindow(holder)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val parent = parents[position]
        holder.textView.text = parent.category.showedName(
            allCategoryCaption = holder.textView.context.getString(R.string.all_category_caption),
            lastAddedCaption = holder.textView.context.getString(R.string.last_added_caption)
        )
        // A new horizontal layout manager is made on every bind. initialPrefetchItemCount lets
        // nested prefetch prepare up to 36 inner items when the row comes near the screen.
        val linearLayoutManager =
            LinearLayoutManager(holder.recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        linearLayoutManager.initialPrefetchItemCount = 36
        var children = parent.children
        // Holds the last child, or null when children is null or empty (lastIndex is -1).
        val seeAllItem = children?.lastIndex
            ?.let { if (it == -1) null else children?.get(it) }
        if (seeAllItem is VodSeeAllItem) {
            // dropLast returns a new list, so parent.children keeps the see-all item for later
            // attach checks.
            children = children?.dropLast(1)
            holder.seeAll.visibility = View.VISIBLE
        } else {
            holder.seeAll.visibility = View.GONE
        }
        // Every row gets the same listener instance; only the clicked view is passed on.
        holder.seeAll.setOnClickListener(seeAllClickListener)
        for (child in children ?: emptyList()) {
            child is MovieCategory
        }

        // A new ChildMovieAdapter is made on every bind, and null children become an empty list.
        holder.recyclerView.apply {
            layoutManager = linearLayoutManager
            adapter =
                ChildMovieAdapter((children ?: emptyList()), vodClickListener, windowsHeight)
            setRecycledViewPool(viewPool)
        }
        super.onBindViewHolder(holder, position)
    }


    /**
     * Shared by all rows; it forwards a click on any movie card to chooseVod with that card's
     * view.
     */
    private val vodClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            eventListener.chooseVod(view)
        }
    }

    /**
     * Shared by every row's label, so the clicked view is the only row context that seeAllEvent
     * receives.
     */
    private val seeAllClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            eventListener.seeAllEvent(view)
        }
    }
}
