/*
 * Feeds a RecyclerView in which each row is one page of up to 16 channels, kept in a map from page
 * index to that page's list and replaced wholesale by setItems. Every channel view created for a
 * row sends clicks to the item listener through the ChannelItem in its tag, passes D-pad keys to
 * the shared key listener and records its bounds when focused. A PagedList attached by
 * setPagedList is asked to load around each bound page, and around the position from
 * getPurposePositionLambda when items arrive; clearData detaches it and resets the focus state.
 */
package com.tordanor.android.tv_ui.presentation.stb.custom_grid

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup

import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.getPageByPositionZeroStartedStyle
import com.tordanor.android.base_core.getStartPagePosition
import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.tv_ui.R

class TvLiveParentAdapter(itemClickListener: (ChannelItem) -> Unit, var onChildItemDpadKeyListener: View.OnKeyListener) :
    RecyclerView.Adapter<TvLiveParentHolder>() {

    private var pagedList: PagedList<ChannelItem>? = null
    /**
     * Keys are page indices; onBindViewHolder reads items[position] with !!, so every position
     * below items.size must be a key or binding throws.
     */
    private var items: MutableMap<Int, List<ChannelItem>> = mutableMapOf()

    var focusedChannelItemId: Int? = null
    var focusedChannelPageNumber: Int? = null

    /**
     * Bounds of the last channel view that gained focus, in its parent's coordinates; losing focus
     * leaves the value unchanged.
     */
    var focusedChildRect: Rect? = null

    var getPurposePositionLambda: (() -> Int?)? = null

    private val onClick = View.OnClickListener { v ->
        val itemByPosition = v.getTag(R.string.tv_channel_item_tag_key)
        if (itemByPosition is ChannelItem) {
            itemClickListener(itemByPosition)
        }
    }

    private val mPagedListCallback: PagedList.Callback = object : PagedList.Callback() {
        override fun onChanged(position: Int, count: Int) {
            // Only the row holding the first changed position is refreshed, found from the flat
            // position with a page size of 16, so a change spanning several pages refreshes just
            // that first page.
            notifyItemChanged(getPageByPositionZeroStartedStyle(position, 16))
        }

        override fun onInserted(position: Int, count: Int) {
            // Falls back to index 0 when no lambda is set or it returns null.
            pagedList?.loadAround(getPurposePositionLambda?.invoke() ?: 0)
        }

        override fun onRemoved(position: Int, count: Int) {
        }
    }

    private val onFocusChanged = View.OnFocusChangeListener { v, hasFocus ->
        if (hasFocus) {
            val rect = Rect()
            rect.left = v.left
            rect.right = v.right
            rect.bottom = v.bottom
            rect.top = v.top
            focusedChildRect = rect
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TvLiveParentHolder {
        return TvLiveParentHolder.create(parent).apply {
            for (view in channelsViews) {
                view.setOnClickListener(onClick)
                view.setOnKeyListener(onChildItemDpadKeyListener)
                view.setOnFocusChangeListener(onFocusChanged)
            }
        }
    }

    fun getTotalCountOfChannelItems(): Int {
        // Counts whole pages, so 3 pages give 48 even when the last page holds fewer channels.
        return items.size * 16
    }

    override fun onBindViewHolder(holder: TvLiveParentHolder, position: Int) {
        SPlog.d("TvLiveAdapter", "BindViewHolder")
        if (pagedList != null && pagedList!!.size > 0) {
            val startPagePosition = getStartPagePosition(position, 16)
            val pagedListSize: Int = pagedList?.snapshot()?.size ?: 0
            // loadAround is called only with an index inside the current snapshot, and only when
            // the list is non-empty.
            if (startPagePosition < pagedListSize) pagedList?.loadAround(startPagePosition)
        }
        holder.bind(items[position]!!)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    fun setItems(items: Map<Int, List<ChannelItem>>) {
        this.items.clear()
        this.items.putAll(items)
        notifyDataSetChanged()
    }

    fun clearData() {
        items.clear()
        focusedChannelPageNumber = null
        focusedChannelItemId = null

        // Detaching first keeps the discarded list from notifying this adapter.
        pagedList?.removeWeakCallback(mPagedListCallback)
        pagedList = null

        notifyDataSetChanged()
    }

    fun setPagedList(pagedList: PagedList<ChannelItem>) {
        this.pagedList = pagedList
        // With a null previous snapshot, no changes are replayed for items already loaded; only
        // later updates reach the callback.
        pagedList.addWeakCallback(null, mPagedListCallback)
    }

    override fun onViewAttachedToWindow(holder: TvLiveParentHolder) {
        super.onViewAttachedToWindow(holder)
    }

    private fun updateOperation(position: Int, count: Int) {
        // Example: position 20 with count 30 covers flat indices 20 to 49, so pages 1 to 3 are
        // read from the snapshot split into pages of 16; getValue throws if one of those pages is
        // absent from the split.
        val lastTargetPageNumber = (position + count - 1) / 16
        val startPageNumber = position / 16

        val pagedListMap = pagedList?.snapshot()?.let { splitListByPages(it, 16) }

        if (count > 0 && pagedListMap != null && startPageNumber <= lastTargetPageNumber) {
            for (i in startPageNumber..lastTargetPageNumber) {
                // pages consisting only of placeholders are skipped
                val canPutPage = !pagedListMap.getValue(i).all { it == null }
                if (canPutPage)
                    items[i] = pagedListMap.getValue(i)
            }
        }
    }

    fun getItemByPosition(position: Int): List<ChannelItem>? {
        return items[position]
    }
}
