/*
 * Wraps one ExoPlayer instance for the media UI and turns URLs, optional DRM settings and track
 * choices into playback. Construction builds the HTTP, UDP and RTMP data source factories, and can
 * also build the analytics plugin. The player itself is created lazily by playNewVideo through
 * initializePlayer. playNewVideo either prepares a media item at once or, for DASH with Widevine,
 * hands the license fetch to WidevineDownloadTracker, whose drmDownloadListener prepares playback
 * later. Player callbacks go through one Player.EventListener, which maps ExoPlayer states to
 * MediaModel.PlayerState, builds the track lists, restores the last chosen audio and subtitle
 * tracks, and recovers from some DRM and live-window errors. All results reach the UI through the
 * MediaListener set by setModelLiveData.
 */
package com.tordanor.media_ui.players.exo

import android.app.Activity
import android.content.Context
import android.media.MediaCodec
import android.media.MediaDrm
import android.net.Uri
import android.util.Log
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.RenderersFactory
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.drm.DrmSessionEventListener
import com.google.android.exoplayer2.ext.rtmp.RtmpDataSourceFactory
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.TrackGroup
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.ExoTrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelection
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.util.DebugTextViewHelper
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.upstream.HttpDataSource
import com.google.android.exoplayer2.upstream.UdpDataSource
import com.google.android.exoplayer2.util.EventLogger
import com.google.android.exoplayer2.util.Util
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.npaw.youbora.lib6.exoplayer2.Exoplayer2Adapter
import com.npaw.youbora.lib6.plugin.Options
import com.npaw.youbora.lib6.plugin.Plugin
import com.tordanor.android.base_core.domain.DrmEntity
import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.media_core.DrmScheme
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaModel.PlayerState
import com.tordanor.media_ui.R
import com.tordanor.media_ui.players.DrmKeySetIdStorage
import com.tordanor.media_ui.players.DrmResult
import com.tordanor.media_ui.players.MediaListener
import java.util.UUID

/**
 * When npawEnable is true, the context must be an Activity, because init casts it to one when it
 * sets up the plugin. showFullExoplayerLog only decides whether analyticslistener is attached when
 * the player is built.
 */
class Exo2Player(private val context: Context, private val showFullExoplayerLog: Boolean = false, private var npawEnable: Boolean) {
    /**
     * Compared against Uri.scheme in playNewVideo, where DRM playback over either of these
     * transports is rejected.
     */
    private val UDP = "udp"
    private val RTMP = "rtmp"
    private var renderersFactory: RenderersFactory? = null
    /**
     * Stays null until initializePlayer runs and goes back to null in release. The public controls
     * use safe calls, so they do nothing while no player exists.
     */
    protected var player: SimpleExoPlayer? = null
        get

    private var simpleExoPlayerView: PlayerView? = null
    private var trackSelector: DefaultTrackSelector? = null
    private var debugTextView: AppCompatTextView? = null
    private var exceptionTextView: AppCompatTextView? = null
    /**
     * Read only when initializePlayer builds a new player, to set that player's initial
     * playWhenReady.
     */
    private var startPaused = false
    private var debugViewHelper: DebugTextViewHelper? = null
    private var httpDataSourceFactory: HttpDataSource.Factory? = null
    private var udpDataSourceFactory: DataSource.Factory? = null
    private var rtmpDataSourceFactory: DataSource.Factory? = null
    /**
     * Recreated with every new player. It gets the shared HTTP factory and reports license results
     * through drmDownloadListener.
     */
    private var widevineDownloadTracker: WidevineDownloadTracker? = null
    private var drmKeySetIdStorage: DrmKeySetIdStorage? = null
    /**
     * The preferred audio and subtitle languages are applied only when the next track selector is
     * built in initializePlayer.
     */
    private var prefAudioLang: String? = null
    /**
     * Holds the ExoTrackWrapper.uniqueIndex of the user's last audio choice, which onTracksChanged
     * selects again when the tracks are rebuilt; null means keep ExoPlayer's own choice.
     */
    private var lastAudioSelectedIndex: String? = null
    private var prefSubtitlesLang: String? = null
    private var lastSubtitleSelectedIndex: String? = null
    /**
     * Assigned only in init when npawEnable is true; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var youboraPlugin: Plugin
    /**
     * Holds the PSSH key id from the last license download. playNewVideo clears it, and
     * onPlayerError passes it to removeDrmLicense when playback with a stored license fails.
     */
    private var lastDrmPsshKId: String? = null

    private var playerStateTextView: AppCompatTextView? = null
    private var playerLoadingStateTextView: AppCompatTextView? = null
    private var playerVideoFormatTextView: AppCompatTextView? = null
    private var playerVideoCodecTextView: AppCompatTextView? = null
    private var playerAudioCodecTextView: AppCompatTextView? = null

    private var mediaListener: MediaListener? = null
    /**
     * Filled by useDrmSchemes and never emptied. playNewVideo reads it to pick Widevine first and
     * PlayReady second.
     */
    private val drmSchemesSet: HashSet<DrmScheme?> = HashSet()
    /**
     * A single log buffer that refreshMediaListenersMethod appends to on every state report.
     */
    private val stringBuilder = StringBuilder()
    private val eventDispatcher: DrmSessionEventListener.EventDispatcher = DrmSessionEventListener.EventDispatcher()
    /**
     * Starts from the shared config; init overwrites its account code before building the plugin.
     */
    private var youboraOptions: Options = YouboraConfigManager.youboraOption

