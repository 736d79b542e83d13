/*
 * Shows the mobile settings screen for picking an app theme: four theme rows, each with a
 * radio-style check icon, plus a system-default switch. Views are bound once in onViewCreated,
 * then click listeners both post the chosen theme to the shared themeObservable and persist it
 * through the view model. The observer on themeObservable marks the icon of the incoming theme as
 * checked. The back key and the back button both route to the settings screen.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.graphics.drawable.DrawableCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

class MobileSettingsThemesFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>() {

    private lateinit var backButton: AppCompatTextView

    private var lightThemeContainer: View? = null
    private var darkThemeContainer: View? = null
    private var redSparkThemeContainer: View? = null
    private var greyMintThemeContainer: View? = null

    private var lightCheckIcon: AppCompatImageView? = null
    private var darkCheckIcon: AppCompatImageView? = null
    private var redSparkCheckIcon: AppCompatImageView? = null
    private var grayMintCheckIcon: AppCompatImageView? = null

    private var defaultThemeContainer: ConstraintLayout? = null
    private var defaultModeHeader: AppCompatTextView? = null
    private var defaultThemeSwitcher: SwitchCompat? = null

    /**
     * Remembers the icon most recently checked by changeCheckedButton, so the next click can reset
     * it to unchecked; it stays null until a theme icon is first checked.
     */
    private var previousCheckIcon: AppCompatImageView? = null
    /**
     * Set in onViewCreated before initButtons, which uses it to tint the back arrow.
     */
    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    override fun provideViewModel(): MobileSettingsViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.THEMES
    }

    override fun provideLayoutId() = R.layout.mobile_settings_themes_fragment

    /**
     * Requires the hosting activity's application to be AppTordanor and its settings component to
     * be a SettingsSubComponent; otherwise the casts throw.
     */
    override fun injectComponents() {
        val application = activity?.application as AppTordanor
        val settingsComponent = application.subComponents.settingsComponent as SettingsSubComponent
        val fragmentComponent = settingsComponent.provideMobileComponent()
        (fragmentComponent as MobileSettingsFragmentSubComponent).inject(this)
    }

    override fun provideOutSideEventManager() {}

    /**
     * The order matters: bindViews must run before the steps that read the bound views, and
     * painter must be set before initButtons.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initMainData()
        painter = viewFabric.mobBaseViewPainter
        setupBackBtnHandler()
        bindViews()
        setupViewsState()
        observeAppTheme()
        initButtons()
    }

    /**
     * The key listener consumes both the down and the up event of BACK but navigates only on the
     * up, so one press moves back once. Focus is requested so that key events reach this layout.
     */
    private fun setupBackBtnHandler() {
        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        onBackButtonClick()
                    }
                    return true
                }
                return false
            }
        })
        (view as HandlerKeyByConstraintLayout).requestFocus()
    }

    fun onBackButtonClick() {
        router?.moveTo(NavigationItems.SETTINGS, true)
    }

    /**
     * Only the back button is bound with a non-null assertion; the other views stay null if the
     * layout lacks them, and their later uses are null-safe.
     */
    private fun bindViews() {
        backButton = view!!.findViewById(R.id.mobile_settings_account_info_fragment_back_button)

        lightThemeContainer = view?.findViewById(R.id.mobile_settings_light_theme_container_view)
        darkThemeContainer = view?.findViewById(R.id.mobile_settings_dark_theme_container_view)
        redSparkThemeContainer = view?.findViewById(R.id.mobile_settings_red_spark_theme_container_view)
        greyMintThemeContainer = view?.findViewById(R.id.mobile_settings_gray_mint_theme_container_view)

        lightCheckIcon = view?.findViewById(R.id.light_theme_check_box)
        darkCheckIcon = view?.findViewById(R.id.dark_theme_check_box)
        redSparkCheckIcon = view?.findViewById(R.id.red_spark_theme_check_box)
        grayMintCheckIcon = view?.findViewById(R.id.gray_mint_theme_check_box)

        defaultModeHeader = view?.findViewById(R.id.mobile_setting_theme_mode_header_view)
        defaultThemeContainer = view?.findViewById(R.id.mobile_settings_system_default_theme)
        defaultThemeSwitcher = view?.findViewById(R.id.mobile_settings_default_theme_switcher)
    }

    private fun setupViewsState() {
        // The system-default option is shown only above Android P. On older versions the switch
        // gets no checked listener, so clearing it saves nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            defaultThemeContainer?.visibility = View.VISIBLE
            defaultModeHeader?.visibility = View.VISIBLE
            defaultThemeSwitcher?.isChecked = viewModel.isDefaultThemeChecked()
            defaultThemeSwitcher?.setOnCheckedChangeListener { _, isChecked ->
                viewModel.saveDefaultThemeChecked(isChecked)
            }
        } else {
            defaultThemeContainer?.visibility = View.GONE
            defaultModeHeader?.visibility = View.GONE
        }
        setupSwitherState()
    }

    /**
     * ColorStateList uses the first state set that matches, and a negated attribute matches when
     * the state is absent. So index 0 applies when unchecked and index 1 when checked: the thumb
     * stays white, and the track moves from the body text color to the secondary color.
     */
    private fun setupSwitherState() {
        val states = arrayOfNulls<IntArray>(2)
        val checkedStates = IntArray(1)
        checkedStates[0] = android.R.attr.state_checked
        val uncheckedStates = IntArray(1)
        uncheckedStates[0] = -android.R.attr.state_checked
        states[0] = uncheckedStates
        states[1] = checkedStates

        val thumbColors = IntArray(2)
        thumbColors[0] = Color.WHITE
        thumbColors[1] = Color.WHITE

        val trackColors = IntArray(2)
        // Both theme attributes must resolve, or the non-null assertions throw.
        trackColors[0] = context!!.getColorFromAttr(R.attr.custom_theme_body_text_color)!!
        trackColors[1] = context!!.getColorFromAttr(R.attr.custom_theme_secondary_color)!!

        // Runs on every API level, so the switch and its drawables must exist in the layout even
        // where the switch is hidden.
        DrawableCompat.setTintList(DrawableCompat.wrap(defaultThemeSwitcher!!.thumbDrawable!!), ColorStateList(states, thumbColors))
        DrawableCompat.setTintList(DrawableCompat.wrap(defaultThemeSwitcher!!.trackDrawable!!), ColorStateList(states, trackColors))
    }

    private fun initButtons() {
        context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)?.let {
            painter.paintDrawable(it)
            backButton.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)

        }
        backButton.setOnClickListener { onBackButtonClick() }

        // Each row first clears the switch, which above Android P also saves false through its
        // checked listener. It then applies and saves its theme and moves the check icon.
        lightThemeContainer?.setOnClickListener {
            defaultThemeSwitcher?.isChecked = false
            changeTheme(AppTheme.MOBILE_LIGHT_DEFAULT_THEME)
            changeCheckedButton(lightCheckIcon)
        }
        darkThemeContainer?.setOnClickListener {
            defaultThemeSwitcher?.isChecked = false
            changeTheme(AppTheme.MOBILE_DARK_DEFAULT_THEME)
            changeCheckedButton(darkCheckIcon)
        }
        redSparkThemeContainer?.setOnClickListener {
            defaultThemeSwitcher?.isChecked = false
            changeTheme(AppTheme.MOBILE_RED_SPARK_THEME)
            changeCheckedButton(redSparkCheckIcon)
        }
        greyMintThemeContainer?.setOnClickListener {
            defaultThemeSwitcher?.isChecked = false
            changeTheme(AppTheme.MOBILE_GRAY_MINT_THEME)
            changeCheckedButton(grayMintCheckIcon)
        }
        // The click listener fires after the switch has toggled, so isChecked is the new value.
        // Only turning it on applies the view model's default theme; turning it off changes
        // nothing else.
        defaultThemeSwitcher?.setOnClickListener {
            if (defaultThemeSwitcher!!.isChecked) {
                changeTheme(viewModel.getDefaultAppTheme())
            }
        }
    }

    /**
     * Posts the theme first so observers react at once, then persists the choice through the view
     * model.
     */
    private fun changeTheme(theme: AppTheme) {
        themeObservable!!.themeDataForPost.value = theme
        viewModel.saveAppTheme(theme)
    }

    /**
     * Example: with dark checked by an earlier click, clicking light sets dark's icon to unchecked
     * and light's to checked, and light becomes previousCheckIcon.
     */
    private fun changeCheckedButton(checkIcon: AppCompatImageView?) {
        previousCheckIcon?.setImageResource(R.drawable.ic_radio_button_uncheck)
        checkIcon?.setImageResource(R.drawable.ic_radio_button_check)
        previousCheckIcon = checkIcon
    }

    private fun observeAppTheme() {
        // The observer moves the check to the incoming theme's icon, clearing the previous one;
        // a theme outside these four leaves all icons unchanged.
        themeObservable!!.themeDataForObserve.observe(this, Observer {
            when (it) {
                AppTheme.MOBILE_LIGHT_DEFAULT_THEME -> {
                    changeCheckedButton(lightCheckIcon)
                }
                AppTheme.MOBILE_DARK_DEFAULT_THEME -> {
                    changeCheckedButton(darkCheckIcon)
                }
                AppTheme.MOBILE_RED_SPARK_THEME -> {
                    changeCheckedButton(redSparkCheckIcon)
                }
                AppTheme.MOBILE_GRAY_MINT_THEME -> {
                    changeCheckedButton(grayMintCheckIcon)
                }
                else -> {}
            }
        })
    }

    /**
     * The observer was registered with the fragment as owner, and the fragment outlives its view.
     * Removing it here stops a re-created view from stacking a second observer onto the first.
     */
    override fun onDestroyView() {
        themeObservable!!.themeDataForObserve.removeObservers(this)
        super.onDestroyView()
    }

}
