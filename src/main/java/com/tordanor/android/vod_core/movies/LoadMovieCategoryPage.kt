/*
 * Loads the first page of one category's movies and passes the result, or an error, to the
 * strategy together with the shared cache.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.vod_core.Vod
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.movies.entity.MovieCategory

internal suspend fun loadMovieCategoryPage(category: MovieCategory, muc: MoviesUseCase, cache: MutableMap<Int, List<Vod>>) {
    // The state is set before the request, so the category shows as loading while it is in flight.
    category.state = VodLoadingState.LOADING

    val result = try {
        // Page 0 with mainPageSize items, so only the first page is fetched.
        muc.repository.getMovieList(
            0,
            muc.model.mainPageSize.toString(),
            category.id,
            null,
        )
    } catch (e: Exception) {
        DataResult.error(e.message, null, e)
    }
    muc.strategy.manageMovieCategoryPageResult(category, result, cache)
}
