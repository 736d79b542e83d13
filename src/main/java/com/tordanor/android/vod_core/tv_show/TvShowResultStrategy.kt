/*
 * Turns raw data results for shows, seasons, episodes, urls and last-added shows into effects.
 * Paged methods get the request model that produced the result and a lambda that takes the item
 * list plus four integer paging values. Season and episode results also carry the show id they
 * belong to, so the handler can tie them to that show.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl

interface TvShowResultStrategy {

    /**
     * The request model is passed back so the handler can match the result to its page and query.
     */
    fun manageAllTvShowResult(result: DataResult<Content<TvShow>>,
                              requestModel: TvShowRequestModel,
                              pagingCallbackLambda: (List<TvShow>, Int, Int, Int, Int) -> Unit)

    /**
     * A url result gets no request model or paging callback.
     */
    fun manageUrlResult(result: DataResult<TvShowUrl>)

    /**
     * Last-added shows take no paging lambda, unlike the other list results.
     */
    fun manageLastAddedTvShowResult(result: DataResult<Content<TvShow>>,
                                    requestModel: TvShowRequestModel)

    /**
     * The tvShowId names the show these seasons were requested for.
     */
    fun manageTvShowSeasonsResult(result: DataResult<Content<TvShowSeason>>,
                                  tvShowId: Int,
                                  requestModel: TvShowRequestModel,
                                  pagingCallbackLambda: (List<TvShowSeason>, Int, Int, Int, Int) -> Unit)

    /**
     * The same paged pattern as seasons, with episodes for the given show.
     */
    fun manageTvShowEpisodesResult(result: DataResult<Content<TvShowEpisode>>,
                                   tvShowId: Int,
                                   requestModel: TvShowRequestModel,
                                   pagingCallbackLambda: (List<TvShowEpisode>, Int, Int, Int, Int) -> Unit)

}
