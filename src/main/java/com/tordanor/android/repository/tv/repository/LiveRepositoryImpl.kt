/*
 * Implements LiveRepository by delegating every call to one of two injected sources: network calls
 * go to TvNetDataSource, and local reads and writes go to TvDbSource. Nothing is cached or merged
 * here, so results and errors come straight from the source. The one local read wrapped in a
 * DataResult is given a SUCCESS status. The bulk refresh reorders its arguments to fit the storage
 * interface.
 */
package com.tordanor.android.repository.tv.repository

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.repository.tv.data_source.TvDbSource
import com.tordanor.android.repository.tv.data_source.TvNetDataSource
import com.tordanor.android.tv_core.entity.TvChannelsWithUpdateTime

import javax.inject.Inject

class LiveRepositoryImpl @Inject constructor(private val netSource: TvNetDataSource,
                                             private val dbSource: TvDbSource
) : LiveRepository {

    override suspend fun getTvCategoryList(allCategory: TvCategory): DataResult<List<TvCategory>> {
        return netSource.getTvCategoryList(allCategory)
    }

    override suspend fun getTvCategoryListFromDb(): List<TvCategory> {
        return dbSource.getTvCategories()
    }

    override suspend fun getChannelsFromNet(categories: List<TvCategory>?): DataResult<TvChannelsDTO> {
        return netSource.getTvChannelsList(categories)
    }

    /**
     * The status is set to SUCCESS whatever the list holds, so an empty search result still
     * reports success; exceptions from the store propagate unchanged.
     */
    override suspend fun getTvChannelsFromDb(categoryId: Int, searchString: String?): DataResult<List<BaseChannel>> {
        // Logs the search text under the Search tag; a null search string prints as "null".
        SPlog.d("Search", " getTvChannelsFromDb " + searchString)
        return DataResult(RequestStatus.SUCCESS, dbSource.getChannelsList(categoryId, searchString))
    }

    override suspend fun getTvChannelsUpdateInfo(): DataResult<List<TvChannelsWithUpdateTime>> {
        return netSource.getTvChannelsUpdateInfo()
    }

    override fun getLatestTVChannelId(): Int {
        return dbSource.getLatestTVChannelId()
    }

    override fun saveLatestTVChannelId(channelId: Int) {
        dbSource.saveLatestTVChannelId(channelId)
    }

    /**
     * Maps to updateChannelWatchedData with the same argument order: start, stop, channel id.
     */
    override fun setWatchedChannelInDb(start: Long, stop: Long, id: Int) {
        dbSource.updateChannelWatchedData(start, stop, id)
    }

    override fun getRecentlyWatched(): List<BaseChannel> {
        return dbSource.getRecentlyWatched()
    }

    override fun getMostWatched(): List<BaseChannel> {
        return dbSource.getMostWatched()
    }

    override fun getChannelById(id: Int): BaseChannel? {
        return dbSource.getChannelById(id)
    }

    override fun getChannelByNumber(channelNumber: Int): BaseChannel? {
        return dbSource.getChannelByNumber(channelNumber)
    }

    override suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl> {
        return netSource.getTVUrl(tvChannelId)
    }

    override suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer> {
        return netSource.getRewindTVUrl(tvChannelId, timeMillis)
    }

    override suspend fun continueRewindTVUrlAccessibility(baseUrl: String, rewindTVUrlId: String): DataResult<Boolean> {
        return netSource.continueRewindTVUrlAccessibility(baseUrl, rewindTVUrlId)
    }

    override fun refreshTvContent(categoriesIdsForDelete: List<Int>,
                                  categoryForRefresh: List<TvCategory>,
                                  channelsDeleteIds: List<Int>,
                                  channelsForInsert: List<BaseChannel>?,
                                  channelsListForUpdate: List<BaseChannel>?,
                                  channelAndCategoryIDsDtoList: List<TvChannelsDTO.ChannelAndCategoryIdsDTO>
    ): Boolean {
        // Swaps the two channel lists to fit TvDbSource's order, where updates come before
        // inserts. For example, a call with inserts A and updates B reaches the store as (…, B, A,
        // …).
        return dbSource.refreshTvContent(categoriesIdsForDelete, categoryForRefresh, channelsDeleteIds, channelsListForUpdate,
                channelsForInsert, channelAndCategoryIDsDtoList)
    }

    /**
     * Returns the store's Unit result, so this behaves as a plain call.
     */
    override fun clearAll() {
        return dbSource.clearAll()
    }

    override fun removeChannels(channelsIdsForDelete: List<Int>) {
        return dbSource.removeChannels(channelsIdsForDelete)
    }
}
