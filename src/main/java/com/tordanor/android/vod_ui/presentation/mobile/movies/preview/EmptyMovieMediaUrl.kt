/*
 * Supplies a MediaUrl placeholder for a movie, counted under VOD statistics. It has no DRM, no
 * playback URL and an id of -1.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.preview

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.EMPTY_ID
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

class EmptyMovieMediaUrl : MediaUrl {

    override val statisticsType: MediaStatisticsType
        get() = MediaStatisticsType.VOD

    override val drm: DrmList?
        get() = null

    override val id: Int
        get() = EMPTY_ID

    override val playbackUrl: String?
        get() = null
}