    init {
        init(context)
    }

    /**
     * Runs once from the constructor, so the data source factories exist before any player or
     * license download needs them.
     */
    private fun init(context: Context) {
        // The bandwidth meter is passed into the HTTP factory, so HTTP transfers feed its
        // bandwidth estimate.
        val defaultBandwidthMeterBuilder = DefaultBandwidthMeter.Builder(context)
        val bandwidthMeter = defaultBandwidthMeterBuilder.build()
        httpDataSourceFactory = buildHttpDataSourceFactory(bandwidthMeter, context)
        udpDataSourceFactory = DataSource.Factory { UdpDataSource() }
        buildRtmpDataSourceFactory()

        // The plugin only receives its player adapter later, in initializePlayer.
        if (npawEnable) {
            youboraOptions.accountCode = "YOUBORA_ACCOUNT_CODE"
            youboraPlugin = Plugin(youboraOptions, context.applicationContext)
            youboraPlugin.activity = context as Activity?
        }
    }

    /**
     * Does nothing when a player already exists and always returns true. Its order matters: the
     * track selector gets the language preferences before the player is built, so the very first
     * track selection already uses them.
     */
    protected fun initializePlayer(): Boolean {
        if (player == null) {
            // The application context is used only for the renderers factory; the track selector
            // and builder take the original context.
            val context = context.applicationContext
            renderersFactory = DefaultRenderersFactory(context)
            trackSelector = DefaultTrackSelector(this.context)
            trackSelector!!.parameters = createTrackSelector(prefAudioLang, prefSubtitlesLang)
            val playerBuilder = SimpleExoPlayer.Builder(this.context, renderersFactory!!)

            player = playerBuilder
                .setTrackSelector(trackSelector!!)
                .build()

            // The listener is attached before any media is set, so the first state and track
            // changes reach mediaListener.
            player!!.addListener(listener)
            if (showFullExoplayerLog) {
                player!!.addAnalyticsListener(analyticslistener)
            }
            // The event logger is always attached, whatever showFullExoplayerLog says.
            player!!.addAnalyticsListener(EventLogger(trackSelector))
            // Passing true lets ExoPlayer handle audio focus for this playback.
            player!!.setAudioAttributes(AudioAttributes.DEFAULT, true)
            player!!.playWhenReady = !startPaused
            // The player is attached only if setExoPlayerView ran earlier; a view set later is not
            // attached by this class.
            simpleExoPlayerView?.setPlayer(player)
            widevineDownloadTracker = WidevineDownloadTracker(httpDataSourceFactory!!, drmDownloadListener)
            // Needs a non-null debugTextView, so setExoPlayerView or setupDebugViews must give one
            // before the first playNewVideo.
            debugViewHelper = DebugTextViewHelper(player!!, debugTextView!!)
            debugViewHelper!!.start()
            // The adapter is tied to this player instance, so every rebuilt player gets a new
            // adapter.
            if (npawEnable) {
                val youboraAdapter = Exoplayer2Adapter(player as Player)
                youboraPlugin.adapter = youboraAdapter
            }
        }
        return true
    }

    /**
     * Builds selector parameters from the two preferred languages, where null means no preference
     * for that kind.
     */
    private fun createTrackSelector(audioLang: String?, subtitlesLang: String?): DefaultTrackSelector.Parameters {
        val parameters =
            DefaultTrackSelector.ParametersBuilder(context).setPreferredTextLanguage(subtitlesLang).setPreferredAudioLanguage(audioLang).build()
        SPlog.d("Track", " createTrackSelector ${trackSelector?.parameters?.preferredTextLanguages} ${trackSelector?.parameters?.preferredAudioLanguages} ")
        return parameters
    }

    private fun buildRtmpDataSourceFactory() {
        rtmpDataSourceFactory = RtmpDataSourceFactory()
    }

    /**
     * The user agent combines the app's identity with the ExoPlayer library id.
     */
    private fun buildHttpDataSourceFactory(bandwidthMeter: DefaultBandwidthMeter, context: Context): HttpDataSource.Factory {
        return DefaultHttpDataSourceFactory(Util.getUserAgent(context, "com.google.android.exoplayer2"), bandwidthMeter)
    }

    /**
     * Stores the overlay text views and blanks the exception view. The listener's callbacks later
     * fill these views. It replaces the debug and exception views set by setExoPlayerView, so
     * whichever call comes last wins.
     */
    fun setupDebugViews(
        debugView: AppCompatTextView?,
        exceptionView: AppCompatTextView?,
        playerStateView: AppCompatTextView?,
        playerLoadingStateView: AppCompatTextView?,
        playerVideoFormatView: AppCompatTextView?,
        playerVideoCodecView: AppCompatTextView?,
        playerAudioCodecView: AppCompatTextView?
    ) {
        debugTextView = debugView
        exceptionTextView = exceptionView
        exceptionTextView?.text = ""
        playerStateTextView = playerStateView
        playerLoadingStateTextView = playerLoadingStateView
        playerVideoFormatTextView = playerVideoFormatView
        playerVideoCodecTextView = playerVideoCodecView
        playerAudioCodecTextView = playerAudioCodecView
    }

    /**
     * Must run before the player is created for the player to be attached to this view.
     */
    fun setExoPlayerView(playerView: PlayerView, debugView: AppCompatTextView?, exceptionView: AppCompatTextView?) {
        simpleExoPlayerView = playerView
        debugTextView = debugView
        exceptionTextView = exceptionView
    }

