/*
 * Shows a mobile device-information screen: it fills a device icon and name from the screen size
 * and the platform's Build values, then fills the info rows from the settings view model.
 * onViewCreated fixes the order: the view model is asked to load its data, the back key is hooked
 * up, views are looked up, static data is set, the back button is wired, and only then are the
 * view model's values observed. Serial and MAC come from direct getter calls, while the other rows
 * follow the view model's live data. Both the back key and the on-screen back button lead to the
 * same move to the settings screen.
 */
package com.tordanor.android.settings_ui.presentation.mobile

import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.settings_ui.R
import com.tordanor.android.settings_ui.presentation.mobile.di.MobileSettingsFragmentSubComponent
import com.tordanor.android.settings_ui.presenter.di.SettingsSubComponent

class MobileSettingsDeviceInformationFragment : MobileBaseMvvmFragment<MobileSettingsViewModel>() {

    private var painter: ViewsFabric.BaseMobViewPainter? = null
    /**
     * Assigned only in bindViews, so reading any of these lateinit fields before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mobileSettingsDeviceInformationidHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationIdContentView: TextView
    private lateinit var mobileSettingsDeviceInformationModelHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationModelContentView: TextView
    private lateinit var mobileSettingsDeviceInformationSoftwareHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationSoftwareContentView: TextView
    private lateinit var mobileSettingsDeviceInformationExternalIpHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationExternalIpContentView: TextView
    private lateinit var mobileSettingsDeviceInformationIspHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationIspContentView: TextView
    private lateinit var mobileSettingsDeviceInformationTimezoneHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationTimezoneContentView: TextView
    private lateinit var mobileSettingsDeviceInformationNoraVersionHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationNoraVersionContentView: TextView
    private lateinit var backButton: AppCompatTextView

    private lateinit var mobileSettingsDeviceInformationSerialContentView: TextView
    private lateinit var mobileSettingsDeviceInformationMacContentView: TextView
    private lateinit var mobileSettingsDeviceInformationSerialHeaderContentView: TextView
    private lateinit var mobileSettingsDeviceInformationMacHeaderContentView: TextView

    /**
     * Nullable because bindViews finds these through the nullable view property, so setupViewData
     * reaches them only with safe calls.
     */
    private var deviceIcon: AppCompatImageView? = null
    private var deviceName: AppCompatTextView? = null

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.DEVICE_INFO

    override fun provideLayoutId(): Int = R.layout.mobile_settings_device_info_fragment

    /**
     * Each link of this chain is a hard cast, so a detached activity or a component of another
     * type throws rather than skipping injection.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.settingsComponent as SettingsSubComponent).provideMobileComponent() as MobileSettingsFragmentSubComponent).inject(this)
    }

    /**
     * Scoped to this fragment's ViewModelStore, so the same instance survives configuration
     * changes for as long as the fragment does.
     */
    override fun provideViewModel(): MobileSettingsViewModel = ViewModelProvider(this, viewModelFactory).get(MobileSettingsViewModel::class.java)

