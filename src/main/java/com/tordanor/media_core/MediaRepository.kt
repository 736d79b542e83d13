/*
 * Declares the persistence contract for player preferences: mute state, last chosen audio and
 * subtitle track indexes, default languages, player kind and the last license string. It also
 * covers DRM persistent licenses, which are looked up, inserted, listed and deleted by PSSH key
 * id, and a clear-time record.
 */
package com.tordanor.media_core

import com.tordanor.android.base_core.domain.DrmPersistentLicense

interface MediaRepository {

    fun saveMutedOption(mute: Boolean)
    fun getMutedOption(): Boolean
    fun saveLastSelectedAudioIndex(index: String?)
    fun getLastSelectedAudioIndex(): String?
    fun saveLastSelectedSubIndex(index: String?)
    fun getLastSelectedSubIndex(): String?
    fun getDefaultAudioLang() : String?
    fun getDefaultSubsTrack() : String?
    fun isDefaultPlayerUsed() : Boolean
    fun getLastSavedLicense() : String?
    fun saveLastLicense(licenseByte64 : String?)


    fun getDrmPersistentLicense(drmPsshKid: String): DrmPersistentLicense?
    fun insertDrmPersistentLicense(drmPersistentLicense: DrmPersistentLicense)
    fun getDrmPersistentLicensesList(): List<DrmPersistentLicense>
    fun deleteDrmLicenseKeyId(drmPsshKid: String)
    fun clearOldDrmLicensesKeyId(time: Long)
    fun getLastClearTime(): Long?
    fun clearAll()
}
