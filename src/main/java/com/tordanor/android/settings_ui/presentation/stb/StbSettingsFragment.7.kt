/*
 * Looks up and keeps references to every view on the set-top-box settings screen, and sets up
 * D-pad handling for its left scroll column. bindViews is the entry point: it needs the fragment's
 * view to exist already, because every lookup reads view!!. It attaches one shared key listener to
 * the items of the left column and then fills each section's fields in turn. The
 * device-information step also shows or hides the version row, based on a flag from the
 * application's system provider. All state is lateinit view references, and reading any of them
 * before bindViews has assigned it throws UninitializedPropertyAccessException.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.StbClockTextView
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.settings_ui.R

/**
 * Every view field here is only filled by the init methods below, so code touching these fields
 * must run after bindViews.
 */
class StbSettingsFragment : StbBaseMvvmFragment<StbSettingsViewModel>() {

    private lateinit var stbScrollView: ScrollView
    private lateinit var stbLeftScroll: NestedScrollView

    private lateinit var stbSettingsHeaderView: View
    private lateinit var appLogoView: ImageView
    private lateinit var stbSettingsAppNameView: TextView
    private lateinit var stbSettingsAppVersionView: TextView
    private lateinit var stbSettingsClock: StbClockTextView

    private lateinit var stbSettingsActionsHeaderContentView: TextView
    /**
     * Not private, unlike the other view fields, so code outside this class can reach the logout
     * button.
     */
    lateinit var stbSettingsLogoutButtonContentView: AppCompatButton

    private lateinit var stbSettingsDeviceInformationHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationSerialHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationSerialContentView: TextView
    private lateinit var stbSettingsDeviceInformationModelHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationModelContentView: TextView
    private lateinit var stbSettingsDeviceInformationSoftwareHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationSoftwareContentView: TextView
    private lateinit var stbSettingsDeviceInformationNoraVersionHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationNoraVersionContentView: TextView
    private lateinit var stbSettingsDeviceInformationIdHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationIdContentView: TextView
    private lateinit var stbSettingsDeviceInformationMacHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationMacContentView: TextView
    private lateinit var stbSettingsDeviceInformationExternalIpHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationExternalIpContentView: TextView
    private lateinit var stbSettingsDeviceInformationIspHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationIspContentView: TextView
    private lateinit var stbSettingsDeviceInformationTimezoneHeaderContentView: TextView
    private lateinit var stbSettingsDeviceInformationTimezoneContentView: TextView

