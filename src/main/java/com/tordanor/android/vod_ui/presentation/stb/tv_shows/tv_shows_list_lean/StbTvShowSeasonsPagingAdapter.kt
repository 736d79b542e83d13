/*
 * Exposes a paged list of TV show seasons to a Leanback row as an ObjectAdapter. A live PagedList
 * is observed through a weak PagedList.Callback, whose events are passed to a ListUpdateCallback
 * that fires the adapter's range notifications. Change events are suppressed while blockNotify is
 * set. Reads use the live list first and fall back to a frozen snapshot, and submitList moves the
 * adapter between these states.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.paging.PagedList
import androidx.recyclerview.widget.ListUpdateCallback
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_lean_back.BlockNotifyAdapter
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason

class StbTvShowSeasonsPagingAdapter<T : Presenter>(presenter: T, private val stubItem: TvShowSeason) : ObjectAdapter(presenter), BlockNotifyAdapter {

    /**
     * When true, onChanged drops range-changed notifications, while inserts, removals and moves
     * still go through.
     */
    override var blockNotify: Boolean = false

    private var mPagedList: PagedList<TvShowSeason>? = null
    /**
     * Frozen copy taken when a list is submitted while one is already held; it is read only while
     * mPagedList is null.
     */
    private var mSnapshot: PagedList<TvShowSeason>? = null

    var presenter = presenter

    private val mUpdateCallback = object : ListUpdateCallback {

        override fun onInserted(position: Int, count: Int) {
            SPlog.d("TVShows", " notifyItemRangeInserted position $position count $count")
            notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            if (!blockNotify) {
                SPlog.d("NOTIFY2", " RUN notifyItemRangeChanged $position count $count")
                notifyItemRangeChanged(position, count, payload)
            } else {
                SPlog.d("NOTIFY2", " BLOCKED notifyItemRangeChanged $position count $count")
            }
        }
    }

    /**
     * The size comes from the live list first, then the snapshot, and is zero when neither is set.
     */
    override fun size(): Int {
        val pagedList = mPagedList
        val snapshot = mSnapshot
        return when {
            pagedList != null -> pagedList.size
            snapshot != null -> snapshot.size
            else -> 0
        }
    }

    override fun get(index: Int): TvShowSeason {
        var item: TvShowSeason? = null
        val pagedList = mPagedList
        if (pagedList != null) {
            // Calling loadAround with the requested index asks the paged list to load pages near
            // that position, so the row's reads drive loading.
            pagedList.loadAround(index)
            // Not yet loaded positions are shown with the stub item
            item = pagedList[index] ?: stubItem
        } else {
            val snapshot = mSnapshot
            if (snapshot != null) {
                item = snapshot[index] ?: stubItem
            }
        }

        // Reached with null when neither list is set.
        return item ?: throw IndexOutOfBoundsException("Item count is zero, getItem() call is invalid")
    }

    private val items: List<TvShowSeason> = ArrayList<TvShowSeason>()

    fun clearData() {
        submitList(null)
        notifyChanged()
    }

    /**
     * Matches by id and returns the first matching index. It returns -1 for a null item, for no
     * match, or when no list is held.
     */
    fun getItemPositioon(item: TvShowSeason?) : Int {
        item?.let {
            return if (mPagedList!= null) {
                mPagedList!!.indexOfFirst { it?.id == item.id }
            } else {
                mSnapshot?.indexOfFirst { it?.id == item.id } ?: -1
            }
        }
        return -1
    }

    /**
     * Forwards PagedList events to mUpdateCallback, and onChanged passes a null payload.
     */
    private val mPagedListCallback = object : PagedList.Callback() {
        override fun onInserted(position: Int, count: Int) {
            mUpdateCallback.onInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            mUpdateCallback.onRemoved(position, count)
        }

        override fun onChanged(position: Int, count: Int) {
            mUpdateCallback.onChanged(position, count, null)
        }
    }

    /**
     * Null detaches the callback, clears whichever list is held and notifies. When nothing is
     * held, the list is stored, observed and announced as an insert of its full size, so 20 items
     * give onInserted(0, 20). Otherwise the live list is frozen into mSnapshot, which then gives
     * way to the argument, attached as on a first submission.
     */
    fun submitList(pagedList: PagedList<TvShowSeason>?) {
        if (pagedList == null) {
            size()
            if (mPagedList != null) {
                mPagedList!!.removeWeakCallback(mPagedListCallback)
                mPagedList = null
            } else if (mSnapshot != null) {
                mSnapshot = null
            }
            notifyChanged()
        } else {
            if (mPagedList == null && mSnapshot == null) {
                mPagedList = pagedList
                // Weak registration means the paged list does not keep this adapter alive.
                pagedList.addWeakCallback(null, mPagedListCallback)
                SPlog.d("TvShows", " pagedList onInserted mPagedList pagedList ${pagedList.size}")
                mUpdateCallback.onInserted(0, pagedList.size)
            } else {
                if (mPagedList != null) {
                    mPagedList!!.removeWeakCallback(mPagedListCallback)
                    mSnapshot = mPagedList!!.snapshot() as PagedList<TvShowSeason>
                    mPagedList = null
                }
                submitList(null)
                submitList(pagedList)
            }
        }
    }
}
