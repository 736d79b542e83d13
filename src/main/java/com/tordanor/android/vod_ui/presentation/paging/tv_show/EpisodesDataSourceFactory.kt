/*
 * Creates an episode source per create call and posts each to a private LiveData; it also stores a
 * show id set by callers, which the sources it creates do not receive.
 */
package com.tordanor.android.vod_ui.presentation.paging.tv_show

import androidx.lifecycle.MutableLiveData
import androidx.paging.DataSource

import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

class EpisodesDataSourceFactory(private val presenter: TvShowPresenterUI)
    : DataSource.Factory<Int, TvShowEpisode>() {
    /**
     * Null until setPagingTvShowId is called; it is public, so it can also be read or written
     * directly.
     */
    var lastPagingTvShowId:Int? = null
    private val tvShowDataSourceLiveData = MutableLiveData<EpisodesDataSource>()

    override fun create(): DataSource<Int, TvShowEpisode> {
        val episodesDataSource = EpisodesDataSource(presenter)
        tvShowDataSourceLiveData.postValue(episodesDataSource)
        return episodesDataSource
    }

    fun setPagingTvShowId(pagingSeasonId: Int?) {
        this.lastPagingTvShowId = pagingSeasonId
    }

}
