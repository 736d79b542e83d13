/*
 * Pages the full TV show list, optionally filtered by search text, by handing each load request
 * and the paging library's callback to the TV show presenter, which must call back with the items
 * and the next page key.
 */
package com.tordanor.android.vod_ui.presentation.paging.tv_show

import androidx.paging.PageKeyedDataSource

import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

class AllTvShowDataSource(private val presenterForUi: TvShowPresenterUI, private val searchStr: String?)
    : PageKeyedDataSource<Int, TvShow>() {
    override fun loadInitial(params: LoadInitialParams<Int>, callback: LoadInitialCallback<Int, TvShow>) {
        presenterForUi.getTvShowInitialPage(params, callback, searchStr)
    }

    override fun loadAfter(params: LoadParams<Int>, callback: LoadCallback<Int, TvShow>) {
        presenterForUi.getTvShowPageLoadAfter(params, callback, searchStr)
    }

    // Only forward paging is supported.
    override fun loadBefore(params: LoadParams<Int>, callback: LoadCallback<Int, TvShow>) {

    }
}
