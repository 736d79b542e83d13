/*
 * Holds the TV show screen's shared state: the global mode, the current show, season and episode,
 * and the search text. Callers outside the module can only read it, since its setters are
 * internal. A presenter is handed this model when the mode changes.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason

class TvShowModel {

    /**
     * Starts in MAIN until module code sets another state.
     */
    private var globalTvShowModelState: GlobalTvShowModelState = GlobalTvShowModelState.MAIN

    /**
     * Selection is narrowed from show to season to episode; each setter is internal.
     */
    var selectedTvShowItem: TvShow? = null
        internal set

    var selectedSeasonItem: TvShowSeason? = null
        internal set

    var selectedEpisodeItem: TvShowEpisode? = null
        internal set

    /**
     * Starts at 1, not 0.
     */
    var lastSelectedGridId: Int = 1
        internal set

    private var visibleSeason: TvShowSeason? = null

    /**
     * Set when the last url request was for a trailer rather than an episode.
     */
    var isLastRequestetUrlTrailer = false
        internal set

    /**
     * An empty string stands for no active search.
     */
    private var searchTvShowString: String = ""

    internal fun setGlobalTvShowState(state: GlobalTvShowModelState) {
        globalTvShowModelState = state
    }

    val tvShowGlobalState: GlobalTvShowModelState
        get() = globalTvShowModelState

    internal fun setSearhTvShowShtring(q: String) {
        searchTvShowString = q
    }

    fun getTvShowSearchString(): String {
        return searchTvShowString
    }

    /**
     * Only PLAYER can carry a custom full-screen flag; the objects always report false.
     */
    sealed class GlobalTvShowModelState(open var isFullScreenByDefault: Boolean = false) {
        object MAIN : GlobalTvShowModelState(isFullScreenByDefault = false)
        object PREVIEW : GlobalTvShowModelState(isFullScreenByDefault = false)

        /**
         * The overriding constructor property shadows the false passed to the superclass, so reads
         * return the given flag.
         */
        data class PLAYER(override var isFullScreenByDefault: Boolean) : GlobalTvShowModelState(isFullScreenByDefault = false)

        object PLAYER_TRAILER : GlobalTvShowModelState(isFullScreenByDefault = false)
    }
}
