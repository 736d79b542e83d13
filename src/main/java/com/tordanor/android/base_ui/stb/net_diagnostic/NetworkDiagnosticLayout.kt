/*
 * Runs a two-step network diagnostic on a set-top box screen and shows the device serial, MAC and
 * model beside it. Each step has an indicator that spins while pending, then becomes a check or a
 * warning mark. When the view becomes visible, startDiagnosticRunnable is posted with a one-second
 * delay. startDiagnostic then posts actionAfterConnectionChecking after 1.5 s. That runnable tests
 * device connectivity, then launches a coroutine that pings the server and sends a check request,
 * and hands the outcome to resolvePingResult, which ends in finishedDiagnostic. The coroutine
 * scope is lateinit and is set only by setNetworkCheckingPresenter, so that call must come before
 * the check path runs.
 */
package com.tordanor.android.base_ui.stb.net_diagnostic

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.main_frame.NetworkCheckingPresenter
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class NetworkDiagnosticLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Receives continue-button presses; it stays null until setNetworkDiagnosticEventListener is
     * called, and the click is then a no-op.
     */
    private var networkDiagnosticEventListener: NetworkDiagnosticEventListener? = null

    /**
     * Supplies the server host and URL, counts attempts and runs the check request;
     * startDiagnostic proceeds only when this and systemProvider are both non-null.
     */
    internal var netRepository: NetworkCheckingPresenter? = null

    /**
     * True means the settings screen: no attempt counting, no API recreation, and a successful run
     * ends on the refresh button. False ends on the continue button.
     */
    var isSettingsMode = true

    private val DELAY_BEFORE_DIAGNOSTIC_START = DateFormatUtils.ONE_SECOND

    private var systemProvider: SystemProvider? = null

    internal var connectionImage: AppCompatImageView? = null
    internal var connectionText: TextView? = null
    internal var connectionDescription: TextView? = null

    internal var pingImage: AppCompatImageView? = null
    private var pingText: TextView? = null
    private var pingDescription: TextView? = null

    private var reasonText: TextView? = null
    private var successfulText: TextView? = null
    private var successfulTextForSettingsMode: TextView? = null
    private var continueBtn: AppCompatButton? = null
    private var baseStbViewPainter: ViewsFabric.BaseStbViewPainter? = null

    private var refreshButton: AppCompatButton? = null

    /**
     * One animation instance is shared by both indicators; changeIcon starts it or clears it per
     * view.
     */
    private var rotateAnimation: RotateAnimation? = null

    /**
     * Built in init, posted on becoming visible and on refresh clicks, and removed when hidden.
     */
    private var startDiagnosticRunnable: Runnable? = null

    private lateinit var scope: CoroutineScope

    private var checkJob: Job? = null

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.stb_network_diagnostic, this, true)

        // The cast throws ClassCastException unless the application class is AppTordanor.
        systemProvider = (context.applicationContext as AppTordanor).appSystemProvider
        // Prefers the serial from app config and falls back to the provider's serial; the text is
        // null when there is no provider.
        view.findViewById<TextView>(R.id.stb_network_diagnostic_device_serial).text =
            systemProvider?.let { systemProvider?.getDeviceSerialFromAppConfig() ?: it.getSerial() }
        view.findViewById<TextView>(R.id.stb_network_diagnostic_device_mac).text = systemProvider?.getMacAddress()
        view.findViewById<TextView>(R.id.stb_network_diagnostic_device_caption).text = "${systemProvider?.getDeviceModel()} ${systemProvider?.getManufacturer()}"

        connectionImage = view.findViewById(R.id.stb_network_diagnostic_connection_indicator_image)
        connectionText = view.findViewById(R.id.stb_network_diagnostic_connection_indicator_text_view)
        connectionDescription = view.findViewById(R.id.stb_network_diagnostic_connection_indicator_description)

        pingImage = view.findViewById(R.id.stb_network_diagnostic_ping_indicator_image)
        pingText = view.findViewById(R.id.stb_network_diagnostic_ping_indicator_text_view)
        pingDescription = view.findViewById(R.id.stb_network_diagnostic_ping_indicator_description)

        reasonText = view.findViewById(R.id.stb_network_diagnostic_reason_description)
        successfulText = view.findViewById(R.id.stb_network_diagnostic_successful_description)
        successfulTextForSettingsMode = view.findViewById(R.id.stb_network_diagnostic_successful_settings_description)

        continueBtn = view.findViewById(R.id.stb_settings_network_diagnostic_button_continue)

        findViewById<AppCompatImageView>(R.id.stb_network_diagnostic_device_icon).apply {
            val drawable = context.getDrawable(R.drawable.ic_icon_computer)
            // mutate() gives this view its own drawable state, so later tinting does not leak into
            // other users of the same resource.
            drawable?.mutate()?.let {
                setImageDrawable(it)
            }
        }

        refreshButton = view.findViewById(R.id.stb_settings_network_diagnostic_button_refresh)
        refreshButton?.setOnClickListener {
            // Only a selected button reruns the check. finishedDiagnostic selects it and
            // startDiagnostic clears it, so clicks during a running check are ignored.
            if (refreshButton?.isSelected == true) {
                dropStateToBegin()
                refreshButton?.isSelected = false
                postDelayed(startDiagnosticRunnable, DELAY_BEFORE_DIAGNOSTIC_START)
            }
        }

        continueBtn?.setOnClickListener {
            networkDiagnosticEventListener?.onContinueWorkingBtnPress()
        }

        // A full turn about the icon's centre every 1600 ms, linear and repeating until
        // clearAnimation is called.
        rotateAnimation = RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f).apply {
            repeatMode = Animation.RESTART
            repeatCount = Animation.INFINITE
            duration = 1600
            interpolator = LinearInterpolator()
        }

        // Resets the indicators first, so a rerun starts from the neutral state and not from the
        // last result.
        startDiagnosticRunnable = Runnable {
            dropStateToBegin()
            startDiagnostic()
        }
    }

    fun getNetworkDiagnosticEventListener(): NetworkDiagnosticEventListener? {
        return networkDiagnosticEventListener
    }

    fun setNetworkDiagnosticEventListener(networkDiagnosticEventListener: NetworkDiagnosticEventListener?) {
        this.networkDiagnosticEventListener = networkDiagnosticEventListener
    }

    /**
     * Colours the refresh button with hover support and the continue button without it; a null
     * painter leaves the default colours.
     */
    fun setPainter(baseStbViewPainter: ViewsFabric.BaseStbViewPainter?) {
        this.baseStbViewPainter = baseStbViewPainter
        baseStbViewPainter?.paintTextColorFocusUnfocusHoveredAccentInButtons(refreshButton)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(continueBtn)
    }

    /**
     * Sends D-pad left to the given view and points up and down at the refresh button itself, so
     * vertical presses keep focus there.
     */
    fun setLeftFocus(forwardFocus: Int) {
        refreshButton?.nextFocusLeftId = forwardFocus
        refreshButton?.nextFocusUpId = refreshButton?.id ?: View.NO_ID
        refreshButton?.nextFocusDownId = refreshButton?.id ?: View.NO_ID
    }

    fun setNetworkCheckingPresenter(networkCheckingPresenter: NetworkCheckingPresenter?, scope: CoroutineScope) {
        netRepository = networkCheckingPresenter
        this.scope = scope
    }

    override fun onVisibilityChanged(changedView: View, changedVisibility: Int) {
        // Tests whether this view and all its ancestors are shown, and replaces any pending run
        // with a single new one.
        if (isShown) {
            removeCallbacks(startDiagnosticRunnable)
            removeCallbacks(actionAfterConnectionChecking)
            postDelayed(startDiagnosticRunnable, DELAY_BEFORE_DIAGNOSTIC_START)
        } else {
            // Drops both pending steps and resets the indicators, so a hidden view shows a fresh
            // state when it is shown again.
            removeCallbacks(startDiagnosticRunnable)
            removeCallbacks(actionAfterConnectionChecking)
            checkJob?.cancel()
            dropStateToBegin()
        }
    }

    /**
     * Swaps the icon, then either starts the shared spin or stops any running one, so a finished
     * indicator never keeps spinning.
     */
    internal fun changeIcon(imageView: AppCompatImageView?, iconId: Int, rotate: Boolean = false) {
        imageView?.setImageDrawable(context.getDrawable(iconId))

        if (rotate) {
            imageView?.startAnimation(rotateAnimation)
        } else {
            imageView?.clearAnimation()
        }
    }

    /**
     * Neutral state: grey dots and text, no failure or success texts, with the reason text and
     * refresh button shown.
     */
    private fun dropStateToBegin() {
        changeIcon(connectionImage, R.drawable.oval_shape)
        connectionText?.setTextColor(context.getColorFromAttr(R.attr.tv_theme_secondary_text_color))
        connectionDescription?.visibility = View.GONE

        changeIcon(pingImage, R.drawable.oval_shape)
        pingText?.setTextColor(context.getColorFromAttr(R.attr.tv_theme_secondary_text_color))
        pingDescription?.visibility = View.GONE

        reasonText?.visibility = View.VISIBLE
        refreshButton?.visibility = View.VISIBLE
        successfulText?.visibility = View.GONE
        successfulTextForSettingsMode?.visibility = View.GONE
        continueBtn?.visibility = View.GONE
    }

    private fun startDiagnostic() {
        // Deselects refresh, so clicks are ignored until finishedDiagnostic selects it again.
        refreshButton?.isSelected = false
        if (!isSettingsMode) {
            netRepository?.increaseConnectionTryingCount()
        }
        if (netRepository != null && systemProvider != null) {
            changeIcon(connectionImage, R.drawable.tv_ic_reload_text_secondary, true)
            // Keeps the connection spinner visible for 1.5 s before the real check runs.
            postDelayed(actionAfterConnectionChecking, 1500)
        } else {
            SPlog.e("Network", "Net repository didn't set!")
        }
    }

    // Checks the device network first, then pings the server and verifies it with a request
    private val actionAfterConnectionChecking =
            Runnable {
                // Both values are asserted non-null; a null host or URL throws here.
                val serverHost = netRepository!!.getServerHost()!!
                val serverUrl = netRepository!!.getServerUrl()!!
                // With no network, the connection description becomes visible, so
                // finishedDiagnostic returns early and leaves the refresh button in place.
                if (systemProvider == null || !systemProvider!!.isNetworkAvailable()) {
                    changeIcon(connectionImage, R.drawable.tv_ic_close_warning_18dp)
                    connectionText?.setTextColor(context.getColorFromAttr(R.attr.tv_theme_warning_text_color))
                    connectionDescription?.visibility = View.VISIBLE
                    finishedDiagnostic()
                } else {
                    changeIcon(connectionImage, R.drawable.tv_ic_check_secondary_text_24dp)
                    changeIcon(pingImage, R.drawable.tv_ic_reload_text_secondary, true)

                    // The coroutine runs on Main so indicator updates happen there; the ping and
                    // the request switch to IO.
                    checkJob?.cancel()
                    checkJob = scope.launch(Dispatchers.Main) {
                        val connectingResult = withContext(Dispatchers.IO) {
                            // A missing provider counts as a failed ping.
                            systemProvider?.pingConnectionForSure(serverHost, serverUrl) ?: false
                        }

                        // A failed ping stops here, so the check request is never sent.
                        if (!connectingResult) {
                            resolvePingResult(PING_REQUEST_RESULT.PING_FAIL)
                            return@launch
                        }

                        // Outside settings mode the API is recreated before the check request uses
                        // it.
                        if (!isSettingsMode) {
                            netRepository?.recreateApiMechanism()
                        }

                        val checkingResult = withContext(Dispatchers.IO) {
                            netRepository?.runCheckNetworkConnectionByRequest() ?: false
                        }

                        if (!checkingResult) {
                            resolvePingResult(PING_REQUEST_RESULT.REQUEST_FAIL)
                        } else {
                            resolvePingResult(PING_REQUEST_RESULT.CONNECT_OK)
                        }
                    }
                }
            }

    /**
     * Marks refresh as selected and hides the reason text. If either failure description is
     * showing it stops there, leaving the refresh button that dropStateToBegin made visible.
     * Otherwise it shows the success layout for the current mode.
     */
    internal fun finishedDiagnostic() {
        refreshButton?.isSelected = true
        reasonText?.visibility = View.GONE
        if (pingDescription?.visibility == View.VISIBLE || connectionDescription?.visibility == View.VISIBLE) {
            return
        }
        if (isSettingsMode) {
            // INVISIBLE rather than GONE keeps the hidden view's space, so the layout does not
            // shift between modes.
            successfulText?.visibility = View.INVISIBLE
            successfulTextForSettingsMode?.visibility = View.VISIBLE
            refreshButton?.visibility = View.VISIBLE
            continueBtn?.visibility = View.INVISIBLE
            // Focus is requested only while this view is visible, so a hidden layout never takes
            // focus.
            if (visibility == View.VISIBLE) {
                refreshButton?.requestFocus()
            }
        } else {
            successfulText?.visibility = View.VISIBLE
            successfulTextForSettingsMode?.visibility = View.INVISIBLE
            refreshButton?.visibility = View.INVISIBLE
            continueBtn?.visibility = View.VISIBLE
            if (visibility == View.VISIBLE) {
                continueBtn?.requestFocus()
            }
        }
    }

    /**
     * Sets the ping indicator from the result and always finishes. For example, REQUEST_FAIL gives
     * a warning icon, warning colour and the request text. Because pingDescription is then
     * visible, finishedDiagnostic stops before the success branch.
     */
    internal fun resolvePingResult(requestResult: PING_REQUEST_RESULT) {
        if (requestResult === PING_REQUEST_RESULT.CONNECT_OK) {
            changeIcon(pingImage, R.drawable.tv_ic_check_secondary_text_24dp)
        } else {
            changeIcon(pingImage, R.drawable.tv_ic_close_warning_18dp)
            pingText?.setTextColor(context.getColorFromAttr(R.attr.tv_theme_warning_text_color))
            pingDescription?.visibility = View.VISIBLE
            // PING_FAIL and REQUEST_FAIL share the warning look and differ only in this
            // description text.
            if (requestResult == PING_REQUEST_RESULT.PING_FAIL) {
                pingDescription?.setText(R.string.stb_network_diagnostic_ping_description_text)
            } else {
                pingDescription?.setText(R.string.stb_network_diagnostic_request_description_text)
            }
        }

        finishedDiagnostic()
    }

    /**
     * The three outcomes of the server step; only CONNECT_OK leads to the success layout.
     */
    internal enum class PING_REQUEST_RESULT {
        CONNECT_OK,
        PING_FAIL, REQUEST_FAIL
    }

    /**
     * Lets the host react when the user confirms a successful diagnostic with the continue button.
     */
    interface NetworkDiagnosticEventListener {
        fun onContinueWorkingBtnPress()
    }
}
