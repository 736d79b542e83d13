/*
 * Wraps an Exo2Player in a FrameLayout so that the app's MediaView interface can drive ExoPlayer
 * playback from inside a view hierarchy. Construction inflates the layout and sets up the
 * PlayerView to fill its bounds with no built-in controller and a transparent shutter. It then
 * creates the Exo2Player and hands it the PlayerView and the debug text views. Nearly every
 * MediaView call goes straight to that player, and this view itself keeps only the last requested
 * url and the DRM key storage. Attaching to the window resumes playback and detaching pauses it,
 * so playback follows the view's presence on screen.
 */
package com.tordanor.media_ui.players.exo

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout

import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.media_core.DrmScheme
import com.tordanor.media_ui.R
import com.tordanor.media_ui.players.DrmKeySetIdStorage
import com.tordanor.media_ui.players.MediaListener
import com.tordanor.media_ui.players.MediaView

class Exo2PlayerView @JvmOverloads
constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0, defStyleRes: Int = 0, showDebugViewInPlayer: Boolean = false, showFullExoplayerLog: Boolean = false, enableNPAW: Boolean)
    : FrameLayout(context, attrs, defStyleAttr, defStyleRes), MediaView {
    // Assigned by playerInitial, which init calls, so the forwarding methods always find it set
    // once construction finishes.
    private lateinit var exo2Player: Exo2Player
    private lateinit var simpleExoPlayerView: PlayerView
    private lateinit var debugTextView: AppCompatTextView
    private lateinit var exceptionTextView: AppCompatTextView
    private lateinit var playerStateTextView: AppCompatTextView
    private lateinit var playerLoadingStateTextView: AppCompatTextView
    private lateinit var playerVideoFormatTextView: AppCompatTextView
    private lateinit var playerVideoCodecTextView: AppCompatTextView
    private lateinit var playerAudioCodecTextView: AppCompatTextView
    // Held as nullable, so the visibility switch in init uses safe calls and does nothing if the
    // view is absent from the layout.
    private var debugLayout: ConstraintLayout? = null
    private var drmKeySetIdStorage: DrmKeySetIdStorage? = null
    private var enableNPAW: Boolean = false
    // Last url given to playNewVideo and returned by getUrl; stopVideo and releasePlayer clear it,
    // but pausing or detaching keeps it.
    private var url: String? = null
    // Set to true by playerInitial; onAttachedToWindow builds a new player only while this is
    // false, and otherwise resumes the existing one.
    var initialized = false

    init {
        SPlog.d("Exo2PlayerView", "init")
        // The third argument true makes the inflated views children of this FrameLayout, which the
        // findViewById calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.video_layout_exoplayer2, this, true)

        simpleExoPlayerView = findViewById(R.id.player_view)
        debugLayout = findViewById(R.id.debug_layout)
        debugTextView = findViewById(R.id.debug_text_view)
        exceptionTextView = findViewById(R.id.exception_text_view)
        playerStateTextView = findViewById(R.id.player_state_text_view)
        playerLoadingStateTextView = findViewById(R.id.player_loading_state_text_view)
        playerVideoFormatTextView = findViewById(R.id.player_video_format_text_view)
        playerVideoCodecTextView = findViewById(R.id.player_video_codec_text_view)
        playerAudioCodecTextView = findViewById(R.id.player_audio_codec_text_view)

        // RESIZE_MODE_FILL stretches the video to the view's bounds regardless of aspect ratio,
        // and setKeepContentOnPlayerReset(false) lets the last frame be cleared when the player
        // resets.
        simpleExoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FILL
        simpleExoPlayerView.setKeepContentOnPlayerReset(false)
        simpleExoPlayerView.useController = false
        simpleExoPlayerView.setShutterBackgroundColor(Color.TRANSPARENT)
        // Stored before playerInitial because that method reads this field when it constructs
        // Exo2Player.
        this.enableNPAW = enableNPAW
        playerInitial(context, showFullExoplayerLog)


        if (showDebugViewInPlayer) {
            debugLayout?.visibility = View.VISIBLE
        } else {
            debugLayout?.visibility = View.GONE
        }
    }

    // Builds a fresh Exo2Player and gives it the debug text views first and then the PlayerView.
    // isEnable is the full-log flag and defaults to false, so a rebuild from onAttachedToWindow
    // runs without full logging whatever the constructor was given.
    private fun playerInitial(context: Context, isEnable: Boolean = false) {
        exo2Player = Exo2Player(context, isEnable, npawEnable = enableNPAW)
        exo2Player.setupDebugViews(
                debugView = debugTextView,
                exceptionView = exceptionTextView,
                playerStateView = playerStateTextView,
                playerLoadingStateView = playerLoadingStateTextView,
                playerVideoFormatView = playerVideoFormatTextView,
                playerVideoCodecView = playerVideoCodecTextView,
                playerAudioCodecView = playerAudioCodecTextView
        )
        exo2Player.setExoPlayerView(
                playerView = simpleExoPlayerView,
                debugView = debugTextView,
                exceptionView = exceptionTextView
        )
        initialized = true
    }

    override fun playNewVideo(url: String?, startPosition: Int?, drm: DrmList?, playWReady: Boolean) {
        this.url = url
        // startPosition is widened from Int to Long, so 90000 becomes 90000L, while null passes
        // through as null.
        exo2Player.playNewVideo(url, startPosition?.toLong(), drm, playWReady)
    }

    // The scheme set and the key storage both go to the player; the storage is also kept here in
    // drmKeySetIdStorage.
    override fun useDrmScheme(drmSchemesSet: Set<DrmScheme>, drmKeySetIdStorage: DrmKeySetIdStorage) {
        exo2Player.useDrmSchemes(drmSchemesSet)
        exo2Player.setDrmKeySetIdStorage(drmKeySetIdStorage)
        this.drmKeySetIdStorage = drmKeySetIdStorage
    }

    override fun setDefaultAudioAndSubtitlesLang(audioLang: String?, subtitleLang: String?) {
        exo2Player.setExoPlayerDefaultParams(audioLang, subtitleLang)
    }

    override fun continueVideo() {
        exo2Player.continueVideo()
    }

    override fun releasePlayer() {
        // url is cleared before release, so getUrl returns null from then on.
        url = null
        exo2Player.release()
    }

    override fun pauseVideo() {
        exo2Player.pause()
    }

    override fun seekToPosition(position: Int) {
        exo2Player.seekToPosition(position.toLong())
    }

    override fun getCurrentPosition(): Int {
        return exo2Player.getCurrentPosition()
    }

    override fun getDuration(): Int {
        return exo2Player.getDuration()
    }

    // Pauses only after the superclass has handled detaching; the player is not released, so a
    // later attach can resume it.
    override fun onDetachedFromWindow() {
        SPlog.d("Exo2PlayerView", "onDetachedFromWindow")
        super.onDetachedFromWindow()
        exo2Player.pause()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SPlog.d("Exo2PlayerView", "onAttachedToWindow initialized $initialized")
        // In the normal path init has already set initialized, so attaching again after a detach
        // just resumes the paused player.
        if (!initialized) {
            playerInitial(context)
        } else {
            exo2Player.continueVideo()
        }
    }

    override fun setMediaListener(mediaListener: MediaListener) {
        exo2Player.setModelLiveData(mediaListener)
    }

    override fun stopVideo() {
        url = null
        // Unlike pauseVideo, this drops the stored url and asks the player to stop with a reset.
        exo2Player.stopWithReset()
    }

    override fun mute() {
        exo2Player.mute()
    }

    override fun unMute() {
        exo2Player.unMute()
    }

    override fun isMute(): Boolean {
        return exo2Player.isMute()
    }

    override fun clearTrackSelection(type: TrackType?) {
        exo2Player.clearTrackSelection(type)
    }

    override fun saveLastSelectedTracksData(lastSelectedAudioIndex: String?, lastSelectedSubIndex: String?) {
        exo2Player.saveLastSelectedTracksData(lastSelectedAudioIndex, lastSelectedSubIndex)
    }

    override fun getLastSelectedAudioIndex(): String? {
        return exo2Player.getLastSelectedAudioIndex()
    }

    override fun getLastSelectedSubIndex(): String? {
        return exo2Player.getLastSelectedSubIndex()
    }

    override fun selectTrack(track: Track?) {
        exo2Player.selectTrack(track)
    }

    override fun clearTrackSelectionValues() {
        exo2Player.clearTrackSelectionValues()
    }

    override fun getUrl(): String? {
        return url
    }
}
