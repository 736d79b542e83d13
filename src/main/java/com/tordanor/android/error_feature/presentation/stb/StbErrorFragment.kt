/*
 * Shows the set-top-box error screen and routes the user back into the login flow. onViewCreated
 * reads the error details from the fragment arguments, fills the title and message, and then draws
 * an ErrorScreenModel from the view model. That model decides between the full-screen no-internet
 * cover and the regular error content, along with which buttons appear. Connection state is
 * checked twice: a fast synchronous check chooses the first model, and CheckConnectionAsyncTask
 * later reports back through onConnectionCheckFinished to redraw. A spam-block error replaces the
 * message with a countdown whose end also redraws.
 */
package com.tordanor.android.error_feature.presentation.stb

import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.AppCompatButton
import androidx.lifecycle.ViewModelProvider

import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.announcement.Announcement
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.formAnnouncementMessage
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.ErrorMessageUtils
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.SpamTimeRefresher
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.error_core.Entity.ErrorScreenModel
import com.tordanor.android.error_feature.R
import com.tordanor.android.error_feature.presentation.CheckConnectionAsyncTask
import com.tordanor.android.error_feature.presentation.stb.di.StbErrorFragmentSubcomponent
import com.tordanor.android.error_feature.presenter.di.ErrorSubComponent

import okhttp3.HttpUrl

class StbErrorFragment : StbBaseMvvmFragment<StbErrorViewModel>() {

    /**
     * Assigned in initPainters, so it stays null until onViewCreated; the button painting calls
     * use ?. and do nothing while it is null.
     */
    private var baseStbViewPainter: ViewsFabric.BaseStbViewPainter? = null

    /**
     * Assigned in onViewCreated and used by drawErrorModel without null checks, so drawErrorModel
     * must only run once the view has been created.
     */
    private lateinit var tryAgainBtn: AppCompatButton
    private lateinit var changePidBtn: AppCompatButton
    private lateinit var changeCredentialBtn: AppCompatButton

    lateinit var errorMessageTV: TextView
    private var macTV: TextView? = null
    private var serialTV: TextView? = null

    private var errorContent: View? = null
    internal var noInternetImg: View? = null
    internal var noInternetProgress: View? = null
    private var noInternetTryAgainBtn: AppCompatButton? = null
    private var noInternetTryAgainTextView: View? = null

    private var appIconImg: ImageView? = null
    private var messageTitleTV: TextView? = null
    private var noConnection: TextView? = null
    private var noInternetCover: View? = null

    /**
     * Created only when the fast network check passes; onDestroyView cancels it and clears it.
     */
    private var connectionAsyncTask: CheckConnectionAsyncTask? = null
    /**
     * Initialised only on the SPAM_BLOCK path, so it must not be read on other paths.
     */
    private lateinit var spamTimeRefresher: SpamTimeRefresher

    override fun getFragmentNavigationItemIdentification() = NavigationItems.ERROR

    override fun provideViewModel() = ViewModelProvider(this, viewModelFactory).get(StbErrorViewModel::class.java)

    override fun provideLayoutId() = R.layout.stb_error_fragment

