/*
 * Creates a fresh EpgDataSource whenever paging asks for one and publishes the latest source
 * through LiveData, so observers can reach whichever source is currently active.
 */
package com.tordanor.android.epg_ui.presentation.paging

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl

/**
 * Presenter and category are mutable, but changing them affects only sources created afterwards,
 * not one already handed out.
 */
class EpgDataSourceFactory(var presenter: EpgPresenterImpl, var category: TvCategory) : DataSource.Factory<Int, EpgItem>() {
    private val epgDataSourceMutableLiveData = MutableLiveData<EpgDataSource>()

    val epgDataSourceLiveData: LiveData<EpgDataSource>
        get() = epgDataSourceMutableLiveData

    override fun create(): DataSource<Int, EpgItem> {
        val source = EpgDataSource(presenter, category)
        // postValue is used because paging may call create off the main thread, where setValue is
        // not allowed.
        epgDataSourceMutableLiveData.postValue(source)
        return source
    }
}
