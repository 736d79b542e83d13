/*
 * Declares the local store the repository uses for movies and TV shows. It covers full, favorite
 * and watched movie lists with count-capped variants, favorite and watched updates, saved shows
 * and their episodes with playback progress, and a call that empties everything.
 */
package com.tordanor.android.repository.vod.data_source

import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowDashboardEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason

interface VodDbDataSource {
    fun getAllVodsFromDb(): List<Movie>
    fun getWatchedMovies(itemCount: Int): List<Movie>
    fun getMoviesAllFavorite(): List<Movie>
    fun getMoviesFavoriteWithRestrictedCounts(countToGet: Int): List<Movie>
    fun getLastWatchedMovies(countToGet: Int): List<Movie>
    fun deleteNotValidVods(ids: List<Int>)
    fun updateMovieFavoriteData(movie: Movie)
    fun updateMovieWatchedData(movie: Movie)
    fun refreshMovieFromDB(movie: Movie): Movie
    fun insertStoredTvShow(tvShow: TvShow)
    fun getAllFavoriteTvShow(): List<TvShow>
    fun getTvShowFavoriteWithRestrictedCounts(countToGet: Int): List<TvShow>
    fun deleteFromTvShowFromFavorite(id: Int)
    fun getStoredEpisodesByTvShowIdAndSeasonId(tvShowId: Int, seasonId: Int?): List<TvShowEpisode>
    fun getStoredEpisodesLikeDashboardItems(): List<TvShowDashboardEpisode>
    /**
     * Position and duration are nullable, and the episode is passed together with its season and
     * show, so one call carries everything needed to store it.
     */
    fun insertOrUpdateStoredTvShowEpisode(currentPosition: Long?, duration: Long?, episode: TvShowEpisode, season: TvShowSeason?, tvShow: TvShow)
    fun clearAll()
}