    /**
     * Key events are ignored here; the manager only reports ERROR as the current item and is
     * handed to the router when a router exists.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onKeyEvent(keyEvent: KeyEvent, keyCode: Int) {}
        }
        outSideEventManager?.let { router?.setOutSideEventListener(it) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate so that injected fields such as viewModelFactory
        // are already set when the base fragment's creation code runs.
        val subComponent: StbErrorFragmentSubcomponent = ((activity?.application as AppTordanor).subComponents.errorComponent as ErrorSubComponent).provideStbComponent() as StbErrorFragmentSubcomponent
        subComponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before the paintTextColorFocusUnfocusAccentInButtons calls below, or
        // baseStbViewPainter would still be null and no button would be painted.
        initPainters()

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true)

        val message = arguments?.getString("message")
        val announcement = arguments?.getParcelable<Announcement>("ERROR_KEY_ANNOUNCEMENTS")
        @Suppress("UNCHECKED_CAST")
        val announcementTokens = (arguments?.getSerializable("ERROR_KEY_ANNOUNCEMENTS_TOKENS")) as? Map<String, String>
        val throwable = arguments?.getSerializable("throwable") as? Throwable
        var errorHttpCode = arguments?.getString("receivedHTTPErrorCode")
        val errorServerCode = arguments?.getString("receivedServerErrorCode")
        val internalErrorResult = arguments?.getSerializable("InternalErrorResult") as? InternalErrorResult
        // Logs every argument received, including nulls, before any of them is used.
        SPlog.d("ERROR", " message $message throwable $throwable errorHttpCode $errorHttpCode errorServerCode $errorServerCode internalErrorResult $internalErrorResult" + "announcement " + announcement)

        viewFabric.getStbTextViewPainter()
        viewFabric.getStbSecondaryTextViewPainter()
        noInternetCover = view.findViewById(R.id.stb_error_fragment_no_internet)
        noInternetImg = view.findViewById(R.id.stb_error_icon_no_internet)
        noInternetProgress = view.findViewById(R.id.stb_error_progress_no_internet)
        // Starting state of the no-internet cover: the icon is shown and the progress indicator is
        // hidden.
        noInternetImg?.visibility = View.VISIBLE
        noInternetProgress?.visibility = View.INVISIBLE

        errorContent = view.findViewById(R.id.stb_error_content_container)
        noInternetTryAgainBtn = view.findViewById(R.id.stb_error_no_internet_try_again)
        noInternetTryAgainBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                SPlog.d("Error", " tryAgainBtn onClick ")

                // If the fast check now passes, the user is sent back to the start of login;
                // otherwise the screen stays put and only shows activity.
                if (viewModel.getUseCase().fastNetworkConnectionCheck()) {
                    router?.moveTo(NavigationItems.LOGIN_BEGIN, false)
                } else {
                    // Still offline: show the progress briefly, then restore the icon
                    noInternetImg?.visibility = View.INVISIBLE
                    noInternetProgress?.visibility = View.VISIBLE
                    // The restore is posted on the progress view and runs 300 ms later, so each
                    // failed retry produces a short progress flash.
                    noInternetProgress?.postDelayed({
                        noInternetImg?.visibility = View.VISIBLE
                        noInternetProgress?.visibility = View.INVISIBLE
                    }, 300)
                }
            }
        })

        noConnection = view.findViewById(R.id.stb_error_header_tv_no_connection)
        appIconImg = view.findViewById(R.id.stb_error_application_logo)
        messageTitleTV = view.findViewById(R.id.stb_error_message_title)
        macTV = view.findViewById(R.id.stb_error_mac_tv)
        serialTV = view.findViewById(R.id.stb_error_serial_tv)
        errorMessageTV = view.findViewById(R.id.stb_error_message_tv)

        tryAgainBtn = view.findViewById(R.id.stb_error_try_again)
        changePidBtn = view.findViewById(R.id.stb_change_pid)
        changeCredentialBtn = view.findViewById(R.id.stb_error_change_credential)

        tryAgainBtn.setOnClickListener {
            router?.moveTo(NavigationItems.LOGIN_BEGIN, false)
        }
        changePidBtn.setOnClickListener {
            router?.moveTo(NavigationItems.LOGIN_CHANGE_PID, false)
        }
        changeCredentialBtn.setOnClickListener {
            router?.moveTo(NavigationItems.LOGIN_SELECT_CREDENTIAL, false)
        }

        // Resets the view model's strategy before any ErrorScreenModel is requested further down.
        viewModel.setDefaultStrategy()

        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(tryAgainBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(noInternetTryAgainBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(changeCredentialBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(changePidBtn)
        // A server code takes precedence over the HTTP code. For example, server "1234" with HTTP
        // "500" gives the title "1234", HTTP only gives "500", and neither gives the generic error
        // string.
        errorHttpCode = errorServerCode ?: errorHttpCode

        if (errorHttpCode != null) {
            messageTitleTV?.text = errorHttpCode
        } else {
            messageTitleTV?.setText(R.string.error_text_error)
        }

        SPlog.d("StbErrorFragment", internalErrorResult.toString() + "  \"" + message + "\"")
        // In the spam-block case the countdown writes into errorMessageTV, so the normal message
        // selection is skipped. A missing block time reads as 0.
        if (internalErrorResult == InternalErrorResult.SPAM_BLOCK) {
            startSpamBlockMechanism(arguments?.getLong("ERROR_SPAM_BLOCK_TIME") ?: 0L)
        } else {
            // Branch order decides the text. An announcement with both a message and tokens wins,
            // with tokens substituted into its subject and message and a blank line between them.
            // Next, a null or empty message falls back to a default text built from
            // internalErrorResult and throwable. Otherwise the raw message is shown.
            val textToSet = when {
                (announcement != null && announcement.message != null && announcementTokens != null) -> {
                    val subject = announcement.subject
                    val msg = announcement.message!!
                    if (subject == null) {
                        formAnnouncementMessage(msg, announcementTokens)
                    } else {
                        TextUtils.concat(
                            formAnnouncementMessage(subject, announcementTokens),
                            "\n\n",
                            formAnnouncementMessage(msg, announcementTokens),
                        )
                    }
                }

                message.isNullOrEmpty() -> {
                    ErrorMessageUtils.getDefaultErrorMessage(requireContext(), internalErrorResult, throwable)
                }

                else -> message
            }
            errorMessageTV.text = textToSet
        }

        // When the fast check passes, the screen is drawn at once for the received error, and the
        // asynchronous check may redraw it later through onConnectionCheckFinished.
        if (viewModel.getUseCase().fastNetworkConnectionCheck()) {
            connectionAsyncTask = CheckConnectionAsyncTask(onConnectionCheckFinished, viewModel.getSystemProvider(), viewModel.getUseCase())
            connectionAsyncTask?.execute(*emptyArray<HttpUrl>())

            val errorModel = viewModel.getErrorScreenModel(errorResult = internalErrorResult)
            drawErrorModel(errorModel)
            tryAgainBtn.requestFocus()
        } else {
            // Offline path, without logging. A null model means the view model offers no
            // connection-specific screen, so the generic model for the received error is drawn
            // instead.
            val errorModel: ErrorScreenModel? = viewModel.onErrorConnection(isConnected = false, printToLog = false)

            if (errorModel != null) {
                drawErrorModel(errorModel)
            } else {
                val errorModel = viewModel.getErrorScreenModel(errorResult = internalErrorResult)
                drawErrorModel(errorModel)
                tryAgainBtn.requestFocus()
            }
        }
    }

    /**
     * Only caches the base painter from viewFabric; all other painting reads this field.
     */
    private fun initPainters() {
        baseStbViewPainter = viewFabric.getStbBaseViewPainter()
    }

