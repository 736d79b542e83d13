/*
 * Groups account, subscriber and device details into one value object; every field is nullable and
 * defaults to null, so callers pass only the values they have.
 */
package com.tordanor.android.login_core.entity

/**
 * Only logoUrl is a var, so it alone can change after construction.
 */
data class AccountData(
    val timezone: String? = null,
    val deviceISP: String? = null,
    val deviceIdentifier: String? = null,
    val apiVersion: String? = null,
    val deviceFirmware: String? = null,
    val packageName: String? = null,
    val deviceExternalIP: String? = null,
    val devices: String? = null,
    val sessionId: String? = null,
    val accountNumber: String? = null,
    val version: String? = null,
    val expirationTime: String? = null,
    val profileId: String? = null,
    val subscriberName: String? = null,
    val deviceModel: String? = null,
    val location: String? = null,
    val screenSaverTime: Long? = null,
    val subscriberPin: String? = null,
    var logoUrl: String? = null,
)
