/*
 * Supplies home-screen rows by combining TVRepository and VodRepository. Some rows are forwarded
 * as they are, and the TV-show rows use fixed request models. Continue-watching is assembled here
 * from movies and TV-show episodes, sorted newest first and cut to MAX_ITEMS_IN_HOME_PAGE_ROW. The
 * only state is defaultCategoryId.
 */
package com.tordanor.android.repository.main_screen

import com.tordanor.android.base_core.ConfigValues
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.BaseSortByValues
import com.tordanor.android.base_core.domain.BaseSortOrderValues
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.main_screen.MainScreenRepository
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.vod_core.VodRepository
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.entity.TvShowDashboardEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSort
import javax.inject.Inject

class MainScreenRepositoryImpl @Inject constructor(
    private val tvRepository: TVRepository,
    private val vodRepository: VodRepository
) : MainScreenRepository {
    /**
     * This class never reassigns it, so getLastAddedMovies always asks for category 0.
     */
    private var defaultCategoryId = 0
    override suspend fun getTvRecentlyWatched(): List<BaseNameEntity> {
        return tvRepository.getRecentlyWatched()
    }

    override suspend fun getRecentlyWatchedCatchupProgramms(): DataResult<out List<BaseNameEntity>> {
        return tvRepository.getRecentlyWatchedCatchupProgramms()
    }

    override suspend fun getTvShowRecentlyUpdated(): DataResult<out List<BaseNameEntity>> {
        // Uses the fixed arguments 10, 0 and an empty string, sorted by update time, newest first.
        // getTvShowLastAdded differs only in using 36 and added time.
        val model = TvShowRequestModel(
            10,
            0,
            "",
            TvShowSort(
                sortBy = BaseSortByValues.UPDATEDTIME.value,
                sortOrder = BaseSortOrderValues.DESC.value
            )
        )
        return vodRepository.getTvShowForMain(model)
    }

    override suspend fun getTvShowLastAdded(): DataResult<out List<BaseNameEntity>> {
        val model = TvShowRequestModel(
            36,
            0,
            "",
            TvShowSort(
                sortBy = BaseSortByValues.ADDEDTIME.value,
                sortOrder = BaseSortOrderValues.DESC.value
            )
        )
        return vodRepository.getTvShowForMain(model)
    }

    override suspend fun getVodContinueWatching(): DataResult<out List<BaseNameEntity>> {
        val resultList = mutableListOf<BaseNameEntity>()

        // The two fetches run one after the other, not at the same time.
        val movies = vodRepository.getLastWatchedMovies()
        val tvShows = vodRepository.getTvShowContinueWatched()

        resultList.addAll(movies)
        resultList.addAll(tvShows)

        // Sorting is skipped for zero or one item. Movies are keyed by watched_date and episodes
        // by their watchedTime; any other type gets 0 and sinks to the end. For example, a movie
        // at 500 and an episode at 900 sort as episode, then movie. sortByDescending is stable, so
        // on equal times movies stay ahead of shows.
        if (resultList.size > 1) {
            resultList.sortByDescending {
                when (it) {
                    is Movie -> it.watched_date
                    is TvShowDashboardEpisode -> it.episode.watchedTime
                    else -> 0L
                }
            }
        }

        // Cutting after sorting keeps the most recent entries. With 30 combined items and a
        // smaller limit, only the first limit items are returned. subList is a view of resultList,
        // which is not changed afterwards.
        val returnList = if (resultList.size > ConfigValues.MAX_ITEMS_IN_HOME_PAGE_ROW) {
            resultList.subList(0, ConfigValues.MAX_ITEMS_IN_HOME_PAGE_ROW)
        } else {
            resultList
        }
        // The status is always SUCCESS because both sources return plain lists with no status; an
        // empty row is still a success.
        return DataResult<List<BaseNameEntity>>(RequestStatus.SUCCESS, returnList)
    }

    override suspend fun getWatchedMovies(): List<BaseNameEntity> {
        return vodRepository.getWatchedMovies()
    }

    override suspend fun getLastAddedMovies(): DataResult<out List<BaseNameEntity>> {
        val result = vodRepository.getMovieList(
            0,
            ConfigValues.MAX_ITEMS_IN_HOME_PAGE_ROW.toString(),
            defaultCategoryId,
            null
        )
        // The request status is copied from the VOD result. Null data or null content gives an
        // empty list, so a failed request returns its status together with no items.
        return DataResult<List<BaseNameEntity>>(result.requestStatus, result.data?.content ?: emptyList())
    }
}
