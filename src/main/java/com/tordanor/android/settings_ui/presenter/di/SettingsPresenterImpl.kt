/*
 * Connects the settings UI to SettingsUseCase in both directions. UI calls are forwarded to the
 * use case, and the use case calls back through the core SettingsPresenter methods to update three
 * LiveData holders that the UI observes. initData must come first, because it gives the use case
 * this object as its callback target. Profile callbacks add to, rename in, remove from or replace
 * the shared profile list. Every callback except updateProfileInfoLiveData uses postValue, so
 * those can arrive from any thread.
 */
package com.tordanor.android.settings_ui.presenter.di

import android.content.Context

import androidx.lifecycle.MutableLiveData

import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.settings_core.SettingsUseCase
import com.tordanor.android.settings_core.entity.SettingsDataDTO

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

class SettingsPresenterImpl @Inject constructor(
    private val useCase: SettingsUseCase,
    private val errorProcessing: ErrorProcessing
) : SettingsPresenter, com.tordanor.android.settings_core.SettingsPresenter {
    private lateinit var scope: CoroutineScope
    /**
     * Holds the settings snapshot, which changes only when getSettingsData is called.
     */
    private val settingsLiveData = MutableLiveData<SettingsDataDTO>()
    /**
     * Holds the current profile list, which only the use-case callbacks below change.
     */
    private val settingsProfileLiveData = MutableLiveData<List<Profile>>()
    private val defaultProfileIdLiveData = MutableLiveData<String>()

    override fun initData(viewModelScope: CoroutineScope) {
        scope = viewModelScope
        useCase.initData(scope, this)
    }

    override fun getSettingsData() {
        // postValue lets this run off the main thread, and observers receive the value later on
        // the main thread.
        settingsLiveData.postValue(useCase.getSettingsData())
    }

    /**
     * Called by the use case when logout fails; the DataResult goes into the shared error stream
     * instead of a settings LiveData.
     */
    override fun showLogoutUnsuccessfulMessage(message: DataResult<Unit>) {
        errorProcessing.getErrorDataForPost().postValue(message)
    }

    override fun logout(navigateToLogin: () -> Unit) {
        useCase.logout(navigateToLogin)
    }

    override fun linkWithSettingsLiveData() = settingsLiveData

    override fun linkWithSettingsProfileLiveData() = settingsProfileLiveData

    override fun linkWithDefaultProfileIdLiveData() = defaultProfileIdLiveData

    override fun changePlayerType(isDefault: Boolean) {
        useCase.changeDevicePlayerType(isDefault)
    }

    override fun isDeviceDefaultPlayerUsed(): Boolean {
        return useCase.isDeviceDefaultPlayerUsed()
    }

    override fun getAppLogoID(theme: AppTheme?): Int {
        return useCase.getAppLogoID(theme)
    }

    override fun getAppLogoUrl(): String {
        return useCase.getAppLogoUrl()
    }

    override fun getAppVersionName(): String {
        return useCase.getAppVersionName()
    }

    override fun getSerial(): String {
        return useCase.getSerial()
    }

    override fun getMacAddress(): String {
        return useCase.getMacAddress()
    }

    override fun getProfiles() {
        useCase.getProfiles()
    }

    /**
     * Replaces the whole profile list with the one the use case supplies.
     */
    override fun setupSettingsProfileBlock(profileList: List<Profile>) {
        settingsProfileLiveData.postValue(profileList)
    }

    override fun updateProfile(oldProfile: Profile, newProfile: Profile) {
        useCase.updateProfile(oldProfile, newProfile)
    }

    override fun activateProfile(profile: Profile) {
        useCase.activateProfile(profile)
    }

    override fun deleteProfile(profileId: String) {
        useCase.deleteProfile(profileId)
    }

    override fun updateProfileInfoLiveData(profile: Profile) {
        // Renames matching Profile objects in place rather than building a new list, so nothing
        // happens if the list is null or empty. For example, with [id "1" named "Kids"] and
        // profile id "1" named "Teens", the element's name becomes "Teens". The re-set below uses
        // value, so this callback must run on the main thread.
        if (settingsProfileLiveData.value != null && settingsProfileLiveData.value!!.isNotEmpty()) {
            for (newProfile in settingsProfileLiveData.value!!) {
                if (profile.id == newProfile.id) {
                    newProfile.name = profile.name
                }
            }
            // Re-set the same list so observers are notified of the renamed profile
            settingsProfileLiveData.value = settingsProfileLiveData.value
        }
    }

    override fun updateDefaultProfileIdLiveData(profileId: String) {
        defaultProfileIdLiveData.postValue(profileId)
    }

    override fun deleteProfileLiveData(profileId: String) {
        // Requires the list to have been set already, because value is unwrapped with !!. An id
        // that matches nothing posts an equal copy.
        val profileListToPost =
            settingsProfileLiveData.value!!.filter { profileId != it.id }
        settingsProfileLiveData.postValue(profileListToPost)
    }

    override fun createProfile(name: String) {
        useCase.createProfile(name)
    }

    override fun addProfileLiveData(profile: Profile) {
        // Builds a fresh list so observers get a new instance. For example, [A, B] plus C posts
        // [A, B, C], and a null or empty list plus C posts [C].
        val newDataList = arrayListOf<Profile>()
        if (settingsProfileLiveData.value != null && settingsProfileLiveData.value!!.isNotEmpty()) newDataList.addAll(
            settingsProfileLiveData.value!!
        )
        newDataList.add(profile)
        settingsProfileLiveData.postValue(newDataList)
    }

    override fun getDefaultProfileId(): String {
        return useCase.getDefaultProfileId() ?: ""
    }

    override fun getDefaultProfileName(): String {
        return useCase.getDefaultProfileName() ?: ""
    }

    override fun saveAppTheme(theme: AppTheme) {
        useCase.saveAppTheme(theme)
    }

    override fun getDefaultAppTheme(): AppTheme {
        return useCase.getDefaultAppTheme()
    }

    override fun isDefaultThemeChecked(): Boolean {
        return useCase.isDefaultThemeChecked()
    }

    override fun saveDefaultThemeChecked(checked: Boolean) {
        useCase.saveDefaultThemeChecked(checked)
    }

    /**
     * Narrows the interface's String? to a non-null String.
     */
    override fun getDefaultSubsTrack(): String {
        return useCase.getDefaultSubsTrack()
    }

    override fun getTimeFormat(): Int {
        return useCase.getTimeFormat()
    }

    override fun getDefaultAudioLang(): String {
        return useCase.getDefaultAudioLang()
    }

    override fun setDefaultSubsTrack(subsLang: String) {
        useCase.setDefaultSubsTrack(subsLang)
    }

    /**
     * This presenter does no mapping between the Int it stores here and the labels from
     * getTimeFormatList; the use case owns both.
     */
    override fun setTimeFormat(timeFormat: Int) {
        useCase.setTimeFormat(timeFormat)
    }

    override fun setDefaultAudioLang(audioLang: String) {
        useCase.setDefaultAudioLang(audioLang)
    }

    override fun getAudioList(): List<String> {
        return useCase.getAudioList()
    }

    override fun getSubsList(): List<String> {
        return useCase.getSubsList()
    }

    override fun getAppLangsList(): List<String> {
        return useCase.getAppLangsList()
    }

    override fun getDefaultAppLang(): String {
        return useCase.getDefaultAppLang()
    }

    /**
     * Only forwards the context; the use case builds the list from it.
     */
    override fun getTimeFormatList(context: Context): List<String> {
        return useCase.getTimeFormatList(context)
    }
}
