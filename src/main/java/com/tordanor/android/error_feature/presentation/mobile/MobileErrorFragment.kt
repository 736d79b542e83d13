/*
 * Shows the mobile error screen: it reads the error details passed in the fragment arguments, sets
 * the title and message, and switches between a no-internet cover and a detailed error panel.
 * onViewCreated binds the views, wires the buttons to router navigation, and fills in the text or
 * starts a spam-block countdown. It then runs a fast network check and draws an ErrorScreenModel
 * from the view model. The async connection check and the end of the spam timer can each redraw
 * the screen later through drawErrorModel, which is the single place that sets panel and button
 * visibility. onDestroyView releases the error DI component and cancels any running check.
 */
package com.tordanor.android.error_feature.presentation.mobile

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.ErrorMessageUtils
import com.tordanor.android.base_ui.common.SpamTimeRefresher
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.error_core.Entity.ErrorScreenModel
import com.tordanor.android.error_feature.R
import com.tordanor.android.error_feature.presentation.CheckConnectionAsyncTask
import com.tordanor.android.error_feature.presentation.mobile.di.MobileErrorFragmentSubcomponent
import com.tordanor.android.error_feature.presenter.di.ErrorSubComponent

class MobileErrorFragment : MobileBaseMvvmFragment<MobileErrorViewModel>() {

    private var noConnection: TextView? = null
    private var serialTV: TextView? = null
    private var macTV: TextView? = null
    private var tryAgainBtn: AppCompatButton? = null
    private var tryAgainTextView: AppCompatTextView? = null
    private var noInternetTryAgainBtn: AppCompatButton? = null
    private var noInternetTryAgainTextView: View? = null
    private var changePidBtn: AppCompatButton? = null
    private var changeCredentialBtn: AppCompatButton? = null
    private var changePidTextView: AppCompatTextView? = null
    private var changeCredentialTextView: AppCompatTextView? = null
    private var errorTitleView: AppCompatTextView? = null
    private var errorContent: View? = null
    private var noInternetCover: View? = null

    /**
     * Created only when the fast network check in onViewCreated succeeds, and cancelled and
     * cleared in onDestroyView.
     */
    private var connectionAsyncTask: CheckConnectionAsyncTask? = null
    private var appIconImg: ImageView? = null
    /**
     * Assigned only in startSpamBlockMechanism, so reading it on a screen that is not spam-blocked
     * would throw.
     */
    private lateinit var spamTimeRefresher: SpamTimeRefresher
    lateinit var painterViewBase: ViewsFabric.BaseMobViewPainter
    lateinit var painterSecondaryTextView: ViewsFabric.MobSecondaryTextViewPainter
    lateinit var painterButton: ViewsFabric.MobileButtonPainter
    lateinit var errorMessageTV: TextView
    internal var noInternetProgress: View? = null
    internal var noInternetImg: View? = null

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.ERROR

    override fun provideViewModel(): MobileErrorViewModel {
        return ViewModelProvider(this, viewModelFactory)[MobileErrorViewModel::class.java]
    }

    override fun provideLayoutId(): Int = R.layout.mobile_error_fragment

