/*
 * Supplies a MediaUrl whose values all come from constant getters. No state is stored, so every
 * instance reports the same values.
 */
package com.tordanor.android.library_ui.presentation.mobile

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.EMPTY_ID
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

// Media url without drm or playback url, reported as catchup for statistics.
internal class CatchupMediaUrl : MediaUrl {
    override val drm: DrmList?
        get() = null
    /**
     * The id is -1 on every call.
     */
    override val id: Int
        get() = EMPTY_ID
    override val playbackUrl: String?
        get() = null
    override val statisticsType: MediaStatisticsType
        get() = MediaStatisticsType.CATCHUP
}