    /**
     * Must be set before a DASH Widevine stream plays, because downloadDashLicense passes it on
     * without a null check.
     */
    fun setDrmKeySetIdStorage(keySetIdStorage: DrmKeySetIdStorage) {
        drmKeySetIdStorage = keySetIdStorage
    }

    /**
     * Routes one URL to playback. A null URL stops the player with ERROR, and DRM on UDP or RTMP
     * stops it with a DRM error. DRM settings that have a config map choose a scheme; DASH with
     * Widevine waits for a license download, and every other case is prepared at once. A URL with
     * no usable DRM config plays as a clear stream.
     */
    fun playNewVideo(url: String?, startPosition: Long?, drm: DrmList?, playWhenReady: Boolean) {
        // A no-op when the player already exists, so repeated calls reuse one player and track
        // selector.
        initializePlayer()
        // Cleared so that a stored-license error on this video cannot remove the previous video's
        // license.
        lastDrmPsshKId = null
        startPaused = !playWhenReady
        // A null URL sends ERROR without a message, then stop(true) resets the player.
        if (url == null) {
            mediaListener?.refreshMediaModel(MediaModel.PlayerState.ERROR, null)
            stopWithReset()
            return
        }

        val uri = Uri.parse(url)
        // Any non-null drm object is refused here, even one whose la map is null.
        if ((uri.scheme == UDP || uri.scheme == RTMP) && drm != null) {
            SPlog.e("PlayBackError", "DRM for UDP not supported yet!")
            mediaListener?.refreshMediaModel(MediaModel.PlayerState.ERROR, context.getString(R.string.drm_error))
            stopWithReset()
        } else {
            // For example, a drm object whose la is null skips this block and plays as a clear
            // stream through createMediaItem with no DRM.
            if (drm != null && drm.la != null) {
                val configList = drm.la
                var drmSchemaUuid: UUID? = null
                var drmEntity: DrmEntity? = null

                // The scheme comes from the enabled set, not from the stream. With both schemes
                // enabled and an la map that has only a PlayReady entry, Widevine is chosen,
                // drmEntity stays null, and playback ends in the not-supported error.
                when {
                    drmSchemesSet.contains(DrmScheme.WIDEVINE) -> {
                        SPlog.d("DRM", " wideVine ")
                        drmSchemaUuid = C.WIDEVINE_UUID
                        // The config map is keyed by the DrmScheme enum name.
                        drmEntity = configList?.get(DrmScheme.WIDEVINE.name)
                    }
                    drmSchemesSet.contains(DrmScheme.PLAYREADY) -> {
                        SPlog.d("DRM", " playready ")
                        drmSchemaUuid = C.PLAYREADY_UUID
                        drmEntity = configList?.get(DrmScheme.PLAYREADY.name)
                    }
                    else -> {
                        SPlog.e("PlayBackError", " DRM in application is switched off!")
                    }
                }

                // Both values are needed: no enabled scheme, or no config entry for the chosen
                // scheme, leads to the not-supported branch.
                if (drmEntity != null && drmSchemaUuid != null) {
                    val licenseUri = Uri.parse(drmEntity.licenseUrl)
                    // For DASH with Widevine, nothing is prepared here;
                    // drmDownloadListener.onDownLoaded prepares the item once
                    // WidevineDownloadTracker has finished.
                    if (Util.inferContentType(uri) == C.TYPE_DASH && drmSchemaUuid == C.WIDEVINE_UUID) {
                        val persistentLicense = drmEntity.drmPersistent
                        SPlog.d("DRM", " playNewVideo licenseUrl ${drmEntity.licenseUrl} persistent licenseUrl ${persistentLicense?.drmPsshKid}")
                        downloadDashLicense(licenseUri, url, drmEntity.headers, startPosition)
                    } else {
                        // Covers every DRM case except DASH with Widevine, for example HLS with
                        // Widevine or any PlayReady stream. It may attach a stored key before
                        // preparing.
                        val mediaItem = createNonDasNonWidevineMediaItemAndCheckLicense(uri, drmSchemaUuid, drmEntity.licenseUrl, drmEntity)
                        prepare(mediaItem, startPosition)
                    }
                } else {
                    SPlog.e("PlayBackError", " No supported DRM schema ")
                    mediaListener?.refreshMediaModel(MediaModel.PlayerState.ERROR, context.getString(R.string.drm_not_supported_by_device))
                    stopWithReset()
                }
            } else {
                prepare(createMediaItem(uri, null, null, null), startPosition)
            }
        }
    }

    /**
     * Seeks before prepare so loading starts at the requested position; null or -1 means the
     * default start. play sets playWhenReady to true, so playback begins once the player is ready.
     */
    private fun prepare(mediaItem: MediaItem, startPosition: Long?) {
        player?.setMediaItem(mediaItem)
        if (startPosition != null && startPosition != -1L) {
            player?.seekTo(startPosition)
        }
        player?.prepare()
        player?.play()
    }

    /**
     * Restarts the current media item from position 0. The item still carries its DRM
     * configuration and any key set id. It is used after behind-live-window errors and
     * stored-license errors. If there is no current item, nothing is prepared.
     */
    private fun reprepare() {
        SPlog.d("DRM", "Reprepare")
        player?.seekTo(0)
        val currentItem = player?.currentMediaItem
        if (currentItem != null) {
            player?.setMediaItem(currentItem)
            player?.prepare()
            player?.play()
        }
    }

