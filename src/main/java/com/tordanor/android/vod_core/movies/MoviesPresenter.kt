/*
 * Callback interface through which movie logic hands results to the view layer: playback URLs,
 * page content, recommendations, category lists, favourites, last-watched movies, state changes
 * and errors.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl

interface MoviesPresenter {
    fun runVideo(movieUrl: MovieUrl)
    fun runNoVideoInput()
    /**
     * The pair holds an Int together with a map from Int keys to Vod lists; the category page
     * below uses the same shape.
     */
    fun refreshMoviesMainPageContent(movies: Pair<Int, Map<Int, List<Vod>>>)
    fun refreshRecommended(movies: List<Movie>)
    fun refreshMoviesCategoryPageContent(movies: Pair<Int, Map<Int, List<Vod>>>)
    fun refreshCategoryList(dataResult: DataResult<List<MovieCategory>>)
    fun refreshVodFavorite(movies: List<Movie>)
    fun refreshVodLastWatched(lastWatchedMovies: List<Movie>)
    /**
     * Receives the whole model, so implementations read its current state rather than a change.
     */
    fun globalMovieStateChanged(moviesModel: MoviesModel)
    fun showErrorScreen(data: DataResult<*>)
}
