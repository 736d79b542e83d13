/*
 * A Room DAO for movies, tv shows, seasons and episodes, serving favourites, watch progress and
 * continue-watching lists. Movies are stored in movies_table, and at_home_table_vod is joined on
 * vodId to pick dashboard rows. Tv shows, seasons and episodes live in their own tables, linked by
 * show and season ids. The two default methods group several lookups, inserts, updates and deletes
 * inside one transaction, so each call lands as a single unit.
 */
package com.tordanor.android.data_db.db.vod

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import com.tordanor.android.data_db.db.vod.entity.TvShowDashboardEpisodeDb
import com.tordanor.android.data_db.db.vod.entity.TvShowDb
import com.tordanor.android.data_db.db.vod.entity.TvShowEpisodeDb
import com.tordanor.android.data_db.db.vod.entity.TvShowSeasonDb
import com.tordanor.android.data_db.db.vod.entity.VodDb

@Dao
interface VodDao {

    /**
     * With REPLACE, a row whose primary key already exists is overwritten, not rejected.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertVod(vod: VodDb)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTvShow(tvShow: TvShowDb)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTvShowEpisode(season: TvShowEpisodeDb)

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertTvShowSeason(season: TvShowSeasonDb)

    /**
     * Returns null when no movie has that id.
     */
    @Query("SELECT * FROM movies_table WHERE movies_table.vodId = :id LIMIT 1")
    fun getVodFromDB(id: Int): VodDb?

    @Query("DELETE FROM movies_table where movies_table.vodId = :id")
    fun deleteMovieFromDb(id: Int)

    /**
     * Removes every movie whose vodId is not among ids.
     */
    @Query("DELETE FROM movies_table where  movies_table.vodId not in (:ids)")
    fun deleteNotValidVods(ids: List<Int>)

    @Query("DELETE FROM at_home_table_vod")
    fun clearAllVods()

    @Query("DELETE FROM tvshow_at_home_table")
    fun clearAllTvShows()

    @Query("DELETE FROM at_home_table_tv_show_episodes")
    fun clearAllEpisodes()

    @Query("DELETE FROM at_home_table_tv_show_seasons")
    fun clearAllSeasons()

    @Query("UPDATE movies_table SET isFavorite = :isFavorite, changeFavoriteStateDate = :changeFavoriteStateDate WHERE vodId = :id")
    fun updateMovieFavoriteData(isFavorite: Boolean, changeFavoriteStateDate: Long, id: Int)

    @Query("UPDATE tvshow_at_home_table SET isFavorite = :isFavorite, changeFavoriteStateDate = :changeFavoriteStateDate WHERE tvShowId = :id")
    fun updateTvShowsFavoriteData(isFavorite: Boolean, changeFavoriteStateDate: Long, id: Int)

    /**
     * Reads movies_table alone, so favourites missing from at_home_table_vod are included.
     */
    @Query("SELECT * FROM movies_table where isFavorite = 1 ORDER BY changeFavoriteStateDate DESC")
    fun getAllFavoriteVods(): List<VodDb>

    @Query("SELECT * FROM tvshow_at_home_table where isFavorite = 1 ORDER BY changeFavoriteStateDate DESC")
    fun getAllFavoritesTvShowsFromDb(): List<TvShowDb>

    @Query("SELECT * FROM vods ")
    fun getAllVodsFromDb(): List<VodDb>

    /**
     * A null seasonId compares as NULL in SQL and matches no rows.
     */
    @Query("SELECT * FROM at_home_table_tv_show_episodes WHERE at_home_table_tv_show_episodes.tv_show_id = :tvShowId and at_home_table_tv_show_episodes.season_id = :seasonId")
    fun getEpisodeByTvShowAndSeason(tvShowId: Int, seasonId: Int?): List<TvShowEpisodeDb>

    /**
     * Keeps only movies with partial progress (0 < latestPosition < videoDuration) that are not
     * favourites, oldest start event first; a negative count means no limit in SQLite.
     */
    @Query("SELECT * FROM at_home_table_vod,movies_table where at_home_table_vod.vodId = movies_table.vodId and latestPosition is not null and latestPosition > 0 and latestPosition <videoDuration and movies_table.isFavorite = 0  ORDER BY latestVideoStartEvent LIMIT (:countToGet)")
    fun getLastWatchedVods(countToGet: Int): List<VodDb>