    /**
     * Only adds schemes; repeated calls add to the set and never narrow it.
     */
    fun useDrmSchemes(drmSchemesForUse: Set<DrmScheme?>) {
        drmSchemesSet.addAll(drmSchemesForUse)
    }

    /**
     * Changes only the stored preferences. A player that already exists keeps its current selector
     * parameters until it is released and rebuilt.
     */
    fun setExoPlayerDefaultParams(audioLang: String?, subtitleLang: String?) {
        SPlog.d("Track", " audioLang trackSelector $trackSelector ${trackSelector?.parameters} $audioLang $lastSubtitleSelectedIndex subtitlesLang $subtitleLang $lastSubtitleSelectedIndex")
        prefAudioLang = audioLang
        prefSubtitlesLang = subtitleLang
    }

    fun continueVideo() {
        player?.play()
    }

    /**
     * After release, the next playNewVideo builds a new player, track selector, tracker and debug
     * helper.
     */
    fun release() {
        if (player != null) {
            player!!.release()
            player = null
        }
    }

    fun pause() {
        player?.pause()
    }

    fun seekToPosition(position: Long) {
        player?.seekTo(position)
    }

    /**
     * Returns 0 when no player exists; the millisecond Long is cut to Int.
     */
    fun getCurrentPosition(): Int {
        return player?.currentPosition?.toInt() ?: 0
    }

    fun getDuration(): Int {
       return player?.duration?.toInt() ?: 0
    }

    /**
     * The current state is pushed to the new listener before it is stored, so a listener attached
     * mid-playback still gets the present state. refreshMediaListenersMethod takes the listener as
     * a parameter for this reason.
     */
    fun setModelLiveData(mediaListener: MediaListener) {
        if (player != null) {
            refreshMediaListenersMethod(player!!.playWhenReady, player!!.playbackState, mediaListener)
        }
        this.mediaListener = mediaListener
    }

    /**
     * Stops and resets the playlist and position but keeps the player instance, unlike release.
     */
    fun stopWithReset() {
        player?.stop(true)
    }

    fun mute() {
        player?.volume = 0f
    }

    fun unMute() {
        player?.volume = 1f
    }

    /**
     * Returns false when no player exists, since a null volume never equals 0f.
     */
    fun isMute(): Boolean {
        return player?.volume == 0f
    }

    /**
     * Turns off the renderer for the given type rather than removing a selection override. For
     * audio and text it also forgets the last chosen index, so onTracksChanged will not pick that
     * track again. Nothing happens when no renderer of that type has tracks, since the index stays
     * -1.
     */
    fun clearTrackSelection(type: TrackType?) {
        var rendererIndex = -1
        when (type) {
            TrackType.AUDIO -> {
                lastAudioSelectedIndex = null
                rendererIndex = getRendererIndex(C.TRACK_TYPE_AUDIO)
            }
            TrackType.TEXT -> {
                lastSubtitleSelectedIndex = null
                rendererIndex = getRendererIndex(C.TRACK_TYPE_TEXT)
            }
            TrackType.VIDEO -> {
                rendererIndex = getRendererIndex(C.TRACK_TYPE_VIDEO)
            }
            else -> Log.e("ExoPlayer", " Unsupported track type")
        }

        if (rendererIndex != -1) {
            Log.d("LOG", "clearSelectionOverrides ")
            val parametersBuilder = trackSelector!!.buildUponParameters().setRendererDisabled(rendererIndex, true)
            trackSelector!!.setParameters(parametersBuilder)
            // Publishes fresh track lists only when the playback state maps to a domain state.
            convertToDomainState(player?.playbackState)?.let { refreshTracks(it) }
        }
    }

    /**
     * Publishes video, audio and text lists built by fillList, but only when the selector has
     * mapped track info, which gives a non-null rendererCount.
     */
    private fun refreshTracks(state: MediaModel.PlayerState) {
        val rendererCount = trackSelector?.currentMappedTrackInfo?.rendererCount
        val tracksHashMap: HashMap<TrackType, List<Track>> = HashMap<TrackType, List<Track>>()

        rendererCount?.let {
            val videoTrackList: MutableList<Track> = ArrayList<Track>()
            val audioTrackList: MutableList<Track> = ArrayList<Track>()
            val textRackList: MutableList<Track> = ArrayList<Track>()

            tracksHashMap[TrackType.VIDEO] = fillList(C.TRACK_TYPE_VIDEO, videoTrackList)
            tracksHashMap[TrackType.AUDIO] = fillList(C.TRACK_TYPE_AUDIO, audioTrackList)
            tracksHashMap[TrackType.TEXT] = fillList(C.TRACK_TYPE_TEXT, textRackList)
            mediaListener?.refreshMediaModel(state, null, tracksHashMap)
        }
    }

    /**
     * Saved indices take effect on the next onTracksChanged, which selects the matching tracks.
     */
    fun saveLastSelectedTracksData(lastSelectedAudioIndex: String?, lastSelectedSubIndex: String?) {
        lastAudioSelectedIndex = lastSelectedAudioIndex
        lastSubtitleSelectedIndex = lastSelectedSubIndex
    }

    fun getLastSelectedAudioIndex(): String? {
        return lastAudioSelectedIndex
    }

