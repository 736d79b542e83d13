package com.tordanor.android.vod_core.movies

/**
 * Delegates to getRestrictedCountsFavoriteMovies on the use case and returns nothing.
 */
internal suspend fun refreshRestrictedFavoriteMovies(muc: MoviesUseCase) {
    muc.getRestrictedCountsFavoriteMovies()
}
