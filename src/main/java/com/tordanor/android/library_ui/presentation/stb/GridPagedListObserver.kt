/*
 * A single shared observer of paged library record lists whose onChanged ignores every update,
 * null included.
 */
package com.tordanor.android.library_ui.presentation.stb

import androidx.lifecycle.Observer
import androidx.paging.PagedList
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord

object GridPagedListObserver : Observer<PagedList<LibraryRecord>> {
    override fun onChanged(list: PagedList<LibraryRecord>) {
    }
}