    fun getLastSelectedSubIndex(): String? {
        return lastSubtitleSelectedIndex
    }

    /**
     * Only an ExoTrackWrapper carries the group and track indices needed for an override; other
     * Track types are ignored. It turns the renderer back on, so it also undoes
     * clearTrackSelection. Audio and text choices are remembered for later track changes; video
     * choices are not.
     */
    fun selectTrack(track: Track?) {
        var rendererIndex = -1
        when (track?.trackType) {
            TrackType.AUDIO -> {
                rendererIndex = getRendererIndex(C.TRACK_TYPE_AUDIO)
            }
            TrackType.TEXT -> {
                rendererIndex = getRendererIndex(C.TRACK_TYPE_TEXT)
            }
            TrackType.VIDEO -> {
                rendererIndex = getRendererIndex(C.TRACK_TYPE_VIDEO)
            }
            else -> Log.e("ExoPlayer", " Unsupported track type")
        }

        if (rendererIndex != -1 && track is ExoTrackWrapper) {
            when (track.trackType) {
                TrackType.AUDIO -> lastAudioSelectedIndex = track.uniqueIndex
                TrackType.TEXT -> lastSubtitleSelectedIndex = track.uniqueIndex
                else -> {}
            }
            val selectionOverride = DefaultTrackSelector.SelectionOverride(track.groupIndex, track.trackIndex)
            val rendererDisabled = false
            val mappedTrackInfo = trackSelector!!.currentMappedTrackInfo
            // The override is keyed to this renderer's current track groups, so it applies only
            // while those same groups are mapped.
            val trackGroupArray = mappedTrackInfo!!.getTrackGroups(rendererIndex)

            val parametersBuilder = trackSelector!!.buildUponParameters()
                .setRendererDisabled(rendererIndex, rendererDisabled)
                .setSelectionOverride(rendererIndex, trackGroupArray, selectionOverride)
            trackSelector!!.setParameters(parametersBuilder)
        }
    }

    fun clearTrackSelectionValues() {
        lastAudioSelectedIndex = null
        lastSubtitleSelectedIndex = null
    }

    /**
     * Maps the raw ExoPlayer state through convertToDomainState and forwards it with no message.
     * An unknown state maps to null, and then nothing is logged or sent.
     */
    private fun refreshMediaListenersMethod(playWhenReady: Boolean, playbackState: Int, listeners: MediaListener?) {
        stringBuilder.append("playWhenReady=").append(playWhenReady).append(", playbackState=")
        val state = convertToDomainState(playbackState)
        if (state != null) {
            SPlog.d("Player", stringBuilder.toString())
            when (state) {
                PlayerState.PREPEARING -> {
                    stringBuilder.append(",PREPARING ")
                    SPlog.d("Player", stringBuilder.toString())
                    listeners?.refreshMediaModel(PlayerState.PREPEARING, null)
                }
                PlayerState.IDLE -> {
                    stringBuilder.append(",STATE_IDLE ")
                    SPlog.d("Player", stringBuilder.toString())
                    listeners?.refreshMediaModel(PlayerState.IDLE, null)
                }
                PlayerState.ENDED -> {
                    stringBuilder.append(",STATE_ENDED ")
                    SPlog.d("Player", stringBuilder.toString())
                    listeners?.refreshMediaModel(PlayerState.ENDED, null)
                }
                PlayerState.PLAYING -> {
                    stringBuilder.append(",STATE_READY ")
                    SPlog.d("Player", stringBuilder.toString())
                    listeners?.refreshMediaModel(PlayerState.PLAYING, null)
                }
                PlayerState.STOPPED -> {
                    stringBuilder.append(",STATE_STOPPED ")
                    SPlog.d("Player", stringBuilder.toString())
                    listeners?.refreshMediaModel(PlayerState.STOPPED, null)
                }
                PlayerState.ERROR -> {
                    stringBuilder.append(",STATE_ERROR ")
                    SPlog.d("Player", stringBuilder.toString())
                    listeners?.refreshMediaModel(PlayerState.ERROR, null)
                }
                else -> {}
            }
        }
    }

    /**
     * READY is split by playWhenReady: READY with playWhenReady false becomes STOPPED, and with
     * true it becomes PLAYING. A null or unknown state gives null, and this mapping never produces
     * ERROR.
     */
    private fun convertToDomainState(playbackState: Int?): PlayerState? {
        return when (playbackState) {
            Player.STATE_BUFFERING -> PlayerState.PREPEARING
            Player.STATE_IDLE -> PlayerState.IDLE
            Player.STATE_ENDED -> PlayerState.ENDED
            Player.STATE_READY -> if (player?.playWhenReady == true) PlayerState.PLAYING else PlayerState.STOPPED
            else -> null
        }
    }

    /**
     * Called by WidevineDownloadTracker when a license download ends. It keeps the PSSH key id for
     * later removal, prepares the item if the tracker returned one, and always forwards the
     * DrmResult so mediaListener can handle storage. An error in the result is only printed.
     */
    private val drmDownloadListener: WidevineDownloadTracker.DownloadListener = object : WidevineDownloadTracker.DownloadListener {
        override fun onDownLoaded(startPosition: Long?, mediaItem: MediaItem?, licenseResult: DrmResult) {
            SPlog.d("DRM", " onDownLoaded mediaItem ${mediaItem?.mediaId} licenseResult ${licenseResult.drmPsshKid}")
            lastDrmPsshKId = licenseResult.drmPsshKid
            licenseResult.e?.printStackTrace()
            if (mediaItem != null) {
                prepare(mediaItem, startPosition)
            }
            refreshModel(licenseResult)
        }
    }

