/*
 * Backs the mobile main frame with a view model that forwards almost every call to the injected
 * MainFramePresenter. Those calls cover feature flags, navigation, login, updates, maintenance and
 * network checks. The live, movies, catch-up, library, TV show and VOD presenters are held here so
 * their data can be cleared in bulk. Statistics sending starts when the view model is created and
 * stops in onCleared, which ties it to the view model's lifetime. initMaindata hands the presenter
 * this view model's coroutine scope together with the maintenance listener.
 */
package com.tordanor.android.ui_mobile

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.maintenance.MaintenanceEngine
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.media.StatisticGather
import com.tordanor.android.base_core.domain.update.UpdateActivity
import com.tordanor.android.base_core.domain.update.VersionListener
import com.tordanor.android.base_ui.main_frame.MainFramePresenter
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI
import com.tordanor.android.tv_ui.presenter.LivePresenterUI
import com.tordanor.android.vod_ui.presenter.VodPresenterUi
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

import javax.inject.Inject

class MobileMainFrameViewModel @Inject constructor
    (
    private val mainFramePresenter: MainFramePresenter,
    private val livePresenter: LivePresenterUI,
    private val moviesPresenter: MoviesPresenterUI,
    private val catchupPresenterUI: CatchupPresenterUI,
    private val libraryPresenterUI: LibraryPresenterUI,
    private val epgPresenter: EpgPresenterImpl,
    private val tvShowPresenter: TvShowPresenterUI,
    private val vodPresenterUi: VodPresenterUi
) : MobileBaseViewModel() {

    // Starts statistics sending as soon as the view model is built. The matching stop is in
    // onCleared, so one start and one stop bracket each instance's lifetime.
    init {
        mainFramePresenter.getStatGather().startStatSending()
    }

    // Passes viewModelScope, so coroutines the presenter launches in it are cancelled when this
    // view model is cleared.
    fun initMaindata(maintenanceListener: MaintenanceListener) {
        mainFramePresenter.initData(viewModelScope, maintenanceListener)
    }

    // Both strategy overrides from MobileBaseViewModel have empty bodies here.
    override fun setDefaultStrategy() {
    }

    override fun setStubStrategy() {
    }

    fun getMainFrameModel(): LiveData<MainFrameModel> {
        return mainFramePresenter.getMainFrameModel()
    }

    fun changeTheme(appTheme: AppTheme) {
        mainFramePresenter.changeTheme(appTheme)
    }

    fun moveToNavigationItem(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
        mainFramePresenter.moveToNavigationItem(navigationItem, isCheckErrorOrLoginIsCurrentState)
    }

    fun saveAppLanguage(language: String) {
        mainFramePresenter.saveAppLanguage(language)
    }

    fun showNavigationMenu() {
        mainFramePresenter.showNavigationMenu()
    }

    fun hideNavigationMenu() {
        mainFramePresenter.hideNavigationMenu()
    }

    fun enableNavigation(enable: Boolean) {
        mainFramePresenter.enableNavigation(enable)
    }

    // Reads through getStatGather, the same accessor that init and onCleared use to start and stop
    // sending.
    fun getStatisticGather(): StatisticGather {
        return mainFramePresenter.getStatGather()
    }

    fun isEpgEnable(): Boolean {
        return mainFramePresenter.isEpgEnable()
    }

    fun isCatchupEnable(): Boolean {
        return mainFramePresenter.isCatchupEnable()
    }

    fun isLibraryEnable(): Boolean {
        return mainFramePresenter.isLibraryEnable()
    }

    fun isVodEnable(): Boolean {
        return mainFramePresenter.isVodEnable()
    }

    fun isTvEnable(): Boolean {
        return mainFramePresenter.isTVEnable()
    }

    fun isInAppRegistration(): Boolean {
        return mainFramePresenter.isInAppRegistration()
    }

    fun getPreviousNavigaionItem(): NavigationItems? {
        return mainFramePresenter.getPreviousNavItem()
    }

    fun isDeviceTvBox(): Boolean {
        return mainFramePresenter.isDeviceTvBox()
    }

    fun showExitDialog() {
        mainFramePresenter.showExitDialog()
    }

    // The nullable value is forwarded as is, so any handling of null happens in the presenter.
    fun isLockedChannelEnableWithThisPid(value: String?): Boolean {
        return mainFramePresenter.isLockedChannelEnableWithThisPid(value)
    }

    fun setDefaultLockedValue() {
        mainFramePresenter.setDefaultLockedValue()
    }

    // Clears the five feature presenters through clearAll and the VOD presenter through clearData,
    // its own clearing method.
    fun clearAllUseCaseData() {
        livePresenter.clearAll()
        moviesPresenter.clearAll()
        catchupPresenterUI.clearAll()
        libraryPresenterUI.clearAll()
        tvShowPresenter.clearAll()
        vodPresenterUi.clearData()
    }

    // super.onCleared runs first, then statistics sending stops, ending what init started.
    override fun onCleared() {
        super.onCleared()
        mainFramePresenter.getStatGather().stopStatSending()
    }

    fun isNeedLogin(): Boolean {
        return mainFramePresenter.isNeedLogin()
    }

    fun getAnnouncements() {
        mainFramePresenter.getAnnouncements()
    }

    fun simpleLogin(outSideLoginListener: OutSideLoginListener?) {
        mainFramePresenter.loginSimple(outSideLoginListener)
    }

    fun isScreenRecordProtectionEnable(): Boolean {
        return mainFramePresenter.isScreenRecordProtectionEnable()
    }


    // fragmentInstance may be null here, while onStopScreen requires a non-null Fragment. Both
    // calls pass the screen's navigation item to the presenter.
    fun onStartScreen(
        fragmentInstance: Fragment?,
        fragmentNavigationItems: NavigationItems,
        isNeedRefreshSessionWhenScreenOnStarting: Boolean
    ) {
        mainFramePresenter.onStartScreen(
            fragmentInstance,
            fragmentNavigationItems,
            isNeedRefreshSessionWhenScreenOnStarting
        )
    }

    fun onStopScreen(screen: Fragment, navigationItem: NavigationItems) {
        mainFramePresenter.onStopScreen(screen, navigationItem)
    }

    fun isLogining(): Boolean {
        return mainFramePresenter.isLogining()
    }

    fun reLoginInBG() {
        mainFramePresenter.reLoginInBg()
    }

    fun checkNewVersion(
        activity: UpdateActivity,
        versionListener: VersionListener
    ) {
        mainFramePresenter.checkNewVersion(activity, versionListener)
    }

    fun isConnectChecking(): Boolean {
        // Compares the LiveData's current value, which is null before any value has been set. In
        // that unset case the equality check yields false rather than failing.
        return (mainFramePresenter.getNetworkCheckingPresenter().getNetworkConnectionState().value == NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_CHECKING)
    }

    fun startBackgroundInternetChecking() {
        // The background flag is set before startConnectionChecking, so it is already in place
        // when checking begins.
        mainFramePresenter.getNetworkCheckingPresenter().setCheckingConnectInBackground(true)
        mainFramePresenter.getNetworkCheckingPresenter().startConnectionChecking()
    }

    // Exposes the same LiveData that isConnectChecking reads, for callers that observe changes
    // instead of polling.
    fun getNetworkConnectionStateObservable(): LiveData<NetworkCheckingPresenter.WaitNetworkScreenState> {
        return mainFramePresenter.getNetworkCheckingPresenter().getNetworkConnectionState()
    }

    // Clears the same five presenters as clearAllUseCaseData but does not call
    // vodPresenterUi.clearData.
    fun crutchFuncForCleaDataForMaintenance() {
        livePresenter.clearAll()
        moviesPresenter.clearAll()
        catchupPresenterUI.clearAll()
        libraryPresenterUI.clearAll()
        tvShowPresenter.clearAll()
    }

    fun getMaintenanceState(): MaintenanceEngine.MaintenanceState {
        return mainFramePresenter.getMaintenanceState()
    }
}
