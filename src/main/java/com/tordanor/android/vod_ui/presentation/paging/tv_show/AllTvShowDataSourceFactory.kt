/*
 * Creates a new TV show source on each create call with the search text current at that moment,
 * and posts it to a private LiveData.
 */
package com.tordanor.android.vod_ui.presentation.paging.tv_show

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

class AllTvShowDataSourceFactory(private val presenter: TvShowPresenterUI, private var searchStr: String?)
    : DataSource.Factory<Int, TvShow>() {

    private val tvShowDataSourceLiveData = MutableLiveData<AllTvShowDataSource>()

    override fun create(): DataSource<Int, TvShow> {
        val tvShowsDataSource = AllTvShowDataSource(presenter, searchStr)
        tvShowDataSourceLiveData.postValue(tvShowsDataSource)
        return tvShowsDataSource
    }

    /**
     * Takes effect only for the next source created; the current one keeps its old text.
     */
    fun setSearchStr(searchStr: String?) {
        this.searchStr = searchStr
    }

}
