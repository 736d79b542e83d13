/*
 * Implements the LoginRepository contract by routing each call to one of two sources. Server,
 * login, terms and profile requests go to LoginNetDataSource. Stored login data, pid, profile ids
 * and the first-launch flag go to LoginSharedPrefDataSource. The sources share no state through
 * this class, so keeping local data in line with server results, such as saving features after a
 * login, depends on the order in which callers invoke these methods. DataResult values pass
 * straight through.
 */
package com.tordanor.android.repository.login.repository

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.login_core.LoginRepository
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.LoginSendToRepositoryDTO
import com.tordanor.android.repository.login.data_source.LoginNetDataSource
import com.tordanor.android.repository.login.data_source.LoginSharedPrefDataSource
import java.net.URL
import java.util.HashMap
import javax.inject.Inject

class LoginRepositoryImpl @Inject constructor(
        var netDataSource: LoginNetDataSource,
        var loginSharedPrefDataSource: LoginSharedPrefDataSource
) : LoginRepository {

    override fun getCurrentServerHost(): String = netDataSource.getCurrentServerHost()

    override fun getCurrentServerURL(): URL = netDataSource.getCurrentServerURL()

    /**
     * Declared suspend for the interface, but the body has no suspension point, so the preference
     * write runs on the caller's dispatcher. The same applies to saveLoginData and
     * saveLoginSystemData.
     */
    override suspend fun saveAvailabilityFeature(data: LoginNetResult) {
        loginSharedPrefDataSource.saveAvailabilityFeature(data)
    }

    override fun getLoginStoredData(): LoginSendToRepositoryDTO = loginSharedPrefDataSource.getLoginStoredData()

    override fun getLoginStoredSystemData(): LoginGetFromSystemDTO = loginSharedPrefDataSource.getLoginStoredSystemData()

    override suspend fun saveLoginData(loginRepositoryData: LoginSendToRepositoryDTO) {
        loginSharedPrefDataSource.saveLoginData(loginRepositoryData)
    }

    override suspend fun saveLoginSystemData(loginRepositorySystemData: LoginGetFromSystemDTO) {
        loginSharedPrefDataSource.saveLoginSystemData(loginRepositorySystemData)
    }

    override fun getPid(): String = loginSharedPrefDataSource.getPid()

    override fun savePid(valPid: String?) = loginSharedPrefDataSource.savePid(valPid)

    override suspend fun redirect(newServerUrl: String) = netDataSource.redirect(newServerUrl)

    override suspend fun resetRedirectSuspend() = netDataSource.resetRedirectSuspend()

    override fun resetRedirect() = netDataSource.resetRedirect()

    override suspend fun acceptTOA(): DataResult<Unit> = netDataSource.acceptTOA()

    override suspend fun getTOA(): DataResult<LoginAnnouncement> = netDataSource.getTOA()

    override suspend fun createFirstProfile(defaultName: String?): DataResult<IdDTO> {
        return netDataSource.createFirstProfile(defaultName)
    }

    /**
     * Stores a created profile's id locally. createFirstProfile saves nothing itself, so callers
     * must call this with the returned id to keep it.
     */
    override fun saveCreatedProfile(id: Int?) {
        loginSharedPrefDataSource.saveProfileId(id)
    }

    /**
     * The interface puts deviceType before authCode, while LoginNetDataSource.login takes authCode
     * before deviceType, so the two are swapped in the positional call below. Because both are
     * String?, reordering either signature without updating this call would mix the values up
     * without any compile error.
     */
    override suspend fun login(macAddress: String?, serialNumber: String?, pid: String?, userName: String?, password: String?,
                               linkCode: String?, deviceModel: String?, securityCode: String?, deviceType: String?, authCode: String?): DataResult<LoginNetResult> {

        return netDataSource.login(macAddress, serialNumber, pid, userName, password, linkCode,
                deviceModel, securityCode, authCode, deviceType)
    }

    override suspend fun loadProfiles(): DataResult<List<Profile>> {
        return netDataSource.getProfiles()
    }

    override suspend fun activateProfile(profileId: String?): DataResult<String> {
        return netDataSource.activateProfile(profileId)
    }

    override suspend fun createProfile(profileName: String?): DataResult<Profile> {
        return netDataSource.createProfile(profileName)
    }

    /**
     * Takes non-null strings, so the empty-string fallback in LoginSharedPrefDataSource is never
     * used on this path. The same holds for setDefaultProfileName.
     */
    override fun setDefaultProfileId(defaultProfileId: String) {
        loginSharedPrefDataSource.setDefaultProfileId(defaultProfileId)
    }

    override fun setDefaultProfileName(defaultProfileName: String) {
        loginSharedPrefDataSource.setDefaultProfileName(defaultProfileName)
    }

    override fun clearLoginStoredData() {
        loginSharedPrefDataSource.clearLoginStoredData()
    }

    override fun isFirstAppLaunch(): Boolean = loginSharedPrefDataSource.isFirstAppLaunch()

    override fun discardFirstAppLaunch() = loginSharedPrefDataSource.discardFirstAppLaunch()

    override suspend fun getCountries(platform: String?): DataResult<HashMap<String, String>> = netDataSource.getCountries(platform)

    override suspend fun createSubscriber(platform: String?, subscriber: Subscriber?): DataResult<String> {
        return netDataSource.createSubscriber(platform, subscriber)
    }
}
