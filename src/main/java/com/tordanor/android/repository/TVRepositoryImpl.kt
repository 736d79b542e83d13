/*
 * Keeps in-memory caches of TV categories, channel items, search results and main-screen rows on
 * top of the live, EPG, catchup and library repositories. It also refreshes EPG, catchup and
 * recording state in place on the cached ChannelItem objects. updateTvContent must run first: it
 * clears the caches, reconciles categories and channels between network and database, and then
 * refills categoriesCache and channelsItemsCache. Later reads such as paging, search and lookup by
 * number or id only consult those caches. initData must be called before any method that launches
 * background EPG work. Catchup lists are refetched at most once a day, and per-channel EPG and
 * catchup programmes at most once an hour, each behind a feature flag from shared preferences.
 */
package com.tordanor.android.repository

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.ConfigValues
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.DateFormatUtils.CATHUP_RANGE
import com.tordanor.android.base_core.DateFormatUtils.EPG_RANGE_AFTER
import com.tordanor.android.base_core.DateFormatUtils.EPG_RANGE_BEFORE
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.DataResult.Companion.error
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.InternalRecordStatus.ABSENT
import com.tordanor.android.base_core.domain.InternalRecordStatus.PENDING
import com.tordanor.android.base_core.domain.InternalRecordStatus.SCHEDULED
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.LoadingState.LOADED
import com.tordanor.android.base_core.domain.LoadingState.LOADING
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.RequestStatus.SUCCESS
import com.tordanor.android.base_core.domain.exceptions.TordanorTvContentException
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.LiveSeeAllItem
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.formRecordsMapForCatchup
import com.tordanor.android.base_core.domain.tv_core.getSmartCatchupsList
import com.tordanor.android.base_core.domain.tv_core.setRecordStateForDashBoardProgrammes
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
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.catchup_core.CatchupRepository
import com.tordanor.android.epg_core.EpgRepository
import com.tordanor.android.library_core.LibraryRepository
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.repository.tv.repository.LiveRepository

import dagger.Reusable

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

import javax.inject.Inject

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Dagger may reuse an instance of a Reusable binding, but it does not promise a single one.
 * Because every cache here is an instance field, callers that must see the same cached state have
 * to share the same instance.
 */
