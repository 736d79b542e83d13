/*
 * Defines one interface for live channel data. Its suspend network calls cover categories,
 * channels, update info, and stream and rewind URLs. Its blocking local calls cover channels,
 * categories, watch history, the last channel id, bulk refresh and clearing.
 */
package com.tordanor.android.repository.tv.repository

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.tv_core.entity.TvChannelsWithUpdateTime

interface LiveRepository {

    suspend fun getTvCategoryList(allCategory: TvCategory): DataResult<List<TvCategory>>

    suspend fun getTvCategoryListFromDb(): List<TvCategory>

    suspend fun getChannelsFromNet(categories: List<TvCategory>?): DataResult<TvChannelsDTO>

    /**
     * Reads from the local store but still returns a DataResult, matching the shape of the network
     * calls.
     */
    suspend fun getTvChannelsFromDb(categoryId: Int, searchString: String?): DataResult<List<BaseChannel>>

    suspend fun getTvChannelsUpdateInfo(): DataResult<List<TvChannelsWithUpdateTime>>

    fun getLatestTVChannelId(): Int

    fun saveLatestTVChannelId(channelId: Int)

    /**
     * Records a watch interval, from start to stop, for the channel with this id.
     */
    fun setWatchedChannelInDb(start: Long, stop: Long, id: Int)

    fun getRecentlyWatched(): List<BaseChannel>

    fun getMostWatched(): List<BaseChannel>

    fun getChannelById(id: Int): BaseChannel?

    fun getChannelByNumber(channelNumber: Int): BaseChannel?

    suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl>

    suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer>

    suspend fun continueRewindTVUrlAccessibility(baseUrl: String, rewindTVUrlId: String): DataResult<Boolean>

    /**
     * Unlike TvDbSource, this order puts inserts before updates. It also requires non-null
     * category, deletion and link lists.
     */
    fun refreshTvContent(categoriesIdsForDelete: List<Int>, categoryForRefresh: List<TvCategory>,
                         channelsDeleteIds: List<Int>, channelsForInsert: List<BaseChannel>?,
                         channelsListForUpdate: List<BaseChannel>?, channelAndCategoryIDsDtoList: List<TvChannelsDTO.ChannelAndCategoryIdsDTO>
    ): Boolean

    fun clearAll()

    fun removeChannels(channelsIdsForDelete: List<Int>)
}
