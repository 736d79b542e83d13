/*
 * Drives the mobile login screen by rendering whichever login state the view model publishes. Each
 * state first hides every section through hideAll, then shows one group: theme choice, credential
 * type choice, provider id, username and password, pin, security code, account creation or the
 * announcement screen. User input flows back the other way, as button clicks and IME send actions
 * call view model methods that lead to new states for changeUIState. Error text, error code and a
 * countdown that locks the form during a spam block come from the state's error block in
 * showMessageBlock. After a successful login, the profile list decides whether to activate the
 * single profile or route to the profile chooser.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.annotation.SuppressLint
import android.content.pm.ApplicationInfo
import android.content.res.ColorStateList
import android.os.Bundle
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.constraintlayout.widget.Guideline
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.isDarkTheme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.ErrorMessageUtils
import com.tordanor.android.base_ui.common.SpamTimeRefresher
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.formAnnouncementMessage
import com.tordanor.android.base_ui.hideKeyboard
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.showKeyBoard
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_ui.R
import com.tordanor.android.login_ui.presentation.mobile.di.MobileLoginFragmentSubcomponent
import com.tordanor.android.login_ui.presenter.di.LoginSubcomponent

/**
 * Fragment bound to MobileLoginViewModel. Every view reference is a nullable field filled in
 * onViewCreated, so each UI update uses safe calls and does nothing while a view is missing.
 */
class MobileLoginFragment : MobileBaseMvvmFragment<MobileLoginViewModel>() {
    override val isNeedRefreshSessionWhenScreenOnStarting: Boolean
        get() = false

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.LOGIN

    private var progressBar: View? = null
    private var darkThemeBtn: AppCompatButton? = null
    private var lightThemeBtn: AppCompatButton? = null

    private var usrPswBtn: AppCompatButton? = null
    private var usrPinCodeBtn: AppCompatButton? = null
    private var inAppRegistrationBtn: AppCompatButton? = null
    private var inAppRegistrationGroup: Group? = null
    private var setupErrorCodeTxt: TextView? = null

    private var appLogo: AppCompatImageView? = null
    /**
     * Set to true by the input layouts and by the end of a spam countdown. Reset to false by
     * hideAll and when a spam block starts.
     */
    private var isBackToPrevState: Boolean = false
    private val constraintSet = ConstraintSet()
    private var loginContainer: ConstraintLayout? = null
    private var appName: AppCompatTextView? = null
    private var logoGuideLineDown: Guideline? = null
    private var logoGuideLineUp: Guideline? = null
    private var setupPasswEdtLayout: TextInputLayout? = null
    private var setupPasswFieldEdt: TextInputEditText? = null
    private var setupTitleView: AppCompatTextView? = null
    private var setupPidEdtLayout: TextInputLayout? = null
    private var setupPidFieldEdt: TextInputEditText? = null
    private var darkThemeImg: View? = null
    private var lightThemeImg: View? = null

    private var setupPidHintCodeTxt: TextView? = null
    private var setupUsrNameEdtLayout: TextInputLayout? = null
    private var setupUsrNameFieldEdt: TextInputEditText? = null
    private var setupCredHintCodeTxt: TextView? = null
    private var setupSpamTxt: TextView? = null
    private var setupPinCodeEdtLayout: TextInputLayout? = null
    private var setupPinCodeFieldEdt: TextInputEditText? = null
    private var setupErrorMessageTxt: TextView? = null
    private var spamTimeRefresher: SpamTimeRefresher? = null

    private var securityGroup: View? = null
    private var securityCodeEdtLayout: TextInputLayout? = null
    private var securityCodeEdt: TextInputEditText? = null
    private var securityCodeDescriptionTxt: TextView? = null
    private var securityCodeDescriptionTxt2: TextView? = null
    private var securityCodeErrorTxt: TextView? = null
    private var securitySubmitBtn: AppCompatButton? = null
    private var toaGroup: View? = null
    private var toaTV: TextView? = null
    private var toaSubjectTV: TextView? = null

    private var keyHandlerKeyFrameLayout: HandlerKeyFrameLayout? = null
    /**
     * These helpers are created with the fragment rather than with its view.
     * initCreateAccountViews hands each new view to the create-account helper, and both helpers
     * are also used from the live data observers.
     */
    private var createAccountHelper = MobileLoginCreateAccountHelper()
    private var infoMessageHelper = MobileLoginInfoMessageHelper()

    /**
     * Both strings are cached in onViewCreated so the header can swap between them.
     * showCreateAccountLayout writes createAccountString, and hideAll restores appNameString on
     * the next state.
     */
    private var createAccountString: String? = null
    private var appNameString: String? = null

    private var backBtn: TextView? = null
    private var createAccountGroup: View? = null
    private var selectCredentialGroup: View? = null
    private var setupGroup: View? = null
    private var welcomeGroup: View? = null
    private var welcomeTxt: TextView? = null
    private var submitBtn: AppCompatButton? = null

    private var painterViewBase: ViewsFabric.BaseMobViewPainter? = null
    private var painterSecondaryTextView: ViewsFabric.MobSecondaryTextViewPainter? = null
    private var painterInputEditView: ViewsFabric.MobInputEditTextPainter? = null
    private var painterButton: ViewsFabric.MobileButtonPainter? = null

