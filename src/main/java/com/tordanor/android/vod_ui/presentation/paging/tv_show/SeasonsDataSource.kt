/*
 * Pages a TV show's seasons by forwarding initial and follow-on loads with the paging library's
 * callback to the TV show presenter, which must call back with the items and next key; the show is
 * chosen by the presenter, since this source holds no id.
 */
package com.tordanor.android.vod_ui.presentation.paging.tv_show

import androidx.paging.PageKeyedDataSource

import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

class SeasonsDataSource(private val presenterForUi: TvShowPresenterUI)
    : PageKeyedDataSource<Int, TvShowSeason>() {
    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, TvShowSeason>) {
        presenterForUi.getTvShowSeasonsInitialPage(params, callback)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, TvShowSeason>) {
        presenterForUi.getTvShowSeasonsPageLoadAfter(params, callback)
    }

    // Only forward paging is supported.
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, TvShowSeason>) {

    }

}
