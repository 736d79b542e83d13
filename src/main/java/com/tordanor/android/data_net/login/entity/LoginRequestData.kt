/*
 * Holds device identity plus optional login credentials; only macAddress, serialNumber and model
 * are non-null, and only securityCode is read-only.
 */
package com.tordanor.android.data_net.login.entity

data class LoginRequestData(
    var macAddress: String?,
    var serialNumber: String?,
    var providerId: String?,
    var userName: String?,
    var password: String?,
    var linkCode: String?,
    var model: String?,
    var authCode: String?,
    val securityCode: String?
)
