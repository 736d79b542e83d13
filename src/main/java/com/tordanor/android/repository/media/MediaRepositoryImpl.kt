/*
 * Implements the media repository contract by passing each call straight to one
 * MediaRepositoryDataSource. That source holds the player and mute flags, the last chosen audio
 * and subtitle indices, the default track languages, a saved license string and the DRM persistent
 * licenses looked up by drmPsshKid. The only method that does more than delegate is
 * clearOldDrmLicensesKeyId: it runs the clear and then records the time it was given, so
 * getLastClearTime reports the cutoff of the latest sweep. No state is kept in this class, and
 * constructor injection supplies the data source.
 */
package com.tordanor.android.repository.media

import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.repository.media.data_source.MediaRepositoryDataSource
import com.tordanor.media_core.MediaRepository

import javax.inject.Inject

class MediaRepositoryImpl @Inject constructor(
        var dataSource: MediaRepositoryDataSource
) : MediaRepository {

    override fun isDefaultPlayerUsed(): Boolean {
        return dataSource.isDefaultPlayerUsed()
    }

    override fun getMutedOption(): Boolean {
        return dataSource.getMutedOption()
    }

    override fun saveMutedOption(mute: Boolean) {
        return dataSource.saveMutedOption(mute)
    }

    override fun getLastSelectedAudioIndex(): String? {
        return dataSource.getLastSelectedAudioIndex()
    }

    override fun getLastSelectedSubIndex(): String? {
        return dataSource.getLastSelectedSubIndex()
    }

    override fun saveLastSelectedAudioIndex(index: String?) {
        dataSource.saveLastSelectedAudioIndex(index)
    }

    override fun saveLastSelectedSubIndex(index: String?) {
        dataSource.saveLastSelectedSubIndex(index)
    }

    override fun getDefaultSubsTrack(): String? {
        return dataSource.getDefaultSubsTrack()
    }

    override fun getDefaultAudioLang(): String? {
        return dataSource.getDefaultAudioLang()
    }

    override fun getLastSavedLicense(): String? {
        return dataSource.getLastSavedLicense()
    }

    /**
     * Null is forwarded unchanged, so the data source alone decides what storing null means.
     */
    override fun saveLastLicense(licenseByte64: String?) {
        dataSource.saveLastLicense(licenseByte64)
    }

    override fun insertDrmPersistentLicense(drmPersistentLicense: DrmPersistentLicense) {
        dataSource.insertDrmPersistentLicense(drmPersistentLicense)
    }

    /**
     * The result is nullable, so callers must handle an id with no stored license.
     */
    override fun getDrmPersistentLicense(drmPsshKid: String): DrmPersistentLicense? {
        return dataSource.getDrmPersistentLicense(drmPsshKid)
    }

    /**
     * The time is saved only after the clear call returns normally, and it is the same value used
     * as the cutoff. If the clear throws, the recorded clear time keeps its previous value.
     */
    override fun clearOldDrmLicensesKeyId(time: Long) {
        return dataSource.clearOldDrmLicensesKeyId(time).also {
            dataSource.saveLatDrmLicenseClearTime(time)
        }
    }

    override fun deleteDrmLicenseKeyId(drmPsshKid: String) {
        return dataSource.deleteDrmLicensesKeyId(drmPsshKid)
    }

    /**
     * The data source returns a non-null Long, which is widened to Long? to fit this override.
     */
    override fun getLastClearTime(): Long? {
       return dataSource.getLastDrmClearTime()
    }

    /**
     * Which stored values are wiped is decided entirely by the data source.
     */
    override fun clearAll() {
        dataSource.clearAll()
    }

    override fun getDrmPersistentLicensesList(): List<DrmPersistentLicense> {
        return dataSource.getDrmPersistentLicensesList()
    }
}
