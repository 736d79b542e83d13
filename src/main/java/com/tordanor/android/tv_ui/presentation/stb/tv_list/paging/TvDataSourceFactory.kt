/*
 * Builds a new channel data source each time the Paging library asks for one, and publishes each
 * new source through a LiveData.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_list.paging

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl

/**
 * The fields are read on every create call, so changing them before the next data source is built
 * changes what it loads.
 */
class TvDataSourceFactory(var presenter: LivePresenterImpl, var category: TvCategory, var searchString: String?) : DataSource.Factory<Int, ChannelItem>() {
    private val tvDataSourceLiveData = MutableLiveData<TvDataSource>()

    override fun create(): DataSource<Int, ChannelItem> {
        val tvDataSource = TvDataSource(presenter, category, searchString)
        // postValue can be called off the main thread; observers get the newest source later on
        // the main thread.
        tvDataSourceLiveData.postValue(tvDataSource)
        return tvDataSource
    }

}
