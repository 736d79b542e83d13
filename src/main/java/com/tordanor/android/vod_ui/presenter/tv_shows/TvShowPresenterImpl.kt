/*
 * Connects a TV-show use case to three paged lists for the UI: all TV shows, seasons of the
 * selected show, and episodes of the selected season. Each list is a LiveData built from a data
 * source factory that is given this presenter, and the page-loading methods here answer
 * PageKeyedDataSource requests by asking the use case and passing its results to the paging
 * callback. Selection, search text and global state live in the use case's model, and page loads
 * read them at load time. Results the use case pushes back arrive through the refresh methods,
 * which post to LiveData. Call initData first; the paged-list getters return null until the
 * matching invalidate method has run once.
 */
package com.tordanor.android.vod_ui.presenter.tv_shows

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.LivePagedListBuilder
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList

import com.tordanor.android.base_core.domain.BaseSortByValues
import com.tordanor.android.base_core.domain.BaseSortOrderValues
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.vod_core.tv_show.TV_SHOW_LAST_ADDED_SIZE
import com.tordanor.android.vod_core.tv_show.TV_SHOW_PAGE_SIZE
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.TvShowPresenter
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.TvShowUseCase
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_core.tv_show.entity.TvShowSort
import com.tordanor.android.vod_ui.presentation.paging.tv_show.AllTvShowDataSourceFactory
import com.tordanor.android.vod_ui.presentation.paging.tv_show.EpisodesDataSourceFactory
import com.tordanor.android.vod_ui.presentation.paging.tv_show.SeasonsDataSourceFactory

import java.util.concurrent.Executors

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

/**
 * Implements both the core-facing and UI-facing presenter interfaces. Apart from the paging state
 * and the LiveData fields, every call is forwarded to the use case.
 */
