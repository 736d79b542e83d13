/*
 * Builds the text widgets of the set-top-box settings screen as extension functions on
 * StbSettingsFragment, so each one can use the fragment's context. The views come in pairs, one
 * pair per field. The header TextView gets its fixed text from a string resource. The content
 * TextView is left empty so the caller can fill it with the live value. Every view gets its own
 * resource id and wrap-content FlexboxLayout.LayoutParams, so it is sized to its text and is meant
 * for a FlexboxLayout parent. Nothing is cached: each call creates a new view, and the caller must
 * attach it.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.view.View
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout.LayoutParams
import com.tordanor.android.settings_ui.R

/**
 * Title view for the device-information group. It is returned as a plain View because its text is
 * set here once, and callers only need to place it.
 */
fun StbSettingsFragment.buildDeviceInformationHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_device_information_header_view
        // Wrap-content in both directions keeps the label as small as its text, so the flex parent
        // decides where it sits in the row.
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_device_information_header_content))
    }
}

/**
 * Header for the device ID field. It pairs with buildDeviceInformationDeviceIDContentView, which
 * holds the value.
 */
fun StbSettingsFragment.buildDeviceInformationDeviceIDHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_device_id_header_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_device_information_id_header_content))
    }
}

/**
 * Header for the device model field, paired with buildDeviceInformationDeviceModelContentView.
 */
fun StbSettingsFragment.buildDeviceInformationDeviceModelHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_device_model_header_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_device_information_model_header_content))
    }
}

/**
 * Header for the software field. Its id says software_version, while the function and string key
 * say only software.
 */
fun StbSettingsFragment.buildDeviceInformationDeviceSoftwareHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_device_software_version_header_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_device_information_software_header_content))
    }
}

/**
 * Header for the timezone field. Its id drops the device_information and device parts found in its
 * string key, so code that finds it by id must use stb_settings_timezone_header_view.
 */
fun StbSettingsFragment.buildDeviceInformationTimezoneHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_timezone_header_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_device_information_timezone_header_content))
    }
}

/**
 * Header for the serial field, paired with buildDeviceInformationSerialContentView.
 */
fun StbSettingsFragment.buildDeviceInformationSerialHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_serial_header_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_device_information_serial_header_content))
    }
}

/**
 * Header for the MAC field. Its id is spelled mac_adress, and lookups must match that spelling
 * exactly.
 */
fun StbSettingsFragment.buildDeviceInformationMacHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_mac_adress_header_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_device_information_mac_header_content))
    }
}

/**
 * Header for the external IP field, paired with buildDeviceInformationExternalIpContentView.
 */
fun StbSettingsFragment.buildDeviceInformationExternalIpHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_external_ip_header_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_device_information_external_ip_header_content))
    }
}

/**
 * Header for the ISP field, paired with buildDeviceInformationIspContentView.
 */
fun StbSettingsFragment.buildDeviceInformationIspHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_isp_header_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_device_information_isp_header_content))
    }
}

/**
 * Header for the nora version field, paired with buildDeviceInformationNoraVersionContentView.
 */
fun StbSettingsFragment.buildDeviceInformationNoraVersionHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_nora_version_header_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_device_information_nora_version_header_content))
    }
}

/**
 * Title view for the account-information group, built the same way as the device-information
 * title.
 */
fun StbSettingsFragment.buildAccountInformationHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_account_information_header_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_account_information_header_content))
    }
}

/**
 * Header for the package field. Like the other account builders, its name starts with a lowercase
 * buildaccount, and callers must use that exact name.
 */
fun StbSettingsFragment.buildaccountInformationPackageHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_package_header_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_account_information_package_header_content))
    }
}

/**
 * Header for the account ID field. Its view id is stb_settings_account_id_header_view, which keeps
 * it distinct from the device ID header.
 */
fun StbSettingsFragment.buildaccountInformationIdHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_account_id_header_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_account_information_id_header_content))
    }
}

/**
 * Header for the devices field, paired with buildaccountInformationDevicesContentView.
 */
