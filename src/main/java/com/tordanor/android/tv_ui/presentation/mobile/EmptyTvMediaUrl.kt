/*
 * Empty TV media link with no stream behind it: it reports TV statistics but has no DRM data and
 * no playback URL.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

class EmptyTvMediaUrl : MediaUrl {

    override fun getStatisticsType(): MediaStatisticsType {
        return MediaStatisticsType.TV
    }

    override fun getDrm(): DrmList? {
        return null
    }

    /**
     * The id is always -1, never a real channel id.
     */
    override fun getId(): Int {
        return -1
    }

    override fun getPlaybackUrl(): String? {
        return null
    }
}
