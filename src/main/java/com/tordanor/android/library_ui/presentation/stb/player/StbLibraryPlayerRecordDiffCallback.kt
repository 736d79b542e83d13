/*
 * Gives Leanback diffing record identity by id, with content changes judged by full equality.
 */
package com.tordanor.android.library_ui.presentation.stb.player

import androidx.leanback.widget.DiffCallback

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord

class StbLibraryPlayerRecordDiffCallback internal constructor() : DiffCallback<LibraryRecord>() {

    override fun areItemsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean {
        return oldItem.id == newItem.id
    }

    /**
     * Uses LibraryRecord equality, so same-id records with any differing field count as changed.
     */
    override fun areContentsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean {
        return oldItem == newItem
    }
}