    @Query("SELECT * FROM at_home_table_vod,movies_table where at_home_table_vod.vodId = movies_table.vodId and isFavorite = 1  ORDER BY changeFavoriteStateDate DESC LIMIT (:countToGet)")
    fun getMoviesFavoriteWithRestrictedCounts(countToGet: Int): List<VodDb>

    @Query("SELECT * FROM tvshow_at_home_table where isFavorite = 1 ORDER BY changeFavoriteStateDate DESC LIMIT (:countToGet)")
    fun getTvShowFavoriteWithRestrictedCounts(countToGet: Int): List<TvShowDb>

    @Query("SELECT * FROM at_home_table_vod,movies_table where at_home_table_vod.vodId = movies_table.vodId  and watched = 1 ORDER BY watched_date DESC  LIMIT (:itemCount)")
    fun getWatchedMovies(itemCount: Int): List<VodDb>

    /**
     * Chains episode to season to show and keeps episodes of watched shows, most recently watched
     * show first.
     */
    @Transaction
    @Query("SELECT * FROM at_home_table_tv_show_episodes,at_home_table_tv_show_seasons,tvshow_at_home_table where at_home_table_tv_show_episodes.season_id = at_home_table_tv_show_seasons.seasonId and at_home_table_tv_show_seasons.tv_show_id = tvshow_at_home_table.tvShowId and tvshow_at_home_table.isWatched = 1 ORDER BY tvshow_at_home_table.latestWatchedDate DESC")
    fun getContinueWatchingTvShows(): List<TvShowDashboardEpisodeDb>

    /**
     * The body empties the at-home vod, tv show, season and episode tables in that order.
     */
    @Query("DELETE FROM movies_table")
    fun clearAll() {
        clearAllVods()
        clearAllTvShows()
        clearAllSeasons()
        clearAllEpisodes()
    }

    /**
     * Deletes the whole show row, not just its favourite flag.
     */
    @Query("DELETE FROM tvshow_at_home_table where tvShowId = :id")
    fun deleteTvShowFromFavorite(id: Int)

    /**
     * Writes the show, then the season when present, then the episode; a failure rolls back all
     * three.
     */
    @Transaction
    fun insertContinueWatchingEpisode(dbObjectEpisode: TvShowEpisodeDb, dbObjectSeason: TvShowSeasonDb?, dbObjectTvShow: TvShowDb) {
        insertTvShow(dbObjectTvShow)
        dbObjectSeason?.let {
            insertTvShowSeason(dbObjectSeason)
        }
        insertTvShowEpisode(dbObjectEpisode)
    }

    /**
     * With no stored row, the movie is inserted. On a favourite change, a movie that is not a
     * favourite, not watched and has no progress is deleted; otherwise only its favourite data is
     * updated. On a progress update, the stored favourite flag decides deletion. For example,
     * position 5000 with duration 3000 on a stored favourite is kept, but its position is saved as
     * 0. Null position and duration both count as 0, so 0 >= 0 deletes a non-favourite, unwatched
     * movie.
     */
    @Transaction
    fun updateOrInsertMovie(isNeedChangeFavoriteData: Boolean, movie: VodDb) {
        val movieFromDB = getVodFromDB(movie.id)
        if (movieFromDB == null) {
            insertVod(movie)

        } else if (isNeedChangeFavoriteData) {
            if (!movie.isFavorite && (movie.latestPosition == null || movie.latestPosition == 0.toLong()) && !movie.watched) deleteMovieFromDb(movie.id)
            else updateMovieFavoriteData(movie.isFavorite, movie.changeFavoriteStateDate, movie.id)
        } else if (!movieFromDB.isFavorite && (movie.latestPosition ?: 0) >= (movie.videoDuration ?: 0) && !movie.watched) {
            deleteMovieFromDb(movie.id)

        } else {
            // A missing watched_date falls back to the current time.
            updateMovieWatchedData(movie.watched,
                    movie.watched_date ?: System.currentTimeMillis(),
                    if (movie.latestPosition != null && movie.videoDuration != null && movie.latestPosition!! < (movie.videoDuration ?: 0)) movie.latestPosition!! else 0,
                    movie.videoDuration ?: 0,
                    movie.id)
        }
    }

    /**
     * Overwrites the watched flag, date, position and duration in one statement.
     */
    @Query("UPDATE movies_table SET isWatched = :isWatched, latestWatchedDate = :watchedDate , latestPosition = :latestPosition, videoDuration = :videoDuration WHERE vodId = :id")
    fun updateMovieWatchedData(isWatched: Boolean, watchedDate: Long, latestPosition: Long, videoDuration: Long, id: Int)

}
