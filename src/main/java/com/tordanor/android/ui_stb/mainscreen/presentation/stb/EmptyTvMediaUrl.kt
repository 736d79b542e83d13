/*
 * Supplies a placeholder TV media URL with id -1, no playback URL and no DRM, reporting TV
 * statistics.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.EMPTY_ID
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

class EmptyTvMediaUrl : MediaUrl {
    /**
     * The getters return constants, so every instance reports identical values.
     */
    override val id: Int
        get() = EMPTY_ID
    override val playbackUrl: String?
        get() = null
    override val drm: DrmList?
        get() = null
    override val statisticsType: MediaStatisticsType
        get() = MediaStatisticsType.TV
}
