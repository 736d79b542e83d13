/*
 * Forwards each main-frame network request to ApiGet and returns its DataResult unchanged, so
 * status and error handling come entirely from ApiGet.
 */
package com.tordanor.android.repository.main_frame.data_source

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.announcement.AnnouncementList
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.repository.gateways.net.ApiGet
import javax.inject.Inject

class MainFrameNetSource @Inject constructor(
    private val api: ApiGet
) {
    suspend fun sendStatistic(
        data: Collection<Stat>,
        headerRequestId: String
    ): DataResult<Unit> {
        return api.sendStatistic(data, headerRequestId)
    }

    suspend fun continueSession(): DataResult<Unit> {
        return api.continueSession()
    }

    suspend fun getAnnouncements(): DataResult<AnnouncementList> {
        return api.getAnnouncement()
    }

    suspend fun refreshSession(): DataResult<Unit> {
        return api.refreshSession()
    }

    /**
     * Unlike the other methods this one is not suspending, so it runs on the caller's thread.
     */
    fun recreateApiMechanism() = api.reCreateApiMechanism()
}
