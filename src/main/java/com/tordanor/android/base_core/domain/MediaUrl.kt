/*
 * Contract for playable media: id, nullable playbackUrl, drm list and statistics type.
 */
package com.tordanor.android.base_core.domain

import com.tordanor.android.base_core.domain.media.MediaStatisticsType

interface MediaUrl {
    val id: Int
    val playbackUrl: String?
    val drm: DrmList?
    val statisticsType: MediaStatisticsType
}
