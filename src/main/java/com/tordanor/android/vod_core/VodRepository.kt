/*
 * Declares data access for movies and TV shows: fetching, favorites, watch progress, cached
 * lookups and clearing storage. Suspend methods return a DataResult, so failures reach the caller
 * as a value. Plain methods return lists or values directly, with no failure wrapper. TV show
 * lookups chain from show to seasons to episodes to a playback URL, each step keyed by ids taken
 * from the one before.
 */
package com.tordanor.android.vod_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl

interface VodRepository {
    suspend fun updateVodContent(): DataResult<Any>

    /**
     * seasonId is nullable here and in episode listing and URL lookup, so an episode can be
     * addressed without a season.
     */
    suspend fun markTvShowEpisodeAsWatched(tvShowId: Int, seasonId: Int?, episodeId: Int)

    /**
     * Position, duration and the episode, season and show objects may all be null.
     */
    suspend fun updateWatchedProgressData(
        currentPosition: Long?,
        duration: Long?,
        selectedEpisodeItem: TvShowEpisode?,
        selectedSeasonItem: TvShowSeason?,
        selectedTvShowItem: TvShow?
    )

    suspend fun markMovieAsWatched(vodId: Int)

    suspend fun getMovieCategoryList(movieCategory: MovieCategory): DataResult<List<MovieCategory>>
    /**
     * page and categoryId are Int while loadSize is a String; searchStr defaults to null, so plain
     * category calls can omit it.
     */
    suspend fun getMovieList(page: Int, loadSize: String, categoryId: Int, searchStr: String? = null): DataResult<Content<Movie>>
    suspend fun getTvShows(requestModel: TvShowRequestModel): DataResult<Content<TvShow>>
    /**
     * Same request and result types as getTvShows.
     */
    suspend fun getTvShowsWithoutStoring(requestModel: TvShowRequestModel): DataResult<Content<TvShow>>
    suspend fun getMovieUrl(vodId: Int): DataResult<MovieUrl>
    suspend fun getMovieTrailerUrl(vodId: Int): DataResult<MovieUrl>
    suspend fun getTvShowTrailerUrl(tvShowId: Int): DataResult<TvShowUrl>
    suspend fun getTvShowSeasons(tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowSeason>>
    suspend fun getTvShowEpisodes(seasonId: Int?, tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowEpisode>>
    suspend fun getTvShowEpisodeUrl(tvShowId: Int, episodeId: Int, seasonId: Int?): DataResult<TvShowUrl>
    suspend fun getTvShowForMain(requestModel: TvShowRequestModel): DataResult<List<BaseNameEntity>>
    /**
     * These calls are not suspend, so they run on the caller's thread and return plain values.
     */
    fun getWatchedMovies(): List<BaseNameEntity>
    fun getLastWatchedMovies(): List<Movie>
    fun getTvShowContinueWatched(): List<BaseNameEntity>
    fun clearMoviesStorage()
    fun clearTvShowsStorage()

    fun getTvShowFavoriteWithRestrictedCounts(): List<TvShow>
    fun getFavoriteMoviesWithRestrictedCounts(): List<Movie>
    fun getCachedMoviesCategoriesDirectly(): List<MovieCategory>
    fun getAllFavoriteTvShow(): List<TvShow>
    fun clearVodDB()
    fun updateFavoriteTvShowInDb(tvShow: TvShow)
    fun getContentForMainCategory(category: MovieCategory): List<Vod>?
    /**
     * Unlike getContentForMainCategory, this suspends, wraps its list in DataResult and also takes
     * pageSize and isNeedSeeAll.
     */
    suspend fun getCategoryContentForMainPage(category: MovieCategory, pageSize: Int, isNeedSeeAll: Boolean): DataResult<List<Vod>>
    fun getMoviesAllFavorite(): List<Movie>
    fun updateMovieFavoriteState(movie: Movie)
    /**
     * Takes a Movie and returns a Movie, so callers should use the returned object.
     */
    fun refreshMovieFromDB(movie: Movie): Movie
    fun saveLastUpdateVodDBTime(lastUpdateTime: Long)
    fun getDataForTotalList(movieCategory: MovieCategory): List<Movie>
    fun getLastUpdateVodDBTime(): Long
    fun getPositionMovieInTotalList(movie: Movie, categoryId: Int): Int
    fun updateMovieWatchedData(movie: Movie)
}
