/*
 * Contract for TV data: categories and channel lists, paging and search, lookups by number,
 * position and id, and live, rewind and catch-up URLs. It also covers recordings, library states
 * and watch history. Positional calls take a category together with a search string, so a list
 * should be sized, paged and searched with the same pair. Most suspending calls wrap their result
 * in DataResult, while the non-suspending ones return directly.
 */
package com.tordanor.android.base_core.domain.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import kotlinx.coroutines.CoroutineScope

interface TVRepository {

    /**
     * Returns the whole list for a category and search string. The paged variant below takes
     * pageSize items starting at startPosition.
     */
    suspend fun getTvChannels(category: TvCategory, searchString: String?): DataResult<List<ChannelItem>> 
    suspend fun getChannelsForCategoryByPage(tvCategory: TvCategory, startPosition: Int, pageSize: Int, searchString: String?): DataResult<List<ChannelItem>> 
    /**
     * The result pairs a category with a nullable channel, so a lookup can report where it matched
     * or that nothing matched.
     */
    suspend fun getChannelItemByNumber(searchString: String?, category: TvCategory?, number: Int, isNeedDoOnlyInSelectedCategory: Boolean) : Pair<TvCategory?, ChannelItem>? 
    /**
     * The rows are typed as BaseNameEntity, so ChannelItem and LiveSeeAllItem entries can appear
     * together.
     */
    suspend fun getCategoryContentForMainScreen(category: TvCategory, pageSize: Int, isNeedSeeAll: Boolean): DataResult<List<BaseNameEntity>>

    fun getLatestChannelItem(searchString: String?, category: TvCategory?): ChannelItem? 
    fun saveChannelsCacheForAllCategory(category: TvCategory, channels: List<BaseChannel>)
    fun saveChannelsCacheForCategory(category: TvCategory, channels: List<ChannelItem>)

    /**
     * Size, last index, lookup by position and getItemPosition all depend on the same category and
     * search string pair.
     */
    fun getCategorySize(category: TvCategory, searchString: String?): Int 
    fun getLastIndexForCurrentcategory(searchString: String?, category: TvCategory?): Int 
    fun getChannelItemByPosition(position: Int, category: TvCategory?, searchString: String?): ChannelItem? 
    fun getChannelItemById(channelId: Int): ChannelItem?

    fun getItemPosition(channel: ChannelItem, category: TvCategory?, searchString: String?): Int 
    suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl>

    /**
     * The rewind point is given in milliseconds, and the container inside the result is nullable.
     */
    suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer>
    suspend fun continueRewindTVUrlAccessibility(baseUrl: String, rewindTVUrlId: String): DataResult<Boolean>

    suspend fun getSmartCatchupsForChannel(channel: ChannelItem): List<SmartCatchUpProgrammeItem>

    suspend fun getAvailableCatchups(): DataResult<List<Catchup>>
    suspend fun refreshCatchups(): DataResult<List<Catchup>>? 
    /**
     * Catch-up programmes come back grouped in a map keyed by Long, as they do in the next call.
     */
    suspend fun refreshCatchupProgrammsByChannelId(channelId: Int): DataResult<Map<Long, List<CatchupProgramme>>> 
    suspend fun refreshProgrammsForCatchup(channelItem: ChannelItem): DataResult<Map<Long, List<CatchupProgramme>>>? 
    /**
     * Resolving a catch-up URL needs three ids: programme, catch-up and channel.
     */
    suspend fun getProgrammesCatchUpUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int): DataResult<CatchUpUrl>
    suspend fun refreshRecords(tvCategory: TvCategory, startPosition: Int, pageSize: Int, searchString: String?): DataResult<LibraryContent>? 
    suspend fun getRecentlyWatchedCatchupProgramms(): DataResult<List<CatchupDashboardItem>>

    /**
     * This is non-suspending, unlike its read counterpart getRecentlyWatchedCatchupProgramms.
     */
    fun insertRecentlyWatchedCatchup(
        catchupId: Int,
        catchupProgramme: CatchupProgramme,
        catchupChannel: CatchupChannel,
        lastWatchedTime: Long,
    )

    fun getCatchupByChannelId(id: Int): CatchupItem?
    fun setUpCatchupsData(data: List<Catchup>?)

    /**
     * Requests a recording of a named programme between two times on a channel, and answers with
     * an IdDTO.
     */
    suspend fun sendRequestToAddRecord(programmeName: String, startTime: Long, endTime: Long, channelId: Int): DataResult<IdDTO>
    /**
     * The states come as a nested map keyed first by Int, then by Long, to an
     * InternalRecordStatus.
     */
    fun setUpLibraryStates(data: Map<Int, Map<Long, InternalRecordStatus>>)
    suspend fun updateTvContent(): DataResult<Any>

    fun clearAll()
    fun clearCache()
    /**
     * The scope comes from the caller, so any work launched in it ends when that scope is
     * cancelled.
     */
    fun initData(viewModeScope: CoroutineScope)

    suspend fun getTvCategoryList(): DataResult<out List<TvCategory>>

    fun saveCategoriesCache(categories: List<TvCategory>)

    suspend fun getRecentlyWatched(): List<ChannelItem>

    /**
     * This is nullable, unlike getRecentlyWatched, so callers must handle a missing list.
     */
    suspend fun getMostWatchedChannels(): List<ChannelItem>

    fun getLastUpdateTvContentDBTime(): Long
    fun saveLastUpdateTvContentDBTime(lastUpdateTime: Long)

    /**
     * Stores a watched interval, from start to stop, for a channel id.
     */
    fun setWatchedChannelInDb(start: Long, stop: Long, id: Int)

    fun saveLatestTVChannelId(id: Int)
}