    override fun provideOutSideEventManager() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initMainData()
        painter = viewFabric.mobBaseViewPainter
        // Must run after super.onViewCreated, because it casts requireView() to
        // HandlerKeyByConstraintLayout and fails if the layout's root is any other type.
        setupBackBtnHandler()
        // Has to come before setupViewData, initButtons and observerLiveData, which all read the
        // views it assigns.
        bindViews()
        setupViewData()
        initButtons()
        observerLiveData()
    }

    private fun bindViews() {
        backButton = requireView().findViewById(R.id.mobile_settings_device_info_fragment_back_button)

        mobileSettingsDeviceInformationSerialHeaderContentView =
            requireView().findViewById(R.id.mobile_settings_device_information_serial_header_content_view)
        mobileSettingsDeviceInformationSerialContentView = requireView().findViewById(R.id.mobile_settings_device_information_serial_content_view)

        mobileSettingsDeviceInformationMacHeaderContentView =
            requireView().findViewById(R.id.mobile_settings_device_information_mac_header_content_view)
        mobileSettingsDeviceInformationMacContentView = requireView().findViewById(R.id.mobile_settings_device_information_mac_content_view)

        mobileSettingsDeviceInformationidHeaderContentView =
            requireView().findViewById(R.id.mobile_settings_device_information_id_header_content_view)
        mobileSettingsDeviceInformationIdContentView = requireView().findViewById(R.id.mobile_settings_device_information_id_content_view)

        mobileSettingsDeviceInformationModelHeaderContentView =
            requireView().findViewById(R.id.mobile_settings_device_information_model_header_content_view)
        mobileSettingsDeviceInformationModelContentView =
            requireView().findViewById(R.id.mobile_settings_device_information_model_content_view)

        mobileSettingsDeviceInformationSoftwareHeaderContentView =
            requireView().findViewById(R.id.mobile_settings_device_information_software_header_content_view)
        mobileSettingsDeviceInformationSoftwareContentView =
            requireView().findViewById(R.id.mobile_settings_device_information_software_content_view)

        mobileSettingsDeviceInformationExternalIpHeaderContentView =
            requireView().findViewById(R.id.mobile_settings_device_information_external_ip_header_content_view)
        mobileSettingsDeviceInformationExternalIpContentView =
            requireView().findViewById(R.id.mobile_settings_device_information_external_ip_content_view)

        mobileSettingsDeviceInformationIspHeaderContentView =
            requireView().findViewById(R.id.mobile_settings_device_information_isp_header_content_view)
        mobileSettingsDeviceInformationIspContentView = requireView().findViewById(R.id.mobile_settings_device_information_isp_content_view)

        mobileSettingsDeviceInformationTimezoneHeaderContentView =
            requireView().findViewById(R.id.mobile_settings_device_information_timezone_header_content_view)
        mobileSettingsDeviceInformationTimezoneContentView =
            requireView().findViewById(R.id.mobile_settings_device_information_timezone_content_view)

        mobileSettingsDeviceInformationNoraVersionHeaderContentView =
            requireView().findViewById(R.id.mobile_settings_device_information_nora_version_header_content_view)
        mobileSettingsDeviceInformationNoraVersionContentView = requireView()
            .findViewById(R.id.mobile_settings_device_information_nora_version_content_view)
        // The Nora version row is only shown when the app is allowed to display Tordanor info
        if ((requireContext().applicationContext as AppTordanor).appSystemProvider.isHideTordanorInfo()) {
            mobileSettingsDeviceInformationNoraVersionContentView.visibility = View.GONE
            mobileSettingsDeviceInformationNoraVersionHeaderContentView.visibility = View.GONE
        } else {
            // Both rows are set explicitly in either branch, so their visibility never depends on
            // the layout's default.
            mobileSettingsDeviceInformationNoraVersionContentView.visibility = View.VISIBLE
            mobileSettingsDeviceInformationNoraVersionHeaderContentView.visibility = View.VISIBLE
        }

        // Unlike the lookups above, these use view?, so a missing view or id leaves the fields
        // null instead of throwing.
        deviceIcon = view?.findViewById<AppCompatImageView>(R.id.mobile_device_icon)
        deviceName = view?.findViewById<AppCompatTextView>(R.id.mobile_device_name)
    }

    private fun setupViewData() {
        // The boolean resource is resolved for the current configuration: when it is true the
        // phone icon is used, and otherwise the tablet icon.
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            deviceIcon?.setImageResource(R.drawable.ic_smartphone_24dp)
        } else {
            deviceIcon?.setImageResource(R.drawable.ic_tablet_black_24dp)
        }
        // Fills the format string with the manufacturer and the model as its first and second
        // arguments, in that order.
        deviceName?.text = resources.getString(
            R.string.mobile_settings_device_information_device_bane,
            Build.MANUFACTURER,
            Build.MODEL
        )
    }

    private fun initButtons() {
        // getDrawable can return null, so the let below leaves the button without a start drawable
        // in that case instead of crashing.
        val backImage = requireContext().getDrawable(R.drawable.ic_chevron_left_white_24dp)

        backImage?.let { backButton.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null) }

        backButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBackButtonClick()
            }
        })
    }

    private fun setupBackBtnHandler() {
        // A back key event is consumed on both ACTION_DOWN and ACTION_UP, but navigation fires
        // only on ACTION_UP, so one press navigates once. Every other key, and a null event,
        // returns false so it passes on to normal handling.
        val globalDispatchKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                event?.let {
                    if (it.keyCode == KeyEvent.KEYCODE_BACK) {
                        if (it.action == KeyEvent.ACTION_UP) {
                            onBackButtonClick()
                        }
                        return true
                    }
                }

                return false
            }
        }

        (requireView() as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(globalDispatchKeyListener)
        (requireView() as HandlerKeyByConstraintLayout).requestFocus()
    }

    /**
     * Shared by the key listener and the back button, so both paths navigate the same way.
     */
    fun onBackButtonClick() {
        router?.moveTo(NavigationItems.SETTINGS, true)
    }

    private fun observerLiveData() {
        // Tied to viewLifecycleOwner, so the observer goes away when the view is destroyed and
        // does not write to views that no longer exist. Each emission rewrites all seven rows, and
        // a null field shows as an empty string rather than as the text "null".
        viewModel.linkWithSettingsLiveData().observe(viewLifecycleOwner,
            Observer {
                mobileSettingsDeviceInformationIdContentView.text = it.deviceId ?: ""
                mobileSettingsDeviceInformationModelContentView.text = it.deviceModel ?: ""
                mobileSettingsDeviceInformationSoftwareContentView.text = it.deviceFirmware ?: ""
                mobileSettingsDeviceInformationExternalIpContentView.text = it.externalIp ?: ""
                mobileSettingsDeviceInformationIspContentView.text = it.isp ?: ""
                mobileSettingsDeviceInformationNoraVersionContentView.text = it.tordanorNoraVersion ?: ""
                mobileSettingsDeviceInformationTimezoneContentView.text = it.timezone ?: ""
            })

        // Read once at setup, outside the observer, so later live-data emissions never refresh the
        // serial or the MAC row.
        mobileSettingsDeviceInformationSerialContentView.text = viewModel.getSerial()
        mobileSettingsDeviceInformationMacContentView.text = viewModel.getMacAddress()
    }
}
