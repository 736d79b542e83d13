/*
 * Runs the mobile settings screen, which shows profile, account, device, theme and global-settings
 * cards, app version, logo and expiry time, plus a logout button. onViewCreated starts the view
 * model, binds layout views into the lateinit fields, wires the click handlers and then asks the
 * view model for profiles and settings data. Settings results come back through LiveData tied to
 * the view lifecycle. The theme LiveData is observed with the fragment as owner and released in
 * onDestroyView. Logout goes through a confirmation dialog, locks the screen and then hands
 * control to the router once the view model finishes.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.ThemeObservable
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent
import com.tordanor.android.base_ui.R as BaseR

/**
 * viewModel, router, themeObservable and viewFabric come from MobileBaseMvvmFragment; router is
 * nullable, so every navigation call is skipped silently when it is absent.
 */
class MobileSettingsFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>() {

    /**
     * Both tints are resolved from colour resources in onViewCreated and stay null until then.
     */
    private var mIconLightModeTintColor: Int? = null
    private var mIconDarkModeTintColor: Int? = null
    private lateinit var appLogoView: AppCompatImageView

    private lateinit var mobileSettingsHeaderView: ConstraintLayout
    private lateinit var mobileSettingsSwitchView: CardView
    private lateinit var mobileSettingsAccountInfoButton: ConstraintLayout
    private lateinit var mobileSettingsDeviceInfoButton: ConstraintLayout
    private lateinit var mobileSettingsDeviceThemeButton: ConstraintLayout
    private lateinit var mobileSettingsGlobalSettingsCardView: ConstraintLayout
    private lateinit var mobileSettingsProfileCardView: ConstraintLayout
    private lateinit var mobileSettingsProfileHeader: TextView
    private lateinit var mobileSettingsProfileNameContentView: TextView
    private lateinit var mobileSettingsAppNameView: TextView
    private lateinit var mobileSettingsAppVersionView: TextView
    private lateinit var mobileSettingsDevicesPlayerHeaderContentView: TextView
    private lateinit var mobileSettingsDefaultPlayerSwitch: Switch
    private lateinit var mobileSettingsLogoutButton: Button
    private lateinit var mobileSettingsProgress: ProgressBar

    /**
     * Both painters are assigned only inside the theme observer, so reading them before the first
     * theme emission throws UninitializedPropertyAccessException.
     */
    private lateinit var settingsViewPainter: ViewsFabric.BaseCardPainter
    private lateinit var settingsButtonPainter: ViewsFabric.SettingsButtonPainter

    /**
     * Nullable because the settings observer writes to it with a safe call.
     */
    private var expirationTimeView: AppCompatTextView? = null

