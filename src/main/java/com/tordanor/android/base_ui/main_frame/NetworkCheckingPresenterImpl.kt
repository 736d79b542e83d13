/*
 * Runs the wait-for-network flow. A check first waits until the current server can be reached,
 * then rebuilds the API mechanism and confirms with a real request, and each step is published
 * through connectionStateLiveData. Each attempt creates a new Handler that posts a timeout, which
 * cancels the check, and on success a delayed resume step. Resuming either refreshes the current
 * navigation item on login screens or asks the main frame presenter to log in again in the
 * background. State writes use LiveData.setValue, so starting and cancelling must run on the main
 * thread.
 */
package com.tordanor.android.base_ui.main_frame

import android.os.Handler
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.tordanor.android.base_core.LauncherUtils
import com.tordanor.android.base_core.domain.LOGIN_GROUP
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter.WaitNetworkScreenState
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_ABSENT
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_CHECKING
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_SHOW_CHECK_SUCCESSFUL
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter.WaitNetworkScreenState.HIDED
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter.WaitNetworkScreenState.RESUME_TO_WORK_WITH_REFRESH_DATA
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetworkCheckingPresenterImpl(val mainFramePresenterImpl: MainFramePresenterImpl) : NetworkCheckingPresenter {

    /**
     * Created new in startConnectionChecking on the calling thread's Looper, and set back to null
     * when an attempt finishes or is cancelled.
     */
    var connectionCheckingHandler: Handler? = null
    /**
     * This class resets it only on a successful check, so it grows across failed attempts in a
     * row; for example, three failed checks leave it at 3.
     */
    private var connectionTryingCount = 0
    /**
     * When true, a successful check hides the screen at once instead of showing success and
     * resuming work. Failed, background and cancelled attempts all leave it false.
     */
    private var isCheckingConnectInBackground = false
    /**
     * Posted as a timeout of LauncherUtils.MAX_BREAK_TIME_FOR_PING when a check starts, so a wait
     * that runs too long ends as a cancellation.
     */
    var cancelConnectionCoroutineRunnable = Runnable {
        cancelConnectionChecking()
    }
    val connectionStateLiveData = MutableLiveData(HIDED)
    var resumeToWorkRunnable = Runnable {
        connectionCheckingHandler = null
        resumeWorkWithRefreshDataIfNeeded()
    }

    override fun onReceiveOutSideEventListener(outSideEventManager: OutSideEventManager?) {
        when (outSideEventManager) {
            else -> {
                // Any outside event, including null, hides the screen only while it is in the
                // resume-with-refresh state; other states are left as they are.
                if (connectionStateLiveData.value == RESUME_TO_WORK_WITH_REFRESH_DATA) connectionStateLiveData.value = HIDED
            }
        }
    }

    override fun getServerUrl(): URL? {
        return mainFramePresenterImpl.getMainFrameNetworkCheckUseCase().getCurrentServerUrl()
    }

    override fun getServerHost(): String? {
        return mainFramePresenterImpl.getMainFrameNetworkCheckUseCase().getCurrentServerHost()
    }

    override fun getNetworkConnectionState(): LiveData<WaitNetworkScreenState> {
        return connectionStateLiveData
    }

    override fun onConnectionDetailsContinueWorking() {
        resumeWorkWithRefreshDataIfNeeded()
    }

    override suspend fun runCheckNetworkConnectionByRequest() = mainFramePresenterImpl.getMainFrameNetworkCheckUseCase().checkNetworkConnectionByRequest()

    override fun recreateApiMechanism() = mainFramePresenterImpl.getMainFrameNetworkCheckUseCase().recreateApiMechanism()

    override fun isCheckingConnectInBackground() = isCheckingConnectInBackground

    override fun setCheckingConnectInBackground(isCheckingConnectInBackground: Boolean) {
        this.isCheckingConnectInBackground = isCheckingConnectInBackground
    }

    override fun startConnectionChecking() {
        connectionCheckingHandler = Handler()
        increaseConnectionTryingCount()
        connectionStateLiveData.value = CONNECT_CHECKING
        mainFramePresenterImpl.getCoroutinesScope().launch(Dispatchers.Main) {
            connectionCheckingHandler?.postDelayed(cancelConnectionCoroutineRunnable, LauncherUtils.MAX_BREAK_TIME_FOR_PING.toLong())
            val success = withContext(Dispatchers.IO) {
                // Suspends on the IO dispatcher until the server can be reached or the wait gives
                // up. The host and URL must not be null here, or the non-null assertions throw
                // inside the coroutine.
                LauncherUtils.delayWhileNoConnection(
                    mainFramePresenterImpl.getSystemProvider(),
                    mainFramePresenterImpl.getMainFrameNetworkCheckUseCase().getCurrentServerHost()!!,
                    mainFramePresenterImpl.getMainFrameNetworkCheckUseCase().getCurrentServerUrl()!!
                )
            }
            // The timeout is removed as soon as the wait returns, so it cannot fire during the
            // later steps.
            connectionCheckingHandler?.removeCallbacks(cancelConnectionCoroutineRunnable)
            if (!success) {
                setCheckingConnectInBackground(false)
                connectionStateLiveData.value = CONNECT_ABSENT
                connectionCheckingHandler = null
                return@launch
            }
            // The API mechanism is rebuilt before the confirming request, so that request goes
            // through the recreated mechanism.
            recreateApiMechanism()
            val stillNotConnected: Boolean = withContext(Dispatchers.IO) {
                !runCheckNetworkConnectionByRequest()
            }
            if (stillNotConnected) {
                setCheckingConnectInBackground(false)
                connectionStateLiveData.value = CONNECT_ABSENT
            } else {
                clearConnectionTryingCount()
                connectionStateLiveData.value = CONNECT_SHOW_CHECK_SUCCESSFUL
                // A foreground check keeps the success state visible for
                // SHOW_NETWORK_CHECKING_SUCCESS_DELAY_MLS (2000 ms) before resuming. A background
                // check goes straight to HIDED.
                if (!isCheckingConnectInBackground()) {
                    connectionCheckingHandler?.postDelayed(resumeToWorkRunnable, SHOW_NETWORK_CHECKING_SUCCESS_DELAY_MLS)
                    return@launch
                } else {
                    connectionStateLiveData.value = HIDED
                    setCheckingConnectInBackground(false)
                }
            }
            connectionCheckingHandler = null
        }
    }

    override fun cancelConnectionChecking() {
        setCheckingConnectInBackground(false)
        connectionCheckingHandler?.removeCallbacks(resumeToWorkRunnable)
        connectionCheckingHandler?.removeCallbacks(cancelConnectionCoroutineRunnable)
        connectionCheckingHandler = null
        if (connectionStateLiveData.value == CONNECT_CHECKING ||
            connectionStateLiveData.value == CONNECT_SHOW_CHECK_SUCCESSFUL
        ) {
            // cancelChildren stops every child job of the shared presenter scope, not only this
            // check, and the state then drops to CONNECT_ABSENT. In HIDED or CONNECT_ABSENT only
            // the flag and callbacks are cleared.
            mainFramePresenterImpl.getCoroutinesScope().coroutineContext.cancelChildren()
            connectionStateLiveData.setValue(CONNECT_ABSENT)
        }
    }

    override fun getConnectionTryingCount() = connectionTryingCount

    override fun increaseConnectionTryingCount() {
        connectionTryingCount += 1
    }

    override fun clearConnectionTryingCount() {
        connectionTryingCount = 0
    }

    /**
     * Both branches hide the screen first. On a login-group screen the current item is recomputed
     * and posted back into the main frame model; on any other screen the session is restored
     * through reLoginInBg.
     */
    private fun resumeWorkWithRefreshDataIfNeeded() {
        val currentScreenLeaf = mainFramePresenterImpl.getMainFrameModel().value
        if (LOGIN_GROUP.contains(currentScreenLeaf?.navigationItem)) {
            connectionStateLiveData.value = HIDED
            mainFramePresenterImpl.getMainFrameModel().postValue(mainFramePresenterImpl.getMainFrameNetworkCheckUseCase().refreshCurrentNavigationItem())
        } else {
            connectionStateLiveData.value = HIDED
            mainFramePresenterImpl.reLoginInBg()
        }
    }
}
