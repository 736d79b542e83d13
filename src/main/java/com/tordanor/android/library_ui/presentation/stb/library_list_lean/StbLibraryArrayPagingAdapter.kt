/*
 * Backs a Leanback grid where every library record appears as two adjacent positions: even
 * positions return the record itself and odd ones wrap it in StbLibraryRecordWrapper, so the
 * presenter can draw a card and then its delete button. Records are appended through setItems and
 * dropped through removeItem or clearData. Every get call passes the record index to needNextPage
 * so the caller can decide to load more. Change notifications reach ObjectAdapter either as a full
 * notifyChanged or through the ListUpdateCallback.
 */
package com.tordanor.android.library_ui.presentation.stb.library_list_lean

import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.ObjectAdapter
import androidx.recyclerview.widget.ListUpdateCallback

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import kotlin.math.ceil

class StbLibraryArrayPagingAdapter(
    presenter: StbLibraryGridItemPresenter?,
    private val stubItem: LibraryRecord,
    val needNextPage: (Int) -> Unit,
) : ObjectAdapter(presenter) {

    var presenter: StbLibraryGridItemPresenter? = null
    private var items: MutableList<LibraryRecord> = mutableListOf()
    private var oldItems: MutableList<LibraryRecord> = mutableListOf()

    init {
        this.presenter = presenter
    }

    fun setItems(itemList: List<LibraryRecord>, itemDiffCallback: DiffCallback<LibraryRecord>?) {
        if (itemDiffCallback == null) {
            items.addAll(itemList)
            notifyChanged()
        } else {
            oldItems.clear()
            oldItems.addAll(items)
            items.addAll(itemList)
            // Keeps the first record for each id, so a page that repeats records already loaded
            // does not add them twice.
            items = items.distinctBy { it.id }.toMutableList()
            mUpdateCallback.onInserted(oldItems.size * 2, (items.size - oldItems.size) * 2)
        }
    }

    fun removeItem(record: LibraryRecord, holderPosition: Int) {
        val index = items.indexOf(record)
        oldItems.addAll(items)
        items.removeAt(index)
        // Removes two positions starting one before holderPosition; with holderPosition 5,
        // positions 4 and 5 go, the card and delete slot of record 2.
        mUpdateCallback.onRemoved(holderPosition - 1, 2)
    }

    // Each record takes two positions: the record card and its delete button
    override fun size(): Int {
        return items.size * 2
    }

    override fun get(index: Int): Any? {
        return if (index % 2 == 0) {
            needNextPage(index / 2)
            items[index / 2]
        } else {
            // An odd index belongs to the record in the preceding even slot: index 5 gives
            // ceil(2.5) - 1 = 2, the same record as index 4.
            needNextPage(ceil(index.toDouble() / 2).toInt() - 1)
            StbLibraryRecordWrapper(items[ceil(index.toDouble() / 2).toInt() - 1])
        }
    }

    fun getPositionByItem(item: LibraryRecord): Int {
        val chansByIdMatch = items.firstOrNull { it.id == item.id }
        return items.indexOf(chansByIdMatch)
    }

    /**
     * Returns the card position of the record matched by id, so record index 3 maps to adapter
     * position 6; with no match indexOf gives -1 and the result is -2.
     */
    fun getAdapterPositionByItem(item: LibraryRecord): Int {
        val chansByIdMatch = items.firstOrNull { it.id == item.id }
        return items.indexOf(chansByIdMatch) * 2
    }

    fun clearData() {
        items.clear()
        notifyChanged()
    }

    /**
     * Passes each range straight to the ObjectAdapter notifications with the positions unchanged.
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
}
