/*
 * Turns an ExoPlayer Format, with its group and track index, into the app's Track. The constructor
 * works out the caption, language and track type from the format once. isSelected starts as false
 * and is a var that callers can change.
 */
package com.tordanor.media_ui.players.exo

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.util.MimeTypes
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType

class ExoTrackWrapper(val format: Format?,
                      val groupIndex: Int,
                      val trackIndex: Int) : Track {

    override var caption: String? = null
    override var language: String? = null
    override var isSelected: Boolean = false
    override var trackType: TrackType? = null
    /**
     * Concatenation writes null parts as the text "null": caption "English", language "en" and
     * type AUDIO give "EnglishenAUDIO", and a null caption and language with type TEXT give
     * "nullnullTEXT".
     */
    override val uniqueIndex: String
        get() = this.caption.toString() + this.language + this.trackType

    init {
        this.language = format?.language
        this.caption = format?.label
        // Uses the format id when the format has no label.
        if (caption == null) caption = format?.id

        // A caption equal to either marker constant replaces both caption and language with
        // UNDEFINED, which throws away any language the format carried.
        if (caption != null && (caption == exoAudioMarker || caption == exoSubMarker)) {
            this.caption = UNDEFINED
            this.language = this.caption
        }

        val mimeTrackType = MimeTypes.getTrackType(format?.sampleMimeType)

        // Only the video, audio and text constants map to real types, and any other result of
        // MimeTypes.getTrackType becomes UNSUPPORTED.
        trackType = when (mimeTrackType) {
            C.TRACK_TYPE_VIDEO -> TrackType.VIDEO
            C.TRACK_TYPE_AUDIO -> TrackType.AUDIO
            C.TRACK_TYPE_TEXT -> TrackType.TEXT
            else -> TrackType.UNSUPPORTED
        }
    }

    companion object {
        private const val UNDEFINED = "Undefined"
        private const val exoSubMarker = "1/8219"
        private const val exoAudioMarker = "1/15"
    }
}
