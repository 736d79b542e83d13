/*
 * Defines the storage contract behind MediaRepositoryImpl. It covers the player and mute flags,
 * the last selected audio and subtitle indices as nullable strings, the default track languages
 * and a saved license string. It also covers DRM persistent licenses, with lookup and deletion by
 * id, time-based clearing, listing and a recorded last clear time.
 */
package com.tordanor.android.repository.media.data_source

import com.tordanor.android.base_core.domain.DrmPersistentLicense

interface MediaRepositoryDataSource {
    fun isDefaultPlayerUsed(): Boolean
    fun getMutedOption(): Boolean
    fun saveMutedOption(mute: Boolean)
    fun getLastSelectedAudioIndex(): String?
    fun getLastSelectedSubIndex(): String?
    fun saveLastSelectedAudioIndex(index: String?)
    fun saveLastSelectedSubIndex(index: String?)
    fun getDefaultSubsTrack(): String?
    fun getDefaultAudioLang(): String?
    fun getLastSavedLicense(): String?
    fun saveLastLicense(licenseByte64: String?)
    fun insertDrmPersistentLicense(drmPersistentLicense: DrmPersistentLicense)
    fun getDrmPersistentLicense(drmPsshKid: String): DrmPersistentLicense?
    fun clearOldDrmLicensesKeyId(time: Long)
    fun deleteDrmLicensesKeyId(drmPsshKid: String)
    fun clearAll()
    /**
     * MediaRepositoryImpl calls this right after clearOldDrmLicensesKeyId, passing the same time.
     */
    fun saveLatDrmLicenseClearTime(time: Long)
    /**
     * Non-null here, although the repository exposes it as Long?.
     */
    fun getLastDrmClearTime(): Long
    fun getDrmPersistentLicensesList() : List<DrmPersistentLicense>
}
