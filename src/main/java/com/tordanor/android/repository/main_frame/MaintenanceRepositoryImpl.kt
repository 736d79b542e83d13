/*
 * Collects maintenance work on the TV, VOD and media repositories: content refresh, wiping local
 * storage, clearing caches, DRM license cleanup and last-update timestamps. Every method forwards
 * to a single repository except clearDb, which calls all three in turn.
 */
package com.tordanor.android.repository.main_frame

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.maintenance.MaintenanceRepository
import com.tordanor.android.base_core.domain.tv_core.TVRepository
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.vod_core.VodRepository
import com.tordanor.media_core.MediaRepository
import javax.inject.Inject

class MaintenanceRepositoryImpl @Inject constructor(
    private val tvRepository: TVRepository,
    private val vodRepository: VodRepository,
    private val mediaRepository: MediaRepository
) : MaintenanceRepository {

    override suspend fun updateTvContent(): DataResult<out Any> {
        return tvRepository.updateTvContent()
    }

    override suspend fun updateVodContent(): DataResult<out Any> {
        return vodRepository.updateVodContent()
    }

    override fun clearDb() {
        // Clears TV, then VOD, then media storage one after another. If one call throws, the later
        // ones do not run.
        tvRepository.clearAll()
        vodRepository.clearVodDB()
        mediaRepository.clearAll()
    }

    override fun clearRepositoryCache() {
        // Only the TV repository's cache is cleared; VOD and media are left alone.
        tvRepository.clearCache()
    }

    override fun getLastDrmLicensesClearTime(): Long? {
        // A null result from the media repository is passed through unchanged.
        return mediaRepository.getLastClearTime()
    }

    override suspend fun clearOldDrmLicensesKeyId() {
        SPlog.d("DRM", "clearOldDrmLicenses")
        // The current wall-clock time is passed as the reference point; MediaRepository decides
        // which licenses count as old.
        mediaRepository.clearOldDrmLicensesKeyId(System.currentTimeMillis())
    }

    override suspend fun deleteDrmLicensesKeyId(drmKeySetId: String) {
        mediaRepository.deleteDrmLicenseKeyId(drmKeySetId)
    }

    override fun getLastVodUpdateDbTime(): Long {
        return vodRepository.getLastUpdateVodDBTime()
    }

    override fun getLastTVUpdateDbTime(): Long {
        return tvRepository.getLastUpdateTvContentDBTime()
    }
}
