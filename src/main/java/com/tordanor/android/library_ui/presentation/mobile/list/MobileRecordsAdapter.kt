/*
 * Feeds paged library records into a RecyclerView and tracks which records the user has checked
 * for deletion in edit mode. The checkbox listener updates a shared pool of selected records. Each
 * row's checkbox is restored from that pool when the row attaches, and selectAll and
 * clearDeletePool fill or empty it, while callers read it through getDeletePool. initData must run
 * before any row is created, because onCreateViewHolder hands the painter to every holder. After
 * the caller sets the deleted marker, the next paged list swap fires currentListChangedCallback
 * exactly once.
 */
package com.tordanor.android.library_ui.presentation.mobile.list

import android.view.View
import android.view.ViewGroup
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_ui.presentation.LibraryUiUtils

class MobileRecordsAdapter(
    private val libraryUiUtils: LibraryUiUtils?,
    private val deleteButtonClickListener: View.OnClickListener,
    private val mainPartClickListener: View.OnClickListener,
    private val isEditStateLambda: () -> Boolean,
    private var findHolderLambda: (view: View) -> MobileLibraryRecordsHolder?,
    private var selectAllListener: (isAll: Boolean) -> Unit
) : PagedListAdapter<LibraryRecord, RecyclerView.ViewHolder>(
    itemsDiffCallback
) {
    private lateinit var painter: ViewsFabric.BaseMobViewPainter
    var currentListChangedCallback: (() -> Unit)? = null

    companion object {
        /**
         * Rows are matched by record id, so a record whose other fields change keeps its row and
         * is only rebound; full equality decides whether that rebind happens.
         */
        val itemsDiffCallback = object : DiffUtil.ItemCallback<LibraryRecord>() {

            override fun areItemsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean {
                return oldItem.id == newItem.id
            }

            override fun areContentsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean {
                return oldItem == newItem
            }
        }
    }

    /**
     * Holds whole records, but membership is always tested by id, so a re-fetched record with the
     * same id still counts as selected.
     */
    private val poolItemsIdForDelete = mutableListOf<LibraryRecord>()
    var isItemsWasDeletedFromList = false
        private set

    /**
     * Toggles the clicked row's record in the pool, then reports whether the pool size equals the
     * current list size. For example, with 5 items and 4 already pooled, checking the fifth makes
     * both sizes 5 and passes true, and unchecking any one passes false.
     */
    private val deleteCheckBoxClickListener = View.OnClickListener { holderView ->
        val holder = findHolderLambda.invoke(holderView)
        holder?.let { mHolder ->
            val pagedList = getCurrentList()
            val item = pagedList!!.getOrNull(mHolder.adapterPosition)
            item?.let { record ->
                val existsItem = poolItemsIdForDelete.firstOrNull { it.id == record.id }
                if (existsItem == null) {
                    holder.removeCheckBox.setChecked(true, true)
                    poolItemsIdForDelete.add(record)
                    selectAllListener.invoke(poolItemsIdForDelete.size == getCurrentList()!!.size)
                } else {
                    holder.removeCheckBox.setChecked(false, true)
                    poolItemsIdForDelete.remove(existsItem)
                    selectAllListener.invoke(poolItemsIdForDelete.size == getCurrentList()!!.size)
                }
            }
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return MobileLibraryRecordsHolder.create(
            parent,
            painter,
            deleteButtonClickListener,
            mainPartClickListener,
            deleteCheckBoxClickListener
        )
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        (holder as MobileLibraryRecordsHolder).bind(getItem(position), libraryUiUtils, isEditStateLambda.invoke())
    }

    fun initData(mobBaseViewPainter: ViewsFabric.BaseMobViewPainter) {
        painter = mobBaseViewPainter
    }

    /**
     * Clears the holder's Glide target so a pending logo load cannot land in a row that is reused
     * for another record.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        if (holder is MobileLibraryRecordsHolder) {
            GlideApp.with(holder.target.view).clear(holder.target)
        }
        super.onViewRecycled(holder)
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        holder as MobileLibraryRecordsHolder
        // The box is unchecked on detach; onViewAttachedToWindow recomputes its state from the
        // pool when the row comes back.
        holder.removeCheckBox.setChecked(false, false)
        super.onViewDetachedFromWindow(holder)
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        getCurrentList()
        val libHolder = holder as MobileLibraryRecordsHolder
        // Takes the record at the holder's position and searches the pool for one with the same
        // id; the checkbox is set to match the result.
        val isSelected = poolItemsIdForDelete.firstOrNull {
            val record = getCurrentList()!![libHolder.adapterPosition]
            record?.id == it.id
        }
        if (isSelected != null) {
            holder.removeCheckBox.setChecked(true, false)
        } else {
            holder.removeCheckBox.setChecked(false, false)
        }
        super.onViewAttachedToWindow(holder)
    }

    fun clearDeletePool() {
        poolItemsIdForDelete.clear()
    }

    fun getDeletePool() = poolItemsIdForDelete

    /**
     * Replaces the pool with the records of the current list; if no list is set, the pool ends up
     * empty.
     */
    fun selectAll() {
        poolItemsIdForDelete.clear()
        val pagedList = getCurrentList()
        pagedList?.let {
            poolItemsIdForDelete.addAll(it.filterNotNull())
        }
    }

    /**
     * Arms the one-shot callback in onCurrentListChanged; nothing else sets this marker.
     */
    fun setItemsWasDeletedMarker(isDeleted: Boolean) {
        isItemsWasDeletedFromList = isDeleted
    }

    override fun onCurrentListChanged(previousList: PagedList<LibraryRecord>?, currentList: PagedList<LibraryRecord>?) {
        SPlog.d("MobLibAdapter", "Current paged list was changed")
        super.onCurrentListChanged(previousList, currentList)
        // Only the first list change after the marker is set invokes the callback. Since the
        // branch runs only when the marker is true, the toggle always resets it to false, so later
        // changes pass silently.
        if (isItemsWasDeletedFromList) {
            currentListChangedCallback?.invoke()
            isItemsWasDeletedFromList = !isItemsWasDeletedFromList
        }
    }
}
