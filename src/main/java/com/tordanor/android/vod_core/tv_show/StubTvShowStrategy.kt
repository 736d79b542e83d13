/*
 * Answers every TV show result callback with only a debug log under the TvShow_UseCase tag.
 * Results, request models and ids are ignored, and pagingCallbackLambda is never called, so no
 * list or URL reaches any consumer.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl

class StubTvShowStrategy : TvShowResultStrategy {

    /**
     * Drops the all-shows page, so anything waiting on pagingCallbackLambda gets no items, page,
     * count or total.
     */
    override fun manageAllTvShowResult(
        result: DataResult<Content<TvShow>>,
        requestModel: TvShowRequestModel,
        pagingCallbackLambda: (allItems: List<TvShow>, page: Int, count: Int, generalCount: Int, totalPages: Int) -> Unit
    ) {
        SPlog.d("TvShow_UseCase", "Stub strategy")
    }

    /**
     * The seasons result for tvShowId is discarded without running the paging callback.
     */
    override fun manageTvShowSeasonsResult(
        result: DataResult<Content<TvShowSeason>>,
        tvShowId: Int,
        requestModel: TvShowRequestModel,
        pagingCallbackLambda: (allItems: List<TvShowSeason>, page: Int, count: Int, generalCount: Int, totalPages: Int) -> Unit
    ) {
        SPlog.d("TvShow_UseCase", "Stub strategy")
    }

    /**
     * The last-added result has no paging callback, so nothing further happens here.
     */
    override fun manageLastAddedTvShowResult(
        result: DataResult<Content<TvShow>>,
        requestModel: TvShowRequestModel
    ) {
        SPlog.d("TvShow_UseCase", "Stub strategy")
    }

    /**
     * The episodes result for tvShowId is dropped the same way as seasons.
     */
    override fun manageTvShowEpisodesResult(
        result: DataResult<Content<TvShowEpisode>>,
        tvShowId: Int,
        requestModel: TvShowRequestModel,
        pagingCallbackLambda: (allItems: List<TvShowEpisode>, page: Int, count: Int, generalCount: Int, totalPages: Int) -> Unit
    ) {
        SPlog.d("TvShow_UseCase", "Stub strategy")
    }

    /**
     * URL results from GetTvShowUrlAction, including ERROR ones, are discarded after logging.
     */
    override fun manageUrlResult(result: DataResult<TvShowUrl>) {
        SPlog.d("TvShow_UseCase", "Stub strategy")
    }
}
