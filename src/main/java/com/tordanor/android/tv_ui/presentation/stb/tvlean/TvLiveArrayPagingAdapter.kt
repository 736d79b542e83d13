/*
 * Leanback ObjectAdapter for channels that serves items from a live PagedList, or from a frozen
 * snapshot once it is detached, and fills unloaded slots from a stub list. submitList attaches the
 * first list and registers mPagedListCallback, which forwards paging events through
 * mUpdateCallback to the ObjectAdapter notify methods. While blockNotify is set, insert and change
 * events are dropped. setStubItems must cover every position that is read, because getId and
 * placeholder lookups index the stub list directly.
 */
package com.tordanor.android.tv_ui.presentation.stb.tvlean

import androidx.leanback.widget.ObjectAdapter
import androidx.paging.PagedList
import androidx.recyclerview.widget.ListUpdateCallback

import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_lean_back.BlockNotifyAdapter
import com.tordanor.android.base_ui.stb.paging.PagingAdapterPosition

class TvLiveArrayPagingAdapter(var presenterLive: TvLiveGridItemPresenter) : ObjectAdapter(presenterLive), PagingAdapterPosition<ChannelItem>, BlockNotifyAdapter {

    /**
     * The attached list, which receives paging updates.
     */
    private var mPagedList: PagedList<ChannelItem>? = null
    /**
     * A frozen copy, used only after the live list is detached.
     */
    private var mSnapshot: PagedList<ChannelItem>? = null

    override var blockNotify: Boolean = false

    private val stubItemsList = mutableListOf<ChannelItem>()

    init {
        // Stable ids come from the stub list, so it must be filled before ids are requested.
        setHasStableIds(true)
    }

    /**
     * Throws IndexOutOfBoundsException when the stub list is shorter than position.
     */
    override fun getId(position: Int): Long {
        return (stubItemsList[position].channel.id).toLong()
    }

    /**
     * Prefers the live list over the snapshot and returns 0 when neither is set.
     */
    override fun size(): Int {
        mPagedList?.run {
            return size
        }
        mSnapshot?.run {
            return size
        }
        return 0
    }

    override fun get(index: Int): ChannelItem {
        var item: ChannelItem? = null
        // Items not loaded yet in the paged list are taken from the stub list
        mPagedList?.run {
            // loadAround asks paging to load near index. A slot that is not loaded yet reads as
            // null, so stubItemsList[index] is returned instead, for example stubItemsList[7] for
            // an unloaded index 7.
            loadAround(index)
            item = get(index) ?: stubItemsList[index]
        }
        // The snapshot is consulted only when there is no live list.
        item ?: kotlin.run {
            item = mSnapshot?.run { get(index) ?: stubItemsList[index] }
        }
        return item
                ?: throw IndexOutOfBoundsException("Item count is zero, getItem() call is invalid")
    }

    /**
     * Scans the live list linearly by id and skips null placeholders. It returns -1 when nothing
     * matches or when only a snapshot exists.
     */
    override fun getItemPositioon(item: ChannelItem): Int {
        mPagedList?.run {
            this.forEachIndexed { index, channelItem ->
                channelItem?.run {
                    if (channelItem.id == (item).id) {
                        return index
                    }
                }
            }
        } ?: run {
            return -1
        }
        return -1
    }

    fun submitList(pagedList: PagedList<ChannelItem>?) {
        pagedList ?: run {
            if (blockNotify) {
                blockNotify = false
            }
            stubItemsList.clear()
            size()
            // On null, detaches the live list, or drops the snapshot if there is none, then forces
            // a full refresh.
            mPagedList?.run {
                removeWeakCallback(mPagedListCallback)
                mPagedList = null
            } ?: kotlin.run {
                mSnapshot?.run {
                    mSnapshot = null
                }
            }
            notifyChanged()
            return
        }
        if (mPagedList == null && mSnapshot == null) {
            mPagedList = pagedList
            pagedList.addWeakCallback(null, mPagedListCallback)
            // Goes through mUpdateCallback, so blockNotify can suppress this initial insert.
            mUpdateCallback.onInserted(0, pagedList.size)
            return
        }
        // Keep a snapshot of the current list and detach from it
        mPagedList?.run {
            // The incoming pagedList is not kept. The current list is frozen as a snapshot, and
            // when only a snapshot exists nothing changes.
            removeWeakCallback(mPagedListCallback)
            mSnapshot = snapshot() as PagedList<ChannelItem>
            mPagedList = null
        }
    }

    /**
     * Inserts and changes respect blockNotify, while removals and moves are always notified.
     */
    private val mUpdateCallback: ListUpdateCallback = object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {
            SPlog.d("NOTIFY", " onInserted position $position count $count")
            if (!blockNotify) {
                notifyItemRangeInserted(position, count)
            }
        }

        override fun onRemoved(position: Int, count: Int) {
            SPlog.d("NOTIFY", " onRemoved position $position count $count")
            notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            SPlog.d("NOTIFY", " onMoved fromPosition $fromPosition count $toPosition")
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            if (!blockNotify) {
                notifyItemRangeChanged(position, count, payload)
            }
        }
    }

    private val mPagedListCallback: PagedList.Callback = object : PagedList.Callback() {
        override fun onInserted(position: Int, count: Int) {
            mUpdateCallback.onInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            mUpdateCallback.onRemoved(position, count)
        }

        override fun onChanged(position: Int, count: Int) {
            // PagedList.Callback carries no payload, so null is passed on.
            mUpdateCallback.onChanged(position, count, null)
        }
    }

    /**
     * Replaces the stub contents and clears blockNotify, without notifying observers.
     */
    fun setStubItems(currentChannelsList: List<ChannelItem>) {
        if (blockNotify) {
            blockNotify = false
        }
        stubItemsList.clear()
        stubItemsList.addAll(currentChannelsList)
    }

}
