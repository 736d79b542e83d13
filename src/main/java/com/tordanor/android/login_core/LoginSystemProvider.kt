/*
 * Device and build facts the login flow asks of the system: identity data (MAC, serial), device
 * model, serial-generation version, logos, the PID-login build flag and the account's time zone.
 * Implemented by utils.SystemProviderImpl.
 */
package com.tordanor.android.login_core

import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO

interface LoginSystemProvider {
    fun getLoginSystemData(): LoginGetFromSystemDTO
    fun getLoginSystemDataWithRandomSerialNumber(): LoginGetFromSystemDTO
    fun getDeviceModel(): String
    fun getCurrentVersionOfSerialNumberGeneration(): String
    fun isNoraGo(): Boolean
    fun setTimeZone(timeZoneName: String?)
    fun getAppLogoID(): Int
    fun getAppLogoIDForDarkTheme(): Int
    fun getPackageAppIconUrl(): String?
}
