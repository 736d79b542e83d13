/*
 * Thin suspend wrapper over ApiGet for movie and TV show requests: each method forwards its
 * arguments and returns the api's DataResult unchanged. The only logic is routing on a nullable
 * seasonId. A null value sends TV show calls to the endpoints that take no season argument, and a
 * value sends them to the season-specific ones.
 */
package com.tordanor.android.repository.vod.data_source

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.repository.gateways.net.ApiGet
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl
import javax.inject.Inject

/**
 * ApiGet is supplied through javax.inject constructor injection and is the only state the class
 * holds.
 */
class VodNetDataSource @Inject constructor(
    private var api: ApiGet
) {

    /**
     * Paging and filter values arrive as strings and pass to the api as they are; only loadSize,
     * categoryId and searchStr are logged under the Search tag.
     */
    suspend fun getMovieList(page: String, loadSize: String, categoryId: String, searchStr: String?): DataResult<Content<Movie>> {
        SPlog.d("Search", "loadSize $loadSize categoryId $categoryId searchStr $searchStr")
        return api.getMoviePage(page, loadSize, categoryId, searchStr)
    }

    suspend fun getMovieCategoryList(): DataResult<List<MovieCategory>> {
        return api.getMovieCategoryList()
    }

    suspend fun getMovieUrl(vodId: Int): DataResult<MovieUrl> {
        return api.getMovieUrl(vodId)
    }

    suspend fun getMovieTrailerUrl(vodId: Int): DataResult<MovieUrl> {
        return api.getMovieTrailerUrl(vodId)
    }

    suspend fun getVodsIdsOnly(): DataResult<List<IdDTO>> {
        return api.getMoviesIdsOnly()
    }

    suspend fun markMovieAsWatched(vodId: Int) {
        api.markMovieAsWatched(vodId)
    }

    suspend fun getTvShows(requestModel: TvShowRequestModel): DataResult<Content<TvShow>> {
        return api.getTvShows(requestModel)
    }

    suspend fun getTvShowSeasons(tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowSeason>> {
        return api.getTvShowsSeasons(tvShowId, requestModel)
    }

    suspend fun getTvShowTrailerUrl(tvShowId: Int): DataResult<TvShowUrl> {
        return api.getTvShowTrailerUrl(tvShowId)
    }

    /**
     * Example: tvShowId 5, episodeId 12 and seasonId null call getTvShowEpisodeUrl(5, 12), while
     * seasonId 3 calls getTvShowUrlForSeasonedEpisode(5, 12, 3).
     */
    suspend fun getTvShowUrlEpisodeUrl(tvShowId: Int, episodeId: Int, seasonId: Int?): DataResult<TvShowUrl> {
        return if (seasonId == null) {
            api.getTvShowEpisodeUrl(tvShowId, episodeId)
        } else {
            api.getTvShowUrlForSeasonedEpisode(tvShowId, episodeId, seasonId)
        }
    }

    /**
     * The api takes the request model first, then the show id, then the season id when one is
     * present.
     */
    suspend fun getTvShowEpisodes(seasonID: Int?, tvShowId: Int, requestModel: TvShowRequestModel): DataResult<Content<TvShowEpisode>> {
        return if (seasonID == null) {
            api.getTvShowEpisodes(requestModel, tvShowId)
        } else {
            api.getTvShowEpisodesForSeason(requestModel, tvShowId, seasonID)
        }
    }

    /**
     * The seasoned variant takes seasonId before episodeId, the reverse of the order used by the
     * episode URL call above.
     */
    suspend fun markTvShowEpisodeAsWatched(tvShowId: Int, seasonId: Int?, episodeId: Int): DataResult<Any> {
        return if (seasonId == null) {
            api.markTvShowEpisodeAsWatched(tvShowId, episodeId)
        } else {
            api.markTvShowSeasonedEpisodeAsWatched(tvShowId, seasonId, episodeId)
        }
    }
}
