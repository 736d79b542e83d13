/*
 * Serves TV shows to a Leanback grid from one of three sources, checked in order: a live
 * PagedList, a frozen snapshot of one, or the plain items list. Change events from the live
 * PagedList pass through mPagedListCallback into mUpdateCallback, which turns them into
 * ObjectAdapter notifications, so the grid updates as pages load. The first submitList attaches a
 * paged list. A later call freezes the current live list into a snapshot, which then gives way to
 * the new list. Passing null drops the paged source. The grid view and the expected holder count go to the presenter only
 * when it is a StbTvShowsGridItemPresenter.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean

import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView
import androidx.paging.PagedList
import androidx.recyclerview.widget.ListUpdateCallback

import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_lean_back.BlockNotifyAdapter
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowMainFragment

class StbTvShowsArrayPagingAdapter<T>(
    presenter: T,
    private val stubItem: TvShow
) : ObjectAdapter(presenter), BlockNotifyAdapter where T : Presenter {
    var stbTvShowsFragment: StbTvShowMainFragment? = null
    override var blockNotify: Boolean = false

    private val items = ArrayList<TvShow>()

    var presenter: T = presenter
        set(value) {
            field = value
        }

    private var gridView: VerticalGridView? = null
    private var mPagedList: PagedList<TvShow>? = null
    private var mSnapshot: PagedList<TvShow>? = null

    /**
     * Relays PagedList range events to mUpdateCallback; onChanged has no payload, so it always
     * forwards null.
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
     * Used both for paging events and for the whole-list insert after each submit, so all range
     * changes reach the grid the same way.
     */
    private val mUpdateCallback = object : ListUpdateCallback {

        override fun onInserted(position: Int, count: Int) {
            SPlog.d("TVShows", " notifyItemRangeInserted position " + position + " count " + count)
            notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            SPlog.d("NOTIFY2", " RUN notifyItemRangeChanged " + position + " count " + count)
            notifyItemRangeChanged(position, count, payload)
        }
    }

    fun attachGridView(verticalGridView: VerticalGridView?) {
        gridView = verticalGridView
        (presenter as? StbTvShowsGridItemPresenter)?.gridView = gridView
    }

    /**
     * Takes the size from the first source that is set; e.g. with no paged list or snapshot and 5
     * items, it returns 5.
     */
    override fun size(): Int {
        var result: Int? = null
        if (mPagedList != null) {
            result = mPagedList!!.size
        } else if (mSnapshot != null) {
            result = mSnapshot!!.size
        }
        if (result == null) result = items.size
        return result ?: 0
    }

    override fun get(index: Int): TvShow {
        var result: TvShow? = null
        if (mPagedList != null) {
            // Request load for this and surrounding pages in the background
            mPagedList!!.loadAround(index)

            result = mPagedList!!.get(index)

            // A position whose page has not loaded yet returns null, so stubItem is shown until
            // the page arrives and onChanged triggers a rebind.
            if (result == null) {
                result = stubItem
            }
        }
        if (result == null && mSnapshot != null) {
            result = mSnapshot?.get(index) ?: stubItem
        }

        if (result == null) {
            result = items[index]
        }


        return result
            ?: throw IndexOutOfBoundsException("Item count is zero, getItem() call is invalid")
    }

    /**
     * notifyChanged runs again here because items is only cleared after submitList(null) has
     * already notified.
     */
    fun clearData() {
        submitList(null)
        items.clear()
        notifyChanged()
    }

    /**
     * Only searches items, so paged data is never replaced here.
     */
    fun replaceItem(movie: TvShow, oldId: Int) {
        val index = items.indexOfFirst { oldId == it.id }
        if (index != -1) {
            items.removeAt(index)
            items.add(index, movie)
            notifyItemRangeChanged(index, 1)
        }
    }

    /**
     * Returns -1 when tvShow is null or no show with its id is found.
     */
    fun getItemPositioon(tvShow: TvShow?): Int {
        var index: Int? = null
        if (tvShow != null) {
            if (mPagedList != null) {
                index = mPagedList?.indexOfFirst { tvShow.id == it?.id }
            } else if (mSnapshot != null) {
                index = mSnapshot?.indexOfFirst { tvShow.id == it?.id }
            }

            // Reached only when neither paged source is set, since indexOfFirst returns -1 rather
            // than null.
            if (index == null) {
                index = items.indexOfFirst { tvShow.id == it.id }
            }
        }

        return index ?: -1
    }

    /**
     * Dropping the paged sources first makes size() and get() fall through to items.
     */
    fun submitListNotPaging(tvShows: List<TvShow>) {
        (presenter as? StbTvShowsGridItemPresenter)?.expectedHoldersCount = tvShows.size
        submitList(null)
        items.clear()
        items.addAll(tvShows)
        SPlog.d("PRESENTERS", " " + items.size + " non page ")
        mUpdateCallback.onInserted(0, items.size)
    }

    fun submitList(pagedList: PagedList<TvShow>?) {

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
        // First submit: the list is attached through a weak callback, and every position is
        // announced as inserted; e.g. a 40-entry list yields onInserted(0, 40).
        if (mPagedList == null && mSnapshot == null) {
            mPagedList = pagedList
            pagedList.addWeakCallback(null, mPagedListCallback)
            SPlog.d("TvShows", " pagedList onInserted mPagedList pagedList " + pagedList.size)
            mUpdateCallback.onInserted(0, pagedList.size)
            return
        }

        // With a live list already held, its callback is removed and an immutable snapshot
        // replaces it; the snapshot then gives way to the incoming pagedList, attached and
        // announced as on a first submission.
        if (mPagedList != null) {
            mPagedList!!.removeWeakCallback(mPagedListCallback)
            mSnapshot = mPagedList!!.snapshot() as PagedList<TvShow>
            mPagedList = null
        }
        submitList(null)
        submitList(pagedList)
    }

    fun returnSubmitList(): PagedList<TvShow>? {
        return mPagedList
    }

    fun returnSnapshot(): PagedList<TvShow>? {
        return mSnapshot
    }

}
