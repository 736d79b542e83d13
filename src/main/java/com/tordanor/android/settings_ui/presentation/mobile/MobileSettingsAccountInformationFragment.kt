/*
 * Shows the account's id, package, expiration time and devices, taken from the settings view
 * model, and returns to the settings screen on back. onViewCreated asks the view model to load its
 * main data, binds the text views, sets up back handling and then observes the settings live data.
 * Each emission rewrites all four values. The hardware back key and the on-screen back button both
 * move to NavigationItems.SETTINGS through MobileRouter. The view fields are lateinit and assigned
 * in bindViews, so they must be bound before the observer first fires.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_core.entity.SettingsDataDTO
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

class MobileSettingsAccountInformationFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>() {
    private lateinit var backButton: AppCompatTextView
    private lateinit var mobileSettingsAccountInformationPackageHeaderView: TextView
    private lateinit var mobileSettingsAccountInformationPackageView: TextView
    private lateinit var mobileSettingsAccountInformationIdHeaderContentView: TextView
    private lateinit var mobileSettingsAccountInformationIdHeaderView: TextView
    private lateinit var mobileSettingsAccountInformationExpirationTimeHeaderContentView: TextView
    private lateinit var mobileSettingsAccountInformationExpirationTimeContentView: TextView
    private lateinit var mobileSettingsAccountInformationDevicesHeaderContentView: TextView
    private lateinit var mobileSettingsAccountInformationDevicesContentView: TextView

    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    /**
     * Scoping the view model to this fragment through ViewModelProvider(this, ...) keeps the same
     * instance across configuration changes of this fragment.
     */
    override fun provideViewModel(): MobileSettingsViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.ACCOUNT_INFO
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_settings_account_information_fragment
    }

    override fun provideOutSideEventManager() {

    }

    /**
     * Every step is a hard cast, so this needs an attached activity whose application is
     * AppTordanor and the expected sub-component types; otherwise it throws.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).getSubComponents().getSettingsComponent() as SettingsSubComponent)
                .provideMobileComponent() as MobileSettingsFragmentSubComponent).inject(this)
    }

    /**
     * The order matters: bindViews must come before observerLiveData, because the observer writes
     * to the lateinit views. setupBackBtnHandler needs the root view to be a
     * HandlerKeyByConstraintLayout, and it also requests focus there so key events reach the
     * listener.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initMainData()
        painter = viewFabric.mobBaseViewPainter
        setupBackBtnHandler()
        bindViews()
        initButtons()
        observerLiveData()
    }

    private fun setupBackBtnHandler() {
        val listener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            // The back key is consumed on both down and up, but navigation runs only on ACTION_UP,
            // so one press navigates once. Any other key returns false and passes on.
            override fun onDispatchKey(event: KeyEvent): Boolean {
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        onBackButtonClick()
                    }
                    return true
                }
                return false
            }
        }
        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(listener)
        (view as HandlerKeyByConstraintLayout).requestFocus()
    }

    /**
     * Thanks to the safe cast, nothing happens if the router is not a MobileRouter.
     */
    fun onBackButtonClick() {
        (getRouter() as? MobileRouter)?.moveTo(NavigationItems.SETTINGS, true)
    }

    /**
     * view!! holds because this runs only from onViewCreated, after the view exists.
     */
    private fun bindViews() {
        view!!.apply {
            backButton = findViewById(R.id.mobile_settings_account_info_fragment_back_button)
            mobileSettingsAccountInformationPackageHeaderView = findViewById(R.id.mobile_settings_account_information_package_header_view)
            mobileSettingsAccountInformationPackageView = findViewById(R.id.mobile_settings_account_information_package_view)
            mobileSettingsAccountInformationIdHeaderContentView = findViewById(R.id.mobile_settings_account_information_id_header_content_view)
            mobileSettingsAccountInformationIdHeaderView = findViewById(R.id.mobile_settings_account_information_id_header_view)
            mobileSettingsAccountInformationExpirationTimeHeaderContentView = findViewById(R.id.mobile_settings_account_information_expiration_time_header_content_view)
            mobileSettingsAccountInformationExpirationTimeContentView = findViewById(R.id.mobile_settings_account_information_expiration_time_content_view)
            mobileSettingsAccountInformationDevicesHeaderContentView = findViewById(R.id.mobile_settings_account_information_devices_header_content_view)
            mobileSettingsAccountInformationDevicesContentView = findViewById(R.id.mobile_settings_account_information_devices_content_view)
        }
    }

    private fun initButtons() {
        // If the drawable cannot be loaded, the button keeps whatever the layout gave it.
        // Otherwise the chevron is placed at the start with its intrinsic size.
        context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)?.let {
            backButton.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }

        backButton.setOnClickListener { onBackButtonClick() }
    }

    private fun observerLiveData() {
        // Tying the observer to viewLifecycleOwner stops updates once the view is destroyed. A
        // recreated view attaches a fresh observer.
        viewModel.linkWithSettingsLiveData().observe(viewLifecycleOwner, object : Observer<SettingsDataDTO> {
            override fun onChanged(accountInfo: SettingsDataDTO) {
                // A null field becomes an empty string, so old text never lingers. A missing
                // expiration time is passed to the formatter as an empty string.
                mobileSettingsAccountInformationIdHeaderView.text = accountInfo.accountId ?: ""
                mobileSettingsAccountInformationExpirationTimeContentView.text = DateFormatUtils.getExpirationTime(accountInfo.expirationTime ?: "")
                mobileSettingsAccountInformationPackageView.text = accountInfo.packageName ?: ""
                mobileSettingsAccountInformationDevicesContentView.text = accountInfo.devices ?: ""
            }
        }
        )
    }
}
