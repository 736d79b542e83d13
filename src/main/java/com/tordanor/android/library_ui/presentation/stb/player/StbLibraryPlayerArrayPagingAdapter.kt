/*
 * A Leanback object adapter for player-screen library records, filled page by page. Pages arrive
 * through setItems and are appended to the list. Once a diff callback is supplied, the adapter
 * switches to paging mode, drops records whose id is already present, and notifies only the
 * appended range. Every get call also reports the requested position to needNextPage, so the owner
 * can load more items as the user scrolls.
 */
package com.tordanor.android.library_ui.presentation.stb.player

import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ObjectAdapter
import androidx.recyclerview.widget.ListUpdateCallback

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_ui.presentation.stb.player.player_lean.StbLibraryPlayerGridItemPresenter

/**
 * The stub record is stored but is not read anywhere in this class.
 */
class StbLibraryPlayerArrayPagingAdapter(presenter: StbLibraryPlayerGridItemPresenter?, private val stubItem: LibraryRecord, val needNextPage: (Int) -> Unit) : ObjectAdapter(presenter) {
    private var items: MutableList<LibraryRecord> = ArrayList()
    /**
     * Holds a snapshot of the list before the latest paged append. Its size becomes the start of
     * the change notification.
     */
    private var oldItems: MutableList<LibraryRecord> = ArrayList()
    var presenter: StbLibraryPlayerGridItemPresenter? = presenter
    /**
     * Forwards list-update events to the ObjectAdapter's notify methods, so observers see
     * range-level changes.
     */
    private val mUpdateCallback: ListUpdateCallback = object : ListUpdateCallback {
        override fun onInserted(position: Int, count: Int) {
            notifyItemRangeInserted(position, count)
        }

        override fun onRemoved(position: Int, count: Int) {
            notifyItemRangeRemoved(position, count)
        }

        override fun onMoved(fromPosition: Int, toPosition: Int) {
            notifyItemMoved(fromPosition, toPosition)
        }

        override fun onChanged(position: Int, count: Int, payload: Any?) {
            notifyItemRangeChanged(position, count, payload)
        }
    }

    /**
     * Set by the first call that passes a callback, and never cleared here.
     */
    var isPagingStarted: Boolean = false
        private set

    fun setItems(itemList: List<LibraryRecord>, callback: DiffCallback<LibraryRecord>?) {
        // Without a callback, the page is appended with no id de-duplication and a full-change
        // notification is sent.
        if (callback == null) {
            items.addAll(itemList)
            notifyChanged()
        } else {
            // Only whether the callback is null matters here. Its comparison methods are never
            // called by this adapter.
            isPagingStarted = true

            oldItems.clear()
            oldItems.addAll(items)

            items.addAll(itemList)

            // keep only the first record for each id
            val seenIds = HashSet<Int>()
            // Old items come first in the list, so a record already shown wins over a duplicate id
            // in the new page.
            items = items
                .filter { items ->
                    seenIds.add(items.id)
                }.toMutableList()

            // Starts at the old size with the number of records kept. For example, 20 existing items
            // plus a page of 10 new ids gives onInserted(20, 10).
            mUpdateCallback.onInserted(oldItems.size, items.size - oldItems.size)
        }
    }

    override fun size(): Int {
        return items.size
    }

    override fun get(position: Int): Any {
        // The list reference is captured before the callback runs. If the callback appends
        // synchronously, the value returned still comes from the list as it was on entry.
        val currentItems = items

        needNextPage.invoke(position)

        return currentItems[position]
    }

    /**
     * Matches by id, not by equality. Returns -1 when no record has that id.
     */
    fun getPositionByItem(item: LibraryRecord): Int {
        return items.indexOf(items.firstOrNull { item.id == it.id })
    }
}
