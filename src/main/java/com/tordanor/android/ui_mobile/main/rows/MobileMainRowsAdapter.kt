/*
 * Drives the vertical list of main-screen rows. Each MobileMainRowsDataModel becomes one item with
 * a title, an optional "see all" label and a nested horizontal RecyclerView. submitList replaces
 * the data and forces a full rebind. onBindViewHolder then builds a fresh
 * MobileMainRowsInternalAdapter for each row, passing it the children, the shared click listener,
 * the window size and the row type. Clicks from every nested row are routed to the single
 * eventListener. Both bind and attach decide whether the see-all label is visible by checking
 * whether the row's last child is a LiveSeeAllItem.
 */
package com.tordanor.android.ui_mobile.main.rows

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.MainPageRowType
import com.tordanor.android.base_core.domain.tv_core.LiveSeeAllItem
import com.tordanor.android.ui_mobile.R

class MobileMainRowsAdapter(val eventListener: MainContentEventListener?, val windowsWidth: Int, val windowsHeight: Int) :
    RecyclerView.Adapter<MobileMainRowsAdapter.ViewHolder>() {
    /**
     * Stays null until the first submitList. getItemCount treats null as zero rows, and items()
     * can return null.
     */
    private var parents: MutableList<MobileMainRowsDataModel>? = null

    private val viewPool = RecyclerView.RecycledViewPool()

    /**
     * One listener is shared by every nested adapter, and clicks are dropped when no eventListener
     * was given.
     */
    private val onClickListener = View.OnClickListener { view ->
        if (eventListener != null) {
            eventListener.chooseItem(view)
        }
    }

    /**
     * Copies the elements into the adapter's own list, so later structural changes to the caller's
     * list don't affect the shown rows; an empty list leaves zero rows.
     */
    fun submitList(parents: List<MobileMainRowsDataModel>) {
        if (this.parents == null) this.parents = mutableListOf()

        this.parents?.clear()
        this.parents?.addAll(parents)

        notifyDataSetChanged()
    }

    fun items() = this.parents

    /**
     * Leaves parents untouched, so after the rebind the same rows appear again.
     */
    fun clearData() {
        viewPool.clear()
        notifyDataSetChanged()
    }

    @androidx.annotation.NonNull
    override fun onCreateViewHolder(@androidx.annotation.NonNull parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.mobile_main_rows_layout, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return parents?.size ?: 0
    }

    override fun onViewAttachedToWindow(holder: ViewHolder) {
        // Attach re-checks the see-all label because detach always hides it. For example, a row
        // whose children end in a LiveSeeAllItem gets its label back when it scrolls into view
        // again.
        val item = parents?.get(holder.adapterPosition)
        val last = item?.children?.let { if (it.isNotEmpty()) it.last() else null }
        if (last is LiveSeeAllItem) {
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

    override fun onBindViewHolder(@androidx.annotation.NonNull holder: ViewHolder, position: Int) {
        parents?.get(position)?.let { dataHolder ->
            val type = dataHolder.type
            var title = holder.itemView.context.getTitleByType(type)
            // Row types that have no header string get an empty title, and the title view is then
            // removed from layout.
            if (title.isNotEmpty()) holder.textView.visibility = View.VISIBLE else holder.textView.visibility = View.GONE
            holder.textView.text = title

            val layoutManager = LinearLayoutManager(holder.recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            // When this horizontal list appears inside the outer list, it may prefetch up to 36
            // items.
            layoutManager.initialPrefetchItemCount = 36

            // A trailing LiveSeeAllItem is shown as the "see all" label instead of a row item
            var entities = dataHolder?.children
            // For children [a, b, seeAll] the row shows a and b plus the label. For a null or
            // empty list nothing is dropped and the label stays hidden.
            var last = entities?.lastOrNull()
            if (last is LiveSeeAllItem) {
                entities = entities?.dropLast(1)
                holder.seeAll.visibility = View.VISIBLE
            } else {
                holder.seeAll.visibility = View.GONE
            }

            with(holder.recyclerView) {
                setHasFixedSize(true)
                this.layoutManager = layoutManager
                // A new inner adapter is created on every bind, so a recycled holder never keeps
                // the previous row's items.
                val internalAdapter = MobileMainRowsInternalAdapter(entities ?: emptyList(), onClickListener, windowsHeight, windowsWidth, dataHolder.type)
                adapter = internalAdapter
            }
        }
    }

    fun clearViewPool() {
        viewPool.clear()
    }

    /**
     * Maps each known row type to its header string resource; any other type falls through to the
     * empty string.
     */
    private fun Context.getTitleByType(type: MainPageRowType): String {
        val title = when (type) {
            MainPageRowType.TV_RECENTLY_WATCHED -> this.getString(R.string.mainscreen_tv_part_recently_watched_header)
            MainPageRowType.CATCHUPS_RECENTLY_WATCHED -> this.getString(R.string.mainscreen_tv_part_catchups_header)
            MainPageRowType.TV_SHOW_LAST_ADDED -> this.getString(R.string.mainscreen_vod_part_tv_show_last_added_header)
            MainPageRowType.MOVIES_WATCHED -> this.getString(R.string.mainscreen_vod_part_movie_watched_header)
            MainPageRowType.VOD_CONTINUE_WATCHING -> this.getString(R.string.mainscreen_vod_part_continue_watching_header)
            MainPageRowType.MOVIES_LAST_ADDED -> this.getString(R.string.mainscreen_vod_part_movies_last_added_header)
            else -> ""
        }
        return title
    }

    /**
     * Looks up the nested list, the title and the see-all label once for each inflated row layout.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val recyclerView: RecyclerView
        val textView: AppCompatTextView
        val seeAll: AppCompatTextView

        init {
            recyclerView = itemView.findViewById(R.id.mobile_main_rows_layout_rv_child)
            textView = itemView.findViewById(R.id.mobile_main_rows_layout_title)
            seeAll = itemView.findViewById(R.id.mobile_main_rows_layout_see_all)
        }
    }

}
