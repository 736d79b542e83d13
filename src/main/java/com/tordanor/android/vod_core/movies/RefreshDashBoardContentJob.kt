/*
 * Runs the two dashboard loading steps side by side on the IO dispatcher, both sharing the single
 * MoviesUseCase held by this job.
 */
package com.tordanor.android.vod_core.movies

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

class RefreshDashBoardContentJob(
        private val useCase: MoviesUseCase
) {

    // Starts both dashboard loading parts in parallel on IO without awaiting them
    suspend fun run(scope: CoroutineScope) {

        // Both coroutines are children of the caller's scope, so cancelling that scope also
        // cancels them.
        val mainPageActionFirsrPart = scope.async(Dispatchers.IO) {
            refreshLastWatchedMovies(useCase)
        }

        val mainPageActionSecondPart = scope.async(Dispatchers.IO) {
            refreshRestrictedFavoriteMovies(useCase)
        }
    }

}
