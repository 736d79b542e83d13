/*
 * Maps URL responses from the TV API into domain playback-URL objects. Each mapper attaches the
 * channel or programme id passed by the caller and carries drm through unchanged.
 */
package com.tordanor.android.data_net.tv

import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.data_net.base.entity.UrlResponse
import com.tordanor.android.data_net.tv.entity.TvRewindResponse

fun UrlResponse.transformToTVUrl(tvChannelId: Int): TVUrl {
    // The safe call logs "null" for drm.la when drm is absent instead of throwing.
    SPlog.d("DRM", " UrlResponse drm=${this.drm} drm.la ${this.drm?.la} ")
    return TVUrl(playbackUrl, tvChannelId, drm)
}

fun TvRewindResponse.transformToRewindTVUrlContainer(tvChannelId: Int): RewindTVUrlContainer {
    return RewindTVUrlContainer(playUrl, continueUrl, fromSec, tvChannelId, drm)
}

fun UrlResponse.transformToCatchUpUrl(catchUpProgrammeId: Int): CatchUpUrl {
    return CatchUpUrl(playbackUrl, catchUpProgrammeId, drm)
}
