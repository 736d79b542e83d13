/*
 * Carries a device's MAC address and serial number, each with type labels.
 */
package com.tordanor.android.login_core.entity

data class LoginGetFromSystemDTO(
    val macAddress: String,
    val serialNumber: String,
    var macAddressType: String,
    var serialNumberType: String,
    var versionSerialNumberType: String
)
