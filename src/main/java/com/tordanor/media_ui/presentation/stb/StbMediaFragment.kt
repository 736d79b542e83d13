/*
 * The player host that every player screen embeds and finds by the tag MEDIA_STB. It puts one
 * TordanorVideo into its container, set up from the view model's player settings, and maps each
 * command that MediaDomain sends through the presenter onto that player. Player states come back
 * through a MediaListener into the domain, DRM licence results are stored or removed, and every
 * new MediaModel is handed to the screen's MediaPlayerStateListener. Screens drive playback
 * through controller.
 */
package com.tordanor.media_ui.presentation.stb

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.StatisticGatherHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.MediaFragment
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.media_core.MediaAction
import com.tordanor.media_core.MediaExternalPresenter
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.R
import com.tordanor.media_ui.players.DrmResult
import com.tordanor.media_ui.players.MediaListener
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.players.VideoRestarter
import com.tordanor.media_ui.presenter.MediaPresenterImpl
import com.tordanor.media_ui.presenter.di.MediaSubcomponent
import java.util.HashMap

class StbMediaFragment : StbBaseMvvmFragment<StbMediaViewModel>(), MediaFragment {

    companion object {
        const val FRAGMENT_TAG = "MEDIA_STB"
    }

    /**
     * Non-null only from onViewCreated until onDestroyView. Every use checks it, so commands or
     * queries outside that window do nothing or fall back to defaults.
     */
    private var tordanorVideo: TordanorVideo? = null
    /**
     * Set by the hosting screen. While it is null, MediaModel updates are still observed but
     * dropped.
     */
    private var mediaPlayerStateListener: MediaPlayerStateListener? = null
    /**
     * Created with the fragment and given the player in onViewCreated. Its pending callbacks are
     * removed on START_NEW_URL, on STOP and in onDestroyView.
     */
    private val videoReStarter = VideoRestarter()

    /**
     * The presenter that screens use to drive playback.
     */
    val controller: MediaExternalPresenter
        get() = viewModel.getMediaController()

    /**
     * The JvmName keeps this getter from compiling to isMute(), which would clash on the JVM with
     * the isMute() function below. With no player it reports false.
     */
    val isMute: Boolean
        @JvmName("isMuteValue") get() = tordanorVideo?.isMute() ?: false

    fun isMute(): Boolean = isMute

    override fun getFragmentNavigationItemIdentification() = NavigationItems.NO_NAVIGATION

    override fun provideLayoutId() = R.layout.stb_media_fragment

    override fun provideOutSideEventManager() {
    }

    /**
     * Needs viewModelFactory to be injected already, which onCreate does before calling super.
     */
    override fun provideViewModel(): StbMediaViewModel =
        ViewModelProvider(this, viewModelFactory).get(StbMediaViewModel::class.java)

