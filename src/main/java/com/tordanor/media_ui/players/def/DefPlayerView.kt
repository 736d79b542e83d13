/*
 * Wraps an Android VideoView as a MediaView: callers load a URL, and the prepare, completion and
 * error callbacks move an internal PlayerState and push each change to the MediaListener. Once the
 * MediaPlayer is prepared, every info event rebuilds the audio, video and text track lists from
 * the player's TrackInfo array. It then reapplies track choices, first from remembered unique
 * indexes and then from preset languages. Selection state lives in three places that must stay in
 * step: the TrackInfo array, whose positions are the player's track indexes; the selected
 * TrackInfo per type; and the isSelected flags on wrappers in trackMap. Volume changes reach the
 * player only while the state is PLAYING, and optional NPAW hooks attach a Youbora plugin to the
 * same view.
 */
package com.tordanor.media_ui.players.def

import android.app.Activity
import android.content.Context
import android.media.MediaPlayer
import android.media.MediaPlayer.TrackInfo
import android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_AUDIO
import android.media.MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_SUBTITLE
import android.net.Uri
import android.os.Build
import android.util.AttributeSet
import android.util.Log
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.VideoView
import com.google.android.exoplayer2.util.Util
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.npaw.youbora.lib6.mediaplayer.VideoViewAdapter
import com.npaw.youbora.lib6.plugin.Options
import com.npaw.youbora.lib6.plugin.Plugin
import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.media_core.DrmScheme
import com.tordanor.media_core.MediaModel.PlayerState
import com.tordanor.media_ui.R
import com.tordanor.media_ui.players.DrmKeySetIdStorage
import com.tordanor.media_ui.players.MediaListener
import com.tordanor.media_ui.players.MediaView
import kotlin.math.log

/**
 * Expects an Activity context when enableNPAW is true, because the plugin receives the context
 * cast to Activity, and an application context of type AppTordanor in every case.
 */
class DefPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0,
    enableNPAW: Boolean
) : RelativeLayout(context, attrs, defStyleAttr, defStyleRes), MediaView {

    /**
     * Used only in playNewVideo, where endPosition - 1 gives a start position of 1 for media
     * loaded without autoplay.
     */
    private val endPosition: Int = 2
    private var presetLangAudio: String? = null
    private var presetLangSubtitles: String? = null

    private var url: String? = null
    private var playWhenReady: Boolean = false

    /**
     * Remembered across loads so restoreTracksSelection can reselect by uniqueIndex once new
     * tracks are known; set by selectTrack or saveLastSelectedTracksData, and cleared by
     * clearTrackSelection and clearTrackSelectionValues.
     */
    private var lastAudioSelectedIndex: String? = null // Audio uniqueIndex
    private var lastSubtitleSelectedIndex: String? = null // Subtitle uniqueIndex
    /**
     * Rebuilt from scratch on every info event; each list holds DefTrackWrapper instances whose
     * isSelected flags selectTrack flips, and the whole map is what the listener receives.
     */
    private var trackMap: HashMap<TrackType, List<Track>> = HashMap()
    private var isDefaultTrackSelected: Boolean = false
    /**
     * Position handed to seekTo in onPrepared; only values above zero cause a seek.
     */
    private var startPosition: Int = -1

    private var isPause: Boolean = false
    private var playerState: PlayerState = PlayerState.IDLE

    private var mute: Boolean = false

    /**
     * Caption given to every DefTrackWrapper built from the player's tracks.
     */
    private val UNDEFINED_CAPTION: String

    init {
        // Casts the application context, so the view cannot be built inside an application that is
        // not AppTordanor.
        UNDEFINED_CAPTION = (context.applicationContext as AppTordanor).appDictionaryProvider.getStringFromRes("Undefined")
    }

    private var videoView: VideoView
    var onInfoListener: MediaPlayer.OnInfoListener
    private var mediaListener: MediaListener? = null

    private var enableNPAW: Boolean = false
    private lateinit var youboraPlugin: Plugin
    private var youboraOptions: Options = YouboraConfigManager.youboraOption
    private var isNeedRestoreSelection = true
    lateinit var adapterVideoView: VideoViewAdapter

    init {
        LayoutInflater.from(context).inflate(R.layout.video_layout_defplayer, this)
        this.enableNPAW = enableNPAW

        videoView = findViewById(R.id.def_player_video_view)
        checkVideoViewFocus()

        // The Youbora plugin is tied to the Activity and observes playback through a
        // VideoViewAdapter wrapped around the same VideoView.
        if (enableNPAW) {
            youboraOptions.accountCode = "YOUBORA_ACCOUNT_CODE"
            youboraPlugin = Plugin(youboraOptions, context.applicationContext)
            youboraPlugin.setActivity(context as Activity)
            adapterVideoView = VideoViewAdapter(videoView)
            youboraPlugin.setAdapter(adapterVideoView)

            setNPAWListener()
        }

        // The MediaPlayer is only reachable here, so it is captured for later track and volume
        // calls and given the info listener.
        videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
            override fun onPrepared(player: MediaPlayer) {
                isDefaultTrackSelected = false
                mediaPlayer = player

                mediaPlayer?.setOnInfoListener(onInfoListener)
                // After stop or release the url is null, so a late prepare callback leaves the
                // state untouched.
                if (url == null) return
                if (playWhenReady) {
                    videoView.start()
                    videoView.setVisibility(VISIBLE)
                    if (startPosition > 0) {
                        videoView.seekTo(startPosition)
                    }
                    playerState = PlayerState.PLAYING
                } else {
                    // Without autoplay the video is started, sought and paused at once so a frame
                    // is rendered; with the default start of 1 from playNewVideo the seek still
                    // happens.
                    videoView.start()
                    if (startPosition > 0) {
                        videoView.seekTo(startPosition)
                    }
                    videoView.pause()
                    playerState = PlayerState.STOPPED
                }
                mediaListener?.refreshMediaModel(playerState)
                // Called after playerState is set because setVolume only applies volume in
                // PLAYING; a prepare without autoplay therefore leaves the player volume as it
                // was.
                refreshMuteState()
            }
        })

        videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener {
            override fun onCompletion(player: MediaPlayer) {
                // Clears the flag so the next prepare starts from the same point as a fresh load.
                isDefaultTrackSelected = false
                playerState = PlayerState.ENDED
                mediaListener?.refreshMediaModel(playerState)
            }
        })

        videoView.setOnErrorListener(object : MediaPlayer.OnErrorListener {
            override fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
                playerState = PlayerState.ERROR
                mediaListener?.refreshMediaModel(playerState)
                SPlog.d("TordanorVideo", "DefPlayer OnErrorListener onVersionCheckError $url")
                // Returning true marks the error as handled, so VideoView shows no error dialog
                // and MediaPlayer does not go on to call the completion listener.
                return true
            }
        })

        onInfoListener = object : MediaPlayer.OnInfoListener {

            // Runs for every info event, not only track changes, so tracks are reread and
            // selections reapplied each time.
            override fun onInfo(player: MediaPlayer?, extra: Int, extras: Int): Boolean {
                mediaPlayer = player

                // A fresh map replaces the old one, so wrappers held from an earlier call are no
                // longer part of trackMap.
                trackMap = HashMap()
                val videoTracks = ArrayList<Track>()
                val audioTracks = ArrayList<Track>()
                val textTracks = ArrayList<Track>()
                try {
                    val info = mediaPlayer?.trackInfo
                    // Positions in trackInfoArray must match the player's own indexes, because
                    // selectTrack and deselectTrack are called with positions in this array.
                    trackInfoArray.clear()
                    if (info != null) {
                        trackInfoArray.addAll(info)
                        for (i in 0 until trackInfoArray.size) {
                            val trackInfo = trackInfoArray[i]
                            val track = DefTrackWrapper(trackInfo, UNDEFINED_CAPTION)

                            when (track.trackType) {
                                TrackType.AUDIO -> {
                                    audioTracks.add(track)
                                    Log.d("TRACKS", "track audio added " + track.caption);
                                }
                                TrackType.VIDEO -> {
                                    videoTracks.add(track)
                                    Log.d("TRACKS", "track video added " + track.caption);
                                }
                                TrackType.TEXT -> {
                                    textTracks.add(track)
                                    Log.d("TRACKS", "track text added " + track.caption);
                                }
                                else -> {
                                }
                            }
                        }
                        // distinctBy keeps the first track for each uniqueIndex; for example, two
                        // audio tracks sharing one index leave a single entry, while the sizes
                        // logged below still count both.
                        audioTracks.distinctBy { it.uniqueIndex }.also { trackMap[TrackType.AUDIO] = it }
                        videoTracks.distinctBy { it.uniqueIndex }.also { trackMap[TrackType.VIDEO] = it }
                        textTracks.distinctBy { it.uniqueIndex }.also { trackMap[TrackType.TEXT] = it }


                        Log.d("TRACKS", "text tracksSize " + textTracks.size);
                        Log.d("TRACKS", "video tracksSize " + videoTracks.size);
                        Log.d("TRACKS", "audio tracksSize " + audioTracks.size);
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // On failure every type gets an empty list, so the map is not empty and
                    // restoreTracksSelection still runs, finding nothing to select.
                    trackMap[TrackType.AUDIO] = ArrayList()
                    trackMap[TrackType.VIDEO] = ArrayList()
                    trackMap[TrackType.TEXT] = ArrayList()
                }finally {
                    // The map is empty only when the player returned no track info; the listener
                    // then receives the empty map and no restore is attempted.
                    if (trackMap.isEmpty()) {
                        mediaListener?.refreshMediaModel(playerState, null, trackMap)
                    }else{
                        restoreTracksSelection()
                        isNeedRestoreSelection = false
                    }
                }

                return true
            }
        }
    }

    /**
     * Forwards prepare, error and completion to the Youbora adapter; the error callback returns
     * false, leaving the error unhandled for VideoView and MediaPlayer.
     */
    private fun setNPAWListener() {
        videoView.setOnPreparedListener(object : MediaPlayer.OnPreparedListener{
            override fun onPrepared(player: MediaPlayer) {
                adapterVideoView.onPrepared(player)
                SPlog.d("NPAW", "--- Client OnPreparedListener ---")
            }
        })

        videoView.setOnErrorListener(object : MediaPlayer.OnErrorListener{
            override fun onError(player: MediaPlayer, what: Int, extra: Int): Boolean {
                adapterVideoView.onError(player,what,extra)
                SPlog.d("NPAW", "--- Client OnErrorListener ---")
                return false
            }
        })

        videoView.setOnCompletionListener(object : MediaPlayer.OnCompletionListener{
            override fun onCompletion(player: MediaPlayer) {
                adapterVideoView.onCompletion(player)
                SPlog.d("NPAW", "--- Client OnCompletionListener ---")
            }
        })

    }

    /**
     * Keeps the video surface out of key focus and drops any focus it already holds, so navigation
     * focus stays on other views.
     */
    private fun checkVideoViewFocus() {
        if (videoView.isFocusable) {
            videoView.setFocusable(false)
            videoView.setFocusableInTouchMode(false)
            if (videoView.hasFocus()) {
                videoView.clearFocus()
            }
        }
    }

    /**
     * Mirror of the player's TrackInfo array from the latest info event; an element's position is
     * the index passed to the player's selectTrack and deselectTrack.
     */
    private var trackInfoArray = ArrayList<TrackInfo>()

    /**
     * TrackInfo currently selected on the player for each type, kept so the previous track can be
     * deselected before a new one is chosen.
     */
    private var selectedAudio: TrackInfo? = null
    private var selectedText: TrackInfo? = null
    private var mediaPlayer: MediaPlayer? = null

    /**
     * Linear search comparing with ==; returns -1 when no element of the current array equals the
     * given info.
     */
    private fun getTrackIndex(info: TrackInfo): Int {
        for (i in trackInfoArray.indices) {
            if (trackInfoArray[i] == info) {
                return i
            }
        }

        return -1
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        SPlog.d("SizeChange", " ViewSize w $w h $h")
        // Below API 23 the surface holder is fixed to the view's new size, and zero-sized layout
        // passes are skipped.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if (w != 0 && h != 0) {
                videoView.getHolder().setFixedSize(w, h)
                invalidate()
            }
        }
    }

    /**
     * Only sets the URI and the pending start position; playback itself begins in onPrepared.
     */
    override fun playNewVideo(url: String?, startPosition: Int?, drm: DrmList?, playWReady: Boolean) {
        this.url = url
        // A null or empty url sets ERROR and reports it without touching the VideoView.
        if (this.url == null || this.url?.isEmpty()!!) {
            playerState = PlayerState.ERROR
        } else {
            playWhenReady = playWReady

            videoView.setVideoURI(Uri.parse(url))
            // Examples: startPosition 5000 seeks to 5000 on prepare; null or 0 with autoplay gives
            // 0 and no seek; null or 0 without autoplay gives 1, so onPrepared seeks to 1 before
            // pausing.
            if (startPosition != null && startPosition > 0) {
                this.startPosition = startPosition
            } else {
                this.startPosition = 0
                if (!playWhenReady)
                    this.startPosition = endPosition - 1
            }
            videoView.setVisibility(VISIBLE)
            playerState = PlayerState.PREPEARING
        }
        mediaListener?.refreshMediaModel(playerState)
    }

    override fun setDefaultAudioAndSubtitlesLang(audioLang: String?, subtitleLang: String?) {
        this.presetLangAudio = audioLang
        this.presetLangSubtitles = subtitleLang
    }

    /**
     * Does nothing once url has been cleared by stopVideo or releasePlayer.
     */
    override fun continueVideo() {
        if (url != null) {
            videoView.setVisibility(VISIBLE)
            videoView.start()
            playerState = PlayerState.PLAYING
            mediaListener?.refreshMediaModel(playerState)
            refreshMuteState()
        }
    }

    /**
     * Differs from stopVideo only in reporting IDLE instead of STOPPED.
     */
    override fun releasePlayer() {
        videoView.setVisibility(INVISIBLE)
        videoView.stopPlayback()
        playWhenReady = false
        resetUrl()
        playerState = PlayerState.IDLE
        mediaListener?.refreshMediaModel(playerState)
    }

    override fun pauseVideo() {
        videoView.pause()
        playerState = PlayerState.STOPPED
        mediaListener?.refreshMediaModel(playerState)
    }

    override fun stopVideo() {
        videoView.setVisibility(INVISIBLE)
        videoView.stopPlayback()
        playWhenReady = false
        resetUrl()
        playerState = PlayerState.STOPPED
        mediaListener?.refreshMediaModel(playerState)
    }

    /**
     * Clearing url makes later prepare callbacks and continueVideo return early.
     */
    private fun resetUrl() {
        url = null
        videoView.setVideoURI(null)
    }

    /**
     * Seeking from ENDED also resumes playback through continueVideo.
     */
    override fun seekToPosition(position: Int) {
        isNeedRestoreSelection = true
        videoView.seekTo(position)
        if (playerState == PlayerState.ENDED) {
            continueVideo()
            playerState = PlayerState.PLAYING
            mediaListener?.refreshMediaModel(playerState)
        }
    }

    override fun getCurrentPosition(): Int {
        return videoView.getCurrentPosition()
    }

    override fun getDuration(): Int {
        return videoView.getDuration()
    }

    override fun setMediaListener(mediaListener: MediaListener) {
        this.mediaListener = mediaListener
    }

    override fun mute() {
        mute = true
        refreshMuteState()
    }

    override fun unMute() {
        mute = false
        refreshMuteState()
    }

    /**
     * Muting means volume 0 and unmuting means full volume 100; both go through the curve in
     * setVolume.
     */
    private fun refreshMuteState() {
        if (mute) {
            setVolume(0)
        } else {
            setVolume(100)
        }
    }

    // Maps the 0..100 amount onto a logarithmic volume curve
    private fun setVolume(amount: Int) {
        val max: Int = 100
        // Example: amount 100 gives max - amount = 0, so volume 1.0; amount 0 gives log base 100
        // of 100 = 1, so volume 0.0; amount 50 gives 1 - log base 100 of 50, about 0.15.
        val volume: Float = (1 - (if (max - amount > 0) log((max - amount).toDouble(), max.toDouble()) else 0.0)).toFloat()
        // Outside PLAYING nothing is applied; the mute flag is read again when onPrepared calls
        // refreshMuteState.
        if (playerState == PlayerState.PLAYING) {
            try {
                // Exceptions from the player, such as calls in an invalid state, are logged and
                // reported to Crashlytics instead of being thrown.
                mediaPlayer?.setVolume(volume, volume)
            } catch (e: Exception) {
                SPlog.e("Player", "Def Player exception $e")
                FirebaseCrashlytics.getInstance().recordException(e)
            }
        }
    }

    override fun isMute(): Boolean = mute

    /**
     * Forgets the remembered index for AUDIO or TEXT even when that track is not in the current
     * map; the player is told to deselect only when a matching wrapper is found.
     */
    override fun clearTrackSelection(type: TrackType?) {
        if (mediaPlayer == null) return

        var selected: DefTrackWrapper? = null
        when (type) {
            TrackType.AUDIO -> {
                selected = lastAudioSelectedIndex?.let { getTrackByUniqueIndex(it, TrackType.AUDIO) }
                lastAudioSelectedIndex = null
            }
            TrackType.TEXT -> {
                selected = lastSubtitleSelectedIndex?.let { getTrackByUniqueIndex(it, TrackType.TEXT) }
                lastSubtitleSelectedIndex = null
            }
            TrackType.VIDEO, TrackType.UNSUPPORTED -> Log.d("DefPlayer", "Not supported track")
            else -> {
            }
        }

        if (selected != null) {
            mediaPlayer?.deselectTrack(getTrackIndex(selected.trackInfo))
            selected.isSelected = false
            mediaListener?.refreshMediaModel(playerState, null, trackMap)
        }
    }

    /**
     * Returns null when no track of that type has the index, or when the matching track is not a
     * DefTrackWrapper.
     */
    private fun getTrackByUniqueIndex(uniqueIndex: String, trackType: TrackType): DefTrackWrapper? {
        return when (trackType) {
            TrackType.TEXT -> {
                trackMap[TrackType.TEXT]?.firstOrNull { track ->
                    track.uniqueIndex == uniqueIndex
                }    as? DefTrackWrapper
            }
            TrackType.AUDIO -> {
                trackMap[TrackType.AUDIO]?.firstOrNull { track ->
                    track.uniqueIndex == uniqueIndex
                }    as? DefTrackWrapper
            }
            TrackType.VIDEO -> {
                trackMap[TrackType.VIDEO]?.firstOrNull { track ->
                    track.uniqueIndex == uniqueIndex
                }    as? DefTrackWrapper
            }
            TrackType.UNSUPPORTED -> {
                null
            }
        }
    }

    /**
     * Only DefTrackWrapper tracks whose TrackInfo is in the current array are applied; the
     * listener is refreshed in every case, including for a null track.
     */
    override fun selectTrack(track: Track?) {
        if (mediaPlayer != null && track is DefTrackWrapper) {
            val newSelectedIndex = getTrackIndex(track.trackInfo)

            SPlog.d("track", " selectTrack newSelectedIndex " + track.caption + " " + track.uniqueIndex + " ")

            if (newSelectedIndex != -1) {
                // For audio and for subtitles the previously selected TrackInfo is deselected
                // first, and the isSelected flag moves from the old wrapper to this one, so at
                // most one flagged track per type remains.
                if (trackInfoArray[newSelectedIndex].trackType == MEDIA_TRACK_TYPE_AUDIO) {
                    selectedAudio?.let {
                        val selectedIndex = getTrackIndex(it)
                        if (selectedIndex != -1) {
                            mediaPlayer?.deselectTrack(selectedIndex)
                        }
                    }

                    lastAudioSelectedIndex = track.uniqueIndex
                    selectedAudio = trackInfoArray[newSelectedIndex]
                    trackMap[TrackType.AUDIO]?.firstOrNull { it.isSelected }?.isSelected = false
                    track.isSelected = true
                }

                if (trackInfoArray[newSelectedIndex].trackType == MEDIA_TRACK_TYPE_SUBTITLE) {
                    selectedText?.let {
                        val selectedIndex = getTrackIndex(it)
                        if (selectedIndex != -1) {
                            mediaPlayer?.deselectTrack(selectedIndex)
                        }
                    }

                    lastSubtitleSelectedIndex = track.uniqueIndex
                    selectedText = trackInfoArray[newSelectedIndex]
                    trackMap[TrackType.TEXT]?.firstOrNull { it.isSelected }?.isSelected = false
                    track.isSelected = true
                }

                // Any track found in the array is passed to the player, including video tracks,
                // which skip the bookkeeping above.
                mediaPlayer?.selectTrack(newSelectedIndex)
            }
        }
        mediaListener?.refreshMediaModel(playerState, null, trackMap)
    }

    /**
     * Call before loading so the first info event's restoreTracksSelection can reselect these
     * tracks.
     */
    override fun saveLastSelectedTracksData(lastSelectedAudioIndex: String?, lastSelectedSubIndex: String?) {
        lastAudioSelectedIndex = lastSelectedAudioIndex
        lastSubtitleSelectedIndex = lastSelectedSubIndex
    }

    /**
     * For audio, a remembered uniqueIndex present in the new map wins; otherwise the first audio
     * track whose normalized language equals the normalized preset audio language is selected.
     * Subtitles follow the same order, except the remembered index is tried only when the player
     * reports no selected subtitle track.
     */
    private fun restoreTracksSelection() {
        try {

            var selectedDefaultAudio: Track? = null
            lastAudioSelectedIndex?.let { lastIndex ->
                selectedDefaultAudio = getTrackByUniqueIndex(lastIndex, TrackType.AUDIO)
            }

            val isAlreadySelected = trackMap[TrackType.AUDIO]?.size
            // size is non-null whenever the AUDIO key exists, which every info event with track
            // data sets, so the language fallback runs whenever no remembered track matched.
            if (selectedDefaultAudio == null && isAlreadySelected != null) {

                presetLangAudio?.let { lang ->
                    val defaultTrackIndex = Util.normalizeLanguageCode(lang)
                    trackMap[TrackType.AUDIO]?.firstOrNull { it.language?.let { language -> Util.normalizeLanguageCode(language) } == defaultTrackIndex }?.let {
                        (it as? DefTrackWrapper)?.let { defSelectedAudio -> selectTrack(defSelectedAudio) }
                    }
                }

            }

            if (selectedDefaultAudio != null) {
                selectTrack(selectedDefaultAudio)
            }

            var selectedDefaultText: Track? = null
            // getSelectedTrack returns the player's index of the selected subtitle track, or -1
            // when there is none.
            val subtitleTrackIndex = mediaPlayer?.getSelectedTrack(MEDIA_TRACK_TYPE_SUBTITLE) ?: -1

            if (subtitleTrackIndex == -1) {
                lastSubtitleSelectedIndex?.let { lastIndex ->
                    selectedDefaultText = getTrackByUniqueIndex(lastIndex, TrackType.TEXT)
                }
            }

            val isTrackTextAlreadySelected = trackMap[TrackType.TEXT]?.size
            if (selectedDefaultText == null && isTrackTextAlreadySelected != null && !isDefaultTrackSelected) {

                val defaultTrackIndex = Util.normalizeLanguageCode(presetLangSubtitles ?: "")
                trackMap[TrackType.TEXT]?.firstOrNull { it.language?.let { language -> Util.normalizeLanguageCode(language) } == defaultTrackIndex }?.let {
                    (it as? DefTrackWrapper)?.let { defSelectedText ->
                        isDefaultTrackSelected = true
                        selectTrack(defSelectedText)
                    }
                }

            }

            if (selectedDefaultText != null) {
                // clearTrackSelection first deselects and forgets the remembered subtitle, which
                // is this same track; selectTrack then selects it again and stores its index back.
                clearTrackSelection(TrackType.TEXT)
                selectTrack(selectedDefaultText)
            }

            // The player is started after a restore only while the state is PLAYING.
            if (playerState == PlayerState.PLAYING) {
                mediaPlayer?.start()
            }
            mediaListener?.refreshMediaModel(playerState, null, trackMap)
        } catch (e: Exception) {
            FirebaseCrashlytics.getInstance().recordException(e)
        }
    }

    override fun getLastSelectedAudioIndex(): String? = lastAudioSelectedIndex

    override fun getLastSelectedSubIndex(): String? = lastSubtitleSelectedIndex

    /**
     * Only forgets the remembered indexes; tracks selected on the player and the isSelected flags
     * stay as they are.
     */
    override fun clearTrackSelectionValues() {
        lastAudioSelectedIndex = null
        lastSubtitleSelectedIndex = null
    }

    override fun useDrmScheme(drmSchemesSet: Set<DrmScheme>, drmKeySetIdStorage: DrmKeySetIdStorage) {}

    override fun getUrl(): String? = url

    fun setTordanorVideoListener() {

    }

    /**
     * Set only in init when enableNPAW is true; the NPAW listeners that read it exist only then,
     * and reading it in any other case throws.
     */

}
