/*
 * Callbacks through which SettingsUseCase reports the outcome of its server actions (logout,
 * profile list, rename, activation, deletion, creation) back to the settings UI's presenter.
 */
package com.tordanor.android.settings_core

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Profile

interface SettingsPresenter {
    fun showLogoutUnsuccessfulMessage(message: DataResult<Unit>)
    fun setupSettingsProfileBlock(profileList: List<Profile>)
    fun updateProfileInfoLiveData(profile: Profile)
    fun updateDefaultProfileIdLiveData(profileId: String)
    fun deleteProfileLiveData(profileId: String)
    fun addProfileLiveData(profile: Profile)
}
