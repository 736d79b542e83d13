/*
 * Drives the set-top-box login screen: one fragment holds the view group for every login step and
 * shows only the one that matches the view model's login state. initUser observes loginState, and
 * each new value runs changeUIState, which calls hideAll first and then shows the group, logo,
 * back button and error block for that state. Text fields don't take typing directly: clicking one
 * opens the shared on-screen keyboard, and keyboardListener writes the result into whichever view
 * keyboardOwnerView holds. A spam block from the view model hides the submit buttons and starts a
 * SpamTimeRefresher countdown, and its finish callback brings them back. After login succeeds,
 * profilesLiveData either activates a single profile at once or fills up to five profile slots,
 * with an add-profile form beside them.
 */
package com.tordanor.android.login_ui.presentation.stb

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.KeyEvent.KEYCODE_BACK
import android.view.View
import android.view.View.GONE
import android.view.View.INVISIBLE
import android.view.View.VISIBLE
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.InternalErrorResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.isDarkTheme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.ErrorMessageUtils
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.SpamTimeRefresher
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.maskedbitmaps.TextMaskDrawableBitmapShader
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.formAnnouncementMessage
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.SplashScreenOwner
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.login_core.domain.LoginModel
import com.tordanor.android.login_core.domain.LoginModelLogicResult
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_ui.R
import com.tordanor.android.login_ui.presentation.stb.di.StbLoginFragmentSubcomponent
import com.tordanor.android.login_ui.presenter.di.LoginSubcomponent
import java.util.ArrayList
import java.util.Random
import java.util.regex.Pattern

/**
 * Every view reference is nullable and is filled by findViewById in onViewCreated, so most calls
 * use ?. and do nothing when a view is missing. The !! uses on the profile and edit-profile views
 * mean those ids must exist in the layout, or the fragment throws.
 */
class StbLoginFragment : StbBaseMvvmFragment<StbLoginViewModel>() {

    //All
    private var keyHandlerKeyFrameLayout: HandlerKeyFrameLayout? = null
    /**
     * Set in onAttach only when the host context implements SplashScreenOwner. Otherwise it stays
     * null and every splash show or hide call is skipped.
     */
    private var splashScreenOwner: SplashScreenOwner? = null
    private var welcomeTV: TextView? = null
    private var progressBar: View? = null
    private var backBtn: AppCompatButton? = null
    private var appLogoImage: AppCompatImageView? = null
    /**
     * Holds the five profile buttons in slot order, index 0 to 4. setupProfileButton writes
     * profile i into slot i.
     */
    private lateinit var mProfileButtonList: MutableList<AppCompatButton>
    /**
     * Holds the name label for each slot, at the same index as its button in mProfileButtonList.
     */
    private lateinit var mProfileNameList: MutableList<AppCompatTextView>
    /**
     * Circle mask reduced to its alpha channel and decoded once in initResource. Its width and
     * height set the size of every avatar bitmap that setupAddProfileImage builds.
     */
    private var mMaskBitmap: Bitmap? = null
    /**
     * Name typed on the keyboard for the add-profile form. It is null while the form is fresh, and
     * it is cleared after a save, on back, and whenever hideEditProfileLayout runs.
     */
    private var mProfileName: String? = null

    /**
     * Replaced by a new countdown each time showMessageBlock receives a spamBlockTime.
     */
    private var spamTimeRefresher: SpamTimeRefresher? = null
    /**
     * The view the on-screen keyboard writes into. It is set just before showKeyboard and reset to
     * null on submit or cancel, so a keyboard result with no owner changes no text.
     */
    private var keyboardOwnerView: TextView? = null

    //Group
    private var toaGroup: View? = null
    private var setupGroup: View? = null
    private var welcomeGroup: View? = null
    private var securityGroup: View? = null
    private var chooseProfileGroup: View? = null
    private var stbEditProfileView: View? = null
    private var selectCredentialGroup: View? = null

    //Theme
    private var darkThemeBtn: AppCompatButton? = null
    private var lightThemeBtn: AppCompatButton? = null
    private var darkThemeImg: AppCompatImageView? = null
    private var lightThemeImg: AppCompatImageView? = null

    //Select credential
    private var usrPswBtn: AppCompatButton? = null
    private var usrPinCodeBtn: AppCompatButton? = null

    //Setup
    private var submitBtn: AppCompatButton? = null
    private var setupSpamTV: TextView? = null
    private var setupPidFieldTV: EditText? = null
    private var setupPasswFieldTV: EditText? = null
    private var setupErrorTV: TextView? = null
    private var setupErrorCodeTV: TextView? = null
    private var setupPinCodeFieldTV: EditText? = null
    private var setupUsrNameFieldTV: EditText? = null
    private var setupPinDescriptionTV: TextView? = null
    private var setupPswDescriptionTV: TextView? = null
    private var stbLoginChooseProfileTitle: TextView? = null
    private var stbYourProviderId: AppCompatTextView? = null
    private var stbEditProfileTitle: TextView? = null
    private var stbEditProfileSubtitle: TextView? = null
    private var stbAddSaveProfileButton: AppCompatButton? = null
    private var stbProfileNameButton: AppCompatButton? = null
    private var stbEnterYourNameTitle: TextView? = null

    //Security
    private var securityCodeTV: EditText? = null
    private var securityCodeErrorTV: TextView? = null
    private var securitySubmitBtn: AppCompatButton? = null
    private var securityCodeErrorCodeTV: TextView? = null
    private var securitySpamTv: TextView? = null

    //Toa
    private var toaTV: TextView? = null
    private var toaSubjectTV: TextView? = null

    /**
     * Error label under the add-profile name. It shows when isNameValid rejects the name and hides
     * when the name keyboard opens.
     */
    private var stbErrorContentView: TextView? = null

    //Profile Button
    private var loginFirstProfileBtn: AppCompatButton? = null
    private var loginSecondProfileBtn: AppCompatButton? = null
    private var loginThirdProfileBtn: AppCompatButton? = null
    private var loginFourthProfileBtn: AppCompatButton? = null
    private var loginFifthProfileBtn: AppCompatButton? = null
    private var stbLoginFirstProfileName: AppCompatTextView? = null
    private var stbLoginSecondProfileName: AppCompatTextView? = null
    private var stbLoginThirdProfileName: AppCompatTextView? = null
    private var stbLoginFourthProfileName: AppCompatTextView? = null
    private var stbLoginFifthProfileName: AppCompatTextView? = null
    private var stbLoginAddProfileName: AppCompatTextView? = null
    private var loginAddProfileBtn: ImageButton? = null
    private var stbSettingsUserAvatarImage: AppCompatImageView? = null

    /**
     * Both painters are taken from viewFabric in initPainters. onViewCreated runs that before the
     * init*Views helpers, so the paint calls there find them already set.
     */
    private var painterTextView: ViewsFabric.BaseMobViewPainter? = null
    private var baseStbViewPainter: ViewsFabric.BaseStbViewPainter? = null

