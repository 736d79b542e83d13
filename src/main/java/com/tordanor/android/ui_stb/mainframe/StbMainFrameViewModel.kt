/*
 * Connects the set-top-box main frame UI to MainFramePresenter, and most members just pass their
 * call and arguments straight to that presenter. Statistics sending is tied to this object's
 * lifecycle: it starts when the object is created and stops in onCleared. initData hands the
 * presenter viewModelScope, so work the presenter launches there is cancelled when the view model
 * is cleared. The feature presenters are held only so their cached data can be wiped, either with
 * or without the login profiles.
 */
package com.tordanor.android.ui_stb.mainframe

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
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.main_frame.MainFramePresenter
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl
import com.tordanor.android.library_ui.presenter.LibraryPresenterUI
import com.tordanor.android.login_ui.presenter.LoginPresenter
import com.tordanor.android.tv_ui.presenter.LivePresenterUI
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterUI
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterUI

import javax.inject.Inject

class StbMainFrameViewModel @Inject constructor(
    private val mainFramePresenter: MainFramePresenter,
    private val livePresenter: LivePresenterUI,
    private val moviesPresenter: MoviesPresenterUI,
    private val catchupPresenterUI: CatchupPresenterUI,
    private val libraryPresenterUI: LibraryPresenterUI,
    private val epgPresenter: EpgPresenterImpl,
    private val tvShowPresenter: TvShowPresenterUI,
    private val loginPresenter: LoginPresenter,
) : StbBaseViewModel() {

    /**
     * Starts as soon as the object is injected, before initData is called; it is paired with
     * stopStatSending in onCleared.
     */
    init {
        mainFramePresenter.getStatGather().startStatSending()
    }

    /**
     * Coroutines the presenter starts in viewModelScope end when this view model is cleared, so
     * the maintenance listener is not called after that.
     */
    fun initData(maintenanceListener: MaintenanceListener) {
        mainFramePresenter.initData(viewModelScope, maintenanceListener)
    }

    /**
     * Each read goes through to the presenter, so observers watch the presenter's own LiveData,
     * not a copy held here.
     */
    val mainFrameModel: LiveData<MainFrameModel>
        get() = mainFramePresenter.getMainFrameModel()

    fun changeTheme(appTheme: AppTheme) {
        mainFramePresenter.changeTheme(appTheme)
    }

    fun getPreviousNavigationItem(): NavigationItems? {
        return mainFramePresenter.getPreviousNavItem()
    }

    /**
     * The flag is passed through unchanged; this class does not check navigationItem against the
     * enabled features.
     */
    fun moveToNavigationItem(navigationItem: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean) {
        mainFramePresenter.moveToNavigationItem(navigationItem, isCheckErrorOrLoginIsCurrentState)
    }

    fun hideNavigationMenu() {
        mainFramePresenter.hideNavigationMenu()
    }

    fun showNavigationMenu() {
        mainFramePresenter.showNavigationMenu()
    }

    fun backPress() {
        mainFramePresenter.backPress()
    }

    fun enableNavigation(enable: Boolean) {
        mainFramePresenter.enableNavigation(enable)
    }

    fun getStatisticGather(): StatisticGather {
        return mainFramePresenter.getStatGather()
    }

    /**
     * Stopping here keeps statistics sending from outliving the view model that started it.
     */
    override fun onCleared() {
        super.onCleared()
        mainFramePresenter.getStatGather().stopStatSending()
    }

    override fun setDefaultStrategy() {

    }

    override fun setStubStrategy() {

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

    fun checkNewVersion(activity: UpdateActivity, versionListener: VersionListener) {
        mainFramePresenter.checkNewVersion(activity, versionListener)
    }

    /**
     * A null value is passed through unchanged; the presenter decides the result.
     */
    fun isLockedChannelEnableWithThisPid(value: String?): Boolean {
        return mainFramePresenter.isLockedChannelEnableWithThisPid(value)
    }

    fun setDefaultLockedValue() {
        mainFramePresenter.setDefaultLockedValue()
    }

    fun continueSession() {
        mainFramePresenter.continueSession()
    }

    fun simpleLogin(outSideLoginListener: OutSideLoginListener?) {
        mainFramePresenter.loginSimple(outSideLoginListener)
    }

    fun getAnnouncements() {
        mainFramePresenter.getAnnouncements()
    }

    fun getAppLogoId(themeValue: AppTheme?): Int {
        return mainFramePresenter.getAppLogoId(themeValue)
    }

    /**
     * Clears live, movies, catch-up, library and TV-show data, and also the login profiles
     * LiveData.
     */
    fun clearAllUseCaseData() {
        livePresenter.clearAll()
        moviesPresenter.clearAll()
        catchupPresenterUI.clearAll()
        libraryPresenterUI.clearAll()
        tvShowPresenter.clearAll()
        loginPresenter.clearLoginProfilesLiveData()
    }

    fun getAppLogoURL(): String? {
        return mainFramePresenter.getAppLogoURL()
    }

    fun clearLogoUrl() {
        mainFramePresenter.clearAppLogoUrl()
    }

    fun getMaintenanceState(): MaintenanceEngine.MaintenanceState {
        return mainFramePresenter.getMaintenanceState()
    }

    /**
     * Recomputed by the presenter on every read, not cached here.
     */
    val isDeviceTvBox: Boolean
        get() = mainFramePresenter.isDeviceTvBox()

    fun showExitDialog() {
        mainFramePresenter.showExitDialog()
    }

    fun isNeedLogin(): Boolean {
        return mainFramePresenter.isNeedLogin()
    }

    fun isScreenRecordProtectionEnable(): Boolean = mainFramePresenter.isScreenRecordProtectionEnable()

    fun refreshSession() {
        mainFramePresenter.refreshSession()
    }

    /**
     * All four arguments go to the presenter unchanged, and the refresh flags decide whether
     * starting the screen also refreshes the session.
     */
    fun onStartScreen(
        fragmentInstance: Fragment?,
        fragmentNavigationItems: NavigationItems,
        isNeedRefreshSessionWhenScreenOnStarting: Boolean,
        checkLatestRefreshSessionTime: Boolean
    ) {
        mainFramePresenter.onStartScreen(fragmentInstance, fragmentNavigationItems, isNeedRefreshSessionWhenScreenOnStarting, checkLatestRefreshSessionTime)
    }

    fun onStopScreen(screen: Fragment, navigationItem: NavigationItems) {
        mainFramePresenter.onStopScreen(screen, navigationItem)
    }

    fun isLogining(): Boolean {
        return mainFramePresenter.isLogining()
    }

    fun reLoginBG() {
        mainFramePresenter.reLoginInBg()
    }

    fun setNavigationItemDirectly(fragmentNavigationItemIdentification: NavigationItems) {
        mainFramePresenter.setNavigationItemDirectly(fragmentNavigationItemIdentification)
    }

    /**
     * Reaches through the presenter to its network-checking presenter, so the LiveData belongs to
     * that object.
     */
    fun getConnectionCheckingState(): LiveData<NetworkCheckingPresenter.WaitNetworkScreenState> {
        return mainFramePresenter.getNetworkCheckingPresenter().getNetworkConnectionState()
    }

    /**
     * Gives callers the presenter itself, so they can make calls that the wrappers here do not
     * cover.
     */
    fun getPresenter(): MainFramePresenter {
        return mainFramePresenter
    }

    fun onReceiveOutSideEventListener(outSideEventManager: OutSideEventManager?) {
        mainFramePresenter.onReceiveOutSideEventListener(outSideEventManager)
    }

    fun showMemoryUsage(): Boolean {
        return mainFramePresenter.showMemoryUsage()
    }

    /**
     * Clears the same feature presenters as clearAllUseCaseData but leaves the login profiles
     * LiveData untouched.
     */
    fun crutchFuncForTemporaryUpdateDataForSdmc() {
        livePresenter.clearAll()
        moviesPresenter.clearAll()
        catchupPresenterUI.clearAll()
        libraryPresenterUI.clearAll()
        tvShowPresenter.clearAll()
    }

    fun saveAppLanguage(language: String) {
        mainFramePresenter.saveAppLanguage(language)
    }
}
