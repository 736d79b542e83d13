/*
 * Abstracts one player implementation: playback, seeking, muting, track choice and DRM setup.
 * TordanorVideo holds one of these and forwards its calls to it, so each player kind must implement
 * every method.
 */
package com.tordanor.media_ui.players

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.media_core.DrmScheme

interface MediaView {

    fun stopVideo()
    /**
     * Null startPosition and drm are the defaults; playWReady decides whether playback starts once
     * the player is ready.
     */
    fun playNewVideo(url: String?, startPosition: Int? = null, drm: DrmList? = null, playWReady: Boolean = true)
    fun releasePlayer()
    fun continueVideo()
    fun pauseVideo()
    fun seekToPosition(position: Int)
    fun getCurrentPosition(): Int
    fun getDuration(): Int
    fun getUrl(): String?
    fun mute()
    fun unMute()
    fun isMute(): Boolean
    fun selectTrack(track: Track?)
    fun clearTrackSelection(trackType: TrackType?)
    fun saveLastSelectedTracksData(lastSelectedAudioIndex: String?, lastSelectedSubIndex: String?)
    fun getLastSelectedAudioIndex(): String?
    fun getLastSelectedSubIndex(): String?
    fun clearTrackSelectionValues()
    fun setDefaultAudioAndSubtitlesLang(audioLangCode: String?, subtitlesLangCode: String?)
    fun setMediaListener(mediaListener: MediaListener)
    /**
     * drmKeySetIdStorage is where the player reads and saves persistent DRM key sets.
     */
    fun useDrmScheme(drmSchemesSet: Set<DrmScheme>, drmKeySetIdStorage: DrmKeySetIdStorage)
}
