/*
 * Declares the playback controls that outside code calls: starting, resuming, pausing, seeking and
 * stopping streams, restarting, muting and choosing tracks.
 */
package com.tordanor.media_core

import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.Track

interface MediaExternalPresenter : MediaDataHolder {
    fun firstPlayerLaunch(url: MediaUrl, position: Int? = null)
    fun startPlaying(mediaUrl: MediaUrl, position: Int? = null)
    fun startOldUrlPaused(position: Int)
    fun continuePlaying()
    fun pausePlaying()
    fun stopPlaying()
    fun seekToPosition(position: Int)
    fun setStartPausedMode()
    fun systemStop()
    fun systemContinue()
    fun startRestarter()
    fun mute()
    fun unMute()
    fun isMuted(): Boolean
    /**
     * A null track is passed on as it is, as the control drawers send it for the "off" row.
     */
    fun selectAudioTrack(track: Track?)
    fun selectSubtitlesTrack(track: Track?)
}
