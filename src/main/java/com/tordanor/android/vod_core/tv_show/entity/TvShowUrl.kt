/*
 * Wraps a TV show playback URL and id as a MediaUrl; DRM is optional and the statistics type
 * defaults to VOD.
 */
package com.tordanor.android.vod_core.tv_show.entity

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

class TvShowUrl(
    override val playbackUrl: String?,
    override val id: Int,
    override val drm: DrmList? = null,
    override val statisticsType: MediaStatisticsType = MediaStatisticsType.VOD
) : MediaUrl
