/*
 * Launches VOD repository requests for TV shows, seasons, episodes, playback URLs, favorites and
 * watch progress in a caller-supplied coroutine scope. Each list or URL result goes to the current
 * result strategy, which either forwards paged data to a callback or reports errors to the
 * presenter. The selected show, season and episode, the trailer flag and the screen state all live
 * in one mutable TvShowModel that navigation methods change and hand to the presenter. initData
 * must run before any request or navigation call, because the scope and the presenter are
 * lateinit.
 */
package com.tordanor.android.vod_core.tv_show

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.domain.Content
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.isNoSessionError
import com.tordanor.android.vod_core.VodRepository
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl
import dagger.Reusable
import java.util.concurrent.CancellationException
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Reusable
class TvShowUseCase @Inject constructor(
    internal var repository: VodRepository
) {

    /**
     * Set only by initData; a request made before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var scope: CoroutineScope

    private lateinit var tvShowPresenter: TvShowPresenter
    /**
     * The one shared selection and navigation state; tvShowModel returns this same instance, so
     * callers see and can change it directly.
     */
    internal var model: TvShowModel = TvShowModel()

    /**
     * Default handling: successful lists go to the paging callback and failures go to the
     * presenter's error screen.
     */
    var defaultStrategy: TvShowResultStrategy = object : TvShowResultStrategy {
        override fun manageAllTvShowResult(
            result: DataResult<Content<TvShow>>,
            requestModel: TvShowRequestModel,
            pagingCallbackLambda: (List<TvShow>, currentPage: Int, totalPages: Int, pageBefore: Int, pageAfter: Int) -> Unit
        ) {
            // Any status other than SUCCESS is cast to ERROR here. Cancellation is filtered out
            // because getTvShows also turns a cancelled request into an ERROR result.
            if (result.requestStatus == RequestStatus.SUCCESS) {
                // currentPage is always passed as 0 and totalPages receives totalElements; for
                // requestModel.page 3 the callback gets pageBefore 2 and pageAfter 4.
                pagingCallbackLambda(result.data!!.content!!, 0, result.data!!.totalElements ?: 0, requestModel.page - 1, requestModel.page + 1)
            } else {
                if ((result.requestStatus as RequestStatus.ERROR).throwable !is CancellationException) tvShowPresenter.showErrorScreen(result)
            }
        }

        override fun manageTvShowSeasonsResult(
            result: DataResult<Content<TvShowSeason>>,
            tvShowId: Int,
            requestModel: TvShowRequestModel,
            pagingCallbackLambda: (List<TvShowSeason>, currentPage: Int, totalPages: Int, pageBefore: Int, pageAfter: Int) -> Unit
        ) {
            if (result.requestStatus == RequestStatus.SUCCESS) {
                if (result.requestStatus == RequestStatus.SUCCESS)
                    pagingCallbackLambda(result.data!!.content!!, 0, result.data!!.totalElements ?: 0, requestModel.page - 1, requestModel.page + 1)
                else
                    tvShowPresenter.showErrorScreen(result)
            } else
                tvShowPresenter.showErrorScreen(result)
        }

        // Forwards content without the null assertion used by the paged handlers, so a null list
        // reaches the presenter as is.
        override fun manageLastAddedTvShowResult(result: DataResult<Content<TvShow>>, requestModel: TvShowRequestModel) {
            if (result.requestStatus == RequestStatus.SUCCESS)
                tvShowPresenter.refreshLastAddedTvShows(result.data!!.content)
            else
                tvShowPresenter.showErrorScreen(result)
        }

        override fun manageTvShowEpisodesResult(
            result: DataResult<Content<TvShowEpisode>>,
            tvShowId: Int,
            requestModel: TvShowRequestModel,
            pagingCallbackLambda: (List<TvShowEpisode>, currentPage: Int, totalPages: Int, pageBefore: Int, pageAfter: Int) -> Unit
        ) {
            if (result.requestStatus == RequestStatus.SUCCESS)
                pagingCallbackLambda(result.data!!.content!!, 0, result.data!!.totalElements ?: 0, requestModel.page - 1, requestModel.page + 1)
            else
                tvShowPresenter.showErrorScreen(result)
        }

        // On failure the error screen appears only for connection or no-session errors. refreshUrl
        // is called in every case, with null data when the request failed.
        override fun manageUrlResult(result: DataResult<TvShowUrl>) {
            if (result.requestStatus != RequestStatus.SUCCESS) noConnectionNoSessionErrorProcessing(result)
            tvShowPresenter.refreshUrl(result.data)
        }
    }

    // Ignores every result
    var stubStrategy: TvShowResultStrategy = object : TvShowResultStrategy {
        override fun manageAllTvShowResult(
            result: DataResult<Content<TvShow>>,
            requestModel: TvShowRequestModel,
            pagingCallbackLambda: (List<TvShow>, currentPage: Int, totalPages: Int, pageBefore: Int, pageAfter: Int) -> Unit
        ) {
        }

        override fun manageTvShowSeasonsResult(
            result: DataResult<Content<TvShowSeason>>,
            tvShowId: Int,
            requestModel: TvShowRequestModel,
            pagingCallbackLambda: (List<TvShowSeason>, currentPage: Int, totalPages: Int, pageBefore: Int, pageAfter: Int) -> Unit
        ) {
        }

        override fun manageLastAddedTvShowResult(result: DataResult<Content<TvShow>>, requestModel: TvShowRequestModel) {
        }

        override fun manageTvShowEpisodesResult(
            result: DataResult<Content<TvShowEpisode>>,
            tvShowId: Int,
            requestModel: TvShowRequestModel,
            pagingCallbackLambda: (List<TvShowEpisode>, currentPage: Int, totalPages: Int, pageBefore: Int, pageAfter: Int) -> Unit
        ) {
        }

        override fun manageUrlResult(result: DataResult<TvShowUrl>) {
        }
    }

    /**
     * Each launched coroutine reads this property before it calls the repository, because Kotlin
     * evaluates the receiver before the arguments. Swapping to stubStrategy therefore affects only
     * coroutines that have not started yet.
     */
    var strategy: TvShowResultStrategy = defaultStrategy

    fun initData(scope: CoroutineScope, tvShowPresenter: TvShowPresenter) {
        this.scope = scope
        this.tvShowPresenter = tvShowPresenter
    }

    /**
     * Casts without checking, so callers must pass only non-SUCCESS results; errors of any other
     * kind show nothing.
     */
    private fun noConnectionNoSessionErrorProcessing(dataResult: DataResult<TvShowUrl>) {
        if (isConnectionError((dataResult.requestStatus as RequestStatus.ERROR).internalError)
            || isNoSessionError((dataResult.requestStatus as RequestStatus.ERROR).internalError)
        ) {
            tvShowPresenter.showErrorScreen(dataResult)
        }
    }

    fun getAllTvShows(
        requestModel: TvShowRequestModel,
        pagingCallbackLambda: (List<TvShow>, currentPage: Int, totalPages: Int, pageBefore: Int, pageAfter: Int) -> Unit
    ) {
        // Runs on the IO dispatcher, so the strategy, the paging callback and any presenter call
        // here all run off the main thread.
        scope.launch(Dispatchers.IO) {
            strategy.manageAllTvShowResult(getTvShows(requestModel), requestModel, pagingCallbackLambda)
        }
    }

    fun getLastAddedTvShows(requestModel: TvShowRequestModel) {
        scope.launch(Dispatchers.IO) {
            strategy.manageLastAddedTvShowResult(getTvShows(requestModel), requestModel)
        }
    }

    /**
     * Every Exception is recorded to Crashlytics and turned into an ERROR result, with an empty
     * message when the exception has none. CancellationException is also an Exception, so
     * cancellation comes back as a result instead of being rethrown.
     */
    private suspend fun getTvShows(requestModel: TvShowRequestModel): DataResult<Content<TvShow>> =
        caught { repository.getTvShows(requestModel) }

    /**
     * Runs a repository request on IO the same way for shows, seasons and episodes: any Exception
     * is recorded in Crashlytics and replaced by an ERROR result with null data.
     */
    private suspend fun <T> caught(request: suspend () -> DataResult<T>): DataResult<T> = withContext(Dispatchers.IO) {
        try {
            request()
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
            e.printStackTrace()
            DataResult(RequestStatus.ERROR(e.message ?: "", e), null)
        }
    }

    fun getTvShowSeasons(
        tvShowId: Int,
        requestModel: TvShowRequestModel,
        pagingCallbackLambda: (List<TvShowSeason>, currentPage: Int, totalPages: Int, pageBefore: Int, pageAfter: Int) -> Unit
    ) {
        // Unlike the show lists, seasons and episodes are handled on Main, so the callback may
        // touch the UI directly; the requests themselves run on IO in caught.
        scope.launch(Dispatchers.Main) {
            strategy.manageTvShowSeasonsResult(caught { repository.getTvShowSeasons(tvShowId, requestModel) }, tvShowId, requestModel, pagingCallbackLambda)
        }
    }

    fun getTvShowEpisodes(
        tvShowId: Int,
        seasonId: Int?,
        requestModel: TvShowRequestModel,
        pagingCallbackLambda: (List<TvShowEpisode>, currentPage: Int, totalPages: Int, pageBefore: Int, pageAfter: Int) -> Unit
    ) {
        scope.launch(Dispatchers.Main) {
            strategy.manageTvShowEpisodesResult(caught { repository.getTvShowEpisodes(seasonId, tvShowId, requestModel) }, tvShowId, requestModel, pagingCallbackLambda)
        }
    }

    fun getTvShowUrl() {
        // The trailer flag is read now, at call time, while the selected show and episode are read
        // only when the coroutine runs.
        val isTrailer = model.isLastRequestetUrlTrailer
        scope.launch(Dispatchers.Main) {
            GetTvShowUrlAction(this@TvShowUseCase, isTrailer)()
        }
    }

    fun switchTrailer() {
        // Does nothing when no show is selected. Otherwise it marks the next URL as a trailer
        // before requesting it.
        model.selectedTvShowItem?.let {
            model.isLastRequestetUrlTrailer = true
            scope.launch(Dispatchers.Main) {
                SwitchTrailerLambda(it, this@TvShowUseCase)()
            }
        }
    }

    /**
     * Clears season, episode and the trailer flag so that selections from the previous show do not
     * carry over.
     */
    fun switchSelectedTvShow(item: TvShow?) {
        model.isLastRequestetUrlTrailer = false
        model.selectedTvShowItem = item
        model.selectedSeasonItem = null
        model.selectedEpisodeItem = null
    }

    fun setSelectedSeasonItem(item: TvShowSeason?) {
        model.selectedSeasonItem = item
    }

    fun setSelectedEpisodeItem(item: TvShowEpisode?) {
        model.selectedEpisodeItem = item
    }

    val tvShowModel: TvShowModel
        get() = model

    /**
     * Keeps the selected season; only the episode and the trailer flag change.
     */
    fun switchSelectedEpisode(episode: TvShowEpisode?) {
        model.isLastRequestetUrlTrailer = false
        model.selectedEpisodeItem = episode
    }

    fun clearSelectedTvShow() {
        model.selectedTvShowItem = null
    }

    fun switchSelectedSeason(season: TvShowSeason?) {
        model.selectedSeasonItem = season
    }

    fun markTvShowAsWatched(episodeId: TvShowEpisode) {
        scope.launch(Dispatchers.Main) {
            MarkTvShowAsWatchedAction(this@TvShowUseCase, episodeId)()
        }
    }

    /**
     * Notifies the presenter on the calling thread with the same model instance.
     */
    fun moveOnTvShowPreview() {
        model.isLastRequestetUrlTrailer = false
        model.setGlobalTvShowState(TvShowModel.GlobalTvShowModelState.PREVIEW)
        tvShowPresenter.globalTvShowStateChanged(model)
    }

    /**
     * Leaves the screen state, search string, grid id and trailer flag as they are and only resets
     * selections and repository storage.
     */
    fun clearAll() {
        model.selectedEpisodeItem = null
        model.selectedSeasonItem = null
        model.selectedTvShowItem = null
        repository.clearTvShowsStorage()
    }

    fun moveOnTvShowPlayer(isFullScreenByDefault: Boolean) {
        model.setGlobalTvShowState(TvShowModel.GlobalTvShowModelState.PLAYER(isFullScreenByDefault))
        tvShowPresenter.globalTvShowStateChanged(model)
    }

    fun clearSelectedSeason() {
        model.selectedSeasonItem = null
    }

    fun setTvShowSearchString(q: String) {
        model.setSearhTvShowShtring(q)
    }

    /**
     * Unlike the move methods, this does not notify the presenter.
     */
    fun setGlobalState(state: TvShowModel.GlobalTvShowModelState) {
        model.setGlobalTvShowState(state)
    }

    fun moveToTvShowMain() {
        model.setGlobalTvShowState(TvShowModel.GlobalTvShowModelState.MAIN)
        tvShowPresenter.globalTvShowStateChanged(model)
    }

    /**
     * The in-memory item changes at once so the UI can show the new state before the repository
     * write finishes on IO.
     */
    fun updateFavoriteStateInSource(favorite: Boolean) {
        model.selectedTvShowItem?.let {
            it.isFavorite = favorite
            scope.launch(Dispatchers.IO) {
                UpdateFavoriteStateLambda(it, this@TvShowUseCase, favorite)()
            }
        }
    }

    /**
     * Re-selecting the current show clears season, episode and the flag. The flag must be set to
     * true after that call, because switchSelectedTvShow resets it to false.
     */
    fun moveToPlayTrailer() {
        switchSelectedTvShow(model.selectedTvShowItem)
        model.isLastRequestetUrlTrailer = true
        model.setGlobalTvShowState(TvShowModel.GlobalTvShowModelState.PLAYER(isFullScreenByDefault = false))
        tvShowPresenter.globalTvShowStateChanged(model)
    }

    fun setLastSelectedGridId(id: Int) {
        model.lastSelectedGridId = id
    }

    fun setLastUrlIsTrailer(isTrailer: Boolean) {
        model.isLastRequestetUrlTrailer = isTrailer
    }

    /**
     * Both the repository call and the presenter refresh run on IO, and there is no try/catch, so a
     * repository exception reaches the scope.
     */
    fun getFavoriteTvShow() {
        scope.launch(Dispatchers.IO) {
            tvShowPresenter.refreshFavoriteTvShow(repository.getTvShowFavoriteWithRestrictedCounts())
        }
    }

    fun updateFavoriteStateInSourceUsingItem(item: TvShow) {
        scope.launch(Dispatchers.IO) {
            repository.updateFavoriteTvShowInDb(item)
        }
    }

    fun updateWatchedProgressData(
        currentPosition: Long?,
        duration: Long?,
        selectedEpisodeItem: TvShowEpisode,
        selectedSeasonItem: TvShowSeason?,
        selectedTvShowItem: TvShow
    ) {
        // The episode's in-memory fields, with watchedTime in wall-clock milliseconds, are updated
        // before the IO write so that readers of this object see the new progress at once.
        selectedEpisodeItem.watchedTime = System.currentTimeMillis()
        selectedEpisodeItem.videoDuration = duration
        selectedEpisodeItem.latestPosition = currentPosition
        scope.launch(Dispatchers.IO) {
            repository.updateWatchedProgressData(currentPosition, duration, selectedEpisodeItem, selectedSeasonItem, selectedTvShowItem)
        }
    }
}