    /**
     * Catches every key that reaches the root HandlerKeyFrameLayout and handles Back through three
     * rules, checked in order. A visible back button wins and sends pressBackBtn. On the first
     * screen of the flow, Back opens the exit dialog. Otherwise onBackPressed may close the
     * add-profile form. Returning true consumes the event.
     */
    private val globalHandlerKeyFrameLayout = object : HandlerKeyFrameLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {


            SPlog.d("StbLoginFragment", event.toString())
            SPlog.d("BackPress", " HandlerKeyFrameLayout viewModel.getLoginState().value?.loginDomainState ${viewModel.getLoginState().value?.loginDomainState}")

            // Both the down and the up event are consumed here, but only the up event acts, so one
            // press of the remote triggers pressBackBtn once.
            if (event.keyCode == KEYCODE_BACK && backBtn != null && backBtn!!.visibility == View.VISIBLE) {
                if (event.action == KeyEvent.ACTION_UP) {
                    viewModel.pressBackBtn()
                }
                return true
            }

            // On the first screens back offers to exit the application
            if (event.keyCode == KEYCODE_BACK &&
                (viewModel.getLoginState().value?.loginDomainState is LoginModel.LoginDomainState.PROVIDER && viewModel.isNoraGo() ||
                        viewModel.getLoginState().value?.loginDomainState is LoginModel.LoginDomainState.CREDENTIALS_TYPE_SELECTION && !viewModel.isNoraGo() ||
                        viewModel.getLoginState().value?.loginDomainState is LoginModel.LoginDomainState.THEME_SELECT)
            ) {
                // Which screen counts as first depends on isNoraGo: the PROVIDER step when it is
                // true, and CREDENTIALS_TYPE_SELECTION when it is false. THEME_SELECT counts
                // either way. As above, the down event is swallowed and only the up event opens
                // the dialog.
                if (event.action == KeyEvent.ACTION_UP) {
                    SPlog.d("BackPress", " HandlerKeyFrameLayout event $event viewModel.getLoginState().value?.loginDomainState ${viewModel.getLoginState().value?.loginDomainState}")
                    router!!.showExitDialog()
                }
                return true
            }

            // Reached only when no earlier rule matched. A Back down event falls through to return
            // false. A Back up event returns onBackPressed's answer, which is true only when the
            // add-profile form was open.
            if (event.keyCode == KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                return onBackPressed()
            }

            return false
        }
    }


    /**
     * Receives the keyboard result for views opened by editTextViewsClickListener and for the
     * profile-name button. Both paths first store the target view in keyboardOwnerView.
     */
    private var keyboardListener: BigKeyboardView.BigKeyboardKeyEventListener =
        object : BigKeyboardView.BigKeyboardKeyEventListener {
            override fun onBigKeyboardSubmit(string: String) {

                // The submitted string replaces the owner's text, and for an EditText the cursor
                // moves to the end, so the whole value is visible when focus returns to the field.
                keyboardOwnerView?.text = string
                (keyboardOwnerView as? EditText)?.setSelection((keyboardOwnerView as EditText).text.length)
                keyboardOwnerView?.requestFocus()
                keyboardControl?.hideKeyboard()

                // The profile-name button is a TextView owner, not an EditText. On submit it
                // stores the name and draws the avatar from the first character, so "Anna" gives
                // an "A" avatar. It then reopens the add-profile form with focus on the save
                // button. An empty submit skips the avatar update, and showEditProfileLayout then
                // resets the button label.
                if (keyboardOwnerView == stbProfileNameButton) {
                    mProfileName = string
                    if (mProfileName!!.isNotEmpty()) {
                        stbProfileNameButton!!.text = mProfileName
                        setupAddProfileImage(mProfileName!![0].toString())
                    }
                    showEditProfileLayout()
                    stbAddSaveProfileButton?.requestFocus()
                }

                // Cleared last, so a later keyboard event can't write into this view.
                keyboardOwnerView = null
            }

            // Cancel leaves the owner's text unchanged and only returns focus to it before closing
            // the keyboard.
            override fun onBigKeyboardCancel() {
                (keyboardOwnerView as? EditText)?.setSelection(
                    (keyboardOwnerView as EditText).text.length
                )
                keyboardOwnerView?.requestFocus()
                keyboardOwnerView = null
                keyboardControl?.hideKeyboard()
            }
        }

    /**
     * Shared by the setup fields. It matches the clicked view's id to choose the keyboard style,
     * whether a spacebar is shown, the title and the isPasswordType flag. The cast to EditText means it
     * may only be attached to EditText views. A view whose id matches no branch still becomes the
     * owner, but no keyboard opens.
     */
    private val editTextViewsClickListener: View.OnClickListener =
        View.OnClickListener { view ->
            keyboardOwnerView = view as EditText
            when (view.id) {
                // The provider-id field gets the numeric keyboard without a spacebar. Its title
                // comes from the stbYourProviderId label, or is empty when that label is missing.
                setupPidFieldTV?.id -> {
                    keyboardControl?.showKeyboard(
                        keyboardListener,
                        keyboardOwnerView?.text.toString(),
                        CustomKeyboard.KeyBoardStyle.NUMS,
                        isNeedShowSpacebar = false,
                        title = stbYourProviderId?.text?.toString() ?: "",
                        isPasswordType = false
                    )
                }
                securityCodeTV?.id -> {
                    keyboardControl?.showKeyboard(
                        keyboardListener,
                        keyboardOwnerView?.text.toString(),
                        CustomKeyboard.KeyBoardStyle.NUMS,
                        isNeedShowSpacebar = false,
                        title = context?.getString(R.string.atb_security_code_keyboard_title) ?: "",
                        isPasswordType = false
                    )
                }
                // The link-code field also uses the numeric keyboard. This branch and the password
                // branch pass isPasswordType = true, while the provider-id branch passes false.
                setupPinCodeFieldTV?.id -> {
                    keyboardControl?.showKeyboard(
                        keyboardListener,
                        keyboardOwnerView?.text.toString(),
                        CustomKeyboard.KeyBoardStyle.NUMS,
                        isNeedShowSpacebar = false,
                        title = context?.getString(R.string.atb_pin_code_keyboard_title) ?: "",
                        isPasswordType = true
                    )
                }
                // Password and username both use the full keyboard with a spacebar, and each
                // gets its own title string.
                setupPasswFieldTV?.id -> {
                    keyboardControl?.showKeyboard(
                        keyboardListener,
                        keyboardOwnerView?.text.toString(),
                        CustomKeyboard.KeyBoardStyle.NORMAL,
                        isNeedShowSpacebar = true,
                        title = context?.getString(R.string.atb_password_keyboard_title) ?: "",
                        isPasswordType = true
                    )
                }
                setupUsrNameFieldTV?.id -> {
                    keyboardControl?.showKeyboard(
                        keyboardListener,
                        keyboardOwnerView?.text.toString(),
                        CustomKeyboard.KeyBoardStyle.NORMAL,
                        isNeedShowSpacebar = true,
                        title = context?.getString(R.string.atb_username_keyboard_title) ?: "",
                        isPasswordType = false
                    )
                }
            }
        }

    /**
     * Runs when the spam countdown ends and undoes what showMessageBlock did when it started it.
     * The submit buttons reappear, the edit fields are enabled again and both countdown labels are
     * removed. The back button comes back only when isNoraGo is true, and the view model is told
     * through spamBlockOnFinished.
     */
    private val onBlockSpamTimeFinished = object : SpamTimeRefresher.OnBlockSpamTimeFinished {
        override fun onFinished() {
            submitBtn?.visibility = View.VISIBLE
            if (viewModel.isNoraGo()) {
                backBtn?.visibility = View.VISIBLE
            }
            securitySubmitBtn?.visibility = View.VISIBLE
            viewModel.spamBlockOnFinished()
            setupSpamTV?.visibility = View.GONE
            securitySpamTv?.visibility = View.GONE
            enableEditFields()
        }
    }

    /**
     * Scoped to this fragment's ViewModelStore, so recreating the view reuses the same view model
     * along with its current loginState. initStartFragmentState and initUser rely on that held
     * value.
     */
    override fun provideViewModel(): StbLoginViewModel =
        ViewModelProvider(this, viewModelFactory)[StbLoginViewModel::class.java]

    override fun provideLayoutId(): Int = R.layout.stb_login_fragment

    override fun isNeedRefreshSessionWhenScreenOnStarting(): Boolean = false

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.LOGIN


    /**
     * Registers a manager that ignores outside key events and only reports LOGIN as the current
     * item. This screen's key handling lives in globalHandlerKeyFrameLayout.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Injection runs before super.onCreate, so injected members such as viewModelFactory exist by
     * the time provideViewModel can be called. onDestroy releases the same login component.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.loginComponent as LoginSubcomponent)
            .provideStbComponent() as StbLoginFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        splashScreenOwner = context as? SplashScreenOwner
    }

    /**
     * Order matters here. initData and the begin state run first, and the painters are set before
     * the init*Views helpers use them. The two profile lists get placeholders before
     * initChooseProleView refills them, and the loginState observer is added only after every view
     * is found. LiveData delivers to the observer only once the view lifecycle is started, so the
     * final hideAll runs before the first changeUIState.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initData()
        initStartFragmentState(savedInstanceState)
        initPainters()
        initResource()

        keyHandlerKeyFrameLayout = view.findViewById(R.id.stb_login_handler)
        welcomeGroup = view.findViewById(R.id.stb_login_welcome_group)
        appLogoImage = view.findViewById(R.id.stb_login_application_logo)
        selectCredentialGroup = view.findViewById(R.id.stb_login_select_credential_type_group)
        setupGroup = view.findViewById(R.id.stb_login_setup_group)
        progressBar = view.findViewById(R.id.stb_login_progress_bar)


        backBtn = view.findViewById<AppCompatButton?>(R.id.stb_login_back_btn)?.also {
            it.setOnClickListener { viewModel.pressBackBtn() }
        }
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(backBtn)



        // Placeholders only; initChooseProleView replaces both with the real five-slot lists.
        mProfileButtonList = ArrayList()
        mProfileNameList = ArrayList()

        initThemeSelectViews(view)
        initChooseProleView(view)
        initSelectCredentialViews(view)
        initEditProfileView(view)
        initSetupViews(view)
        initToaViews(view)
        initSecurityViews(view)
        initUser()
        observeProfileLiveData()

        // The logo follows the theme current when the view is created: the dark-theme logo id when
        // isDarkTheme is true, and the default id otherwise, including when no theme value is set
        // yet.
        when (isDarkTheme(themeObservable?.themeDataForObserve?.value)) {
            true -> {
                AppPainter.refreshLogo(viewModel.getAppPackageLogoUrl(), appLogoImage, viewModel.getApplicationLogoIDForDarkTheme())
            }

            false -> {
                AppPainter.refreshLogo(viewModel.getAppPackageLogoUrl(), appLogoImage, viewModel.getApplicationLogoID())
            }
        }
        // Attached after all views are found, since the listener reads backBtn and, through
        // onBackPressed, stbEditProfileView.
        keyHandlerKeyFrameLayout?.setGlobalFragmentDispatchKeyListener(globalHandlerKeyFrameLayout)
        hideAll()

    }

    private fun initPainters() {
        painterTextView = viewFabric.mobBaseViewPainter
        baseStbViewPainter = viewFabric.stbBaseViewPainter
    }

    /**
     * The null check makes the decode happen once per fragment instance, even when the view is
     * recreated. extractAlpha keeps only the alpha channel, which is what setMaskBitmap later uses
     * for clipping.
     */
    private fun initResource() {
        if (mMaskBitmap == null) {
            mMaskBitmap = BitmapFactory.decodeResource(resources, R.drawable.mask_circle).extractAlpha()
        }
    }

    /**
     * Decides whether to restart the flow. A KEY_LOGIN_BEGIN_STATE argument wins and is then set
     * to null in the arguments, so a later view recreation doesn't apply it again; a missing or
     * wrongly typed value falls back to LOGIN_BEGIN. A fresh start with no saved state begins at
     * LOGIN_BEGIN. A restored fragment keeps its state unless it was caught in REQUEST, which
     * restarts at LOGIN_BEGIN.
     */
    private fun initStartFragmentState(savedInstanceState: Bundle?) {

        SPlog.d("initStartFragmentState", "initStartFragmentState $savedInstanceState")
        if (arguments != null && requireArguments().containsKey("KEY_LOGIN_BEGIN_STATE")) {
            viewModel.beginState(requireArguments().getSerializable("KEY_LOGIN_BEGIN_STATE") as? NavigationItems ?: NavigationItems.LOGIN_BEGIN)
            requireArguments().putSerializable("KEY_LOGIN_BEGIN_STATE", null)
        } else if (savedInstanceState == null) {
            viewModel.beginState(NavigationItems.LOGIN_BEGIN)
        } else if (viewModel.getLoginState().value?.loginDomainState?.let { it is LoginModel.LoginDomainState.REQUEST } == true) {
            viewModel.beginState(NavigationItems.LOGIN_BEGIN)
        }
    }

    /**
     * One setup group serves three steps: provider id, username and password, and link code. The
     * show*Layout helpers switch which fields inside it are visible.
     */
    private fun initSetupViews(view: View) {
        setupErrorCodeTV = view.findViewById(R.id.stb_login_setup_error_code_tv)
        // ScrollingMovementMethod lets a long error message scroll inside its fixed-size view.
        setupErrorTV = view.findViewById<TextView?>(R.id.stb_login_setup_error_tv)?.also {
            it.movementMethod = ScrollingMovementMethod.getInstance()
        }
        setupPinDescriptionTV = view.findViewById(R.id.stb_login_setup_hint_pin_tv)
        setupPswDescriptionTV = view.findViewById(R.id.stb_login_setup_hint_psw_tv)

        setupPasswFieldTV = view.findViewById<EditText?>(R.id.stb_login_setup_password)?.also {
            baseStbViewPainter?.paintEditTextItemPrimary(it)
            it.setOnClickListener(editTextViewsClickListener)
        }

        setupPidFieldTV = view.findViewById<EditText?>(R.id.stb_login_setup_pid)?.also {
            baseStbViewPainter?.paintEditTextItemPrimary(it)
            it.setOnClickListener(editTextViewsClickListener)
        }
        stbYourProviderId = view.findViewById(R.id.stb_your_provider_id)

        setupUsrNameFieldTV = view.findViewById<EditText?>(R.id.stb_login_setup_username)?.also {
            baseStbViewPainter?.paintEditTextItemPrimary(it)
            it.setOnClickListener(editTextViewsClickListener)
        }

        setupPinCodeFieldTV = view.findViewById<EditText?>(R.id.stb_login_setup_pincode)?.also {
            baseStbViewPainter?.paintEditTextItemPrimary(it)
            it.setOnClickListener(editTextViewsClickListener)
        }


        setupSpamTV = view.findViewById(R.id.stb_login_setup_spam_tv)

        submitBtn = view.findViewById<AppCompatButton?>(R.id.stb_login_setup_submit_btn)?.also {
            baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(it)
        }
        chooseProfileGroup = view.findViewById(R.id.stb_choose_profile_group)
        stbLoginChooseProfileTitle = view.findViewById(R.id.stb_login_choose_profile_title)
        // Submit works out the current step from which fields are visible, not from loginState.
        // Username and password visible without the link code means credentials. Only the link
        // code visible means link code. Only the provider id visible means provider id. Any other
        // mix does nothing. The first two show the splash screen before submitting; the
        // provider-id submit does not.
        submitBtn?.setOnClickListener {
            if (setupPasswFieldTV?.visibility == View.VISIBLE && setupUsrNameFieldTV?.visibility == View.VISIBLE && setupPinCodeFieldTV?.visibility != View.VISIBLE) {
                splashScreenOwner?.showSplashScreen()
                viewModel.submitBtn(
                    requireContext(),
                    userName = setupUsrNameFieldTV?.text?.toString(),
                    password = setupPasswFieldTV?.text?.toString()
                )
            } else if (setupPasswFieldTV?.visibility != View.VISIBLE && setupUsrNameFieldTV?.visibility != View.VISIBLE && setupPinCodeFieldTV?.visibility == View.VISIBLE) {
                splashScreenOwner?.showSplashScreen()
                viewModel.submitBtn(
                    requireContext(),
                    linkCode = setupPinCodeFieldTV?.text?.toString()
                )
            } else if (setupPidFieldTV?.visibility == View.VISIBLE && setupPasswFieldTV?.visibility != View.VISIBLE && setupUsrNameFieldTV?.visibility != View.VISIBLE && setupPinCodeFieldTV?.visibility != View.VISIBLE) {
                viewModel.submitBtn(
                    requireContext(),
                    pid = setupPidFieldTV?.text?.toString()
                )
            }
        }
        submitBtn?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                SPlog.d("StbLoginFragment", "submitBtn focus")
            }
        }
    }

    /**
     * Each button only reports the chosen type to the view model; the next screen follows from the
     * loginState it produces.
     */
    private fun initSelectCredentialViews(view: View) {
        usrPswBtn =
            view.findViewById<AppCompatButton?>(R.id.stb_login_select_credential_usr_psw_btn)
        usrPinCodeBtn =
            view.findViewById(R.id.stb_login_select_credential_pin_code_btn)

        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(usrPswBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(usrPinCodeBtn)

        usrPswBtn?.setOnClickListener { viewModel.selectUsrPswType() }
        usrPinCodeBtn?.setOnClickListener { viewModel.selectPinCodeType() }
    }

    /**
     * Both preview images are loaded once through Glide with rounded corners. Focus on a theme
     * button then shows its own preview and hides the other, so the preview follows focus. A click
     * posts the theme to themeObservable and then tells the view model.
     */
    private fun initThemeSelectViews(view: View) {
        welcomeTV = view.findViewById(R.id.stb_login_welcome_tv)

       darkThemeImg = view.findViewById<AppCompatImageView?>(R.id.stb_login_welcome_dark_theme_img)!!.also {
            GlideApp.with(it)
                .load(R.drawable.ic_texas_river_tv)
                .apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.resources.getDimensionPixelSize(R.dimen.tv_list_card_view_radius_20))))
                .into(it)
        }

        lightThemeImg = view.findViewById<AppCompatImageView?>(R.id.stb_login_welcome_light_theme_img)!!.also {
                GlideApp.with(it)
                    .load(R.drawable.ic_default_light_tv)
                    .apply(RequestOptions.bitmapTransform(RoundedCorners(it.context.resources.getDimensionPixelSize(R.dimen.tv_list_card_view_radius_20))))
                    .into(it)
            }

        lightThemeBtn = view.findViewById(R.id.stb_login_welcome_light_theme_btn)
        darkThemeBtn = view.findViewById(R.id.stb_login_welcome_dark_theme_btn)

        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(lightThemeBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(darkThemeBtn)

        // Each theme button gets its selector drawable on the left, at its intrinsic size.
        val drawableLight = context!!.getDrawable(R.drawable.tv_ic_light_selector)
        val drawableDark = context!!.getDrawable(R.drawable.tv_ic_dark_selector)
        lightThemeBtn!!.setCompoundDrawablesWithIntrinsicBounds(
            drawableLight,
            null,
            null,
            null
        )
        darkThemeBtn!!.setCompoundDrawablesWithIntrinsicBounds(
            drawableDark,
            null,
            null,
            null
        )

        // The theme is posted to themeObservable first, and only then does selectTheme move the
        // flow on.
        darkThemeBtn?.setOnClickListener {
            themeObservable!!.themeDataForPost.value = AppTheme.ATB_TWILIGHT_SERPENTINE
            viewModel.selectTheme()
        }
        darkThemeBtn?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                SPlog.d("StbLoginFragment", "darkThemeBtn focus")
                darkThemeImg?.visibility = View.VISIBLE
                lightThemeImg?.visibility = View.GONE
            }
        }
        lightThemeBtn?.setOnClickListener {
            themeObservable!!.themeDataForPost.value = AppTheme.ATB_LIGHT_DEFAULT_THEME
            viewModel.selectTheme()
        }
        lightThemeBtn?.setOnFocusChangeListener { _, hasFocus ->
            if (hasFocus) {
                SPlog.d("StbLoginFragment", "lightThemeBtn focus $lightThemeImg $darkThemeImg")
                lightThemeImg?.visibility = View.VISIBLE
                darkThemeImg?.visibility = View.GONE
            }
        }
    }

    /**
     * The accept button is painted through viewFabric directly rather than the cached
     * baseStbViewPainter. submitToa reports acceptance, and the next screen follows from
     * loginState. The terms text scrolls so long texts fit.
     */
    private fun initToaViews(view: View) {
        toaGroup = view.findViewById(R.id.stb_login_toa_group)
        view.findViewById<AppCompatButton>(R.id.stb_login_toa_submit_btn)?.apply {
            this.setOnClickListener {
                viewModel.submitToa()
            }
            viewFabric.stbBaseViewPainter.paintTextColorFocusUnfocusAccentInButtons(this)
        }
        toaTV = view.findViewById(R.id.stb_login_toa_tv)
        val toaHeaderTV: TextView = view.findViewById(R.id.stb_login_toa_header_tv)
        toaSubjectTV = view.findViewById(R.id.stb_login_toa_subject)
        toaTV?.movementMethod = ScrollingMovementMethod.getInstance()
    }

    /**
     * Submit shows the splash screen and sends the field's current text, or null when the field is
     * missing. Errors for this screen come from showMessageBlock through securityCodeErrorTV and
     * securityCodeErrorCodeTV.
     */
    private fun initSecurityViews(view: View) {
        securityGroup = view.findViewById(R.id.stb_login_security_group)
        securityCodeTV = view.findViewById<EditText?>(R.id.stb_login_security_code)?.also {
            baseStbViewPainter?.paintEditTextItemPrimary(it)
            it.setOnClickListener(editTextViewsClickListener)
        }
        securityCodeErrorTV = view.findViewById(R.id.stb_login_security_error_tv)
        securityCodeErrorCodeTV = view.findViewById(R.id.stb_login_security_error_code_tv)
        securityCodeErrorTV?.movementMethod = ScrollingMovementMethod.getInstance()
        securitySubmitBtn =
            view.findViewById<AppCompatButton?>(R.id.stb_login_security_submit_btn)?.also {
                it.setOnClickListener {
                    splashScreenOwner?.showSplashScreen()
                    viewModel.sendSecurityCode(securityCodeTV?.text?.toString())
                }
            }
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(securitySubmitBtn)
        securitySpamTv = view.findViewById(R.id.stb_login_security_spam_tv)
    }

    /**
     * startInitUserState captures the value the view model already holds, which LiveData replays
     * on the first delivery. A value equal to this snapshot is dropped once, and dropping it
     * clears the snapshot. After that, every delivered value goes to changeUIState.
     */
    private fun initUser() {
        // The state already present when observing starts is skipped once
        var startInitUserState: LoginModelLogicResult? = viewModel.getLoginState().value
        viewModel.getLoginState().observe(viewLifecycleOwner) {
            SPlog.d("STBLoginFragment", "loginModel = " + it.loginDomainState.javaClass.canonicalName)
            if (startInitUserState != it) {
                changeUIState(it)
            } else {
                startInitUserState = null
            }
        }
    }

    /**
     * Every state starts from hideAll, so each branch must show again everything it needs,
     * including the logo. Logo visibility is read before hideAll hides it, which lets SUCCESS and
     * REQUEST keep a logo that was already up. For example, REQUEST reached from PROVIDER with the
     * logo showing gets the progress bar plus the logo, while REQUEST from BEGIN shows only the
     * splash screen.
     */
    private fun changeUIState(it: LoginModelLogicResult) {
        SPlog.d("StbLoginFr", " changeUIState( ${it.loginDomainState}")
        val appLogoVisible = appLogoImage != null && appLogoImage?.visibility == VISIBLE
        hideAll()
        when (val state = it.loginDomainState) {
            is LoginModel.LoginDomainState.BEGIN -> {
                showBeginLayout()
            }

            is LoginModel.LoginDomainState.THEME_SELECT -> {
                showAppLogo()
                showThemeSelectLayout()
            }

            is LoginModel.LoginDomainState.SUCCESS -> {
                // With no logo showing, the splash screen covers the profile load; otherwise the
                // logo stays and the spinner shows. Either way loadProfiles feeds
                // profilesLiveData, and observeProfileLiveData turns that into the next screen.
                if (!appLogoVisible) {
                    splashScreenOwner?.showSplashScreen()
                } else {
                    showAppLogo()
                    progressBarVisibility(true)
                }
                viewModel.loadProfiles()
            }

            is LoginModel.LoginDomainState.PROFILE_SELECTED -> {
                // Field texts are emptied before moving to HOME, so no credential text remains in
                // the fields after navigation.
                fieldDataClear()
                router?.moveTo(NavigationItems.HOME, false)
            }

            is LoginModel.LoginDomainState.PROVIDER -> {
                showAppLogo()
                showPidLayout()
                showMessageBlock(
                    state.loginStateErrorBlock,
                    it.code,
                    it.errorMessage,
                    it.loginErrorType
                )
                // Called after showMessageBlock, which may already have shown or hidden backBtn,
                // so the state's showBackButton flag decides last.
                showBackButton(state.showBackButton)
            }

            is LoginModel.LoginDomainState.REQUEST -> {
                if (state.previousState == LoginModel.LoginDomainState.BEGIN) {
                    splashScreenOwner?.showSplashScreen()
                } else {
                    progressBarVisibility(true)

                    if (appLogoVisible) {
                        showAppLogo()
                    }
                }
            }

            is LoginModel.LoginDomainState.CREDENTIALS_TYPE_SELECTION -> {
                showCredentialsLayout()
                // showCredentialsLayout has just set the back button from isNoraGo; this call
                // replaces that with the state's own flag.
                showBackButton(state.showBackButton)
                showAppLogo()
            }

            is LoginModel.LoginDomainState.CREDENTIALS_US_PSW -> {
                showAppLogo()
                showUserPswLayout()
                showMessageBlock(
                    state.loginStateErrorBlock,
                    it.code,
                    it.errorMessage,
                    it.loginErrorType
                )
            }

            is LoginModel.LoginDomainState.CREDENTIALS_LINK -> {
                showAppLogo()
                showLincCodeLayout()
                showMessageBlock(
                    state.loginStateErrorBlock,
                    it.code,
                    it.errorMessage,
                    it.loginErrorType
                )
            }

            is LoginModel.LoginDomainState.SECURITY_CODE -> {
                showAppLogo()
                showSecurityCodeLayout()
                showMessageBlock(
                    state.loginStateErrorBlock,
                    it.code,
                    it.errorMessage,
                    it.loginErrorType
                )
            }

            is LoginModel.LoginDomainState.TOA -> {
                // The terms screen gets no logo or back button, because hideAll hid them and this
                // branch doesn't bring them back.
                showToaLayout(state.toaAnnouncement)
            }
            else -> {}
        }
    }


    /**
     * Only texts are cleared; visibility and enabled flags stay as they are.
     */
    private fun fieldDataClear() {
        setupPasswFieldTV?.text = null
        setupUsrNameFieldTV?.text = null
        setupPinCodeFieldTV?.text = null
        setupPidFieldTV?.text = null
        securityCodeTV?.text = null
    }

    private fun showBackButton(isVisible: Boolean) {
        // INVISIBLE rather than GONE keeps the button's space, so the layout doesn't shift when it
        // toggles.
        backBtn?.visibility = if (isVisible) VISIBLE else View.INVISIBLE
    }

    /**
     * Builds the error text shared by the setup and security screens and handles spam blocking.
     * The message is taken from the first source available: the block's non-blank errorMessage,
     * then the plain message, then a default text for loginErrorType. A block with
     * hideErrorMessage only hides the setup error and skips everything else, including spam
     * handling.
     */
    private fun showMessageBlock(
        loginStateErrorBlock: LoginModel.LoginStateErrorBlock?,
        errorCode: String?,
        message: String?,
        loginErrorType: InternalErrorResult?
    ) {
        SPlog.d(
            "ERROR",
            " spamBlock errorCode ${loginStateErrorBlock?.errorCode} message ${loginStateErrorBlock?.errorMessage} spamBlockTime ${loginStateErrorBlock?.spamBlockTime}" + loginErrorType.toString()
        )
        if (loginStateErrorBlock != null && loginStateErrorBlock.hideErrorMessage) {
            setupErrorTV?.visibility = GONE
        } else {
            val textMessage = if (loginStateErrorBlock != null && loginStateErrorBlock.errorMessage?.isNotBlank() == true) {
                loginStateErrorBlock.errorMessage
            } else if (!message.isNullOrEmpty()) {
                message
            } else if (loginErrorType != null) {
                ErrorMessageUtils.getDefaultErrorMessage(requireContext(), loginErrorType, null)
            } else {
                null
            }

            val serialNumber = viewModel.getSerialNumber()
            val accountNumber = viewModel.getAccountNumber()
            // With an error code the serial and account numbers are appended to the message
            val messageText = if (errorCode != null && errorCode.isNotEmpty()) {
                // Example: message "Wrong PIN" with code "E1" becomes "Wrong PIN\n", then the
                // serial line and serial number. The account line and number follow unless the
                // error is WRONG_PID or no account number is known. With a code but no message,
                // temp is null, nothing is appended and no message shows.
                val temp = if (!textMessage.isNullOrEmpty()) "$textMessage\n" else textMessage
                val withSerial = temp?.let { it + requireContext().getString(R.string.serial_number_line) + serialNumber }
                if (accountNumber != null && loginErrorType != InternalErrorResult.WRONG_PID) {
                    withSerial?.let { it + requireContext().getString(R.string.account_number_line) + accountNumber }
                } else {
                    withSerial
                }
            } else {
                textMessage
            }

            if (messageText != null) {
                setupErrorTV?.text = messageText
                setupErrorTV?.visibility = VISIBLE
                securityCodeErrorTV?.text = messageText
            } else {
                setupErrorTV?.visibility = GONE
            }
            // The block's own code takes priority in the setup view, while the security view shows
            // only the plain errorCode followed by a newline. With no code, the setup code view
            // goes GONE and the security one goes INVISIBLE, keeping its space.
            val resultCode = loginStateErrorBlock?.errorCode ?: errorCode
            SPlog.d("ERROR", "   message $messageText")
            if (resultCode != null) {
                setupErrorCodeTV?.text = resultCode
                setupErrorCodeTV?.visibility = VISIBLE
                securityCodeErrorCodeTV?.text = if (errorCode != null) "$errorCode\n" else null
                securityCodeErrorCodeTV?.visibility = VISIBLE
            } else {
                setupErrorCodeTV?.visibility = GONE
                securityCodeErrorCodeTV?.visibility = INVISIBLE
            }

            // A spamBlockTime freezes input. Both countdown labels show, the submit and back
            // buttons hide, and the edit fields are disabled. One SpamTimeRefresher counts down in
            // the label of the visible screen: security if its group is visible, setup otherwise.
            // changeUIState runs show*Layout before this, so securityGroup's visibility already
            // matches the new screen.
            if (loginStateErrorBlock?.spamBlockTime != null) {
                setupSpamTV?.visibility = View.VISIBLE
                securitySpamTv?.visibility = View.VISIBLE
                submitBtn?.visibility = View.INVISIBLE
                backBtn?.visibility = View.INVISIBLE
                securitySubmitBtn?.visibility = View.INVISIBLE
                val timeTV = if (securityGroup != null && securityGroup!!.visibility == VISIBLE) {
                    securitySpamTv
                } else {
                    setupSpamTV
                }
                timeTV?.let { timeTV ->
                    spamTimeRefresher = SpamTimeRefresher(
                        timeTV,
                        getString(R.string.login_spam_block_error_text_with_seconds),
                        getString(R.string.login_spam_block_error_text_with_minutes),
                        getString(R.string.login_spam_block_error_text_with_hours),
                        getString(R.string.login_spam_block_error_text_default),
                        onBlockSpamTimeFinished
                    )
                    spamTimeRefresher?.startTimer(loginStateErrorBlock.spamBlockTime)
                }
                disableEditFields()
            } else {
                // With no block the buttons return; callers such as the PROVIDER branch may then
                // override backBtn.
                submitBtn?.visibility = View.VISIBLE
                backBtn?.visibility = View.VISIBLE
            }

        }
    }

    private fun showToaLayout(toaMessage: LoginAnnouncement?) {
        toaGroup?.visibility = VISIBLE
        // Subject and message are filled only when the announcement has tokens, each passed
        // through formAnnouncementMessage with those tokens. With no tokens, the earlier texts
        // stay.
        if (toaMessage?.tokens != null) {
            val subject = toaMessage.subject
            val message = toaMessage.message
            toaTV?.text = if (message != null) formAnnouncementMessage(message, toaMessage.tokens!!) else null
            toaSubjectTV?.text = if (subject != null) formAnnouncementMessage(subject, toaMessage.tokens!!) else null
        }
    }

    private fun showSecurityCodeLayout() {
        securityGroup?.visibility = VISIBLE
        securityCodeTV?.requestFocus()
        backBtn?.text = context!!.getText(R.string.back_button)
        backBtn?.visibility = VISIBLE
    }

    /**
     * Each setup variant sets every setup widget's visibility explicitly, because hideAll hides
     * only the group and not the fields inside it. The submit handler later reads these same
     * visibilities to pick the request.
     */
    private fun showLincCodeLayout() {
        setupGroup?.visibility = VISIBLE
        setupPasswFieldTV?.visibility = View.GONE
        setupPidFieldTV?.visibility = View.GONE
        stbYourProviderId?.visibility = View.GONE
        setupPinCodeFieldTV?.visibility = VISIBLE
        setupPinCodeFieldTV?.requestFocus()
        setupUsrNameFieldTV?.visibility = View.GONE
        setupPinDescriptionTV?.visibility = VISIBLE
        setupPswDescriptionTV?.visibility = View.GONE
        backBtn?.text = context!!.getText(R.string.back_button)
        backBtn?.visibility = VISIBLE
    }

    private fun showUserPswLayout() {
        setupGroup?.visibility = VISIBLE
        setupPasswFieldTV?.visibility = VISIBLE
        setupPidFieldTV?.visibility = View.GONE
        stbYourProviderId?.visibility = View.GONE
        setupPinCodeFieldTV?.visibility = View.GONE
        setupUsrNameFieldTV?.visibility = VISIBLE
        setupUsrNameFieldTV?.requestFocus()
        setupPinDescriptionTV?.visibility = View.GONE
        setupPswDescriptionTV?.visibility = VISIBLE
        backBtn?.text = context!!.getText(R.string.back_button)
        backBtn?.visibility = VISIBLE
    }

    /**
     * Unlike the other variants, the back button here is labelled with theme_button, and the field
     * is prefilled from viewModel.getPID().
     */
    private fun showPidLayout() {
        setupGroup?.visibility = VISIBLE
        setupPasswFieldTV?.visibility = View.GONE
        setupPidFieldTV?.visibility = View.VISIBLE
        setupPidFieldTV?.requestFocus()
        stbYourProviderId?.visibility = View.VISIBLE
        setupPinCodeFieldTV?.visibility = View.GONE
        setupUsrNameFieldTV?.visibility = View.GONE
        setupPinDescriptionTV?.visibility = View.GONE
        setupPswDescriptionTV?.visibility = View.GONE
        backBtn?.text = context!!.getText(R.string.theme_button)
        backBtn?.visibility = VISIBLE
        setupPidFieldTV?.setText(viewModel.getPID())
    }

    private fun showCredentialsLayout() {
        selectCredentialGroup?.visibility = VISIBLE
        usrPswBtn?.requestFocus()
        backBtn?.text = context!!.getText(R.string.back_button)
        if (viewModel.isNoraGo()) backBtn?.visibility = VISIBLE else backBtn?.visibility = View.INVISIBLE
    }

    /**
     * welcomeTV stays hidden even though its group is shown. Focus starts on the dark theme
     * button, and its focus listener makes the dark preview visible.
     */
    private fun showThemeSelectLayout() {
        welcomeTV?.visibility = View.GONE
        SPlog.d("StbFragment", "showThemeSelectLayout() " + welcomeGroup + " ")
        welcomeGroup?.visibility = VISIBLE
        darkThemeBtn?.requestFocus()
    }

    private fun showBeginLayout() {
        splashScreenOwner?.showSplashScreen()
    }

    private fun progressBarVisibility(isVisible: Boolean) {
        if (isVisible) progressBar?.visibility = VISIBLE else progressBar?.visibility = View.GONE
    }

    /**
     * Resets every step's group, the logo, progress bar, back button and splash screen. The
     * add-profile form is left untouched, so only hideEditProfileLayout closes it, and a running
     * spam countdown keeps going.
     */
    private fun hideAll() {
        splashScreenOwner?.hideSplashScreen()
        welcomeTV?.visibility = View.GONE
        backBtn?.visibility = View.INVISIBLE
        progressBarVisibility(false)
        welcomeGroup?.visibility = View.INVISIBLE
        selectCredentialGroup?.visibility = View.INVISIBLE
        setupGroup?.visibility = View.INVISIBLE
        toaGroup?.visibility = View.GONE
        securityGroup?.visibility = View.GONE
        hideChooseProfileLayout()
        hideAppLogo()
    }

    /**
     * A null value is skipped by let. A single profile is activated at once and
     * clearLoginProfilesLiveData is then called. Any other count, including zero, shows the
     * chooser with the spinner off.
     */
    private fun observeProfileLiveData() {
        viewModel.getProfilesLiveData().observe(viewLifecycleOwner, object : Observer<List<Profile>?> {
            override fun onChanged(profileList: List<Profile>?) {
                profileList?.let {
                    hideAll()
                    if (it.size == 1) {
                        viewModel.activateProfile(it[0])
                        viewModel.clearLoginProfilesLiveData()
                    } else {
                        setupProfileButton(it)
                        progressBarVisibility(false)
                        showChooseProfileLayout()
                    }
                }
            }
        })
    }

    /**
     * Slot i shows the first character of profile i's name on the button and the full name below
     * it. A click activates that profile and hides the chooser. Slots past the list are hidden by
     * hideUnusedProfileButton.
     */
    private fun setupProfileButton(profileList: List<Profile>) {
        profileList.forEachIndexed { index, profile ->
            mProfileButtonList[index].text = profile.name[0].toString()
            mProfileNameList[index].text = profile.name
            mProfileButtonList[index].visibility = VISIBLE
            mProfileNameList[index].visibility = VISIBLE
            mProfileButtonList[index].setOnClickListener {
                viewModel.activateProfile(profile)
                hideChooseProfileLayout()
            }
        }
        hideUnusedProfileButton(profileList.size)
    }

    /**
     * Circle colours are indexed 0 to 4, so each slot keeps its own colour whatever profile lands
     * in it. The !! on the five buttons and labels means the layout must contain all of them.
     */
    private fun initChooseProleView(view: View) {
        loginFirstProfileBtn = view.findViewById(R.id.stb_login_first_profile_btn)
        loginSecondProfileBtn = view.findViewById(R.id.stb_login_second_profile_btn)
        loginThirdProfileBtn = view.findViewById(R.id.stb_login_third_profile_btn)
        loginFourthProfileBtn = view.findViewById(R.id.stb_login_fourth_profile_btn)
        loginFifthProfileBtn = view.findViewById(R.id.stb_login_fifth_profile_btn)
        loginAddProfileBtn = view.findViewById(R.id.stb_login_add_profile_btn)

        stbLoginFirstProfileName = view.findViewById(R.id.stb_login_first_profile_name)
        stbLoginSecondProfileName = view.findViewById(R.id.stb_login_second_profile_name)
        stbLoginThirdProfileName = view.findViewById(R.id.stb_login_third_profile_name)
        stbLoginFourthProfileName = view.findViewById(R.id.stb_login_fourth_profile_name)
        stbLoginFifthProfileName = view.findViewById(R.id.stb_login_fifth_profile_name)
        stbLoginAddProfileName = view.findViewById(R.id.stb_login_add_profile_name)

        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(loginFirstProfileBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(loginSecondProfileBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(loginThirdProfileBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(loginFifthProfileBtn)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(loginFourthProfileBtn)


        baseStbViewPainter?.paintCircleColoredButton(loginFirstProfileBtn, 0, requireContext())
        baseStbViewPainter?.paintCircleColoredButton(loginSecondProfileBtn, 1, requireContext())
        baseStbViewPainter?.paintCircleColoredButton(loginThirdProfileBtn, 2, requireContext())
        baseStbViewPainter?.paintCircleColoredButton(loginFourthProfileBtn, 3, requireContext())
        baseStbViewPainter?.paintCircleColoredButton(loginFifthProfileBtn, 4, requireContext())

        // Opening the form resets the avatar to the placeholder; mProfileName is not cleared here,
        // so an earlier unsaved name stays.
        loginAddProfileBtn!!.setOnClickListener {
            hideAll()
            hideChooseProfileLayout()
            showEditProfileLayout()
            setupAddProfileImage("")
        }
        mProfileButtonList = mutableListOf(
            loginFirstProfileBtn!!,
            loginSecondProfileBtn!!,
            loginThirdProfileBtn!!,
            loginFourthProfileBtn!!,
            loginFifthProfileBtn!!


        )
        mProfileNameList = mutableListOf(
            stbLoginFirstProfileName!!,
            stbLoginSecondProfileName!!,
            stbLoginThirdProfileName!!,
            stbLoginFourthProfileName!!,
            stbLoginFifthProfileName!!
        )
    }

    /**
     * Example: 3 profiles hide slots 3 and 4, keep the add button and focus slot 0. 5 profiles
     * hide the add button, since every slot is used. 0 profiles hide all slots and focus the add
     * button.
     */
    private fun hideUnusedProfileButton(activeProfiles: Int) {
        for (i in activeProfiles until mProfileButtonList.size) {
            mProfileButtonList[i].visibility = GONE
            mProfileNameList[i].visibility = GONE
        }
        if (activeProfiles == 5) {
            loginAddProfileBtn!!.visibility = GONE
            stbLoginAddProfileName!!.visibility = GONE
        } else {
            loginAddProfileBtn!!.visibility = VISIBLE
            stbLoginAddProfileName!!.visibility = VISIBLE
        }
        if (activeProfiles == 0) {

            loginAddProfileBtn?.requestFocus()
        } else mProfileButtonList[0].requestFocus()
    }

    /**
     * Releases the login subcomponent whose stb component was injected in onCreate, matching its
     * use to this fragment's lifetime.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity?.application as AppTordanor).subComponents.releaseLoginComponent()
    }

    /**
     * A non-empty letter builds a circular letter avatar. A bitmap the size of the mask is filled
     * with the theme's secondary card colour, or a random opaque colour when there is no context.
     * The letter is drawn in the inactive button text colour, and the mask clips the result.
     * mMaskBitmap must already be decoded, which initResource does first. An empty string shows
     * the placeholder icon that follows the theme.
     */
    private fun setupAddProfileImage(firstLatter: String) {
        if (firstLatter.isNotEmpty()) {
            val drawable = TextMaskDrawableBitmapShader.getFactory().createMaskedDrawable()
            (drawable as? TextMaskDrawableBitmapShader)?.setLogoLatter(firstLatter)
            val bitmap = Bitmap.createBitmap(mMaskBitmap!!.width, mMaskBitmap!!.height, Bitmap.Config.ARGB_8888).apply {
                eraseColor(
                    context?.getColorFromAttr(
                        R.attr.tv_theme_card_body_secondary_color
                    ) ?: Color.argb(
                        255, Random().nextInt(256),
                        Random().nextInt(256), Random().nextInt(256)
                    )
                )
            }
            drawable.setPictureBitmap(
                bitmap, context?.getColorFromAttr(
                    R.attr.tv_theme_text_in_buttons_inactive_color
                ) ?: -0x1
            )
            drawable.setMaskBitmap(mMaskBitmap!!)
            stbSettingsUserAvatarImage?.setImageDrawable(drawable as Drawable)
        } else {
            stbSettingsUserAvatarImage?.setImageResource(R.drawable.ic_user_and_circle_atb_theme_depend)
        }
    }

    private fun initEditProfileView(view: View) {
        stbSettingsUserAvatarImage = view.findViewById(R.id.stb_settings_user_avatar_image)
        stbErrorContentView = view.findViewById(R.id.stb_profile_name_error_content_view)
        stbEditProfileTitle = view.findViewById(R.id.stb_edit_profile_title)
        stbEditProfileSubtitle = view.findViewById(R.id.stb_edit_profile_subtitle)
        stbEditProfileTitle!!.setText(resources.getString(R.string.add_user_profile))
        setupAddProfileImage("")
        stbEditProfileView = view.findViewById(R.id.edit_profile_view)
        stbAddSaveProfileButton = view.findViewById(R.id.stb_add_profile_button)
        stbProfileNameButton = view.findViewById(R.id.stb_profile_name_button)
        stbEnterYourNameTitle = view.findViewById(R.id.stb_enter_your_name_title)
        stbAddSaveProfileButton?.setText(resources.getString(R.string.add))

        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(stbAddSaveProfileButton)
        baseStbViewPainter?.paintTextColorFocusUnfocusAccentInButtons(stbProfileNameButton)

        // Opens the full keyboard with hidden input, prefilled with the current name, and hides
        // any earlier validation error. keyboardListener's owner check sends the result to
        // mProfileName.
        stbProfileNameButton!!.setOnClickListener {
            keyboardOwnerView = it as TextView
            keyboardControl?.showKeyboard(
                keyboardListener,
                mProfileName ?: "",
                CustomKeyboard.KeyBoardStyle.NORMAL,
                isNeedShowSpacebar = true,
                title = context?.getString(R.string.enter_your_profile_name) ?: "",
                isPasswordType = false
            )
            stbErrorContentView!!.visibility = View.GONE
        }

        // Only a valid name is sent. After createProfile the form closes and the chooser
        // reappears. A name that is invalid or was never entered only shows the error view and
        // keeps the form open.
        stbAddSaveProfileButton!!.setOnClickListener {
            if (mProfileName != null && isNameValid(mProfileName!!)) {
                viewModel.createProfile(mProfileName!!)
                mProfileName = null
                hideEditProfileLayout()
                showChooseProfileLayout()
            } else {
                stbErrorContentView!!.visibility = VISIBLE
            }
        }
    }

    /**
     * Accepts 3 to 16 characters, each a Unicode letter, digit, whitespace or hyphen. "Anna-2"
     * passes, "Al" is too short, and "Anna!" fails on the exclamation mark.
     */
    private fun isNameValid(name: String): Boolean {
        val regex = "^[\\p{L}\\p{N}\\s-]{3,16}$"
        val pattern = Pattern.compile(regex)
        return !name.isEmpty() && pattern.matcher(name).matches()
    }

    /**
     * A typed name stays on the button; only a null or empty name resets the label to the
     * profile_name text.
     */
    private fun showEditProfileLayout() {
        stbEditProfileView!!.visibility = VISIBLE
        stbProfileNameButton!!.requestFocus()
        if (mProfileName.isNullOrEmpty()) {
            stbProfileNameButton!!.text = resources.getString(R.string.profile_name)
        }
    }

    private fun hideEditProfileLayout() {
        stbEditProfileView!!.visibility = GONE
        stbErrorContentView!!.visibility = GONE
        mProfileName = null
    }

    private fun showAppLogo() {
        appLogoImage!!.visibility = View.VISIBLE
    }

    private fun hideAppLogo() {
        appLogoImage!!.visibility = View.INVISIBLE
    }

    private fun hideChooseProfileLayout() {
        chooseProfileGroup!!.visibility = GONE
    }

    private fun showChooseProfileLayout() {
        chooseProfileGroup!!.visibility = VISIBLE
        showAppLogo()
        loginFirstProfileBtn!!.requestFocus()
    }

    /**
     * Back closes the add-profile form and returns to the chooser. Anything else returns false, so
     * this method doesn't consume the key.
     */
    private fun onBackPressed(): Boolean {
        if (stbEditProfileView!!.visibility == View.VISIBLE) {
            hideEditProfileLayout()
            showChooseProfileLayout()
            mProfileName = null
            return true
        }
        return false
    }

    /**
     * Only the three credential fields are switched; the provider-id and security code fields stay
     * enabled during a spam block.
     */
    private fun disableEditFields() {
        setupPinCodeFieldTV?.isEnabled = false
        setupUsrNameFieldTV?.isEnabled = false
        setupPasswFieldTV?.isEnabled = false
    }

    private fun enableEditFields() {
        setupPinCodeFieldTV?.isEnabled = true
        setupUsrNameFieldTV?.isEnabled = true
        setupPasswFieldTV?.isEnabled = true
    }

    private fun showSplashScreen() {
    }
}
