/*
 * Local persistence for login: wraps SharedPreferencesGet so that the stored login and system
 * DTOs, feature availability, pid, profile ids and the first-launch flag are read and written
 * through one class. LoginRepositoryImpl uses it alongside the network source.
 */
package com.tordanor.android.repository.login.data_source

import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.LoginSendToRepositoryDTO
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import javax.inject.Inject

class LoginSharedPrefDataSource @Inject constructor(
        private var sharedPreferencesGet: SharedPreferencesGet
) {

    fun getLoginStoredData(): LoginSendToRepositoryDTO = sharedPreferencesGet.getStoredLoginData()

    fun getLoginStoredSystemData(): LoginGetFromSystemDTO = sharedPreferencesGet.getStoredLoginSystemData()

    fun saveLoginData(loginRepositoryData: LoginSendToRepositoryDTO) = sharedPreferencesGet.saveLoginData(loginRepositoryData)

    fun saveLoginSystemData(loginRepositorySystemData: LoginGetFromSystemDTO) = sharedPreferencesGet.saveLoginSystemData(loginRepositorySystemData)

    fun saveAvailabilityFeature(data: LoginNetResult) = sharedPreferencesGet.saveFeaturesAvailability(data)

    fun getPid(): String = sharedPreferencesGet.getPid()

    fun savePid(valPid: String?) = sharedPreferencesGet.savePid(valPid)

    /**
     * The Int? id is passed on as is, so a null reaches saveProfileID unchanged, unlike the
     * default profile setters below.
     */
    fun saveProfileId(id: Int?) {
        sharedPreferencesGet.saveProfileID(id)
    }

    /**
     * Null is replaced with an empty string before saving, so the preference store never receives
     * null for the default profile id. The name setter below does the same.
     */
    fun setDefaultProfileId(defaultProfileId: String?) {
        sharedPreferencesGet.saveDefaultProfileId(defaultProfileId ?: "")
    }

    fun setDefaultProfileName(defaultProfileName: String?) {
        sharedPreferencesGet.saveDefaultProfileName(defaultProfileName ?: "")
    }

    fun isFirstAppLaunch(): Boolean = sharedPreferencesGet.isFirstAppLaunch()

    fun discardFirstAppLaunch() = sharedPreferencesGet.discardFirstAppLaunch()

    fun clearLoginStoredData() = sharedPreferencesGet.clearLoginData()
}
