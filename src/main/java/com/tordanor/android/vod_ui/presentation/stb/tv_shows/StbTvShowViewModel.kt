/*
 * Gives the STB TV show fragments (main list, preview and player) the TV show data and navigation
 * by passing every call to the injected TvShowPresenterUI; results reach the UI through the
 * presenter's LiveData streams, and screen changes through the listener given to
 * setGlobalViewStateListener.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList

import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

import javax.inject.Inject

/**
 * Keeps no data of its own: every member calls the injected presenter, and each property asks the
 * presenter again on every read instead of caching a value.
 */
class StbTvShowViewModel @Inject constructor(
        private var presenter: TvShowPresenterUI
) : StbBaseViewModel() {

    /**
     * Both strategy hooks required by StbBaseViewModel are empty, so choosing the default or the
     * stub strategy changes nothing in this view model.
     */
    override fun setDefaultStrategy() {}

    override fun setStubStrategy() {}

    fun initMainData() {
        // Passing viewModelScope ties any coroutines the presenter starts in it to this view
        // model, and they are cancelled when the view model is cleared.
        presenter.initData(viewModelScope)
    }

    val tvSHowModel: TvShowModel
        get() = presenter.getTvShowModel()

    /**
     * Null is passed through from the presenter unchanged, so callers of this and the two paged
     * lists below must handle a missing list.
     */
    val seasonsPagedList: LiveData<PagedList<TvShowSeason>>?
        get() = presenter.getTvShowsSeasonsPagedLiveData()

    val episodesPagedList: LiveData<PagedList<TvShowEpisode>>?
        get() = presenter.getTvShowsEpisodesPagedLiveData()

    val allTvShowsPagedList: LiveData<PagedList<TvShow>>?
        get() = presenter.getAllTvShowsPagedLiveData()

    fun linkLastAddedTvShows(): LiveData<List<TvShow>> = presenter.linkLastAddedTvShowsLiveData()

    fun getLastAddedTvShows() = presenter.getLastAddedTvShows()

    /**
     * The default false is forwarded as it is. Pass true to ask the presenter to fully invalidate
     * the all-shows source.
     */
    fun invalidateAllTvShowsSource(isNeedFullInvalidate: Boolean = false) = presenter.invalidateAllTvShowsDataSource(isNeedFullInvalidate)

    /**
     * The item callback takes a TvShow and the other takes nothing. Both go to the presenter
     * unchanged, and the presenter decides when each one fires.
     */
    fun setAllTvShowsBoundaryListeners(onBoundaryLambda: (TvShow) -> Unit, onBoundaryZeroLambda: () -> Unit) {
        presenter.setAllTvShowsBoundaryListener(onBoundaryLambda, onBoundaryZeroLambda)
    }

    fun invalidateSeasonsSource() = presenter.invalidateTvShowsSeasonsDataSource()

    fun invalidateEpisodesSource(isNeedFullInvalidate: Boolean = false) = presenter.invalidateTvShowsEpisodesDataSource(isNeedFullInvalidate)

    fun setSeasonsBoundaryListeners(onBoundaryLambda: (TvShowSeason) -> Unit, onBoundaryZeroLambda: () -> Unit) {
        presenter.setTvShowsSeasonsBoundaryListener(onBoundaryLambda, onBoundaryZeroLambda)
    }

    fun setEpisodesBoundaryListeners(onBoundaryLambda: (TvShowEpisode) -> Unit, onBoundaryZeroLambda: () -> Unit) {
        presenter.setTvShowsEpisodesBoundaryListener(onBoundaryLambda, onBoundaryZeroLambda)
    }

    fun switchSelectedTvShow(tvShow: TvShow) = presenter.switchSelectedTvShow(tvShow)

    fun setSelectedTvShow(tvShow: TvShow) = presenter.setSelectedTvShow(tvShow)

    fun clearSelectedTvShow() = presenter.clearSelectedTvShow()

    /**
     * Unlike the invalidate methods, the full-invalidate flag has no default here, so every caller
     * must choose it.
     */
    fun switchSelectedSeason(season: TvShowSeason, needFullInvalidate: Boolean) = presenter.switchSelectedSeason(season, needFullInvalidate)

    fun clearSelectedSeason() = presenter.clearSelectedSeason()

    fun switchSelectedEpisode(episode: TvShowEpisode) = presenter.switchSelectedEpisode(episode)

    /**
     * Accepts null, which the presenter receives unchanged.
     */
    fun setSelectedEpisodeItem(episode: TvShowEpisode?) = presenter.setSelectedEpisodeItem(episode)

    fun markTvShowAsWatched(episode: TvShowEpisode) = presenter.markTvShowEpisodeAsWatched(episode)

    /**
     * Registers the callback for screen changes with the presenter. setGlobalViewState and the
     * move methods below also forward there.
     */
    fun setGlobalViewStateListener(onChangeGlobalTvShowScreen: TvShowPresenterImpl.OnChangeGlobalTvShowScreen) {
        presenter.setGlobalViewStateListener(onChangeGlobalTvShowScreen)
    }

    fun setGlobalViewState(state: TvShowModel.GlobalTvShowModelState) = presenter.setGlobalState(state)

    fun moveOnTvShowPreview() = presenter.moveToTvShowPreview()

    /**
     * The STB player always opens full screen.
     */
    fun moveOnTvShowPlayer(isFullScreenByDefault: Boolean = true) = presenter.moveToTvShowPlayer(isFullScreenByDefault)

    fun moveToTvShowMain() = presenter.moveToTvShowMain()

    fun moveToPlayTrailer() = presenter.moveToPlayTrailer()

    fun setLastSelectedGridId(id: Int) = presenter.setLastSelectedGridId(id)

    fun setTvShowSearchString(q: String) = presenter.setTvShowSearchString(q)

    /**
     * The player MediaUrl is observed through this LiveData. loadTVShowUrl below forwards to the
     * presenter's getTvShowUrl.
     */
    fun linkTVShowPlayerLiveData(): LiveData<MediaUrl> = presenter.linkTVShowPlayerUrlLiveData()

    fun loadTVShowUrl() = presenter.getTvShowUrl()

    /**
     * Passes only the favourite flag for the presenter to apply. The variant below passes the
     * TvShow item itself.
     */
    fun updateTvShowFavoriteStateInSource(isFavorite: Boolean) = presenter.updateFavoriteStateInSource(isFavorite)

    fun updateTvShowFavoriteStateInSourceUsingItem(item: TvShow) = presenter.updateFavoriteStateInSourceUsingItem(item)
}
