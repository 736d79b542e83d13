/*
 * Joins MediaDomain to the media fragment that hosts the player. Screens drive playback through
 * it as a MediaExternalPresenter; the domain's commands leave through the DoPlayerAction listener
 * the fragment sets, and each new MediaModel is published on a LiveData. The fragment's
 * MediaDataGiver supplies the current position and duration. initData must run first.
 */
package com.tordanor.media_ui.presenter

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.media_core.DrmScheme
import com.tordanor.media_core.MediaAction
import com.tordanor.media_core.MediaDomain
import com.tordanor.media_core.MediaExternalPresenter
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPresenter
import java.util.HashMap
import javax.inject.Inject

/**
 * Calls flow in two directions. Screens call the MediaExternalPresenter methods, which pass
 * straight to MediaDomain. The domain calls the remaining overrides back, and this class routes
 * them out: models go to the LiveData, actions go to the DoPlayerAction listener, and position
 * queries go to the MediaDataGiver.
 */
class MediaPresenterImpl @Inject constructor(
    private val mediaDomain: MediaDomain
) : MediaPresenter, MediaExternalPresenter {

    /**
     * Stays null until the host calls setActionListener; doPlayerAction drops any command sent
     * before then rather than queueing it.
     */
    private var doPlayerAction: DoPlayerAction? = null
    /**
     * Stays null until setMediaDataGiver is called; getCurrentMediaCondition answers null
     * meanwhile, so the domain must accept null.
     */
    private var mediaDataGiver: MediaDataGiver? = null
    /**
     * Created once for the presenter's lifetime; linkMediaModelLiveData hands out this same
     * instance, so an observer attached later still gets the latest model.
     */
    private val mediaModelLiveData = MutableLiveData<MediaModel>()

    /**
     * The host implements this to apply the domain's commands to its player.
     */
    interface DoPlayerAction {
        fun sendPlayerAction(mediaAction: MediaAction)
    }

    /**
     * The host is asked on demand each time; the presenter keeps no copy of the position or
     * duration.
     */
    interface MediaDataGiver {
        fun getCurrentMediaCondition(): MediaDataCondition?
    }

    /**
     * Registers this presenter with the domain so it has somewhere to send models and actions;
     * StbMediaViewModel calls it from its init, before any setter runs.
     */
    fun initData() {
        mediaDomain.initPresenterData(this)
    }

    /**
     * Replaces any earlier giver, so the host that set it last is the one asked.
     */
    fun setMediaDataGiver(mediaDataGiver: MediaDataGiver) {
        this.mediaDataGiver = mediaDataGiver
    }

    /**
     * Replaces any earlier listener; only one host receives commands at a time.
     */
    fun setActionListener(doPlayerAction: DoPlayerAction) {
        this.doPlayerAction = doPlayerAction
    }

    fun linkMediaModelLiveData(): MutableLiveData<MediaModel> = mediaModelLiveData

    override fun getCurrentMediaCondition(): MediaDataCondition? = mediaDataGiver?.getCurrentMediaCondition()

    override fun isDeviceDefaultPlayerUsed(): Boolean = mediaDomain.isDeviceDefaultPlayerUsed()
    override fun getLastSelectedAudioIndex(): String? = mediaDomain.getLastSelectedAudioIndex()
    override fun getLastSelectedSubIndex(): String? = mediaDomain.getLastSelectedSubIndex()
    override fun saveLastSelectedAudioIndex(index: String?) = mediaDomain.saveLastSelectedAudioIndex(index)
    override fun saveLastSelectedSubIndex(index: String?) = mediaDomain.saveLastSelectedSubIndex(index)
    override fun getDefaultAudioLang(): String? = mediaDomain.getDefaultAudioLang()
    override fun getDefaultSubtitlesLang(): String? = mediaDomain.getDefaultSubtitlesLang()
    override fun showDebugViewInPlayer(): Boolean = mediaDomain.showDebugViewInPlayer()
    override fun showFullExoplayerLog(): Boolean = mediaDomain.showFullExoplayerLog()
    override fun isNPAWEnable(): Boolean = mediaDomain.isNPAWEnable()

    /**
     * LiveData.postValue merges values: if two models are posted before the main thread runs,
     * observers see only the second. Calling setValue off the main thread throws, so the thread
     * decides which path is taken.
     */
    override fun refreshPlayerView(mediaModel: MediaModel) {
        // Set at once on the main thread so that no state is skipped; posted from other threads.
        if (Looper.myLooper() == Looper.getMainLooper()) mediaModelLiveData.value = mediaModel
        else mediaModelLiveData.postValue(mediaModel)
    }

    /**
     * This is the inbound direction: the host reports the player state, any error text and the
     * tracks it found by type, and the domain rebuilds its model from them.
     */
    override fun refreshPlayerDomain(
        playerState: MediaModel.PlayerState,
        errorMessage: String?,
        tracksMap: HashMap<TrackType, List<Track>>?
    ) {
        mediaDomain.refreshPlayerModel(playerState, errorMessage, tracksMap)
    }

    /**
     * Commands reach the player only through the listener; with none set they are lost.
     */
    override fun doPlayerAction(mediaAction: MediaAction) {
        doPlayerAction?.sendPlayerAction(mediaAction)
    }

    override fun insertDrmPersistentLicense(drmPersistentLicense: DrmPersistentLicense) =
        mediaDomain.insertDrmPersistentLicense(drmPersistentLicense)

    /**
     * The domain names this operation differently, but it receives the same PSSH key id the caller
     * passed.
     */
    override fun removeDrmPersistentLicense(drmPsshKid: String) = mediaDomain.deleteDrmLicenseKeyId(drmPsshKid)

    override fun getDrmPersistentLicense(drmPsshKid: String): DrmPersistentLicense? =
        mediaDomain.getDrmPersistentLicense(drmPsshKid)

    /**
     * Passes through to the domain's getDrmSchemesSetEnabledForUse under a different name.
     */
    override fun getDrmSchemesSetForUsage(): Set<DrmScheme> = mediaDomain.getDrmSchemesSetEnabledForUse()

    /**
     * Playback commands forward unchanged. A launch may pass a null position, but
     * startOldUrlPaused requires one.
     */
    override fun firstPlayerLaunch(url: MediaUrl, position: Int?) = mediaDomain.firstPlayerLaunch(url, position)
    override fun startPlaying(mediaUrl: MediaUrl, position: Int?) = mediaDomain.startPlaying(mediaUrl, position)
    override fun startOldUrlPaused(position: Int) = mediaDomain.startOldUrlPaused(position)
    override fun continuePlaying() = mediaDomain.continuePlaying()
    override fun pausePlaying() = mediaDomain.pausePlaying()
    override fun stopPlaying() = mediaDomain.stopPlaying()
    override fun seekToPosition(position: Int) = mediaDomain.seekToPosition(position)
    override fun setStartPausedMode() = mediaDomain.setStartPausedMode()
    override fun systemStop() = mediaDomain.systemStop()
    override fun systemContinue() = mediaDomain.systemContinue()
    /**
     * startRestarter maps to the domain's systemRestart, so a search for the domain name will not
     * find this caller.
     */
    override fun startRestarter() = mediaDomain.systemRestart()
    override fun mute() = mediaDomain.mute()
    override fun unMute() = mediaDomain.unMute()
    override fun isMuted(): Boolean = mediaDomain.isMuted()
    override fun selectAudioTrack(track: Track?) = mediaDomain.selectAudioTrack(track)
    override fun selectSubtitlesTrack(track: Track?) = mediaDomain.selectSubtitlesTrack(track)
}
