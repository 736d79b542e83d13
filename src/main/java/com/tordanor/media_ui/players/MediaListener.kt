/*
 * Callback through which a player reports its state, with an optional error message, tracks
 * grouped by type and a DRM result.
 */
package com.tordanor.media_ui.players

import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.media_core.MediaModel

interface MediaListener {

    fun refreshMediaModel(
        playerState: MediaModel.PlayerState,
        errorMessage: String? = null,
        tracksMap: HashMap<TrackType, List<Track>>? = null,
        drmResult: DrmResult? = null
    )
}