    /**
     * Walks the application's sub-component graph with unchecked casts, so it throws if the
     * fragment is detached or the application is not AppTordanor.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.settingsComponent as SettingsSubComponent).provideMobileComponent() as MobileSettingsFragmentSubComponent).inject(this)
    }

    /**
     * Passing this as the owner stores the view model in the fragment's own ViewModelStore rather
     * than the activity's.
     */
    override fun provideViewModel(): MobileSettingsViewModel = ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)

    override fun provideOutSideEventManager() {
        //not use
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_settings_fragment
    }

    /**
     * Order matters: bindViews must run before initButtons, setImageResources and
     * observerLiveData, because they touch lateinit view fields.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mIconLightModeTintColor = ContextCompat.getColor(context!!, R.color.mobile_ic_color_light_mode)
        mIconDarkModeTintColor = ContextCompat.getColor(context!!, R.color.mobile_ic_color_dark_mode)
        viewModel.initMainData()
        bindViews()
        initButtons()
        setImageResources()
        observerLiveData()
        observeAppTheme()

        // The theme value may still be null here; the id picked from it is passed with the logo
        // URL, after setImageResources has already shown the same bundled image.
        val appLogoID = viewModel.getAppLogoID(themeObservable?.themeDataForObserve?.value)
        AppPainter.refreshLogo(viewModel.getAppLogoUrl(), appLogoView, appLogoID)

        mobileSettingsProfileNameContentView.text = viewModel.getDefaultProfileName()
        // These two calls start the loads; settings results arrive through
        // linkWithSettingsLiveData below.
        viewModel.getProfiles()
        viewModel.getSettingsData()
        // Observing with viewLifecycleOwner drops this observer when the view is destroyed, so it
        // never writes into a dead view.
        viewModel.linkWithSettingsLiveData().observe(viewLifecycleOwner, Observer {
            // A missing expiration time is passed to the formatter as an empty string instead of
            // null.
            expirationTimeView?.text = context?.getString(R.string.mobile_settings_account_information_expiration_time, DateFormatUtils.getExpirationTime(it.expirationTime ?: ""))
        })
    }

    override fun onDestroyView() {
        // The theme observer was registered with the fragment, not its view, as owner, so it
        // outlives the view and must be removed here; otherwise a recreated view would add a
        // second observer.
        themeObservable!!.themeDataForObserve.removeObservers(this)
        super.onDestroyView()
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.SETTINGS

    /**
     * view!! is only valid between onCreateView and onDestroyView, so this must be called from
     * onViewCreated.
     */
    private fun bindViews() {
        mobileSettingsSwitchView = view!!.findViewById(R.id.mobile_settings_switch_view)
        mobileSettingsAccountInfoButton = view!!.findViewById(R.id.mobile_settings_account_information_card_view)
        mobileSettingsDeviceInfoButton = view!!.findViewById(R.id.mobile_settings_device_information_card_view)
        mobileSettingsAppNameView = view!!.findViewById(R.id.mobile_settings_app_name_view)
        mobileSettingsAppVersionView = view!!.findViewById(R.id.mobile_settings_app_version_view)
        mobileSettingsDevicesPlayerHeaderContentView = view!!.findViewById(R.id.mobile_settings_devices_player_header_content_view)
        expirationTimeView = view!!.findViewById(R.id.mobile_settings_expiration_time_header)
        mobileSettingsDeviceThemeButton = view!!.findViewById(R.id.mobile_settings_themes_card_view)
        mobileSettingsLogoutButton = view!!.findViewById(R.id.mobile_settings_logout_button)
        mobileSettingsDefaultPlayerSwitch = view!!.findViewById(R.id.mobile_settings_default_player_switch)
        appLogoView = view!!.findViewById(R.id.app_logo_view)
        mobileSettingsProgress = view!!.findViewById(R.id.mobile_settings_progress)
        mobileSettingsHeaderView = view!!.findViewById(R.id.mobile_settings_header_view)
        mobileSettingsGlobalSettingsCardView = view!!.findViewById(R.id.mobile_settings_global_settings_card_view)
        mobileSettingsProfileCardView = view!!.findViewById(R.id.mobile_settings_profile_card_view)
        mobileSettingsProfileHeader = view!!.findViewById(R.id.mobile_settings_profile_header)
        mobileSettingsProfileNameContentView = view!!.findViewById(R.id.mobile_settings_profile_name_content_view)
    }

    private fun paintViews() {
        settingsViewPainter = viewFabric.baseCardPainter
        settingsButtonPainter = viewFabric.settingsButtonPainter
    }

    /**
     * Every card handler re-enables router navigation before moving; logout disables the cards, so
     * none can undo its lock.
     */
    private fun initButtons() {
        mobileSettingsAccountInfoButton.setOnClickListener {
            router?.enableNavigation(true)
            router?.moveTo(NavigationItems.ACCOUNT_INFO, true)
        }

        mobileSettingsDeviceInfoButton.setOnClickListener {
            router?.enableNavigation(true)
            router?.moveTo(NavigationItems.DEVICE_INFO, true)
        }

        mobileSettingsDeviceThemeButton.setOnClickListener {
            router?.enableNavigation(true)
            router?.moveTo(NavigationItems.THEMES, true)
        }

        mobileSettingsLogoutButton.setOnClickListener {
            // Building the dialog needs an attached fragment; context!! throws otherwise.
            val alertDialog = AlertDialog.Builder(this.context!!)
                    .setTitle(R.string.logout_title)
                    .setMessage(R.string.mobile_logout_alert)
                    .setPositiveButton(R.string.logout_btn) { dialogInterface: DialogInterface, _: Int ->
                        logout()
                        dialogInterface.dismiss()
                    }
                    .setNegativeButton(R.string.delete_profile_dialog_negative_button) { dialogInterface: DialogInterface, _: Int ->
                        dialogInterface.dismiss()
                    }.create()

            // Sizes and colors come from the fragment's resources and theme, not the dialog's
            alertDialog.setOnShowListener {
                // The message, title and buttons can be looked up only after the dialog inflates
                // its content, which is why styling waits for the show listener.
                alertDialog.findViewById<TextView>(android.R.id.message)?.apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, this@MobileSettingsFragment.resources.getDimension(BaseR.dimen.body_16px_16sp))
                    setTextColor(this@MobileSettingsFragment.context?.getColorFromAttr(R.attr.custom_theme_body_text_color)!!)
                }

                alertDialog.findViewById<TextView>(BaseR.id.alertTitle)?.apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, this@MobileSettingsFragment.resources.getDimension(BaseR.dimen.sub_header_18px_18sp))
                    setTextColor(this@MobileSettingsFragment.context?.getColorFromAttr(R.attr.custom_theme_header_text_color)!!)
                }

                // The confirming logout button uses the theme's error colour, while cancel uses
                // the header colour.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, this@MobileSettingsFragment.resources.getDimension(BaseR.dimen.body_16px_16sp))
                    setTextColor(this@MobileSettingsFragment.context?.getColorFromAttr(R.attr.custom_theme_error_text_color)!!)
                }

                alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE)?.apply {
                    setTextSize(TypedValue.COMPLEX_UNIT_PX, this@MobileSettingsFragment.resources.getDimension(BaseR.dimen.body_16px_16sp))
                    setTextColor(this@MobileSettingsFragment.context?.getColorFromAttr(R.attr.custom_theme_header_text_color)!!)
                }
            }
            alertDialog.show()
            // The window background is set after show(), taking its colour from the dialog's own
            // context.
            alertDialog.window?.apply {
                setBackgroundDrawable(ColorDrawable(alertDialog.context.getColorFromAttr(R.attr.custom_theme_background_color)))
            }
        }

        mobileSettingsGlobalSettingsCardView.setOnClickListener {
            router?.enableNavigation(true)
            router?.moveTo(NavigationItems.GLOBAL_SETTINGS, true)
        }

        mobileSettingsProfileCardView.setOnClickListener {
            router?.enableNavigation(true)
            router?.moveTo(NavigationItems.SETTINGS_PROFILE, true)
        }
    }

    /**
     * Navigation is locked and the card and logout controls are disabled before the request, so a
     * second tap cannot start another logout. The progress bar stays visible until the view model
     * calls back. Navigation is re-enabled just before logoutAndClearAll.
     */
    internal fun logout() {
        router?.enableNavigation(false)
        mobileSettingsDeviceThemeButton.isEnabled = false
        mobileSettingsDeviceThemeButton.isClickable = false
        mobileSettingsLogoutButton.isEnabled = false
        mobileSettingsLogoutButton.isClickable = false
        mobileSettingsAccountInfoButton.isEnabled = false
        mobileSettingsDeviceInfoButton.isEnabled = false
        mobileSettingsGlobalSettingsCardView.isEnabled = false
        mobileSettingsProfileCardView.isEnabled = false
        mobileSettingsProgress.visibility = View.VISIBLE
        viewModel.logout {
            router?.enableNavigation(true)
            router?.logoutAndClearAll()
        }
    }

    /**
     * Picks the bundled logo for the current theme value, which may be null before the first
     * emission.
     */
    private fun setImageResources() {
        val appLogoID: Int = viewModel.getAppLogoID(themeObservable?.themeDataForObserve?.value)
        appLogoView.setImageResource(appLogoID)
    }

    private fun initPlayerTypeSwitchButton() {
    }

    private fun observeAppTheme() {
        // LiveData delivers the current value once the owner is started, so paintViews also runs
        // once right after registration. It then runs again on every theme change, whichever theme
        // arrives.
        themeObservable!!.themeDataForObserve.observe(this, Observer {
            when (it) {
                AppTheme.MOBILE_DARK_DEFAULT_THEME -> Unit
                else -> Unit
            }
            paintViews()
        })
    }

    /**
     * Despite the name, this observes nothing: it fills the version text once from the view model.
     */
    private fun observerLiveData() {
        mobileSettingsAppVersionView.text = resources.getString(R.string.mobile_settings_device_information_version_header_content, viewModel.getAppVersionName())
    }
}
