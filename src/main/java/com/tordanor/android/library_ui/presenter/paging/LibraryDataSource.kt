/*
 * Adapts the presenter to Paging's page-keyed source. Each load reads the presenter's current
 * request model and passes it, with Paging's callback, to the matching presenter method, which
 * delivers the records.
 */
package com.tordanor.android.library_ui.presenter.paging

import androidx.paging.PageKeyedDataSource

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl

class LibraryDataSource(private val presenterForUi: LibraryPresenterImpl, private val startPage: Int? = null)
    : PageKeyedDataSource<Int, LibraryRecord> () {

    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, LibraryRecord>) {
        val saveRequest: LibraryRequestModel = presenterForUi.getLibraryModel().requestModel
        // The key Paging passes is written into the request as its page, so the presenter fetches
        // exactly the page Paging asked for.
        saveRequest.page = params.key
        presenterForUi.getLibraryPageLoadBefore(callback, saveRequest)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, LibraryRecord>) {
        val saveRequest: LibraryRequestModel = presenterForUi.getLibraryModel().requestModel
        saveRequest.page = params.key
        presenterForUi.getLibraryPageLoadAfter(callback, saveRequest)
    }

    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, LibraryRecord>) {
        // No page is set here, so the initial load uses whatever page the request model already
        // holds.
        val saveRequest: LibraryRequestModel = presenterForUi.getLibraryModel().requestModel
        presenterForUi.getLibraryPageInitial(callback, saveRequest)
    }

}
