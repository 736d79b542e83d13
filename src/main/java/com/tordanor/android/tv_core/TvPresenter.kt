/*
 * Receives the TV use case's results: stream URLs, error screens, category and channel lists,
 * main-screen rows, watch history, a channel found by number, smart catch-up programmes and the
 * global state changes. LivePresenterImpl implements it and is handed in through
 * TvUseCase.initData.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem

interface TvPresenter {
    fun runVideo(tvChannelUrl: MediaUrl)
    fun runNoVideoInput()
    fun showErrorScreen(dataResult: DataResult<*>)
    fun refreshCategoryList(categoryList: List<TvCategory>?)
    fun refreshChannelItems(channelItems: List<ChannelItem>)
    fun refreshSearchChannelItems(list: List<ChannelItem>)
    fun refreshTotalItemsCount(totalItemsCount: Int)
    fun refreshLiveMainScreenContent(content: Pair<Int, MutableMap<Int, List<BaseNameEntity>>>)
    fun refreshMostWatched(channelItems: List<ChannelItem>)
    fun refreshRecentlyWatched(channelItems: List<ChannelItem>)
    fun refreshSingleChannelLiveData(channelItem: Pair<TvCategory?, ChannelItem>?)
    fun refreshCatchUpProgrammes(catchupProgrammesList: List<SmartCatchUpProgrammeItem>)
    fun globalTvStateChanged(model: TvModel)
}
