/*
 * Adapts MainFrameUseCase, LoginUseCase and SystemProvider to the main screen, publishing every
 * navigation or login state change as a MainFrameModel on one LiveData that the UI observes.
 * Errors and announcements go out through the LiveData holders of ErrorProcessing and
 * AnnouncementsProcessing, not through that model. initData must run first, because the coroutine
 * scope it stores is used by session refresh, login, announcements and statistics sending.
 * Statistics flow from StatGatherImpl into an anonymous handler that stores, reads or sends them
 * through the use case, then reports each send result back to the gatherer.
 */
package com.tordanor.android.base_ui.main_frame

import androidx.fragment.app.Fragment
import androidx.lifecycle.MutableLiveData
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.OutSideLoginListener
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.isDarkTheme
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.domain.main_frame.MainFrameUseCase
import com.tordanor.android.base_core.domain.maintenance.MaintenanceEngine
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.base_core.domain.media.StatisticGather
import com.tordanor.android.base_core.domain.update.UpdateActivity
import com.tordanor.android.base_core.domain.update.VersionListener
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AnnouncementsProcessing
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.media.StatGatherImpl
import com.tordanor.android.login_core.LoginUseCase
import com.tordanor.android.login_core.domain.LoginModel
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Most methods forward straight to the use case; the presenter adds thread handling (value versus
 * postValue, IO dispatch) and the branching of login results.
 */
