/*
 * Carries one player command together with the stream it applies to: URL, media id, statistics
 * type, DRM, optional track choices and whether to play once ready.
 */
package com.tordanor.media_core

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.Track

class MediaAction(
    var url: String?,
    var playerAction: PlayerCommand,
    var mediaId: Int,
    var mediaStatisticsType: MediaStatisticsType?,
    var drm: DrmList?,
    var trackSubtitles: Track? = null,
    var trackAudio: Track? = null,
    var playWReady: Boolean = true
) {
    /**
     * Not a constructor parameter, so every new instance and every copy starts at -1, the value
     * callers reset to when no seek is wanted.
     */
    var seekToPosition: Int = -1

    /**
     * Copies only the five core fields, so trackSubtitles and trackAudio revert to null,
     * playWReady to true and seekToPosition to -1.
     */
    constructor(mediaAction: MediaAction) : this(
        url = mediaAction.url,
        playerAction = mediaAction.playerAction,
        mediaId = mediaAction.mediaId,
        mediaStatisticsType = mediaAction.mediaStatisticsType,
        drm = mediaAction.drm
    )

    enum class PlayerCommand {
        IDLE,
        START_NEW_URL,
        CONTINUE_OLD_URL,
        PAUSE,
        SEEK_TO_POSITION,
        STOP,
        START_RESTARTER,
        MUTE,
        UNMUTE,
        SELECT_SUBTITLES_TRACK,
        SELECT_AUDIO_TRACK
    }
}
