/*
 * Room DAO for persistent DRM licences: insert or replace one, read one by its PSSH key id or all,
 * and delete expired ones, one by key id or all.
 */
package com.tordanor.android.data_db.db.drmlicense

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import com.tordanor.android.data_db.db.drmlicense.entity.DrmPersistentLicenseDb

@Dao
interface DrmPersistentLicenseDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    fun insertLicense(drmPersistentLicenseDb: DrmPersistentLicenseDb)

    @Query("DELETE FROM drm_persistent_licenses WHERE expirationTime<:timestamp")
    fun clearOldDrmLicensesKeyId(timestamp: Long)

    @Query("DELETE FROM drm_persistent_licenses WHERE drmPsshKid=:drmPsshKid")
    fun deleteDrmLicensesKeyId(drmPsshKid: String)

    @Query("DELETE FROM drm_persistent_licenses")
    fun clearAll()

    @Query("SELECT * FROM drm_persistent_licenses WHERE drmPsshKid=:psshId")
    fun getLicense(psshId: String): DrmPersistentLicenseDb?

    @Query("SELECT * FROM drm_persistent_licenses")
    fun getLicensesList(): List<DrmPersistentLicenseDb>
}
