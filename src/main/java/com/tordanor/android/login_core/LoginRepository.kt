/*
 * Declares the network and storage operations the login flow relies on. These cover device login,
 * TOA fetch and acceptance, subscriber creation, country lists and profile creation and
 * activation. It also covers persisted login and system data, the first-launch flag, the PID, and
 * the server host with redirect and reset. Network calls suspend and return DataResult wrappers,
 * while locally held values are plain properties and functions.
 */
package com.tordanor.android.login_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.IdDTO
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.login_core.entity.LoginAnnouncement
import com.tordanor.android.login_core.entity.LoginGetFromSystemDTO
import com.tordanor.android.login_core.entity.LoginNetResult
import com.tordanor.android.login_core.entity.LoginSendToRepositoryDTO

import java.net.URL

interface LoginRepository {

    /**
     * Parameters that default to null can be left out, so a caller supplies only the credential
     * fields it has; macAddress, serialNumber, deviceModel, deviceType and authCode must always be
     * given.
     */
    suspend fun login(
        macAddress: String?,
        serialNumber: String?,
        pid: String? = null,
        userName: String? = null,
        password: String? = null,
        linkCode: String? = null,
        deviceModel: String?,
        securityCode: String? = null,
        deviceType: String?,
        authCode: String?
    ): DataResult<LoginNetResult>

    suspend fun getTOA(): DataResult<LoginAnnouncement>

    suspend fun acceptTOA(): DataResult<Unit>

    suspend fun createSubscriber(platform: String?, subscriber: Subscriber?): DataResult<String>

    suspend fun getCountries(platform: String?): DataResult<HashMap<String, String>>

    suspend fun loadProfiles(): DataResult<List<Profile>>

    suspend fun createFirstProfile(defaultName: String?): DataResult<IdDTO>

    suspend fun createProfile(profileName: String?): DataResult<Profile>

    suspend fun activateProfile(profileId: String?): DataResult<String>

    fun saveCreatedProfile(id: Int?)

    fun clearLoginStoredData()

    fun setDefaultProfileName(defaultProfileName: String)

    fun setDefaultProfileId(defaultProfileId: String)

    fun discardFirstAppLaunch()

    suspend fun saveAvailabilityFeature(data: LoginNetResult)

    fun isFirstAppLaunch(): Boolean

    suspend fun saveLoginData(loginRepositoryData: LoginSendToRepositoryDTO)
    fun getLoginStoredData(): LoginSendToRepositoryDTO

    fun getCurrentServerHost(): String

    suspend fun redirect(newServerUrl: String)

    fun getPid(): String?

    fun savePid(valPid: String?)

    fun getCurrentServerURL(): URL

    fun getLoginStoredSystemData(): LoginGetFromSystemDTO
    suspend fun saveLoginSystemData(loginRepositorySystemData: LoginGetFromSystemDTO)
    /**
     * Non-suspending reset callable outside a coroutine; resetRedirectSuspend is the suspending
     * counterpart for coroutine callers.
     */
    fun resetRedirect()
    suspend fun resetRedirectSuspend()
}
