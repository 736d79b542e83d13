/*
 * Maintenance operations: wiping the database and repository cache, refreshing TV and VOD content,
 * reading the last update times, and handling DRM license key ids.
 */
package com.tordanor.android.base_core.domain.maintenance

import com.tordanor.android.base_core.domain.DataResult

interface MaintenanceRepository {

    fun clearDb()

    fun clearRepositoryCache()

    suspend fun updateVodContent(): DataResult<Any>
    suspend fun updateTvContent(): DataResult<Any>

    fun getLastTVUpdateDbTime(): Long
    fun getLastVodUpdateDbTime(): Long

    /**
     * This is nullable, unlike the other timestamps here, so a missing value must be handled.
     */
    fun getLastDrmLicensesClearTime(): Long?
    suspend fun deleteDrmLicensesKeyId(drmKeySetId: String)
    suspend fun clearOldDrmLicensesKeyId()
}