@Reusable
class TVRepositoryImpl @Inject constructor(
    private val liveRepository: LiveRepository,
    private val epgRepositoryImpl: EpgRepository,
    private val catchupRepository: CatchupRepository,
    private val libraryRepository: LibraryRepository,
    private val sharedPreferences: SharedPreferencesGet,
) : TVRepository {

    /**
     * Set only by initData. A launch before that throws UninitializedPropertyAccessException, so
     * saveMainScreenDataInCache depends on initData having run.
     */
    private lateinit var viewModeScope: CoroutineScope
    /**
     * Result of the last search done by getTvChannels. The position, size, number and paging
     * lookups read this list instead of a category list whenever their searchString is non-empty,
     * so they assume that search was run first.
     */
    private val currentSearchList = mutableListOf<ChannelItem>()
    /**
     * Master list of every channel, filled only for the category with id 0. Lookups by id, search,
     * catchup setup and record-state updates all go through it. Per-category lists are built from
     * these same ChannelItem instances, so an in-place EPG or catchup update shows in every list.
     * Copy-on-write lets background EPG jobs iterate while the list is replaced.
     */
    private val channelsItemsCache: CopyOnWriteArrayList<ChannelItem> = CopyOnWriteArrayList()
    private val categoriesCache: MutableList<TvCategory> = mutableListOf()
    /**
     * Maps a category id to its channel list. saveCategoriesCache seeds every category with an
     * empty list, so an empty entry usually means that category has not been loaded yet.
     */
    private val tvCategoriesWithChannelsItemsCache = ConcurrentHashMap<Int, List<ChannelItem>>()
    /**
     * Main-screen row for each category id, holding at most pageSize channels and possibly a
     * trailing LiveSeeAllItem.
     */
    private val channelsForLiveMainScreenContent: ConcurrentHashMap<Int, List<BaseNameEntity>> = ConcurrentHashMap()

    private val OTHERS_CATEGORY_CAPTION = "Other"
    /**
     * Shared category objects whose state is reset to READY_FOR_LOADING at the start of every
     * updateTvContent. Id 0 is the key saveChannelsCacheForAllCategory uses to fill
     * channelsItemsCache, and it is the fallback category list when the category request fails.
     */
    private val allCategory = TvCategory(0, LoadingState.READY_FOR_LOADING, "All", 0)
    private val otherCategory = TvCategory(9999, null, OTHERS_CATEGORY_CAPTION, -1)

    /**
     * Time of the last applied catchup list. Zero means never loaded, which makes refreshCatchups
     * fetch; clearCache resets it to force a new fetch.
     */
    private var lastUpdateCatchupsTime: Long = 0

    override fun initData(viewModeScope: CoroutineScope) {
        this.viewModeScope = viewModeScope
    }

    /**
     * An empty cached row counts as a miss, so a category that failed or had no channels is
     * reloaded on every call. On failure an empty row is cached and the error status is returned
     * with that empty list.
     */
    override suspend fun getCategoryContentForMainScreen(category: TvCategory, pageSize: Int, isNeedSeeAll: Boolean): DataResult<List<BaseNameEntity>> {
        val dataFromCash = channelsForLiveMainScreenContent[category.id]
        if (dataFromCash != null && dataFromCash.isNotEmpty()) {
            return DataResult(requestStatus = SUCCESS, data = channelsForLiveMainScreenContent[category.id])
        } else {
            // With no search string this goes through the category-state path. For a
            // READY_FOR_LOADING category, that path also loads the channels and stores them in
            // tvCategoriesWithChannelsItemsCache.
            val result = getTvChannels(category, null)
            if (result.requestStatus == SUCCESS) {
                saveMainScreenDataInCache(category, result.data ?: emptyList(), result.data?.size ?: 0, pageSize, isNeedSeeAll)
            } else {
                saveMainScreenDataInCache(category, emptyList(), 0, pageSize, isNeedSeeAll)
            }
            return DataResult(requestStatus = result.requestStatus ?: SUCCESS, data = channelsForLiveMainScreenContent[category.id])
        }
    }

    /**
     * Builds the row and starts an unawaited EPG refresh on the IO dispatcher, so the row is
     * stored and returned before EPG data arrives; the refresh later updates the same ChannelItem
     * objects. Example: 25 channels with pageSize 10 stores the first 10, refreshes those 10, and
     * appends See All with totalItems 25 if isNeedSeeAll is set. With 8 channels, all 8 are stored
     * and no See All item is added.
     */
    private suspend fun saveMainScreenDataInCache(category: TvCategory, list: List<ChannelItem>, totalElements: Int,
                                                  pageSize: Int, isNeedSeeAll: Boolean) {
        val mainScreenList = mutableListOf<BaseNameEntity>()
        // The comparison is strict, so a category with exactly pageSize channels gets no See All
        // item.
        if (totalElements > pageSize) {
            mainScreenList.addAll(list.subList(0, pageSize))
            // The list was built only from ChannelItem input at this point, so after dropping any
            // LiveSeeAllItem the cast below holds.
            val listWithoutSeeAll = mainScreenList.filter { item -> item !is LiveSeeAllItem }

            viewModeScope.launch(Dispatchers.IO) {
                refreshEpgForChannels((listWithoutSeeAll as List<ChannelItem>))
            }

            if (isNeedSeeAll) { mainScreenList.add(LiveSeeAllItem(id = category.id, name = "See All", itemsInCategory = totalElements)) }
        } else {
            mainScreenList.addAll(list)

            val listWithoutSeeAll = mainScreenList.filter { item -> item !is LiveSeeAllItem }
            viewModeScope.launch(Dispatchers.IO) {
                refreshEpgForChannels((listWithoutSeeAll as List<ChannelItem>))
            }
        }
        // Stored even when empty, but getCategoryContentForMainScreen treats an empty row as a
        // miss.
        channelsForLiveMainScreenContent[category.id] = mainScreenList
    }

    /**
     * Maps and sorts the channels by channel number. Only category id 0 replaces the master list,
     * while every category gets its own entry. The category is then marked LOADED with the current
     * time, which getTvChannels uses to serve it from cache.
     */
    override fun saveChannelsCacheForAllCategory(category: TvCategory, channels: List<BaseChannel>) {
        val listOfChannelItems = mapBaseChannelToChannelItem(channels).sortedBy { it.channel.channelNumber }
        if (category.id == 0) {
            channelsItemsCache.clear()
            channelsItemsCache.addAll(listOfChannelItems)
        }
        tvCategoriesWithChannelsItemsCache[category.id] = listOfChannelItems
        category.state = LOADED(System.currentTimeMillis())
    }

    /**
     * Stores the list as given, without sorting. It mutates the state of the passed category
     * object, so the caller's instance becomes LOADED.
     */
    override fun saveChannelsCacheForCategory(category: TvCategory, channels: List<ChannelItem>) {
        tvCategoriesWithChannelsItemsCache[category.id] = channels
        category.state = LOADED(System.currentTimeMillis())
    }

    /**
     * Keeps master-list order rather than the order of channelsIds. Ids missing from the master
     * list are dropped silently, and duplicate ids do not duplicate items.
     */
    private fun getChannelsItemForCategoryByIds(channelsIds: List<Int>): List<ChannelItem> {
        return channelsItemsCache.filter { channelItem -> channelsIds.contains(channelItem.id) }
    }

    /**
     * Unlike the id filter above, this keeps the order of the input list, such as a
     * recently-watched order. Channels not present in the master list are skipped.
     */
    private fun getChannelsFromCacheWithSaveSort(channelsIds: List<BaseChannel>): List<ChannelItem> {
        val listOfChannelItems: MutableList<ChannelItem> = mutableListOf()
        channelsIds.forEach { channel ->
            val item = channelsItemsCache.firstOrNull { itemFromCache -> itemFromCache.id == channel.id }
            item?.let { listOfChannelItems.add(item) }
        }

        return listOfChannelItems
    }

    private fun getChannelsItemsForCategoryFromCache(category: TvCategory): List<ChannelItem>? {
        return tvCategoriesWithChannelsItemsCache[category.id]
    }

    /**
     * Has three routes: a non-empty search string filters the master list, a READY_FOR_LOADING
     * category is loaded from the database, and any other state is answered from the cache. The
     * returned status is always SUCCESS.
     */
    override suspend fun getTvChannels(category: TvCategory, searchString: String?): DataResult<List<ChannelItem>> {
        // Any call, even one without a search, ends the current search context. Later position or
        // size lookups that pass a search string then see an empty list until a search is run
        // again.
        currentSearchList.clear()
        val status: RequestStatus = SUCCESS
        if (!searchString.isNullOrEmpty()) {
            // Case-insensitive match on the name or on the channel number as text. For example,
            // "12" matches channels 12, 112 and 120, and results are sorted by number.
            val list = channelsItemsCache
                .filter { cacheChannelItem ->
                    (cacheChannelItem.channel.name!!.contains(searchString, true)
                            || cacheChannelItem.channel.channelNumber.toString().contains(searchString, true))
                }
                .sortedBy { it.channel.channelNumber }

            currentSearchList.addAll(list)
            return DataResult(requestStatus = status, data = list)
        }

        // The state switches to LOADING before the suspending database read. A concurrent caller
        // during the read therefore gets an empty list instead of starting a second load.
        if (category.state == LoadingState.READY_FOR_LOADING) {
            category.state = LoadingState.LOADING
            val dbResult = liveRepository.getTvChannelsFromDb(category.id, null)
            // The database only decides which channels belong to the category. The items
            // themselves come from the master list, so they share instances with it.
            val channelsIds = dbResult.data?.map { item -> item.id } ?: emptyList()
            val list = getChannelsItemForCategoryByIds(channelsIds).sortedBy { it.channel.channelNumber }
            saveChannelsCacheForCategory(category, list)

            return DataResult(status, data = list)
        } else {
            // Only LOADED returns cached channels. A null state, as otherCategory starts with, and
            // EMPTY both yield an empty list.
            val channelList: List<ChannelItem>? = when (category.state) {
                is LoadingState.LOADED -> {
                    getChannelsItemsForCategoryFromCache(category)
                }

                is LoadingState.READY_FOR_LOADING, is LoadingState.LOADING, is LoadingState.EMPTY, null -> {
                    emptyList()
                }
            }
            return DataResult(status, data = channelList)
        }
    }

    /**
     * Keeps the repository's watch order and awaits the EPG refresh before returning.
     */
    override suspend fun getRecentlyWatched(): List<ChannelItem> {
        val list = getChannelsFromCacheWithSaveSort(liveRepository.getRecentlyWatched())
        refreshEpgForChannels(list)
        return list
    }

    override suspend fun getMostWatchedChannels(): List<ChannelItem> {
        val list = getChannelsFromCacheWithSaveSort(liveRepository.getMostWatched())
        refreshEpgForChannels(list)
        return list
    }

    /**
     * Reads the search list when searchString is set, otherwise the cached category list. Any
     * index outside 0 until size, including a negative one, returns null, as does a null category
     * without a search.
     */
    override fun getChannelItemByPosition(position: Int, category: TvCategory?, searchString: String?): ChannelItem? {
        val currentList = if (searchString.isNullOrEmpty()) category?.let { getChannelsItemsForCategoryFromCache(it) } ?: emptyList()
        else currentSearchList
        return if (position < currentList.size && position >= 0) currentList[position]
        else null
    }

    /**
     * Paging over the current list. Example with 25 channels and pageSize 10: start 10 gives items
     * 10 to 19. Start 20 fails the first test, since 30 is more than 25, and returns items 20 to
     * 24. Start 30 is past the end and returns the whole list from 0.
     */
    private fun getChannelsItemsFromCacheByPage(tvCategory: TvCategory, startPosition: Int, pageSize: Int, searchString: String?): List<ChannelItem> {
        val channelsFromCache = if (searchString.isNullOrEmpty()) getChannelsItemsForCategoryFromCache(tvCategory) ?: emptyList()
        else currentSearchList

        val list = mutableListOf<ChannelItem>()
        // The second condition sends a list of exactly pageSize items to the else branch. There
        // the range from start to size covers the same items.
        if (startPosition + pageSize <= channelsFromCache.size && channelsFromCache.size > pageSize) {
            list.addAll(channelsFromCache.subList(startPosition, startPosition + pageSize))
        } else {
            // A start at or beyond the end restarts from 0 instead of returning an empty page.
            list.addAll(channelsFromCache.subList(if (startPosition >= channelsFromCache.size) 0 else startPosition, channelsFromCache.size))
        }

        return list
    }

    /**
     * Waits for the EPG refresh of the page's channels before returning it.
     */
    override suspend fun getChannelsForCategoryByPage(tvCategory: TvCategory, startPosition: Int, pageSize: Int, searchString: String?): DataResult<List<ChannelItem>> {
        val list = getChannelsItemsFromCacheByPage(tvCategory, startPosition, pageSize, searchString)
        refreshEpgForChannels(list)
        return DataResult(SUCCESS, list)
    }

    /**
     * Matches on channel.id. It returns -1 when the channel is absent, or when no category and no
     * search string are given.
     */
    override fun getItemPosition(channel: ChannelItem, category: TvCategory?, searchString: String?): Int {
        val currentList = if (searchString.isNullOrEmpty()) category?.let { getChannelsItemsForCategoryFromCache(it) } ?: emptyList()
        else currentSearchList
        return currentList.indexOfFirst { channelItem -> channelItem.channel.id == channel.channel.id }
    }

    /**
     * The first element of the pair is null when the number is found in the current list, meaning
     * no category switch is needed. Otherwise it is the other category that holds the channel.
     * Without a search, the current category is skipped in the scan; with a search, every cached
     * category is scanned.
     */
    override suspend fun getChannelItemByNumber(searchString: String?, category: TvCategory?, number: Int, isNeedDoOnlyInSelectedCategory: Boolean)
    : Pair<TvCategory?, ChannelItem>? {
        val currentList = if (searchString.isNullOrEmpty()) category?.let { getChannelsItemsForCategoryFromCache(it) } ?: emptyList()
        else currentSearchList
        val requiredChannelItem = currentList.firstOrNull { channelItem -> channelItem.channel.channelNumber == number }
        if (requiredChannelItem != null) return Pair(null, requiredChannelItem)
        if (isNeedDoOnlyInSelectedCategory) return null
        val categoriesList = if (searchString.isNullOrEmpty()) categoriesCache.filter { tvCategory -> !(category != null && category.id == tvCategory.id) }
        else categoriesCache

        for (categoryFromList in categoriesList) {
            // An empty cached list triggers getTvChannels, which reads the database only for a
            // category still in READY_FOR_LOADING. currentSearchList is kept across that call. A
            // category in any other state stays empty and is passed over.
            val categoryChannels = getChannelsItemsForCategoryFromCache(categoryFromList).let {
                if (it.isNullOrEmpty()) {
                    val savedSearchList = currentSearchList.toList()
                    getTvChannels(categoryFromList, null)
                    currentSearchList.addAll(savedSearchList)
                    return@let getChannelsItemsForCategoryFromCache(categoryFromList)
                }
                it
            }
            val requiredChannelFromCategory = categoryChannels?.firstOrNull { it.channel.channelNumber == number }
            if (requiredChannelFromCategory != null) return Pair(categoryFromList, requiredChannelFromCategory)
        }

        return null
    }

    /**
     * Unlike the other lookups, a null category falls back to the master list rather than to an
     * empty list.
     */
    override fun getLatestChannelItem(searchString: String?, category: TvCategory?): ChannelItem? {
        val currentList = if (searchString.isNullOrEmpty())
            (category?.let { getChannelsItemsForCategoryFromCache(it) } ?: channelsItemsCache)
        else
            currentSearchList
        val currentChannelId = liveRepository.getLatestTVChannelId()
        SPlog.d("TvModel", "getSelectedChannelItem() latestTVChannelID = $currentChannelId")
        return currentList.firstOrNull { channelItem -> currentChannelId == channelItem.id }
    }

    /**
     * Returns 0 when the category is null or has no cache entry. It returns -1 for an empty cached
     * or search list.
     */
    override fun getLastIndexForCurrentcategory(searchString: String?, category: TvCategory?): Int {
        return if (searchString.isNullOrEmpty())
            category?.let { tvCategoriesWithChannelsItemsCache[it.id]?.lastIndex } ?: 0
        else
            currentSearchList.lastIndex
    }

    override fun getCatchupByChannelId(id: Int): CatchupItem? {
        return channelsItemsCache.firstOrNull { channel -> channel.id == id }?.catchupItem
    }

    override fun getChannelItemById(channelId: Int): ChannelItem? {
        return channelsItemsCache.firstOrNull { channel -> channel.id == channelId }
    }

    override fun saveLatestTVChannelId(id: Int) {
        return liveRepository.saveLatestTVChannelId(id)
    }

    override suspend fun getTVUrl(tvChannelId: Int): DataResult<TVUrl> {
        return liveRepository.getTVUrl(tvChannelId)
    }

    override fun setWatchedChannelInDb(start: Long, stop: Long, id: Int) {
        liveRepository.setWatchedChannelInDb(start, stop, id)
    }

    override suspend fun getRewindTVUrl(tvChannelId: Int, timeMillis: Long): DataResult<RewindTVUrlContainer> {
        return liveRepository.getRewindTVUrl(tvChannelId, timeMillis)
    }

    override suspend fun continueRewindTVUrlAccessibility(baseUrl: String, rewindTVUrlId: String): DataResult<Boolean> {
        return liveRepository.continueRewindTVUrlAccessibility(baseUrl, rewindTVUrlId)
    }

    /**
     * Replacing the category list also resets every listed category's channel entry to empty.
     * updateTvContent therefore calls saveChannelsCacheForAllCategory right after this to refill
     * category 0.
     */
    override fun saveCategoriesCache(categories: List<TvCategory>) {
        categoriesCache.clear()
        categoriesCache.addAll(categories)
        categories.forEach { tvCategoriesWithChannelsItemsCache[it.id] = emptyList() }
    }

    override suspend fun getTvCategoryList(): DataResult<List<TvCategory>> {
        return DataResult(SUCCESS, categoriesCache)
    }

    /**
     * A non-empty search string returns the search result size regardless of the category passed.
     */
    override fun getCategorySize(category: TvCategory, searchString: String?): Int {
        return if (searchString.isNullOrEmpty()) tvCategoriesWithChannelsItemsCache[category.id]?.size ?: 0
        else currentSearchList.size
    }

    /**
     * Uses today's bounds with the configured offset. Both refreshes are awaited, so
     * getSmartCatchupsList sees current EPG and catchup programmes. The catchup refresh result is
     * not checked.
     */
    override suspend fun getSmartCatchupsForChannel(channel: ChannelItem): List<SmartCatchUpProgrammeItem> {
        val endDay = DateFormatUtils.getEndOfCurrentDayTimePlusDaysInMillisWithOfset(0)
        val startDay = DateFormatUtils.getStartOfCurrentDayTimeMinusDaysInMillisWithOfset(0)
        refreshEpgForChannels(arrayListOf(channel))
        refreshProgrammsForCatchup(channel)
        return channel.getSmartCatchupsList(endDay, startDay)
    }

    /**
     * Returns null when catchup is disabled, when the channel has no catchupItem or catchup, or
     * when programmes were loaded less than an hour ago. For example, with a last load at 10:00, a
     * call at 10:30 skips the fetch and one at 11:01 fetches. Exceptions become an error result
     * instead of propagating.
     */
    override suspend fun refreshProgrammsForCatchup(channelItem: ChannelItem): DataResult<Map<Long, List<CatchupProgramme>>>? {
        var catchup: DataResult<Map<Long, List<CatchupProgramme>>>? = null
        if (sharedPreferences.isCatchUpAvailability() && channelItem.catchupItem != null) {
            if (channelItem.catchupItem?.programmeState?.lastLoadingTime!! + DateFormatUtils.ONE_HOUR < System.currentTimeMillis()) {
                catchup = try {
                    channelItem.catchupItem?.catchup?.let {
                        catchupRepository.getProgrammesForCatchup(channelItem.channel.id, it.id)
                    }
                } catch (ex: Exception) {
                    if (ex is CancellationException) throw ex
                    error(ex.message, null, ex)
                }
            }
        }

        // putAll replaces matching day keys and keeps other days. The state becomes LOADED only
        // when data is present, so a failed fetch is retried on the next call.
        catchup?.let { responseData ->
            responseData.data?.let { map ->
                channelItem.catchupItem?.programmesMap?.putAll(map)
                channelItem.catchupItem?.programmeState = LOADED(System.currentTimeMillis())
            }
        }
        return catchup
    }

    /**
     * Requests EPG for every passed channel over the configured days before and after today, but
     * applies it only to channels still LOADING or loaded more than an hour ago. For example, a
     * channel loaded at 9:00 is skipped at 9:59 and updated at 10:01. All failures are turned into
     * a discarded error result, so callers never see them.
     */
    private suspend fun refreshEpgForChannels(channels: List<ChannelItem>) {
        if (!sharedPreferences.isEPGAvailability()) return
        try {
            val filteredChannelsWithOutdatedEpg = channels.filter { item ->
                item.epgProgrammeState == LOADING || item.epgProgrammeState.lastLoadingTime + DateFormatUtils.ONE_HOUR < System.currentTimeMillis()
            }
            val channelsList: List<BaseChannel> = channels.map { channel -> channel.channel }
            val startOfTheDayWithOffset = DateFormatUtils.getStartOfCurrentDayTimeMinusDaysInString(ConfigValues.EPG_RANGE_BEFORE_DAYS)
            val endOfTheDayWithOffset = DateFormatUtils.getEndOfCurrentDayTimePlusDaysInString(ConfigValues.EPG_RANGE_AFTER_DAYS)
            val dataResult = epgRepositoryImpl.getEpgProgrammes(channelsList, startOfTheDayWithOffset, endOfTheDayWithOffset)
            if (dataResult.requestStatus == SUCCESS) {
                // A success without data becomes an exception that the catch below absorbs.
                val updatedEpg = dataResult.data ?: throw NullPointerException()
                setUpEpgProgramms(filteredChannelsWithOutdatedEpg, updatedEpg)
            }
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            error(ex.message, null, ex)
        }
    }

    /**
     * Matches catchups to master-list channels by catchupChannel.id. A channel with no match loses
     * its catchupItem. A channel without one gets a new CatchupItem, and an existing item keeps
     * its programmes while swapping the catchup. Null data clears catchup from every channel, and
     * catchups for channels not in the master list are dropped.
     */
    override fun setUpCatchupsData(data: List<Catchup>?) {
        QAUtils.onMaintenanceAction("setUpCatchupsData -> start")

        channelsItemsCache.forEach { channelItem ->
            val catchupForChannel = data?.firstOrNull { catchup -> catchup.catchupChannel.id == channelItem.id }
            when {
                catchupForChannel == null -> channelItem.catchupItem = null
                channelItem.catchupItem == null -> channelItem.catchupItem = CatchupItem(catchupForChannel)
                else -> channelItem.catchupItem?.catchup = catchupForChannel
            }
        }
        // Restarts the one-day window used by refreshCatchups, including when updateCatchupContent
        // applies the data.
        lastUpdateCatchupsTime = System.currentTimeMillis()

        QAUtils.onMaintenanceAction("setUpCatchupsData -> finish")
    }

    /**
     * Returns null when catchup is disabled or the last applied list is less than a day old.
     * Otherwise it fetches, turning exceptions into an error result. Only a success updates the
     * cache and the timestamp, so a failure is retried on the next call.
     */
    override suspend fun refreshCatchups(): DataResult<List<Catchup>>? = if (!sharedPreferences.isCatchUpAvailability()) null
    else if (lastUpdateCatchupsTime + DateFormatUtils.ONE_DAY >= System.currentTimeMillis()) null
    else {
        (try {
            catchupRepository.getAvailableCathupsForPackage()
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            error(ex.message, null, ex)
        }.also { result ->
            if (result.requestStatus == SUCCESS) setUpCatchupsData(result.data)
        })
    }

    /**
     * The data always comes from the cache. After a failed refresh, the error status is returned
     * together with the previously cached catchups.
     */
    override suspend fun getAvailableCatchups(): DataResult<List<Catchup>> {
        val requestStatus = refreshCatchups()?.requestStatus ?: SUCCESS
        return DataResult(
            requestStatus = requestStatus,
            data = channelsItemsCache
                .asSequence()
                .filter { channelItem -> channelItem.catchupItem?.catchup != null }
                .map { channelItem -> channelItem.catchupItem?.catchup!! }
                .toList()
        )
    }

    override fun insertRecentlyWatchedCatchup(catchupId: Int, catchupProgramme: CatchupProgramme, catchupChannel: CatchupChannel, lastWatchedTime: Long) {
        catchupRepository.insertRecentlyWatchedCatchup(catchupId, catchupProgramme, catchupChannel, lastWatchedTime)
    }

    override suspend fun getProgrammesCatchUpUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int): DataResult<CatchUpUrl> {
        return catchupRepository.getProgrammesCatchUpUrl(catchUpProgrammeId, catchupId, channelId)
    }

    /**
     * Reads dashboard items and refreshes the daily catchup list. It then refreshes the programmes
     * of each dashboard channel found in the master list, one after another, and finally fetches
     * records over CATHUP_RANGE to mark record states on the items. A library error is only
     * reported to Crashlytics, and the result is always SUCCESS.
     */
    override suspend fun getRecentlyWatchedCatchupProgramms(): DataResult<List<CatchupDashboardItem>> {
        val dashBoardItems = catchupRepository.getRecentlyWatchedProgrammes()

        refreshCatchups()
        dashBoardItems.forEach { catchupDashboardItem ->
            channelsItemsCache.firstOrNull { channelItem -> catchupDashboardItem.catchupChannel.id == channelItem.id }?.let { channelItem ->
                refreshProgrammsForCatchup(channelItem)
            }
        }
        // Several dashboard programmes can share a channel, so ids are deduplicated before the
        // records request.
        val listChannelsId = (dashBoardItems.map { it.catchupChannel.id }.distinct())
        val requestModel = createRequestModelForRecords(listChannelsId, CATHUP_RANGE, null)
        val catchupRecords = libraryRepository.getLibraryRecords(requestModel)

        val catchUpsRequestStatus = catchupRecords.requestStatus
        when (catchUpsRequestStatus) {
            is SUCCESS -> {
                // Record states are applied only when the library request succeeds.
                setRecordStateForDashBoardProgrammes(dashBoardItems, catchupRecords.data!!.formRecordsMapForCatchup()) // skip setup if catch response is error!!!
            }

            is RequestStatus.ERROR -> {
                catchUpsRequestStatus.throwable?.let { FirebaseCrashlytics.getInstance().recordException(it) }
            }
        }

        return DataResult(
            requestStatus = SUCCESS,
            data = dashBoardItems
        )
    }

    /**
     * Returns an error when the channel is not in the master list. Otherwise it returns the
     * refresh status, or SUCCESS when no refresh was needed. The data is always an empty map
     * because the programmes are stored on the channel's catchupItem.
     */
    override suspend fun refreshCatchupProgrammsByChannelId(channelId: Int): DataResult<Map<Long, List<CatchupProgramme>>> {
        val channelForCatchUpsUpdate = getChannelItemById(channelId)
        if (channelForCatchUpsUpdate == null) {
            val status: RequestStatus.ERROR = RequestStatus.ERROR("Channel for catchup not found", null)
            return DataResult(status, null)
        } else {
            val result = refreshProgrammsForCatchup(channelForCatchUpsUpdate)
            return DataResult(result?.requestStatus ?: SUCCESS, emptyMap())
        }
    }

    /**
     * The lookup key is the sum of the two Long hash codes widened to Long, and the incoming map
     * must be keyed the same way. For small values a Long hashes to itself, so start 1000 and stop
     * 2000 give key 3000. A programme with no entry is set to ABSENT, which overwrites any earlier
     * state.
     */
    override fun setUpLibraryStates(data: Map<Int, Map<Long, InternalRecordStatus>>) {
        data.forEach { (channelId, recordsMap) ->
            channelsItemsCache.firstOrNull { channelItem -> channelItem.channel.id == channelId }?.let { channelItem ->
                channelItem.programmeList?.forEach { programme ->
                    programme.recordStatus = recordsMap[(programme.startMillis.hashCode() + programme.stopMillis.hashCode()).toLong()] ?: ABSENT
                }
            }
        }
    }

    /**
     * Returns null when the library is disabled. It uses the same page as
     * getChannelsForCategoryByPage, fetches records over EPG_RANGE_BEFORE to EPG_RANGE_AFTER, and
     * applies their states. On error the throwable goes to Crashlytics, and the raw result is
     * returned either way.
     */
    override suspend fun refreshRecords(tvCategory: TvCategory, startPosition: Int, pageSize: Int, searchString: String?): DataResult<LibraryContent>? {
        if (!sharedPreferences.isLibraryAvailability()) return null
        val listOfChannels = getChannelsItemsFromCacheByPage(tvCategory, startPosition, pageSize, searchString)
        val listChannelsId = listOfChannels.map { it.id }
        val requestModel = createRequestModelForRecords(listChannelsId, EPG_RANGE_BEFORE, EPG_RANGE_AFTER)

        val dataResult = try {
            libraryRepository.getLibraryRecords(requestModel)
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            error(ex.message, null, ex)
        }

        if (dataResult.requestStatus == SUCCESS) {
            dataResult.data?.let { libraryContent ->
                libraryContent.formRecordsMapForCatchup()?.let { recordsMap ->
                    setUpLibraryStates(recordsMap)
                }
            }
        } else {
            (dataResult.requestStatus as RequestStatus.ERROR).throwable?.let { FirebaseCrashlytics.getInstance().recordException(it) }
        }
        return dataResult
    }

    /**
     * Exceptions from the request become an error result. After a success, the matching programmes
     * are marked locally so the UI reflects the request before the next records refresh.
     */
    override suspend fun sendRequestToAddRecord(programmeName: String, startTime: Long, endTime: Long, channelId: Int): DataResult<IdDTO> {

        val result = try {
            libraryRepository.startProgrammRecording(channelId, startTime, endTime)
        } catch (ex: Exception) {
            if (ex is CancellationException) throw ex
            error(ex.message, null, ex)
        }

        if (result.requestStatus == SUCCESS) {
            // A success without data throws to the caller, since this line is outside the try.
            val idDTO = result.data ?: throw NullPointerException()
            refreshRecordStateForProgram(channelId, startTime, endTime, programmeName, idDTO)
        }
        return result
    }

    /**
     * Does nothing when the channel is not in the master list. The catchup programme is looked up
     * under the day key derived from startTime and matched on start, end and name; it becomes
     * PENDING. The EPG programme is matched on start, stop and title.
     */
    private fun refreshRecordStateForProgram(channelId: Int, startTime: Long, endTime: Long, programmeName: String, idDTO: IdDTO) {
        getChannelItemById(channelId)?.let { channelItem ->
            channelItem.catchupItem?.programmesMap?.get(DateFormatUtils.formatMillisToMillisOfStartDay(startTime))
                ?.firstOrNull { catchupProgramme -> startTime == catchupProgramme.startMillis && endTime == catchupProgramme.endMillis && programmeName == catchupProgramme.name }
                ?.also { catchupProgramme -> catchupProgramme.internalRecordStatus = PENDING(idDTO.id) }

            // A programme that has already ended becomes PENDING. One still running or in the
            // future becomes SCHEDULED with its end time, for example an end one hour from now.
            channelItem.programmeList?.firstOrNull { baseEpgProgramme -> baseEpgProgramme.startMillis == startTime && endTime == baseEpgProgramme.stopMillis && programmeName == baseEpgProgramme.title }
                ?.also { baseEpgProgramme ->
                    baseEpgProgramme.recordStatus =
                        if (endTime < System.currentTimeMillis()) PENDING(idDTO.id) else SCHEDULED(endTime, idDTO.id)
                }
        }

    }

    /**
     * Clears memory only: the database and shared preferences are untouched. The states of
     * allCategory and otherCategory are not reset here; updateTvContent does that itself.
     */
    override fun clearCache() {
        currentSearchList.clear()
        channelsItemsCache.clear()
        categoriesCache.clear()
        tvCategoriesWithChannelsItemsCache.clear()
        epgRepositoryImpl.clear()
        channelsForLiveMainScreenContent.clear()
        lastUpdateCatchupsTime = 0
    }

    /**
     * Caches are cleared first, so every early error return below leaves them empty until the next
     * successful update. Categories are diffed against the database, channels are downloaded only
     * when needed, and the database is updated with a full-clear retry. The caches are then
     * rebuilt from the database and catchups are refreshed.
     */
    override suspend fun updateTvContent(): DataResult<out Any> {
        QAUtils.onMaintenanceAction("updateTvContent -> start")

        clearCache()
        otherCategory.state = LoadingState.READY_FOR_LOADING
        allCategory.state = LoadingState.READY_FOR_LOADING
        // On failure the category list falls back to allCategory alone, so channels can still be
        // cached under id 0.
        var categoriesRequest = liveRepository.getTvCategoryList(allCategory)

        if (categoriesRequest.requestStatus is RequestStatus.ERROR) {
            (categoriesRequest.requestStatus as? RequestStatus.ERROR)?.let {
                QAUtils.onMaintenanceAction("Update tv content -> Request for category failed." +
                        "Reason ${(categoriesRequest.requestStatus as? RequestStatus.ERROR)?.message}")
            }
            categoriesRequest = DataResult(SUCCESS, listOf(allCategory))
        }

        val tvCategoriesFromDb = liveRepository.getTvCategoryListFromDb()
        // These three diffs decide whether categories changed. Any change forces a full channel
        // download below.
        val categoryIdsForInsert = formIdsListForInsertCategories(categoriesRequest, tvCategoriesFromDb)
        val categoryIdsForDelete = formIdsListForDeleteCategories(categoriesRequest, tvCategoriesFromDb)
        val categoryIdsForUpdate = formIdsListForUpdateCategories(categoriesRequest, tvCategoriesFromDb)

        val needToUpdateCategories = categoryIdsForInsert.isNotEmpty() || categoryIdsForDelete.isNotEmpty() || categoryIdsForUpdate.isNotEmpty()

        var channelsResults: DataResult<TvChannelsDTO>? = null
        if (needToUpdateCategories) channelsResults = liveRepository.getChannelsFromNet(categoriesRequest.data)

        // When this request fails, the saved update time is reset to 0 and the error is returned
        // before the database is touched.
        val channelsUpdateInfo = liveRepository.getTvChannelsUpdateInfo()
        if (channelsUpdateInfo.requestStatus is RequestStatus.ERROR) {
            saveLastUpdateTvContentDBTime(0)
            (channelsUpdateInfo.requestStatus as? RequestStatus.ERROR)?.let {
                QAUtils.onMaintenanceAction("Update tv content -> Request for channels update info failed." +
                        "Reason ${(channelsUpdateInfo.requestStatus as? RequestStatus.ERROR)?.message}")
            }
            return channelsUpdateInfo
        }

        // Category id 0 reads every channel stored in the database.
        val channelsFromDb = liveRepository.getTvChannelsFromDb(0, null).data ?: throw NullPointerException()

        val needToDeleteChannels: Boolean
        val needToInsertOrUpdateChannels: Boolean

        val channelsIdsForDelete = formIdsListForDeleteChannels(channelsFromDb, channelsUpdateInfo.data ?: throw NullPointerException())
        needToDeleteChannels = channelsIdsForDelete.isNotEmpty()

        val channelsIdsForInsert = formChannelsIdsListForInsert(channelsFromDb, channelsUpdateInfo)
        // The update diff depends on the last saved update time, which is 0 after any failed run.
        val channelsIdsForUpdate = formIdsListForUpdateChannels(channelsUpdateInfo, getLastUpdateTvContentDBTime(), channelsIdsForDelete, channelsIdsForInsert)
        needToInsertOrUpdateChannels = channelsIdsForInsert.isNotEmpty() || channelsIdsForUpdate.isNotEmpty()


        // This is false only when there are channel inserts or updates and no successful download
        // yet; then channels are downloaded below. For example, unchanged categories with one new
        // channel id trigger the download. Changed categories with a failed download and pending
        // inserts retry once. If nothing is pending, the failed result is kept and returned below.
        val needToUpdateChannels: Boolean = (channelsResults != null && channelsResults.requestStatus !is RequestStatus.ERROR) || !needToInsertOrUpdateChannels

        if (!needToUpdateChannels) {
            channelsResults = liveRepository.getChannelsFromNet(categoriesRequest.data)
        }

        // A null result means nothing was downloaded.
        if (channelsResults != null) {
            if (channelsResults.requestStatus is RequestStatus.ERROR) {
                saveLastUpdateTvContentDBTime(0)
                (channelsResults.requestStatus as? RequestStatus.ERROR)?.let {
                    QAUtils.onMaintenanceAction("Update tv content -> Request for channels failed." +
                            "Reason ${(channelsResults.requestStatus as? RequestStatus.ERROR)?.message}")
                }
                return channelsResults
            }

            // Builds only the parts that have ids. A null list tells refreshTvContent there is
            // nothing to insert or update.
            val updateChannelsList = if (channelsIdsForUpdate.isNotEmpty())
                formChannelsListForUpdate(channelsResults.data!!.channels, channelsIdsForUpdate) else null
            val insertChannelsList = if (channelsIdsForInsert.isNotEmpty())
                formChannelsListForInsert(channelsResults.data!!.channels, channelsIdsForInsert) else null
            val channelsAndCategoryIdsList = formChannelsAndCategoryIdsDTOToDb(categoriesRequest.data
                    ?: throw NullPointerException(),
                channelsResults.data!!.channelAndCategoryIdsDTOList)

            var tryToUpdate = liveRepository.refreshTvContent(categoryIdsForDelete,
                categoriesRequest.data ?: throw NullPointerException(),
                if (needToDeleteChannels) channelsIdsForDelete else emptyList(),
                insertChannelsList,
                updateChannelsList,
                channelsAndCategoryIdsList)

            // If the incremental write fails, the live store is cleared and written again with
            // every downloaded channel as inserts.
            if (!tryToUpdate) {
                QAUtils.onMaintenanceAction("Update tv content -> First trying insert data in db was failed.")

                liveRepository.clearAll()

                tryToUpdate = liveRepository.refreshTvContent(
                    emptyList(),
                    categoriesRequest.data ?: throw NullPointerException(),
                    emptyList(),
                    channelsResults.data?.channels,
                    null,
                    channelsAndCategoryIdsList)
            }


            QAUtils.onMaintenanceAction("Update tv content -> Final  trying insert data in db was success $tryToUpdate.")

            // Only a successful write records the time that later diffs use. A failure stores 0
            // and returns a database error.
            if (tryToUpdate) {
                saveLastUpdateTvContentDBTime(System.currentTimeMillis())
                QAUtils.onMaintenanceAction("Update tv content -> Update channels success.")
            } else {
                saveLastUpdateTvContentDBTime(0)
                QAUtils.onMaintenanceAction("Update tv content -> Update channels failed.")
                return DataResult(RequestStatus.ERROR(message = "DataBase update failed", throwable = TordanorTvContentException("DataBase update channels failed")), null)
            }
        } else if (!needToUpdateCategories && !needToInsertOrUpdateChannels) {
            if (needToDeleteChannels) liveRepository.removeChannels(channelsIdsForDelete)
            QAUtils.onMaintenanceAction("Update tv content -> Remove some channels.Update tv channels success.")
            saveLastUpdateTvContentDBTime(System.currentTimeMillis())
        }

        // Rebuilds the caches from the database. The category list must contain id 0, which the
        // failure fallback above guarantees; otherwise this throws.
        categoriesRequest.data?.let {
            QAUtils.onMaintenanceAction("Update tv content -> Save channels data for cache.")
            saveCategoriesCache(categoriesRequest.data ?: throw NullPointerException())
            saveChannelsCacheForAllCategory(it.firstOrNull { tvCategory -> tvCategory.id == 0 } ?: throw NullPointerException(),
                liveRepository.getTvChannelsFromDb(0, null).data ?: throw NullPointerException())
        }

        // Runs after the channel caches are filled, so a catchup failure returns an error with
        // channel data already usable.
        val catchupsRequestStatus = updateCatchupContent()
        if (catchupsRequestStatus.requestStatus is RequestStatus.ERROR) {
            (catchupsRequestStatus.requestStatus as? RequestStatus.ERROR)?.let {
                QAUtils.onMaintenanceAction("Update tv content -> Catchup request failer." +
                        "Reason ${(catchupsRequestStatus.requestStatus as? RequestStatus.ERROR)?.message}")
            }
            return catchupsRequestStatus
        }

        QAUtils.onMaintenanceAction("Update tv content -> finish.")

        return DataResult(SUCCESS, null)
    }

    /**
     * Reads recently watched programmes before fetching catchups. On success it applies the
     * catchups and deletes each recently watched programme whose catchup id is no longer offered
     * or whose end is more than CATHUP_RANGE in the past. The fetch result is returned unchanged,
     * and exceptions are not caught here.
     */
    private suspend fun updateCatchupContent(): DataResult<out Any> {
        QAUtils.onMaintenanceAction("updateCatchupContent -> start")

        val recentlyWatchedElements = catchupRepository.getRecentlyWatchedProgrammes()
        val ids = arrayListOf<Int>()

        val catchupsRequestStatus = catchupRepository.getAvailableCathupsForPackage()
        if (catchupsRequestStatus.requestStatus == SUCCESS) {

            QAUtils.onMaintenanceAction("updateCatchupContent -> request success")
            // This also sets lastUpdateCatchupsTime, so refreshCatchups skips fetching for the
            // next day.
            setUpCatchupsData(catchupsRequestStatus.data)

            recentlyWatchedElements.forEach { catchupDashboardItem ->
                QAUtils.onMaintenanceAction("updateCatchupContent -> validate item ${catchupDashboardItem.name}")
                val validCatchUp = catchupsRequestStatus.data!!.firstOrNull { catchup -> catchupDashboardItem.id == catchup.id }
                if (validCatchUp == null || (System.currentTimeMillis() - catchupDashboardItem.programme.endMillis > CATHUP_RANGE)) ids.add(catchupDashboardItem.programme.id)
            }

            if (ids.isNotEmpty()) {
                QAUtils.onMaintenanceAction("updateCatchupContent -> remove not valid catchup from db")
                catchupRepository.deleteNotValidProgramme(ids)
            }
        }

        QAUtils.onMaintenanceAction("updateCatchupContent -> finish")

        return catchupsRequestStatus
    }

    /**
     * A stored 0 marks the last update as failed.
     */
    override fun saveLastUpdateTvContentDBTime(lastUpdateTime: Long) {
        sharedPreferences.saveTvContentLastUpdateTime(lastUpdateTime)
    }

    override fun getLastUpdateTvContentDBTime(): Long {
        return sharedPreferences.getTvContentLastUpdateTime()
    }

    /**
     * Clears the memory caches and the live and catchup stores. Library data and the fixed
     * categories' states are left as they are.
     */
    override fun clearAll() {
        QAUtils.onMaintenanceAction("clear all -> start")

        clearCache()
        liveRepository.clearAll()
        catchupRepository.clearAll()

        QAUtils.onMaintenanceAction("clear all -> finish")
    }
}