fun StbSettingsFragment.buildaccountInformationDevicesHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_devices_header_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_account_information_devices_header_content))
    }
}

/**
 * Header for the expiration time field, paired with
 * buildaccountInformationExpirationTimeContentView.
 */
fun StbSettingsFragment.buildaccountInformationExpirationTimeHeaderView(): View {
    return TextView(context).apply {
        id = R.id.stb_settings_expiration_time_header_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
        setText(context?.getString(R.string.stb_settings_account_information_expiration_time_header_content))
    }
}

/**
 * Value slot for the device ID. Unlike the headers, it returns TextView and sets no text, so the
 * caller can call setText directly once the value is known. Until then it shows nothing.
 */
fun StbSettingsFragment.buildDeviceInformationDeviceIDContentView(): TextView {
    return TextView(context).apply {
        // This id differs from its header's id only by the content suffix. Each id must stay
        // unique within the screen, because findViewById returns only the first match.
        id = R.id.stb_settings_device_id_content_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}

/**
 * Value slot for the device model. It starts empty, like every content view here.
 */
fun StbSettingsFragment.buildDeviceInformationDeviceModelContentView(): TextView {
    return TextView(context).apply {
        id = R.id.stb_settings_device_model_content_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}

/**
 * Value slot for the software version. Its id ends in software_version_content_view, matching its
 * header's id.
 */
fun StbSettingsFragment.buildDeviceInformationDeviceSoftwareContentView(): TextView {
    return TextView(context).apply {
        id = R.id.stb_settings_device_software_version_content_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}

/**
 * Value slot for the timezone. It uses the same shortened id form as its header.
 */
fun StbSettingsFragment.buildDeviceInformationTimezoneContentView(): TextView {
    return TextView(context).apply {
        id = R.id.stb_settings_timezone_content_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}

/**
 * Value slot for the serial number.
 */
fun StbSettingsFragment.buildDeviceInformationSerialContentView(): TextView {
    return TextView(context).apply {
        id = R.id.stb_settings_serial_content_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}

/**
 * Value slot for the MAC address. It has the same mac_adress id spelling as its header.
 */
fun StbSettingsFragment.buildDeviceInformationMacContentView(): TextView {
    return TextView(context).apply {
        id = R.id.stb_settings_mac_adress_content_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}

/**
 * Value slot for the external IP.
 */
fun StbSettingsFragment.buildDeviceInformationExternalIpContentView(): TextView {
    return TextView(context).apply {
        id = R.id.stb_settings_external_ip_content_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}

/**
 * Value slot for the ISP.
 */
fun StbSettingsFragment.buildDeviceInformationIspContentView(): TextView {
    return TextView(context).apply {
        id = R.id.stb_settings_isp_content_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}

/**
 * Value slot for the nora version. Its id is stb_settings_nora_versioncontent_view, with no
 * underscore before content, and lookups must match it exactly.
 */
fun StbSettingsFragment.buildDeviceInformationNoraVersionContentView(): TextView {
    return TextView(context).apply {
        id = R.id.stb_settings_nora_versioncontent_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}

/**
 * Value slot for the package. It starts empty, like every content view here.
 */
fun StbSettingsFragment.buildaccountInformationPackageContentView(): TextView {
    return TextView(context).apply {
        id = R.id.stb_settings_package_content_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}

/**
 * Value slot for the account ID.
 */
fun StbSettingsFragment.buildaccountInformationIdContentView(): TextView {
    return TextView(context).apply {
        id = R.id.stb_settings_account_id_content_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}

/**
 * Value slot for the devices value.
 */
fun StbSettingsFragment.buildaccountInformationDevicesContentView(): TextView {
    return TextView(context).apply {
        id = R.id.stb_settings_devices_content_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}

/**
 * Value slot for the expiration time. Whatever format the caller wants shown must already be
 * applied before it calls setText.
 */
fun StbSettingsFragment.buildaccountInformationExpirationTimeContentView(): TextView {
    return TextView(context).apply {
        id = R.id.stb_settings_expiration_time_content_view
        layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
    }
}
