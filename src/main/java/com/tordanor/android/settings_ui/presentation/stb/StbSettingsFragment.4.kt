/*
 * Builds the set-top-box settings screen. It injects itself from the application's settings
 * subcomponent before the base onCreate runs. onViewCreated then requests main, settings and
 * profile data and runs the setup steps in a fixed order before installing key handling. Key
 * listeners on the top elements turn a D-pad Up press into showing the navigation bar, and a
 * fragment-wide dispatch listener routes Back to the fragment. A global focus listener, added in
 * onStart and removed in onStop, scrolls the themes list to the selected theme, and a saved flag
 * returns focus to the app-language grid after recreation.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewTreeObserver
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.StbVerticalGridFragment
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.stb.di.StbSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.SETTINGS

    private var stbPlayerBtn: androidx.appcompat.widget.AppCompatButton? = null
    private var stbThemesButton: androidx.appcompat.widget.AppCompatButton? = null
    private var stbDefaultPlayerBtn: androidx.appcompat.widget.AppCompatButton? = null
    private var stbSettingsLogoutButtonContentView: androidx.appcompat.widget.AppCompatButton? = null
    private var stbSettingsProgress: ProgressBar? = null
    /**
     * Set on every key event the default player button receives. It is true only when that event
     * was a release while the button held focus, so a later Up press reaches the navigation bar
     * only after such a release.
     */
    private var wasTopBtnActionUp = false
    /**
     * Assigned in onViewCreated before its dispatch listener is set; reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var keyHandlerKeyFrameLayout: HandlerKeyFrameLayout
    private lateinit var stbScrollView: ScrollView
    private var themesScrollView: ScrollView? = null
    private var themesItemsContainer: ConstraintLayout? = null
    private var atbAppLangVerticalGrid: StbVerticalGridFragment? = null

    // device information
    private var stbSettingsDeviceInformationIdContentView: TextView? = null
    private var stbSettingsDeviceInformationIspContentView: TextView? = null
    private var stbSettingsDeviceInformationModelContentView: TextView? = null
    private var stbSettingsDeviceInformationNoraVersionContentView: TextView? = null
    private var stbSettingsDeviceInformationSoftwareContentView: TextView? = null
    private var stbSettingsDeviceInformationTimezoneContentView: TextView? = null

    // profiles
    private var mSaveAddProfileBtnOnClickListener: View.OnClickListener? = null
    private var newProfile: Profile? = null
    private var oldProfile: Profile? = null

    // player
    private var playerChooseClickListener: View.OnClickListener? = null

    /**
     * onSaveInstanceState stores under this key whether the app-language grid had focus, and
     * onViewCreated reads it back to reopen that grid.
     */
    private val BUNDLE_KEY_IS_APP_LANG_FOCUSED = "is_app_lang_focused"

    override fun provideViewModel(): StbSettingsViewModel =
        ViewModelProvider(
            this,
            viewModelFactory
        ).get(StbSettingsViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_settings_fragment

    override fun provideOutSideEventManager() {
        this.outSideEventManager = object : OutSideEventManager {

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }
        }
        // Registers the manager with the router when one exists, so navigation can ask this
        // fragment for its item; key events passed to it are ignored.
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Injection comes before super.onCreate so the injected fields are set before the base class's
     * onCreate runs. The casts throw ClassCastException if the application or the components are
     * of any other type.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor)
            .subComponents
            .settingsComponent as SettingsSubComponent)
            .provideStbComponent() as StbSettingsFragmentSubComponent)
            .inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Any null along the chain, or a grid without focus, stores false.
        outState.putBoolean(BUNDLE_KEY_IS_APP_LANG_FOCUSED, atbAppLangVerticalGrid?.getVerticalGridView()?.hasFocus() == true)
    }

    override fun onStop() {
        // Removing here pairs with adding in onStart, so the listener is registered once per
        // started period and never piles up across restarts.
        themesScrollView?.viewTreeObserver?.removeOnGlobalFocusChangeListener(treeFocusObserver)
        super.onStop()
    }

    override fun onStart() {
        themesScrollView?.viewTreeObserver?.addOnGlobalFocusChangeListener(treeFocusObserver)
        super.onStart()

        // Gives the player button initial focus unless the navigation bar has it; a null router
        // also counts as not focused.
        if (router?.isNavBarFocused() != true) stbPlayerBtn?.requestFocus()
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?,
    ) {
        super.onViewCreated(view, savedInstanceState)
        keyHandlerKeyFrameLayout = view.findViewById(R.id.stb_settings_handler)

        // Data is requested before the views are bound and observed, and LiveData observers still
        // receive the latest posted value when they attach.
        viewModel.initMainData()
        viewModel.getSettingsData()

        initListeners()
        initResources()
        initPainters()

        setUpPlayerLayout()
        setUpTracksLayouts()
        setUpNetworkLayout()

        bindViews()
        observerLiveData()
        setImageResources()
        setupListeners()
        setupProfileAddButton()
        setupChangeProfileNameButton()
        setUpThemesLayout()
        paintViews()

        viewModel.getProfiles()

        // Back presses that reach the handler layout are passed on to the fragment from here on.
        keyHandlerKeyFrameLayout.setGlobalFragmentDispatchKeyListener(globalHandlerKeyFrameLayout)

        addKeyListenerToTopBtnsForNavBarShoving()

        // Posted so the theme items are initialised after the container is attached. Every child
        // is cast to StbSettingsThemeViewItem, so the container must hold only that type.
        themesItemsContainer?.post {
            themesItemsContainer?.apply {
                this.children.forEach { (it as StbSettingsThemeViewItem).initView() }
            }
        }

        // Runs only on recreation with the saved flag true. The language layout is shown, and
        // focus moves on the grid view's next queued turn.
        if (savedInstanceState != null && savedInstanceState.getBoolean(BUNDLE_KEY_IS_APP_LANG_FOCUSED)) {
            showAppLangsLayout()
            atbAppLangVerticalGrid?.getVerticalGridView()?.post(focusSetterToNeedAppLangRunnable)
        }
    }

    private fun addKeyListenerToTopBtnsForNavBarShoving() {
        stbPlayerBtn?.setOnKeyListener(topElementKeyListener)
        // This button forwards Up only when the previous event it saw was a focused release.
        // Release then press Up shows the navigation bar and consumes the event; otherwise default
        // focus search runs.
        stbDefaultPlayerBtn?.setOnKeyListener(object : View.OnKeyListener {
            override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
                if (wasTopBtnActionUp && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        return topElementKeyListener.onKey(view, keyCode, event)
                    }
                }
                wasTopBtnActionUp = event.action == KeyEvent.ACTION_UP && view.hasFocus()
                return false
            }
        })
        stbScrollView.setOnKeyListener(topElementKeyListener)
    }

    // Up on a top element hands focus over to the navigation bar
    private val topElementKeyListener: View.OnKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
            // Only the ACTION_DOWN of Up is consumed. Its ACTION_UP and every other key return
            // false and keep their default handling.
            router?.showNavBar()
            true
        } else {
            false
        }
    }

    private fun initListeners() {
        playerChooseClickListener = object : View.OnClickListener {
            override fun onClick(view: View) {
                // The flag is true only for the default player button, so any other button using
                // this listener picks the non-default player; the buttons are then refreshed.
                viewModel.changePlayer(view == stbDefaultPlayerBtn)
                setupPlayersBtn()
            }
        }

        mSaveAddProfileBtnOnClickListener = object : View.OnClickListener {
            override fun onClick(v: View) {
                ///if content not changed just hide Layout
                if (newProfile != null && oldProfile != null && oldProfile!!.name == newProfile!!.name) {
                    hideEditProfileLayout()
                    return
                }
                // if content is changed validate and send
                if (newProfile != null && isNameValid(newProfile!!.name)) {
                    // The button's label chooses the mode. If it matches the add string, a profile
                    // is created from the new name; any other label updates the old profile, which
                    // must then be non-null.
                    if (stbAddSaveProfileButton.text == resources.getString(R.string.add)) {
                        viewModel.createProfile(newProfile!!.name)
                    } else {
                        viewModel.updateProfile(oldProfile!!, newProfile!!)
                    }

                    hideEditProfileLayout()
                } else {
                    // Reached when there is no new profile or its name fails validation; the edit
                    // layout stays open and the error becomes visible.
                    stbErrorContentView.visibility = View.VISIBLE
                }
            }
        }
    }

    private val focusSetterToNeedAppLangRunnable: Runnable =
        Runnable {
            run {
                // Selects the current language's position in the grid; SettingsLanguages.current
                // must be set, or the double-bang throws.
                atbAppLangVerticalGrid
                    ?.getVerticalGridView()
                    ?.setSelectedPositionSmooth(SettingsLanguages.current!!.languageOrderNumberOnList)
            }
            // Read right after the smooth selection request. findViewHolderForAdapterPosition
            // returns null if that row is not laid out, and then focus is left alone.
            val selectedPosition =
                atbAppLangVerticalGrid
                    ?.getVerticalGridView()?.selectedPosition!!
            val vh = atbAppLangVerticalGrid?.getVerticalGridView()?.findViewHolderForAdapterPosition(
                selectedPosition
            )
            if (vh != null) {
                val view = vh.itemView
                // Focus is requested 250 ms after the smooth selection starts, not at once.
                view.postDelayed({
                    view.requestFocus()
                }, 250)
            }
        }

    private val treeFocusObserver: ViewTreeObserver.OnGlobalFocusChangeListener =
        ViewTreeObserver.OnGlobalFocusChangeListener { oldFocus, newFocus ->
            val betweenThemesView = newFocus !is StbSettingsThemeViewItem && oldFocus !is StbSettingsThemeViewItem
            // The listener exits when neither the old nor the new focus is a theme item, or when
            // the new focus's id is not found in the themes layout. Only the remaining changes
            // scroll.
            val inContainer = newFocus != null && stbSettingsThemesLayout!!.findViewById<View?>(newFocus.id) == null

            if (betweenThemesView || inContainer) return@OnGlobalFocusChangeListener

            val themeView: View? = themesItemsContainer?.findViewById(
                viewModel.getProfileSetting().themeId
            )

            // Posted so the scroll runs after the focus change finishes. The target y is the
            // selected theme item's top minus the container's top padding, so a top of 300 with
            // padding 40 scrolls to 240. The item for the saved themeId must exist.
            themesScrollView!!.post {
                themesScrollView!!.smoothScrollTo(
                    0,
                    themeView!!.top - settingsThemesContainer!!.paddingTop
                )
            }
        }

    private var globalHandlerKeyFrameLayout =
        object : HandlerKeyFrameLayout.OnDispatchKeyListener {
            override fun onBackPressed(): Boolean {
                // The fragment's own onBackPressed result tells the handler layout whether Back
                // was consumed.
                return this@StbSettingsFragment.onBackPressed()
            }
        }
}
