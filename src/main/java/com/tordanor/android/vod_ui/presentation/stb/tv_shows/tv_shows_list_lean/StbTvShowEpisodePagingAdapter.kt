/*
 * Exposes a Leanback ObjectAdapter backed by a paged list of TV show episodes. The first
 * submitList attaches a PagedList and registers a weak callback, and that callback forwards
 * insert, remove and change events through mUpdateCallback to the adapter's notify methods, so
 * rows update as pages load. While a list is attached, get asks it to load around the requested
 * index and substitutes stubItem for slots not yet loaded. A later submitList detaches the live
 * list, freezing it as a snapshot, and then attaches the new list in its place; submitting null
 * detaches everything and reports a full change.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.paging.PagedList
import androidx.recyclerview.widget.ListUpdateCallback

import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_lean_back.BlockNotifyAdapter
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode

class StbTvShowEpisodePagingAdapter<T : Presenter>(
    var presenter: T,
    private val stubItem: TvShowEpisode,
) : ObjectAdapter(presenter), BlockNotifyAdapter {

    /**
     * When true, only range-change notifications are suppressed; insertions, removals and moves
     * still reach observers.
     */
    override var blockNotify = false

    /**
     * Live list being observed; submitList never leaves both this and mSnapshot non-null at the
     * same time.
     */
    private var mPagedList: PagedList<TvShowEpisode>? = null

    /**
     * Frozen copy taken from the live list when another list is submitted over it; reading it
     * never triggers page loads.
     */
    private var mSnapshot: PagedList<TvShowEpisode>? = null

    /**
     * Turns list events into adapter notifications, so observers of this ObjectAdapter refresh the
     * affected rows.
     */
    private val mUpdateCallback: ListUpdateCallback = object : ListUpdateCallback {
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

    private val items: MutableList<TvShowEpisode> = mutableListOf()

    /**
     * The live list wins over the snapshot, and with neither the adapter is empty, for example
     * after clearData.
     */
    override fun size(): Int {
        return mPagedList?.size ?: mSnapshot?.size ?: 0
    }

    override fun get(index: Int): TvShowEpisode {
        // Items not loaded yet are shown as the stub item
        val item: TvShowEpisode? = mPagedList?.let {
            // loadAround prompts the PagedList to fetch pages near the displayed index, and a null
            // placeholder there is returned as stubItem so the row still renders.
            mPagedList!!.loadAround(index)
            mPagedList!![index] ?: stubItem
        } ?: mSnapshot?.let { it[index] ?: stubItem }
        return item ?: throw IndexOutOfBoundsException("Item count is zero, getItem() call is invalid")
    }

    /**
     * submitList(null) already notifies, so observers get two full change notifications.
     */
    fun clearData() {
        submitList(null)
        notifyChanged()
    }

    /**
     * Registered through addWeakCallback, so this field is what keeps the callback reachable while
     * the list is observed.
     */
    private val mPagedListCallback: PagedList.Callback = object : PagedList.Callback() {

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
     * Matches by id, not equality; it returns -1 for a null item, no match or no list, and
     * unloaded placeholders in the live list never match.
     */
    fun getItemPositioon(item: TvShowEpisode?): Int {
        if (item == null) return -1
        return mPagedList?.indexOfFirst {
            item.id == it?.id
        } ?: mSnapshot?.indexOfFirst {
            item.id == it?.id
        } ?: -1
    }

    fun submitList(pagedList: PagedList<TvShowEpisode>?) {
        if (pagedList == null) {
            size()
            if (mPagedList != null) {
                mPagedList!!.removeWeakCallback(mPagedListCallback)
                mPagedList = null
            } else if (mSnapshot != null) {
                mSnapshot = null
            }
            notifyChanged()
            return
        }
        // On the first submission the whole initial size is announced as one insertion at 0, so a
        // list of 20 items produces onInserted(0, 20).
        if (mPagedList == null && mSnapshot == null) {
            mPagedList = pagedList
            pagedList.addWeakCallback(null, mPagedListCallback)
            SPlog.d("TvShows", " pagedList onInserted mPagedList pagedList " + pagedList.size)
            mUpdateCallback.onInserted(0, pagedList.size)
        } else {
            // On any later submission the current live list, if there is one, becomes the
            // snapshot, which then gives way to the new list, attached as on a first submission.
            if (mPagedList != null) {
                // Stop listening to the current list and keep a snapshot of it
                mPagedList!!.removeWeakCallback(mPagedListCallback)
                mSnapshot = mPagedList!!.snapshot() as PagedList<TvShowEpisode>
                mPagedList = null
            }
            submitList(null)
            submitList(pagedList)
        }
    }
}
