/*
 * Hosts a video player in a FrameLayout and, at setup, picks either the device default player view
 * or an ExoPlayer view, both driven through MediaView. Playback calls are forwarded to that view
 * and paired with StatisticGather events, and playUrl first rewrites the Youbora options. Player
 * callbacks are wrapped so that an ENDED state reaches the statistics gatherer before the caller's
 * listener. setupPlayer must run first: until then most methods do nothing or return null, and
 * setMediaListener throws.
 */
package com.tordanor.media_ui.players

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.FrameLayout

import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.DrmPersistentLicense
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.StatisticGather
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.media_core.DrmScheme
import com.tordanor.media_core.MediaModel
import com.tordanor.media_ui.R
import com.tordanor.media_ui.players.def.DefPlayerView
import com.tordanor.media_ui.players.exo.Exo2PlayerView
import com.tordanor.media_ui.presentation.stb.StbMediaViewModel

import java.net.CookieHandler
import java.net.CookieManager
import java.net.CookiePolicy

/**
 * Implements DrmKeySetIdStorage itself, so the chosen player can fetch and save key sets without
 * knowing the view model.
 */
class TordanorVideo @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0
) : FrameLayout(context, attrs, defStyleAttr, defStyleRes), DrmKeySetIdStorage {

    lateinit var placeHolder: FrameLayout
    /**
     * Null until setupPlayer runs; every forwarding method below uses a safe call and silently
     * does nothing in that state.
     */
    var mediaView: MediaView? = null

    /**
     * Must be set via setViewModel before DRM playback; otherwise key set lookups return null and
     * saves are dropped.
     */
    var mediaViewModel: StbMediaViewModel? = null

    private var isDefaultPlayerType: Boolean = false

    /**
     * Created once per instance in init; setupPlayer installs it as the process-wide default
     * CookieHandler.
     */
    private lateinit var defaultCookieManager: CookieManager

    var statGather: StatisticGather? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.tordanor_video_layout, this, true)
        placeHolder = findViewById(R.id.tordanor_video_place_holder)

        defaultCookieManager = CookieManager()
        defaultCookieManager.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER)
    }

    fun setupPlayer(
        isDeviceDefaultPlayer: Boolean,
        drmSchemes: Set<DrmScheme>,
        showDebugView: Boolean,
        audioLangCode: String?,
        subtitlesLangCode: String?,
        showFullExoplayerLog: Boolean = false,
        enableNPAW : Boolean
    ) {
        this.isDefaultPlayerType = isDeviceDefaultPlayer

        if (isDeviceDefaultPlayer) {
            SPlog.d("Player", "Default used")
            // The default player view takes a copy of the placeholder's layout params and is
            // centred, whereas the ExoPlayer view below fills the placeholder.
            val defaultView = DefPlayerView(context,enableNPAW = enableNPAW)
            val params = placeHolder.getLayoutParams()
            val lParams = FrameLayout.LayoutParams(params)
            lParams.gravity = Gravity.CENTER
            defaultView.setLayoutParams(lParams)

            placeHolder.addView(defaultView)

            defaultView.isFocusable = false
            defaultView.isFocusableInTouchMode = false

            mediaView = defaultView
        } else {
            SPlog.d("Player", "ExoPlayer used")
            val exoPlayerView = Exo2PlayerView(context,
                showDebugViewInPlayer = showDebugView,
                showFullExoplayerLog = showFullExoplayerLog,
                enableNPAW = enableNPAW)

            exoPlayerView.setLayoutParams(FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT))
            placeHolder.addView(exoPlayerView)
            mediaView = exoPlayerView
        }

        // Passing this makes getDrmKeySetId and saveDrmKeySetId below the player's key set store.
        mediaView?.useDrmScheme(drmSchemes, this)

        // Identity check: the default handler is replaced only when a different one is installed,
        // so repeated setups leave it untouched.
        if (CookieHandler.getDefault() !== defaultCookieManager) {
            CookieHandler.setDefault(defaultCookieManager)
        }

        // These languages apply until playUrl passes its own preferences, which replace them even
        // when null.
        mediaView?.setDefaultAudioAndSubtitlesLang(audioLangCode, subtitlesLangCode)
    }

    fun isDefaultPlayerUsed() = isDefaultPlayerType

    fun setViewModel(mediaViewModel: StbMediaViewModel) {
        this.mediaViewModel = mediaViewModel
    }

    /**
     * Requires setupPlayer first; mediaView is dereferenced with !! and throws otherwise.
     */
    fun setMediaListener(mediaListener: MediaListener) {
        mediaView!!.setMediaListener(object : MediaListener {
            override
            fun refreshMediaModel(
                playerState: MediaModel.PlayerState,
                errorMessage: String?,
                tracksMap: HashMap<TrackType, List<Track>>?,
                drmResult: DrmResult?
            ) {
                // ENDED is reported to statistics before the caller's listener is told; every
                // state is still passed on unchanged.
                if (playerState == MediaModel.PlayerState.ENDED) {
                    statGather?.onEnded()
                }
                mediaListener.refreshMediaModel(playerState, errorMessage, tracksMap, drmResult)
            }
        })
    }

    fun playUrl(
        url: String?,
        startPosition: Int? = null,
        mediaId: Int,
        mediaType: MediaStatisticsType?,
        drm: DrmList?,
        playWhenReady: Boolean = true,
        prefAudioLang: String? = null,
        prefSubtitlesLang: String? = null
    ) {
        // The Youbora options are rewritten before playback starts so that analytics describe this
        // media; a null drm yields the text "null" for contentDrm.
        val youboraOption = YouboraConfigManager.youboraOption
        youboraOption.contentId = "$mediaId"
        youboraOption.contentResource = url
        youboraOption.contentDrm = drm?.la.toString()
        youboraOption.autoStart = playWhenReady
        YouboraConfigManager.youboraOption = youboraOption

        // Set before playNewVideo, replacing any languages from setupPlayer or an earlier call.
        mediaView?.setDefaultAudioAndSubtitlesLang(prefAudioLang, prefSubtitlesLang)
        mediaView?.playNewVideo(url, startPosition, drm, playWhenReady)

        // Stops statistics for whatever played before; a new start is recorded only in the check
        // below.
        statGather?.onMediaStop()

        // For example, mediaId -1 plays the stream but records no URL or play events, and a null
        // url or type does the same.
        if (url != null && mediaType != null && mediaId != -1) {
            statGather?.onGetUrl(mediaId, mediaType)
            statGather?.onMediaPlayUrl()
        }

    }

    fun stopVideo() {
        mediaView?.stopVideo()
        statGather?.onMediaStop()
    }

    fun continueVideo() {
        mediaView?.continueVideo()
        statGather?.onMediaStart()
    }

    fun releasePlayer() {
        mediaView?.releasePlayer()
        statGather?.onMediaStop()
    }

    fun pauseVideo() {
        mediaView?.pauseVideo()
        statGather?.onMediaPause()
    }

    fun seekToPosition(position: Int) {
        mediaView?.seekToPosition(position)
    }

    /**
     * Returns null, not 0, before setupPlayer; getDuration and getUrl behave the same way.
     */
    fun getCurrentPosition(): Int? {
        return mediaView?.getCurrentPosition()
    }

    fun getDuration(): Int? {
        return mediaView?.getDuration()
    }

    fun getUrl(): String? {
        return mediaView?.getUrl()
    }

    fun mute() {
        mediaView?.mute()
    }

    fun unMute() {
        mediaView?.unMute()
    }

    fun isMute(): Boolean {
        // Reports unmuted when no player exists yet.
        return mediaView?.isMute() ?: false
    }

    fun selectTrack(track: Track?) {
        mediaView?.selectTrack(track)
    }

    fun clearTrackSelection(trackType: TrackType?) {
        mediaView?.clearTrackSelection(trackType)
    }

    fun saveLastSelectedTracksData(lastSelectedAudioIndex: String?, lastSelectedSubIndex: String?) {
        mediaView?.saveLastSelectedTracksData(lastSelectedAudioIndex, lastSelectedSubIndex)
    }

    fun getLastSelectedAudioIndex(): String? {
        return mediaView?.getLastSelectedAudioIndex()
    }

    fun getLastSelectedSubIndex(): String? {
        return mediaView?.getLastSelectedSubIndex()
    }

    fun clearTrackSelectionValues() {
        mediaView?.clearTrackSelectionValues()
    }

    override fun getDrmKeySetId(drmPsshKid: String): DrmPersistentLicense? {
        return mediaViewModel?.getDrmLicense(drmPsshKid)
    }

    override fun saveDrmKeySetId(drmPersistentLicense: DrmPersistentLicense) {
        mediaViewModel?.insertDrmLicense(drmPersistentLicense)
    }
}