    /**
     * Lists every format in every group of the first renderer of the given type, as
     * ExoTrackWrapper objects. It then drops repeated uniqueIndex values and keeps the first. For
     * example, two groups each holding a track with the same uniqueIndex give one entry. With no
     * mapped info or no such renderer, it returns the passed list after emptying it.
     */
    private fun fillList(trackType: Int, trackList: MutableList<Track>): List<Track> {
        val rendererIndex = getRendererIndex(trackType)

        if (trackSelector!!.currentMappedTrackInfo != null && rendererIndex != -1) {
            val mappedTrackInfo = trackSelector!!.currentMappedTrackInfo
            val trackGroups = mappedTrackInfo!!.getTrackGroups(rendererIndex)
            val groupCount = trackGroups.length
            for (groupIndex in 0 until groupCount) {
                val streamCount = trackGroups[groupIndex].length
                for (streamIndex in 0 until streamCount) {
                    val format = trackGroups[groupIndex].getFormat(streamIndex)
                    val exoTrackWrapper = ExoTrackWrapper(format, groupIndex, streamIndex)
                    Log.d("Track", " video exoTrackWrapper lang ${exoTrackWrapper.language} caption ${exoTrackWrapper.caption} ")
                    trackList.add(exoTrackWrapper)
                }
            }

            // drop tracks with a repeated unique index, keeping the first one
            val set = HashSet<Any?>()
            val distinctElements: MutableList<Track> = ArrayList()
            for (track in trackList) {
                if (set.add(track.uniqueIndex)) {
                    distinctElements.add(track)
                }
            }
            return distinctElements.toMutableList()
        } else {
            trackList.clear()
        }

        return trackList
    }

    /**
     * Wraps the key id in a DrmResult and sends it through refreshModel; a null id sends nothing.
     */
    private fun removeDrmLicense(drmInitData: String?) {
        if (drmInitData != null) {
            refreshModel(DrmResult(drmInitData, null, 0, true, null))
        }
    }

    /**
     * The DRM result is dropped when the current playback state does not map, for example when no
     * player exists.
     */
    private fun refreshModel(result: DrmResult) {
        val state = convertToDomainState(player?.playbackState)
        if (state != null) {
            mediaListener?.refreshMediaModel(state, null, null, result)
        }
    }

    // Index of the first renderer with tracks whose type matches the given C.TRACK_TYPE_* value, or -1
    private fun getRendererIndex(type: Int): Int {
        // A renderer of the right type that has no track groups is skipped. The renderer type is
        // read from the player, so -1 is also returned when no player exists.
        val mappedTrackInfo = trackSelector!!.currentMappedTrackInfo ?: return -1
        for (i in 0 until mappedTrackInfo.rendererCount) {
            val trackGroups = mappedTrackInfo.getTrackGroups(i)
            if (trackGroups.length != 0) {
                if (player != null && player!!.getRendererType(i) == type) {
                    return i
                }
            }
        }
        return -1
    }

    /**
     * The only player listener. It updates the debug overlay, forwards states to mediaListener,
     * rebuilds track lists and handles recovery from some errors.
     */
    private val listener: Player.EventListener = object : Player.EventListener {
        override fun onTimelineChanged(timeline: Timeline, reason: Int) {
            SPlog.d("Exo2Pl onTimelineChanged", "")
            // The overlay formats come from the player and can be null before tracks are selected.
            playerVideoFormatTextView?.text = context.resources.getString(R.string.video_format, player?.videoFormat)
            playerVideoCodecTextView?.text = context.resources.getString(R.string.video_codec, player?.videoFormat?.codecs)
            playerAudioCodecTextView?.text = context.resources.getString(R.string.audio_codec, player?.audioFormat)
        }

        override fun onRepeatModeChanged(repeatMode: Int) {}

        override fun onShuffleModeEnabledChanged(shuffleModeEnabled: Boolean) {
            SPlog.d("Exo2Pl onShuffleModeEnabledChanged", "")
        }

        override fun onLoadingChanged(isLoading: Boolean) {
            playerLoadingStateTextView?.text = context.resources.getString(R.string.loading_state, isLoading.toString())
            SPlog.d("Exo2Pl onLoadingChanged", "")
        }

        override fun onPositionDiscontinuity(reason: Int) {
            SPlog.d("Exo2Pl onPositionDiscontinuity", "")
        }

        override fun onSeekProcessed() {
            SPlog.d("Exo2Pl onPlaybackParametersChanged", "")
        }

        // Checks are tried in a fixed order. A behind-live-window error restarts the item. A
        // crypto error while using a stored license removes that license and restarts. A
        // MediaDrmStateException is only sent to Crashlytics and changes no state. Every other
        // error reports ERROR and shows the type on the overlay.
        override fun onPlayerError(error: ExoPlaybackException) {
            SPlog.d("ExoPlayer", " player error $error")
            if (isBehindLiveWindow(error)) {
                SPlog.d("DRM", "isBehindLiveWindow")
                reprepare()
            } else if (isStoredLicenseError(error)) {
                SPlog.d("DRM", "isStoredLicenseError")
                removeDrmLicense(lastDrmPsshKId)
                reprepare()
            } else if (isDeepDrmError(error)) {
                FirebaseCrashlytics.getInstance().recordException(error)
                SPlog.d("DRM", "isDrmError")
            } else {
                mediaListener?.refreshMediaModel(MediaModel.PlayerState.ERROR, null)
                val errorString = when (error.type) {
                    ExoPlaybackException.TYPE_SOURCE -> "TYPE_SOURCE"
                    ExoPlaybackException.TYPE_RENDERER -> "TYPE_RENDERER"
                    ExoPlaybackException.TYPE_REMOTE -> "TYPE_REMOTE"
                    else -> "TYPE_UNEXPECTED"
                }

                exceptionTextView?.text = context.resources.getString(R.string.exceprion_text, errorString, error.message)
                val exceptionEventText = context.resources.getString(R.string.exceprion_text, errorString, error.message)
                QAUtils.CrashLoggerUtils.log(exceptionEventText)
            }
        }

        // Every change updates the overlay state text and goes through refreshMediaListenersMethod
        // to mediaListener.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            SPlog.d("Exo2Pl onPlayerStateChanged", "")
            val stateString = when (playbackState) {
                Player.STATE_IDLE -> "STATE_IDLE"
                Player.STATE_BUFFERING -> "STATE_BUFFERING"
                Player.STATE_READY -> "STATE_READY"
                Player.STATE_ENDED -> "STATE_ENDED"
                else -> ""
            }
            playerStateTextView?.text = context.resources.getString(R.string.state_text, stateString)
            refreshMediaListenersMethod(playWhenReady, playbackState, mediaListener)
        }