class MainFramePresenterImpl @Inject constructor(
    private val mainFrameUseCase: MainFrameUseCase,
    private val loginUseCase: LoginUseCase,
    private var errorProcessing: ErrorProcessing,
    private var announcementsProcessing: AnnouncementsProcessing,
    private var systemProvider: SystemProvider
) : MainFramePresenter, BasePresenter {

    /**
     * Set only by initData; reading it earlier throws UninitializedPropertyAccessException, so
     * every coroutine-launching method depends on initData having been called.
     */
    private lateinit var scope: CoroutineScope
    /**
     * Receives this presenter while it is still being constructed, so the properties declared
     * below it are not yet initialized at that moment.
     */
    private val networkCheckingPresenter: NetworkCheckingPresenter = NetworkCheckingPresenterImpl(this)
    /**
     * Seeded with the use case's current state so an observer gets a model right away, before any
     * navigation event.
     */
    private var mainFrameLiveData: MutableLiveData<MainFrameModel> = MutableLiveData(mainFrameUseCase.getCurrentState())
    /**
     * Bridges the statistics gatherer to persistent storage and the network; every call except
     * sendStatistic is passed straight through to the use case.
     */
    private val statisticHandler = object : StatGatherImpl.StatisticHandler {
        override fun saveStatistic(stats: List<Stat>) {
            mainFrameUseCase.saveStatistic(stats)
        }

        override fun getOldSessionData(): Collection<Stat> {
            return mainFrameUseCase.getOldSessionStatisticData()
        }

        override fun clearOldSessionDataStorage() {
            mainFrameUseCase.clearOldSessionStatisticData()
        }

        // Sends the collected stats and reports the outcome back to the stat gatherer
        override fun sendStatistic(collection: Collection<Stat>, headerRequestId: String) {
            scope.launch(Dispatchers.IO) {
                val result: DataResult<Unit> = withContext(context = Dispatchers.IO) {
                    return@withContext mainFrameUseCase.sendStatistic(collection, headerRequestId)
                }
                if (result.requestStatus == RequestStatus.SUCCESS) {
                    // statGatherImpl is declared after this handler but is read only here, when a
                    // send completes, long after construction has finished.
                    statGatherImpl.responseCallback.success(headerRequestId)
                } else {
                    statGatherImpl.responseCallback.failure(headerRequestId)
                }
            }
        }
    }
    private var statGatherImpl: StatGatherImpl = StatGatherImpl(statisticHandler = statisticHandler)

    /**
     * Must be called before any method that launches coroutines; it also passes the maintenance
     * listener on to the use case.
     */
    override fun initData(
        viewModelScope: CoroutineScope,
        maintenanceListener: MaintenanceListener?
    ) {
        this.scope = viewModelScope
        mainFrameUseCase.initData(viewModelScope, maintenanceListener)
    }

    override fun changeTheme(appTheme: AppTheme) {
        // Uses value rather than postValue, so it has to be called on the main thread and the
        // update is delivered at once.
        mainFrameLiveData.value = mainFrameUseCase.changeTheme(appTheme)
    }

    override fun moveToNavigationItem(
        navigationItems: NavigationItems,
        isCheckErrorOrLoginIsCurrentState: Boolean
    ) {
        // postValue lets this run from any thread; the flag is forwarded unchanged for the use
        // case to interpret.
        mainFrameLiveData.postValue(
            mainFrameUseCase.moveToNavigationItem(
                navigationItems,
                isCheckErrorOrLoginIsCurrentState
            )
        )
    }

    override fun hideNavigationMenu() {
        mainFrameLiveData.postValue(mainFrameUseCase.hideNavigation())
    }

    override fun enableNavigation(enable: Boolean) {
        mainFrameLiveData.postValue(mainFrameUseCase.enableNavigation(enable))
    }

    override fun showNavigationMenu() {
        // Like changeTheme, this sets the value synchronously and so requires the main thread.
        mainFrameLiveData.value = mainFrameUseCase.showNavigation()
    }

    override fun backPress() {
        SPlog.d("BackPress", " backPress ")
        mainFrameLiveData.postValue(mainFrameUseCase.backPress())
    }

    /**
     * Reads the use case's live state, not the last model posted to LiveData, so it can be ahead
     * of what observers have received.
     */
    override fun isShouldShowNavigationMenu(): Boolean = mainFrameUseCase.getCurrentState().isNavigationBarVisible

    override fun getPreviousNavItem(): NavigationItems? = mainFrameUseCase.getPreviousNavItem()

    override fun getMainFrameModel(): MutableLiveData<MainFrameModel> {
        return mainFrameLiveData
    }

    override fun showErrorScreen(dataResult: DataResult<*>) {
        // The error screen is driven by ErrorProcessing's own LiveData, not by mainFrameLiveData.
        errorProcessing.errorDataForPost.postValue(dataResult)
    }

    override fun getStatGather(): StatisticGather = statGatherImpl

    override fun isEpgEnable(): Boolean = mainFrameUseCase.isEpgEnable()

    override fun isCatchupEnable(): Boolean = mainFrameUseCase.isCatchupEnable()

    override fun isLibraryEnable(): Boolean = mainFrameUseCase.isLibraryEnable()

    override fun isVodEnable(): Boolean = mainFrameUseCase.isVodEnable()

    override fun isTVEnable(): Boolean = mainFrameUseCase.isTvEnable()

    override fun isLockedChannelEnableWithThisPid(value: String?): Boolean = mainFrameUseCase.isLockedFeatureEnableWithThisPid(value)

    override fun isInAppRegistration(): Boolean = mainFrameUseCase.isInAppRegistration()

    override fun setDefaultLockedValue() {
        mainFrameUseCase.setDefaultLockedValue()
    }

    override fun checkNewVersion(activity: UpdateActivity, versionListener: VersionListener) {
        systemProvider.checkNewVersion(activity, versionListener)
    }

    override fun continueSession() {
        // Fire-and-forget on IO; no result is returned to the caller.
        scope.launch(Dispatchers.IO) {
            mainFrameUseCase.continueSession()
        }
    }

    /**
     * The result is handled only when a listener is supplied. On success the listener is notified.
     * On failure the result is first posted to the error screen, then the listener is notified, so
     * it hears that login finished either way.
     */
    override fun loginSimple(outSideListener: OutSideLoginListener?) {
        scope.launch(Dispatchers.Main) {
            val result = withContext(context = Dispatchers.IO) {
                loginUseCase.loginSimple()
            }

            if (outSideListener != null) {
                if (result.requestStatus == RequestStatus.SUCCESS) {
                    outSideListener.onLoginFinished()
                } else {
                    errorProcessing.errorDataForPost.postValue(result)
                    outSideListener.onLoginFinished()
                }
            }
        }
    }

    override fun getAnnouncements() {
        // Runs on the scope's own dispatcher; postValue makes the hand-off to the announcements
        // LiveData thread-independent.
        scope.launch {
            val announcementList = mainFrameUseCase.getAnnouncements()
            announcementsProcessing.announcementsDataForPost.postValue(announcementList)
        }
    }

    override fun getAppLogoId(themeValue: AppTheme?): Int {
        return if (themeValue.isDarkTheme()) {
            systemProvider.getAppLogoIDForDarkTheme()
        } else {
            systemProvider.getAppLogoID()
        }
    }

    override fun getAppLogoURL(): String = systemProvider.getPackageAppIconUrl()

    override fun clearAppLogoUrl() {
        mainFrameUseCase.clearAppLogoUrl()
    }

    override fun isDeviceTvBox(): Boolean = mainFrameUseCase.isDeviceTvBox()

    override fun showExitDialog() {
        mainFrameLiveData.postValue(mainFrameUseCase.showExitDialog())
    }

    override fun isNeedLogin(): Boolean {
        return mainFrameUseCase.isNeedLogin()
    }

    override fun isScreenRecordProtectionEnable(): Boolean {
        return mainFrameUseCase.isScreenRecordProtectionEnable()
    }

    override fun refreshSession() {
        // A manual refresh passes false for the last-refresh-time check and uses showErrorScreen
        // as the error callback.
        mainFrameUseCase.refreshSessionIfNeeded(
            scope,
            false,
            ::showErrorScreen
        )
    }

    override fun onReceiveOutSideEventListener(outSideEventManager: OutSideEventManager?) {
        networkCheckingPresenter.onReceiveOutSideEventListener(outSideEventManager)
    }

    override fun onStartScreen(
        fragmentInstance: Fragment?,
        fragmentNavigationItems: NavigationItems,
        isNeedRefreshSessionWhenScreenOnStarting: Boolean,
        checkLatestRefreshSessionTime: Boolean
    ) {
        SPlog.d(
            "MainFramePresenter", "onStartScreen\n" +
                "fragmentNavigationItems-|-$fragmentNavigationItems " +
                "\nisNeedRefreshSessionWhenScreenOnStarting-|-$isNeedRefreshSessionWhenScreenOnStarting"
        )
        // A refresh happens only when the screen asks for one; checkLatestRefreshSessionTime is
        // passed through so the use case can skip a refresh when the last one was recent.
        if (isNeedRefreshSessionWhenScreenOnStarting) {
            mainFrameUseCase.refreshSessionIfNeeded(
                scope,
                checkLatestRefreshSessionTime,
                ::showErrorScreen
            )
        }
    }

    /**
     * Only logs; no state changes on screen stop.
     */
    override fun onStopScreen(fragmentInstance: Fragment?, fragmentNavigationItems: NavigationItems) {
        SPlog.d(
            "MainFramePresenter", "onStopScreen\n" +
                "fragmentNavigationItems-|-$fragmentNavigationItems"
        )
    }

    /**
     * Posts a relogin-started state at once, then logs in on IO. Failure is handled at two levels:
     * the request itself can fail (requestStatus), or the request can succeed while the returned
     * LoginModel reports a failed domain state.
     */
    override fun reLoginInBg() {
        mainFrameLiveData.postValue(mainFrameUseCase.reloginStarted())

        scope.launch(Dispatchers.Main) {
            val result = withContext(context = Dispatchers.IO) {
                return@withContext loginUseCase.loginSimple()
            }
            // Request-level failure: the relogin-failed state is posted before deciding between
            // the security-code screen and the generic error screen, and the coroutine ends here.
            if (result.requestStatus != RequestStatus.SUCCESS) {
                onReloginFinishedFail()
                // A security code request is shown as its own screen instead of an error
                if ((result.requestStatus as? RequestStatus.ERROR)?.internalError == InternalErrorResult.LOGIN_SECURITY_CODE) {
                    mainFrameLiveData.postValue(mainFrameUseCase.onNeedLoginSecurityCode())
                } else {
                    errorProcessing.errorDataForPost.postValue(result)
                }
                return@launch
            }

            // A null data counts as failure here, because the comparison with SUCCESS is then
            // false.
            if (result.data?.loginDomainState == LoginModel.LoginDomainState.SUCCESS) {
                onReloginFinishedSeccess()
            } else {
                onReloginFinishedFail()
                // The same security-code check as above, but read from the login model's
                // loginErrorType instead of the request status.
                if (result.data?.loginErrorType == InternalErrorResult.LOGIN_SECURITY_CODE) {
                    mainFrameLiveData.postValue(mainFrameUseCase.onNeedLoginSecurityCode())
                } else {
                    // Rebuilds an error DataResult from the login model so the error screen gets
                    // the model's message, code and internal error type, even though the request
                    // status itself was SUCCESS.
                    errorProcessing.errorDataForPost.postValue(
                        DataResult.error(
                            msg = result.data?.errorMessage,
                            data = result.data,
                            receivedHTTPErrorCode = result.data?.code,
                            internalErrorResult = result.data?.loginErrorType
                        )
                    )
                }
            }
        }
    }

    override fun isLogining(): Boolean {
        return mainFrameUseCase.isSimpleLogining()
    }

    override fun setNavigationItemDirectly(fragmentNavigationItemIdentification: NavigationItems) {
        mainFrameUseCase.setNavigationItemDirectly(fragmentNavigationItemIdentification)
    }

    /**
     * Both relogin outcome helpers post through postValue, so they are safe to call from the
     * Main-dispatched coroutine or any other thread.
     */
    private fun onReloginFinishedSeccess() {
        mainFrameLiveData.postValue(mainFrameUseCase.onReloginFinishedSuccess())
    }

    private fun onReloginFinishedFail() {
        mainFrameLiveData.postValue(mainFrameUseCase.onReloginFinishedFail())
    }

    override fun isLauncher(): Boolean {
        return systemProvider.isLauncher()
    }

    override fun getNetworkCheckingPresenter(): NetworkCheckingPresenter {
        return networkCheckingPresenter
    }

    override fun showMemoryUsage(): Boolean {
        return systemProvider.showMemoryUsage()
    }

    override fun getMaintenanceState(): MaintenanceEngine.MaintenanceState {
        return mainFrameUseCase.getMaintenanceState()
    }

    override fun saveAppLanguage(language: String) {
        mainFrameUseCase.saveAppLanguage(language)
    }

    /**
     * Module-internal accessors; getCoroutinesScope carries the same initData precondition as the
     * scope property itself.
     */
    internal fun getCoroutinesScope() = scope

    internal fun getSystemProvider() = systemProvider

    internal fun getMainFrameNetworkCheckUseCase(): MainFrameUseCase.CheckNetworkUseCasePart = mainFrameUseCase.networkUseCasePart
}
