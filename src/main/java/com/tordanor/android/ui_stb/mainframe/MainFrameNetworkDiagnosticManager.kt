/*
 * Drives a full-screen network diagnostic overlay inflated into the main container. It shows
 * connecting, absent-connection and success panels, plus a details layout, according to the
 * network checking presenter's connection state. A lifecycle observer starts checking on start and
 * cancels it on stop. A LiveData observer maps each state to visibility, colors and a retry
 * countdown. Key presses are routed through processOnDispatchKey while the overlay is visible, and
 * selection moves between its buttons there. Errors passed to processInternalError can start a
 * connection check, and the overlay is closed when the presenter reports the HIDED or resume
 * state.
 */
package com.tordanor.android.ui_stb.mainframe

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.AnimationDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.LOGIN_GROUP
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.isPlayerItems
import com.tordanor.android.base_core.domain.main_frame.MainFrameModel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.decodeSampledBitmapFromResource
import com.tordanor.android.base_ui.common.SpamTimeRefresher
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.glidemodule.GlideRequest
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.main_frame.MainFramePresenter
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter
import com.tordanor.android.base_ui.picture_cache.PictureCacheManager
import com.tordanor.android.base_ui.stb.net_diagnostic.NetworkDiagnosticLayout
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getColorIdFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.ui_stb.R

import jp.wasabeef.glide.transformations.BlurTransformation

import kotlinx.coroutines.CoroutineScope

/**
 * Wires the overlay to the host through callbacks: refreshing data, hiding the navigation bar and
 * splash screen, opening Wi-Fi settings, and supplying the activity background resource id.
 * Construction inflates the overlay at once and registers both observers, so the container must be
 * ready when the instance is created.
 */
