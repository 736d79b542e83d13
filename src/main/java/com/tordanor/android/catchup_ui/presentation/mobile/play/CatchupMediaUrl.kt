/*
 * Fixed MediaUrl for catchup with no playback URL or DRM, id -1 and the catchup statistics type.
 * Every getter returns a constant, so all instances report the same values.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.play

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.EMPTY_ID
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

class CatchupMediaUrl : MediaUrl {
    override val playbackUrl: String?
        get() = null
    override val drm: DrmList?
        get() = null
    override val id: Int
        get() = EMPTY_ID
    override val statisticsType: MediaStatisticsType
        get() = MediaStatisticsType.CATCHUP


}