        override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
            // Wraps the selected format with indices 0 and 0, only to compare its uniqueIndex.
            // Callers check first that the renderer index is not -1.
            fun getSelectedTrack(trackType: Int): ExoTrackWrapper {
                val selection: TrackSelection? = trackSelections.get(getRendererIndex(trackType))
                val format = (selection as? ExoTrackSelection)?.selectedFormat
                return ExoTrackWrapper(format, 0, 0)
            }
            SPlog.d("Track", " prefered ${trackSelector?.parameters?.preferredAudioLanguages} ${trackSelector?.parameters?.preferredTextLanguages} ")
            val listVideo: MutableList<Track> = ArrayList()
            val listAudio: MutableList<Track> = ArrayList()
            val listSubs: MutableList<Track> = ArrayList()

            val tracksHashMap: HashMap<TrackType, List<Track>> = HashMap<TrackType, List<Track>>()

            val videoTracks = fillList(C.TRACK_TYPE_VIDEO, listVideo)
            val audioTracks = fillList(C.TRACK_TYPE_AUDIO, listAudio)
            val subsTracks = fillList(C.TRACK_TYPE_TEXT, listSubs)
            tracksHashMap[TrackType.VIDEO] = videoTracks
            tracksHashMap[TrackType.AUDIO] = audioTracks
            tracksHashMap[TrackType.TEXT] = subsTracks

            Log.d("Track", " video ${tracksHashMap[TrackType.VIDEO]?.size} audio ${tracksHashMap[TrackType.AUDIO]?.size} text ${tracksHashMap[TrackType.TEXT]?.size} ")
            subsTracks.forEachIndexed { index, track ->
                Log.d("Track", " text Track $index ${track.uniqueIndex}")
            }
            audioTracks.forEachIndexed { index, track ->
                Log.d("Track", " audio Track $index ${track.uniqueIndex}")
            }
            if (getRendererIndex(C.TRACK_TYPE_AUDIO) != -1) {
                val selectedWrapper = getSelectedTrack(C.TRACK_TYPE_AUDIO)
                Log.d("Track", " selected audio Track ${selectedWrapper.uniqueIndex} $lastAudioSelectedIndex")
                // When a last choice is saved and found, it is marked and applied through
                // selectTrack unless already selected. Otherwise the track matching ExoPlayer's
                // current selection is marked. An index that is saved but not found in the list
                // marks nothing.
                if (!tracksHashMap[TrackType.AUDIO].isNullOrEmpty() && !lastAudioSelectedIndex.isNullOrEmpty()) {
                    tracksHashMap[TrackType.AUDIO]?.firstOrNull { it is ExoTrackWrapper && it.uniqueIndex == lastAudioSelectedIndex }?.let {
                        if (!it.isSelected) {
                            it.isSelected = true
                            selectTrack(it)
                        }
                    }
                } else {
                    (tracksHashMap[TrackType.AUDIO]?.firstOrNull { it is ExoTrackWrapper && it.uniqueIndex == selectedWrapper.uniqueIndex })?.isSelected = true
                }
            }

            if (getRendererIndex(C.TRACK_TYPE_TEXT) != -1) {
                val selectedWrapper = getSelectedTrack(C.TRACK_TYPE_TEXT)
                Log.d("Track", " selected text Track ${selectedWrapper.uniqueIndex} $lastSubtitleSelectedIndex")
                if (!tracksHashMap[TrackType.TEXT].isNullOrEmpty() && !lastSubtitleSelectedIndex.isNullOrEmpty()) {
                    tracksHashMap[TrackType.TEXT]?.firstOrNull { it is ExoTrackWrapper && it.uniqueIndex == lastSubtitleSelectedIndex }?.let {
                        if (!it.isSelected) {
                            it.isSelected = true
                            selectTrack(it)
                        }
                    }
                } else {
                    (tracksHashMap[TrackType.TEXT]?.firstOrNull { it is ExoTrackWrapper && it.uniqueIndex == selectedWrapper.uniqueIndex })?.isSelected = true
                }
            }

