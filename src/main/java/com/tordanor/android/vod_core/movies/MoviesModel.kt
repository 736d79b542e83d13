/*
 * Holds the movie screen's navigation state: the selected categories, movie and list position,
 * paging sizes, the current category's total, the global screen state and a stack of previous
 * navigation items. Anyone can read these fields, but only code in the same module can change
 * them, through the internal setters and functions.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory

class MoviesModel {

    /**
     * Both built-in categories use id 0, so they differ only by name and third argument.
     */
    val allCategory = MovieCategory(0, "All", 0, 0)
    val lastAddedCategory = MovieCategory(0, "Last Added", null, 0)

    var selectedMainCategory = allCategory
        internal set
    /**
     * Copied from selectedMainCategory at construction, so it starts as allCategory; after that
     * the two properties change independently.
     */
    var selectedSubCategory = selectedMainCategory
        internal set

    var selectedMovie: Movie? = null
        /**
         * Logs the incoming movie's name before storing it; a null movie logs as null.
         */
        internal set(movie) {
            SPlog.d(
                "SELECTED VOD",
                " vod ${movie?.name}"
            )
            field = when (globalVodModelState) {
                GlobalMoviesModelState.PLAYER_FAVORITE -> movie
                GlobalMoviesModelState.PLAYER_LAST_WATCHED -> movie
                else -> movie
            }
        }
    var listPosition = 0
        internal set
    var customDataList: List<Movie>? = null
        internal set

    private val VOD_PAGE_SIZE = 36
    private val MOVIE_ROW_PAGE_SIZE = 5

    /**
     * Integer division gives the zero-based page holding listPosition, e.g. position 75 with page
     * size 36 is page 2.
     */
    val lastVisiblePage: Int
        get() = listPosition / VOD_PAGE_SIZE
    val pageSize: Int
        get() = VOD_PAGE_SIZE
    val rowPageSize: Int
        get() = MOVIE_ROW_PAGE_SIZE
    val recomendedPageSize: Int
        get() = MOVIES_RECOMENDED_PAGE_SIZE

    private var totalItemsInCategory = 0
    val totalElementsInCategory: Int
        get() = totalItemsInCategory
    private var globalVodModelState: GlobalMoviesModelState = GlobalMoviesModelState.LIST
    val movieGlobalState: GlobalMoviesModelState
        get() = globalVodModelState
    private val moviePrevieStatesStack = mutableListOf<NavigationItems>()

    var searchStr: String? = null

    val mainPageSize: Int
        get() = VOD_PAGE_SIZE

    val previousGlobalVodState: NavigationItems?
        get() = if (moviePrevieStatesStack.isNotEmpty()) moviePrevieStatesStack.last() else null

    private val MOVIES_RECOMENDED_PAGE_SIZE = 27

    internal fun addPreviousGlobalVodState(state: NavigationItems) {
        // Compares by reference, so only the identical object already on top is skipped; equal but
        // distinct items and non-adjacent repeats are still pushed.
        if (state !== (if (moviePrevieStatesStack.isNotEmpty()) moviePrevieStatesStack.last() else null))
            moviePrevieStatesStack.add(state)
    }

    internal fun removeStateLastFromStack() {
        // Popping an empty stack does nothing instead of throwing.
        if (moviePrevieStatesStack.isNotEmpty()) {
            moviePrevieStatesStack.removeAt(moviePrevieStatesStack.lastIndex)
        }
    }

    internal fun clearMovieStateStack() = moviePrevieStatesStack.clear()

    internal fun setTotalItemsInCategory(totalElements: Int?) {
        // A null total is stored as 0.
        totalItemsInCategory = totalElements ?: 0
    }

    internal fun setGlobalMovieState(state: GlobalMoviesModelState) {
        globalVodModelState = state
    }

    /**
     * Only PLAYER takes its own full-screen flag; every other state keeps the default false, and
     * PLAYER compares by value.
     */
    sealed class GlobalMoviesModelState(open var isFullScreenByDefault: Boolean = false) {
        object MAIN_PAGE : GlobalMoviesModelState()
        object LIST : GlobalMoviesModelState()
        object PREVIEW : GlobalMoviesModelState()
        data class PLAYER(override var isFullScreenByDefault: Boolean) : GlobalMoviesModelState()
        object PLAYER_TRAILER : GlobalMoviesModelState()
        object PLAYER_FAVORITE : GlobalMoviesModelState()
        object PLAYER_LAST_WATCHED : GlobalMoviesModelState()
        object CATEGORY_CONTENT : GlobalMoviesModelState()
        object SEARCH: GlobalMoviesModelState()
        object PLAYER_SEARCH: GlobalMoviesModelState()
    }
}
