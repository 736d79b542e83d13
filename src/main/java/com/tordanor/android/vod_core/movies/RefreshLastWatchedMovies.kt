/*
 * Asks the use case to reload its last watched movies and returns nothing.
 */
package com.tordanor.android.vod_core.movies

internal suspend fun refreshLastWatchedMovies(muc: MoviesUseCase) {
    muc.getLastWatchedMovies()
}