            val currentState = convertToDomainState(player?.playbackState)
            // Lists are published from here only when video tracks exist and the state maps to a
            // domain state.
            if (videoTracks.isNotEmpty() && currentState != null) {
                mediaListener?.refreshMediaModel(currentState, null, tracksHashMap)
            }

            // Non-DASH Widevine streams get their license once DRM init data shows up in the tracks
            val mediaItem = player?.currentMediaItem?.playbackProperties
            // Only the first format with DRM init data on an item with no stored key set id and a
            // Widevine scheme starts a download. The flag plus break end both loops after that one
            // request.
            if (mediaItem != null && Util.inferContentType(mediaItem.uri) != C.TYPE_DASH) {
                var exoTrackNonDashInLoop = true
                var i = 0
                while (i < trackGroups.length && exoTrackNonDashInLoop) {
                    val trackGroup: TrackGroup = trackGroups[i]

                    for (j in 0 until trackGroup.length) {
                        val format: Format = trackGroup.getFormat(j)
                        Log.d("DH", " format " + format.drmInitData + " ")
                        if (format.drmInitData != null) {
                            val keySetId = player?.currentMediaItem?.playbackProperties?.drmConfiguration?.keySetId
                            if (keySetId == null) {
                                val mediaItemForDrm = player?.currentMediaItem
                                val scheme = mediaItemForDrm?.playbackProperties?.drmConfiguration?.uuid
                                if (mediaItemForDrm != null && scheme != null && scheme == C.WIDEVINE_UUID) {
                                    widevineDownloadTracker?.startWidevineDownloadNonDash(null, mediaItemForDrm, format, drmKeySetIdStorage)
                                    exoTrackNonDashInLoop = false
                                    break
                                }
                            }
                        }
                    }
                    i++
                }
            }
        }

        // The type is checked first, because sourceException is only available for TYPE_SOURCE
        // errors.
        private fun isDeepDrmError(e: ExoPlaybackException): Boolean {
            if (e.type != ExoPlaybackException.TYPE_SOURCE) {
                return false
            }
            return e.sourceException.cause is MediaDrm.MediaDrmStateException
        }

        private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
            if (e.type != ExoPlaybackException.TYPE_SOURCE) {
                return false
            }
            return e.sourceException is BehindLiveWindowException
        }

        // A crypto error counts as a stored-license failure only when the current item was built
        // with a key set id, meaning its license came from storage rather than a live request.
        private fun isStoredLicenseError(e: ExoPlaybackException): Boolean {
            if (e.type != ExoPlaybackException.TYPE_RENDERER) {
                return false
            }
            try {
                val rendererException = e.rendererException
                if (rendererException is MediaCodec.CryptoException) {
                    val keySetId = player?.currentMediaItem?.playbackProperties?.drmConfiguration?.keySetId != null
                    if (keySetId) {
                        Log.d("DRM", " isStoredLicense = " + true + " ")
                    } else {
                        Log.d("DRM", " isStoredLicense = " + false + " ")
                    }
                    return keySetId
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return false
        }
    }

    private val analyticslistener: AnalyticsListener = object : AnalyticsListener {}

    /**
     * The data source is created only to check that the HTTP factory exists. The tracker does the
     * download and returns through drmDownloadListener, which prepares playback. This needs
     * drmKeySetIdStorage to be set.
     */
    private fun downloadDashLicense(licenseUri: Uri, streamUri: String, headers: Map<String, String>?, startPosition: Long?) {
        val dataSource = httpDataSourceFactory?.createDataSource()
        if (dataSource != null) {
            widevineDownloadTracker?.startWidevineDownloadDash(licenseUri, httpDataSourceFactory!!, streamUri, headers, startPosition, drmKeySetIdStorage!!)
        }
    }

    /**
     * Builds the DRM item first. When the entity has a persistent key id and isLicenseValid
     * confirms it against the license URL, that key id is attached as the key set id. Otherwise
     * the license is requested online during playback.
     */
    private fun createNonDasNonWidevineMediaItemAndCheckLicense(uri: Uri, drmSchemaUuid: UUID?, licenseUrl: String?, drmEntity: DrmEntity): MediaItem {
        var mediaItem = createMediaItem(uri, drmSchemaUuid, licenseUrl, drmEntity)
        val keyId = drmEntity.drmPersistent?.keyId
        if (keyId != null) {
            val isDrmLicenseValid = WidevineDownloadTracker.isLicenseValid(licenseUrl ?: "", keyId, httpDataSourceFactory!!)
            if (isDrmLicenseValid) {
                mediaItem = mediaItem.buildUpon().setDrmKeySetId(keyId).build()
            }
        }
        return mediaItem
    }

    /**
     * DRM fields are set only when both the scheme UUID and the entity are present; otherwise a
     * clear item with only the URI is returned.
     */
    private fun createMediaItem(uri: Uri, drmSchemaUuid: UUID?, licenseUrl: String?, drmEntity: DrmEntity?): MediaItem {
        val builder = MediaItem.Builder()
        builder.setUri(uri)
        if (drmSchemaUuid != null && drmEntity != null) {
            builder.setDrmUuid(drmSchemaUuid).setDrmLicenseUri(licenseUrl).setDrmLicenseRequestHeaders(drmEntity.headers)
        }
        return builder.build()
    }
}