class MainFrameNetworkDiagnosticManager(
    private val mainContainer: ViewGroup,
    private var isRestarted: Boolean,
    private val lifecycleOwner: LifecycleOwner,
    viewFabric: ViewsFabric?,
    private val presenter: MainFramePresenter,
    private val viewModelScope: CoroutineScope,
    private val refreshScreenData: () -> Unit,
    private val activityBgResourceId: () -> Int,
    private val hideNavigationBar: () -> Unit,
    private val hideSplashScreen: () -> Unit,
    private val showWifiSettings: () -> Unit,
) {

    /**
     * Tells the key-dispatch caller what to do with an event. NO_PROCESSED means this manager
     * ignored it, while the other two values carry the result that processOnDispatchKey chose.
     */
    enum class ProcessOnDispatchKeyResult {
        RETURN_TRUE, RETURN_FALSE, NO_PROCESSED
    }

    private var waitConnectionScreen: View? = null
    private var connectingStateGroup: View? = null
    private var absentConnectStateGroup: Group? = null
    private var successConnectionStateGroup: View? = null
    private var connectBgImgView: View? = null

    private var connectTryAgainBtn: Button? = null
    private var connectDetailsBtn: Button? = null
    private var connectSettingsBtn: Button? = null

    private var stbNetworkDetailsLayout: NetworkDiagnosticLayout? = null

    private var wifiConnectionAnime: AppCompatImageView? = null
    private var wifiConnectionSign: ImageView? = null
    private var wifiConnectionStateMessage: TextView? = null

    private var wifiConnectionAbsentMessage: TextView? = null
    private var connectRetryingMessage: TextView? = null

    private var wifiConnectSuccesAnim: AppCompatImageView? = null
    private var wifiReadyMessage: TextView? = null

    /**
     * Countdown shown in the retry message. It is created only on the first or second
     * absent-connection attempt. It is stopped on every state change, on Enter in the absent panel
     * and when the overlay closes.
     */
    private var newTryConnectDellayTimeRefresher: SpamTimeRefresher? = null

    /**
     * Converts the resource percentage to an 8-bit alpha. A resource value of 80 gives 80 * 255 *
     * 0.01 = 204.
     */
    private val WAIT_CONNECTION_SCREEN_ALPHA =
        (mainContainer.context.resources.getInteger(R.integer.stb_network_checking_connection_screen_transparent_in_percent) * 255 * 0.01).toInt()

    init {
        setupNetworkConnectCheckingScreen(lifecycleOwner, viewFabric)
    }

    /**
     * Removes the current overlay root and inflates a fresh one, which rebinds every view field
     * and repaints the buttons. Background and text colors are not reapplied here. They are set
     * the next time the observer finds the overlay hidden.
     */
    internal fun reDrawWaitingConnectScreen(viewFabric: ViewsFabric?) {
        mainContainer.removeView(waitConnectionScreen)
        initWaitingConnectScreen(viewFabric)
    }

    internal fun changeNetworkDetailsBG(bg: Drawable) {
        stbNetworkDetailsLayout?.let {
            ViewCompat.setBackground(it, bg)
        }
    }

    /**
     * Reapplies the painter's focus, unfocus and select text colors to all three buttons and hands
     * the same painter to the details layout. A null fabric skips the buttons and passes null to
     * setPainter.
     */
    internal fun paintConnectScreenButtons(viewFabric: ViewsFabric?) {
        viewFabric?.stbBaseViewPainter?.paintTextColorFocusUnfocusSelectInButtons(connectTryAgainBtn)
        viewFabric?.stbBaseViewPainter?.paintTextColorFocusUnfocusSelectInButtons(connectDetailsBtn)
        viewFabric?.stbBaseViewPainter?.paintTextColorFocusUnfocusSelectInButtons(connectSettingsBtn)
        stbNetworkDetailsLayout?.setPainter(viewFabric?.stbBaseViewPainter)
    }

    /**
     * Returns true when the error is consumed here. That happens while the overlay is in an
     * enabled checking state, which returns before logging, or for the four network-type errors,
     * which also start a foreground check. Any other error, including a null result or a non-ERROR
     * status, returns false after logging and reporting.
     */
    internal fun processInternalError(dataResult: DataResult<*>?): Boolean {
        val error = dataResult?.requestStatus as? RequestStatus.ERROR

        if (isNetworkCheckingStateIsEnabled(presenter.getNetworkCheckingPresenter().networkConnectionState.value)) return true
        SPlog.d("ErrorProcessor", " error ${error?.internalError?.name} " + "" + presenter.isNeedLogin())

        // Only a present throwable is reported. Errors without one are still routed by their
        // internalError below.
        error?.throwable?.let { FirebaseCrashlytics.getInstance().recordException(it) }

        when (error?.internalError) {
            InternalErrorResult.NETWORK_EXCEPTION, InternalErrorResult.NO_INTERNET_CONNECTION, InternalErrorResult.NO_SERVER_PING, InternalErrorResult.SOCKET_TIME_OUT -> {
                startCheckConnectionIfNeeded()
                return true
            }
            else -> {}
        }
        return false
    }

    /**
     * Handles keys only while the overlay root is visible. F4 is always passed through. Every
     * other key that reaches the end of this method is reported as RETURN_TRUE, so unhandled keys
     * and key-up events are swallowed while the overlay shows.
     */
    internal fun processOnDispatchKey(
        event: KeyEvent,
        showExitDialog: () -> Unit
    ): ProcessOnDispatchKeyResult {
        if (waitConnectionScreen?.visibility != View.VISIBLE || event.keyCode == KeyEvent.KEYCODE_F4) {
            return ProcessOnDispatchKeyResult.NO_PROCESSED
        }

        // Details layout branch. Back acts only on key-up. Up to five tries, Back returns to the
        // absent panel; after more than five, the absent panel is not offered and the exit dialog
        // opens instead, matching the observer's rule of showing details once the count passes 5.
        if (stbNetworkDetailsLayout?.visibility == View.VISIBLE) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        if (presenter.getNetworkCheckingPresenter().connectionTryingCount <= 5) {
                            hideNetworkDetailsLayout()
                            showNetworkWaitScreenAbsentConnectionGroup()
                        } else {
                            showExitDialog()
                        }
                    }
                }

                // Enter or center with focus inside the details layout yields RETURN_FALSE rather
                // than RETURN_TRUE. Every other key while the details show yields RETURN_TRUE.
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> if (stbNetworkDetailsLayout?.hasFocus() == true) {
                    return ProcessOnDispatchKeyResult.RETURN_FALSE
                }
            }

            return ProcessOnDispatchKeyResult.RETURN_TRUE
        }

        // Absent-connection panel branch, acting on key-down only. Left and right move the
        // selection, Back opens the exit dialog, and Enter acts on whichever button is selected.
        if (absentConnectStateGroup?.visibility == View.VISIBLE && event.action == KeyEvent.ACTION_DOWN) {
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    showExitDialog()
                    return ProcessOnDispatchKeyResult.RETURN_TRUE
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    selectConnectButtons(false)
                    return ProcessOnDispatchKeyResult.RETURN_TRUE
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    selectConnectButtons(true)
                    return ProcessOnDispatchKeyResult.RETURN_TRUE
                }
                KeyEvent.KEYCODE_DPAD_CENTER, KeyEvent.KEYCODE_ENTER -> {
                    // The countdown is stopped and its text replaced before acting, so an
                    // automatic retry cannot fire on top of the user's choice.
                    newTryConnectDellayTimeRefresher?.stopTimer()
                    connectRetryingMessage?.text =
                        mainContainer.context.getString(R.string.stb_wify_connect_retry_and_reboot_text)

                    // Falls through to Wi-Fi settings when neither Try again nor Details is
                    // selected. That happens when the Settings button holds the selection, which
                    // occurs only in launcher mode.
                    if (connectTryAgainBtn?.isSelected == true) {
                        startCheckConnectionIfNeeded()
                    } else if (connectDetailsBtn?.isSelected == true) {
                        showNetworkWaitScreenDetails()
                    } else {
                        showWifiSettings()
                    }
                }
            }
        }

        return ProcessOnDispatchKeyResult.RETURN_TRUE
    }

    /**
     * A launcher, or a start while the state is CONNECT_ABSENT, runs a foreground check that shows
     * the overlay. Otherwise the check runs in the background, and the observer keeps the overlay
     * hidden while it does.
     */
    private fun onStart() {
        if (presenter.isLauncher())
            startCheckConnectionIfNeeded()
        else if (presenter.getNetworkCheckingPresenter().networkConnectionState.value == NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_ABSENT) {
            startCheckConnectionIfNeeded()
        } else {
            startCheckConnectionIfNeeded(true)
        }
    }

    /**
     * Cancels any running check and closes the overlay. Closing also resets the presenter's try
     * count, so the retry thresholds start over after the app returns.
     */
    private fun onStop() {
        isRestarted = true
        presenter.getNetworkCheckingPresenter().cancelConnectionChecking()
        closeWaitConnectionScreen()
    }

    /**
     * Shows the details layout and moves focus into it, so that key events reach its own controls.
     */
    internal fun showNetworkDetailsLayout() {
        stbNetworkDetailsLayout?.visibility = View.VISIBLE
        stbNetworkDetailsLayout?.requestFocus()
    }

    internal fun hideNetworkDetailsLayout() {
        stbNetworkDetailsLayout?.visibility = View.GONE
    }

    /**
     * Inflates the overlay into mainContainer and binds its views. Most lookups go through the
     * container, so they depend on these ids being unique within it. Both animated drawables are
     * started here, once per inflation.
     */
    private fun initWaitingConnectScreen(viewFabric: ViewsFabric?) {
        waitConnectionScreen = LayoutInflater.from(mainContainer.context)
            .inflate(R.layout.stb_wait_checking_connection_screen, mainContainer, true)

        // The details layout is put into non-settings mode and given the shared presenter and
        // scope. Its Continue working button forwards to the presenter, which then drives the
        // state that closes the overlay.
        stbNetworkDetailsLayout = mainContainer.findViewById(R.id.stb_wifi_connect_network_details_view)
        stbNetworkDetailsLayout?.isSettingsMode = false
        stbNetworkDetailsLayout?.setNetworkCheckingPresenter(
            presenter.getNetworkCheckingPresenter(),
            viewModelScope
        )
        stbNetworkDetailsLayout?.setNetworkDiagnosticEventListener(object : NetworkDiagnosticLayout.NetworkDiagnosticEventListener {
            override fun onContinueWorkingBtnPress() {
                presenter.getNetworkCheckingPresenter().onConnectionDetailsContinueWorking()
            }
        })

        // inflate() with attachToRoot returns the container, so the screen root is looked up explicitly
        waitConnectionScreen = mainContainer.findViewById(R.id.stb_delay_connection_screen)

        connectingStateGroup = mainContainer.findViewById(R.id.stb_wifi_connecting_state)
        connectBgImgView = mainContainer.findViewById(R.id.stb_wifi_connect_bg)

        connectSettingsBtn = mainContainer.findViewById(R.id.stb_wifi_absent_network_settings_btn)
        absentConnectStateGroup = mainContainer.findViewById(R.id.stb_wifi_absent_connection_state)

        // The Settings button exists only in launcher mode. It is made visible and added to the
        // absent group's referenced views, or hidden and removed, so the group's visibility
        // toggles never reveal it on non-launcher builds.
        val isLauncher = (mainContainer.context.applicationContext as AppTordanor).appSystemProvider.isLauncher()

        if (isLauncher) {
            connectSettingsBtn?.visibility = View.VISIBLE
            absentConnectStateGroup?.addView(connectSettingsBtn)
        } else {
            connectSettingsBtn?.visibility = View.GONE
            absentConnectStateGroup?.removeView(connectSettingsBtn)
        }

        wifiConnectionAbsentMessage = waitConnectionScreen?.findViewById(R.id.stb_wifi_connection_absent_msg)
        wifiConnectionAnime = waitConnectionScreen?.findViewById(R.id.stb_wifi_connecting_sign)
        (wifiConnectionAnime?.drawable as? AnimationDrawable)?.start()
        wifiConnectionSign = waitConnectionScreen?.findViewById(R.id.stb_wifi_absent)
        wifiConnectionStateMessage = waitConnectionScreen?.findViewById(R.id.stb_wifi_connecting_state_msg)

        wifiConnectSuccesAnim = waitConnectionScreen?.findViewById(R.id.stb_wifi_connect_ready_sign)
        (wifiConnectSuccesAnim?.drawable as? AnimationDrawable)?.start()
        wifiReadyMessage = waitConnectionScreen?.findViewById(R.id.stb_wifi_connect_ready_msg)

        successConnectionStateGroup = mainContainer.findViewById(R.id.stb_wifi_success_connection_state)

        connectTryAgainBtn = mainContainer.findViewById(R.id.stb_wifi_absent_try_again_btn)
        connectDetailsBtn = mainContainer.findViewById(R.id.stb_wifi_absent_details_btn)
        // Painting happens after all three buttons are bound, because paintConnectScreenButtons
        // reads the fields.
        paintConnectScreenButtons(viewFabric)

        connectRetryingMessage = mainContainer.findViewById(R.id.stb_wifi_retrying_message)
    }

    /**
     * Инициализирует экран состояния подключения и подписывается на изменения этого состояния.
     */
    private fun setupNetworkConnectCheckingScreen(
        lifecycleOwner: LifecycleOwner,
        viewFabric: ViewsFabric?
    ) {
        initWaitingConnectScreen(viewFabric)

        lifecycleOwner.lifecycle.addObserver(
            object : LifecycleEventObserver {
                override fun onStateChanged(
                    source: LifecycleOwner,
                    event: Lifecycle.Event
                ) {
                    if (event == Lifecycle.Event.ON_START) {
                        onStart()
                    } else if (event == Lifecycle.Event.ON_STOP) {
                        onStop()
                    }
                }
            }
        )

        // Every state change first checks background mode. A background check only hides the
        // overlay and returns, so no panel, timer or splash change happens for it.
        presenter.getNetworkCheckingPresenter().networkConnectionState.observe(lifecycleOwner,
            { state ->
                if (presenter.getNetworkCheckingPresenter().isCheckingConnectInBackground) {
                    waitConnectionScreen?.visibility = View.GONE

                    return@observe
                }

                hideNavigationBar.invoke()

                hideNetworkDetailsLayout()

                newTryConnectDellayTimeRefresher?.stopTimer()

                // Colors are recomputed only when the overlay is currently hidden, that is, when
                // it is about to appear. Transitions between panels of an already visible overlay
                // keep the existing colors.
                if (waitConnectionScreen?.visibility == View.GONE) {
                    (presenter.getMainFrameModel().value as? MainFrameModel)?.let {
                        setUpNetworkScreenColors(it)
                    }
                }

                // Only enabled states show the overlay. It is brought to the front because it
                // shares the container with other content, and the splash screen is dismissed so
                // it does not cover the overlay.
                if (isNetworkCheckingStateIsEnabled(state)) {
                    waitConnectionScreen?.visibility = View.VISIBLE
                    waitConnectionScreen?.bringToFront()

                    hideSplashScreen.invoke()
                }

                when (state) {
                    NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_CHECKING -> {
                        showNetworkWaitScreenConnectingGroup()
                    }
                    // Try count decides the absent view. Above 5, the details layout replaces the
                    // panels. At 1 or less, a countdown is armed with startTimer(10L), and when it
                    // finishes it starts a new check by itself. From 2 to 5, only the static retry
                    // text is shown, and the user must retry by hand.
                    NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_ABSENT -> {
                        if (presenter.getNetworkCheckingPresenter().connectionTryingCount > 5) {
                            showNetworkDetailsLayout()
                            hideAllWaitScreenGroups()
                        } else {
                            showNetworkWaitScreenAbsentConnectionGroup()
                            selectOnlyTryAgainBtn()

                            if (presenter.getNetworkCheckingPresenter().connectionTryingCount <= 1) {
                                connectRetryingMessage?.let {
                                    // A new refresher is built on each early failure. It depends
                                    // on connectRetryingMessage being bound; without that view,
                                    // startTimer is called on whatever refresher the field still
                                    // holds.
                                    newTryConnectDellayTimeRefresher = SpamTimeRefresher(
                                        it,
                                        mainContainer.context.getString(R.string.stb_wify_connect_retry_with_sec),
                                        mainContainer.context.getString(R.string.stb_wify_connect_retry_with_minutes),
                                        mainContainer.context.getString(R.string.stb_wify_connect_retry_with_hours),
                                        mainContainer.context.getString(R.string.stb_wify_connect_retry_and_reboot_text),
                                        object : SpamTimeRefresher.OnBlockSpamTimeFinished {
                                            override fun onFinished() {
                                                startCheckConnectionIfNeeded()
                                            }
                                        })
                                }

                                newTryConnectDellayTimeRefresher?.startTimer(10L)
                            } else {
                                connectRetryingMessage?.text =
                                    mainContainer.context.getString(R.string.stb_wify_connect_retry_and_reboot_text)
                            }
                        }
                    }
                    NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_SHOW_CHECK_SUCCESSFUL -> {
                        showNetworkWaitScreenSuccesConnectionGroup()
                    }
                    // Data is refreshed before the overlay closes, so screens reload once
                    // connectivity returns. Closing also clears the try count.
                    NetworkCheckingPresenter.WaitNetworkScreenState.RESUME_TO_WORK_WITH_REFRESH_DATA -> {
                        refreshScreenData.invoke()

                        closeWaitConnectionScreen()
                    }
                    NetworkCheckingPresenter.WaitNetworkScreenState.HIDED -> {
                        closeWaitConnectionScreen()
                    }
                }
            })
    }

    internal fun showNetworkWaitScreenSuccesConnectionGroup() {
        connectingStateGroup?.visibility = View.GONE
        absentConnectStateGroup?.visibility = View.GONE
        successConnectionStateGroup?.visibility = View.VISIBLE
    }

    internal fun showNetworkWaitScreenConnectingGroup() {
        connectingStateGroup?.visibility = View.VISIBLE
        absentConnectStateGroup?.visibility = View.GONE
        successConnectionStateGroup?.visibility = View.GONE
    }

    internal fun showNetworkWaitScreenAbsentConnectionGroup() {
        connectingStateGroup?.visibility = View.GONE
        absentConnectStateGroup?.visibility = View.VISIBLE
        successConnectionStateGroup?.visibility = View.GONE
    }

    /**
     * Resets the selection to Try again each time the absent panel appears, so Enter defaults to
     * retrying.
     */
    internal fun selectOnlyTryAgainBtn() {
        connectTryAgainBtn?.isSelected = true
        connectDetailsBtn?.isSelected = false
        connectSettingsBtn?.isSelected = false
    }

    /**
     * In launcher mode, right cycles Try again to Details to Settings and back to Try again; left
     * cycles the opposite way. If nothing is selected, the else branches select Try again for
     * right and Details for left. Without the launcher there are only two buttons: right selects
     * Details and left selects Try again.
     */
    private fun selectConnectButtons(isRightKeyPressed: Boolean) {
        val tryAgainSelected = connectTryAgainBtn?.isSelected ?: false
        val detailsSelected = connectDetailsBtn?.isSelected ?: false

        val isLauncher = (mainContainer.context.applicationContext as AppTordanor).appSystemProvider.isLauncher()

        if (isLauncher) {
            if (isRightKeyPressed) {
                if (tryAgainSelected) {
                    connectTryAgainBtn?.isSelected = false
                    connectDetailsBtn?.isSelected = true
                } else if (detailsSelected) {
                    connectDetailsBtn?.isSelected = false
                    connectSettingsBtn?.isSelected = true
                } else {
                    connectSettingsBtn?.isSelected = false
                    connectTryAgainBtn?.isSelected = true
                }
            } else {
                if (tryAgainSelected) {
                    connectTryAgainBtn?.isSelected = false
                    connectSettingsBtn?.isSelected = true
                } else if (detailsSelected) {
                    connectDetailsBtn?.isSelected = false
                    connectTryAgainBtn?.isSelected = true
                } else {
                    connectSettingsBtn?.isSelected = false
                    connectDetailsBtn?.isSelected = true
                }
            }
        } else {
            connectTryAgainBtn?.isSelected = !isRightKeyPressed
            connectDetailsBtn?.isSelected = isRightKeyPressed
        }
    }

    private fun showNetworkWaitScreenDetails() {
        showNetworkDetailsLayout()

        hideAllWaitScreenGroups()
    }

    internal fun hideAllWaitScreenGroups() {
        connectingStateGroup?.visibility = View.GONE
        absentConnectStateGroup?.visibility = View.GONE
        successConnectionStateGroup?.visibility = View.GONE
    }

    /**
     * Full teardown of the overlay: stops the countdown, hides the details layout and all panels,
     * hides the root and resets the presenter's try count. The lifecycle stop and the HIDED and
     * resume states all route through here.
     */
    internal fun closeWaitConnectionScreen() {
        newTryConnectDellayTimeRefresher?.stopTimer()

        hideNetworkDetailsLayout()
        hideAllWaitScreenGroups()
        waitConnectionScreen?.visibility = View.GONE

        presenter.getNetworkCheckingPresenter().clearConnectionTryingCount()
    }

    /**
     * Chooses the text color and background from the current navigation item. Login screens use
     * the secondary text color over the activity background. Player items use translucent black,
     * and all other screens use a translucent theme color. Both translucent backgrounds use
     * WAIT_CONNECTION_SCREEN_ALPHA.
     */
    internal fun setUpNetworkScreenColors(mainFrame: MainFrameModel) {
        val textColor: Int
        val bgDrawable: Drawable?

        if(LOGIN_GROUP.contains(mainFrame.navigationItem)) {
            textColor = mainContainer.context.getColorFromAttr(R.attr.tv_theme_secondary_text_color)
            // On login screens a cached picture is used directly. If none is cached, bgDrawable
            // stays null, so the synchronous assignment below is skipped and the Glide callback
            // sets the background later.
            bgDrawable = PictureCacheManager.get(activityBgResourceId())
            if (bgDrawable == null) {
                // No cached background yet: load a blurred, downsampled one asynchronously
                val request: GlideRequest<Drawable> = GlideApp.with(mainContainer.context).asDrawable()
                // The resource is decoded at 960 by 540, then blurred with radius 50 and sampling
                // 3. The result is applied to whatever overlay root is bound when loading
                // finishes.
                request.load(decodeSampledBitmapFromResource(mainContainer.context.resources, activityBgResourceId(), 960, 540))
                    .apply(RequestOptions.bitmapTransform(BlurTransformation(50, 3)))
                    .into(object : CustomTarget<Drawable>() {
                        override fun onResourceReady(resource: Drawable, transition: Transition<in Drawable>?) {
                            waitConnectionScreen?.let {
                                ViewCompat.setBackground(it, resource)
                            }
                        }

                        // Nothing is held from the loaded drawable, so there is nothing to release
                        // when the load is cleared.
                        override fun onLoadCleared(placeholder: Drawable?) {}
                    })
            }
        } else if(isPlayerItems(mainFrame.navigationItem)) {
            textColor = mainContainer.context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_in_buttons_text_color)
            bgDrawable = ColorDrawable(Color.BLACK).also {
                it.alpha = WAIT_CONNECTION_SCREEN_ALPHA
            }
        } else {
            textColor = mainContainer.context.getColorFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_in_buttons_text_color)
            val color = ContextCompat.getColor(mainContainer.context, mainContainer.context.getColorIdFromAttr(com.tordanor.android.base_ui.R.attr.tv_theme_unique_4_color))
            bgDrawable = ColorDrawable(color).also {
                it.alpha = WAIT_CONNECTION_SCREEN_ALPHA
            }
        }

        setNetworkScreenViewColors(textColor)

        bgDrawable?.let {
            waitConnectionScreen?.background = it
        }

    }

    /**
     * A ColorStateList with one empty state set matches every view state. All icons are therefore
     * tinted with the single text color regardless of focus or press.
     */
    private fun setNetworkScreenViewColors(textColor: Int) {
        wifiConnectionStateMessage?.setTextColor(textColor)

        val colorStateList = ColorStateList(arrayOf(IntArray(0)), intArrayOf(textColor))
        wifiConnectSuccesAnim?.imageTintList = colorStateList
        wifiConnectionAnime?.imageTintList = colorStateList
        wifiConnectionSign?.imageTintList = colorStateList
        wifiConnectionAbsentMessage?.setTextColor(textColor)
        wifiReadyMessage?.setTextColor(textColor)
        connectRetryingMessage?.setTextColor(textColor)
    }

    /**
     * Skips a new start while a check is already in CONNECT_CHECKING, so repeated errors or key
     * presses do not stack checks. The background flag is set before starting because the observer
     * reads it on the very next state.
     */
    private fun startCheckConnectionIfNeeded(isCheckingConnectInBackground: Boolean = false) {
        if (presenter.getNetworkCheckingPresenter().networkConnectionState.value == NetworkCheckingPresenter.WaitNetworkScreenState.CONNECT_CHECKING) {
            return
        }

        presenter.getNetworkCheckingPresenter().setCheckingConnectInBackground(isCheckingConnectInBackground)
        presenter.getNetworkCheckingPresenter().startConnectionChecking()
    }

    /**
     * Public form of the check that reads the presenter's current state.
     */
    fun isNetworkCheckingStateIsEnabled(): Boolean {
        return isNetworkCheckingStateIsEnabled(presenter.getNetworkCheckingPresenter().networkConnectionState.value)
    }

    /**
     * HIDED and RESUME_TO_WORK_WITH_REFRESH_DATA are never enabled. Every other state, including a
     * null value before the LiveData has one, counts as enabled only while the check is not
     * running in the background.
     */
    internal fun isNetworkCheckingStateIsEnabled(waitNetworkScreenState: NetworkCheckingPresenter.WaitNetworkScreenState?): Boolean {
        return when (waitNetworkScreenState) {
            NetworkCheckingPresenter.WaitNetworkScreenState.HIDED -> return false
            NetworkCheckingPresenter.WaitNetworkScreenState.RESUME_TO_WORK_WITH_REFRESH_DATA -> return false
            else -> presenter.getNetworkCheckingPresenter().isCheckingConnectInBackground == false
        }
    }
}
