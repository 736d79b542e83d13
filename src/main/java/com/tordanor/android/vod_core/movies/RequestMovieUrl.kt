/*
 * Fetches the movie or trailer address off the main thread and gives the outcome to the
 * strategy unless the caller is cancelled.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.base_core.domain.DataResult
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun requestMovieUrl(muc: MoviesUseCase) {
    val result = try {
        withContext(Dispatchers.IO) {
            fetchMovieUrl(muc)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        // Any other thrown exception becomes an error result, so the strategy still runs.
        DataResult.error(e.message, null, e)
    }

    muc.strategy.manageMovieUrl(result)
}
