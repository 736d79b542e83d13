/*
 * Keeps the TV section's browsing state in memory: the search string, the category, the selected
 * channel with its list position, a cached programme that is airing now, the screen state and a
 * stack of earlier live navigation items. The repository resolves channels and positions, and the
 * current category and search string are always passed along as the filter. So those two should be
 * set before a channel is selected or a position is read. Each change of the selected channel
 * clears the cached programme, so currentEpgProgramme recomputes it from the new channel's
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


    var searchString: String? = null
    var selectedCategory: TvCategory? = null
        internal set
    /**
     * The selected channel as it is, without the lazy resolution of selectedChannelItem.
     */
    var currentSelectedChannel: ChannelItem? = null
        private set
    private var startPlaying: Long? = 0
    /**
     * Index of selectedChannelItem under the current category and search filter; -1 makes
     * the getter look it up again.
     */
    var position: Int = 0
        // For -1 the position is looked up again from the repository, or it is 0 when no channel
        // is selected; the looked-up value is not stored back into position.
        get() = if (field == -1) {
            currentSelectedChannel?.let {
                tVRepository.getItemPosition(
                    currentSelectedChannel!!,
                    selectedCategory,
                    searchString
                )
            } ?: 0
        } else {
            field
        }
        internal set
    /**
     * Used as a stack whose top is the last element.
     */
    private var livePreviousStatesStack: MutableList<NavigationItems> = mutableListOf()
    private var previousSelectedChannelItem: ChannelItem? = null
    val allCategory: TvCategory = TvCategory(0, LoadingState.READY_FOR_LOADING, "All", 0)
    /**
     * Holds the programme airing now on selectedChannelItem; it is reset whenever the selection
     * changes or is cleared.
     */
    private var nowProgramme: BaseEpgProgramme? = null
    private val TV_ROW_PAGE_SIZE = 6
    private val TV_PREFETCH_DISTANCE_SIZE = 16
    var globalTvState: GlobalTvModelState = GlobalTvModelState.LIST
        internal set

    val selectedChannelItem: ChannelItem? get() {
        // The selection is resolved lazily on first read and then kept until clearSelectedChannel
        // or setSelectedChannelItem replaces it.
        if (currentSelectedChannel == null) {
            val latestChannelItem = latestTVChannel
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
                position = latestChannelPosition
                currentSelectedChannel = latestChannelItem
            } else {
                nowProgramme = null
                position = 0
                currentSelectedChannel =
                    tVRepository.getChannelItemByPosition(0, selectedCategory, searchString)
            }
        }
        return currentSelectedChannel
    }

    val rowPageSize: Int get() {
        return TV_ROW_PAGE_SIZE
    }

    val tvPageSize: Int get() {
        return 16
    }

    val latestTVChannel: ChannelItem? get() {
        return tVRepository.getLatestChannelItem(searchString, selectedCategory)
    }

    internal fun setSelectedChannelItem(selectedChannelItem: ChannelItem) {
        nowProgramme = null
        // The position comes from the repository under the current filter, and the id is saved so
        // that getLatestTVChannel can return this channel later.
        this.position = tVRepository.getItemPosition(selectedChannelItem, selectedCategory, searchString)
        this.currentSelectedChannel = selectedChannelItem
        tVRepository.saveLatestTVChannelId(selectedChannelItem.id)
    }

    val startPlayingTime: Long? get() {
        return startPlaying
    }

    internal fun setStartPlaying(startPlaying: Long?) {
        this.startPlaying = startPlaying
    }

    fun clearSearchString() {
        this.searchString = null
    }

    fun clearSelectedChannel() {
        currentSelectedChannel = null
        position = 0
        nowProgramme = null
    }

    internal fun setPreviousSelectedChannel(channelItem: ChannelItem?) {
        previousSelectedChannelItem = channelItem
    }

    fun isNowProgrammeRecorded(): Boolean {
        val programme = currentEpgProgramme
        // Any status other than ABSENT counts as recorded.
        val isRecorded = programme?.recordStatus !is InternalRecordStatus.ABSENT
        SPlog.d("Player", " programme $programme programme.epgProgramme ${programme?.recordStatus} isRecorded $isRecorded")
        return isRecorded
    }

    val currentEpgProgramme: BaseEpgProgramme? get() {
        val now = System.currentTimeMillis()
        // The cached programme is returned only while now lies strictly between its start and
        // stop. Otherwise the channel's list is scanned for the first programme airing now, and
        // that result, which may be null, replaces the cache.
        nowProgramme?.let {
            if (nowProgramme!!.startMillis < now && nowProgramme!!.stopMillis > now) {
                return nowProgramme
            }
        }

        val currentProgramme: BaseEpgProgramme? = currentSelectedChannel?.programmeList?.firstOrNull { programme ->
            programme.startMillis < now && programme.stopMillis > now
        }
        nowProgramme = currentProgramme
        return nowProgramme
    }

    fun setNowProgrammeRecordState(recordStatus: InternalRecordStatus) {
        val programme = currentEpgProgramme
        // The status is written onto the programme object itself, so the same instance in the
        // channel's programme list shows it too.
        programme?.recordStatus = recordStatus
    }

    val prefetchDistance: Int get() {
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

    val previousGlobalLiveState: NavigationItems? get() {
        return livePreviousStatesStack.lastOrNull()
    }
}

