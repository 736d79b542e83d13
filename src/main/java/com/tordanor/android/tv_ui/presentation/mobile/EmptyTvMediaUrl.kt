/*
 * Empty TV media link with no stream behind it: it reports TV statistics but has no DRM data and
 * no playback URL.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.EMPTY_ID
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

class EmptyTvMediaUrl : MediaUrl {

    override val statisticsType: MediaStatisticsType
        get() = MediaStatisticsType.TV

    override val drm: DrmList?
        get() = null

    /**
     * The id is always -1, never a real channel id.
     */
    override val id: Int
        get() = EMPTY_ID

    override val playbackUrl: String?
        get() = null
}
