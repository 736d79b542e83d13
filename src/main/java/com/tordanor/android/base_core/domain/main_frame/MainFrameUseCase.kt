/*
 * Drives the app's main frame: one long-lived MainFrameDomainModel holds navigation, theme, lock
 * and relogin state, and most public methods turn a UI request into that model's next
 * MainFrameModel. initData must run first with a coroutine scope, because it creates the
 * maintenance engine and prepares the TV repository. After that, moveToNavigationItem sends real
 * navigation changes on to the maintenance engine. Session refreshing fetches on Dispatchers.IO,
 * reports on Main, and falls back to continueSession on a 404. The inner CheckNetworkUseCasePart
 * shares the same repository and model to probe connectivity and to reload the current screen.
 */
package com.tordanor.android.base_core.domain.main_frame

import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.LOGIN_GROUP
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.isConnectionError
import com.tordanor.android.base_core.domain.maintenance.MaintenanceEngine
import com.tordanor.android.base_core.domain.maintenance.MaintenanceListener
import com.tordanor.android.base_core.domain.maintenance.MaintenanceRepository
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.qa.SPlog
import java.net.URL
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * All state lives in this instance, so callers must reuse one use case for navigation results to
 * stay consistent.
 */
class MainFrameUseCase @Inject constructor(
    private val appConfigProvider: AppConfig,
    private val repository: MainFrameRepository,
    private val systemProvider: SystemProvider,
    private val maintenanceRepository: MaintenanceRepository,
    private val TVRepository: TVRepository
) {

    /**
     * Stays null until initData runs; until then getMaintenanceState reports DONE and every
     * maintenanceOperation call is silently skipped.
     */
    private var maintenanceEngine: MaintenanceEngine? = null
    private var viewModeScope: CoroutineScope? = null

    /**
     * The single mutable model that every navigation method reads and changes; it starts at
     * LOGIN_BEGIN with an empty bar list and the REDRAWING action.
     */
    private val mainFrameDomainModel = MainFrameDomainModel(
        appConfigProvider.getSelectedAppTheme(),
        NavigationBarItems.SEARCH,
        false,
        true,
        emptyList(),
        MainFrameDomainModel.MainFrameChange.REDRAWING,
        NavigationItems.LOGIN_BEGIN,
        systemProvider.isDeviceTVBox()
    )

    fun getMaintenanceState(): MaintenanceEngine.MaintenanceState = maintenanceEngine?.maintenanceState ?: MaintenanceEngine.MaintenanceState.DONE

    fun initData(viewModeScope: CoroutineScope, maintenanceListener: MaintenanceListener?) {
        this.viewModeScope = viewModeScope
        // The engine is built once, so repeated initData calls reuse it and only re-initialise it
        // with the new scope and listener.
        if (maintenanceEngine == null) {
            maintenanceEngine = MaintenanceEngine(repository, maintenanceRepository)
        }
        maintenanceEngine?.initData(viewModeScope, maintenanceListener, systemProvider.isDeviceTVBox())

        TVRepository.initData(viewModeScope)
    }

    val networkUseCasePart: CheckNetworkUseCasePart = CheckNetworkUseCasePart()

    /**
     * Builds the bar for a logged-in session from every item, minus SEARCH and disabled features.
     * For example, on a phone [HOME, TV, VOD, SEARCH] with VOD disabled becomes [TV].
     */
    private fun getSessionNavigationBarItems() = repository.getAllNavigationBarItems().toMutableList().apply {
        remove(NavigationBarItems.SEARCH)
        removeAll(repository.getDisabledFeatures(systemProvider.isShowAppsSection()))

        // HOME item is only kept on TV boxes
        if (!systemProvider.isDeviceTVBox()) remove(NavigationBarItems.HOME)
    }

    /**
     * The repository stores the theme before the model reflects it, so the returned model matches
     * what was saved.
     */
    fun changeTheme(appTheme: AppTheme): MainFrameModel {
        SPlog.d("BackPress", " MainFrameUseCase mainFrameDomainModel.changeTheme ")
        repository.changeTheme(appTheme)
        return mainFrameDomainModel.changeTheme(appTheme)
    }

    /**
     * If the current item is in LOGIN_GROUP, the caller has not passed the error/login flag and
     * the target is not ERROR, the move leaves login and rebuilds the session bar. In every other
     * case it is a plain model move.
     */
    fun moveToNavigationItem(navigationItems: NavigationItems, isCheckErrorOrLoginIsCurrentState: Boolean): MainFrameModel {
        val currentState = getCurrentState()
        val currentNavigationItem = currentState.navigationItem

        val domainModel = if (LOGIN_GROUP.contains(currentNavigationItem) && !isCheckErrorOrLoginIsCurrentState && navigationItems != NavigationItems.ERROR)
            jumpFromLoginToNavigationItem(navigationItems)
        else
            mainFrameDomainModel.moveToNavigationItem(navigationItems, isCheckErrorOrLoginIsCurrentState)

        // Maintenance is checked only when neither the source nor the target is ERROR, and only
        // for actions that actually change or perform navigation.
        if (navigationItems != NavigationItems.ERROR && currentNavigationItem != NavigationItems.ERROR)
            if (domainModel.mainFrameAction == MainFrameDomainModel.MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM
                || domainModel.mainFrameAction == MainFrameDomainModel.MainFrameChange.CHANGE_NAVIGATION_BAR_ITEM_FROM_LOGIN
                || domainModel.mainFrameAction == MainFrameDomainModel.MainFrameChange.NAVIGATE_ONLY
            ) {
                maintenanceEngine?.maintenanceOperation(navigationItems, currentNavigationItem)
            }

        return domainModel
    }

    private fun jumpFromLoginToNavigationItem(navigationItems: NavigationItems): MainFrameModel {
        SPlog.d("BackPress", " MainFrameUseCase mainFrameDomainModel.jumpFromLoginToNavigationItem ")
        val sessionNavigationBarItems = getSessionNavigationBarItems()

        // If the requested item is not on the session bar, the first bar entry with a navigation
        // item is used, and SETTINGS if there is none. For example, a request for VOD with bar
        // [TV] lands on TV.
        return if (sessionNavigationBarItems.firstOrNull { it.navigationItem == navigationItems } == null) {
            val navigationItemOrNull = sessionNavigationBarItems.firstOrNull { it.navigationItem != null }
            mainFrameDomainModel.jumpFromLoginToNavigationItem(navigationItemOrNull?.navigationItem ?: NavigationItems.SETTINGS, sessionNavigationBarItems)
        } else
            mainFrameDomainModel.jumpFromLoginToNavigationItem(navigationItems, sessionNavigationBarItems)
    }

    fun backPress(): MainFrameModel {
        SPlog.d("BackPress", " MainFrameUseCase backPress ")
        return mainFrameDomainModel.backPress(systemProvider)
    }

    fun showExitDialog(): MainFrameModel {
        SPlog.d("BackPress", " MainFrameUseCase mainFrameDomainModel.showExitDialog ")
        return mainFrameDomainModel.showExitDialog(systemProvider)
    }

    fun showNavigation(): MainFrameModel = mainFrameDomainModel.showNavigation()

    fun hideNavigation(): MainFrameModel = mainFrameDomainModel.hideNavigation()

    fun getCurrentState(): MainFrameModel = mainFrameDomainModel.getCurrentState()

    fun enableNavigation(enable: Boolean): MainFrameModel = mainFrameDomainModel.enableNavigation(enable)

    suspend fun sendStatistic(stats: Collection<Stat>, headerRequestId: String): DataResult<Unit> = repository.sendStatistic(stats, headerRequestId)

    fun clearOldSessionStatisticData() = repository.clearOldSessionStatisticData()

    fun getOldSessionStatisticData() = repository.getOldSessionStatisticData()

    fun saveStatistic(stats: List<Stat>) = repository.saveStatistic(stats)

    fun isTvEnable() = repository.isTvEnable()
    fun isVodEnable() = repository.isVodEnable()
    fun isLibraryEnable() = repository.isLibraryEnable()
    fun isCatchupEnable() = repository.isCatchupEnable()
    fun isEpgEnable() = repository.isEpgEnable()
    fun isInAppRegistration() = systemProvider.inAppRegistration()

    suspend fun continueSession(): DataResult<Unit> = repository.continueSession()

    /**
     * A non-empty value is checked against the stored PIN; a match records the current time as the
     * last unlock and returns true, while a mismatch or no stored PIN returns false. A null or
     * empty value instead asks the model whether locked content is still open.
     */
    fun isLockedFeatureEnableWithThisPid(value: String?): Boolean {
        return if (!value.isNullOrEmpty()) {
            val pinCode: String? = repository.getPinCode()
            if (pinCode != null && pinCode == value) {
                mainFrameDomainModel.setLastLockedTime(System.currentTimeMillis())
                true
            } else {
                false
            }
        } else {
            mainFrameDomainModel.isLockedChannelEnable()
        }
    }

    /**
     * Clearing the last unlock time resets the model's locked-content state.
     */
    fun setDefaultLockedValue() {
        mainFrameDomainModel.setLastLockedTime(null)
    }

    suspend fun getAnnouncements(): DataResult<AnnouncementList?> {
        return repository.getAnnouncements()
    }

    fun getPreviousNavItem(): NavigationItems? = mainFrameDomainModel.getPreviousNavItem()

    fun isNeedRefreshScreen() = mainFrameDomainModel.isNeedRefreshScreen()

    fun setIsNeedRefreshScreen(isNeedRefreshScreen: Boolean) {
        mainFrameDomainModel.setIsNeedRefreshScreen(isNeedRefreshScreen)
    }

    fun clearAppLogoUrl() {
        repository.clearAppLogoUrl()
    }

    fun isDeviceTvBox() = systemProvider.isDeviceTVBox()
    fun isNeedLogin() = systemProvider.isNeedLogin()
    fun isScreenRecordProtectionEnable() = systemProvider.isScreenRecordProtectionEnable()

    /**
     * The call is throttled: with the check on, it returns early while now minus the last refresh
     * time is at most getRefreshSessionPeriodMin. For example, last refresh 1000, period 5000, now
     * 4000 gives 3000 ≤ 5000, so nothing happens.
     */
    fun refreshSessionIfNeeded(scope: CoroutineScope, checkLatestRefreshSessionTime: Boolean, showError: (DataResult<out Any>) -> Unit) {
        if (checkLatestRefreshSessionTime && System.currentTimeMillis() - repository.getLastSessionRefreshing() <= repository.getRefreshSessionPeriodMin()) return

        // The timestamp is stamped before the request starts, so a failed refresh still blocks
        // throttled calls for the whole period.
        repository.setLastSessionRefreshingTime(System.currentTimeMillis())

        scope.launch(Dispatchers.Main) {

            val refreshSessionResult: DataResult<out Any> = withContext(Dispatchers.IO) {
                repository.refreshSession()
            }

            // A missing session (HTTP 404) is recovered by continuing the session
            if (!processRefreshSessionResult(refreshSessionResult, showError))
                // This branch runs only when the first result was neither success nor NO_SESSION,
                // and the HTTP code is compared as the string "404".
                if ((refreshSessionResult.requestStatus as? RequestStatus.ERROR)?.receivedHTTPErrorCode == "404") {
                    val newSessionResult: DataResult<out Any> = withContext(Dispatchers.IO) {
                        repository.continueSession()
                    }
                    processRefreshSessionResult(newSessionResult, showError)
                }
        }

    }

    /**
     * Returns true when the result is handled: on success, or on a NO_SESSION error, which goes to
     * the callback. Any other error returns false without a callback, so the caller decides on a
     * retry.
     */
    private fun processRefreshSessionResult(dataResult: DataResult<out Any>, processError: (DataResult<out Any>) -> Unit): Boolean {
        if (dataResult.requestStatus == RequestStatus.SUCCESS)
            return true

        val requestStatus = dataResult.requestStatus
        if (requestStatus is RequestStatus.ERROR && requestStatus.internalError == InternalErrorResult.NO_SESSION) {
            processError(dataResult)
            return true
        }

        return false
    }

    /**
     * A maintenance check runs with a null target and the current item before the model leaves the
     * relogin state.
     */
    fun onReloginFinishedSuccess(): MainFrameModel {
        maintenanceEngine?.maintenanceOperation(null, mainFrameDomainModel.currentNavigationItem)
        return mainFrameDomainModel.onReloginFinishedSuccess()
    }

    fun onReloginFinishedFail(): MainFrameModel = mainFrameDomainModel.onReloginFinishedFail()

    fun reloginStarted(): MainFrameModel = mainFrameDomainModel.onReloginStarted()

    /**
     * Returns the model's relogining flag.
     */
    fun isSimpleLogining(): Boolean = mainFrameDomainModel.isRelogining()

    /**
     * This goes straight to the model, skipping the login-to-session bar rebuild and the
     * maintenance check that moveToNavigationItem would do.
     */
    fun onNeedLoginSecurityCode(): MainFrameModel = mainFrameDomainModel.moveToNavigationItem(NavigationItems.LOGIN_SECURITY_CODE)

    /**
     * Changes the model's current item without producing a MainFrameModel for the UI to redraw.
     */
    fun setNavigationItemDirectly(fragmentNavigationItemIdentification: NavigationItems) {
        mainFrameDomainModel.setNavigationItemDirectly(fragmentNavigationItemIdentification)
    }

    fun saveAppLanguage(language: String) {
        repository.saveAppLanguage(language)
    }


    /**
     * An inner class, so it shares the outer repository and the same domain model instance.
     */
    inner class CheckNetworkUseCasePart {

        /**
         * A session-refresh request doubles as a connectivity probe. Only connection-type errors
         * mean offline, so success and server errors both return true. Unlike
         * refreshSessionIfNeeded, it does not update the last refresh time.
         */
        suspend fun checkNetworkConnectionByRequest(): Boolean {
            val refreshSessionResult: DataResult<out Any> = repository.refreshSession()

            val noNetworkConnection = refreshSessionResult.requestStatus is RequestStatus.ERROR && refreshSessionResult.requestStatus.let { isConnectionError(it.internalError) }

            return !noNetworkConnection
        }

        /**
         * Re-emits the current item so the UI can reload after connectivity returns.
         */
        fun refreshCurrentNavigationItem(): MainFrameModel = mainFrameDomainModel.refreshCurrentNavigationItem()

        fun recreateApiMechanism() {
            repository.recreateApiMechanism()
        }

        fun getCurrentServerUrl(): URL = repository.getCurrentServerURL()
        fun getCurrentServerHost(): String = repository.getCurrentServerHost()

    }
}
