/*
 * Backs the set-top-box main screen by forwarding calls to five presenters and to a system
 * provider for branding. It holds no state of its own beyond those references. initData starts
 * each presenter with viewModelScope, and per-section calls such as initTvPart or initialVodPart
 * then request dashboard content. Screen rows come from the LiveData handed out by the link
 * methods. Methods that pick an item write into presenter state, and player methods that take no
 * item rely on that state.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.isDarkTheme
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterImpl
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.android.tv_ui.presenter.LivePresenterUI
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

import javax.inject.Inject

/**
 * The presenters arrive through constructor injection as UI interfaces.
 */
class StbMainViewModel @Inject constructor(
    private val moviesPresenter: MoviesPresenterUI,
    private val tvPresenter: LivePresenterUI,
    private val catchupPresenterUI: CatchupPresenterUI,
    private val libraryPresenter: LibraryPresenterUI,
    private val tvShowPresenter: TvShowPresenterUI,
    private val systemProvider: SystemProvider,
) : StbBaseViewModel() {
    // common part
    fun initData(libraryEnable: Boolean) {
        // All presenters share viewModelScope, so work they launch in it is cancelled when this
        // view model is cleared.
        moviesPresenter.initData(viewModelScope)
        tvShowPresenter.initData(viewModelScope)
        tvPresenter.initData(viewModelScope)
        // Live TV gets its default strategy only here; the strategy overrides below change only
        // the movies presenter.
        tvPresenter.setDefaultStrategy()
        // libraryEnable reaches only the catchup presenter; the library presenter is initialized
        // whatever its value.
        catchupPresenterUI.initData(viewModelScope, libraryEnable)
        // The library global state is set to normal list mode before the presenter data is
        // initialized.
        libraryPresenter.setGlobalState(LibraryModel.GlobalLibraryModelState.LIST(LibraryModel.ListModState.NORMAL))
        libraryPresenter.initPresenterData(viewModelScope)
    }

    override fun setDefaultStrategy() {
        moviesPresenter.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        moviesPresenter.setStubStrategy()
    }

    // tv part
    fun initTvPart() {
        // Returns nothing; TV rows are read through the LiveData returned by the link methods
        // below.
        tvPresenter.refreshDashBoardContent()
    }

    fun switchSelectedChannel(channelItem: ChannelItem) {
        // Makes the same assignment as setSelectedChannel; both write the presenter's
        // selectedChannel directly.
        tvPresenter.setSelectedChannel(channelItem)
    }

    /**
     * The LiveData, its list and each channel in the list are all nullable, so observers must
     * check every level.
     */
    fun linkTvRecentlyWatched(): LiveData<List<ChannelItem>?> {
        return tvPresenter.linkRecentlyWatched()
    }

    fun linkTvMostWatched(): LiveData<List<ChannelItem>?> {
        return tvPresenter.linkMostWatchedLiveData()
    }

    fun moveOnTvPlayer(item: ChannelItem) {
        tvPresenter.gotoTvPlay(item)
    }

    fun refreshChannelByNumber(number: Int, isNeedDoOnlyInSelectedCategory: Boolean) {
        tvPresenter.refreshChannelByNumber(number, isNeedDoOnlyInSelectedCategory)
    }

    fun linkSingleChannelLiveData(): SingleLiveData<Pair<TvCategory?, ChannelItem>?> {
        return tvPresenter.linkSingleChannelLiveData()
    }

    fun getTvModel(): TvModel {
        return tvPresenter.getTvModel()
    }

    fun getCategorySize(category: TvCategory): Int {
        return tvPresenter.getCategorySize(category)
    }

    fun setSelectedCategory(tvCategory: TvCategory) {
        tvPresenter.setSelectedCategory(tvCategory)
    }

    fun setAllCategory() {
        // Resets the selection to tvModel.allCategory instead of a category passed in by the
        // caller.
        tvPresenter.setSelectedCategory(tvPresenter.getTvModel().allCategory)
    }

    fun setSelectedChannel(channelItem: ChannelItem) {
        tvPresenter.setSelectedChannel(channelItem)
    }

    fun saveLatestChannelId(id: Int) {
        tvPresenter.saveLatestChannelId(id)
    }

    fun clearChannelsData(isSearch: Boolean = false) {
        // isSearch defaults to false, so a call without arguments passes false to the presenter.
        tvPresenter.clearChannelsData(isSearch)
    }

    fun switchCategory(category: TvCategory) {
        // Always passes false as the second argument to the presenter's switchCategory.
        tvPresenter.switchCategory(category, false)
    }

    // catchup part
    fun moveOnCatchupPlayer() {
        // Takes no programme, so what plays depends on catchup selection state, such as that set
        // by switchSelectedCatchupProgramme.
        catchupPresenterUI.gotoProgrammePlay()
    }

    fun linkRecentlyProgrammes(): LiveData<List<CatchupDashboardItem>> {
        return catchupPresenterUI.linkRecentlyProgrammLiveData()
    }

    fun initialCatchupPart() {
        catchupPresenterUI.getRecentlyWatchedProgramme()
    }

    fun getCatchupModel(): CatchupModel? {
        return catchupPresenterUI.model
    }

    fun switchSelectedCatchupProgramme(dashboardItem: CatchupDashboardItem) {
        // Rebuilds the selection in three steps: the catchup entry is found by the item's channel
        // id, then the day is set, then the programme itself.
        val catchupItem = catchupPresenterUI.getCatchupItemByChannelId(dashboardItem.catchupChannel.id)
        catchupPresenterUI.setSelectedCatchup(catchupItem)
        // The programme start is converted to the start of its day before being stored as the
        // selected date.
        catchupPresenterUI.setSelectedCatchupDate(DateFormatUtils.formatMillisToMillisOfStartDay(dashboardItem.programme.startMillis))
        catchupPresenterUI.setSelectedProgramme(dashboardItem.programme)
    }

    fun insertRecentlyWatchedCatchup(catchupId: Int, channel: CatchupChannel, catchupProgramme: CatchupProgramme) {
        // Forwards all three values unchanged; the catchup id travels separately from the channel
        // object.
        catchupPresenterUI.insertRecentlyWatchedCatchupProgramme(catchupId, channel, catchupProgramme)
    }

    // vod part
    fun initialVodPart() {
        moviesPresenter.refreshDashBoardContent()
    }

    fun linkFavoriteLiveData(): LiveData<List<Movie>> {
        return moviesPresenter.linkFavoriteLiveData()
    }

    fun linkLastWatchedLiveData(): LiveData<List<Movie>> {
        return moviesPresenter.linkLastWatchedLiveData()
    }

    /**
     * Each section registers its own listener type, declared on its presenter implementation
     * class, through a separate setter.
     */
    fun setGlobalViewStateListenerForVod(onChangeGlobalMoviesScreen: MoviesPresenterImpl.OnChangeGlobalMoviesScreen) {
        moviesPresenter.setGlobalViewStateListener(onChangeGlobalMoviesScreen)
    }

    fun switchSelectedVod(item: Movie) {
        moviesPresenter.switchSelectedMovie(item)
    }

    fun moveOnVodPlayerFavorite(item: Movie) {
        moviesPresenter.gotoVodPlayFavorite()
    }

    fun moveOnVodPlayerLastWatched(item: Movie) {
        moviesPresenter.gotoVodPlayLastWatched()
    }

    fun setGlobalViewStateListenerForTv(onChangeGlovalLiveScreen: LivePresenterImpl.OnChangeGlobalTvScreen) {
        tvPresenter.setGlobalViewStateListener(onChangeGlovalLiveScreen)
    }

    fun setGlobalViewStateListenerForCatchup(onChangeGlobalCatchupScreen: CatchupPresenterImpl.OnChangeGlobalCatchupScreen) {
        catchupPresenterUI.setGlobalViewStateListener(onChangeGlobalCatchupScreen)
    }

    // tv show part
    fun linkTvShowFavoriteLiveData(): LiveData<List<TvShow>> {
        return tvShowPresenter.linkFavoriteTvShowLiveData()
    }

    fun initialTvShowPart() {
        // Only favorites are requested for the TV show part, matching the single TV show row
        // linked above.
        tvShowPresenter.getFavoriteTvShow()
    }


    //records part
    fun initRecordsPart() {
        // Only recently added records are requested, matching the single library row linked below.
        libraryPresenter.getRecentlyAdded()
    }

    fun linkRecordsForMainScreen(): LiveData<List<LibraryRecord>> {
        return libraryPresenter.linkRecentlyAddedRecords()
    }

    fun moveOnLibraryPlayerRecently(record: LibraryRecord) {
        // Passes the chosen record straight to the presenter, unlike the catchup and TV show
        // player methods, which take no item.
        libraryPresenter.gotoLibraryPlayerRecently(record)
    }

    fun setGlobalViewStateListenerForLibrary(onChangeGlobalLibraryScreen: LibraryPresenterImpl.OnChangeGlobalLibraryScreen) {
        libraryPresenter.setGlobalViewStateListener(onChangeGlobalLibraryScreen)
    }

    //mediaUrl part
    fun getUrlForMainScreen(channelItem: ChannelItem) {
        // Returns nothing; this view model exposes TV media URLs only through linkUrlLiveData.
        tvPresenter.getUrlForMainScreen(channelItem)
    }

    fun linkUrlLiveData(): LiveData<MediaUrl?> {
        // Unlike the other link methods, this returns a non-null LiveData.
        return tvPresenter.getTVUrlLiveData()
    }

    fun getAppLogoId(theme: AppTheme?): Int {
        // A theme that isDarkTheme accepts yields getAppLogoIDForDarkTheme; any other theme yields
        // getAppLogoID.
        return if (isDarkTheme(theme)) systemProvider.getAppLogoIDForDarkTheme() else systemProvider.getAppLogoID()
    }

    fun getPackageAppIconUrl(): String {
        return systemProvider.getPackageAppIconUrl()
    }

    fun setGlobalViewStateListenerForTvShow(onChangeGlobalTvShowScreen: TvShowPresenterImpl.OnChangeGlobalTvShowScreen) {
        tvShowPresenter.setGlobalViewStateListener(onChangeGlobalTvShowScreen)
    }

    fun setSelectedTvShow(item: TvShow) {
        tvShowPresenter.setSelectedTvShow(item)
    }

    fun moveOnTvShowPlayer(isFullScreenByDefault: Boolean = false) {
        // Takes no show, so the presenter plays from its own selection, such as one set through
        // setSelectedTvShow; full screen stays off unless requested.
        tvShowPresenter.moveToTvShowPlayer(isFullScreenByDefault)
    }
}
