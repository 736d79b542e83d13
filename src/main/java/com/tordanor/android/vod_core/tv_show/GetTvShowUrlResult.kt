/*
 * Fetches a playback URL for the selected TV show, either its trailer or an episode, using the
 * selection in the use case's model; any thrown exception becomes an ERROR result.
 */
package com.tordanor.android.vod_core.tv_show

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.vod_core.tv_show.entity.TvShowUrl

class GetTvShowUrlResult(val useCase: TvShowUseCase, val isTrailer: Boolean) {

    suspend fun fetch(): DataResult<TvShowUrl> {
        return try {
            if (isTrailer) {
                useCase.repository.getTvShowTrailerUrl(useCase.model.selectedTvShowItem!!.id)
            } else {
                // A missing show or episode selection throws here and ends as an ERROR result,
                // while the season id may be null.
                useCase.repository.getTvShowEpisodeUrl(
                    useCase.model.selectedTvShowItem!!.id,
                    useCase.model.selectedEpisodeItem!!.id, useCase.model.selectedSeasonItem?.id
                )
            }
        } catch (e: Exception) {
            QAUtils.CrashLoggerUtils.log(e)
            e.printStackTrace()
            DataResult(RequestStatus.ERROR(e.message ?: "", e), null)
        }
    }
}
