/*
 * Serves movies to a Leanback grid from one of three sources: a live PagedList, a frozen snapshot
 * of it, or a plain list held in items. PagedList events pass through mPagedListCallback into
 * mUpdateCallback, which forwards inserts, removals and moves at once but gates change events.
 * With no grid attached, those events obey blockNotify; once attachGridView sets a grid, they only
 * run while the grid is idle. A scroll listener restarts a short timer whenever scrolling stops,
 * and when it fires, visible rows still showing stubItem are rebound and the rest refresh their
 * images.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean

import android.os.CountDownTimer
import androidx.core.view.children
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.ObjectAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.VerticalGridView
import androidx.paging.PagedList
import androidx.recyclerview.widget.ListUpdateCallback
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.stb.base_lean_back.BlockNotifyAdapter
import com.tordanor.android.vod_core.movies.entity.Movie

/**
 * stubItem is returned for paged positions whose data has not loaded yet, and its id later marks
 * the holders that need a full rebind.
 */
class StbMoviesArrayPagingAdapter<T : Presenter>(
    presenter: T,
    private val stubItem: Movie,
) : ObjectAdapter(presenter), BlockNotifyAdapter {

    var presenter: T = presenter
    private var timer: CountDownTimer? = null
    private var gridView: VerticalGridView? = null
    /**
     * Set to the time scrolling last became idle; onChanged forwards only when this is earlier
     * than the current time.
     */
    private var lastIdleTime: Long = 0
    private var lastItemsUpdatedTime: Long = 0

    // paging
    private var mPagedList: PagedList<Movie>? = null
    /**
     * A frozen copy of the previously attached PagedList; it is never given a callback, so it
     * never reports changes.
     */
    private var mSnapshot: PagedList<Movie>? = null

    private val mUpdateCallback: ListUpdateCallback = object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {
            SPlog.d("NOTIFY2", " notifyItemRangeInserted position $position count $count")

            this@StbMoviesArrayPagingAdapter.notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            this@StbMoviesArrayPagingAdapter.notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            this@StbMoviesArrayPagingAdapter.notifyItemMoved(fromPosition, toPosition)
        }

        // The payload is passed on only in the no-grid path; the grid path notifies without it.
        override fun onChanged(position: Int, count: Int, payload: Any?) {
            if (gridView == null) {
                if (!blockNotify) {
                    SPlog.d("NOTIFY2", " RUN notifyItemRangeChanged $position count $count")
                    notifyItemRangeChanged(position, count, payload)
                } else {
                    SPlog.d("NOTIFY2", " BLOCKED notifyItemRangeChanged $position count $count")
                }
            } else {
                // Change events that arrive while the grid is scrolling are dropped, not queued;
                // the idle timer's updateGridViewImages later rebinds any rows still showing the
                // stub.
                if (lastIdleTime < System.currentTimeMillis()) {
                    gridView?.let {
                        if (it.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                            this@StbMoviesArrayPagingAdapter.notifyItemRangeChanged(position, count)
                        }
                    }
                }
            }
        }
    }
    private val items: MutableList<Movie> = ArrayList()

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
     * Precedence is live list, then snapshot, then items: a 40-item PagedList attached while items
     * holds 10 gives a size of 40.
     */
    override fun size(): Int {
        return mPagedList?.size
            ?: mSnapshot?.size
            ?: items.size
    }

    override fun get(index: Int): Movie {
        var item: Movie? = null
        if (mPagedList != null) {
            // loadAround tells the PagedList which index is being read so it can fetch nearby
            // pages; unloaded placeholders come back null and are replaced by stubItem, so with a
            // live list item is never null here.
            mPagedList!!.loadAround(index)
            item = mPagedList!![index] ?: stubItem
        }

        if (item == null) {
            item = if (mSnapshot != null) {
                // A snapshot placeholder is replaced by stubItem, as with a live list.
                mSnapshot!![index] ?: stubItem
            } else {
                items[index]
            }
        }

        if (item == null) {
            throw IndexOutOfBoundsException(
                "Item count is zero, getItem() call is invalid"
            )
        }

        return item
    }

    fun clearData() {
        submitList(null)
        items.clear()
        notifyChanged()
    }

    fun replaceItem(movie: Movie, oldId: Int) {
        // Only items is searched, so this has an effect only on the non-paged list.
        val position = items.indexOfFirst { it.id == oldId }
        if (position != -1) {
            items.removeAt(position)
            items.add(position, movie)
            notifyItemRangeChanged(position, 1)
        }
    }

    /**
     * Returns -1 for a null or unknown movie. When a paged list or snapshot is set, indexOfFirst
     * already gives -1 on a miss, so items is consulted only when neither is set.
     */
    fun getItemPositioon(movie: Movie?): Int {
        var res: Int? = null
        if (movie != null) {
            if (mPagedList != null) {
                res = mPagedList!!.indexOfFirst { it != null && movie.id == it.id }
            } else if (mSnapshot != null) {
                res = mSnapshot!!.indexOfFirst { it != null && movie.id == it.id }
            }

            if (res == null) {
                res = items.indexOfFirst { it != null && it.id == movie.id }
            }
        }

        return res ?: -1
    }

    fun submitListNotPaging(movies: List<Movie>) {
        val movieFilters = presenter as? StbMoviesGridItemPresenter
        movieFilters?.expectedHoldersCount = movies.size

        // The paged source is detached first because size() prefers it over items.
        submitList(null)

        items.clear()
        items.addAll(movies)
        SPlog.d("PRESENTERS", " ${items.size} non page ")
        mUpdateCallback.onInserted(0, items.size)
    }

    fun submitList(pagedList: PagedList<Movie>?) {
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
            // On the first submission, the list is attached with a weak callback and all of its
            // rows are announced as inserted.
            if (mPagedList == null && mSnapshot == null) {
                mPagedList = pagedList
                pagedList.addWeakCallback(null, mPagedListCallback)
                // first load, we can definitely dispatch
                SPlog.d("NOTIFY2", " pagedList onInserted mPagedList pagedList ${pagedList.size}")
                mUpdateCallback.onInserted(0, pagedList.size)
            } else if (mPagedList != null) {
                // first update our currently attached PagedList to a snapshot
                mPagedList!!.removeWeakCallback(mPagedListCallback)
                mSnapshot = mPagedList!!.snapshot() as PagedList<Movie>
                mPagedList = null
                // The snapshot then gives way to the incoming list, which is attached and announced
                // as on a first submission.
                submitList(null)
                submitList(pagedList)
            }
        }
    }

    override var blockNotify: Boolean = false

    /**
     * Shares the grid with the presenter and starts the idle tracking that gates change events.
     */
    fun attachGridView(verticalGridView: VerticalGridView?) {
        gridView = verticalGridView
        (presenter as? StbMoviesGridItemPresenter)?.gridView = gridView
        gridView?.addOnScrollListener(onScrollChangeListener)
    }

    private val onScrollChangeListener = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            // Any new scroll cancels the pending timer, so images refresh only after 500 ms
            // without scrolling; onTick does nothing, so the 100 ms interval has no effect.
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                lastIdleTime = System.currentTimeMillis()

                timer?.cancel()
                timer = notifyTimer(500, 100)
                timer?.start()
            } else {
                timer?.cancel()
            }
            super.onScrollStateChanged(recyclerView, newState)
        }
    }

    private fun notifyTimer(
        millisInFuture: Long,
        countDownInterval: Long,
    ): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                updateGridViewImages()
            }
        }
    }

    fun updateGridViewImages() {
        // rebind holders still showing the stub item, refresh images of the others
        gridView?.children?.forEachIndexed { _, view ->
            val holder =
                ((gridView?.findContainingViewHolder(view) as? ItemBridgeAdapter.ViewHolder)?.viewHolder as? StbMoviesGridItemPresenter.ViewHolder)
            val item = holder?.movie
            // Holders still bound to the stub get a full rebind at their adapter position so get()
            // can supply the now-loaded movie; other holders only reload their image.
            if (holder != null && item != null && item.id == stubItem.id) {
                notifyItemRangeChanged(gridView?.getChildAdapterPosition(view) ?: -1, 1)
            } else {
                holder?.notifyImage()
            }
        }
    }
}
