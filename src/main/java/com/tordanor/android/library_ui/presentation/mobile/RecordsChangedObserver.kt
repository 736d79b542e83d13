/*
 * A single shared observer of paged library record lists whose onChanged ignores every update,
 * including null.
 */
package com.tordanor.android.library_ui.presentation.mobile

import androidx.lifecycle.Observer
import androidx.paging.PagedList
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord

internal object RecordsChangedObserver : Observer<PagedList<LibraryRecord>> {
    override fun onChanged(list: PagedList<LibraryRecord>) = Unit
}
