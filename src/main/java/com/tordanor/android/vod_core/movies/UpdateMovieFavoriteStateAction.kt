/*
 * Hands one chosen movie to the favorite-state update on the use case's repository, running the
 * call on the IO dispatcher so the caller's thread is not blocked.
 */
package com.tordanor.android.vod_core.movies

import com.tordanor.android.vod_core.movies.entity.Movie
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class UpdateMovieFavoriteStateAction(
        private val useCase: MoviesUseCase,
        private val choosedMovie: Movie
) {

    suspend fun run() {
        withContext(Dispatchers.IO) {
            useCase.repository.updateMovieFavoriteState(choosedMovie)
        }
    }
}
