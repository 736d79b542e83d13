/*
 * Holds one snapshot of the player's state, an optional error message and the available tracks
 * grouped by type.
 */
package com.tordanor.media_core

import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import java.util.HashMap

class MediaModel(
    var playerState: PlayerState,
    val errorMessage: String? = null,
    var tracksMap: HashMap<TrackType, List<Track>>? = null
) {

    enum class PlayerState {
        IDLE, PREPEARING, PLAYING, STOPPED, ERROR, ENDED
    }
}
