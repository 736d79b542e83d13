/*
 * Adapts the VodDbDataSource interface onto VodDao so that movies, TV shows, seasons and episodes
 * can be stored and read back. Each public method makes one DAO call and converts between domain
 * objects and database entities through the private extension mappers. Every write stamps the
 * current time into the saved entity, and favorites also get a favorite timestamp.
 * refreshMovieFromDB is the one read that, instead of building a new object, copies stored
 * playback and favorite state onto a Movie the caller already has.
 */
package com.tordanor.android.data_db.db.vod

import com.tordanor.android.data_db.db.vod.entity.TvShowDashboardEpisodeDb
import com.tordanor.android.data_db.db.vod.entity.TvShowDb
import com.tordanor.android.data_db.db.vod.entity.TvShowEpisodeDb
import com.tordanor.android.data_db.db.vod.entity.TvShowSeasonDb
import com.tordanor.android.data_db.db.vod.entity.VodDb
import com.tordanor.android.repository.vod.data_source.VodDbDataSource
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowDashboardEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason

import javax.inject.Inject

/**
 * Holds no state of its own beyond the injected DAO, so results always come straight from the
 * database.
 */
class VodDbSourceImpl @Inject constructor(
    private val vodDao: VodDao
) : VodDbDataSource {
    /**
     * Both movie writes send the fully mapped entity, and only the leading boolean (true here,
     * false for watched) tells the DAO which kind of update it is.
     */
    override fun updateMovieFavoriteData(movie: Movie) {
        vodDao.updateOrInsertMovie(true, movie.mapToDbMovie())
    }

    override fun updateMovieWatchedData(movie: Movie) {
        vodDao.updateOrInsertMovie(false, movie.mapToDbMovie())
    }

    override fun getMoviesAllFavorite(): List<Movie> {
        return vodDao.getAllFavoriteVods().map { it.mapToNormalVod() }
    }

    override fun getMoviesFavoriteWithRestrictedCounts(countToGet: Int): List<Movie> {
        return vodDao.getMoviesFavoriteWithRestrictedCounts(countToGet).map { it.mapToNormalVod() }
    }

    override fun getWatchedMovies(itemCount: Int): List<Movie> {
        return vodDao.getWatchedMovies(itemCount).map { it.mapToNormalVod() }
    }

    /**
     * Mutates the given movie in place and returns that same instance; if no row exists for
     * movie.id, the movie comes back unchanged.
     */
    override fun refreshMovieFromDB(movie: Movie): Movie {
        val vodFromDB = vodDao.getVodFromDB(movie.id)
        vodFromDB?.let {
            movie.latestPosition = it.latestPosition
            movie.watched_date = it.watched_date
            movie.update = it.update
            movie.isFavorite = it.isFavorite
        }
        return movie
    }

    override fun getLastWatchedMovies(countToGet: Int): List<Movie> {
        return vodDao.getLastWatchedVods(countToGet).map { it.mapToNormalVod() }
    }

    override fun getAllVodsFromDb(): List<Movie> {
        return vodDao.getAllVodsFromDb().map { it.mapToNormalVod() }
    }

    override fun deleteNotValidVods(ids: List<Int>) {
        vodDao.deleteNotValidVods(ids)
    }

    /**
     * Arguments are positional, so they must match the VodDb constructor order exactly. The slot
     * after videoDuration always gets the save time. The last slot is the current time for
     * favorites and 0 otherwise, so saving an unfavorited movie writes 0 there.
     */
    private fun Movie.mapToDbMovie(): VodDb {

        return VodDb(
            id, name, orderType, year, directors, length, description, stars, resolution, watched, price, img, ageRating, trailerPresent, latestPosition,
            videoDuration, System.currentTimeMillis(), watched_date, isFavorite, imageBackgroundUrl, imageHorizontalUrl, if (isFavorite) System.currentTimeMillis() else 0
        )
    }

    /**
     * Movie takes its fields in a different order than VodDb, so reordering parameters in either
     * class can silently swap values of the same type.
     */
    private fun VodDb.mapToNormalVod(): Movie {
        return Movie(
            id, name, imageUrl, description, length, ageRatings, orderType, year, directors, stars, resolution, watched, price, trailerPresent, latestPosition,
            videoDuration, update, imageBackgroundUrl, imageHorisontalUrl, watched_date, isFavorite
        )
    }

    override fun clearAll() {
        vodDao.clearAll()
    }

    override fun insertStoredTvShow(tvShow: TvShow) {
        vodDao.insertTvShow(tvShow.mapToDbTvShow())
    }

    override fun insertOrUpdateStoredTvShowEpisode(
        currentPosition: Long?,
        duration: Long?,
        episode: TvShowEpisode,
        season: TvShowSeason?,
        tvShow: TvShow
    ) {
        // For a show without seasons, season is null, so the episode gets a null seasonId and no
        // season entity is passed. The show entity is rebuilt on every call, which refreshes its
        // favorite timestamp.
        vodDao.insertContinueWatchingEpisode(episode.mapToDbEpisode(season?.id, tvShow.id), season?.mapToDbSeason(tvShow.id), tvShow.mapToDbTvShow())
    }

    override fun getAllFavoriteTvShow(): List<TvShow> {
        return vodDao.getAllFavoritesTvShowsFromDb().map { it.mapToNormalTvShow() }
    }

    override fun getTvShowFavoriteWithRestrictedCounts(countToGet: Int): List<TvShow> {
        return vodDao.getTvShowFavoriteWithRestrictedCounts(countToGet).map { it.mapToNormalTvShow() }
    }

    /**
     * A null seasonId is passed through unchanged, which lets season-less shows be queried.
     */
    override fun getStoredEpisodesByTvShowIdAndSeasonId(tvShowId: Int, seasonId: Int?): List<TvShowEpisode> {
        return vodDao.getEpisodeByTvShowAndSeason(tvShowId, seasonId).map { it.mapToNormalEpisode() }
    }

    override fun getStoredEpisodesLikeDashboardItems(): List<TvShowDashboardEpisode> {
        // Season and show may be missing and map to null, but the episode is required: a null row
        // or episode throws at the !! operator. A missing episode name becomes an empty string.
        return vodDao.getContinueWatchingTvShows().map {
            TvShowDashboardEpisode(
                it?.season?.mapToNormalSeason(),
                it?.tvShow?.mapToNormalTvShow(),
                it?.episode!!.mapToNormalEpisode(),
                it.episode.episodeId,
                it.episode.episodeName ?: ""
            )
        }
    }

    private fun TvShowDb.mapToNormalTvShow(): TvShow {
        return TvShow(landscapeImageUrl, isTrailerExists, year, portraitImageUrl, directors, name, description, ageRatings,
            id, stars, isWithSeason, backgroundImageUrl, isFavorite)
    }

    /**
     * Like the movie mapper, this writes the current time as the favorite timestamp only when
     * isFavorite is true, and 0 otherwise.
     */
    private fun TvShow.mapToDbTvShow(): TvShowDb {
        return TvShowDb(
            landscapeImageUrl, isTrailerExists, year, portraitImageUrl, directors, name, description, ageRatings,
            id, stars, isWithSeason, backgroundImageUrl, isFavorite, if (isFavorite) System.currentTimeMillis() else 0
        )
    }

    private fun TvShowSeasonDb.mapToNormalSeason(): TvShowSeason {
        return TvShowSeason(seasonDisplayNumber, seasonYear, seasonDirectors, seasonSortOrder, seasonName, seasonDescription, id, seasonStars)
    }

    /**
     * The parent show id is stored on the season so the season can be linked back to its show.
     */
    private fun TvShowSeason.mapToDbSeason(tvShowId: Int): TvShowSeasonDb {
        return TvShowSeasonDb(displayNumber, year, directors, sortOrder, name, description, id, stars, tvShowId)
    }

    /**
     * tvShowId and seasonId are inserted between backgroundImageUrl and watchedTime.
     * mapToNormalEpisode leaves both ids out, so they exist only in the database.
     */
    private fun TvShowEpisode.mapToDbEpisode(seasonId: Int?, tvShowId: Int): TvShowEpisodeDb {
        return TvShowEpisodeDb(
            displayNumber,
            watched,
            releaseTime,
            directors,
            sortOrder,
            length,
            name,
            description,
            id,
            stars,
            resolution,
            landscapeImageUrl,
            portraitImageUrl,
            backgroundImageUrl,
            tvShowId,
            seasonId,
            watchedTime,
            videoDuration,
            latestPosition
        )
    }

    private fun TvShowEpisodeDb.mapToNormalEpisode(): TvShowEpisode {
        return TvShowEpisode(
            episodeDisplayNumber,
            episodeWatched,
            episodeReleaseTime,
            episodeDirectors,
            episodeSortOrder,
            episodeLength,
            episodeName,
            episodeDescription,
            episodeId,
            episodeStars,
            episodeResolution,
            episodeLandscapeImageUrl,
            episodePortraitImageUrl,
            episodeBackgroundImageUrl,
            episodeWatchedTime,
            episodeVideoDuration,
            episodeLatestPosition
        )
    }

    /**
     * Delegates straight to the DAO by show id; no TvShow object is needed.
     */
    override fun deleteFromTvShowFromFavorite(id: Int) {
        vodDao.deleteTvShowFromFavorite(id)
    }
}
