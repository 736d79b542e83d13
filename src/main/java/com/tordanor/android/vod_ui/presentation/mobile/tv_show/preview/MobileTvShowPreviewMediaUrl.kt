/*
 * An empty media URL: id -1, no playback URL and no DRM, counted under VOD statistics.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

class MobileTvShowPreviewMediaUrl : MediaUrl {
    override fun getId(): Int = -1

    override fun getPlaybackUrl(): String? = null

    override fun getDrm(): DrmList? = null

    override val statisticsType: MediaStatisticsType
        get() = MediaStatisticsType.VOD
}
