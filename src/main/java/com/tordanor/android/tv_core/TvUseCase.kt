/*
 * Holds the TV section's browsing and playback state in a TvModel and runs repository work on a
 * CoroutineScope supplied by the caller. Results go to a TvPresenter, either directly or through a
 * TvResultStrategy that can be swapped at runtime. initData must be called before any method that
 * launches work or reaches the presenter. Navigation methods first change model.globalTvState and
 * then call globalTvStateChanged. The player submodes LIVE, LIVE_REWIND and SMART_CATCH_UP_LIST
 * are chosen from the EPG programme airing now. Much of the loading is handed to the loader classes
 * and top-level functions that receive this use case, and a RewindEngine is wired back to it
 * through RewindUrlSender.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.isNoConnectionNoSessionErrorProcessing
import com.tordanor.android.base_core.domain.isNoSessionError
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.formRecordsMapForCatchup
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.base_core.qa.SPlog

import dagger.Reusable

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Reusable
class TvUseCase @Inject constructor(internal val tVRepository: TVRepository) {
    var isByBackToEpgButton: Boolean = false

    /**
     * Set only by initData with a non-null presenter. Every strategy and navigation path that
     * calls the presenter needs that call to have happened first, or the lateinit access throws.
     */
    internal lateinit var tvPresenter: TvPresenter
    internal lateinit var scope: CoroutineScope
    /**
     * Built over the same repository the use case uses. It holds the selected category, channel
     * and search string, the list position, the global state and the live navigation stack.
     */
    val model = TvModel(tVRepository)

    /**
     * With a null presenter only the scope is stored and the state is forced to MAIN_SCREEN, so
     * this instance can launch work but cannot reach a presenter.
     */
    fun initData(scope: CoroutineScope, tvPresenter: TvPresenter?) {
        this.scope = scope
        if (tvPresenter != null) {
            this.tvPresenter = tvPresenter
        } else {
            model.globalTvState = TvModel.GlobalTvModelState.MAIN_SCREEN
        }
    }

    /**
     * Turns DataResult statuses into presenter calls. Any status other than SUCCESS or ERROR
     * matches the else branch and is ignored.
     */
    private val defaultStrategy = object : TvResultStrategy {
        // A success without data is treated like an error and shows the no-video state. Unlike
        // manageTvUrl, rewind errors never go through the connection and session error check.
        override fun manageRewindTvUrl(dataResult: DataResult<RewindTVUrlContainer>) {
            when (dataResult.requestStatus) {
                is RequestStatus.SUCCESS -> if (dataResult.data != null) tvPresenter.runVideo(dataResult.data!!) else tvPresenter.runNoVideoInput()
                is RequestStatus.ERROR -> tvPresenter.runNoVideoInput()
                else -> null
            }
        }

        override fun manageTvUrl(dataResult: DataResult<TVUrl>) {
            when (dataResult.requestStatus) {
                is RequestStatus.SUCCESS -> if (dataResult.data != null) tvPresenter.runVideo(dataResult.data!!) else tvPresenter.runNoVideoInput()
                is RequestStatus.ERROR -> {
                    // For connection or session errors the error screen is shown first, and the
                    // no-video state is set after it.
                    noConnectionNoSessionErrorProcessing(dataResult)
                    tvPresenter.runNoVideoInput()
                }
                else -> null
            }
        }

        // Successful main-screen results need no action here. An error reaches the error screen
        // only when isNoConnectionNoSessionErrorProcessing accepts it.
        override fun manageLiveMainScreenResult(category: TvCategory, result: DataResult<List<BaseNameEntity>>) {
            when (result.requestStatus) {
                is RequestStatus.SUCCESS -> null
                is RequestStatus.ERROR -> if (isNoConnectionNoSessionErrorProcessing(result)) tvPresenter.showErrorScreen(result)
                else -> null
            }
        }

        // A null dataResult falls into the else branch, so nothing is delivered. On success the
        // third callback argument is the category's full size under the current search string. For
        // example, a page starting at 40 in a 120-channel category gives callback(items, 40, 120).
        override fun manageEpgForChannelITemResult(dataResult: DataResult<List<ChannelItem>>?,
                                                   pagingCallbackLambda: (List<ChannelItem>, Int, Int) -> Unit,
                                                   dataResultCatchupList: DataResult<List<Catchup>>?,
                                                   startPosition: Int, recordsResult: DataResult<LibraryContent>?, tvCategory: TvCategory) {
            when (dataResult?.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    // Library record states are pushed to the repository before the page is
                    // delivered. A null records result, or one without data, skips this step.
                    recordsResult?.data?.let { it.formRecordsMapForCatchup().run { tVRepository.setUpLibraryStates(this) } }
                    pagingCallbackLambda(dataResult!!.data!!, startPosition, tVRepository.getCategorySize(tvCategory, model.searchString))
                }
                is RequestStatus.ERROR -> {
                    // The helper adds the error screen only for connection or session errors; the
                    // next line shows it for any error.
                    noConnectionNoSessionErrorProcessing(dataResult!!)
                    tvPresenter.showErrorScreen(dataResult)
                }
                else -> null
            }
        }

        // On error the list falls back to just model.allCategory, so a failed load still yields
        // one category to show.
        override fun manageTvCategoryResult(dataResult: DataResult<List<TvCategory>>) {
            when (dataResult.requestStatus) {
                is RequestStatus.SUCCESS -> tvPresenter.refreshCategoryList(dataResult.data!!)
                is RequestStatus.ERROR -> tvPresenter.refreshCategoryList(listOf(model.allCategory))
                else -> null
            }
        }
    }

    private val stubStrategy = StubStrategy()
    /**
     * Read each time a result arrives, so switching between the default and stub strategies
     * changes who receives later results.
     */
    internal var strategy: TvResultStrategy = defaultStrategy
    /**
     * Property initializers run in declaration order, so the engine is built after the model and
     * strategies. It receives this instance while construction is still under way.
     */
    internal val rewindEngine: RewindEngine = rewindEngineInit()

    fun setDefaultStrategy() {
        strategy = defaultStrategy
    }

    fun setStubStrategy() {
        strategy = stubStrategy
    }

    /**
     * The list restarts at position 0 with no channel selected, so no selection carries over from
     * the old category.
     */
    fun switchCategory(category: TvCategory) {
        model.selectedCategory = category
        model.setPosition(0)
        clearSelectedChannel()
    }

    /**
     * Runs on the IO dispatcher, and the result goes through whichever strategy is current.
     */
    fun getCategoryList() {
        scope.launch(Dispatchers.IO) {
            strategy.manageTvCategoryResult(tVRepository.getTvCategoryList())
        }
    }

    /**
     * Paging is done by updateTvContentBody on IO. pagingCallbackLambda receives the page items,
     * the start position and the category's full size.
     */
    fun updateTvContent(category: TvCategory, startPosition: Int, pageSize: Int,
                        pagingCallbackLambda: (nonLibraryContentResult: List<ChannelItem>, startPosition: Int, categoryFullSize: Int) -> Unit,
                        searchString: String? = null,
                        isNeedUpdateCategories: Boolean, isNeedUpdateChannels: Boolean) {
        SPlog.d("Search", "updateTvContent searchString $searchString")
        scope.launch(Dispatchers.IO) {
            updateTvContentBody(
                    scope = this,
                    searchString = searchString,
                    isNeedUpdateCategories = isNeedUpdateCategories,
                    isNeedUpdateChannels = isNeedUpdateChannels,
                    category = category,
                    startPosition = startPosition,
                    pageSize = pageSize,
                    pagingCallbackLambda = pagingCallbackLambda)
        }
    }

    /**
     * The unpaged overload runs its lambda on Main, while the paged overload below runs on IO.
     */
    fun getLiveMainScreenContent(isNeedSeeAllButton: Boolean) {
        scope.launch(Dispatchers.Main) {
            LiveMainScreenContentLoader(this@TvUseCase, isNeedSeeAllButton).loadContent(this)
        }
    }

    fun getLiveMainScreenContent(isNeedSeeAllButton: Boolean, startPagePosition: Int) {
        scope.launch(Dispatchers.IO) {
            LiveMainScreenPageLoader(
                    this@TvUseCase,
                    startPagePosition = startPagePosition,
                    isNeedSeeAllButton = isNeedSeeAllButton).loadPage(this)
        }
    }

    /**
     * All goto methods follow the same order: change globalTvState, then notify the presenter with
     * the whole model.
     */
    fun gotoTvList() {
        model.globalTvState = TvModel.GlobalTvModelState.LIST
        tvPresenter.globalTvStateChanged(model)
    }

    fun gotoTvSearch() {
        model.globalTvState = TvModel.GlobalTvModelState.SEARCH
        tvPresenter.globalTvStateChanged(model)
    }

    fun gotoTvMainScreen() {
        model.globalTvState = TvModel.GlobalTvModelState.MAIN_SCREEN
        tvPresenter.globalTvStateChanged(model)
    }

    /**
     * The selected channel is stored before the state change, so the presenter sees it when
     * notified. All three player entry points start in LIVE.
     */
    fun gotoTvPlay(channelItem: ChannelItem) {
        model.setSelectedChannelItem(channelItem)
        model.globalTvState = TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE)
        tvPresenter.globalTvStateChanged(model)
    }

    fun gotoTvPlayMostWatched(channelItem: ChannelItem) {
        model.setSelectedChannelItem(channelItem)
        model.globalTvState = TvModel.GlobalTvModelState.PLAYER_MOST_WATCHED(TvModel.PlayerModState.LIVE)
        tvPresenter.globalTvStateChanged(model)
    }

    fun gotoTvPlayRecently(channelItem: ChannelItem) {
        model.setSelectedChannelItem(channelItem)
        model.globalTvState = TvModel.GlobalTvModelState.PLAYER_RECENTLY(TvModel.PlayerModState.LIVE)
        tvPresenter.globalTvStateChanged(model)
    }

    fun loadTVChannelUrl() {
        scope.launch(Dispatchers.Main) {
            TvChannelUrlLoader(this@TvUseCase)()
        }
    }

    fun loadTVChannelUrlForMainScreen(channelItem: ChannelItem) {
        scope.launch(Dispatchers.Main) {
            MainScreenChannelUrlLoader(this@TvUseCase, channelItem)()
        }
    }

    /**
     * Does nothing if the catch-up list is already shown or no programme covers the current time.
     * Leaving LIVE_REWIND first restores the live stream. The state is replaced only when a
     * channel is selected, but the presenter is notified either way.
     */
    fun selectSmartCatchUpMode() {
        val playerModState = (model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState
        if (playerModState !is TvModel.PlayerModState.SMART_CATCH_UP_LIST) {
            if (findCurrentEpgProgramme(System.currentTimeMillis()) != null) {
                val playerModeState = model.globalTvState
                if ((playerModeState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE_REWIND) {
                    enableLiveStream()
                }
                model.selectedChannelItem?.let { channelItem ->
                    model.globalTvState = TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.SMART_CATCH_UP_LIST(channelItem))
                }
                tvPresenter.globalTvStateChanged(model)
            }
        }
    }

    /**
     * Reloads the live URL and tells the rewind engine the current channel is back at real time.
     */
    private fun enableLiveStream() {
        loadTVChannelUrl()
        rewindEngine.onSelectChannelRealTime(model.currentSelectedChannel?.channel)
    }

    fun disableRewindStream() {
        rewindEngine.onSelectChannelRealTime(model.currentSelectedChannel?.channel)
    }

    /**
     * Enters LIVE_REWIND carrying the programme airing now, which later media-condition calls
     * measure against. The stream itself is not changed here.
     */
    fun selectRewindMode() {
        val playerModeState = model.globalTvState
        if ((playerModeState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState !is TvModel.PlayerModState.LIVE_REWIND) {
            findCurrentEpgProgramme(System.currentTimeMillis())?.let {
                model.globalTvState = TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE_REWIND(it))
                tvPresenter.globalTvStateChanged(model)
            }
        }
    }

    /**
     * Any state that is not PLAYER in LIVE passes the check, including list and search states, and
     * becomes PLAYER(LIVE) before the live stream is reloaded.
     */
    fun selectOnlineMode() {
        val playerModeState = model.globalTvState
        if ((playerModeState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState !is TvModel.PlayerModState.LIVE) {
            model.globalTvState = TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE)
            tvPresenter.globalTvStateChanged(model)
            enableLiveStream()
        }
    }

    /**
     * Rewind target in epoch milliseconds. getCurrentMediaCondition prefers it over the engine's
     * correction offset.
     */
    internal var rewindDestination: Long? = null

    /**
     * Rewind mode is entered first so that the state holds the programme, then the target is
     * stored before the launched lambda runs.
     */
    fun rewindTo(rewindDestination: Long) {
        SPlog.d("TVUseCase", "Rewind to $rewindDestination")
        selectRewindMode()
        this.rewindDestination = rewindDestination
        scope.launch(Dispatchers.Main) {
            rewindToCoroutine(this@TvUseCase, rewindDestination)
        }
    }

    /**
     * Wires the engine and its URL sender to each other. The sender also receives this use case.
     */
    private fun rewindEngineInit(): RewindEngine {
        val rewindEngine = RewindEngine()
        val rewindContinueUrlSender = RewindUrlSender(this, rewindEngine)
        rewindEngine.setContinueUrlSender(rewindContinueUrlSender)
        return rewindEngine
    }

    /**
     * In LIVE_REWIND, position is measured against the programme captured when rewind began;
     * otherwise against the programme airing now. Both use the wall-clock time.
     */
    fun getLiveMediaCondition(): MediaDataCondition {
        var mediaDataCondition: MediaDataCondition
        val currentTimeMillis = System.currentTimeMillis()
        val playerModeState = model.globalTvState
        if ((playerModeState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE_REWIND) {
            mediaDataCondition = transformToMediaDataCondition(((model.globalTvState as TvModel.GlobalTvModelState.PLAYER).playerModState as TvModel.PlayerModState.LIVE_REWIND).baseEpgProgramme, currentTimeMillis)
        } else {
            mediaDataCondition = transformToMediaDataCondition(findCurrentEpgProgramme(currentTimeMillis), currentTimeMillis)
        }

        return mediaDataCondition
    }

    /**
     * While rewinding, the playback time is rewindDestination, or else now minus the engine's
     * correction offset. For example, for a 10:00–11:00 programme and a destination of 10:15, the
     * result is (900000, 3600000).
     */
    fun getCurrentMediaCondition(): MediaDataCondition {
        val mediaDataCondition: MediaDataCondition
        val playerModeState = model.globalTvState
        if ((playerModeState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE_REWIND) {
            val baseEpgProgramme = ((model.globalTvState as TvModel.GlobalTvModelState.PLAYER).playerModState as TvModel.PlayerModState.LIVE_REWIND).baseEpgProgramme
            val currentTime = rewindDestination
                    ?: System.currentTimeMillis() - rewindEngine.getRealTimeCorrectionOffset()
            mediaDataCondition = transformToMediaDataCondition(baseEpgProgramme, currentTime)
        } else {
            mediaDataCondition = getLiveMediaCondition()
        }

        return mediaDataCondition
    }

    /**
     * A missing programme, or a time at or after its stop, gives (0, 0). Otherwise the result is
     * (elapsed since start, programme duration), both in milliseconds.
     */
    private fun transformToMediaDataCondition(currentProgramme: BaseEpgProgramme?, currentTime: Long): MediaDataCondition {
        return if (currentProgramme == null || currentTime >= currentProgramme.stopMillis) {
            MediaDataCondition(0, 0)
        } else {
            MediaDataCondition(currentTime - currentProgramme.startMillis, currentProgramme.stopMillis - currentProgramme.startMillis)
        }
    }

    /**
     * Both bounds are inclusive, so at an exact boundary time the first listed programme wins. The
     * result is null when there is no selected channel or programme list.
     */
    private fun findCurrentEpgProgramme(currentTime: Long): BaseEpgProgramme? {
        return model.selectedChannelItem?.let {
            it.programmeList?.firstOrNull { (it.startMillis <= currentTime && it.stopMillis >= currentTime) }
        }
    }

    fun setPosition(position: Int) {
        model.setPosition(position)
    }

    /**
     * In any of the three player states, a channel switch records the watch interval from
     * startPlayingTime to now and restarts the timer. Outside player states only the selection
     * changes.
     */
    fun setSelectedChannel(channelItem: ChannelItem) {
        if (model.globalTvState is TvModel.GlobalTvModelState.PLAYER ||
                model.globalTvState is TvModel.GlobalTvModelState.PLAYER_MOST_WATCHED ||
                model.globalTvState is TvModel.GlobalTvModelState.PLAYER_RECENTLY) {
            if (model.startPlayingTime != null && model.startPlayingTime != 0L) {
                model.selectedChannelItem?.id?.let {
                    tVRepository.setWatchedChannelInDb(model.startPlayingTime!!, System.currentTimeMillis(), it)
                }
            }
            model.setStartPlaying(System.currentTimeMillis())
        }
        model.setSelectedChannelItem(channelItem)
    }

    /**
     * Zero marks the timer as reset; setWatchedData writes it after recording.
     */
    private fun setDefaultStartPlayingTime() {
        model.setStartPlaying(0)
    }

    fun setSelectedCategory(tvCategory: TvCategory?) {
        model.selectedCategory = tvCategory
    }

    fun setSearchString(searchString: String) {
        model.searchString = searchString
    }

    fun clearSearchString() {
        model.clearSearchString()
    }

    fun getRecentlyWatched() {
        scope.launch(Dispatchers.Main) {
            RecentlyWatchedLoader(this@TvUseCase)()
        }
    }

    fun getMostWatched() {
        scope.launch(Dispatchers.Main) {
            MostWatchedLoader(this@TvUseCase).load()
        }
    }

    fun setStartPlaying() {
        model.setStartPlaying(System.currentTimeMillis())
    }

    /**
     * Needs startPlayingTime to be non-null whenever a selected channel has an id. The timer is
     * reset even when nothing is recorded.
     */
    fun setWatchedData() {
        if (model.selectedChannelItem != null) {
            model.selectedChannelItem?.id?.let {
                tVRepository.setWatchedChannelInDb(model.startPlayingTime!!, System.currentTimeMillis(), it)
            }
        }
        setDefaultStartPlayingTime()
    }

    fun clearSelectedChannel() {
        model.clearSelectedChannel()
    }

    fun setPreviousSelectedChannel(channelItem: ChannelItem?) {
        model.setPreviousSelectedChannel(channelItem)
    }

    /**
     * Catch-up programmes come for model.currentSelectedChannel. When none is set, the presenter
     * is never called.
     */
    fun getSmartCatchUpProgrammesList() {
        scope.launch(Dispatchers.IO) {
            model.currentSelectedChannel?.let { sc ->
                tvPresenter.refreshCatchUpProgrammes(tVRepository.getSmartCatchupsForChannel(sc))
            }
        }
    }

    /**
     * Exceptions from the request become an error DataResult and follow the ERROR branch. On
     * success the record is marked SCHEDULED with the programme's stop time and the id read from
     * IdDTO.
     */
    fun sendCommandToAddNpvrItem(programme: BaseEpgProgramme, channelId: Int) {
        scope.launch(Dispatchers.Main) {
            val dataResult = try {
                tVRepository.sendRequestToAddRecord(programme.title, programme.startMillis, programme.stopMillis, channelId)
            } catch (e: Exception) {
                DataResult.error(e.message, throwable = e)
            }

            when (dataResult.requestStatus) {
                is RequestStatus.SUCCESS -> {
                    dataResult.data?.let {
                        model.setNowProgrammeRecordState(InternalRecordStatus.SCHEDULED(programme.stopMillis, (dataResult.data as IdDTO).id))
                    }
                }
                is RequestStatus.ERROR -> {
                    noConnectionNoSessionErrorProcessing(dataResult)
                }
                else -> null
            }
        }
    }

    /**
     * Resets the category, search and channel selection but leaves globalTvState and the live
     * stack as they are.
     */
    fun clearAll() {
        model.selectedCategory = null
        model.clearSearchString()
        model.clearSelectedChannel()
    }

    fun setTvGlobalState(state: TvModel.GlobalTvModelState) {
        model.globalTvState = state
    }

    /**
     * The lookup runs on IO. An unknown id clears the selection instead of keeping the old
     * channel.
     */
    fun setSelectedTvChannelById(id: Int) {
        scope.launch(Dispatchers.IO) {
            val channel = getChannelItemById(id)
            if (channel != null) setSelectedChannel(channel)
            else clearSelectedChannel()
        }
    }

    /**
     * The presenter receives the category together with the channel found, or a null channel.
     */
    fun getChannelByNumberFromStorage(channelNumber: Int, isNeedDoOnlyInSelectedCategory: Boolean) {
        scope.launch(Dispatchers.IO) {
            tvPresenter.refreshSingleChannelLiveData(getChannelByNumber(channelNumber, isNeedDoOnlyInSelectedCategory))
        }
    }

    fun saveLatestChannelId(id: Int) {
        tVRepository.saveLatestTVChannelId(id)
    }

    /**
     * Positions are resolved within the selected category and filtered by the current search
     * string.
     */
    fun getChannelByPosition(position: Int): ChannelItem? {
        return tVRepository.getChannelItemByPosition(position, model.selectedCategory, model.searchString)
    }

    // While a search string is set, the lookup runs over all channels instead of the selected category
    suspend fun getChannelByNumber(channelNumber: Int, isNeedDoOnlyInSelectedCategory: Boolean): Pair<TvCategory?, ChannelItem>? {
        return tVRepository.getChannelItemByNumber(model.searchString, if (
        !model.searchString.isNullOrEmpty()) model.allCategory else model.selectedCategory, channelNumber, isNeedDoOnlyInSelectedCategory)
    }

    fun getCategorySize(category: TvCategory): Int {
        return tVRepository.getCategorySize(category, model.searchString)
    }

    fun getLastIndexForCurrentCategory(): Int {
        return tVRepository.getLastIndexForCurrentcategory(model.searchString, model.selectedCategory)
    }

    /**
     * A null channel maps to position 0.
     */
    fun getChannelItemPosition(channelItem: ChannelItem?): Int {
        return if (channelItem != null)
            tVRepository.getItemPosition(channelItem, model.selectedCategory, model.searchString)
        else 0
    }

    fun getChannelItemById(id: Int): ChannelItem? {
        return tVRepository.getChannelItemById(id)
    }

    /**
     * Uses the first recently watched entry and looks it up by number with no search or category
     * restriction. An empty or null history sends null to the presenter, and the entry's
     * channelNumber must be non-null.
     */
    fun getRecentlyChannel() {
        scope.launch(Dispatchers.IO) {
            val recently = tVRepository.getRecentlyWatched()
            if (recently.isNullOrEmpty()) {
                tvPresenter.refreshSingleChannelLiveData(null)
            } else {
                val channelItemPair = tVRepository.getChannelItemByNumber(null, null, recently[0].channel.channelNumber!!, false)
                tvPresenter.refreshSingleChannelLiveData(channelItemPair)
            }
        }
    }

    /**
     * Only called with an ERROR status, since both casts assume it. Any other error kind leaves
     * the screen unchanged.
     */
    private fun noConnectionNoSessionErrorProcessing(dataResult: DataResult<*>) {
        if (isConnectionError(((dataResult.requestStatus as RequestStatus.ERROR).internalError))
                || isNoSessionError(((dataResult.requestStatus as RequestStatus.ERROR).internalError)))
            tvPresenter.showErrorScreen(dataResult)
    }

    /**
     * These three methods only forward to the model's live navigation stack.
     */
    fun clearLiveStack() {
        model.clearLiveStateStack()
    }

    fun removeLastStateFromStack() {
        model.removeStateLastFromStack()
    }

    fun addPreviousGlobalLiveState(state: NavigationItems) {
        model.addPreviousGlobalLiveState(state)
    }
}