    /**
     * Shared by the password, provider id and pin fields. Only the IME send action submits, and
     * returning true consumes it so the keyboard's default handling does not also run. Other
     * actions return false and fall through.
     */
    private var onLoginSubmit = TextView.OnEditorActionListener { _, actionId, _ ->
        var handled = false
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            loginAction()
            handled = true
        }
        handled
    }

    /**
     * Same pattern for the security code field, routing the send action to securityCodeAction.
     */
    private var onSecurityCodeSubmit = TextView.OnEditorActionListener { _, actionId, _ ->
        var handled = false
        if (actionId == EditorInfo.IME_ACTION_SEND) {
            securityCodeAction()
            handled = true
        }
        handled
    }

    /**
     * Runs when the spam countdown ends, or at once when the stored block has already expired. It
     * undoes the lock that showMessageBlock applied: it shows submit, re-enables the setup fields
     * and, when viewModel.isNoraGo() is set, shows the back button.
     */
    private val onBlockSpamTimeFinished = object : SpamTimeRefresher.OnBlockSpamTimeFinished {
        override fun onFinished() {
            submitBtn?.visibility = View.VISIBLE
            if (viewModel.isNoraGo()) {
                backBtn?.visibility = View.VISIBLE
            }
            isBackToPrevState = true
            enableEditTextFields()
        }
    }

    /**
     * Attached to every setup field and to the security code field. Each edit re-evaluates the
     * submit buttons through checkIsButtonsEnabled, which reads the current login state to know
     * which fields count.
     */
    internal var textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable) {
            checkIsButtonsEnabled()
        }

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
    }

    /**
     * The view model is scoped to this fragment through the injected factory, so it outlives view
     * recreation while the fragment stays.
     */
    override fun provideViewModel(): MobileLoginViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileLoginViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.mob_login_fragment
    }

    override fun provideOutSideEventManager() {
    }

    /**
     * Pulls the fragment's dependencies from the login subcomponent held by the application
     * object. The casts throw if the application or the subcomponents are of other types.
     * onDestroy releases the same login component.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor)
            .getSubComponents().getLoginComponent() as LoginSubcomponent)
            .provideMobileComponent() as MobileLoginFragmentSubcomponent)
            .inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Main data is initialised before initStartFragmentState sends the first state. The app
        // name and create-account title are cached here for hideAll and showCreateAccountLayout.
        viewModel.initMainData()
        appNameString = getAppName()
        createAccountString = getString(R.string.stb_login_create_account)
        initStartFragmentState(savedInstanceState)
        SPlog.d(TAG, "onViewCreated")

        painterViewBase = viewFabric.mobBaseViewPainter
        painterSecondaryTextView = viewFabric.mobSecondaryTextViewPainter
        painterInputEditView = viewFabric.textInputEditTextPainter
        painterButton = viewFabric.mobileButtonPainter

        // Key events for the whole screen enter through this frame layout. Its listener is
        // attached and focus requested at the end of onViewCreated, so the hardware back key
        // reaches globalHandlerKeyFrameLayout.
        keyHandlerKeyFrameLayout = view.findViewById(R.id.mob_login_handler)
        loginContainer = view.findViewById(R.id.mob_login_container)
        logoGuideLineDown = view.findViewById(R.id.mob_login_application_logo_bottom)
        logoGuideLineUp = view.findViewById(R.id.mob_login_application_logo_bottom_upper)

        welcomeGroup = view.findViewById(R.id.mob_login_welcome_group)
        selectCredentialGroup =
            view.findViewById(R.id.mob_login_select_credential_type_group)
        setupGroup = view.findViewById(R.id.mob_login_setup_group)
        createAccountGroup = view.findViewById(R.id.mob_login_select_create_account_group)

        progressBar = view.findViewById(R.id.mob_login_progress_bar)

        backBtn = view.findViewById(R.id.mob_login_back_btn)
        // Back is handed to the view model. The hardware back key makes the same call from
        // globalHandlerKeyFrameLayout.
        backBtn?.setOnClickListener {
            viewModel.pressBackBtn()
        }
        // The chevron is set as the start compound drawable at its intrinsic size. A null drawable
        // leaves the text without an icon.
        val drawable = context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)
        if (drawable != null) {
            backBtn?.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        }

        appName = view.findViewById(R.id.mb_application_name)



        // All views are looked up and wired before the observers below are registered, so the
        // states they deliver render onto views that are already set up.
        initThemeSelectViews(view)
        initSelectCredentialViews(view)
        initSetupViews(view)
        initToaViews(view)
        initSecurityViews(view)
        initCreateAccountViews(view)
        initUser()
        observeProfileLiveData()
        observeInfoMessagesLiveData()
        initObserver()

        // The theme is read from the shared theme observable only to choose the logo. With no
        // value posted yet, isDarkTheme receives null.
        var theme: AppTheme? = null
        if (themeObservable?.getThemeDataForObserve()?.value != null) {
            theme = themeObservable?.getThemeDataForObserve()?.value
        }

        val logoId: Int = if (isDarkTheme(theme)) {
            viewModel.getApplicationLogoIDForDarkTheme()
        } else {
            viewModel.getApplicationLogoID()
        }

         appLogo = view.findViewById(R.id.mob_login_application_logo)
        appName?.text = getAppName()

        // Both the package logo URL and the theme-matched resource id are passed to the painter.
        AppPainter.refreshLogo(viewModel.getAppPackageLogoUrl(), appLogo, logoId)

        keyHandlerKeyFrameLayout?.setGlobalFragmentDispatchKeyListener(globalHandlerKeyFrameLayout)
        keyHandlerKeyFrameLayout?.requestFocus()
    }

    /**
     * Picks the first state once. A start state passed in the arguments wins; otherwise
     * LOGIN_BEGIN is sent on a fresh creation. When restored from saved state without that
     * argument, nothing is sent and the view model keeps its current state.
     */
    private fun initStartFragmentState(savedInstanceState: Bundle?) {
        if (arguments?.containsKey(KEY_LOGIN_BEGIN_STATE) == true) {
            viewModel.beginState(arguments?.getSerializable(KEY_LOGIN_BEGIN_STATE) as? NavigationItems)
            // Overwriting the value with null stops the same state from being replayed. Bundle
            // keeps the key, though, so a later view creation still takes this branch and passes
            // null to beginState.
            arguments?.putSerializable(KEY_LOGIN_BEGIN_STATE, null)
        } else if (savedInstanceState == null) {
            viewModel.beginState(NavigationItems.LOGIN_BEGIN)
        }
    }

    private fun initSetupViews(view: View) {
        setupErrorCodeTxt = view.findViewById(R.id.mob_login_setup_error_code_tv)
        setupErrorMessageTxt = view.findViewById(R.id.mob_login_setup_error_tv)
        // Scrolling movement lets long error text scroll within the view.
        setupErrorMessageTxt?.movementMethod = ScrollingMovementMethod.getInstance()
        setupCredHintCodeTxt = view.findViewById(R.id.mob_login_setup_hint_txt)
        setupPidHintCodeTxt = view.findViewById(R.id.mob_login_setup_hint_pid_txt)

        setupPasswEdtLayout = view.findViewById(R.id.mob_login_setup_password_input)
        setupPasswFieldEdt = view.findViewById(R.id.mob_login_setup_password)

        setupPasswFieldEdt?.setOnEditorActionListener(onLoginSubmit)
        // A ColorStateList with a single empty state set matches every state, so the end icon
        // always takes the theme's body text color. The non-null assertion throws if
        // getColorFromAttr returns null.
        setupPasswEdtLayout?.setEndIconTintList(ColorStateList(
                arrayOf(intArrayOf()),
                intArrayOf(getColorFromAttr(context!!, R.attr.custom_theme_body_text_color)!!)
            ))
        setupPasswFieldEdt?.addTextChangedListener(textWatcher)
        // Focusing a field opens the soft keyboard for it. The username field gets no editor
        // action listener, so in the username and password layout only the password field submits
        // from the keyboard.
        setupPasswFieldEdt?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) v.showKeyBoard()
        }

        setupTitleView = view.findViewById(R.id.mob_login_setup_application_tv)

        setupPidEdtLayout = view.findViewById(R.id.mob_login_setup_pid_input)
        setupPidEdtLayout?.setEndIconTintList(ColorStateList(
                arrayOf(intArrayOf()),
                intArrayOf(getColorFromAttr(context!!, R.attr.custom_theme_body_text_color)!!)
            ))
        setupPidFieldEdt = view.findViewById(R.id.mob_login_setup_pid)
        setupPidFieldEdt?.setOnEditorActionListener(onLoginSubmit)
        setupPidFieldEdt?.addTextChangedListener(textWatcher)
        setupPidFieldEdt?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) v.showKeyBoard()
        }

        setupUsrNameEdtLayout = view.findViewById(R.id.mob_login_setup_username_input)
        setupUsrNameEdtLayout?.setEndIconTintList(ColorStateList(
                arrayOf(intArrayOf()),
                intArrayOf(getColorFromAttr(context!!, R.attr.custom_theme_body_text_color)!!)
            ))
        setupUsrNameFieldEdt = view.findViewById(R.id.mob_login_setup_username)
        setupUsrNameFieldEdt?.addTextChangedListener(textWatcher)
        setupUsrNameFieldEdt?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) v.showKeyBoard()
        }

        setupPinCodeEdtLayout = view.findViewById(R.id.mob_login_setup_pincode_input)
        setupPinCodeEdtLayout?.setEndIconTintList(ColorStateList(
                arrayOf(intArrayOf()),
                intArrayOf(
                    getColorFromAttr(
                        context!!,
                        R.attr.custom_theme_body_text_color
                    )!!
                )
            ))
        setupPinCodeFieldEdt = view.findViewById(R.id.mob_login_setup_pincode)
        setupPinCodeFieldEdt?.setOnEditorActionListener(onLoginSubmit)
        setupPinCodeFieldEdt?.addTextChangedListener(textWatcher)
        setupPinCodeFieldEdt?.onFocusChangeListener = View.OnFocusChangeListener { v, hasFocus ->
            if (hasFocus) v.showKeyBoard()
        }

        setupSpamTxt = view.findViewById(R.id.mob_login_setup_spam_tv)
        // One submit button serves the provider id, username and password, and pin layouts.
        // loginAction works out which of them is showing.
        submitBtn = view.findViewById(R.id.mob_login_setup_submit_btn)
        submitBtn?.setOnClickListener {
            loginAction()
        }
    }

    /**
     * The fields are wiped every time the fragment starts, so credentials typed before the app
     * went to the background are not kept.
     */
    override fun onStart() {
        super.onStart()
        clearEditTexts()
    }

    override fun onPause() {
        super.onPause()
        view?.let { hideKeyboard(it) }
    }

    /**
     * Chooses what to submit from which setup layouts are visible, not from the login state.
     * Username and password visible with pin hidden sends username and password; only pin visible
     * sends the pin; only provider id visible sends the pid. Any other mix, for example everything
     * hidden, submits nothing. The keyboard send action reaches this method whatever the submit
     * button's enabled state.
     */
    private fun loginAction() {
        hideKeyboard(this.view!!)
        if (setupPasswEdtLayout?.visibility == View.VISIBLE && setupUsrNameEdtLayout?.visibility == View.VISIBLE && setupPinCodeEdtLayout?.visibility != View.VISIBLE) {

            viewModel.submitBtn(
                requireContext(),
                userName = setupUsrNameFieldEdt?.text?.toString(),
                password = setupPasswFieldEdt?.text?.toString()
            )

        } else if ((setupPasswEdtLayout?.visibility != View.VISIBLE && setupUsrNameEdtLayout?.visibility != View.VISIBLE && setupPinCodeEdtLayout?.visibility == View.VISIBLE)) {

            viewModel.submitBtn(
                requireContext(),
                linkCode = setupPinCodeFieldEdt?.text?.toString()
            )

        } else if ((setupPidEdtLayout?.visibility == View.VISIBLE && setupPasswEdtLayout?.visibility != View.VISIBLE && setupUsrNameEdtLayout?.visibility != View.VISIBLE && setupPinCodeEdtLayout?.visibility != View.VISIBLE)) {

            viewModel.submitBtn(
                requireContext(),
                pid = setupPidFieldEdt?.text?.toString()
            )
        }
    }

    /**
     * The in-app registration entry is shown and wired only when the feature checker reports it.
     * With no feature checker, the group stays hidden.
     */
    private fun initSelectCredentialViews(view: View) {
        usrPswBtn = view.findViewById(R.id.mob_login_select_credential_usr_psw_btn)
        usrPinCodeBtn = view.findViewById(R.id.mob_login_select_credential_pin_code_btn)
        inAppRegistrationGroup = view.findViewById(R.id.mob_login_select_credential_create_account_group)
        inAppRegistrationBtn = view.findViewById(R.id.mob_login_select_credential_create_account)
        if (featureChecker?.isInAppRegistration() == true) {
            inAppRegistrationGroup?.visibility = View.VISIBLE
            inAppRegistrationBtn?.setOnClickListener {
                viewModel.selectInAppRegistration()
            }
        } else {
            inAppRegistrationGroup?.visibility = View.GONE
        }
        usrPswBtn?.setOnClickListener {
            viewModel.selectUsrPswType()
        }
        usrPinCodeBtn?.setOnClickListener {
            viewModel.selectPinCodeType()
        }
    }

    /**
     * Each part of the account form is built against the current context and view. The zip code
     * field's send action hides the keyboard and submits only if the helper reports the button as
     * enabled. The action is consumed either way.
     */
    private fun initCreateAccountViews(view: View) {
        createAccountHelper.formFirstNameStuff(context!!, view)
        createAccountHelper.formLastNameStuff(context!!, view)
        createAccountHelper.formPhoneStuff(context!!, view)
        createAccountHelper.formEmailStuff(context!!, view)
        createAccountHelper.formCitiesStuff(context!!, view)
        createAccountHelper.formCountriesStuff(context!!, view)
        createAccountHelper.formAddressStuff(context!!, view)
        createAccountHelper.formZipCodeStuff(context!!, view)
        createAccountHelper.formSubmitBtnStuff(view)
        createAccountHelper.submitBtn?.setOnClickListener { sendCreateAccount() }

        createAccountHelper.zipCodeEdit?.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                hideKeyboard(v)
                val isBtnEnabled = createAccountHelper.checkIsButtonsEnabled()
                if (isBtnEnabled) {
                    sendCreateAccount()
                }
                return@setOnEditorActionListener true
            }
            false
        }

        // Countries arrive after the IN_APP_REGISTRATION state calls getCountries. Null emissions
        // are ignored, so a list already set stays in place.
        viewModel.getCountriesLiveData().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                createAccountHelper.setCountriesList(it)
            }
        })
    }

    /**
     * The helper assembles the subscriber from the form fields. The assertion needs
     * formSubmitBtnStuff to have found the submit button.
     */
    private fun sendCreateAccount() {
       hideKeyboard(createAccountHelper.submitBtn!!)
        viewModel.sendCreateAccount(createAccountHelper.getSubscriber())
    }

    /**
     * Each theme button posts its theme to the shared observable before telling the view model
     * that a theme was chosen. Focus on either button shows only its matching preview image.
     */
    private fun initThemeSelectViews(view: View) {
        welcomeTxt = view.findViewById(R.id.mob_login_welcome_tv)
        darkThemeImg = view.findViewById(R.id.mob_login_welcome_dark_theme_img)
        lightThemeImg = view.findViewById(R.id.mob_login_welcome_light_theme_img)
        lightThemeBtn = view.findViewById(R.id.mob_login_welcome_light_theme_btn)
        darkThemeBtn = view.findViewById(R.id.mob_login_welcome_dark_theme_btn)
        darkThemeBtn?.setOnClickListener {
            themeObservable!!.getThemeDataForPost().value = AppTheme.MOBILE_DARK_DEFAULT_THEME
            viewModel.selectTheme()
        }
        darkThemeBtn?.onFocusChangeListener =
            View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    SPlog.d("StbLoginFragment", "darkThemeBtn focus")
                    darkThemeImg?.visibility = View.VISIBLE
                    lightThemeImg?.visibility = View.GONE
                }
            }
        lightThemeBtn?.setOnClickListener {
            themeObservable!!.getThemeDataForPost().value = AppTheme.MOBILE_LIGHT_DEFAULT_THEME
            viewModel.selectTheme()
        }
        lightThemeBtn?.onFocusChangeListener =
            View.OnFocusChangeListener { v: View?, hasFocus: Boolean ->
                if (hasFocus) {
                    SPlog.d("StbLoginFragment", "lightThemeBtn focus $lightThemeImg $darkThemeImg")
                    lightThemeImg?.visibility = View.VISIBLE
                    darkThemeImg?.visibility = View.GONE
                }
            }
    }

    /**
     * The announcement body is made scrollable so long text stays reachable. Its text is filled
     * later by showToaLayout.
     */
    private fun initToaViews(view: View) {
        toaGroup = view.findViewById(R.id.mob_login_toa_group)
        view.findViewById<AppCompatButton>(R.id.mob_login_toa_submit_btn)?.setOnClickListener {
            viewModel.submitToa()
        }
        view.findViewById<AppCompatTextView>(R.id.mob_login_toa_header_tv)
        toaTV = view.findViewById(R.id.mob_login_toa_tv)
        toaSubjectTV = view.findViewById(R.id.mob_login_toa_subject)
        toaTV?.movementMethod = ScrollingMovementMethod.getInstance()
    }

    /**
     * The security views mirror the setup fields: the same end-icon tint, the send action routed
     * to securityCodeAction, and the shared text watcher that enables the security submit button
     * in the SECURITY_CODE state.
     */
    private fun initSecurityViews(view: View) {
        securityGroup = view.findViewById(R.id.mob_login_security_group)
        securityCodeEdtLayout = view.findViewById(R.id.mob_login_security_code_input)
        securityCodeEdtLayout?.setEndIconTintList(ColorStateList(
                arrayOf(intArrayOf()),
                intArrayOf(
                    getColorFromAttr(
                        context!!,
                        R.attr.custom_theme_body_text_color
                    )!!
                )
            ))
        securityCodeEdt = view.findViewById(R.id.mob_login_security_code)
        securityCodeEdt?.setOnEditorActionListener(onSecurityCodeSubmit)
        securityCodeEdt?.addTextChangedListener(textWatcher)
        securityCodeDescriptionTxt = view.findViewById(R.id.mob_login_security_description)
        securityCodeDescriptionTxt2 = view.findViewById(R.id.mob_login_security_description2)
        securityCodeErrorTxt = view.findViewById(R.id.mob_login_security_error_tv)
        securityCodeErrorTxt?.movementMethod = ScrollingMovementMethod.getInstance()
        securitySubmitBtn = view.findViewById(R.id.mob_login_security_submit_btn)
        securitySubmitBtn?.setOnClickListener {
            securityCodeAction()
        }
    }

    /**
     * Sends the code as typed, or null if the field is missing. The keyboard's send action reaches
     * this method even while the security submit button is disabled.
     */
    private fun securityCodeAction() {
        hideKeyboard(this.view!!)
        viewModel.sendSecurityCode(code = securityCodeEdt?.text?.toString())
    }

    /**
     * Every login state change is rendered through changeUIState. Observing with the view
     * lifecycle stops updates once the view is destroyed.
     */
    private fun initUser() {
        viewModel.getLoginState().observe(viewLifecycleOwner, Observer { it ->
            val loginModel: LoginModel.LoginDomainState = it.loginDomainState
            SPlog.d(TAG, "loginModel = " + loginModel.javaClass.canonicalName)
            changeUIState(it)
        })
    }

    /**
     * Renders one state. hideAll clears every section and the keyboard is closed first, so each
     * branch only has to show its own group and decide on the back button. The logo is made
     * visible again here because the announcement state hides it.
     */
    private fun changeUIState(it: LoginModelLogicResult) {
        hideAll()
        hideKeyboard(this.view!!)
        appLogo?.visibility = View.VISIBLE
        when (val loginModel: LoginModel.LoginDomainState = it.loginDomainState) {
            LoginModel.LoginDomainState.BEGIN -> {
                showBeginLayout()
            }
            LoginModel.LoginDomainState.THEME_SELECT -> {
                showThemeSelectLayout()
            }
            // Routes to the feature checker's first navigation item and stays on this screen when
            // there is none.
            LoginModel.LoginDomainState.PROFILE_SELECTED -> {
                val lastNavigationState = featureChecker?.getFirstNavigationItem()
                if (lastNavigationState != null) {
                    router?.moveTo(lastNavigationState, false)
                }
            }
            // SUCCESS only requests profiles. The outcome is handled in observeProfileLiveData.
            LoginModel.LoginDomainState.SUCCESS -> {
                viewModel.loadProfiles()
            }
            is LoginModel.LoginDomainState.PROVIDER -> {
                showPidLayout()
                showMessageBlock(
                    loginModel.loginStateErrorBlock,
                    it.code,
                    it.errorMessage,
                    it.loginErrorType
                )
                showBackButton(loginModel.showBackButton)
            }
            is LoginModel.LoginDomainState.REQUEST -> {
                progressBarVisibility(true)
            }
            is LoginModel.LoginDomainState.CREDENTIALS_TYPE_SELECTION -> {
                // The credential choice appears 50 ms later through a handler on the current
                // thread's looper. The posted task is not cancelled, so it runs even if another
                // state is rendered in that window.
                Handler().postDelayed({
                    showCredentialsLayout()
                }, 50)
                showBackButton(loginModel.showBackButton)
            }
            is LoginModel.LoginDomainState.IN_APP_REGISTRATION -> {
                // Countries are requested on every entry to this state. The result fills the list
                // through the observer set in initCreateAccountViews.
                viewModel.getCountries()
                showCreateAccountLayout()
            }
            is LoginModel.LoginDomainState.CREDENTIALS_US_PSW -> {
                showUserPswLayout()
                showMessageBlock(
                    loginModel.loginStateErrorBlock,
                    it.code,
                    it.errorMessage,
                    it.loginErrorType
                )
            }
            is LoginModel.LoginDomainState.CREDENTIALS_LINK -> {
                showLincCodeLayout()
                showMessageBlock(
                    loginModel.loginStateErrorBlock,
                    it.code,
                    it.errorMessage,
                    it.loginErrorType
                )
            }
            is LoginModel.LoginDomainState.SECURITY_CODE -> {
                showSecurityCodeLayout()
                showMessageBlock(
                    loginModel.loginStateErrorBlock,
                    it.code,
                    it.errorMessage,
                    it.loginErrorType
                )
            }
            is LoginModel.LoginDomainState.TOA -> {
                // The announcement screen keeps the logo and app name's space with INVISIBLE, but
                // removes the back button entirely with GONE.
                showToaLayout(loginModel.toaAnnouncement)
                appLogo?.visibility = View.INVISIBLE
                appName?.visibility = View.INVISIBLE
                backBtn?.visibility = View.GONE
            }
            else -> {}
        }
    }

    /**
     * Back visibility follows the state's flag. When it is shown, focus returns to the key handler
     * layout so the hardware back key is routed to globalHandlerKeyFrameLayout.
     */
    private fun showBackButton(show: Boolean) {
        backBtn?.visibility = if (show) View.VISIBLE else View.GONE
        if (show)   keyHandlerKeyFrameLayout?.requestFocus()
    }

    /**
     * Fills the shared error views for the current input state. The message is picked in order:
     * the server message, then the message from internal data, then a default text for the error
     * type. Empty strings count as missing at each step.
     */
    private fun showMessageBlock(
        loginStateErrorBlock: LoginModel.LoginStateErrorBlock?, errorCodeFromInternalData: String?,
        errorMessageFromInternalData: String?, loginErrorType: InternalErrorResult?
    ) {
        SPlog.d(
            TAG,
            " spamBlock errorCode " + loginStateErrorBlock?.errorCode + " message " + loginStateErrorBlock?.errorMessage + " spamBlockTime " + loginStateErrorBlock?.spamBlockTime
        )

        // Hiding returns early, so the spam-block handling below is skipped too, and the submit
        // button keeps whatever visibility it had.
        if (loginStateErrorBlock != null && loginStateErrorBlock.hideErrorMessage) {
            setupErrorMessageTxt?.visibility = View.GONE
            setupErrorCodeTxt?.visibility = View.GONE
            return
        }

        val errorMessageFromServer = loginStateErrorBlock?.errorMessage
        var errorMessage =
            if (!errorMessageFromServer.isNullOrEmpty()) {
                errorMessageFromServer
            } else {
                if (!errorMessageFromInternalData.isNullOrEmpty()) {
                    errorMessageFromInternalData
                } else {
                    // The default text needs an error type. loginErrorType is preferred over the
                    // block's internalError, and with neither the message stays null.
                    val internalError = loginErrorType ?: loginStateErrorBlock?.internalError
                    if (internalError != null) {
                        ErrorMessageUtils.getDefaultErrorMessage(
                            this.requireContext(),
                            loginErrorType ?: loginStateErrorBlock?.internalError,
                            null
                        )
                    } else {
                        null
                    }
                }
            }

        // When an error code exists, a serial number line is appended. For a message "Wrong PIN",
        // the text becomes "Wrong PIN", a newline, the serial_number_line string and the serial
        // number. With no message, the safe calls keep errorMessage null, so a code alone never
        // shows this line.
        val stbMac: String? = viewModel.getSerialNumber()

        val errorCodeFromServer = loginStateErrorBlock?.errorCode
        // The shown code prefers the server's value, while the check below prefers internal data.
        // If internal data holds "" and the server sends a code, the check sees "" and adds no
        // serial line, yet the server code is still displayed.
        val errorCode = errorCodeFromServer ?: errorCodeFromInternalData
        if (!(errorCodeFromInternalData ?: errorCodeFromServer).isNullOrEmpty()) {
            if (!errorMessage.isNullOrEmpty()) {
                errorMessage += "\n"
            }
            errorMessage =
                errorMessage?.plus(requireContext().getString(R.string.serial_number_line))
                    ?.plus(stbMac)
        }

        // The security error view gets the same text, but its visibility is left to the security
        // layout.
        if (errorMessage != null) {
            setupErrorMessageTxt?.text = errorMessage
            setupErrorMessageTxt?.visibility = View.VISIBLE
            securityCodeErrorTxt?.text = errorMessage
        } else {
            setupErrorMessageTxt?.visibility = View.GONE
        }

        if (errorCode != null) {
            setupErrorCodeTxt?.text = errorCode
            setupErrorCodeTxt?.visibility = View.VISIBLE
        } else {
            setupErrorCodeTxt?.visibility = View.GONE
        }

        // A spam block locks the form. Submit becomes INVISIBLE so the layout does not shift, back
        // is hidden, and the username, password and pin fields are disabled until
        // onBlockSpamTimeFinished runs.
        if (loginStateErrorBlock != null && loginStateErrorBlock.spamBlockTime != null) {
            setupSpamTxt?.visibility = View.VISIBLE
            submitBtn?.visibility = View.INVISIBLE
            isBackToPrevState = false
            backBtn?.visibility = View.INVISIBLE

            // A new refresher is built for every rendered block. It gets format strings for
            // seconds, minutes, hours and a default case, and reports back through
            // onBlockSpamTimeFinished.
            spamTimeRefresher = SpamTimeRefresher(
                setupSpamTxt!!,
                getString(R.string.login_spam_block_error_text_with_seconds),
                getString(R.string.login_spam_block_error_text_with_minutes),
                getString(R.string.login_spam_block_error_text_with_hours),
                getString(R.string.login_spam_block_error_text_default),
                onBlockSpamTimeFinished
            )
            // spamBlockTime is used as seconds, and the time elapsed since spamBlockTimeStart is
            // converted from milliseconds. A 300 s block that started 20,000 ms ago leaves 300 -
            // 20 = 280 s for the timer. A missing start counts as no time passed, and a missing
            // length as 0. A result of 0 or less finishes the block at once.
            val currentTimeMillis = System.currentTimeMillis()
            // Remaining block time in seconds
            var spamTimeSeconds =
                (loginStateErrorBlock.spamBlockTime ?: 0L) -
                        ((currentTimeMillis -
                                (loginStateErrorBlock.spamBlockTimeStart
                                    ?: currentTimeMillis)) / 1000)
            disableEditTextFields()
            if (spamTimeSeconds > 0) {
                spamTimeRefresher?.startTimer(spamTimeSeconds)
            } else {
                onBlockSpamTimeFinished.onFinished()
            }
        } else {
            // Without a block, the submit button is shown again, replacing an INVISIBLE state left
            // by an earlier render.
            submitBtn?.visibility = View.VISIBLE
            isBackToPrevState = true
        }
    }

    /**
     * The announcement text is filled only when tokens are present. The subject and message are
     * each expanded with those tokens, and a missing one clears its view. Without tokens, both
     * views keep their earlier text.
     */
    @SuppressLint("SetTextI18n")
    private fun showToaLayout(toaMessage: LoginAnnouncement?) {
        toaGroup?.visibility = View.VISIBLE
        if (toaMessage?.tokens != null) {
            val subject = toaMessage.subject
            val message = toaMessage.message
            toaTV?.text = if (message != null) formAnnouncementMessage(message, toaMessage.tokens!!) else null
            toaSubjectTV?.text = (if (subject != null) formAnnouncementMessage(subject, toaMessage.tokens!!) else null)
        }
    }

    /**
     * Clears through each layout's editText, so only the four setup fields are emptied. The
     * security code field keeps its text.
     */
    fun clearEditTexts() {
        setupPinCodeEdtLayout?.editText?.text?.clear()
        setupUsrNameEdtLayout?.editText?.text?.clear()
        setupPasswEdtLayout?.editText?.text?.clear()
        setupPidEdtLayout?.editText?.text?.clear()
    }

    /**
     * Back is always offered on the security code step. The button state is refreshed for any code
     * already typed.
     */
    private fun showSecurityCodeLayout() {
        securityGroup?.visibility = View.VISIBLE
        backBtn?.visibility = View.VISIBLE
        isBackToPrevState = true
        checkIsButtonsEnabled()
    }

    /**
     * Pin-only variant of the setup group. Only the pin field and the pin hint stay visible, which
     * is the combination loginAction maps to a pin submission.
     */
    private fun showLincCodeLayout() {
        setupGroup?.visibility = View.VISIBLE
        setupPasswEdtLayout?.visibility = View.GONE
        setupPidEdtLayout?.visibility = View.GONE
        setupTitleView?.text = resources.getString(R.string.mob_login_setup_your_application)
        setupPinCodeEdtLayout?.visibility = View.VISIBLE
        setupUsrNameEdtLayout?.visibility = View.GONE
        setupPidHintCodeTxt?.visibility = View.GONE
        setupCredHintCodeTxt?.setText(R.string.mob_login_credentials_pin_hint)
        setupCredHintCodeTxt?.visibility = View.VISIBLE
        isBackToPrevState = true
        backBtn?.visibility = View.VISIBLE
        checkIsButtonsEnabled()
    }

    /**
     * Username and password variant. The pin layout must be GONE here, or loginAction would not
     * match its username and password branch.
     */
    private fun showUserPswLayout() {
        setupGroup?.visibility = View.VISIBLE
        setupPasswEdtLayout?.visibility = View.VISIBLE
        setupPidEdtLayout?.visibility = View.GONE
        setupTitleView?.text = resources.getString(R.string.mob_login_setup_your_application)
        setupPinCodeEdtLayout?.visibility = View.GONE
        setupUsrNameEdtLayout?.visibility = View.VISIBLE
        setupPidHintCodeTxt?.visibility = View.GONE
        setupCredHintCodeTxt?.setText(R.string.mob_login_credentials_hint)
        setupCredHintCodeTxt?.visibility = View.VISIBLE
        backBtn?.visibility = View.VISIBLE
        isBackToPrevState = true
        checkIsButtonsEnabled()
    }

    /**
     * Provider id variant. The back button is not touched here; showBackButton sets it right after
     * from the state's flag.
     */
    private fun showPidLayout() {
        setupGroup?.visibility = View.VISIBLE
        setupPasswEdtLayout?.visibility = View.GONE
        setupPidEdtLayout?.visibility = View.VISIBLE
        setupTitleView?.text = resources.getString(R.string.mob_login_provider_identification)
        setupPinCodeEdtLayout?.visibility = View.GONE
        setupUsrNameEdtLayout?.visibility = View.GONE
        setupPidHintCodeTxt?.visibility = View.VISIBLE
        setupCredHintCodeTxt?.visibility = View.GONE
        isBackToPrevState = true
        checkIsButtonsEnabled()
    }


    /**
     * Entering the credential choice reloads the stored provider id into its field and asks the
     * view model to clear stored login data. Back is shown only when viewModel.isNoraGo() is set.
     */
    private fun showCredentialsLayout() {
        selectCredentialGroup?.visibility = View.VISIBLE
        isBackToPrevState = true
        loadPID()
        viewModel.clearStoredLoginData()
        if (viewModel.isNoraGo()) {
            backBtn?.visibility = View.VISIBLE
        }
    }

    /**
     * Account creation repeats the same reset steps. It also retitles the header with
     * createAccountString, which hideAll swaps back to the app name on the next state.
     */
    private fun showCreateAccountLayout() {
        createAccountGroup?.visibility = View.VISIBLE
        isBackToPrevState = true
        loadPID()
        viewModel.clearStoredLoginData()
        backBtn?.visibility = View.VISIBLE
        appName?.text = createAccountString
    }

    private fun loadPID() {
        setupPidFieldEdt?.setText(viewModel.getPID(), TextView.BufferType.EDITABLE)
    }

    /**
     * Focus starts on the light theme button, whose focus listener shows the light preview first.
     */
    private fun showThemeSelectLayout() {
        welcomeTxt?.visibility = View.VISIBLE
        SPlog.d("StbFragment", "showThemeSelectLayout() " + welcomeGroup + " ")
        welcomeGroup?.visibility = View.VISIBLE
        lightThemeBtn?.requestFocus()
    }

    private fun showBeginLayout() {
        progressBarVisibility(true)
    }

    /**
     * Showing the spinner also hides back, so the hardware back key is not consumed while it
     * shows. Hiding the spinner leaves back as it is.
     */
    private fun progressBarVisibility(visible: Boolean) {
        if (visible) {
            progressBar?.visibility = View.VISIBLE
            backBtn?.visibility = View.GONE
        } else {
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * Resets the screen to a blank base for changeUIState: every section group and the spinner go,
     * the header returns to the app name, and isBackToPrevState drops to false. The back button,
     * submit button and field enablement are left alone, so each state sets those itself.
     */
    private fun hideAll() {
        welcomeTxt?.visibility = View.GONE
        isBackToPrevState = false
        progressBarVisibility(false)
        welcomeGroup?.visibility = View.GONE
        selectCredentialGroup?.visibility = View.GONE
        createAccountGroup?.visibility = View.GONE
        setupGroup?.visibility = View.GONE
        toaGroup?.visibility = View.GONE
        securityGroup?.visibility = View.GONE
        appName?.text = appNameString
    }

    /**
     * Releases the login subcomponent that injectComponents read its dependencies from.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity?.application as AppTordanor).getSubComponents().releaseLoginComponent()
    }

    /**
     * A field counts as empty only when it exists, is visible and has no text. A null or hidden
     * field counts as filled, so it never blocks a button.
     */
    private fun isEditTextEmpty(editText: TextInputEditText?): Boolean {
        editText?.let {
            if (it.visibility == View.VISIBLE && it.text.toString().isEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Enables the submit button for the current state. PROVIDER needs a pid, CREDENTIALS_US_PSW
     * needs both fields (a username "a" with an empty password disables it), CREDENTIALS_LINK
     * needs a pin, and SECURITY_CODE needs a code. In every other state, no button changes.
     */
    private fun checkIsButtonsEnabled() {
        if (viewModel.getCurrentLoginState() is LoginModel.LoginDomainState.PROVIDER) {
            submitBtn?.isEnabled = !isEditTextEmpty(setupPidFieldEdt)
            submitBtn?.invalidate()
        } else if (viewModel.getCurrentLoginState() is LoginModel.LoginDomainState.CREDENTIALS_US_PSW) {
            submitBtn?.isEnabled =
                !(isEditTextEmpty(setupUsrNameFieldEdt) || isEditTextEmpty(setupPasswFieldEdt))
            submitBtn?.invalidate()
        } else if (viewModel.getCurrentLoginState() is LoginModel.LoginDomainState.CREDENTIALS_LINK) {
            submitBtn?.isEnabled = !isEditTextEmpty(setupPinCodeFieldEdt)
            submitBtn?.invalidate()
        } else if (viewModel.getCurrentLoginState() is LoginModel.LoginDomainState.SECURITY_CODE) {
            securitySubmitBtn?.isEnabled = !isEditTextEmpty(securityCodeEdt)
            securitySubmitBtn?.invalidate()
        }
    }

    /**
     * Uses the application label. A labelRes of 0 means there is no string resource, so the
     * non-localized label is used, and a null label becomes the text "null" through toString.
     * Otherwise the resource is resolved in the current locale.
     */
    private fun getAppName(): String? {
        var applicationName: String? = null
        val applicationInfo: ApplicationInfo? = context?.applicationInfo
        val stringId: Int? = applicationInfo?.labelRes
        applicationName =
            if (stringId == 0) applicationInfo?.nonLocalizedLabel.toString() else context?.getString(
                stringId!!
            )

        return applicationName
    }

    /**
     * Profiles arrive after SUCCESS calls loadProfiles. Exactly one profile is activated directly
     * and the live data cleared, so the same list is not handled again. Zero or several profiles
     * route to the profile chooser with an empty bundle.
     */
    private fun observeProfileLiveData() {
        viewModel.getProfilesLiveData().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                hideAll()
                if (it.size == 1) {
                    viewModel.activateProfile(it[0])
                    viewModel.clearLoginProfilesLiveData()
                } else {
                    val params: Bundle = Bundle()
                    router?.moveTo(NavigationItems.LOGIN_CHOOSE_PROFILE, false, params)
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun observeInfoMessagesLiveData() {
        viewModel.getInfoMessagesLiveData().observe(viewLifecycleOwner, Observer {
           if (it != null) {
               infoMessageHelper.showInfoMessageDialog(context ,it.messageType, it.subscriber)
               createAccountHelper.clearAllFields()
            }
        })
    }

    /**
     * Disables the setup edit text fields
     */
    private fun disableEditTextFields() {
        setupPinCodeFieldEdt?.isEnabled = false
        setupPasswFieldEdt?.isEnabled = false
        setupUsrNameFieldEdt?.isEnabled = false
        setupPidFieldEdt?.isEnabled = false
    }

    /**
     * Enables the setup edit text fields
     */
    private fun enableEditTextFields() {
        setupPinCodeFieldEdt?.isEnabled = true
        setupPasswFieldEdt?.isEnabled = true
        setupUsrNameFieldEdt?.isEnabled = true
        setupPidFieldEdt?.isEnabled = true
    }

    /**
     * While the back button is visible, the back key is consumed on both press and release but
     * acts only on ACTION_UP, so one press calls pressBackBtn once. When back is hidden, the key
     * is returned unhandled.
     */
    var globalHandlerKeyFrameLayout = object : HandlerKeyFrameLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            SPlog.d(TAG, event.toString())
            when (event.keyCode) {
                KeyEvent.KEYCODE_BACK -> {
                    if (backBtn?.visibility == View.VISIBLE) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            viewModel.pressBackBtn()
                        }
                        return true
                    }
                }
            }
            return false
        }
    }
    /**
     * Profile-creation errors come through the application's error observer, tied to the
     * view's lifecycle. Each emission is cast to RequestStatus.ERROR.
     * Its throwable, if any, is recorded in Crashlytics, and the error is shown on the
     * create-account form.
     */
    fun initObserver() {
        (activity?.applicationContext as AppTordanor).errorObserver.createProfileErrorDataForObserve.observe(viewLifecycleOwner, object :
            Observer<DataResult<*>> {
            override fun onChanged(dataResult: DataResult<*>) {
                val requestError = dataResult?.requestStatus as RequestStatus.ERROR
                SPlog.d("ErrorProcessor", " error " + requestError.internalError.name)
                requestError.throwable?.let { FirebaseCrashlytics.getInstance().recordException(it) }
                createAccountHelper.showError(internalError = requestError.internalError, message = requestError.message)
            }
        })

    }
    /**
     * KEY_LOGIN_BEGIN_STATE is the argument key from which initStartFragmentState reads a
     * NavigationItems start state.
     */
    companion object {
        private const val TAG = "MobileLoginFragment"
        const val KEY_LOGIN_BEGIN_STATE = "KEY_LOGIN_BEGIN_STATE"
    }
}
