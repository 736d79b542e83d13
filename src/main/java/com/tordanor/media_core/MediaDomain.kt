/*
 * Turns playback requests into player commands and forwards them to a MediaPresenter, keeping the
 * most recent request in one mutable MediaAction. The start, continue, pause, stop and seek
 * methods rewrite that stored action and dispatch it. The system, mute and track methods dispatch
 * a copy with a different command and leave the stored one untouched. initPresenterData must run
 * first: it sets the presenter and, from SystemProvider flags, the set of allowed DRM schemes.
 * Settings, the muted option and persistent DRM licenses are delegated to MediaRepository and
 * SystemProvider.
 */
package com.tordanor.media_core

import android.util.Log
import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import java.util.HashMap
import java.util.HashSet
import javax.inject.Inject

class MediaDomain @Inject constructor(
    private val repository: MediaRepository,
    private val systemProvider: SystemProvider
) {
    /**
     * Set only in initPresenterData; because the property is lateinit, any dispatching method
     * called before that throws.
     */
    private lateinit var mediaPresenter: MediaPresenter
    /**
     * One-shot flag: set by setStartPausedMode and consumed by the next startPlaying.
     */
    private var startPaused: Boolean = false
    /**
     * The single action object this class mutates and sends; it starts as IDLE with no URL, so the
     * first firstPlayerLaunch always takes the fresh-start branch.
     */
    private var lastMediaAction = MediaAction(
        url = null,
        playerAction = MediaAction.PlayerCommand.IDLE,
        mediaId = -1,
        mediaStatisticsType = null,
        drm = null
    )

    private var mediaModel: MediaModel = MediaModel(MediaModel.PlayerState.IDLE)
    /**
     * Filled in initPresenterData; being a set, repeated calls add no duplicates, and it stays
     * empty if neither DRM flag is on.
     */
    private val drmSchemesSet: HashSet<DrmScheme> = HashSet()

    fun initPresenterData(mediaPresenter: MediaPresenter) {
        this.mediaPresenter = mediaPresenter

        // Each enabled flag adds its scheme, and nothing here ever removes one.
        if (systemProvider.isUseWidevineDrm()) {
            Log.d("DRM", "Added " + DrmScheme.WIDEVINE +" ")
            drmSchemesSet.add(DrmScheme.WIDEVINE)
        }

        if (systemProvider.isUsePlayreadyDrm()) {
            Log.d("DRM", "Added " + DrmScheme.PLAYREADY +" ")
            drmSchemesSet.add(DrmScheme.PLAYREADY)
        }
    }

    fun isDeviceDefaultPlayerUsed() = repository.isDefaultPlayerUsed()
    fun getLastSelectedAudioIndex(): String? = repository.getLastSelectedAudioIndex()
    fun getLastSelectedSubIndex(): String? = repository.getLastSelectedSubIndex()
    fun saveLastSelectedAudioIndex(index: String?) = repository.saveLastSelectedAudioIndex(index)
    fun saveLastSelectedSubIndex(index: String?) = repository.saveLastSelectedSubIndex(index)
    fun getDefaultAudioLang() = repository.getDefaultAudioLang()
    fun getDefaultSubtitlesLang() = repository.getDefaultSubsTrack()

    fun showDebugViewInPlayer(): Boolean = systemProvider.showDebugViewInPlayer()
    fun showFullExoplayerLog(): Boolean = systemProvider.showFullExoplayerLog()
    fun isNPAWEnable(): Boolean = systemProvider.isNPAWEnable()

    fun isMuted(): Boolean = repository.getMutedOption()

    /**
     * Chooses how to (re)start from the last stored command, with a missing position becoming -1.
     * Example: after START_NEW_URL for URL A, a call with A and 5000 reloads A paused at 5000,
     * while a call with B starts B normally. After PAUSE the URL is ignored and a pause is
     * re-sent. After STOP no branch matches and nothing is dispatched.
     */
    fun firstPlayerLaunch(url: MediaUrl, startPositionArg: Int? = null) {
        QAUtils.onNewMediaUrl(" firstPlayerLaunch() ${url.statisticsType}${url.id}")
        SPlog.d("Player", " firstPlayerLaunch lastMediaAction.playerAction ${lastMediaAction.playerAction} lastMediaAction.url ${lastMediaAction.url}")
        val startPositionFixed = startPositionArg ?: -1
        if (lastMediaAction.playerAction == MediaAction.PlayerCommand.IDLE) {
            startPlaying(url, startPositionFixed)
        } else if (lastMediaAction.playerAction == MediaAction.PlayerCommand.START_NEW_URL
            || lastMediaAction.playerAction == MediaAction.PlayerCommand.CONTINUE_OLD_URL
            || lastMediaAction.playerAction == MediaAction.PlayerCommand.SEEK_TO_POSITION
        ) {
            // Same URL: the stream is reloaded paused at the position, keeping the stored media id
            // and DRM.
            if (lastMediaAction.url != null && lastMediaAction.url == url.playbackUrl) {
                startOldUrlPaused(startPositionFixed)
            } else {
                startPlaying(url, startPositionFixed)
            }
        } else if (lastMediaAction.playerAction == MediaAction.PlayerCommand.PAUSE) {
            pausePlaying()
        }
    }

    fun setStartPausedMode() {
        SPlog.d("Player", " setStartPausedMode $startPaused ")
        startPaused = true
    }

    /**
     * Overwrites the URL, id, statistics type and DRM of the stored action and marks it
     * START_NEW_URL; a null position becomes -1.
     */
    fun startPlaying(url: MediaUrl, startPosition: Int? = null) {
        QAUtils.onNewMediaUrl(" startPlaying() ${url.statisticsType}${url.id} startPosition $startPosition ")
        lastMediaAction.url = url.playbackUrl
        lastMediaAction.playerAction = MediaAction.PlayerCommand.START_NEW_URL
        lastMediaAction.seekToPosition = startPosition ?: -1
        lastMediaAction.mediaId = url.id
        lastMediaAction.mediaStatisticsType = url.statisticsType
        lastMediaAction.drm = url.drm
        // startPaused is read before dispatch and cleared after it, so it affects exactly this one
        // start.
        lastMediaAction.playWReady = !startPaused
        SPlog.d("Player", " startPlaying playerAction ${lastMediaAction.playerAction} lastMediaAction.url ${lastMediaAction.url} lastMediaAction.playWReady ${lastMediaAction.playWReady} startPosition $startPosition ")
        mediaPresenter.doPlayerAction(lastMediaAction)
        startPaused = false
    }

    /**
     * Re-sends the stored URL and DRM as START_NEW_URL with playWReady false, so the stream loads
     * paused at the position; unlike startPlaying, it leaves startPaused untouched.
     */
    fun startOldUrlPaused(position: Int) {
        lastMediaAction.playerAction = MediaAction.PlayerCommand.START_NEW_URL
        lastMediaAction.playWReady = false
        lastMediaAction.seekToPosition = position
        mediaPresenter.doPlayerAction(lastMediaAction)
    }

    fun continuePlaying() {
        lastMediaAction.playerAction = MediaAction.PlayerCommand.CONTINUE_OLD_URL
        // Reset so that a seek stored by an earlier command is not sent again with this one; pause
        // and stop do the same.
        lastMediaAction.seekToPosition = -1
        mediaPresenter.doPlayerAction(lastMediaAction)
    }

    fun pausePlaying() {
        lastMediaAction.playerAction = MediaAction.PlayerCommand.PAUSE
        lastMediaAction.seekToPosition = -1
        mediaPresenter.doPlayerAction(lastMediaAction)
    }

    fun stopPlaying() {
        lastMediaAction.playerAction = MediaAction.PlayerCommand.STOP
        lastMediaAction.seekToPosition = -1
        mediaPresenter.doPlayerAction(lastMediaAction)
    }

    fun seekToPosition(position: Int) {
        lastMediaAction.seekToPosition = position
        lastMediaAction.playerAction = MediaAction.PlayerCommand.SEEK_TO_POSITION
        mediaPresenter.doPlayerAction(lastMediaAction)
    }

    /**
     * Replaces the whole model rather than updating it, so an omitted errorMessage or tracksMap
     * becomes null, then pushes it to the presenter.
     */
    fun refreshPlayerModel(
        playerState: MediaModel.PlayerState,
        errorMessage: String? = null,
        tracksMap: HashMap<TrackType, List<Track>>? = null
    ) {
        this@MediaDomain.mediaModel = MediaModel(playerState, errorMessage, tracksMap)
        // Clears any stored seek once the player reports a state, so the shared action no longer
        // shows a pending position.
        lastMediaAction.seekToPosition = -1
        mediaPresenter.refreshPlayerView(mediaModel)
    }

    fun systemStop() {
        // A copy keeps the stored command as it was; it carries the URL, id, statistics type and
        // DRM, but its tracks, playWReady and seek revert to their defaults.
        val newMediaAction = MediaAction(lastMediaAction)
        newMediaAction.playerAction = MediaAction.PlayerCommand.STOP
        mediaPresenter.doPlayerAction(newMediaAction)
    }

    fun systemPause() {
        val newMediaAction = MediaAction(lastMediaAction)
        newMediaAction.playerAction = MediaAction.PlayerCommand.PAUSE
        mediaPresenter.doPlayerAction(newMediaAction)
    }

    fun systemContinue() {
        val newMediaAction = MediaAction(lastMediaAction)
        newMediaAction.playerAction = MediaAction.PlayerCommand.CONTINUE_OLD_URL
        mediaPresenter.doPlayerAction(newMediaAction)
    }

    fun systemRestart() {
        val newMediaAction = MediaAction(lastMediaAction)
        newMediaAction.playerAction = MediaAction.PlayerCommand.START_RESTARTER
        mediaPresenter.doPlayerAction(newMediaAction)
    }

    fun mute() {
        val newMediaAction = MediaAction(lastMediaAction)
        newMediaAction.playerAction = MediaAction.PlayerCommand.MUTE
        mediaPresenter.doPlayerAction(newMediaAction)
        // Persisted after dispatch; isMuted reads this stored option, not the player.
        repository.saveMutedOption(true)
    }

    fun unMute() {
        val newMediaAction = MediaAction(lastMediaAction)
        newMediaAction.playerAction = MediaAction.PlayerCommand.UNMUTE
        mediaPresenter.doPlayerAction(newMediaAction)
        repository.saveMutedOption(false)
    }

    /**
     * Returns the internal set itself, not a copy; it is empty until initPresenterData has run.
     */
    fun getDrmSchemesSetEnabledForUse(): Set<DrmScheme>{
        Log.d("DRM", "drmSchemesSet size ${drmSchemesSet.size}")
        return drmSchemesSet
    }

    fun selectAudioTrack(audioTrack: Track?) {
        val newMediaAction = MediaAction(lastMediaAction)
        newMediaAction.playerAction = MediaAction.PlayerCommand.SELECT_AUDIO_TRACK
        // Only the copy carries the chosen track; the stored action's track fields are never set
        // here.
        newMediaAction.trackAudio = audioTrack
        mediaPresenter.doPlayerAction(newMediaAction)
    }

    fun selectSubtitlesTrack(subtitlesTrack: Track?) {
        val newMediaAction = MediaAction(lastMediaAction)
        newMediaAction.playerAction = MediaAction.PlayerCommand.SELECT_SUBTITLES_TRACK
        newMediaAction.trackSubtitles = subtitlesTrack
        mediaPresenter.doPlayerAction(newMediaAction)
    }

    /**
     * License persistence goes straight to the repository, keyed by the same drmPsshKid string
     * used for lookup and deletion.
     */
    fun insertDrmPersistentLicense(drmPersistentLicense: DrmPersistentLicense) {
        repository.insertDrmPersistentLicense(drmPersistentLicense)
    }

    fun deleteDrmLicenseKeyId(drmPsshKid: String) {
        repository.deleteDrmLicenseKeyId(drmPsshKid)
    }

    fun getDrmPersistentLicense(drmPsshKid: String): DrmPersistentLicense? {
        return repository.getDrmPersistentLicense(drmPsshKid)
    }
}
