/*
 * Handles the DataResult of each movie loading call, whether for main page rows, category pages,
 * paged movie lists, category lists or playback URLs. Implementations decide how each success or
 * failure is passed on.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl

interface MoviesResultStrategy {
    fun manageMovieMainPageResult(category: MovieCategory, dataResult: DataResult<List<Vod>>)
    fun manageMovieCategoryPageResult(
        category: MovieCategory,
        dataResult: DataResult<Content<Movie>>, movieCategoriesContentPageCache: MutableMap<Int, List<Vod>>
    )

    /**
     * Gets back the request's page, category and search string along with the result, plus a
     * callback that takes a movie list and four Ints; a null callback marks a recommendations request.
     */
    fun manageMovieResult(
        dataResult: DataResult<Content<Movie>>,
        pagingCallbackLambda: ((List<Movie>, Int, Int, Int, Int) -> Unit)?,
        page: Int, category: MovieCategory, searchStr: String?
    )

    /**
     * The Boolean flag tells the handler whether a last-added entry is wanted.
     */
    fun manageMovieCategoryResult(dataResult: DataResult<List<MovieCategory>>, isNeedLastAdded: Boolean)
    fun manageMovieUrl(dataResult: DataResult<MovieUrl>)
}
