/*
 * Pages episodes by forwarding the initial and follow-on requests with the paging library's
 * callback to the TV show presenter; which show or season is loaded is decided there, as this
 * source carries no identifier.
 */
package com.tordanor.android.vod_ui.presentation.paging.tv_show

import androidx.paging.PageKeyedDataSource

import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

class EpisodesDataSource(private val presenterForUi: TvShowPresenterUI)
    : PageKeyedDataSource<Int, TvShowEpisode>() {
    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, TvShowEpisode>) {
        presenterForUi.getTvShowsEpisodesInitialPage(params, callback)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, TvShowEpisode>) {
        presenterForUi.getTvShowEpisodesPageLoadAfter(params, callback)
    }

    // Only forward paging is supported.
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, TvShowEpisode>) {

    }

}
