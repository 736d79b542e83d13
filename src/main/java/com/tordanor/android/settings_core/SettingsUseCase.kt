/*
 * Connects the settings screen to a SettingsRepository for stored and server data, a
 * SystemProvider for device facts, and an AppConfig for build defaults. Server actions (logout and
 * the profile operations) run as coroutines in the scope passed to initData and report their
 * results to the presenter. Plain getters read the repository on every call and fall back to
 * device values. The subtitle and audio getters also repair an invalid stored choice by saving the
 * default back.
 */
package com.tordanor.android.settings_core

import android.content.Context

import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.isDarkTheme
import com.tordanor.android.settings_core.entity.SettingsDataDTO

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SettingsUseCase @Inject constructor(repository: SettingsRepository, systemProvider: SystemProvider, appConfig: AppConfig) {

    private var repository: SettingsRepository = repository
    private var systemProvider: SystemProvider = systemProvider
    private var appConfig: AppConfig = appConfig

    /**
     * The presenter and scope stay null until initData runs. Because every launch goes through
     * scope?.launch, server actions called before that do nothing and send no callback.
     */
    private var presenter: SettingsPresenter? = null
    private var scope: CoroutineScope? = null

    /**
     * Read once when the object is built, so later calls return this same snapshot.
     */
    private val availableLanguages = systemProvider.getAvailableLanguages()
    /**
     * Subtitle choices are the audio languages with "OFF" added at the front. For example, [en,
     * fr] becomes [OFF, en, fr]. "OFF" is also what getDefaultSubsTrack falls back to.
     */
    private val subsList = availableLanguages.toMutableList().apply {
        add(0, "OFF")
    }.toList()

    fun initData(scope: CoroutineScope, presenter: SettingsPresenter) {
        this.scope = scope
        this.presenter = presenter
    }

    fun getSettingsData(): SettingsDataDTO = repository.getStoredSettingsData()

    fun changeDevicePlayerType(isDefault : Boolean) = repository.changeDevicePlayerType(isDefault)
    fun isDeviceDefaultPlayerUsed() : Boolean =  repository.isDeviceDefaultPlayerUsed()

    fun getAppLogoID(theme: AppTheme?): Int = if (isDarkTheme(theme)) systemProvider.getAppLogoIDForDarkTheme() else systemProvider.getAppLogoID()

    /**
     * On success, login data, the stored pid and the redirect are cleared before navigateToLogin
     * runs inside the coroutine. On failure, nothing is cleared and the presenter shows the failed
     * result.
     */
    fun logout(navigateToLogin: () -> Unit) {
        scope?.launch {
            val result = repository.logout()
            if (result.requestStatus == RequestStatus.SUCCESS) {
                repository.clearLoginStoredData()
                repository.clearStoredPid()
                repository.resetRedirect()
                navigateToLogin()
            } else {
                presenter?.showLogoutUnsuccessfulMessage(result)
            }
        }
    }

    fun getProfiles() {
        scope?.launch {
            val result = repository.getProfiles()
            if (result.requestStatus == RequestStatus.SUCCESS) {
                // A successful result must carry non-null data. A failed request shows an empty
                // profile block instead of an error.
                presenter?.setupSettingsProfileBlock(result.data!!)
            } else {
                presenter?.setupSettingsProfileBlock(emptyList())
            }
        }
    }

    fun getAppVersionName(): String = systemProvider.getAppVersionName()

    /**
     * A stored serial takes precedence, and the device serial is read only when the stored one is
     * null. getMacAddress works the same way.
     */
    fun getSerial(): String = repository.getStoredSettingsData().serial ?: systemProvider.getSerial()

    fun getMacAddress(): String = repository.getStoredSettingsData().mac ?: systemProvider.getMacAddress()

    fun updateProfile(oldProfile: Profile, newProfile: Profile) {
        scope?.launch {
            val result = repository.changeProfile(oldProfile, newProfile)
            if (result.requestStatus == RequestStatus.SUCCESS) {
                presenter?.updateProfileInfoLiveData(newProfile)
            }
        }
    }

    fun activateProfile(profile: Profile) {
        scope?.launch {
            val result = repository.activateProfile(profile.id)
            if (result.requestStatus == RequestStatus.SUCCESS) {
                // The locally stored default profile id and name change only after the server
                // accepts the activation. They are saved before the presenter is told.
                setDefaultProfileId(profile.id)
                setDefaultProfileName(profile.name)
                presenter?.updateDefaultProfileIdLiveData(profile.id)
            }
        }
    }

    fun deleteProfile(profileId: String) {
        scope?.launch {
            val result = repository.deleteProfile(profileId)
            if (result.requestStatus == RequestStatus.SUCCESS) {
                presenter?.deleteProfileLiveData(profileId)
            }
        }
    }

    fun createProfile(name: String) {
        scope?.launch {
            val result = repository.createProfile(name)
            if (result.requestStatus == RequestStatus.SUCCESS) {
                val profile = result.data
                // The name sent in the request replaces whatever name the returned profile
                // carried, before the profile is passed on.
                profile!!.name = name
                presenter?.addProfileLiveData(profile)
            }
        }
    }

    fun getDefaultProfileId(): String? = repository.getStoredSettingsData().defaultProfileId

    fun getDefaultProfileName(): String? = repository.getStoredSettingsData().defaultProfileName

    fun setDefaultProfileId(defaultProfileId: String) = repository.setDefaultProfileId(defaultProfileId)

    fun setDefaultProfileName(defaultProfileName: String) = repository.setDefaultProfileName(defaultProfileName)

    fun getAppLogoUrl(): String = systemProvider.getPackageAppIconUrl()

    fun saveAppTheme(theme: AppTheme) = repository.saveAppTheme(theme)

    fun getDefaultAppTheme() = appConfig.getDefaultAppTheme()

    fun isDefaultThemeChecked() = repository.isDefaultThemeChecked()

    fun saveDefaultThemeChecked(checked: Boolean) = repository.saveDefaultThemeChecked(checked)

    fun getDefaultSubsTrack(): String {
        var defaultSubsTrack = repository.getDefaultSubsTrack()
        // A missing value, or one no longer offered, is reset to "OFF" and saved. For example, a
        // stored "de" checked against [OFF, en, fr] becomes "OFF", so later reads return it
        // without another write.
        if (defaultSubsTrack == null || !getSubsList().contains(defaultSubsTrack)) {
            defaultSubsTrack = "OFF"
            setDefaultSubsTrack(defaultSubsTrack)
        }
        return defaultSubsTrack
    }

    fun getTimeFormat(): Int = repository.getTimeFormat()

    fun getDefaultAudioLang(): String {
        var defaultAudioLang = repository.getDefaultAudioLang()
        // A missing or unlisted value falls back to the system default language and is saved. That
        // fallback itself is not checked against the audio list.
        if (defaultAudioLang == null || !getAudioList().contains(defaultAudioLang)) {
            defaultAudioLang = systemProvider.getSystemDefaultLanguage()
            setDefaultAudioLang(defaultAudioLang)
        }
        return defaultAudioLang
    }

    fun setDefaultSubsTrack(subsLang: String) = repository.setDefaultSubsTrack(subsLang)

    fun setTimeFormat(timeFormat: Int) = repository.setTimeFormat(timeFormat)

    fun setDefaultAudioLang(audioLang: String) = repository.setDefaultAudioLang(audioLang)

    fun getSubsList(): List<String> {
        return subsList
    }

    fun getAudioList(): List<String> {
        return availableLanguages
    }

    fun getAppLangsList(): List<String> {
        // Reduces each configured locale to its language code, so locales that share a language
        // give repeated entries.
        return appConfig.getAppLangsList().map { it.language }
    }

    fun getDefaultAppLang(): String {
        return appConfig.getSelectedLanguageLocale().language
    }

    fun getTimeFormatList(context: Context): List<String> {
        return systemProvider.getTimeFormatList(context)
    }
}
