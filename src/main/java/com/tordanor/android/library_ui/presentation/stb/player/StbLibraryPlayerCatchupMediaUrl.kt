/*
 * Media URL for catchup statistics that carries no DRM and no playback URL. Every instance returns
 * the same fixed values.
 */
package com.tordanor.android.library_ui.presentation.stb.player

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.EMPTY_ID
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaStatisticsType

class StbLibraryPlayerCatchupMediaUrl internal constructor() : MediaUrl {
    override val drm: DrmList?
        get() = null
    override val statisticsType: MediaStatisticsType
        get() = MediaStatisticsType.CATCHUP

    /**
     * Constant for all instances, so the id cannot tell two of these URLs apart.
     */
    override val id: Int
        get() = EMPTY_ID

    override val playbackUrl: String?
        get() = null
}
