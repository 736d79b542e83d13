/*
 * Decides when to refresh cached TV and VOD content and clear old DRM licenses, using the current
 * and next navigation screens and a six-hour staleness window. Callers first hand a coroutine
 * scope, listener and device flag to initData, then call maintenanceOperation on navigation or
 * after relogin. That method checks state and screens, marks the run IN_PROGRESS and launches work
 * on Main. The work may clear the database when the package changed, runs the TV and VOD updates
 * concurrently on IO and awaits DRM cleanup. Both results then go to handleMaintenanceResult,
 * which notifies the listener. maintenanceState is the shared guard against overlapping runs.
 */
package com.tordanor.android.base_core.domain.maintenance

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.LOGIN_GROUP
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.main_frame.MainFrameRepository
import com.tordanor.android.base_core.qa.QAUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * maintenanceRepository may be null; then every stored time reads as 0, so each staleness check
 * reports maintenance as needed.
 */
class MaintenanceEngine(
        internal var mainFrameRepository: MainFrameRepository,
        internal var maintenanceRepository: MaintenanceRepository?
) {

    /**
     * Null until initData is called; all maintenance work is launched in this scope.
     */
    private var viewModeScope: CoroutineScope? = null

    private var maintenanceListener: MaintenanceListener? = null
    /**
     * Six times DateFormatUtils.ONE_HOUR, compared against differences of System.currentTimeMillis
     * values in isMaintenanceNeeded.
     */
    private val MAINTENANCE_INTERVAL: Long = DateFormatUtils.ONE_HOUR * 6
    /**
     * While IN_PROGRESS, maintenanceOperation returns at once, so runs never overlap.
     */
    var maintenanceState: MaintenanceState = MaintenanceState.DONE
        private set

    /**
     * Stays true until initData overrides it; it lets maintenance start while moving toward a
     * feature main screen.
     */
    private var isTvBox = true

    enum class MaintenanceState {
        IN_PROGRESS, DONE
    }

    fun initData(viewModeScope: CoroutineScope, maintenanceListener: MaintenanceListener?, isTvBox: Boolean) {
        this.viewModeScope = viewModeScope
        this.maintenanceListener = maintenanceListener
        this.isTvBox = isTvBox
    }

    private fun isFeatureMainScreen(navItem: NavigationItems?): Boolean =
            (navItem == NavigationItems.MOVIE_MAIN
                    || navItem == NavigationItems.LIVE_MAIN_SCREEN
                    || navItem == NavigationItems.CATCH_UP
                    || navItem == NavigationItems.TV_SHOW
                    || navItem == NavigationItems.EPG
                    || navItem == NavigationItems.HOME)

    private fun isMaintenancePossibleForScreen(currentNavItem: NavigationItems?, nextNavItem: NavigationItems?, isFirstMaintenanceAfterLogin: Boolean): Boolean {
        // Example: current MOVIE_MAIN and next null passes; current MOVIE_MAIN and next EPG passes
        // only on a TV box; a first run after login passes for any screens. ERROR as either screen
        // always vetoes, even after login.
        val currentPossible = ((isFeatureMainScreen(currentNavItem) && nextNavItem == null) || (isFeatureMainScreen(nextNavItem) && isTvBox) || isFirstMaintenanceAfterLogin)
                && currentNavItem != NavigationItems.ERROR && nextNavItem != NavigationItems.ERROR
        return currentPossible
    }

    internal fun isMaintenanceNeeded(lastTime: Long): Boolean {
        val currentTime = System.currentTimeMillis()
        // Strictly greater than: a last time of 0 is always stale, and an update five hours ago is
        // not.
        return currentTime - lastTime > MAINTENANCE_INTERVAL
    }

    internal fun maintenanceOperation(nextNavItem: NavigationItems?, currentNavItem: NavigationItems) {
        QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance called by ${if (nextNavItem == null) "onReloginFinished" else "moveToNavigationItem"}")
        QAUtils.onMaintenanceAction("Maintenance operation -> Check maintenance possibility for current screen $currentNavItem and next screen $nextNavItem")

        // Being on a login screen forces both TV and VOD updates, whatever their stored times.
        val isFirstMaintenanceAfterLogin = LOGIN_GROUP.contains(currentNavItem)

        if (maintenanceState == MaintenanceState.IN_PROGRESS || !isMaintenancePossibleForScreen(currentNavItem, nextNavItem, isFirstMaintenanceAfterLogin)) {
            return
        }

        QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance possibly for current screen $currentNavItem and next screen $nextNavItem.Check time possible.")

        val isVodMaintenanceNeeded = isMaintenanceNeeded(maintenanceRepository?.getLastVodUpdateDbTime()
                ?: 0) || isFirstMaintenanceAfterLogin

        val isTvMaintenanceNeeded = (isMaintenanceNeeded(maintenanceRepository?.getLastTVUpdateDbTime()
                ?: 0) || isFirstMaintenanceAfterLogin)

        if (isTvMaintenanceNeeded || isVodMaintenanceNeeded) {
            QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance started. Is maintenance possibly for tv part $isTvMaintenanceNeeded and for VOD $isVodMaintenanceNeeded..")
            // The state is set before the launch, so repeated calls made while the coroutine runs
            // are rejected.
            maintenanceState = MaintenanceState.IN_PROGRESS
            maintenanceListener?.onStart()
            viewModeScope?.launch(Dispatchers.Main) {
                // Cached content belongs to the previous package, so drop it before updating
                if (mainFrameRepository.getCurrentPackage() != null && mainFrameRepository.getCurrentPackage() != mainFrameRepository.getPreviousPackageName()) {
                    // The clear finishes before the updates below are started, so they refill an
                    // emptied database rather than racing with the clear.
                    withContext(Dispatchers.IO) {
                        QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance in progress.Clear db.")
                        maintenanceRepository?.clearDb()
                    }
                }

                // TV content is only worth updating if at least one channel-based feature is
                // enabled.
                val isChannelsFeaturesEnable = mainFrameRepository.isCatchupEnable() || mainFrameRepository.isEpgEnable() || mainFrameRepository.isTvEnable()
                val updateTv = async(Dispatchers.IO) {
                    // A skipped part yields a synthetic SUCCESS, so handleMaintenanceResult treats
                    // it like a completed update.
                    if (!isChannelsFeaturesEnable || !isTvMaintenanceNeeded) {
                        QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for TV not needed and set state success.")
                        return@async DataResult<Any>(requestStatus = RequestStatus.SUCCESS)
                    }

                    QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for tv started.")
                    return@async maintenanceRepository?.updateTvContent()
                }

                val updateVod = async(Dispatchers.IO) {
                    if (!mainFrameRepository.isVodEnable() || !isVodMaintenanceNeeded) {
                        QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for VOD not needed and set state success.")
                        return@async DataResult<Any>(requestStatus = RequestStatus.SUCCESS)
                    }
                    QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for VOD started.")
                    return@async maintenanceRepository?.updateVodContent()
                }

                // DRM cleanup uses the same six-hour window but its own stored time. It runs while
                // the TV and VOD jobs are already in flight, and its result is not reported.
                val isDrmMaintenanceNeeded = (maintenanceRepository?.getLastDrmLicensesClearTime() ?: 0L).let { isMaintenanceNeeded(it) }
                if (isDrmMaintenanceNeeded) {
                    val cleanDrm = async(Dispatchers.IO) {
                        QAUtils.onMaintenanceAction("Maintenance operation -> Maintenance for DRM started.")
                        return@async maintenanceRepository?.clearOldDrmLicensesKeyId()
                    }
                    cleanDrm.await()
                }

                // Both awaits finish before the results are handled, so the listener hears once
                // per run.
                val tvResponse = updateTv.await()
                val vodResponse = updateVod.await()
                handleMaintenanceResult(tvResponse, vodResponse)
                QAUtils.onMaintenanceAction("Maintenance operation ->  finish")
            }?.invokeOnCompletion { if (it != null) maintenanceState = MaintenanceState.DONE }
        }
    }

    /**
     * Both SUCCESS leads to DONE and onFinished. Otherwise the first ERROR found leads to DONE and
     * onFailed with that result; a missing result leads to DONE alone.
     */
    internal fun handleMaintenanceResult(tvResult: DataResult<Any>?, vodResult: DataResult<Any>?) {
        QAUtils.onMaintenanceAction("handleMaintenanceResult -> start")
        if (tvResult?.requestStatus == RequestStatus.SUCCESS && vodResult?.requestStatus == RequestStatus.SUCCESS) {
            QAUtils.onMaintenanceAction("handleMaintenanceResult -> Maintenance for all success.")
            maintenanceState = MaintenanceState.DONE
            maintenanceListener?.onFinished()
        } else {
            // TV is checked first: if both parts fail, only the TV result reaches onFailed.
            if (tvResult != null && tvResult.requestStatus is RequestStatus.ERROR) {
                QAUtils.onMaintenanceAction("handleMaintenanceResult -> Maintenance for tv not success.Reason ${(tvResult.requestStatus as? RequestStatus.ERROR)?.message}")
                maintenanceState = MaintenanceState.DONE
                maintenanceListener?.onFailed(tvResult)
            } else if (vodResult != null && vodResult.requestStatus is RequestStatus.ERROR) {
                QAUtils.onMaintenanceAction("handleMaintenanceResult -> Maintenance for vod not success.Reason ${(vodResult.requestStatus as? RequestStatus.ERROR)?.message}")
                maintenanceState = MaintenanceState.DONE
                maintenanceListener?.onFailed(vodResult)
            } else {
                maintenanceState = MaintenanceState.DONE
            }
        }
        QAUtils.onMaintenanceAction("handleMaintenanceResult ->  finish")
    }
}
