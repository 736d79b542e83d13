/*
 * Immutable state for an error screen: connection flags, which action buttons show, device
 * identifiers, and the app icon as a resource ID or a URL.
 */
package com.tordanor.android.error_core.Entity

class ErrorScreenModel(
        val noServerPing: Boolean? = null,
        val noInternet: Boolean = false,
        val isChangeCredentialBtnVisible: Boolean = false ,
        val isChangePidBtnVisible: Boolean = false,
        val isTryAgainBtnVisible: Boolean = false,
        val serialNumber: String? = null,
        val mac: String? = null,
        val appIconResID : Int,
        val appIconUrl : String? = null
)
