/*
 * Network side of login and profile management: each method forwards to ApiGet. It covers server
 * host and URL lookup and redirection, login and logout, the terms announcement and its
 * acceptance, profile creation, update, activation and deletion, and subscriber sign-up with
 * country lookup. Nothing is stored or transformed here, so any current-server or session state
 * lives behind ApiGet. LoginRepositoryImpl pairs it with LoginSharedPrefDataSource for local
 * persistence.
 */
package com.tordanor.android.repository.login.data_source

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.repository.gateways.net.ApiGet
import java.net.URL
import java.util.HashMap
import javax.inject.Inject

class LoginNetDataSource @Inject constructor(
        private var api: ApiGet
) {

    /**
     * The host and URL getters are plain functions, not suspend, so they can be called outside a
     * coroutine.
     */
    fun getCurrentServerHost(): String = api.getCurrentServerHost()

    fun getCurrentServerURL(): URL = api.getCurrentServerUrl()

    suspend fun redirect(newServerUrl: String) = api.redirect(newServerUrl)

    /**
     * The suspend and non-suspend reset variants reach different ApiGet methods, so the plain one
     * can be used from non-coroutine code.
     */
    suspend fun resetRedirectSuspend() = api.resetRedirectSuspend()

    fun resetRedirect() = api.resetRedirect()

    /**
     * The order here is securityCode, authCode, deviceType, and these are passed positionally to
     * ApiGet in the same order, so callers must match it exactly.
     */
    suspend fun login(macAddress: String?, serialNumber: String?, pid: String?, userName: String?, password: String?,
                      linkCode: String?, deviceModel: String?, securityCode: String?,
                      authCode: String?, deviceType: String?): DataResult<LoginNetResult> {
        val res = api.login(macAddress, serialNumber, pid, userName, password,
                linkCode, deviceModel, securityCode, authCode, deviceType)
        return res
    }

    suspend fun logout(): DataResult<Unit> {
        return api.logout()
    }

    suspend fun getTOA(): DataResult<LoginAnnouncement> {
        return api.getToA()
    }

    suspend fun acceptTOA(): DataResult<Unit> {
        return api.acceptToA()
    }

    suspend fun createFirstProfile(defaultName: String?): DataResult<IdDTO> {
        return api.createFirstProfile(defaultName)
    }

    suspend fun getProfiles(): DataResult<List<Profile>> {
        return api.getProfiles()
    }

    suspend fun updateProfile(oldProfile: Profile?, newProfile: Profile?): DataResult<String> {
        return api.updateProfile(oldProfile, newProfile)
    }

    suspend fun activateProfile(profileId: String?): DataResult<String> {
        return api.activateProfile(profileId)
    }

    suspend fun deleteProfile(profileId: String?): DataResult<String> {
        return api.deleteProfile(profileId)
    }

    suspend fun createProfile(name: String?): DataResult<Profile> {
        return api.createProfile(name)
    }

    suspend fun getCountries(platform: String?): DataResult<HashMap<String, String>> {
        return api.getCountries(platform)
    }

    suspend fun createSubscriber(platform: String?, subscriber: Subscriber?): DataResult<String> {
        return api.createSubscriber(platform, subscriber)
    }
}
