/*
 * Keeps a growing list of library records for the mobile player and binds each one to a
 * MobileLibraryPlayerRecordHolder. Records arrive through submit, which appends them. The first
 * batch is added and notified as an insertion at once. Later batches diff a snapshot of the shown
 * list against a snapshot of the enlarged list on the AsyncDifferConfig background executor, then
 * the main thread appends them to the shown list and dispatches the updates through
 * AdapterListUpdateCallback; only the latest submit's diff is applied. initData must set the
 * painter before any holder is created. Attach and detach set or clear a holder's selected state
 * and status image.
 */
package com.tordanor.android.library_ui.presentation.mobile.player

import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import androidx.recyclerview.widget.AdapterListUpdateCallback
import androidx.recyclerview.widget.AsyncDifferConfig
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_ui.presentation.LibraryUiUtils

class MobileLibraryPlayerRecordsAdapter(
    private val libraryUiUtils: LibraryUiUtils,
    private val isSelectedItemLambda: (item: LibraryRecord) -> Boolean,
    private val itemClick: View.OnClickListener,
    private val needNextPage: (Int) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * This is lateinit, so onCreateViewHolder throws UninitializedPropertyAccessException if
     * initData has not run first.
     */
    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    /**
     * Turns a DiffResult into the matching notifyItemRange calls on this adapter.
     */
    private val mUpdateCallback = AdapterListUpdateCallback(this)
    /**
     * Only its background executor and its diffCallback are used, both inside submit.
     */
    private val mConfig =
        AsyncDifferConfig.Builder<LibraryRecord>(itemsDiffCallback).build()
    /**
     * Nothing in this class removes from the list; submit only appends to it.
     */
    private val itemsList: MutableList<LibraryRecord> = mutableListOf()
    /**
     * itemsList plus the batches whose diff is not dispatched yet; mGeneration counts the diffs.
     */
    private val pendingList: MutableList<LibraryRecord> = mutableListOf()
    private var mGeneration = 0

    override fun getItemCount(): Int = itemsList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileLibraryPlayerRecordHolder.create(parent, painter, itemClick)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileLibraryPlayerRecordHolder).bind(itemsList[position], libraryUiUtils)
    }

    fun initData(mobBaseViewPainter: ViewsFabric.BaseMobViewPainter) {
        painter = mobBaseViewPainter
    }

    /**
     * Clears the highlight so a recycled holder never shows it for another record.
     * onViewAttachedToWindow sets it again when needed.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        (holder as MobileLibraryPlayerRecordHolder).run {
            view.isSelected = false
            statusImage.visibility = GONE
        }
        super.onViewDetachedFromWindow(holder)
    }

    /**
     * Selection is decided at attach time rather than in onBindViewHolder. Because this goes
     * through getItem, it also reports the position to needNextPage as rows come on screen.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        val itemsAtAdapter = itemsList
        val item = getItem(holder.adapterPosition)
        val isCurrentlyPlayed = isSelectedItemLambda(item)
        (holder as MobileLibraryPlayerRecordHolder).run {
            view.isSelected = isCurrentlyPlayed
            statusImage.visibility = if (isCurrentlyPlayed) VISIBLE else GONE
        }
        super.onViewAttachedToWindow(holder)
    }

    fun getCurrentList(): List<LibraryRecord> {
        return itemsList
    }

    /**
     * Example: with 20 records shown, submitting 10 new ids snapshots the 20, grows the list to
     * 30, and dispatches an insertion of 10 items at position 20.
     */
    fun submit(records: List<LibraryRecord>) {

        if (itemsList.isNullOrEmpty()) {
            itemsList.addAll(records)
            pendingList.addAll(records)
            notifyItemRangeInserted(0, records.size)
            return
        } else {
            // The copy is taken before appending so the diff still sees the old contents and size.
            val previousList = mutableListOf<LibraryRecord>().apply { addAll(itemsList) }
            pendingList.addAll(records)
            val newList = pendingList.toList()
            val generation = ++mGeneration
            // Diff off the main thread, then grow the shown list and dispatch the updates on the main thread
            mConfig.backgroundThreadExecutor.execute {
                val diffCallback = mConfig.diffCallback
                val result = computeDiff(
                    previousList,
                    newList,
                    diffCallback
                )
                Looper.getMainLooper()
                Handler(Looper.getMainLooper()).post {
                    // A later submit diffs the same shown list against a list holding this batch too
                    if (generation == mGeneration) {
                        itemsList.addAll(newList.subList(itemsList.size, newList.size))
                        result.dispatchUpdatesTo(mUpdateCallback)
                    }
                }
            }
        }


    }

    /**
     * Every call passes the position to needNextPage before the lookup, so reading an item can
     * request the next page.
     */
    fun getItem(position: Int): LibraryRecord {
        needNextPage(position)
        return itemsList[position]
    }

    /**
     * Adapts the item-level callback into a full DiffUtil.Callback over two lists. Both sizes are
     * read once, before diffing starts. The final true asks DiffUtil to detect moves.
     */
    fun computeDiff(
        oldList: List<LibraryRecord>,
        newList: List<LibraryRecord>,
        diffCallback: DiffUtil.ItemCallback<LibraryRecord>
    ): DiffUtil.DiffResult {
        val oldSize = oldList.size
        val newSize = newList.size
        return DiffUtil.calculateDiff(object : DiffUtil.Callback() {
            override fun getOldListSize(): Int {
                return oldSize
            }

            override fun getNewListSize(): Int {
                return newSize
            }

            override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem: LibraryRecord? = oldList[oldItemPosition]
                val newItem: LibraryRecord? = newList[newItemPosition]
                // The same instance on both sides is a match without asking the callback.
                if (oldItem === newItem) {
                    return true
                }
                return if (oldItem != null && newItem != null) {
                    diffCallback.areItemsTheSame(oldItem, newItem)
                } else false
            }

            override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
                val oldItem: LibraryRecord? = oldList[oldItemPosition]
                val newItem: LibraryRecord? = newList[newItemPosition]
                if (oldItem === newItem) {
                    return true
                }
                return if (oldItem != null && newItem != null) {
                    diffCallback.areContentsTheSame(oldItem, newItem)
                } else false
            }

            override fun getChangePayload(
                oldItemPosition: Int,
                newItemPosition: Int
            ): Any? {
                val oldItem: LibraryRecord? = oldList[oldItemPosition]
                val newItem: LibraryRecord? = newList[newItemPosition]
                // A null payload makes RecyclerView rebind the whole row. itemsDiffCallback does
                // not override getChangePayload, so its default of null is what normally comes
                // back.
                return if (oldItem != null && newItem != null) {
                    diffCallback.getChangePayload(oldItem, newItem)
                } else {
                    null
                }
            }
        }, true)
    }

    companion object {
        /**
         * Two records count as the same item when their ids match, and as unchanged only when they
         * are equal by equals.
         */
        val itemsDiffCallback = object : DiffUtil.ItemCallback<LibraryRecord>() {
            override fun areItemsTheSame(
                oldItem: LibraryRecord,
                newItem: LibraryRecord
            ): Boolean = oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: LibraryRecord,
                newItem: LibraryRecord
            ): Boolean = oldItem == newItem
        }
    }
}
