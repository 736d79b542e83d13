/*
 * Implements the media repository's data source by pairing a Room DAO for persistent DRM licenses
 * with a preferences gateway for player options. License calls convert between the domain
 * DrmPersistentLicense and the DrmPersistentLicenseDb row. On the way in, the caller's relative
 * expiration becomes an absolute time in seconds, and each step is logged under the DRM tag. The
 * option methods below the divider forward one-to-one to SharedPreferencesGet, with no caching or
 * conversion.
 */
package com.tordanor.android.data_db.db.drmlicense

import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_db.db.drmlicense.entity.DrmPersistentLicenseDb
import com.tordanor.android.repository.gateways.db.SharedPreferencesGet
import com.tordanor.android.repository.media.data_source.MediaRepositoryDataSource

import javax.inject.Inject

class MediaDataSourceImpl @Inject constructor(
        private val dao: DrmPersistentLicenseDao,
        private val sharedPreferences: SharedPreferencesGet
) : MediaRepositoryDataSource {

    override fun insertDrmPersistentLicense(drmPersistentLicense: DrmPersistentLicense) {
        val mapDrmLicenseToDb = mapDrmLicenseToDb(drmPersistentLicense)

        SPlog.d("DRM", " insertDrmPersistentLicense ${mapDrmLicenseToDb.drmPsshKid} ${mapDrmLicenseToDb.keyId} ${mapDrmLicenseToDb.expirationTime} ")
        dao.insertLicense(mapDrmLicenseToDb)

        // Reads the whole table only to log its size after the insert, so every insert costs an
        // extra full query.
        SPlog.d("DRM", " getDrmPersistentLicensesList ${getDrmPersistentLicensesList().size}")
    }

    /**
     * Returns null when no row has this key. A found license comes back with the absolute
     * expiration seconds from the table, not the relative value that was passed to
     * insertDrmPersistentLicense.
     */
    override fun getDrmPersistentLicense(drmPsshKid: String): DrmPersistentLicense? {
        val getLicense = dao.getLicense(drmPsshKid)
        SPlog.d("DRM", " getDrmPersistentLicense DB mediaId ${drmPsshKid} ${getLicense?.drmPsshKid} ${getLicense?.keyId} ${getLicense?.expirationTime} ")

        val mapDbToDrmLicense = mapDbToDrmLicense(getLicense)
        SPlog.d("DRM", " getDrmPersistentLicense ${mapDbToDrmLicense?.drmPsshKid} ${mapDbToDrmLicense?.keyId} ${mapDbToDrmLicense?.expirationTime} ")
        return mapDbToDrmLicense
    }

    override fun clearOldDrmLicensesKeyId(time: Long) {
        SPlog.d("DRM", " removeOldDrmPersistentLicenses $time ")
        // The incoming time is in milliseconds and is divided by 1000 to match the seconds that
        // mapDrmLicenseToDb writes; for example, 1,700,000,000,000 ms becomes 1,700,000,000.
        dao.clearOldDrmLicensesKeyId(time / 1000)
    }

    override fun deleteDrmLicensesKeyId(drmPsshKid: String) {
        SPlog.d("DRM", " deleteDrmLicensesKeyId $drmPsshKid ")
        dao.deleteDrmLicensesKeyId(drmPsshKid)
        SPlog.d("DRM", " getDrmPersistentLicensesList ${getDrmPersistentLicensesList().size}")
    }

    override fun getDrmPersistentLicensesList(): List<DrmPersistentLicense> {
        val licensesList = dao.getLicensesList()
        // Every row maps to a non-null license, because mapDbToDrmLicense yields null only for a
        // null input, so requireNoNulls just narrows the type.
        return licensesList.map { mapDbToDrmLicense(it) }.requireNoNulls()
    }

    override fun clearAll() {
        dao.clearAll()
    }

    private fun mapDbToDrmLicense(drmPersistentLicenseDb: DrmPersistentLicenseDb?): DrmPersistentLicense? {
        return drmPersistentLicenseDb?.let { DrmPersistentLicense(it.drmPsshKid, it.keyId, it.expirationTime) }
    }

    /**
     * Treats the incoming expirationTime as an offset in seconds from now: with the clock at
     * 1,700,000,000,000 ms and an offset of 3600, the row gets 1,700,003,600.
     */
    private fun mapDrmLicenseToDb(drmPersistentLicense: DrmPersistentLicense): DrmPersistentLicenseDb {
        return DrmPersistentLicenseDb(
                drmPsshKid = drmPersistentLicense.drmPsshKid,
                keyId = drmPersistentLicense.keyId,
                expirationTime = System.currentTimeMillis() / 1000 + drmPersistentLicense.expirationTime)
    }

    //////////////////////// Options /////////////////////

    override fun isDefaultPlayerUsed(): Boolean {
        return sharedPreferences.isDeviceDefaultPlayerUsed()
    }

    override fun getMutedOption(): Boolean {
        return sharedPreferences.getPlayerMuteOption()
    }

    override fun saveMutedOption(mute: Boolean) {
        sharedPreferences.savePlayerMuteOption(mute)
    }

    override fun getLastSelectedAudioIndex(): String? {
        return sharedPreferences.getLastSelectedAudioIndex()
    }

    override fun getLastSelectedSubIndex(): String? {
        return sharedPreferences.getLastSelectedSubIndex()
    }

    override fun saveLastSelectedAudioIndex(index: String?) {
        sharedPreferences.saveLastSelectedAudioIndex(index)
    }

    override fun saveLastSelectedSubIndex(index: String?) {
        sharedPreferences.saveLastSelectedSubIndex(index)
    }

    override fun getDefaultSubsTrack(): String? {
        return sharedPreferences.getDefaultSubsTrack()
    }

    override fun getDefaultAudioLang(): String? {
        return sharedPreferences.getDefaultAudioLang()
    }

    override fun getLastSavedLicense(): String? {
        return sharedPreferences.getLastSavedLicense()
    }

    override fun saveLastLicense(licenseByte64: String?) {
        sharedPreferences.saveLastLicense(licenseByte64)
    }

    override fun getLastDrmClearTime(): Long {
        return sharedPreferences.getLastClearDrmTime()
    }

    override fun saveLatDrmLicenseClearTime(time: Long) {
        sharedPreferences.saveLastClearDrmTime(time)
    }

}
