/*
 * Describes a rewind stream location as a MediaUrl, adding a nullable continueUrl and fromSec
 * beside the playback URL and DRM.
 */
package com.tordanor.android.base_core.domain.tv_core.live

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

/**
 * Not a data class, so two instances compare by reference, not by field values.
 */
class RewindTVUrlContainer(
    override val playbackUrl: String?,
    val continueUrl: String?,
    val fromSec: Long?,
    override val id: Int,
    override val drm: DrmList?,
    override val statisticsType: MediaStatisticsType = MediaStatisticsType.TV
) : MediaUrl
