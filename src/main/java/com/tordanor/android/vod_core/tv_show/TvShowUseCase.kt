/*
 * Extension functions on TvShowUseCase fetch a TV show's favorites, seasons and episodes from the
 * repository on the IO dispatcher. Favorites go straight to the presenter. Seasons and episodes
 * are caught and turned into a DataResult, then handed to the strategy together with the caller's
 * paging callback, which the strategy receives for invoking.
 */
package com.tordanor.android.vod_core.tv_show

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Both the repository call and the presenter refresh run on IO, and there is no try/catch, so a
 * repository exception reaches the caller.
 */
suspend fun TvShowUseCase.getFavoriteTvShow(): Unit = withContext(Dispatchers.IO) {
    val invokedFavoriteTvShowList = repository.getTvShowFavoriteWithRestrictedCounts()
    tvShowPresenter.refreshFavoriteTvShow(invokedFavoriteTvShowList)
}

suspend fun TvShowUseCase.getTvShowSeasons(
    tvShowId: Int,
    requestModel: TvShowRequestModel,
    pagingCallbackLambda: (
        presentationGroup: PresentationGroup,
        requestModel: TvShowRequestModel,
        onError: () -> Unit,
        onSuccess: () -> Unit,
        onEmpty: () -> Unit,
    ) -> Unit,
) {
    val result = withContext(Dispatchers.IO) {
        // Any Exception is recorded in Crashlytics and replaced by an ERROR result with null data,
        // so the strategy always receives a result.
        try {
            repository.getTvShowSeasons(tvShowId, requestModel)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            // A null exception message becomes an empty string.
            DataResult(
                RequestStatus.ERROR(
                    message = e.message ?: "",
                    throwable = e,
                ),
                null,
            )
        }
    }

    // The result is handled back on the caller's context, not on IO.
    strategy.manageTvShowSeasonsResult(
        result = result,
        id_eq = tvShowId,
        requestModel = requestModel,
        pagingCallbackLambda = pagingCallbackLambda,
    )
}

/**
 * seasonId may be null and is passed to the repository unchanged.
 */
suspend fun TvShowUseCase.getTvShowEpisodes(
    seasonId: Int?,
    tvShowId: Int,
    requestModel: TvShowRequestModel,
    pagingCallbackLambda: (
        presentationGroup: PresentationGroup,
        requestModel: TvShowRequestModel,
        onError: () -> Unit,
        onSuccess: () -> Unit,
        onEmpty: () -> Unit,
    ) -> Unit,
) {
    val result = withContext(Dispatchers.IO) {
        try {
            repository.getTvShowEpisodes(seasonId, tvShowId, requestModel)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            DataResult(
                RequestStatus.ERROR(
                    message = e.message ?: "",
                    throwable = e,
                ),
                null,
            )
        }
    }

    // The result is handled back on the caller's context, not on IO.
    strategy.manageTvShowEpisodesResult(
        result = result,
        id_eq = tvShowId,
        requestModel = requestModel,
        pagingCallbackLambda = pagingCallbackLambda,
    )
}
