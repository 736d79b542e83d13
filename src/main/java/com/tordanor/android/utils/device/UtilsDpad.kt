/*
 * Decides whether the device should be treated as a TV box. It counts as one when the system
 * reports D-pad navigation and the telephony service reports no CDMA, GSM or SIP phone. The
 * navigation and phone types are also turned into readable names, used only for debug logging.
 */
package com.tordanor.android.utils.device

import android.content.Context
import android.content.res.Configuration
import android.telephony.TelephonyManager

import com.tordanor.android.base_core.qa.SPlog

/**
 * Maps the configuration's navigation constant to its constant name for logging; any value outside
 * the five known ones gives the fallback text.
 */
fun getNavigationMethodConfiguration(context: Context): String {
    val configuration = context.resources.configuration

    return if (configuration.navigation == Configuration.NAVIGATION_DPAD)
        "Configuration.NAVIGATION_DPAD"
    else if (configuration.navigation == Configuration.NAVIGATION_NONAV)
        "Configuration.NAVIGATION_NONAV"
    else if (configuration.navigation == Configuration.NAVIGATION_TRACKBALL)
        "Configuration.NAVIGATION_TRACKBALL"
    else if (configuration.navigation == Configuration.NAVIGATION_UNDEFINED)
        "Configuration.NAVIGATION_UNDEFINED"
    else if (configuration.navigation == Configuration.NAVIGATION_WHEEL)
        "Configuration.NAVIGATION_WHEEL"
    else
        " configuration.navigation not defined"
}

/**
 * Logs the readable navigation type, then returns true only for NAVIGATION_DPAD; trackball, wheel,
 * no-nav and undefined all count as non-D-pad.
 */
private fun isDPadMethodNavigationConfiguration(context: Context): Boolean {
    val configuration = context.resources.configuration
    SPlog.d("UtilsCore", " configuration.navigation = ${getNavigationMethodConfiguration(context)}")
    return configuration.navigation == Configuration.NAVIGATION_DPAD
}

fun isDeviseTVBox(context: Context): Boolean {
    val tm = context.applicationContext.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager?

    val phoneType = if (tm != null) {
        // This label only feeds the log line below; the decision is made separately from the raw
        // phone type.
        when (tm.phoneType) {
            TelephonyManager.PHONE_TYPE_CDMA -> "PHONE_TYPE_CDMA"
            TelephonyManager.PHONE_TYPE_GSM -> "PHONE_TYPE_GSM"
            TelephonyManager.PHONE_TYPE_NONE -> "PHONE_TYPE_NONE"
            TelephonyManager.PHONE_TYPE_SIP -> "PHONE_TYPE_SIP"
            else -> "UNKNOWN"
        }
    } else
        " tm==null"
    SPlog.d("StartActivity", " tm.getPhoneType() = $phoneType")
    // A missing TelephonyManager is treated as no network support. PHONE_TYPE_NONE and any unknown
    // type also give false, so only those devices can pass as TV boxes.
    val isDeviseNetworkSupport = if (tm == null) {
        false
    } else {
        tm.phoneType == TelephonyManager.PHONE_TYPE_CDMA ||
            tm.phoneType == TelephonyManager.PHONE_TYPE_GSM ||
            tm.phoneType == TelephonyManager.PHONE_TYPE_SIP
    }
    // Both tests must hold: a D-pad phone with a GSM radio is not a box, and a box without D-pad
    // navigation is not one either.
    return isDPadMethodNavigationConfiguration(context.applicationContext) && !isDeviseNetworkSupport
}
