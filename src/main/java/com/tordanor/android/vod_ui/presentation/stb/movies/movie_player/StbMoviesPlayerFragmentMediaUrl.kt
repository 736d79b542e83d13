/*
 * A MediaUrl that reports id -1, no playback URL and no DRM list. Its statistics type is always
 * VOD.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_player

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.EMPTY_ID
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

class StbMoviesPlayerFragmentMediaUrl : MediaUrl {

    override val id: Int
        get() = EMPTY_ID

    override val playbackUrl: String?
        get() = null

    override val drm: DrmList?
        get() = null

    override val statisticsType: MediaStatisticsType
        get() = MediaStatisticsType.VOD
}