    /**
     * Injection comes before super.onCreate so that injected fields are set when the base class
     * runs. The casts throw if the fragment has no activity, the application is not AppTordanor,
     * or the media component is not a MediaSubcomponent.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        ((activity?.application as AppTordanor).subComponents.mediaComponent as MediaSubcomponent)
            .provideStbComponent().inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new player is made for each view and placed in the layout container. It is released in
        // onDestroyView.
        val video = TordanorVideo(requireContext())
        tordanorVideo = video
        view.findViewById<FrameLayout>(R.id.tordanor_video_container).addView(video)
        // Settings from the view model are applied here, before the action listener further down
        // is registered, so no command reaches an unconfigured player.
        video.setupPlayer(
            viewModel.isDeviceDefaultPlayerUsed(),
            viewModel.getDrmSchemesSetForUsage(),
            viewModel.showDebugViewInPlayer(),
            viewModel.getDefaultAudioLang(),
            viewModel.getDefaultSubtitlesLang(),
            viewModel.showFullExoplayerLog(),
            viewModel.isNPAWEnable()
        )
        video.setViewModel(viewModel)
        // Seeds the player with the audio and subtitle indices the view model kept. The
        // track-selection commands save them back.
        video.saveLastSelectedTracksData(viewModel.getLastSelectedAudioIndex(), viewModel.getLastSelectedSubIndex())
        // Null when the activity is not a StatisticGatherHolder.
        video.statGather = (activity as? StatisticGatherHolder)?.getStatisticGather()
        videoReStarter.tordanorVideo = video

        video.setMediaListener(object : MediaListener {
            // A DRM result is stored or removed before the new state reaches the view model.
            override fun refreshMediaModel(playerState: MediaModel.PlayerState, errorMessage: String?, tracksMap: HashMap<TrackType, List<Track>>?, drmResult: DrmResult?) {
                drmResult?.let { storeDrmResult(it) }
                viewModel.refreshMediaModel(playerState, errorMessage, tracksMap)
            }
        })
        viewModel.setMediaDataGiver(object : MediaPresenterImpl.MediaDataGiver {
            // Null without a player. A null position or duration counts as 0, so a player
            // reporting position 5000 and no duration gives MediaDataCondition(5000, 0).
            override fun getCurrentMediaCondition(): MediaDataCondition? = tordanorVideo?.let {
                MediaDataCondition((it.getCurrentPosition() ?: 0).toLong(), (it.getDuration() ?: 0).toLong())
            }
        })
        viewModel.setDoPlayerActionListener(object : MediaPresenterImpl.DoPlayerAction {
            override fun sendPlayerAction(mediaAction: MediaAction) = doPlayerAction(mediaAction)
        })
        // Bound to viewLifecycleOwner, so the listener hears nothing once the view is destroyed.
        viewModel.linkMediaModelLiveData().observe(viewLifecycleOwner, Observer {
            mediaPlayerStateListener?.onMediaPlayerStateChange(it)
        })
    }

    private fun doPlayerAction(mediaAction: MediaAction) {
        SPlog.d("Player", "sendPlayerAction ${mediaAction.playerAction} ${mediaAction.url}")
        // Commands that arrive without a player are dropped after logging.
        val video = tordanorVideo ?: return
        when (mediaAction.playerAction) {
            MediaAction.PlayerCommand.START_NEW_URL -> {
                videoReStarter.removeCallBacks()
                // A negative seekToPosition means start without a seek position: -1 becomes null,
                // while 0 and 30000 are passed as they are.
                video.playUrl(
                    mediaAction.url,
                    if (mediaAction.seekToPosition >= 0) mediaAction.seekToPosition else null,
                    mediaAction.mediaId,
                    mediaAction.mediaStatisticsType,
                    mediaAction.drm,
                    mediaAction.playWReady
                )
            }
            MediaAction.PlayerCommand.CONTINUE_OLD_URL -> video.continueVideo()
            MediaAction.PlayerCommand.PAUSE -> video.pauseVideo()
            MediaAction.PlayerCommand.SEEK_TO_POSITION -> video.seekToPosition(mediaAction.seekToPosition)
            MediaAction.PlayerCommand.STOP -> {
                videoReStarter.removeCallBacks()
                video.stopVideo()
            }
            MediaAction.PlayerCommand.START_RESTARTER -> videoReStarter.restartVideo(mediaAction)
            MediaAction.PlayerCommand.MUTE -> video.mute()
            MediaAction.PlayerCommand.UNMUTE -> video.unMute()
            MediaAction.PlayerCommand.SELECT_AUDIO_TRACK -> {
                video.selectTrack(mediaAction.trackAudio)
                // The saved indices are read back from the player after selecting, so the audio
                // and subtitle values are stored together.
                viewModel.saveLastSelectedTracks(video.getLastSelectedAudioIndex(), video.getLastSelectedSubIndex())
            }
            MediaAction.PlayerCommand.SELECT_SUBTITLES_TRACK -> {
                // A missing track means subtitles off.
                if (mediaAction.trackSubtitles == null) video.clearTrackSelection(TrackType.TEXT)
                else video.selectTrack(mediaAction.trackSubtitles)
                // Runs after either branch, so turning subtitles off is saved too.
                viewModel.saveLastSelectedTracks(video.getLastSelectedAudioIndex(), video.getLastSelectedSubIndex())
            }
            // IDLE asks for no change to the player.
            MediaAction.PlayerCommand.IDLE -> {
            }
        }
    }

    private fun storeDrmResult(drmResult: DrmResult) {
        // Without a PSSH key id nothing is stored. The remove flag wins over everything else.
        // Otherwise a licence is inserted only when there is a keyId and no error e, so a result
        // with a keyId and an error, or with neither, changes nothing.
        val kid = drmResult.drmPsshKid ?: return
        val keyId = drmResult.keyId
        if (drmResult.remove) {
            viewModel.removeDrmLicense(kid)
        } else if (keyId != null && drmResult.e == null) {
            viewModel.insertDrmLicense(DrmPersistentLicense(kid, keyId, drmResult.expirationTime))
        }
    }

    /**
     * Passing null detaches the screen, and later MediaModel updates are ignored.
     */
    fun setMediaPlayerStateListener(listener: MediaPlayerStateListener?) {
        this.mediaPlayerStateListener = listener
    }

    fun clearTrackSelectionValues() {
        // Does nothing when no player exists.
        tordanorVideo?.clearTrackSelectionValues()
    }

    override fun onDestroyView() {
        // Restarter callbacks are removed first so no queued restart reaches the released player.
        // Clearing the field afterwards makes later commands no-ops.
        videoReStarter.removeCallBacks()
        tordanorVideo?.releasePlayer()
        tordanorVideo = null
        super.onDestroyView()
    }
}
