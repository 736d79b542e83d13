/*
 * An empty media URL: id -1, no playback URL and no DRM, counted under VOD statistics.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.EMPTY_ID
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

class MobileTvShowPreviewMediaUrl : MediaUrl {
    override val id: Int
        get() = EMPTY_ID

    override val playbackUrl: String?
        get() = null

    override val drm: DrmList?
        get() = null

    override val statisticsType: MediaStatisticsType
        get() = MediaStatisticsType.VOD
}
