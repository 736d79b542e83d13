/*
 * Exposes the TV-show screen to the mobile UI as a ViewModel that forwards every call to the
 * injected TvShowPresenterUI and keeps no state of its own besides that reference. initMainData
 * hands the presenter this ViewModel's viewModelScope, so the presenter's work in that scope is
 * tied to the ViewModel's lifetime. Paged lists of shows, seasons and episodes come back as
 * nullable LiveData, and the matching invalidate and boundary-listener methods steer those same
 * sources. updateWatchedProgressData is the only method that adds logic: it drops calls that lack
 * an episode or a show.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList

import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

import javax.inject.Inject

class MobileTvShowViewModel @Inject constructor(
        private var presenter: TvShowPresenterUI
) : MobileBaseViewModel() {

    /**
     * Both strategy hooks required by the base class are left empty, so selecting either strategy
     * changes nothing in this ViewModel.
     */
    override fun setDefaultStrategy() {}

    override fun setStubStrategy() {}

    /**
     * viewModelScope is cancelled when the ViewModel is cleared, so coroutines the presenter
     * starts in it stop with the screen.
     */
    fun initMainData() {
        presenter.initData(viewModelScope)
    }

    /**
     * The return type allows null, so observers must handle the case where the presenter has no
     * paged source to give.
     */
    val allTvShowsPagedList: LiveData<PagedList<TvShow>>?
        get() = presenter.getAllTvShowsPagedLiveData()

    fun linkLastAddedTvShows(): LiveData<List<TvShow>> {
        return presenter.linkLastAddedTvShowsLiveData()
    }

    fun getLastAddedTvShows(): Unit {
        return presenter.getLastAddedTvShows()
    }

    /**
     * The flag defaults to false and is passed on unchanged, so what a full or partial invalidate
     * does is decided by the presenter.
     */
    fun invalidateAllTvShowsSource(isNeedFullInvalidate: Boolean = false): Unit {
        return presenter.invalidateAllTvShowsDataSource(isNeedFullInvalidate)
    }

    /**
     * Both lambdas may be null here, unlike setSeasonsBoundaryListeners, which requires non-null
     * callbacks.
     */
    fun setAllTvShowsBoundaryListeners(onBoundaryLambda: ((TvShow) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        presenter.setAllTvShowsBoundaryListener(onBoundaryLambda, onBoundaryZeroLambda)
    }

    fun invalidateSeasonsSource() {
        presenter.invalidateTvShowsSeasonsDataSource()
    }

    val seasonsPagedList: LiveData<PagedList<TvShowSeason>>?
        get() = presenter.getTvShowsSeasonsPagedLiveData()

    fun invalidateEpisodesSource(isNeedFullInvalidate: Boolean = false) {
        presenter.invalidateTvShowsEpisodesDataSource(isNeedFullInvalidate)
    }

    val episodesPagedList: LiveData<PagedList<TvShowEpisode>>?
        get() = presenter.getTvShowsEpisodesPagedLiveData()

    fun switchSelectedEpisode(episode: TvShowEpisode?) {
        presenter.switchSelectedEpisode(episode)
    }

    fun switchTrailer() {
        presenter.switchTrailer()
    }

    fun switchSelectedTvShow(tvShow: TvShow?) {
        presenter.switchSelectedTvShow(tvShow)
    }

    /**
     * There is no default for needFullInvalidate, so every season switch must state whether the
     * episodes source is fully invalidated.
     */
    fun switchSelectedSeason(season: TvShowSeason?, needFullInvalidate: Boolean) {
        presenter.switchSelectedSeason(season, needFullInvalidate)
    }

    fun markTvShowAsWatched(episode: TvShowEpisode) {
        presenter.markTvShowEpisodeAsWatched(episode)
    }

    fun moveOnTvShowPreview() {
        presenter.moveToTvShowPreview()
    }

    fun setGlobalViewStateListener(onChangeGlobalTvShowScreen: TvShowPresenterImpl.OnChangeGlobalTvShowScreen) {
        presenter.setGlobalViewStateListener(onChangeGlobalTvShowScreen)
    }

    fun setSeasonsBoundaryListeners(onBoundaryLambda: (TvShowSeason) -> Unit, onBoundaryZeroLambda: () -> Unit) {
        presenter.setTvShowsSeasonsBoundaryListener(onBoundaryLambda, onBoundaryZeroLambda)
    }

    val tvSHowModel: TvShowModel
        get() = presenter.getTvShowModel()

    fun moveOnTvShowPlayer(isFullScreenByDefault: Boolean) {
        presenter.moveToTvShowPlayer(isFullScreenByDefault)
    }

    fun clearSelectedSeason() {
        presenter.clearSelectedSeason()
    }

    fun setSelectedSeason(itemAtFront: TvShowSeason) {
        presenter.setSelectedSeason(itemAtFront)
    }

    fun linkTVShowPlayerLiveData(): LiveData<MediaUrl> {
        return presenter.linkTVShowPlayerUrlLiveData()
    }

    fun loadTVShowUrl() {
        presenter.getTvShowUrl()
    }

    fun setTvShowSearchString(q: String) {
        presenter.setTvShowSearchString(q)
    }

    fun setEpisodesBoundaryListeners(onEpisodesBoundaryLambda: ((TvShowEpisode) -> Unit)?, onEpisodesBoundaryZeroLambda: (() -> Unit)?) {
        presenter.setTvShowsEpisodesBoundaryListener(onEpisodesBoundaryLambda, onEpisodesBoundaryZeroLambda)
    }

    fun setGlobalViewState(state: TvShowModel.GlobalTvShowModelState) {
        presenter.setGlobalState(state)
    }

    fun moveToTvShowMain() {
        presenter.moveToTvShowMain()
    }

    fun updateTvShowFavoriteStateInSource(isFavorite: Boolean) {
        presenter.updateFavoriteStateInSource(isFavorite)
    }

    fun moveToPlayTrailer() {
        presenter.moveToPlayTrailer()
    }

    fun setLastSelectedGridId(id: Int) {
        presenter.setLastSelectedGridId(id)
    }

    fun setSelectedEpisodeItem(episode: TvShowEpisode?) {
        presenter.setSelectedEpisodeItem(episode)
    }

    /**
     * currentPosition, duration and the season may be null and are still forwarded. The presenter
     * takes the season before the show, so the arguments are reordered on the way through.
     */
    fun updateWatchedProgressData(currentPosition: Long?, duration: Long?, selectedEpisodeItem: TvShowEpisode?,
                                  selectedTvShowItem: TvShow?, selectedSeasonItem: TvShowSeason?) {
        // Progress is sent only when both episode and show are non-null. For example, an episode
        // with a null show sends nothing, while an episode and show with a null season are
        // forwarded.
        selectedEpisodeItem?.let { episode ->
            selectedTvShowItem?.let { show ->
                presenter.updateWatchedProgressData(currentPosition, duration, episode, selectedSeasonItem, show)
            }
        }
    }
}
