/*
 * Fetches one page of movies for a category and search string on the IO dispatcher. The result,
 * the request parameters and the paging callback are then passed to the strategy.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.base_core.domain.Content
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun MoviesUseCase.loadMovieList(
    page: Int,
    loadSize: Int,
    category: MovieCategory,
    searchStr: String?,
    pagingCallbackLambda: ((List<Movie>, Int, Int, Int, Int) -> Unit)?
) {

    val dataResult: DataResult<Content<Movie>> = withContext(Dispatchers.IO) {
        try {
            // The page size is sent to the repository as a string.
            repository.getMovieList(page, loadSize.toString(), category.id, searchStr)
        } catch (e: Exception) {
            // Only non-cancellation exceptions are recorded to Crashlytics. Every exception
            // becomes an ERROR result with a null payload, with its message defaulting to an empty
            // string.
            if (e !is CancellationException) FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            DataResult(
                RequestStatus.ERROR(
                    e.message ?: "",
                    e
                ),
                null
            )
        }
    }
    // The strategy is reached on both success and error.
    strategy.manageMovieResult(dataResult, pagingCallbackLambda, page, category, searchStr)
}
