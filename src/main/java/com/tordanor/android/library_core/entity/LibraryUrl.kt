/*
 * Wraps a library item's playback URL and id as a MediaUrl.
 */
package com.tordanor.android.library_core.entity

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

/**
 * Without explicit values, drm stays null and statistics are typed CATCHUP; playbackUrl itself may
 * be null.
 */
data class LibraryUrl(
        override val playbackUrl: String?,
        override val id: Int,
        override val drm: DrmList? = null,
        override val statisticsType: MediaStatisticsType = MediaStatisticsType.CATCHUP
) : MediaUrl
