/*
 * Fulfils the MoviesResultStrategy contract with empty bodies: nothing is stored and nothing is
 * passed on, so callers see no effect from any result they hand over.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl

/**
 * Stub implementation of MoviesResultStrategy that ignores all results.
 */
class StubMoviesResultStrategy : MoviesResultStrategy {
    /**
     * The page cache map is only received and is left unchanged.
     */
    override fun manageMovieCategoryPageResult(
            category: MovieCategory,
            dataResult: DataResult<Content<Movie>>,
            movieCategoriesContentPageCache: MutableMap<Int, List<Vod>>
                                              ) {

    }

    /**
     * The isNeedLastAdded flag has no effect here.
     */
    override fun manageMovieCategoryResult(dataResult: DataResult<List<MovieCategory>>, isNeedLastAdded: Boolean) {

    }

    override fun manageMovieMainPageResult(category: MovieCategory, dataResult: DataResult<List<Vod>>) {

    }

    /**
     * pagingCallbackLambda is never called, so no paging values reach the caller.
     */
    override fun manageMovieResult(dataResult: DataResult<Content<Movie>>,
                                   pagingCallbackLambda: ((contentVods: List<Movie>, totalCount: Int, pagesCount: Int, limit: Int, offset: Int) -> Unit)?,
                                   page: Int, category: MovieCategory, searchStr: String?) {

    }

    /**
     * The MovieUrl result is dropped whatever it contains.
     */
    override fun manageMovieUrl(dataResult: DataResult<MovieUrl>) {

    }
}