    // Brings the left scroll area back to its top when moving up through its items
    private val onKeyListenerForMakeLeftScrollTop = View.OnKeyListener { _, keyCode, event ->
        if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Jumps to the top at once instead of animating, and does so on every UP press from
            // any listened item, not only from the first one.
            stbLeftScroll.scrollTo(0, 0)
        }
        // Returning false leaves the event unconsumed, so the normal focus search still moves
        // focus upward after the scroll reset.
        false
    }

    private fun bindViews() {
        // view!! throws NullPointerException if this runs before the view is created or after it
        // is destroyed.
        stbScrollView = view!!.findViewById(R.id.stb_scroll_view)

        stbLeftScroll = view!!.findViewById(R.id.stb_left_scroll)
        stbLeftScroll.isSmoothScrollingEnabled = true
        // With nested scrolling off, this scroll view does not pass its scroll deltas up to the
        // parent stbScrollView.
        stbLeftScroll.isNestedScrollingEnabled = false

        // Only grandchildren get the listener: each direct child that is a ViewGroup has its own
        // children wired, direct children that are not ViewGroups are skipped, and deeper
        // descendants are not reached. For example, one container holding five rows gives five
        // listened rows.
        stbLeftScroll.children.forEach {
            (it as? ViewGroup)?.apply {
                for (i in 0 until childCount) {
                    val childObject = getChildAt(i)
                    childObject.setOnKeyListener(onKeyListenerForMakeLeftScrollTop)
                }
            }
        }

        // Each initializer only looks up ids, so the order matters only for which lookup fails
        // first if an id is missing from the layout.
        initHeaderLayout()
        initActionsLayout()
        initDeviceInformationLayout()

        initAccountInformationLayout()

        initProfilesLayout()

        initEditProfileLayout()

        initEditNameLayout()
    }

    /**
     * Finds the header views (logo, app name, version, clock) without setting any content on them.
     */
    private fun initHeaderLayout() {
        stbSettingsHeaderView = view!!.findViewById(R.id.stb_settings_header_view)
        appLogoView = view!!.findViewById(R.id.app_logo_view)
        stbSettingsAppNameView = view!!.findViewById(R.id.stb_settings_app_name_view)
        stbSettingsAppVersionView = view!!.findViewById(R.id.stb_settings_app_version_view)
        stbSettingsClock = view!!.findViewById(R.id.stb_settings_clock)
    }

    /**
     * Finds the actions title and the logout button, and attaches no click handler here.
     */
    private fun initActionsLayout() {
        stbSettingsActionsHeaderContentView = view!!.findViewById(R.id.stb_settings_actions_header_content_view)
        stbSettingsLogoutButtonContentView = view!!.findViewById(R.id.stb_settings_logout_button_content_view)
    }

    /**
     * Finds each device-information header and value pair, then sets whether the version pair is
     * shown.
     */
    private fun initDeviceInformationLayout() {
        stbSettingsDeviceInformationHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_header_content_view)

        stbSettingsDeviceInformationSerialHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_serial_header_content_view)
        stbSettingsDeviceInformationSerialContentView = view!!.findViewById(R.id.stb_settings_device_information_serial_content_view)

        stbSettingsDeviceInformationMacHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_mac_header_content_view)
        stbSettingsDeviceInformationMacContentView = view!!.findViewById(R.id.stb_settings_device_information_mac_content_view)

        stbSettingsDeviceInformationIdHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_id_header_content_view)
        stbSettingsDeviceInformationIdContentView = view!!.findViewById(R.id.stb_settings_device_information_id_content_view)

        stbSettingsDeviceInformationModelHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_model_header_content_view)
        stbSettingsDeviceInformationModelContentView = view!!.findViewById(R.id.stb_settings_device_information_model_content_view)

        stbSettingsDeviceInformationSoftwareHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_software_header_content_view)
        stbSettingsDeviceInformationSoftwareContentView = view!!.findViewById(R.id.stb_settings_device_information_software_content_view)

        stbSettingsDeviceInformationExternalIpHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_external_ip_header_content_view)
        stbSettingsDeviceInformationExternalIpContentView = view!!.findViewById(R.id.stb_settings_device_information_external_ip_content_view)

        stbSettingsDeviceInformationIspHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_isp_header_content_view)
        stbSettingsDeviceInformationIspContentView = view!!.findViewById(R.id.stb_settings_device_information_isp_content_view)

        stbSettingsDeviceInformationTimezoneHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_timezone_header_content_view)
        stbSettingsDeviceInformationTimezoneContentView = view!!.findViewById(R.id.stb_settings_device_information_timezone_content_view)

        stbSettingsDeviceInformationNoraVersionHeaderContentView = view!!.findViewById(R.id.stb_settings_device_information_nora_version_header_content_view)
        stbSettingsDeviceInformationNoraVersionContentView = view!!.findViewById(R.id.stb_settings_device_information_nora_version_content_view)
        // The cast throws if context is null or if the application object is not AppTordanor, so
        // this step needs an attached fragment.
        val appSystemProvider = (context?.applicationContext as AppTordanor).appSystemProvider

        // Both the header and the value follow the same flag, so the pair is always shown or
        // hidden together. GONE also frees the row's space in the layout, which INVISIBLE would
        // not.
        if (!appSystemProvider.isHideTordanorInfo) {
            stbSettingsDeviceInformationNoraVersionHeaderContentView.visibility = View.VISIBLE
            stbSettingsDeviceInformationNoraVersionContentView.visibility = View.VISIBLE
        } else {
            stbSettingsDeviceInformationNoraVersionHeaderContentView.visibility = View.GONE
            stbSettingsDeviceInformationNoraVersionContentView.visibility = View.GONE
        }
    }

}