    /**
     * Gets the mobile subcomponent from the error subcomponent held by the application and injects
     * this fragment; onDestroyView releases that error component again.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.errorComponent as ErrorSubComponent).provideMobileComponent() as MobileErrorFragmentSubcomponent)
                .inject(this@MobileErrorFragment)
    }

    override fun provideOutSideEventManager() {

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        painterViewBase = viewFabric.getMobBaseViewPainter()
        painterSecondaryTextView = viewFabric.mobSecondaryTextViewPainter
        painterButton = viewFabric.mobileButtonPainter

        noInternetCover = view.findViewById(R.id.mobile_error_fragment_no_internet)
        noInternetImg = view.findViewById(R.id.mobile_error_icon_no_internet)
        noInternetProgress = view.findViewById(R.id.mobile_error_progress_no_internet)
        // Starting state is the icon shown and the progress hidden, which is the same state the
        // no-internet retry handler restores.
        noInternetImg?.visibility = View.VISIBLE
        noInternetProgress?.visibility = View.INVISIBLE
        errorContent = view.findViewById(R.id.mobile_error_fragment_error_content)
        errorTitleView = view.findViewById(R.id.mob_error_header_tv)

        // Every argument is optional: a missing key yields null here, and a value of another type
        // fails the safe casts and also yields null.
        val message = arguments?.getString("message")
        val exception = arguments?.getSerializable("throwable") as? Throwable
        // Declared as var because a server error code, when present, replaces the HTTP code in the
        // title.
        var errorCode = arguments?.getString("receivedHTTPErrorCode")
        val errorServerCode = arguments?.getString("receivedServerErrorCode")
        val errorResult = arguments?.getSerializable("InternalErrorResult") as? InternalErrorResult

        noConnection = view.findViewById(R.id.mob_error_header_tv_no_connection)
        appIconImg = view.findViewById(R.id.mob_error_application_logo)

        macTV = view.findViewById(R.id.mob_error_mac_tv)
        serialTV = view.findViewById(R.id.mob_error_serial_tv)
        errorMessageTV = view.findViewById(R.id.mob_error_message_tv)

        tryAgainBtn = view.findViewById(R.id.mob_error_try_again)
        noInternetTryAgainBtn = view.findViewById(R.id.mob_error_no_internet_try_again)
        changePidBtn = view.findViewById(R.id.mob_change_pid)
        changeCredentialBtn = view.findViewById(R.id.mob_error_change_credential)
        tryAgainTextView = view.findViewById(R.id.mob_error_try_again_text_view)
        noInternetTryAgainTextView = view.findViewById(R.id.mob_error_no_internet_try_again_text_view)
        changePidTextView = view.findViewById(R.id.mob_change_pid_text_view)
        changeCredentialTextView = view.findViewById(R.id.mob_error_change_credential_text_view)

        tryAgainBtn?.setOnClickListener {
            SPlog.d("Error", " tryAgainBtn onClick ")

            // Goes straight back to the start of login without any network check, unlike the
            // no-internet retry button.
            router?.moveTo(NavigationItems.LOGIN_BEGIN, false)
        }

        noInternetTryAgainBtn?.setOnClickListener(View.OnClickListener {
            SPlog.d("Error", " tryAgainBtn onClick ")

            // When the network is still unreachable, the screen stays put and only flashes the
            // progress for 300 ms as feedback that a retry was attempted.
            if (viewModel.getUseCase().fastNetworkConnectionCheck()) {
                router?.moveTo(NavigationItems.LOGIN_BEGIN, false)
            } else {
                // Briefly show the progress instead of the icon, then restore the icon
                noInternetImg?.visibility = View.INVISIBLE
                noInternetProgress?.visibility = View.VISIBLE

                // The runnable is posted on the progress view, so it runs on that view's thread
                // after the delay and restores the icon.
                noInternetProgress?.postDelayed({
                    noInternetImg?.visibility = View.VISIBLE
                    noInternetProgress?.visibility = View.INVISIBLE
                }, 300L)
            }
        })

        changePidBtn?.setOnClickListener {
            router?.moveTo(NavigationItems.LOGIN_CHANGE_PID, false)
        }

        changeCredentialBtn?.setOnClickListener {
            router?.moveTo(NavigationItems.LOGIN_SELECT_CREDENTIAL, false)
        }

        // Called before any ErrorScreenModel is requested from the view model below.
        viewModel.setDefaultStrategy()

        // Example: with HTTP code "500" and server code "1234", the title is formatted with
        // "1234"; with neither code, the generic error title is shown.
        if (errorServerCode != null) errorCode = errorServerCode
        if (errorCode != null) {
            errorTitleView?.text = context?.getString(R.string.error_title_message, errorCode)
        } else errorTitleView?.setText(R.string.error_text_error)

        SPlog.d("StbErrorFragment", "$errorResult  \"$message\"")
        // On a spam block, the countdown owns the message text and a missing block time becomes 0.
        // Otherwise a null or empty message falls back to the default message built from the error
        // result and the exception.
        if (errorResult === InternalErrorResult.SPAM_BLOCK) startSpamBlockMechanism(arguments?.getLong("ERROR_SPAM_BLOCK_TIME") ?: 0) else {
            if (message == null || message.isEmpty()) errorMessageTV.text = ErrorMessageUtils.getDefaultErrorMessage(requireContext(), errorResult, exception) else
                errorMessageTV.text = message
        }

        // If the fast check passes, the model for the error result is drawn at once and the async
        // task may redraw it when it finishes. If the check fails, the no-connection model is
        // drawn, and a null model makes this throw a NullPointerException.
        if (viewModel.getUseCase().fastNetworkConnectionCheck()) {
            connectionAsyncTask = CheckConnectionAsyncTask(onConnectionCheckFinished, viewModel.getSystemProvider(), viewModel.getUseCase())
            connectionAsyncTask?.execute()
            drawErrorModel(viewModel.getErrorScreenModel(errorResult))
        } else {
            drawErrorModel(viewModel.onErrorConnection(false, false)
                    ?: throw NullPointerException())
        }
    }

    /**
     * Receives the async connection result; the view model may return null, in which case the
     * current drawing is kept.
     */
    private var onConnectionCheckFinished = object : CheckConnectionAsyncTask.ConnectionResult {
        override fun onConnectionResult(result: Boolean) {
            viewModel.onErrorConnection(result, true)?.let { drawErrorModel(it) }
        }
    }

