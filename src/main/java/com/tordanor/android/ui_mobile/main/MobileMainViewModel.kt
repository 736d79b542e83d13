/*
 * Backs the mobile main screen by starting the main-screen, VOD, movie, live TV, TV show and
 * catchup presenters in viewModelScope and by forwarding row requests and row data for the
 * main-screen presenter. Each choose method turns a tapped dashboard item into selection setters
 * on the presenter that owns that content, followed by one navigation call. The selection state
 * stays in the presenters' models, and getSelectedItemIdByRowType later reads it back to find
 * which id to highlight in a row. Because the navigation calls come after the setters, moving them
 * earlier would start a screen with the previous selection.
 */
package com.tordanor.android.ui_mobile.main

import androidx.lifecycle.viewModelScope
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.MainPageRowType
import com.tordanor.android.base_core.domain.main_screen.MainScreenModel
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.base_ui.main_screen.MainScreenPresenterUI
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterImpl
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.android.tv_ui.presenter.LivePresenterUI
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowDashboardEpisode
import com.tordanor.android.vod_ui.presenter.VodPresenterUi
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI
import javax.inject.Inject

class MobileMainViewModel @Inject constructor(
        private val mainScreenPresenter: MainScreenPresenterUI,
        private val tvPresenter: LivePresenterUI,
        private val catchupPresenter: CatchupPresenterUI,
        private val tvShowPresenterUI: TvShowPresenterUI,
        private val mobileVodPresenterUi: VodPresenterUi,
        private val mobileMoviePresenterUi: MoviesPresenterUI
) : MobileBaseViewModel() {

    /**
     * Every presenter gets the same viewModelScope, so its work is cancelled when this view model
     * is cleared. The TV presenter's default strategy is set only after its initData call.
     */
    fun initData() {
        mainScreenPresenter.initData(viewModelScope)
        mobileVodPresenterUi.initMainData(viewModelScope)
        mobileMoviePresenterUi.initData(viewModelScope)
        tvPresenter.initData(viewModelScope)
        tvShowPresenterUI.initData(viewModelScope)
        tvPresenter.setDefaultStrategy()

        catchupPresenter.initData(viewModelScope, false)
    }

    fun chooseChannelItem(item: ChannelItem) {
        // The category is reset to the model's allCategory before the channel is set, so playback
        // starts under the full category and not under whatever category was selected before.
        tvPresenter.setSelectedCategory(tvPresenter.getTvModel().allCategory)
        tvPresenter.setSelectedChannel(item)
        tvPresenter.gotoTvPlay(item)
    }

    fun chooseCatchupDashboardItem(item: CatchupDashboardItem) {
        // The catchup, date and programme are selected first, then the programme is recorded as
        // recently watched, and only then does gotoProgrammePlay run against that selection.
        switchSelectedCatchupProgramme(item)
        insertRecentlyWatchedCatchup(item.id, item.catchupChannel, item.programme)
        catchupPresenter.gotoProgrammePlay()
    }

    private fun switchSelectedCatchupProgramme(item: CatchupDashboardItem) {
        // The catchup entry is looked up by the dashboard item's channel id, not by the item's own
        // id.
        val catchupItem = catchupPresenter.getCatchupItemByChannelId(item.catchupChannel.id)
        catchupPresenter.setSelectedCatchup(catchupItem)
        // The selected date is the start of the day that contains the programme's startSec, as
        // computed by DateFormatUtils.
        catchupPresenter.setSelectedCatchupDate(DateFormatUtils.formatMillisToMillisOfStartDay(item.programme.startMillis))
        catchupPresenter.setSelectedProgramme(item.programme)
    }

    private fun insertRecentlyWatchedCatchup(catchupId: Int, channel: CatchupChannel, catchupProgramme: CatchupProgramme) {
        catchupPresenter.insertRecentlyWatchedCatchupProgramme(catchupId, channel, catchupProgramme)
    }

    /**
     * This override is empty. The live TV strategy is set on tvPresenter in initData instead.
     */
    override fun setDefaultStrategy() {

    }

    override fun setStubStrategy() {

    }

    fun getDataForScreen(actualRowsType: List<MainPageRowType>) {
        mainScreenPresenter.getDataForScreen(actualRowsType)
    }

    /**
     * The presenter's live data is returned as is. Observers receive the map of row type to
     * entities that getDataForScreen produces.
     */
    fun linkMainScreenDataLiveData(): SingleLiveData<Map<MainPageRowType, List<BaseNameEntity>>> {
        return mainScreenPresenter.linkMainScreenDataLiveData()
    }

    fun setGlobalViewStateListenerForCatchup(onChangeGlobalCatchupScreen: CatchupPresenterImpl.OnChangeGlobalCatchupScreen) {
        catchupPresenter.setGlobalViewStateListener(onChangeGlobalCatchupScreen)
    }

    fun setGlobalViewStateListenerForMovie(onChangeGlobalMoviesScreen: MoviesPresenterImpl.OnChangeGlobalMoviesScreen) {
        mobileMoviePresenterUi.setGlobalViewStateListener(onChangeGlobalMoviesScreen)
    }

    fun setGlobalViewStateListenerForTvShow(onChangeGlobalTvShowScreen: TvShowPresenterImpl.OnChangeGlobalTvShowScreen) {
        tvShowPresenterUI.setGlobalViewStateListener(onChangeGlobalTvShowScreen)
    }

    fun setGlobalViewStateListenerForLibrary(onChangeGlobalLibraryScreen: LibraryPresenterImpl.OnChangeGlobalLibraryScreen) {
        // The library listener is not passed on to any presenter.
    }

    fun setGlobalViewStateListenerForTv(onChangeGlobalTvScreen: LivePresenterImpl.OnChangeGlobalTvScreen) {
        tvPresenter.setGlobalViewStateListener(onChangeGlobalTvScreen)
    }

    fun setLastSelectedRowType(type: MainPageRowType?) {
        mainScreenPresenter.setLastSelectedRowType(type)
    }

    fun getMainScreenModel(): MainScreenModel {
        return mainScreenPresenter.getMainScreenModel()
    }

    fun chooseTvShowItem(item: TvShow) {
        // The show is selected before moveToTvShowPreview, so the preview opens on this item.
        with(tvShowPresenterUI) {
            setSelectedTvShow(item)
            moveToTvShowPreview()
        }
    }

    /**
     * The show, season and episode are all set before moveToTvShowPlayer(true), so the player
     * resumes that exact episode.
     */
    fun chooseContinueWatchingEpisodeItem(item: TvShowDashboardEpisode) {
        tvShowPresenterUI.setSelectedTvShow(item.tvShow)
        tvShowPresenterUI.setSelectedSeason(item.season)
        tvShowPresenterUI.setSelectedEpisodeItem(item.episode)
        tvShowPresenterUI.moveToTvShowPlayer(true)
    }

    fun chooseContinueWatchingMovieItem(item: Movie?, data: List<Movie>, isFullScreenByDefault: Boolean) {
        // The movie stack is cleared first. The item is then selected, and play starts with true
        // and the caller's full-screen flag.
        mobileMoviePresenterUi.clearMovieStack()
        mobileMoviePresenterUi.switchSelectedMovie(item)
        mobileMoviePresenterUi.gotoMoviePlay(true, isFullScreenByDefault)
    }

    fun chooseMovieItem(item: Movie?, data: List<Movie>) {
        // The stack is cleared before the preview opens, and the preview receives both the item
        // and the row's list.
        mobileMoviePresenterUi.clearMovieStack()
        mobileMoviePresenterUi.gotoMoviesPreview(item, data)
    }

    /**
     * Returns -1 when the type is null, the row type has no branch here, or the matching presenter
     * has nothing selected. For example, MOVIES_WATCHED with a selected movie id of 42 returns 42,
     * and with no selected movie it returns -1.
     */
    fun getSelectedItemIdByRowType(type: MainPageRowType?): Int {
        var id = -1
        if (type != null) {
            when (type) {
                MainPageRowType.TV_RECENTLY_WATCHED -> {
                    // The elvis falls back to the current id, which keeps -1 when no channel is
                    // selected.
                    id = tvPresenter.getTvModel().selectedChannelItem?.id ?: id
                }
                MainPageRowType.CATCHUPS_RECENTLY_WATCHED -> {
                    id = catchupPresenter.model?.selectedProgramme?.id ?: id
                }
                MainPageRowType.TV_SHOW_CONTINUE_WATCHING -> {
                    // Continue-watching rows are matched by episode id, while the other TV show
                    // rows are matched by show id.
                    id = tvShowPresenterUI.getTvShowModel().selectedEpisodeItem?.id ?: id
                }
                MainPageRowType.MOVIES_WATCHED -> {
                    id = mobileMoviePresenterUi.getMovieModel().selectedMovie?.id ?: id
                }
                MainPageRowType.TV_SHOW_LAST_ADDED,
                MainPageRowType.TV_SHOW_RECENTLY_UPDATED -> {
                    id = tvShowPresenterUI.getTvShowModel().selectedTvShowItem?.id ?: id
                }
                // All three movie row types read the same selectedMovie, so one selection is
                // highlighted in each of them.
                MainPageRowType.MOVIES_LAST_ADDED,
                MainPageRowType.MOVIES_CONTINUE_WATCHING -> {
                    id = mobileMoviePresenterUi.getMovieModel().selectedMovie?.id ?: id
                }
                else -> {

                }
            }
        }
        // Callers must treat -1 as meaning there is no highlighted item.
        return id
    }
}
