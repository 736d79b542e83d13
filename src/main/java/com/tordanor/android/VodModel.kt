/*
 * Mutable holder of VOD screen state: the current section, the search query, the movie and show
 * search results, and flags for which result groups to show. Setters are internal, so only code in
 * this module changes it.
 */
package com.tordanor.android

import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.entity.TvShow

class VodModel {
    var isInternalNavigation: Boolean = false
        internal set
    var isShowMoviesResult: Boolean =  true
        internal set(value) { field = value }
    var isShowTvShowsResult: Boolean =  true
        internal set(value) { field = value }
    internal val searchedMovies: MutableList<Movie> = mutableListOf()
    internal val searchedShows: MutableList<TvShow> = mutableListOf()
    var state: GlobalVodModelState = GlobalVodModelState.MOVIES
        internal set
    var q: String = ""
        internal set

    enum class GlobalVodModelState {
        MOVIES, SEARCH, TV_SHOW
    }
}
