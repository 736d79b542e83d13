/*
 * Adapts a platform MediaPlayer.TrackInfo to the app's Track interface, mapping the platform track
 * type to a TrackType and fixing the caption once at construction.
 */
package com.tordanor.media_ui.players.def

import android.media.MediaPlayer
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType

class DefTrackWrapper(val trackInfo: MediaPlayer.TrackInfo, udefinedCaption: String) : Track {
    override var caption: String? = null
    override val language: String?
        get() = trackInfo.language
    /**
     * Built from language (the caption when there is none), language and type, so two tracks that
     * match in all three get the same value, and a saved index still matches an undetermined track.
     */
    override val uniqueIndex: String
        get() = "${language ?: caption}$language$trackType"
    override lateinit var trackType: TrackType
    override var isSelected: Boolean = false

    init {
        trackType =
                when (trackInfo.trackType) {
                    MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_VIDEO -> TrackType.VIDEO
                    MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE -> TrackType.TEXT
                    MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO -> TrackType.AUDIO
                    else -> TrackType.UNSUPPORTED
                }
        // A null or undetermined ("und") language falls back to udefinedCaption.
        caption = if (language != null && language != "und") language else udefinedCaption
    }
}