    /**
     * The refresher receives the message TextView, the second, minute and hour texts, and the
     * default text, and calls onBlockSpamTimeFinished when the countdown ends.
     */
    private fun startSpamBlockMechanism(time: Long) {
        val second = getString(R.string.login_spam_block_error_text_with_seconds)
        val minutes = getString(R.string.login_spam_block_error_text_with_minutes)
        val hours = getString(R.string.login_spam_block_error_text_with_hours)
        val formatedMessage = getString(R.string.login_spam_block_error_text_default)

        spamTimeRefresher = SpamTimeRefresher(errorMessageTV, second, minutes, hours, formatedMessage, onBlockSpamTimeFinished)
        // A time of 0 is passed through unchanged when the argument was missing.
        spamTimeRefresher.startTimer(time)
    }

    /**
     * Once the block ends, the screen is redrawn with the model the view model gives for that
     * state.
     */
    private val onBlockSpamTimeFinished: SpamTimeRefresher.OnBlockSpamTimeFinished = object : SpamTimeRefresher.OnBlockSpamTimeFinished {
        override fun onFinished() {
            drawErrorModel(viewModel.onSpamBlockFinish())
        }
    }

    /**
     * Exactly one of the two panels is visible after this runs. Each button is always shown or
     * hidden together with its paired text view, driven by the same model flag.
     */
    private fun drawErrorModel(errorModel: ErrorScreenModel) {
        if (errorModel.noInternet) {
            noInternetCover?.visibility = View.VISIBLE
            errorContent?.visibility = View.GONE

            // On the no-internet cover only the retry pair is controlled; the serial, MAC, logo
            // and other buttons are left as they were.
            if (errorModel.isTryAgainBtnVisible) {
                noInternetTryAgainBtn?.visibility = View.VISIBLE
                noInternetTryAgainTextView?.visibility = View.VISIBLE
            } else {
                noInternetTryAgainBtn?.visibility = View.GONE
                noInternetTryAgainTextView?.visibility = View.GONE
            }

        } else {
            noInternetCover?.visibility = View.GONE
            errorContent?.visibility = View.VISIBLE

            // A null noServerPing leaves the no-connection label's visibility as it currently is.
            errorModel.noServerPing?.let { noServerPing -> noConnection?.visibility = if (noServerPing) View.VISIBLE else View.GONE }

            // Serial and MAC are rewritten on every draw of the error panel, so a later model
            // replaces earlier values.
            serialTV?.text = errorModel.serialNumber
            macTV?.text = errorModel.mac

            if (errorModel.isChangePidBtnVisible) {
                changePidBtn?.visibility = View.VISIBLE
                changePidTextView?.visibility = View.VISIBLE
            } else {
                changePidBtn?.visibility = View.GONE
                changePidTextView?.visibility = View.GONE
            }

            if (errorModel.isTryAgainBtnVisible) {
                tryAgainBtn?.visibility = View.VISIBLE
                tryAgainTextView?.visibility = View.VISIBLE
            } else {
                tryAgainBtn?.visibility = View.GONE
                tryAgainTextView?.visibility = View.GONE
            }

            if (errorModel.isChangeCredentialBtnVisible) {
                changeCredentialBtn?.visibility = View.VISIBLE
                changeCredentialTextView?.visibility = View.VISIBLE
            } else {
                changeCredentialBtn?.visibility = View.GONE
                changeCredentialTextView?.visibility = View.GONE
            }

            // Passes both the icon URL and the icon resource id from the model to AppPainter.
            AppPainter.refreshLogo(errorModel.appIconUrl, appIconImg, errorModel.appIconResID)
        }
    }

    /**
     * Releasing the error component here pairs with injectComponents. Cancelling and clearing the
     * task stops a check that is still running.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        (activity?.application as AppTordanor)
                .subComponents.releaseErrorComponent()
        connectionAsyncTask?.cancel(true)
        connectionAsyncTask = null
    }

    /**
     * Returns false, so no session refresh is requested when this screen starts.
     */
    override val isNeedRefreshSessionWhenScreenOnStarting: Boolean get() = false
}
