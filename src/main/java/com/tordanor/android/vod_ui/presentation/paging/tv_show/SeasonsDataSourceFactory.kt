/*
 * Makes a new season source each time the paging library calls create, such as after the previous
 * one is invalidated, and posts it to a private LiveData through postValue, which delivers on the
 * main thread asynchronously.
 */
package com.tordanor.android.vod_ui.presentation.paging.tv_show

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

class SeasonsDataSourceFactory(private val presenter: TvShowPresenterUI)
    : DataSource.Factory<Int, TvShowSeason>() {

    private val tvShowDataSourceLiveData = MutableLiveData<SeasonsDataSource>()

    override fun create(): DataSource<Int, TvShowSeason> {
        val seasonsDataSource = SeasonsDataSource(presenter)
        tvShowDataSourceLiveData.postValue(seasonsDataSource)
        return seasonsDataSource
    }

}
