/*
 * Carries a catch-up playback address as a MediaUrl, with optional DRM data and the statistics
 * type set to CATCHUP unless overridden.
 */
package com.tordanor.android.base_core.domain.tv_core.catchup

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

class CatchUpUrl(
        override val playbackUrl: String?,
        override val id: Int,
        override val drm: DrmList? = null,
        override val statisticsType: MediaStatisticsType = MediaStatisticsType.CATCHUP
) : MediaUrl
