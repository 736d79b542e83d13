/*
 * Declares the local store for live TV data. It covers channel and category reads, watch history,
 * the last-watched channel id, a content update time, and a bulk refresh that applies deletions,
 * updates, inserts and category links in one call.
 */
package com.tordanor.android.repository.tv.data_source

import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.repository.tv.TvChannelsDTO

interface TvDbSource {

    fun getTvContentLastUpdateTime(): Long

    fun saveTvContentLastUpdateTime()

    fun saveLatestTVChannelId(channelId: Int)

    fun getLatestTVChannelId(): Int

    fun updateWatchEndTimeForChannel(watchEnd: Long, id: Int)

    fun updateChannelWatchedData(start: Long, stop: Long, id: Int)

    fun getChannelById(id: Int): BaseChannel?

    fun getChannelByNumber(channelNumber: Int): BaseChannel?

    fun getTvCategories(): List<TvCategory>

    /**
     * searchString defaults to null, so callers may pass only a category id.
     */
    fun getChannelsList(categoryId: Int, searchString: String? = null): List<BaseChannel>

    fun getRecentlyWatched(): List<BaseChannel>

    fun getMostWatched(): List<BaseChannel>

    /**
     * The channel update and insert lists have the same type, so callers must pass updates before
     * inserts by position.
     */
    fun refreshTvContent(categoriesIdsForDelete: List<Int>,
                         categoryForRefresh: List<TvCategory>,
                         channelsDeleteIds: List<Int>,
                         channelsListForUpdate: List<BaseChannel>?,
                         channelsForInsert: List<BaseChannel>?,
                         channelAndCategoryIDsDtoList: List<TvChannelsDTO.ChannelAndCategoryIdsDTO>
    ): Boolean

    fun removeChannels(channelsDeleteIds: List<Int>)

    fun clearAll()
}