    /**
     * Called when the spam-block countdown finishes; it swaps the countdown for the model returned
     * by onSpamBlockFinish.
     */
    private val onBlockSpamTimeFinished = object : SpamTimeRefresher.OnBlockSpamTimeFinished {
        override fun onFinished() {
            val errorModel = viewModel.onSpamBlockFinish()
            drawErrorModel(errorModel)
        }
    }

    /**
     * The four texts for seconds, minutes, hours and a default case are handed to
     * SpamTimeRefresher. It writes into errorMessageTV, counts down from initialSeconds and then
     * calls onBlockSpamTimeFinished.
     */
    private fun startSpamBlockMechanism(initialSeconds: Long) {
        val spamBlockNeedSeconds = requireContext().getString(R.string.login_spam_block_error_text_with_seconds)
        val spamBlockNeedMinutes = requireContext().getString(R.string.login_spam_block_error_text_with_minutes)
        val spamBlockNeedHours = requireContext().getString(R.string.login_spam_block_error_text_with_hours)
        val spamBlockDefault = requireContext().getString(R.string.login_spam_block_error_text_default)

        spamTimeRefresher = SpamTimeRefresher(errorMessageTV, spamBlockNeedSeconds, spamBlockNeedMinutes, spamBlockNeedHours, spamBlockDefault, onBlockSpamTimeFinished)
        spamTimeRefresher.startTimer(initialSeconds)
    }

    /**
     * Receives the asynchronous connection result. The view model turns it into a model; a null
     * model leaves the current screen unchanged.
     */
    private var onConnectionCheckFinished = object : CheckConnectionAsyncTask.ConnectionResult {
        override fun onConnectionResult(result: Boolean) {
            val errorModel = viewModel.onErrorConnection(result)
            errorModel?.let {
                drawErrorModel(it)
            }
        }
    }

    /**
     * Applies one model in one of two modes. The no-internet mode hides the error content behind
     * the cover and only toggles the retry controls. The normal mode updates the header, device
     * identifiers, buttons and logo.
     */
    private fun drawErrorModel(errorModel: ErrorScreenModel) {

        val noInternetMode = errorModel.noInternet
        if (noInternetMode) {
            noInternetCover?.visibility = View.VISIBLE
            errorContent?.visibility = View.GONE
            if (errorModel.isTryAgainBtnVisible) {
                noInternetTryAgainBtn?.visibility = View.VISIBLE
                noInternetTryAgainTextView?.visibility = View.VISIBLE
                // The no-internet retry button takes focus so the remote can activate it right
                // away.
                noInternetTryAgainBtn?.requestFocus()
            } else {
                noInternetTryAgainBtn?.visibility = View.GONE
                noInternetTryAgainTextView?.visibility = View.GONE
            }
        } else {
            val serverConnectionMode = errorModel.noServerPing
            // A null noServerPing leaves the no-connection header exactly as it was; only true or
            // false changes it.
            if (serverConnectionMode != null) {
                noConnection?.visibility = if (serverConnectionMode) View.VISIBLE else View.GONE
            }

            serialTV?.text = errorModel.serialNumber
            macTV?.text = errorModel.mac
            changePidBtn.visibility = if (errorModel.isChangePidBtnVisible) View.VISIBLE else View.GONE
            tryAgainBtn.visibility = if (errorModel.isTryAgainBtnVisible) View.VISIBLE else View.GONE
            changeCredentialBtn.visibility = if (errorModel.isChangeCredentialBtnVisible) View.VISIBLE else View.GONE

            // Loads the logo from appIconUrl into appIconImg, with appIconResID as the
            // placeholder.
            AppPainter.refreshLogo(url = errorModel.appIconUrl, imageView = appIconImg, defaultDrawableRes = errorModel.appIconResID)
        }
    }

    override fun onDestroyView() {
        // After the base teardown, this releases the error subcomponent that was obtained in
        // onCreate. It then cancels any running connection check and drops the reference.
        super.onDestroyView()
        (activity?.application as AppTordanor)?.subComponents?.releaseErrorComponent()
        connectionAsyncTask?.cancel(true)
        connectionAsyncTask = null
    }

    /**
     * This screen asks the base fragment not to refresh the session when it starts.
     */
    override fun isNeedRefreshSessionWhenScreenOnStarting(): Boolean {
        return false
    }
}
