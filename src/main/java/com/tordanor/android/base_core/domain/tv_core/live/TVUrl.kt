/*
 * Wraps a channel's playback URL as a MediaUrl, with no DRM and TV statistics unless given.
 */
package com.tordanor.android.base_core.domain.tv_core.live

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

/**
 * Plain class, so instances compare by reference.
 */
class TVUrl(
    override val playbackUrl: String?,
    override val id: Int,
    override val drm: DrmList? = null,
    override val statisticsType: MediaStatisticsType = MediaStatisticsType.TV
) : MediaUrl
