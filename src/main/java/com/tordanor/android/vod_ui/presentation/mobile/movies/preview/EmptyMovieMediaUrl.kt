/*
 * Supplies a MediaUrl placeholder for a movie, counted under VOD statistics. It has no DRM, no
 * playback URL and an id of -1.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.preview

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

class EmptyMovieMediaUrl : MediaUrl {

    override fun getStatisticsType(): MediaStatisticsType = MediaStatisticsType.VOD

    override fun getDrm(): DrmList? {
        return null
    }

    override fun getId(): Int {
        return -1
    }

    override fun getPlaybackUrl(): String? {
        return null
    }
}
