/*
 * Supplies a MediaUrl with no playback URL, no DRM and id -1, so the only information it carries
 * is that statistics belong to the CATCHUP type.
 */
package com.tordanor.android.catchup_ui.presentation.stb.player

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.EMPTY_ID
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

internal class CatchupMediaUrl : MediaUrl {
    override val id: Int
        get() = EMPTY_ID

    override val playbackUrl: String?
        get() = null

    override val drm: DrmList?
        get() = null

    override val statisticsType: MediaStatisticsType
        get() = MediaStatisticsType.CATCHUP

}
