/*
 * Shows a vertical list of category rows, each holding its own horizontal RecyclerView of that
 * category's children. submitList copies the rows into the adapter's own list and hands a
 * page-split copy to the inherited paging engine. onBindViewHolder sets the caption, turns a
 * trailing LiveSeeAllItem into the separate see-all button, and attaches a fresh
 * MobileTvRowsInternalAdapter. All inner rows share one RecycledViewPool, and clicks from tiles
 * and buttons go to the TvContentEventListener.
 */
package com.tordanor.android.tv_ui.presentation.mobile.rows

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_core.LiveSeeAllItem
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingAdapterForRowsRecycleDynamicType
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.tv_ui.R

class MobileTvRowsAdapter(
        val eventListener: TvContentEventListener,
        val windowsWidth: Int
) : SimplePagingAdapterForRowsRecycleDynamicType<MobileTvRowsAdapter.ViewHolder>() {

    /**
     * Stays null until the first submitList, and getItemCount reports 0 while it is null.
     */
    private var parents: MutableList<MobileTvRowsDataModel>? = null
    /**
     * Set on every inner RecyclerView, so channel tile views scrolled out of one row can be reused
     * by another.
     */
    private val viewPool = RecyclerView.RecycledViewPool()
    private val channelClickListener: View.OnClickListener = View.OnClickListener { view -> eventListener.chooseItem(view) }
    private val seeAllClickListener: View.OnClickListener = View.OnClickListener { view -> eventListener.seeAllEvent(view) }

    fun submitList(parents: List<MobileTvRowsDataModel>, pagingEventListener: SimplePagingEventListener?, targetPosition: Int, pageSize: Int) {
        // The paging engine gets the rows split into chunks of pageSize, together with the
        // position to target.
        initPagingEngine(splitListByPages(parents, pageSize), targetPosition, pageSize, pagingEventListener)
        if (this.parents == null) {
            this.parents = ArrayList()
        }
        // Copying into the adapter's own list means later changes to the caller's list don't
        // change what is shown until the next submit.
        this.parents!!.clear()
        this.parents!!.addAll(parents)
        notifyDataSetChanged()
    }

    fun items(): List<MobileTvRowsDataModel>? {
        return parents
    }

    /**
     * Only the shared pool is emptied; the rows stay, and notifyDataSetChanged rebinds them with
     * newly created tile views.
     */
    fun clearData() {
        viewPool.clear()
        notifyDataSetChanged()
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView = itemView.findViewById(R.id.rv_child)
        val textView: AppCompatTextView = itemView.findViewById(R.id.textView)
        val seeAll: AppCompatTextView = itemView.findViewById(R.id.mobile_tv_see_all)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemLayout = LayoutInflater.from(parent.context).inflate(R.layout.mobile_tv_rows_layout, parent, false)
        // Row height is derived from the window width: for a windowsWidth of 1080 on a small
        // phone, 1080 / 3.2 * 0.75 = 253 pixels.
        val heightRatio = if (parent.resources.getBoolean(R.bool.is_phone_less_then_600dp)) 3.2 else 8.2
        val viewHolder = ViewHolder(itemLayout)
        val layoutParams = viewHolder.recyclerView.layoutParams
        layoutParams.height = (windowsWidth / heightRatio * 0.75).toInt()
        viewHolder.recyclerView.layoutParams = layoutParams

        return viewHolder
    }

    override fun getItemCount(): Int {
        return if (parents == null) 0 else parents!!.size
    }

    /**
     * Detach always hides the button, so it has to be shown again here from the row's current last
     * child.
     */
    override fun onViewAttachedToWindow(holder: ViewHolder) {
        val parentItem = parents?.getOrNull(holder.adapterPosition)
        val baseNameEntity = parentItem?.children?.lastOrNull()
        if (baseNameEntity is LiveSeeAllItem) {
            holder.seeAll.visibility = View.VISIBLE
        } else {
            holder.seeAll.visibility = View.GONE
        }
        super.onViewAttachedToWindow(holder)
    }

    override fun onViewDetachedFromWindow(holder: ViewHolder) {
        holder.seeAll.visibility = View.GONE
        super.onViewDetachedFromWindow(holder)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val parentItem = parents?.get(position)

        holder.textView.text = parentItem?.category?.let {
            it.showedName(null,
                    holder.textView.context.getString(R.string.all_category_caption),
                    holder.textView.context.getString(R.string.others_category_caption))
        }
        // Every bind creates a new layout manager and a new inner adapter, so a recycled holder
        // never keeps the previous row's children.
        val layoutManager = LinearLayoutManager(holder.recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
        // Lets the nested row prefetch up to 36 tiles when it is about to scroll into view.
        layoutManager.initialPrefetchItemCount = 36
        var children = parentItem?.children
        val baseNameEntity = parentItem?.children?.lastOrNull()
        if (baseNameEntity is LiveSeeAllItem) {
            // The trailing "see all" item is shown as a separate button, not as a row element
            children = children?.dropLast(1)
            holder.seeAll.visibility = View.VISIBLE
        } else {
            holder.seeAll.visibility = View.GONE
        }
        // The listener receives the button view, so the event listener has to work out the row
        // from that view.
        holder.seeAll.setOnClickListener(seeAllClickListener)
        holder.recyclerView.apply {
            this.layoutManager = layoutManager
            // The inner adapter receives windowsWidth and uses it to size each tile, so tile width
            // and row height both scale with the same value.
            var additionalAdapter = MobileTvRowsInternalAdapter(children ?: listOf(), channelClickListener, windowsWidth)
            adapter = additionalAdapter
            setRecycledViewPool(viewPool)
        }
        super.onBindViewHolder(holder, position)
    }

    fun clearViewPool() {
        viewPool.clear()
    }
}
