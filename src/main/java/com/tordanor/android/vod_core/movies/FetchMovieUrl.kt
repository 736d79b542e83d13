/*
 * Asks the repository for a stream address that depends on the player state, and returns its
 * result as is.
 */
package com.tordanor.android.vod_core.movies

// The trailer URL is requested while the player is in trailer mode, the movie URL otherwise
internal suspend fun fetchMovieUrl(muc: MoviesUseCase) = if (muc.model.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER)
    /**
     * A null selected movie throws here, and requestMovieUrl turns that into an error result.
     */
    muc.repository.getMovieTrailerUrl(muc.model.selectedMovie!!.id)
else
    muc.repository.getMovieUrl(muc.model.selectedMovie!!.id)
