/*
 * Carries a movie's playback address for the shared media-url contract.
 */
package com.tordanor.android.vod_core.movies.entity

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

/**
 * Without drm the url is played unprotected, and statistics default to the VOD type.
 */
data class MovieUrl(override val playbackUrl: String?,
                    override val id: Int,
                    override val drm: DrmList? = null,
                    override val statisticsType: MediaStatisticsType = MediaStatisticsType.VOD) : MediaUrl
