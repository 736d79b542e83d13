/*
 * Keeps the TV section's browsing state in memory: the search string, the category, the selected
 * channel with its list position, a cached programme that is airing now, the screen state and a
 * stack of earlier live navigation items. The repository resolves channels and positions, and the
 * current category and search string are always passed along as the filter. So those two should be
 * set before a channel is selected or a position is read. Each change of the selected channel
 * clears the cached programme, so getCurrentEpgProgramme recomputes it from the new channel's
 * programme list.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.qa.SPlog

class TvModel(
    private val tVRepository: TVRepository
) {

    /**
     * Tells which screen the TV section shows; the player variants hold a mutable PlayerModState,
     * so the playback mode can change without replacing the outer state.
     */
    sealed class GlobalTvModelState {
        object MAIN_SCREEN : GlobalTvModelState()
        object LIST : GlobalTvModelState()
        object SEARCH : GlobalTvModelState()
        data class PLAYER(var playerModState: PlayerModState) : GlobalTvModelState()
        data class PLAYER_RECENTLY(var playerModState: PlayerModState) : GlobalTvModelState()
        data class PLAYER_MOST_WATCHED(var playerModState: PlayerModState) : GlobalTvModelState()
    }

    /**
     * Playback mode: the live stream, rewind into one programme, or the catch-up list of one
     * channel.
     */
    sealed class PlayerModState {
        object LIVE : PlayerModState()
        data class LIVE_REWIND(val baseEpgProgramme: BaseEpgProgramme) : PlayerModState()
        data class SMART_CATCH_UP_LIST(val channelItem: ChannelItem) : PlayerModState()
    }


    @get:JvmName("searchStringProperty") @set:JvmName("setSearchStringProperty") var searchString: String? = null
    @get:JvmName("selectedCategoryProperty") @set:JvmName("setSelectedCategoryProperty") var selectedCategory: TvCategory? = null
        internal set
    private var selectedChannel: ChannelItem? = null
    private var startPlaying: Long? = 0
    /**
     * Index of selectedChannelItem under the current category and search filter; -1 makes
     * getPosition look it up again.
     */
    private var channelPosition: Int = 0
    /**
     * Used as a stack whose top is the last element.
     */
    private var livePreviousStatesStack: MutableList<NavigationItems> = mutableListOf()
    private var previousSelectedChannelItem: ChannelItem? = null
    @get:JvmName("allCategoryProperty") val allCategory: TvCategory = TvCategory(0, LoadingState.READY_FOR_LOADING, "All", 0)
    /**
     * Holds the programme airing now on selectedChannelItem; it is reset whenever the selection
     * changes or is cleared.
     */
    private var nowProgramme: BaseEpgProgramme? = null
    private val TV_ROW_PAGE_SIZE = 6
    private val TV_PREFETCH_DISTANCE_SIZE = 16
    private var globalTvModelState: GlobalTvModelState = GlobalTvModelState.LIST

    // The property forms that callers use beside the getters below.
    val selectedChannelItem: ChannelItem? @JvmName("selectedChannelItemProperty") get() = getSelectedChannelItem()
    val position: Int @JvmName("positionProperty") get() = getPosition()
    var globalTvState: GlobalTvModelState @JvmName("globalTvStateProperty") get() = getGlobalTvState()
        @JvmName("setGlobalTvStateProperty") internal set(value) = setGlobalTvState(value)
    val currentSelectedChannel: ChannelItem? @JvmName("currentSelectedChannelProperty") get() = getCurrentSelectedChannel()
    val rowPageSize: Int @JvmName("rowPageSizeProperty") get() = getRowPageSize()
    val tvPageSize: Int @JvmName("tvPageSizeProperty") get() = getTvPageSize()
    val latestTVChannel: ChannelItem? @JvmName("latestTVChannelProperty") get() = getLatestTVChannel()
    val startPlayingTime: Long? @JvmName("startPlayingTimeProperty") get() = getStartPlayingTime()
    val currentEpgProgramme: BaseEpgProgramme? @JvmName("currentEpgProgrammeProperty") get() = getCurrentEpgProgramme()
    val prefetchDistance: Int @JvmName("prefetchDistanceProperty") get() = getPrefetchDistance()
    val previousGlobalLiveState: NavigationItems? @JvmName("previousGlobalLiveStateProperty") get() = getPreviousGlobalLiveState()

    fun getSelectedChannelItem(): ChannelItem? {
        // The selection is resolved lazily on first read and then kept until clearSelectedChannel
        // or setSelectedChannelItem replaces it.
        if (selectedChannel == null) {
            val latestChannelItem = getLatestTVChannel()
            val latestChannelPosition =
                if (latestChannelItem != null) tVRepository.getItemPosition(
                    latestChannelItem,
                    selectedCategory,
                    searchString
                ) else -1
            SPlog.d(
                "TvModel",
                "getSelectedChannelItem() latestChannelItem = $latestChannelItem" +
                        "\nlatestChannelPosition = $latestChannelPosition"
            )
            // The last watched channel is reused only if it is found under the current filter; for
            // example, if a search leaves it out, its position is -1 and the channel at index 0 of
            // the filtered list is chosen instead.
            if (latestChannelPosition != -1 && latestChannelItem != null) {
                nowProgramme = null
                channelPosition = latestChannelPosition
                selectedChannel = latestChannelItem
            } else {
                nowProgramme = null
                channelPosition = 0
                selectedChannel =
                    tVRepository.getChannelItemByPosition(0, selectedCategory, searchString)
            }
        }
        return selectedChannel
    }

    fun getCurrentSelectedChannel(): ChannelItem? {
        return selectedChannel
    }

    fun getRowPageSize(): Int {
        return TV_ROW_PAGE_SIZE
    }

    fun getTvPageSize(): Int {
        return 16
    }

    fun getLatestTVChannel(): ChannelItem? {
        return tVRepository.getLatestChannelItem(searchString, selectedCategory)
    }

    internal fun setSelectedChannelItem(selectedChannelItem: ChannelItem) {
        nowProgramme = null
        // The position comes from the repository under the current filter, and the id is saved so
        // that getLatestTVChannel can return this channel later.
        this.channelPosition = tVRepository.getItemPosition(selectedChannelItem, selectedCategory, searchString)
        this.selectedChannel = selectedChannelItem
        tVRepository.saveLatestTVChannelId(selectedChannelItem.id)
    }

    fun getStartPlayingTime(): Long? {
        return startPlaying
    }

    internal fun setStartPlaying(startPlaying: Long?) {
        this.startPlaying = startPlaying
    }

    fun getSelectedCategory(): TvCategory? {
        return selectedCategory
    }

    fun getPosition(): Int {
        // For -1 the position is looked up again from the repository, or it is 0 when no channel
        // is selected; the looked-up value is not stored back into position.
        return if (channelPosition == -1) {
            selectedChannel?.let {
                tVRepository.getItemPosition(
                    selectedChannel!!,
                    selectedCategory,
                    searchString
                )
            } ?: 0
        } else {
            channelPosition
        }
    }

    internal fun setPosition(position: Int) {
        this.channelPosition = position
    }

    internal fun setSelectedCategory(selectedCategory: TvCategory?) {
        this.selectedCategory = selectedCategory
    }

    fun setSearchString(searchString: String) {
        this.searchString = searchString
    }

    fun getSearchString(): String? {
        return searchString
    }

    fun clearSearchString() {
        this.searchString = null
    }

    fun getAllCategory(): TvCategory {
        return allCategory
    }

    fun clearSelectedChannel() {
        selectedChannel = null
        channelPosition = 0
        nowProgramme = null
    }

    internal fun setPreviousSelectedChannel(channelItem: ChannelItem?) {
        previousSelectedChannelItem = channelItem
    }

    fun isNowProgrammeRecorded(): Boolean {
        val programme = getCurrentEpgProgramme()
        // Any status other than ABSENT counts as recorded.
        val isRecorded = programme?.recordStatus.let { it != null && it !is InternalRecordStatus.ABSENT }
        SPlog.d("Player", " programme $programme programme.epgProgramme ${programme?.recordStatus} isRecorded $isRecorded")
        return isRecorded
    }

    fun getCurrentEpgProgramme(): BaseEpgProgramme? {
        val now = System.currentTimeMillis()
        // The cached programme is returned only while now lies strictly between its start and
        // stop. Otherwise the channel's list is scanned for the first programme airing now, and
        // that result, which may be null, replaces the cache.
        nowProgramme?.let {
            if (nowProgramme!!.startMillis < now && nowProgramme!!.stopMillis > now) {
                return nowProgramme
            }
        }

        val currentProgramme: BaseEpgProgramme? = selectedChannel?.programmeList?.firstOrNull { programme ->
            programme.startMillis < now && programme.stopMillis > now
        }
        nowProgramme = currentProgramme
        return nowProgramme
    }

    fun setNowProgrammeRecordState(recordStatus: InternalRecordStatus) {
        val programme = getCurrentEpgProgramme()
        // The status is written onto the programme object itself, so the same instance in the
        // channel's programme list shows it too.
        programme?.recordStatus = recordStatus
    }

    internal fun setGlobalTvState(state: GlobalTvModelState) {
        globalTvModelState = state
    }

    fun getGlobalTvState(): GlobalTvModelState {
        return globalTvModelState
    }

    fun getPrefetchDistance(): Int {
        return TV_PREFETCH_DISTANCE_SIZE
    }

    internal fun addPreviousGlobalLiveState(liveState: NavigationItems) {
        val lastState = livePreviousStatesStack.lastOrNull()
        // Only a reference equal to the current top is skipped; the same item further down the
        // stack can still be pushed again.
        if (liveState !== lastState) {
            livePreviousStatesStack.add(liveState)
        }
    }

    internal fun removeStateLastFromStack() {
        // Popping an empty stack does nothing.
        if (livePreviousStatesStack.isNotEmpty()) {
            livePreviousStatesStack.removeAt(livePreviousStatesStack.lastIndex)
        }
    }

    internal fun clearLiveStateStack() {
        livePreviousStatesStack.clear()
    }

    fun getPreviousGlobalLiveState(): NavigationItems? {
        return livePreviousStatesStack.lastOrNull()
    }
}
