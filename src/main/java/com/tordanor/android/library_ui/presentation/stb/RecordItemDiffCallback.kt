/*
 * Tells the leanback adapter how to diff library records: two records are the same item when their
 * ids match, and the same content when they are fully equal.
 */
package com.tordanor.android.library_ui.presentation.stb

import androidx.leanback.widget.DiffCallback
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord

class RecordItemDiffCallback : DiffCallback<LibraryRecord>() {

    override fun areItemsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean {
        return oldItem.id == newItem.id
    }

    override fun areContentsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean {
        // Uses LibraryRecord's equals, so a changed field under the same id causes a rebind.
        return oldItem == newItem
    }
}