class TvShowPresenterImpl @Inject constructor(private var useCase: TvShowUseCase,
                                              private var errorProcessing: ErrorProcessing) : TvShowPresenter, TvShowPresenterUI {

    /**
     * Assigned only by initPaginationAllTvShowsConfig, which must run before
     * initAllTvShowsLiveData reads it; invalidateAllTvShowsDataSource keeps that order.
     */
    private lateinit var config: PagedList.Config
    /**
     * Stays null until the first invalidateAllTvShowsDataSource call. That null forces the first
     * call down the full-rebuild branch.
     */
    private var allTvShowsPagedList: LiveData<PagedList<TvShow>>? = null
    /**
     * Read only when the boundary callback fires, so a listener set after the list is built still
     * takes effect.
     */
    private var allTvShowsBoundaryLambda: ((item: TvShow) -> Unit)? = null
    private var allTvShowsZeroBoundaryLambda: (() -> Unit)? = null
    /**
     * Kept here but only handed on to the use case.
     */
    private lateinit var scope: CoroutineScope
    /**
     * Replaced with a new instance on every full rebuild, so an old LiveData keeps its old
     * factory.
     */
    private var dataSourceFactory: AllTvShowDataSourceFactory? = null
    private val allTvShowsFetchExecutor by lazy { Executors.newSingleThreadExecutor() }

    private lateinit var episodesConfig: PagedList.Config
    private var episodesPagedList: LiveData<PagedList<TvShowEpisode>>? = null
    private var episodesBoundaryLambda: ((item: TvShowEpisode) -> Unit)? = null
    private var episodesZeroBoundaryLambda: (() -> Unit)? = null
    private var episodesDataSourceFactory: EpisodesDataSourceFactory? = null
    private val episodesFetchExecutor by lazy { Executors.newSingleThreadExecutor() }

    private lateinit var seasonsConfig: PagedList.Config
    private var seasonsPagedList: LiveData<PagedList<TvShowSeason>>? = null
    private var seasonsBoundaryLambda: ((item: TvShowSeason) -> Unit)? = null
    private var seasonsZeroBoundaryLambda: (() -> Unit)? = null
    private var seasonsDataSourceFactory: SeasonsDataSourceFactory? = null
    private val seasonsFetchExecutor by lazy { Executors.newSingleThreadExecutor() }

    /**
     * Stays null until setGlobalViewStateListener runs; state changes that arrive before then are
     * dropped.
     */
    private var onChangeGlobalTvShowScreen: OnChangeGlobalTvShowScreen? = null

    /**
     * A plain MutableLiveData, so a new observer receives the last posted list. Favorites and the
     * URL use SingleLiveData instead.
     */
    private val lastAddedTvShowLiveData = MutableLiveData<List<TvShow>>()
    private val favoriteTvShowLiveData = SingleLiveData<List<TvShow>>()
    private val urlLiveData = SingleLiveData<MediaUrl>()

    /**
     * Must run before any paging or use-case call, because scope is lateinit and the use case is
     * given this presenter for its callbacks.
     */
    override fun initData(viewModelScope: CoroutineScope) {
        scope = viewModelScope
        useCase.initData(scope, this)
    }

    override fun setAllTvShowsBoundaryListener(onBoundaryLambda: ((item: TvShow) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        allTvShowsBoundaryLambda = onBoundaryLambda
        allTvShowsZeroBoundaryLambda = onBoundaryZeroLambda
    }

    /**
     * Always asks for offset 0 and takes the search text from the use case model, sorted by
     * updated time, newest first. The use case must supply a non-null second and third value;
     * these fill PageKeyedDataSource's position and total-count arguments, which placeholders rely
     * on. A null previous key means nothing loads before the first page.
     */
    override fun getTvShowInitialPage(params: PageKeyedDataSource.LoadInitialParams<Int>, callback: PageKeyedDataSource.LoadInitialCallback<Int, TvShow>, searchStr: String?) {
        useCase.getAllTvShows(TvShowRequestModel(
                params.requestedLoadSize,
                0,
                useCase.tvShowModel.getTvShowSearchString(),
                TvShowSort(BaseSortByValues.UPDATEDTIME.value, BaseSortOrderValues.DESC.value)
        )) { list, coreTotalCount, outcomeKey, rowsCountResponse, nextKey ->
            callback.onResult(
                    list,
                    coreTotalCount!!,
                    outcomeKey!!,
                    null,
                    nextKey)
        }
    }

    /**
     * The page key from the previous result is sent as the request offset. Search and sort match
     * the initial load, so pages stay in one order. A null nextKey from the use case ends paging.
     */
    override fun getTvShowPageLoadAfter(params: PageKeyedDataSource.LoadParams<Int>, callback: PageKeyedDataSource.LoadCallback<Int, TvShow>, searchStr: String?) {
        useCase.getAllTvShows(TvShowRequestModel(
                params.requestedLoadSize,
                params.key,
                useCase.tvShowModel.getTvShowSearchString(),
                TvShowSort(BaseSortByValues.UPDATEDTIME.value, BaseSortOrderValues.DESC.value)
        )) { list, _, _, _, nextKey ->
            callback.onResult(list, nextKey)
        }
    }

    /**
     * With page size 20 and prefetch distance 4, the next 20-item load starts once the UI reaches
     * within 4 items of the loaded end. With placeholders on, the list is sized to the reported
     * total, not just the rows loaded so far.
     */
    private fun initPaginationAllTvShowsConfig() {
        config = PagedList.Config.Builder()
                .setPageSize(TV_SHOW_PAGE_SIZE)
                .setEnablePlaceholders(true)
                .setPrefetchDistance(4)
                .setInitialLoadSizeHint(TV_SHOW_PAGE_SIZE)
                .build()
    }

    /**
     * Every rebuild reuses this list's single-thread executor, so page fetches for this list run
     * one at a time off the main thread.
     */
    private fun initAllTvShowsLiveData() {
        allTvShowsPagedList = LivePagedListBuilder(dataSourceFactory!!, config)
                .setBoundaryCallback(onBoundaryCallBack)
                .setFetchExecutor(allTvShowsFetchExecutor)
                .build()
    }

    /**
     * A full rebuild replaces the factory, config and LiveData. Observers of the old LiveData must
     * fetch the new one through getAllTvShowsPagedLiveData. The light branch invalidates the
     * current data source, so the same LiveData emits a fresh PagedList. If no PagedList has been
     * emitted yet, the light branch does nothing.
     */
    override fun invalidateAllTvShowsDataSource(isNeedFullInvalidate: Boolean) {
        if (isNeedFullInvalidate || allTvShowsPagedList == null) {
            invalidateAllTvShowsFactory()
            initPaginationAllTvShowsConfig()
            initAllTvShowsLiveData()
        } else {
            allTvShowsPagedList?.value?.dataSource?.invalidate()
        }
    }

    private fun invalidateAllTvShowsFactory() {
        dataSourceFactory = AllTvShowDataSourceFactory(this, "")
    }

    override fun getAllTvShowsPagedLiveData(): LiveData<PagedList<TvShow>>? {
        return allTvShowsPagedList
    }

    /**
     * Forwards paging boundary events to the lambdas stored by setAllTvShowsBoundaryListener. For
     * example, an initial load that returns an empty list triggers onZeroItemsLoaded. Reaching the
     * end calls no lambda.
     */
    private val onBoundaryCallBack = object : PagedList.BoundaryCallback<TvShow>() {
        override fun onZeroItemsLoaded() {
            allTvShowsZeroBoundaryLambda?.invoke()
            super.onZeroItemsLoaded()
        }

        override fun onItemAtEndLoaded(itemAtEnd: TvShow) {
            super.onItemAtEndLoaded(itemAtEnd)
        }

        override fun onItemAtFrontLoaded(itemAtFront: TvShow) {
            // Receives the first item each time the front of the list is loaded.
            allTvShowsBoundaryLambda?.invoke(itemAtFront)
            super.onItemAtFrontLoaded(itemAtFront)
        }
    }

    override fun setTvShowsEpisodesBoundaryListener(onBoundaryLambda: ((item: TvShowEpisode) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        episodesBoundaryLambda = onBoundaryLambda
        episodesZeroBoundaryLambda = onBoundaryZeroLambda
    }

    /**
     * Reads the selected show and season from the use case model at load time. With no show
     * selected, id 0 is sent, and the season id may be null. Episodes are sorted by sort order,
     * ascending, with no search text. The same non-null rule as the TV-show initial load applies
     * to the second and third values.
     */
    override fun getTvShowsEpisodesInitialPage(params: PageKeyedDataSource.LoadInitialParams<Int>, callback: PageKeyedDataSource.LoadInitialCallback<Int, TvShowEpisode>) {
        useCase.getTvShowEpisodes(useCase.tvShowModel.selectedTvShowItem?.id ?: 0,
                useCase.tvShowModel.selectedSeasonItem?.id,
                TvShowRequestModel(
                        params.requestedLoadSize,
                        0,
                        "",
                        TvShowSort(BaseSortByValues.SORT_ORDER.value, BaseSortOrderValues.ASC.value)
                        )) { list, coreTotalCount, outcomeKey, rowsCountResponse, nextKey ->
            callback.onResult(
                    list,
                    coreTotalCount!!,
                    outcomeKey!!,
                    null,
                    nextKey)
        }
    }

    /**
     * Uses the same request as the initial episode load, but with the page key as the offset, so
     * later pages follow the same show, season and sort.
     */
    override fun getTvShowEpisodesPageLoadAfter(params: PageKeyedDataSource.LoadParams<Int>, callback: PageKeyedDataSource.LoadCallback<Int, TvShowEpisode>) {
        useCase.getTvShowEpisodes(useCase.tvShowModel.selectedTvShowItem?.id ?: 0,
                useCase.tvShowModel.selectedSeasonItem?.id,
                TvShowRequestModel(
                        params.requestedLoadSize,
                        params.key,
                        "",
                        TvShowSort(BaseSortByValues.SORT_ORDER.value, BaseSortOrderValues.ASC.value)
                )) { list, coreTotalCount, outcomeKey, rowsCountResponse, nextKey ->
            callback.onResult(list, nextKey)
        }
    }

    private fun initPaginationTvShowsEpisodesConfig() {
        episodesConfig = PagedList.Config.Builder()
                .setPageSize(TV_SHOW_PAGE_SIZE)
                .setEnablePlaceholders(true)
                .setPrefetchDistance(4)
                .setInitialLoadSizeHint(TV_SHOW_PAGE_SIZE)
                .build()
    }

    private fun initTvShowEpisodesLiveData() {
        // Like the all-shows list, every rebuild reuses this list's single-thread fetch executor.
        episodesPagedList = LivePagedListBuilder(episodesDataSourceFactory!!, episodesConfig)
                .setBoundaryCallback(onTvShowsEpisodesBoundaryCallBack)
                .setFetchExecutor(episodesFetchExecutor)
                .build()
    }

    /**
     * A rebuild happens on request, on first use, or when the selected show has changed. For
     * example, if the factory last paged show 7 and show 9 is now selected, the whole list is
     * rebuilt. Otherwise the current source is only invalidated. The selected show is dereferenced
     * with !!, so a show must be selected whenever the check reaches that comparison or a rebuild
     * runs.
     */
    override fun invalidateTvShowsEpisodesDataSource(needFullInvalidate: Boolean) {
        // The current source is only reused while it still pages the selected TV show
        if (needFullInvalidate || episodesPagedList == null || (episodesPagedList != null && episodesDataSourceFactory?.lastPagingTvShowId != getTvShowModel().selectedTvShowItem!!.id)) {
            invalidateTvShowsEpisodesFactory()
            initPaginationTvShowsEpisodesConfig()
            initTvShowEpisodesLiveData()
            // Recorded after the LiveData is built. The next call compares the selected show
            // against this value.
            episodesDataSourceFactory?.setPagingTvShowId(getTvShowModel().selectedTvShowItem!!.id)
        } else {
            episodesPagedList?.value?.dataSource?.invalidate()
        }
    }

    /**
     * The use case is updated first, so the reload that follows reads the new season id.
     */
    override fun switchSelectedSeason(season: TvShowSeason?, needFullInvalidate: Boolean) {
        useCase.switchSelectedSeason(season)
        invalidateTvShowsEpisodesDataSource(needFullInvalidate)
    }

    private fun invalidateTvShowsEpisodesFactory() {
        episodesDataSourceFactory = EpisodesDataSourceFactory(this)
    }

    override fun getTvShowsEpisodesPagedLiveData(): LiveData<PagedList<TvShowEpisode>>? {
        return episodesPagedList
    }

    /**
     * Same event forwarding as the all-shows callback, using the episode lambdas.
     */
    private val onTvShowsEpisodesBoundaryCallBack = object : PagedList.BoundaryCallback<TvShowEpisode>() {
        override fun onZeroItemsLoaded() {
            episodesZeroBoundaryLambda?.invoke()
            super.onZeroItemsLoaded()
        }

        override fun onItemAtEndLoaded(itemAtEnd: TvShowEpisode) {
            super.onItemAtEndLoaded(itemAtEnd)
        }

        override fun onItemAtFrontLoaded(itemAtFront: TvShowEpisode) {
            episodesBoundaryLambda?.invoke(itemAtFront)
            super.onItemAtFrontLoaded(itemAtFront)
        }
    }

    override fun setTvShowsSeasonsBoundaryListener(onBoundaryLambda: ((item: TvShowSeason) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        seasonsBoundaryLambda = onBoundaryLambda
        seasonsZeroBoundaryLambda = onBoundaryZeroLambda
    }

    /**
     * Seasons of the selected show (0 if none), sorted by added time, oldest first. The first page
     * always starts at offset 0.
     */
    override fun getTvShowSeasonsInitialPage(params: PageKeyedDataSource.LoadInitialParams<Int>, callback: PageKeyedDataSource.LoadInitialCallback<Int, TvShowSeason>) {
        useCase.getTvShowSeasons(useCase.tvShowModel.selectedTvShowItem?.id ?: 0,
                TvShowRequestModel(
                        params.requestedLoadSize,
                        0,
                        "",
                        TvShowSort(BaseSortByValues.ADDEDTIME.value, BaseSortOrderValues.ASC.value)
                )) { list, coreTotalCount, outcomeKey, rowsCountResponse, nextKey ->
            callback.onResult(
                    list,
                    coreTotalCount!!,
                    outcomeKey!!,
                    null,
                    nextKey)
        }
    }

    /**
     * Continues from the page key with the same show, sort and empty search, so seasons keep their
     * order across pages.
     */
    override fun getTvShowSeasonsPageLoadAfter(params: PageKeyedDataSource.LoadParams<Int>, callback: PageKeyedDataSource.LoadCallback<Int, TvShowSeason>) {
        useCase.getTvShowSeasons(useCase.tvShowModel.selectedTvShowItem?.id ?: 0,
                TvShowRequestModel(
                        params.requestedLoadSize,
                        params.key,
                        "",
                        TvShowSort(BaseSortByValues.ADDEDTIME.value, BaseSortOrderValues.ASC.value)
                )) { list, coreTotalCount, outcomeKey, rowsCountResponse, nextKey ->
            callback.onResult(list, nextKey)
        }
    }

    private fun initPaginationTvShowsSeasonsConfig() {
        seasonsConfig = PagedList.Config.Builder()
                .setPageSize(TV_SHOW_PAGE_SIZE)
                .setEnablePlaceholders(true)
                .setPrefetchDistance(4)
                .setInitialLoadSizeHint(TV_SHOW_PAGE_SIZE)
                .build()
    }

    private fun initTvShowSeasonsLiveData() {
        seasonsPagedList = LivePagedListBuilder(seasonsDataSourceFactory!!, seasonsConfig)
                .setBoundaryCallback(onTvShowsSeasonsBoundaryCallBack)
                .setFetchExecutor(seasonsFetchExecutor)
                .build()
    }

    /**
     * Unlike the shows and episodes lists, this always rebuilds the factory, config and LiveData,
     * so callers must re-fetch the LiveData after each call.
     */
    override fun invalidateTvShowsSeasonsDataSource() {
        invalidateTvShowsSeasonsFactory()
        initPaginationTvShowsSeasonsConfig()
        initTvShowSeasonsLiveData()
    }

    private fun invalidateTvShowsSeasonsFactory() {
        seasonsDataSourceFactory = SeasonsDataSourceFactory(this)
    }

    override fun getTvShowsSeasonsPagedLiveData(): LiveData<PagedList<TvShowSeason>>? {
        return seasonsPagedList
    }

    /**
     * Same event forwarding as the other callbacks, using the season lambdas.
     */
    private val onTvShowsSeasonsBoundaryCallBack = object : PagedList.BoundaryCallback<TvShowSeason>() {
        override fun onZeroItemsLoaded() {
            seasonsZeroBoundaryLambda?.invoke()
            super.onZeroItemsLoaded()
        }

        override fun onItemAtEndLoaded(itemAtEnd: TvShowSeason) {
            super.onItemAtEndLoaded(itemAtEnd)
        }

        override fun onItemAtFrontLoaded(itemAtFront: TvShowSeason) {
            seasonsBoundaryLambda?.invoke(itemAtFront)
            super.onItemAtFrontLoaded(itemAtFront)
        }
    }

    /**
     * Asks for a fixed 15 items from offset 0, newest additions first. The result comes back
     * through refreshLastAddedTvShows, not as a return value.
     */
    override fun getLastAddedTvShows() {
        useCase.getLastAddedTvShows(TvShowRequestModel(
                TV_SHOW_LAST_ADDED_SIZE,
                0,
                "",
                TvShowSort(BaseSortByValues.ADDEDTIME.value, BaseSortOrderValues.DESC.value)
        ))
    }

    /**
     * postValue may be called from any thread, and observers receive the value on the main thread.
     * A null list is passed on to them as is.
     */
    override fun refreshLastAddedTvShows(content: List<TvShow>?) {
        lastAddedTvShowLiveData.postValue(content)
    }

    override fun linkLastAddedTvShowsLiveData(): MutableLiveData<List<TvShow>> {
        return lastAddedTvShowLiveData
    }

    override fun switchSelectedEpisode(episode: TvShowEpisode?) {
        useCase.switchSelectedEpisode(episode)
    }

    /**
     * Updates the use case first, then invalidates the current seasons source so its reload reads
     * the new show id. The episodes list is not touched here; invalidateTvShowsEpisodesDataSource
     * notices the show change when it is next called.
     */
    override fun switchSelectedTvShow(tvShow: TvShow?) {
        useCase.switchSelectedTvShow(tvShow)
        seasonsPagedList?.value?.dataSource?.invalidate()
    }

    override fun clearSelectedTvShow() {
        useCase.clearSelectedTvShow()
    }

    override fun switchTrailer() {
        useCase.switchTrailer()
    }

    override fun refreshUrl(playbackUrl: MediaUrl?) {
        // Called back by the use case after getTvShowUrl; observers receive it through
        // linkTVShowPlayerUrlLiveData.
        urlLiveData.postValue(playbackUrl)
    }

    override fun showErrorScreen(data: DataResult<*>) {
        // Errors go to the shared ErrorProcessing holder, not to any LiveData in this presenter.
        errorProcessing.errorDataForPost.postValue(data)
    }

    override fun markTvShowEpisodeAsWatched(episode: TvShowEpisode) {
        useCase.markTvShowAsWatched(episode)
    }

    override fun moveToTvShowPreview() {
        useCase.moveOnTvShowPreview()
    }

    override fun globalTvShowStateChanged(model: TvShowModel) {
        // Calls from the use case arrive here and are passed to the UI listener if one is set.
        onChangeGlobalTvShowScreen?.onChangeGlobalTvShowScreen(model)
    }

    override fun setGlobalViewStateListener(onChangeGlobalTvShowScreen: OnChangeGlobalTvShowScreen) {
        this.onChangeGlobalTvShowScreen = onChangeGlobalTvShowScreen
    }

    /**
     * lastAddedTvShowLiveData is cleared with setValue, so clearAll must be called on the main
     * thread. Detaching stops the current all-shows PagedList from loading further pages; the
     * seasons and episodes lists are not detached.
     */
    override fun clearAll() {
        lastAddedTvShowLiveData.value = null
        allTvShowsPagedList?.value?.detach()
        useCase.clearAll()
    }

    override fun getTvShowModel(): TvShowModel {
        // Returns the use case's own model object, so state read here always matches what the
        // paging loads use.
        return useCase.tvShowModel
    }

    override fun moveToTvShowPlayer(isFullScreenByDefault: Boolean) {
        useCase.moveOnTvShowPlayer(isFullScreenByDefault)
    }

    override fun clearSelectedSeason() {
        useCase.clearSelectedSeason()
    }

    override fun setSelectedSeason(season: TvShowSeason?) {
        useCase.setSelectedSeasonItem(season)
    }

    override fun getTvShowUrl() {
        useCase.getTvShowUrl()
    }

    override fun linkTVShowPlayerUrlLiveData(): LiveData<MediaUrl> {
        return urlLiveData
    }

    override fun setTvShowSearchString(q: String) {
        useCase.setTvShowSearchString(q)
    }

    override fun setGlobalState(state: TvShowModel.GlobalTvShowModelState) {
        useCase.setGlobalState(state)
    }

    override fun moveToTvShowMain() {
        useCase.moveToTvShowMain()
    }

    override fun updateFavoriteStateInSource(favorite: Boolean) {
        useCase.updateFavoriteStateInSource(favorite)
    }

    override fun updateFavoriteStateInSourceUsingItem(item: TvShow) {
        useCase.updateFavoriteStateInSourceUsingItem(item)
    }

    override fun updateWatchedProgressData(currentPosition: Long?, duration: Long?, selectedEpisodeItem: TvShowEpisode, selectedSeasonItem: TvShowSeason?, selectedTvShowItem: TvShow) {
        useCase.updateWatchedProgressData(currentPosition, duration, selectedEpisodeItem, selectedSeasonItem, selectedTvShowItem)
    }

    override fun moveToPlayTrailer() {
        useCase.moveToPlayTrailer()
    }

    override fun setLastSelectedGridId(id: Int) {
        useCase.setLastSelectedGridId(id)
    }

    override fun setSelectedEpisodeItem(episode: TvShowEpisode?) {
        useCase.setSelectedEpisodeItem(episode)
    }

    override fun setLastUrlIsTrailer(isTreailer: Boolean) {
        useCase.setLastUrlIsTrailer(isTreailer)
    }

    override fun getFavoriteTvShow() {
        useCase.getFavoriteTvShow()
    }

    override fun refreshFavoriteTvShow(items: List<TvShow>) {
        favoriteTvShowLiveData.postValue(items)
    }

    override fun linkFavoriteTvShowLiveData(): LiveData<List<TvShow>> {
        return favoriteTvShowLiveData
    }

    /**
     * Updates the selection through the same use case call as switchSelectedTvShow, but without
     * invalidating the seasons source.
     */
    override fun setSelectedTvShow(tvShow: TvShow?) {
        useCase.switchSelectedTvShow(tvShow)
    }

    /**
     * Set through setGlobalViewStateListener; it receives the whole model on every global state
     * change.
     */
    interface OnChangeGlobalTvShowScreen {

        fun onChangeGlobalTvShowScreen(model: TvShowModel)

    }

}
