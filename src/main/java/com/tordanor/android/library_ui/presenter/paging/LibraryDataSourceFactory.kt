/*
 * Supplies Paging with a new LibraryDataSource bound to the presenter each time Paging asks for
 * one, such as after the previous source is invalidated.
 */
package com.tordanor.android.library_ui.presenter.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl

class LibraryDataSourceFactory(private val presenter: LibraryPresenterImpl) : DataSource.Factory<Int, LibraryRecord>() {

    private var sourceLiveData: MutableLiveData<LibraryDataSource> = MutableLiveData()

    override fun create(): DataSource<Int, LibraryRecord> {
        val source = LibraryDataSource(presenter)
        // postValue hands the source to the main thread asynchronously, so observers may see it
        // only after create has returned.
        sourceLiveData.postValue(source)
        return source
    }
}
