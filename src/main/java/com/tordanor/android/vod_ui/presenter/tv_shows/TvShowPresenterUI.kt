/*
 * Declares what the TV show screens ask of their presenter, organized in three levels: shows,
 * seasons and episodes. Each level has its own paged live data, initial and load-after page
 * loaders, boundary listener and invalidate call. The season and episode loaders take no show or
 * season argument, so they rely on state the presenter holds, set through the setSelected…,
 * switchSelected… and clearSelected… methods. Results such as the player URL, favorite shows and
 * last added shows arrive through the linked live data.
 */
package com.tordanor.android.vod_ui.presenter.tv_shows

import androidx.lifecycle.LiveData
import androidx.paging.PageKeyedDataSource
import androidx.paging.PagedList
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import kotlinx.coroutines.CoroutineScope

interface TvShowPresenterUI {
    fun initData(viewModelScope: CoroutineScope)
    fun getTvShowModel(): TvShowModel
    fun setGlobalViewStateListener(onChangeGlobalTvShowScreen: TvShowPresenterImpl.OnChangeGlobalTvShowScreen)
    fun setGlobalState(state: TvShowModel.GlobalTvShowModelState)
    fun moveToTvShowPreview()
    fun moveToTvShowPlayer(isFullScreenByDefault: Boolean)
    fun moveToTvShowMain()
    fun moveToPlayTrailer()
    fun getLastAddedTvShows()
    fun linkLastAddedTvShowsLiveData(): LiveData<List<TvShow>>
    fun getFavoriteTvShow()
    fun linkFavoriteTvShowLiveData(): LiveData<List<TvShow>>
    fun getAllTvShowsPagedLiveData() : LiveData<PagedList<TvShow>>?
    /**
     * Only the show-level loaders take a nullable searchStr; the season and episode loaders do
     * not.
     */
    fun getTvShowInitialPage(params: PageKeyedDataSource.LoadInitialParams<Int>, callback: PageKeyedDataSource.LoadInitialCallback<Int, TvShow>, searchStr: String?)
    fun getTvShowPageLoadAfter(params: PageKeyedDataSource.LoadParams<Int>, callback: PageKeyedDataSource.LoadCallback<Int, TvShow>, searchStr: String?)
    /**
     * TV show boundary listeners take only an item lambda and a zero lambda, with no end callback.
     */
    fun setAllTvShowsBoundaryListener(onBoundaryLambda: ((item: TvShow) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?)
    fun invalidateAllTvShowsDataSource(isNeedFullInvalidate: Boolean)
    fun linkTVShowPlayerUrlLiveData(): LiveData<MediaUrl>
    fun getTvShowUrl()
    fun clearSelectedTvShow()
    fun updateFavoriteStateInSource(favorite: Boolean)
    fun setSelectedTvShow(tvShow: TvShow?)
    fun updateFavoriteStateInSourceUsingItem(item: TvShow)
    fun getTvShowsSeasonsPagedLiveData() : LiveData<PagedList<TvShowSeason>>?
    fun getTvShowSeasonsInitialPage(params: PageKeyedDataSource.LoadInitialParams<Int>, callback: PageKeyedDataSource.LoadInitialCallback<Int, TvShowSeason>)
    fun getTvShowSeasonsPageLoadAfter(params: PageKeyedDataSource.LoadParams<Int>, callback: PageKeyedDataSource.LoadCallback<Int, TvShowSeason>)
    fun switchSelectedTvShow(tvShow: TvShow?)
    fun switchSelectedSeason(season: TvShowSeason?, needFullInvalidate: Boolean)
    fun getTvShowsEpisodesPagedLiveData() : LiveData<PagedList<TvShowEpisode>>?
    fun switchSelectedEpisode(episode: TvShowEpisode?)
    fun getTvShowsEpisodesInitialPage(params: PageKeyedDataSource.LoadInitialParams<Int>, callback: PageKeyedDataSource.LoadInitialCallback<Int, TvShowEpisode>)
    fun getTvShowEpisodesPageLoadAfter(params: PageKeyedDataSource.LoadParams<Int>, callback: PageKeyedDataSource.LoadCallback<Int, TvShowEpisode>)
    fun markTvShowEpisodeAsWatched(episode: TvShowEpisode)
    fun invalidateTvShowsSeasonsDataSource()
    /**
     * The episodes call defaults needFullInvalidate to false, the all-shows call requires the
     * flag, and the seasons call has none.
     */
    fun invalidateTvShowsEpisodesDataSource(needFullInvalidate: Boolean = false)
    fun clearSelectedSeason()
    fun setSelectedSeason(season: TvShowSeason?)
    fun setSelectedEpisodeItem(episode: TvShowEpisode?)
    /**
     * All five arguments are nullable, so progress can be reported without a known position,
     * duration or selection; the selections are passed in explicitly rather than read from the
     * presenter's own state.
     */
    fun updateWatchedProgressData(currentPosition: Long?, duration: Long?, selectedEpisodeItem: TvShowEpisode, selectedSeasonItem: TvShowSeason?, selectedTvShowItem: TvShow)
    fun setTvShowsSeasonsBoundaryListener(onBoundaryLambda: ((item: TvShowSeason) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?)
    fun setTvShowsEpisodesBoundaryListener(onBoundaryLambda: ((item: TvShowEpisode) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?)
    fun switchTrailer()
    fun setTvShowSearchString(q: String)
    fun clearAll()
    fun setLastSelectedGridId(id: Int)
    fun setLastUrlIsTrailer(isTreailer: Boolean)
}
