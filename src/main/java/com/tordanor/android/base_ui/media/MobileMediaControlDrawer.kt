/*
 * Draws and drives a mobile video player's control overlay. It inflates one layout, wires the
 * buttons, seek bars, tap gesture, cast button and track lists, and passes user actions to a
 * ControlEventListener. Every visual input lives in one MediaControlDrawerState. Each public
 * change method updates a field and calls redrawControl, which repaints the whole overlay from
 * that state in a fixed order, so later steps override earlier ones. Two Runnables posted on
 * controllerFrame read the same state: videoProgressDrawer refreshes progress once a second while
 * playing, and hideControl hides the overlay five seconds after the last interaction.
 */
package com.tordanor.android.base_ui.media

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Build
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.mediarouter.app.MediaRouteButton
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.cast.MediaStatus
import com.google.android.gms.cast.framework.CastButtonFactory
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.subtitles.MediaTracksAdapter
import com.tordanor.android.base_ui.media.subtitles.MobileTracksViewHolder
import com.tordanor.android.base_ui.utils.getColorFromAttr
import kotlin.math.abs

/**
 * Owns the overlay view tree. The container is used only to inflate, with attachToRoot false, so
 * whoever creates the drawer must add controllerFrame to a parent. mediaDataHolder is read on
 * every redraw and progress tick; while it is null, no positions or durations are drawn.
 */
class MobileMediaControlDrawer(container: ViewGroup, var mediaDataHolder: MediaDataHolder?) {

    /**
     * Period in milliseconds between progress refreshes, passed straight to postDelayed by
     * startVideoProgressDrawing.
     */
    private var progressUpdateTimeInterval: Long = 1000L
    /**
     * Quiet time after the last seek step before the chosen position is committed. Each new drag
     * or jump step cancels and reposts the commit, so a burst of steps reports one final position.
     */
    private var seekBarShowingDelay: Long = 1000L
    @get:JvmName("controlEventListenerValue")
    @set:JvmName("setControlEventListenerValue")
    var controlEventListener: ControlEventListener? = null

    // Java-style accessors, as several screens call them.
    fun getControllerFrame() = controllerFrame
    fun getDescriptionContainer() = descriptionContainer
    fun getDescriptionLeftImgView() = descriptionLeftImgView
    fun getGestureDetector() = gestureDetector
    fun getControlEventListener() = controlEventListener
    fun setControlEventListener(listener: ControlEventListener?) {
        controlEventListener = listener
    }
    /**
     * Set through setupLiveModeStyle and read by drawLiveState on the next redraw. When false,
     * LIVE mode hides the seek bar and the jump buttons.
     */
    private var isChannelLiveRewindPossible: Boolean = false
    /**
     * Bounds from setProgressBounds for the live modes. The left time label shows minValue plus
     * the current position, and the right label shows maxValue. When minValue is zero or negative,
     * both labels fall back to the absent-time text.
     */
    private var minValue: Long = 0
    private var maxValue: Long = 0

    companion object {
        const val TAG = "MediaControlDr"
    }

    /**
     * Selects how the progress area is drawn. LIVE shows a live indicator and an optional seek
     * bar. ON_DEMAND seeks freely from 0 to the duration. LIVE_REWIND seeks inside a window, with
     * the secondary progress marking the playing point.
     */
    enum class MediaControlFeatureMode { LIVE, ON_DEMAND, LIVE_REWIND }

    /**
     * Player phase given to changeMediaState. Each value picks a branch in redrawControl that sets
     * the play, pause and jump buttons.
     */
    enum class MediaControlsState { IDLE, PREPARING, PLAYING, STOPPED, ERROR, ENDED }

    /**
     * REMOTE means playback is cast. The overlay then stays visible, shows the cast tip instead of
     * local progress, and never auto-hides.
     */
    enum class PlaybackLocation { LOCAL, REMOTE }

    /**
     * Mutable holder of every input redrawControl reads. The drawer keeps one private instance
     * that only its own methods change, and callers get copies.
     */
    class MediaControlDrawerState(
            var mediaControlsState: MediaControlsState,
            var isControlVisibility: Boolean,
            @get:JvmName("isNormalScreenValue") var isNormalScreen: Boolean,
            var isSoundEnabled: Boolean,
            var isDrawerGestureBlocked: Boolean = false,
            var mediaControlFeatureMode: MediaControlFeatureMode = MediaControlFeatureMode.ON_DEMAND,
            var controlHidingIsEnabled: Boolean = true,
            var tracksMap: HashMap<TrackType, List<Track>>?,
            var playbackLocation: PlaybackLocation
    ) {
        fun isNormalScreen() = isNormalScreen
    }

    /**
     * Only acts while hiding is enabled. If the settings panel is open, the visibility flag is
     * left true so the controls stay up, but the overlay is still redrawn. In that case no new
     * hide is scheduled until the next tap or seek.
     */
    private val hideControl = Runnable {
        if (currentState.controlHidingIsEnabled) {
            if (settingsLayout.visibility != View.VISIBLE) {
                currentState.isControlVisibility = false
            }
            redrawControl()
        }
    }

    /**
     * Only drags by the user reach changeSeekProgress. Progress that drawPlayingState sets in code
     * arrives with fromUser false, so the periodic redraw never feeds back into a seek.
     */
    private val onSeekBarChangeListener = object : SeekBar.OnSeekBarChangeListener {

        override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
            if (fromUser) changeSeekProgress(progress)
        }

        override fun onStartTrackingTouch(seekBar: SeekBar) {
            SPlog.d(TAG, "onStartTrackingTouch ")
            controlEventListener?.onStartTrackingTouch()
        }

        override fun onStopTrackingTouch(seekBar: SeekBar) {
            SPlog.d(TAG, "onStopTrackingTouch ")
        }
    }

    /**
     * Commits a seek once the delay runs out. Clearing isActivated lets drawPlayingState move the
     * seek bar again. In live modes the chosen point goes to secondaryProgress, because the
     * primary progress there tracks the live edge. The final seek bar value is then reported to
     * the listener.
     */
    private val actionAfterUserSeekingFinish = Runnable {
        seekBar.isActivated = false
        hintRewindTv.visibility = View.INVISIBLE
        if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.ON_DEMAND) {
            progressBar.secondaryProgress = seekBar.progress
        } else {
            progressBar.progress = seekBar.progress
        }
        controlEventListener?.onUserSeekNavigationFinished(seekBar.progress.toLong())
    }

    /**
     * Self-rescheduling tick that re-posts itself after every run, so it keeps going until
     * stopVideoProgressDrawing removes it. In LIVE_REWIND with no condition, or with both position
     * and duration at 0, it notifies the listener instead of drawing. Otherwise it draws only
     * while the controls are visible and the state is PLAYING.
     */
    private val videoProgressDrawer = object : Runnable {
        override fun run() {
            val state = mediaDataHolder?.currentMediaCondition
            if (
                    currentState.mediaControlFeatureMode == MediaControlFeatureMode.LIVE_REWIND
                    && (state == null || state.currentPosition == 0L && state.duration == 0L)
            ) {
                controlEventListener?.onShowingLRewindTimeProgressIsFull()
            } else if (mediaDataHolder != null && currentState.isControlVisibility && currentState.mediaControlsState == MediaControlsState.PLAYING) {
                drawPlayingState()
            }
            startVideoProgressDrawing()
        }
    }

    /**
     * Initial state: idle, controls hidden, normal screen, sound on, no tracks, local playback.
     */
    private var currentState =
            MediaControlDrawerState(mediaControlsState = MediaControlsState.IDLE, isControlVisibility = false, isNormalScreen = true, isSoundEnabled = true, tracksMap = null, playbackLocation = PlaybackLocation.LOCAL)

    /**
     * Returns a fresh object with every field copied, so changes a caller makes do not reach the
     * drawer. The tracksMap reference itself is shared, not copied.
     */
    val mediaControlDrawerState: MediaControlDrawerState
        @JvmName("mediaControlDrawerStateValue") get() = getMediaControlDrawerState()

    fun getMediaControlDrawerState(): MediaControlDrawerState {
        return MediaControlDrawerState(
                mediaControlsState = currentState.mediaControlsState,
                isControlVisibility = currentState.isControlVisibility,
                isNormalScreen = currentState.isNormalScreen,
                isSoundEnabled = currentState.isSoundEnabled,
                isDrawerGestureBlocked = currentState.isDrawerGestureBlocked,
                mediaControlFeatureMode = currentState.mediaControlFeatureMode,
                controlHidingIsEnabled = currentState.controlHidingIsEnabled,
                tracksMap = currentState.tracksMap,
                playbackLocation = currentState.playbackLocation
        )
    }

    /* Controls */
    @get:JvmName("controllerFrameValue")
    val controllerFrame: ConstraintLayout
    val frontOffAllContainerExceptChevrons: View

    //cast
    private val castTip: View
    /**
     * Cast tip views. Each piece of text exists in a portrait and a landscape variant, and
     * setCastTipVisibility shows one of them.
     */
    private val castBG: View
    private val castTitle: AppCompatTextView
    private val castTitleLand: AppCompatTextView
    private val castTipContentPortrait: View
    private val castTipContentLand: View
    private val castStatusTitle: AppCompatTextView
    private val castStatusTitleLand: AppCompatTextView

    // description layout
    @get:JvmName("descriptionContainerValue")
    val descriptionContainer: ViewGroup
    val backBtn: ImageView
    private val playBtn: View
    private val pauseBtn: View
    private val fullScreenEnableBtn: View
    private val fullScreenDisableBtn: View
    private val indicatorLive: ImageView
    private val indicatorLiveTVBtn: View
    private val indicatorRewindTv: TextView
    private val hintRewindTv: TextView
    private val leftTimeTv: TextView
    private val rightTimeTv: TextView

    //route
    private val leftChevron: AppCompatImageView
    private val mediaRouteButton: MediaRouteButton
    private val rightChevron: AppCompatImageView
    private val volumeDisabledBtn: View
    private val volumeEnabledBtn: View
    private val settingsButton: View
    /**
     * Panel holding the subtitle and audio track lists. While it is visible, hideControl keeps the
     * controls on screen.
     */
    private val settingsLayout: ConstraintLayout
    private val settingsSubtitlesBtn: AppCompatButton
    private val settingsAudioBtn: AppCompatButton
    private val settingsSubtitlesLayout: RecyclerView
    private val settingsAudioLayout: RecyclerView
    private val settingsIndicator: View
    private var mediaSubtitlesAdapter: MediaTracksAdapter? = null
    private var mediaAudioTracksAdapter: MediaTracksAdapter? = null
    /**
     * Reused by moveToSubtitles and moveToAudio, which clone the panel's current constraints into
     * it before moving the tab indicator.
     */
    private val constraintSet: ConstraintSet
    private var settingsNoAudioTracks: AppCompatTextView
    private var settingsNoSubtitlesTracks: AppCompatTextView

    /* seekbars */
    private val seekBar: SeekBar
    /**
     * Nullable because the layout may lack these buttons. Every use goes through a safe call.
     */
    private val forwardBtn: View?
    private val rewindBtn: View?
    private val progressBar: SeekBar

    /**
     * Localised cast player status labels, read once from the overlay's context and chosen by
     * setupCastStatusName.
     */
    private val CAST_PLAYER_STATE_IDLE: String
    private val CAST_PLAYER_STATE_PLAYING: String
    private val CAST_PLAYER_STATE_PAUSED: String
    private val CAST_PLAYER_STATE_BUFFERING: String
    private val CAST_PLAYER_STATE_LOADING: String
    @get:JvmName("descriptionLeftImgViewValue")
    val descriptionLeftImgView: AppCompatImageView

    /* Settings tracks */
    private lateinit var itemSubtitlesClickListener: View.OnClickListener
    private lateinit var itemAudioClickListener: View.OnClickListener

    private val SWIPE_DISTANCE_THRESHOLD = 100
    private val SWIPE_VELOCITY_THRESHOLD = 100

    /**
     * Only onDown is handled. The detector is not attached to a view here, so the owner must pass
     * touch events to it through onTouchEvent.
     */
    @get:JvmName("gestureDetectorValue")
    val gestureDetector: GestureDetector

    init {
        // The cast requires the layout's root to be a ConstraintLayout. Passing the container
        // without attaching it only supplies the layout parameters.
        controllerFrame = LayoutInflater.from(container.context).inflate(R.layout.mobile_media_default_player_control, container, false) as ConstraintLayout
        frontOffAllContainerExceptChevrons = controllerFrame.findViewById<View>(R.id.mobile_media_front_of_all_container_except_left_right)
        //cast
        castTip = controllerFrame.findViewById<View>(R.id.mobile_cast_tip)
        castBG = controllerFrame.findViewById<View>(R.id.chromecast_bg)
        castTitle = controllerFrame.findViewById<AppCompatTextView>(R.id.mobile_cast_tip_top_start_line)
        castTitleLand = controllerFrame.findViewById<AppCompatTextView>(R.id.mobile_cast_tip_top_start_line_land)
        castTipContentPortrait = controllerFrame.findViewById<View>(R.id.mobile_media_drawer_cast_tip_content_portrait)
        castTipContentLand = controllerFrame.findViewById<View>(R.id.mobile_media_drawer_cast_tip_content_landscape)
        castStatusTitle = controllerFrame.findViewById<AppCompatTextView>(R.id.mobile_cast_tip_top_end_line)
        castStatusTitleLand = controllerFrame.findViewById<AppCompatTextView>(R.id.mobile_cast_tip_top_end_line_land)

        // description layout
        descriptionContainer = controllerFrame.findViewById<ViewGroup>(R.id.mobile_media_description_container)
        backBtn = controllerFrame.findViewById<ImageView>(R.id.mobile_media_description_back_btn)
        playBtn = controllerFrame.findViewById<View>(R.id.mobile_media_play_btn)
        pauseBtn = controllerFrame.findViewById<View>(R.id.mobile_media_pause_btn)
        fullScreenEnableBtn = controllerFrame.findViewById<View>(R.id.mobile_media_full_screen_enable_btn)
        fullScreenDisableBtn = controllerFrame.findViewById<View>(R.id.mobile_media_full_screen_disable_btn)
        indicatorLive = controllerFrame.findViewById<ImageView>(R.id.media_live_indicator)
        indicatorLiveTVBtn = controllerFrame.findViewById<View>(R.id.media_live_indicator_tv)
        indicatorRewindTv = controllerFrame.findViewById<TextView>(R.id.media_live_rewind_indicator_tv)
        hintRewindTv = controllerFrame.findViewById<TextView>(R.id.media_live_rewind_hint_tv)
        leftTimeTv = controllerFrame.findViewById<TextView>(R.id.media_left_time_block)
        rightTimeTv = controllerFrame.findViewById<TextView>(R.id.media_right_time_block)
        leftChevron = controllerFrame.findViewById<AppCompatImageView>(R.id.mobile_media_chevron_left_btn)
        mediaRouteButton = controllerFrame.findViewById<MediaRouteButton>(R.id.media_route_button)
        rightChevron = controllerFrame.findViewById<AppCompatImageView>(R.id.mobile_media_chevron_right_btn)
        volumeDisabledBtn = controllerFrame.findViewById<View>(R.id.mobile_media_volume_disabled_btn)
        volumeEnabledBtn = controllerFrame.findViewById<View>(R.id.mobile_media_volume_enabled_btn)
        settingsButton = controllerFrame.findViewById<View>(R.id.mobile_media_settings_enabled_btn)
        settingsLayout = controllerFrame.findViewById<ConstraintLayout>(R.id.mobile_media_settings_layout)
        settingsSubtitlesBtn = controllerFrame.findViewById<AppCompatButton>(R.id.mobile_media_settings_subtitles_btn)
        settingsAudioBtn = controllerFrame.findViewById<AppCompatButton>(R.id.mobile_media_settings_audio_btn)
        settingsSubtitlesLayout = controllerFrame.findViewById<RecyclerView>(R.id.mobile_media_subtitles_list)
        settingsAudioLayout = controllerFrame.findViewById<RecyclerView>(R.id.mobile_media_audio_list)
        settingsIndicator = controllerFrame.findViewById<View>(R.id.mobile_subtitles_selector)
        constraintSet = ConstraintSet()
        settingsNoAudioTracks = controllerFrame.findViewById<AppCompatTextView>(R.id.mobile_media_no_audio)
        settingsNoSubtitlesTracks = controllerFrame.findViewById<AppCompatTextView>(R.id.mobile_media_no_subtitles)

        /* seekbars */
        seekBar = controllerFrame.findViewById<SeekBar>(R.id.media_seek_bar)
        forwardBtn = controllerFrame.findViewById<View>(R.id.mobile_media_forward_btn)
        rewindBtn = controllerFrame.findViewById<View>(R.id.mobile_media_rewind_btn)
        progressBar = controllerFrame.findViewById<SeekBar>(R.id.media_progress)

        // Resolved at construction, so the labels keep the locale of the context active at that
        // moment.
        CAST_PLAYER_STATE_IDLE = controllerFrame.context.getString(R.string.mobile_cast_tip_top_tv_idle_end_text)
        CAST_PLAYER_STATE_PLAYING = controllerFrame.context.getString(R.string.mobile_cast_tip_top_tv_playing_end_text)
        CAST_PLAYER_STATE_PAUSED = controllerFrame.context.getString(R.string.mobile_cast_tip_top_tv_paused_end_text)
        CAST_PLAYER_STATE_BUFFERING = controllerFrame.context.getString(R.string.mobile_cast_tip_top_tv_buffering_end_text)
        CAST_PLAYER_STATE_LOADING = controllerFrame.context.getString(R.string.mobile_cast_tip_top_tv_loading_end_text)
        descriptionLeftImgView = controllerFrame.findViewById<AppCompatImageView>(R.id.mobile_media_description_left_img)

        gestureDetector = GestureDetector(controllerFrame.context,
                object : GestureDetector.SimpleOnGestureListener() {

                    // A touch closes the settings panel. It then either restarts the hide timer,
                    // if the controls are up, or reveals them. It returns true even while gestures
                    // are blocked, so the detector keeps treating the touch as handled.
                    override fun onDown(e: MotionEvent?): Boolean {
                        if (!currentState.isDrawerGestureBlocked) {
                            settingsLayout.visibility = View.GONE
                            if (currentState.isControlVisibility) {
                                restartControlHiding()
                            } else {
                                showMediaControl()
                            }
                        }
                        return true
                    }
                })
        // The application context must be the app class for this cast to succeed. The route button
        // is shown only when the system provider reports casting as enabled.
        val appTordanor = controllerFrame.context.applicationContext as AppTordanor
        if (appTordanor.getAppSystemProvider().isChromeCastOn()) mediaRouteButton.visibility = View.VISIBLE
        else mediaRouteButton.visibility = View.GONE

        leftChevron.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                prevItem()
            }
        })

        rightChevron.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                nextItem()
            }
        })

        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener)

        // Binds the route button to the Cast framework, so tapping it opens the device chooser.
        CastButtonFactory.setUpMediaRouteButton(controllerFrame.context, mediaRouteButton)

        // init /* Controls */
        fullScreenEnableBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                controlEventListener?.onFullScreen()
            }
        })
        fullScreenDisableBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                controlEventListener?.onSmallScreen()
            }
        })
        backBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                controlEventListener?.onSmallScreen()
            }
        })
        playBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changePlayPauseState()
            }
        })
        pauseBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changePlayPauseState()
            }
        })

        // Jumps go through the same debounced path as dragging, 30000 seek bar units from the
        // thumb. In ON_DEMAND a rewind from 10000 asks for -20000 and is clamped to 0. In live
        // modes a forward jump is capped at the live edge.
        forwardBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changeSeekProgress(seekBar.progress + 30000)
            }
        })
        rewindBtn?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                changeSeekProgress(seekBar.progress - 30000)
            }
        })

        volumeEnabledBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                controlEventListener?.onVolumeDisable()
            }
        })
        volumeDisabledBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                controlEventListener?.onVolumeEnable()
            }
        })

        settingsButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSettingsLayout()
            }
        })

        // Must run last in init, because it uses the settings views and constraintSet assigned
        // above.
        subtitlesPrepare()
    }

    /**
     * After the listener switches item, the chevrons' enabled state is queried again and the
     * settings panel is closed.
     */
    private fun nextItem() {
        controlEventListener?.onNext()
        isLeftRightButtonEnabled()
        settingsLayout.visibility = View.GONE
    }

    private fun prevItem() {
        controlEventListener?.onPrevious()
        isLeftRightButtonEnabled()
        settingsLayout.visibility = View.GONE
    }

    /**
     * Empties both track lists and hides the settings button and panel. The button comes back only
     * through switchSettingsBtnVisibility, once tracks are loaded again.
     */
    fun setDefaultValuesForSettings() {
        mediaAudioTracksAdapter?.clear()
        mediaSubtitlesAdapter?.clear()
        settingsButton.visibility = View.GONE
        settingsLayout.visibility = View.GONE
    }

    /**
     * Runs once from init. Its first call to setDefaultValuesForSettings clears nothing, because
     * the adapters do not exist yet; it only hides the settings views. It ends with the subtitles
     * tab selected.
     */
    private fun subtitlesPrepare() {
        setDefaultValuesForSettings()
        settingsSubtitlesBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showSubtitlesTracksLayout()
            }
        })
        settingsAudioBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showAudioTracksLayout()
            }
        })

        settingsSubtitlesLayout.layoutManager = LinearLayoutManager(controllerFrame.context, RecyclerView.VERTICAL, false)
        // Finds the row that was clicked through its view holder. A track with a null or empty
        // uniqueIndex, or a missing track, is reported as null.
        itemSubtitlesClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                val holder = settingsSubtitlesLayout.findContainingViewHolder(v!!) as MobileTracksViewHolder
                val track = holder.track
                if (track != null && !track.uniqueIndex.isNullOrEmpty()) {
                    controlEventListener?.onSubtitlesTrackSelected(track)
                } else {
                    controlEventListener?.onSubtitlesTrackSelected(null)
                }
            }
        }
        mediaSubtitlesAdapter = MediaTracksAdapter(itemSubtitlesClickListener, false)
        settingsSubtitlesLayout.adapter = mediaSubtitlesAdapter

        settingsAudioLayout.layoutManager = LinearLayoutManager(controllerFrame.context, RecyclerView.VERTICAL, false)
        // Same resolution as the subtitle rows: a row without a usable uniqueIndex reports null to
        // onAudioTrackSelected.
        itemAudioClickListener = object : View.OnClickListener {
            override fun onClick(v: View?) {
                val holder = settingsAudioLayout.findContainingViewHolder(v!!) as MobileTracksViewHolder
                val track = holder.track
                if (track != null && !track.uniqueIndex.isNullOrEmpty()) {
                    controlEventListener?.onAudioTrackSelected(track)
                } else {
                    controlEventListener?.onAudioTrackSelected(null)
                }
            }
        }
        mediaAudioTracksAdapter = MediaTracksAdapter(itemAudioClickListener, false)
        settingsAudioLayout.adapter = mediaAudioTracksAdapter
        showSubtitlesTracksLayout()
    }

    /**
     * Moves the tab indicator under the subtitles button by anchoring both of its side edges to
     * that button. Cloning first keeps every other constraint in the panel as it is.
     */
    private fun moveToSubtitles() {
        constraintSet.clone(settingsLayout)
        constraintSet.clear(settingsIndicator.id, ConstraintSet.LEFT)
        constraintSet.clear(settingsIndicator.id, ConstraintSet.RIGHT)
        constraintSet.connect(settingsIndicator.id, ConstraintSet.RIGHT, settingsSubtitlesBtn.id, ConstraintSet.RIGHT)
        constraintSet.connect(settingsIndicator.id, ConstraintSet.LEFT, settingsSubtitlesBtn.id, ConstraintSet.LEFT)
        constraintSet.applyTo(settingsLayout)
    }

    /**
     * Same move as moveToSubtitles, but the indicator is anchored under the audio button.
     */
    private fun moveToAudio() {
        constraintSet.clone(settingsLayout)
        constraintSet.clear(settingsIndicator.id, ConstraintSet.LEFT)
        constraintSet.clear(settingsIndicator.id, ConstraintSet.RIGHT)
        constraintSet.connect(settingsIndicator.id, ConstraintSet.RIGHT, settingsAudioBtn.id, ConstraintSet.RIGHT)
        constraintSet.connect(settingsIndicator.id, ConstraintSet.LEFT, settingsAudioBtn.id, ConstraintSet.LEFT)
        constraintSet.applyTo(settingsLayout)
    }

    /**
     * Hides both the button and the panel on a small phone in normal screen, or when there is
     * nothing to choose. Example: 0 subtitles and 0 audio rows gives hidden; 1 subtitle row gives
     * shown, unless the small-phone rule applies. loadTracks never loads a single audio track, so
     * audioCount is 0 or at least 2.
     */
    private fun switchSettingsBtnVisibility() {
        var subtitleCount = mediaSubtitlesAdapter?.itemCount ?: 0
        var audioCount = mediaAudioTracksAdapter?.itemCount ?: 0
        val isPhoneSmall = controllerFrame.context.resources.getBoolean(R.bool.is_phone_less_then_600dp)
        if (
                currentState.isNormalScreen && isPhoneSmall
                || subtitleCount == 0 && audioCount <= 1
        ) {
            settingsLayout.visibility = View.GONE
            settingsButton.visibility = View.GONE
        } else {
            settingsButton.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the "no subtitles" text exactly when the subtitle adapter holds no rows.
     */
    private fun switchSubtitlesBetweenListAndNoTitle() {
        var subtitleCount = mediaSubtitlesAdapter?.itemCount ?: 0
        if (subtitleCount > 0) {
            settingsNoSubtitlesTracks.visibility = View.GONE
        } else {
            settingsNoSubtitlesTracks.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the "no audio" text exactly when the audio adapter holds no rows, which includes a
     * source with only one audio track.
     */
    private fun switchAudioBetweenListAndNoTitle() {
        var audioCount = mediaAudioTracksAdapter?.itemCount ?: 0
        if (audioCount > 0) {
            settingsNoAudioTracks.visibility = View.GONE
        } else {
            settingsNoAudioTracks.visibility = View.VISIBLE
        }
    }

    /**
     * Shows the subtitle tab. It hides the other tab's list and its empty text, so only one tab's
     * content is ever visible.
     */
    private fun showSubtitlesTracksLayout() {
        settingsSubtitlesLayout.visibility = View.VISIBLE
        settingsAudioLayout.visibility = View.GONE
        settingsSubtitlesBtn.isSelected = true
        settingsAudioBtn.isSelected = false
        settingsNoAudioTracks.visibility = View.GONE
        switchSubtitlesBetweenListAndNoTitle()
        moveToSubtitles()
    }

    /**
     * Audio counterpart of showSubtitlesTracksLayout: it swaps lists, selection and empty text,
     * then moves the indicator.
     */
    private fun showAudioTracksLayout() {
        settingsSubtitlesLayout.visibility = View.GONE
        settingsNoSubtitlesTracks.visibility = View.GONE
        settingsAudioLayout.visibility = View.VISIBLE
        settingsSubtitlesBtn.isSelected = false
        settingsAudioBtn.isSelected = true
        switchAudioBetweenListAndNoTitle()
        moveToAudio()
    }

    /**
     * Runs on every redraw while tracksMap is set. An audio list with 0 or 1 entries is loaded as
     * empty, because a single track gives no choice. The subtitle list is passed through as it is,
     * even when null. Only the visible tab's empty text is refreshed.
     */
    private fun loadTracks(tracksMap: HashMap<TrackType, List<Track>>) {
        val audioList = tracksMap[TrackType.AUDIO]
        mediaAudioTracksAdapter?.loadTracks(if (audioList == null || audioList.size <= 1) emptyList() else audioList, TrackType.AUDIO)
        val textList = tracksMap[TrackType.TEXT]
        mediaSubtitlesAdapter?.loadTracks(textList, TrackType.TEXT)
        if (settingsAudioLayout.visibility == View.VISIBLE) {
            switchAudioBetweenListAndNoTitle()
        } else {
            switchSubtitlesBetweenListAndNoTitle()
        }
        switchSettingsBtnVisibility()
    }

    /**
     * With no listener, both chevrons are disabled.
     */
    private fun isLeftRightButtonEnabled() {
        leftChevron.isEnabled = controlEventListener?.isPrevEnabled() ?: false
        rightChevron.isEnabled = controlEventListener?.isNextEnabled() ?: false
    }

    /**
     * Shared by dragging and the jump buttons. It cancels any pending commit and shows the
     * controls. Setting isActivated stops drawPlayingState from overwriting the seek bar while the
     * user is choosing. It then updates the hint and reposts the commit after seekBarShowingDelay.
     */
    private fun changeSeekProgress(progress: Int) {
        seekBar.removeCallbacks(actionAfterUserSeekingFinish)
        showMediaControl()
        if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.ON_DEMAND) {
            seekBar.isActivated = true
            // In live modes progressBar.progress marks the live edge. A forward request past it is
            // held at that edge, unless the bar is at 0 and below max. Example: edge 500000,
            // request 520000 gives 500000; with the edge at 0, any request is taken.
            if (progress > progressBar.progress && (progressBar.progress != 0 || progressBar.progress == progressBar.max)) {
                seekBar.progress = progressBar.progress
            } else {
                seekBar.progress = progress
            }
            // The hint compares the target with the playing point kept in secondaryProgress.
            // Example: secondary 400000, target 340000 gives a step of 60000, shown with the
            // rewind format.
            showHintRewind(progressBar.secondaryProgress - seekBar.progress)
        } else {
            if (!seekBar.isActivated) seekBar.isActivated = true
            // ON_DEMAND clamps to 0..max. Example: max 100000, request 130000 gives 100000. With
            // progress at 60000, the hint step is 60000 - 100000 = -40000, shown with the plus
            // format as 40000.
            val coercedProgress = progress.coerceAtLeast(0).coerceAtMost(seekBar.max)
            seekBar.progress = coercedProgress
            showHintRewind(progressBar.progress - coercedProgress)
        }
        seekBar.postDelayed(actionAfterUserSeekingFinish, seekBarShowingDelay)
    }

    /**
     * A positive step means the target lies behind the reference point and uses the rewind format.
     * Zero or a negative step uses the plus format with its absolute value.
     */
    private fun showHintRewind(stepValue: Int) {
        val text = if (stepValue > 0) {
            controllerFrame.context.resources.getString(R.string.mobile_media_live_rewind_indicator_format, DateFormatUtils.formVideoTimeString(stepValue.toLong()))
        } else {
            controllerFrame.context.resources.getString(R.string.mobile_media_live_rewind_indicator_plus_format, DateFormatUtils.formVideoTimeString(abs(stepValue.toLong())))
        }
        hintRewindTv.text = text
        hintRewindTv.visibility = View.VISIBLE
        val x = seekBar.x
        // centre the hint above the seek bar thumb
        val newX = x + seekBar.thumb.bounds.left / 2f + seekBar.thumb.bounds.right / 2f - hintRewindTv.width / 2f
        hintRewindTv.x = newX
    }

    private fun handleMediaBtns(keyEvent: KeyEvent): Boolean {
        when (keyEvent.keyCode) {
            KeyEvent.KEYCODE_BACK -> {
                if (!currentState.isNormalScreen) {
                    if (keyEvent.action == KeyEvent.ACTION_UP) {
                        controlEventListener?.onSmallScreen()
                    }
                    return true
                }
            }

            else -> {
                if (keyEvent.action == KeyEvent.ACTION_UP && !currentState.isControlVisibility) {
                    showMediaControl()
                }
            }
        }
        return false
    }

    private fun onSwipeRight() {
        controlEventListener?.onNext()
    }

    private fun onSwipeLeft() {
        controlEventListener?.onPrevious()
    }

    /**
     * Posts the tick on controllerFrame's handler, so it runs on the UI thread.
     */
    private fun startVideoProgressDrawing() {
        controllerFrame.postDelayed(videoProgressDrawer, progressUpdateTimeInterval)
    }

    /**
     * redrawControl calls this first, which keeps at most one tick chain pending.
     */
    private fun stopVideoProgressDrawing() {
        controllerFrame.removeCallbacks(videoProgressDrawer)
    }

    /**
     * Any pending hide is dropped first. Visible and local schedules a hide in 5000 ms. Visible
     * and remote schedules nothing, so the cast overlay stays. Not visible runs hideControl at
     * once, which redraws the hidden state.
     */
    private fun restartControlHiding() {
        controllerFrame.removeCallbacks(hideControl)
        if (currentState.isControlVisibility && currentState.playbackLocation != PlaybackLocation.REMOTE) {
            controllerFrame.postDelayed(hideControl, 5000)
        } else if (!currentState.isControlVisibility) {
            hideControl.run()
        }
    }

    /**
     * Toggles the panel. Closing it restarts the hide timer. Opening leaves the current timer
     * running, but hideControl will not hide the controls while the panel is shown.
     */
    private fun showSettingsLayout() {
        if (settingsLayout.visibility == View.VISIBLE) {
            settingsLayout.visibility = View.GONE
            restartControlHiding()
        } else {
            settingsLayout.visibility = View.VISIBLE
        }
    }

    /**
     * The flag must be set before restartControlHiding. Otherwise that call would find the
     * controls hidden and hide them again straight away.
     */
    fun showMediaControl() {
        currentState.isControlVisibility = true
        redrawControl()
        restartControlHiding()
    }

    /**
     * Chooses the action from the button currently visible and flips both buttons at once, without
     * waiting for the player. A visible pause button means playing, so the play button appears and
     * false is reported.
     */
    private fun changePlayPauseState() {
        if (playBtn.visibility != View.VISIBLE) {
            pauseBtn.visibility = View.INVISIBLE
            playBtn.visibility = View.VISIBLE
            controlEventListener?.onPlayPause(false)
        } else {
            pauseBtn.visibility = View.VISIBLE
            playBtn.visibility = View.INVISIBLE
            controlEventListener?.onPlayPause(true)
        }
    }

    /**
     * Enabling restarts the timer from now. Disabling only removes a pending hide and leaves the
     * current visibility as it is.
     */
    fun switchControlHiding(enableHiding: Boolean) {
        currentState.controlHidingIsEnabled = enableHiding
        if (enableHiding) {
            restartControlHiding()
        } else {
            controllerFrame.removeCallbacks(hideControl)
        }
    }

    /**
     * Both chevrons take the same tint: white_mob normally, big_stone_mob when locked.
     */
    fun changeChevronTintColor(isLockedView: Boolean) {
        var leftChevronColor = ContextCompat.getColor(leftChevron.context, R.color.white_mob)
        if (isLockedView) {
            leftChevronColor = ContextCompat.getColor(leftChevron.context, R.color.big_stone_mob)
        }
        leftChevron.setColorFilter(leftChevronColor)
        rightChevron.setColorFilter(leftChevronColor)
    }

    /**
     * Going back to normal screen closes the settings panel and hides its button.
     * switchSettingsBtnVisibility may then show the button again, unless the device is a small
     * phone.
     */
    fun changeScreenSizeMode(isNormalScreen: Boolean) {
        SPlog.d(TAG, "changeScreenSizeMode $isNormalScreen")
        currentState.isNormalScreen = isNormalScreen
        if (isNormalScreen) {
            settingsLayout.visibility = View.GONE
            settingsButton.visibility = View.GONE
        }
        switchSettingsBtnVisibility()
        redrawControl()
    }

    /**
     * Only the volume button pair depends on this flag; the redraw swaps which one is shown.
     */
    fun changeSoundMode(enableSound: Boolean) {
        SPlog.d(TAG, "changeScreenSizeMode $enableSound")
        currentState.isSoundEnabled = enableSound
        redrawControl()
    }

    /**
     * The track map is stored and loaded into the lists again on every redraw. Passing null keeps
     * whatever the lists already hold.
     */
    fun changeMediaState(mediaControlsState: MediaControlsState, tracksMap: HashMap<TrackType, List<Track>>?) {
        SPlog.d(TAG, "changeMediaState $mediaControlsState")
        currentState.mediaControlsState = mediaControlsState
        currentState.tracksMap = tracksMap
        switchSettingsBtnVisibility()
        redrawControl()
    }

    /**
     * Switching to REMOTE also stops the progress ticks and the hide timer in the redraw it
     * triggers.
     */
    fun changePlaybackState(playbackLocation: PlaybackLocation) {
        SPlog.d(TAG, "changePlaybackState SetplCast $playbackLocation")
        currentState.playbackLocation = playbackLocation
        redrawControl()
    }

    /**
     * The new mode decides which branch drawPlayingState takes and which live drawing
     * redrawControl runs at its end.
     */
    fun changeMediaControlFeatureMode(mediaControlFeatureMode: MediaControlFeatureMode) {
        SPlog.d(TAG, "mediaControlFeatureMod $mediaControlFeatureMode")
        currentState.mediaControlFeatureMode = mediaControlFeatureMode
        redrawControl()
    }

    /**
     * Only stored here; it takes effect at the next redraw or tick that reaches drawLiveState.
     */
    fun setupLiveModeStyle(isChannelLiveRewindPossible: Boolean) {
        this.isChannelLiveRewindPossible = isChannelLiveRewindPossible
    }

    /**
     * Drawn for IDLE: play button shown, time labels hidden, seek bar not focusable. In ON_DEMAND
     * the forward limit is the full max, so forward is disabled only at the very end.
     */
    private fun drawWrongPlayingState() {
        seekBar.isFocusable = false
        pauseBtn.visibility = View.INVISIBLE
        playBtn.visibility = View.VISIBLE
        leftTimeTv.visibility = View.INVISIBLE
        rightTimeTv.visibility = View.INVISIBLE
        if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND) showRewindAndFastForwardBtns(seekBar.max)
    }

    /**
     * Leaves the chevrons untouched, so they keep the visibility that setNormalScreen last gave
     * them.
     */
    private fun setFullScreen() {
        backBtn.visibility = View.VISIBLE
        descriptionLeftImgView.visibility = View.VISIBLE
        descriptionContainer.visibility = View.VISIBLE
        fullScreenEnableBtn.visibility = View.INVISIBLE
        fullScreenDisableBtn.visibility = View.VISIBLE
    }

    private fun setNormalScreen() {
        leftChevron.visibility = View.VISIBLE
        rightChevron.visibility = View.VISIBLE
        backBtn.visibility = View.INVISIBLE
        descriptionLeftImgView.visibility = View.INVISIBLE
        descriptionContainer.visibility = View.INVISIBLE
        fullScreenEnableBtn.visibility = View.VISIBLE
        fullScreenDisableBtn.visibility = View.INVISIBLE
    }

    /**
     * Draws progress for the current mode from currentMediaCondition and draws nothing if the
     * holder or the condition is null. In every mode the seek bar follows playback only while
     * isActivated is false, meaning no user seek is pending.
     */
    private fun drawPlayingState() {
        indicatorRewindTv.visibility = View.INVISIBLE
        val mediaDataHolder = mediaDataHolder
        if (mediaDataHolder != null) {
            val currentMediaCondition = mediaDataHolder.currentMediaCondition
            if (currentMediaCondition != null) {
                progressBar.thumb.mutate().alpha = 0
                when (currentState.mediaControlFeatureMode) {
                    MediaControlFeatureMode.LIVE -> {
                        drawLiveState()
                        // The live bar spans the reported duration. Primary and secondary progress
                        // both sit at the current position, and the seek bar shares the max.
                        progressBar.max = currentMediaCondition.duration.toInt()
                        seekBar.max = progressBar.max
                        progressBar.progress = currentMediaCondition.currentPosition.toInt()
                        progressBar.secondaryProgress = progressBar.progress
                        if (!seekBar.isActivated) seekBar.progress = progressBar.progress
                    }

                    MediaControlFeatureMode.ON_DEMAND -> {
                        progressBar.thumb.mutate().alpha = 0
                        progressBar.visibility = View.VISIBLE
                        seekBar.visibility = View.VISIBLE
                        indicatorLive.visibility = View.INVISIBLE
                        indicatorLiveTVBtn.visibility = View.INVISIBLE
                        pauseBtn.visibility = View.VISIBLE
                        playBtn.visibility = View.INVISIBLE
                        seekBar.isFocusable = true
                        seekBar.isSelected = true
                        seekBar.isClickable = true
                        seekBar.isEnabled = true
                        seekBar.max = currentMediaCondition.duration.toInt()
                        // setMin exists only from API 26, so older devices keep the default
                        // minimum of 0.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            progressBar.min = 0
                        }
                        progressBar.progress = 0
                        progressBar.max = 0
                        progressBar.max = currentMediaCondition.duration.toInt()
                        progressBar.progress = currentMediaCondition.currentPosition.toInt()
                        progressBar.secondaryProgress = progressBar.progress
                        leftTimeTv.text = DateFormatUtils.formVideoTimeString(currentMediaCondition.currentPosition)
                        rightTimeTv.text = DateFormatUtils.formVideoTimeString(currentMediaCondition.duration)
                        if (!seekBar.isActivated) seekBar.progress = progressBar.progress
                        leftTimeTv.visibility = View.VISIBLE
                        rightTimeTv.visibility = View.VISIBLE
                        // Forward is disabled within the last 30000 units. Example: duration
                        // 100000 gives limit 70000, so forward is disabled from 70000 onwards.
                        showRewindAndFastForwardBtns(seekBar.max - 30000)
                    }

                    MediaControlFeatureMode.LIVE_REWIND -> {
                        drawLiveRewindState()
                        // The primary progress comes from the live condition, and is 0 when the
                        // holder is not a TVMediaServant. The playing point goes to
                        // secondaryProgress.
                        val tvMediaServant: MediaDataCondition? = (mediaDataHolder as? TVMediaServant)?.getLiveMediaCondition()
                        seekBar.max = currentMediaCondition.duration.toInt()
                        progressBar.max = currentMediaCondition.duration.toInt()
                        // The offset from now is the current time minus minValue minus the
                        // position. Example: 10000000 - 9000000 - 600000 shows 400000 behind.
                        indicatorRewindTv.text = controllerFrame.context.resources
                                .getString(
                                        R.string.mobile_media_live_rewind_indicator_format,
                                        DateFormatUtils.formVideoTimeString(System.currentTimeMillis() - minValue - currentMediaCondition.currentPosition)
                                )
                        progressBar.progress = tvMediaServant?.currentPosition?.toInt() ?: 0

                        if (!seekBar.isActivated) {
                            val position = currentMediaCondition.currentPosition.toInt()
                            progressBar.secondaryProgress = position
                            seekBar.progress = position
                        }
                    }

                    else -> {
                    }
                }
            }
        }
    }

    /**
     * When seeking is allowed, the forward limit is the thumb's own position, so forward is always
     * disabled and only rewind can be used. The absent-time text is shown when the position is
     * exactly 0, when the duration is 0, or when minValue is not positive. Otherwise the left
     * label is minValue plus the position (0 with no condition) and the right label is maxValue.
     */
    private fun drawLiveState() {
        if (isChannelLiveRewindPossible) {
            seekBar.visibility = View.VISIBLE
            showRewindAndFastForwardBtns(seekBar.progress)
        } else {
            seekBar.visibility = View.INVISIBLE
            hideRewindAndFastForwardBtns()
        }
        progressBar.thumb.mutate().alpha = 0
        progressBar.visibility = View.VISIBLE
        indicatorLive.visibility = View.VISIBLE
        indicatorLiveTVBtn.visibility = View.VISIBLE
        // In LIVE the live dot takes the theme's error text colour; drawLiveRewindState tints it
        // white instead.
        indicatorLive.setColorFilter(getColorFromAttr(controllerFrame.context, R.attr.custom_theme_error_text_color))
        if (mediaDataHolder == null || mediaDataHolder?.currentMediaCondition == null || mediaDataHolder?.currentMediaCondition?.currentPosition != 0L) {
            if (mediaDataHolder?.currentMediaCondition != null && mediaDataHolder?.currentMediaCondition?.duration == 0L) {
                leftTimeTv.setText(R.string.player_default_abseent_time_text)
                rightTimeTv.setText(R.string.player_default_abseent_time_text)
            } else if (minValue > 0) {
                leftTimeTv.text = DateFormatUtils.formVideoTimeStringWithoutOffsetHandling(controllerFrame.context, minValue + (mediaDataHolder?.currentMediaCondition?.currentPosition ?: 0L))
                rightTimeTv.text = DateFormatUtils.formVideoTimeStringWithoutOffsetHandling(controllerFrame.context, maxValue)
            } else {
                leftTimeTv.setText(R.string.player_default_abseent_time_text)
                rightTimeTv.setText(R.string.player_default_abseent_time_text)
            }
        } else {
            leftTimeTv.setText(R.string.player_default_abseent_time_text)
            rightTimeTv.setText(R.string.player_default_abseent_time_text)
        }
        leftTimeTv.visibility = View.VISIBLE
        rightTimeTv.visibility = View.VISIBLE
        pauseBtn.visibility = View.GONE
        playBtn.visibility = View.INVISIBLE
    }

    /**
     * Hides the progress thumb only when the live condition's position and duration are both 0, or
     * when the holder is not a TVMediaServant. The time labels follow the same rules as in
     * drawLiveState.
     */
    private fun drawLiveRewindState() {
        indicatorRewindTv.visibility = View.VISIBLE
        val position = (mediaDataHolder as? TVMediaServant)?.getLiveMediaCondition()?.currentPosition?.toInt() ?: 0
        if (position == 0) {
            val duration = (mediaDataHolder as? TVMediaServant)?.getLiveMediaCondition()?.duration?.toInt() ?: 0
            if (duration == 0) {
                progressBar.thumb.mutate().alpha = 0
            } else {
                progressBar.thumb.mutate().alpha = 255
            }
        } else {
            progressBar.thumb.mutate().alpha = 255
        }
        indicatorLive.visibility = View.VISIBLE
        indicatorLiveTVBtn.visibility = View.VISIBLE
        indicatorLive.setColorFilter(ContextCompat.getColor(controllerFrame.context, R.color.white_mob))
        pauseBtn.visibility = View.GONE
        playBtn.visibility = View.GONE
        // The live edge is capped at the seek bar's max and used as the forward limit, so forward
        // is disabled once the thumb reaches the edge.
        showRewindAndFastForwardBtns(progressBar.progress.coerceAtMost(seekBar.max))
        if (mediaDataHolder == null || mediaDataHolder?.currentMediaCondition == null || mediaDataHolder?.currentMediaCondition?.currentPosition != 0L) {
            if (mediaDataHolder?.currentMediaCondition != null && mediaDataHolder?.currentMediaCondition?.duration == 0L) {
                leftTimeTv.setText(R.string.player_default_abseent_time_text)
                rightTimeTv.setText(R.string.player_default_abseent_time_text)
            } else if (minValue > 0) {
                leftTimeTv.text = DateFormatUtils.formVideoTimeStringWithoutOffsetHandling(controllerFrame.context, minValue + (mediaDataHolder?.currentMediaCondition?.currentPosition
                        ?: 0L))
                rightTimeTv.text = DateFormatUtils.formVideoTimeStringWithoutOffsetHandling(controllerFrame.context, maxValue)
            } else {
                leftTimeTv.setText(R.string.player_default_abseent_time_text)
                rightTimeTv.setText(R.string.player_default_abseent_time_text)
            }
        } else {
            leftTimeTv.setText(R.string.player_default_abseent_time_text)
            rightTimeTv.setText(R.string.player_default_abseent_time_text)
        }
        leftTimeTv.visibility = View.VISIBLE
        rightTimeTv.visibility = View.VISIBLE
        progressBar.visibility = View.VISIBLE
        seekBar.visibility = View.VISIBLE
    }

    /**
     * The portrait variant is used only when the host Activity has explicitly requested portrait.
     * Any other requested orientation, or a context that is not an Activity, gets the landscape
     * variant.
     */
    private fun setCastTipVisibility(isVisible: Boolean) {
        if (isVisible) {
            val activity = controllerFrame.context as? Activity
            if (activity != null && activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                castTipContentPortrait.visibility = View.VISIBLE
                castTipContentLand.visibility = View.GONE
            } else {
                castTipContentLand.visibility = View.VISIBLE
                castTipContentPortrait.visibility = View.GONE
            }
            castTip.visibility = View.VISIBLE
            castBG.visibility = View.VISIBLE
        } else {
            castTip.visibility = View.GONE
            castBG.visibility = View.GONE
        }
    }

    /**
     * Repaints everything from currentState. It stops the ticker, resets shared pieces (jump
     * buttons, thumb, rewind indicator, cast tip), then sets frame visibility, screen mode, volume
     * and tracks. After that it applies the per-state branch and finally the per-mode or remote
     * branch, each overwriting the views before it. The ticker restarts only for PLAYING, and the
     * remote branch stops it again.
     */
    private fun redrawControl() {
        stopVideoProgressDrawing()
        val controlsState = currentState.mediaControlsState
        val showAllNonPlayerControls = currentState.isControlVisibility
        val showFrontOffAllContainer = if (currentState.playbackLocation == PlaybackLocation.REMOTE) {
            true
        } else {
            showAllNonPlayerControls
        }
        hideRewindAndFastForwardBtns()
        progressBar.thumb.mutate().alpha = 0
        indicatorRewindTv.visibility = View.INVISIBLE
        val isPhoneSmall = controllerFrame.context.resources.getBoolean(R.bool.is_phone_less_then_600dp)
        setCastTipVisibility(false)
        // Hidden controls use INVISIBLE, not GONE, so the frame keeps its size. While casting, the
        // frame is always shown.
        controllerFrame.visibility = if (showFrontOffAllContainer) View.VISIBLE else View.INVISIBLE
        if (currentState.isNormalScreen) setNormalScreen() else setFullScreen()
        if (currentState.isSoundEnabled) {
            volumeDisabledBtn.visibility = View.INVISIBLE
            volumeEnabledBtn.visibility = View.VISIBLE
        } else {
            volumeDisabledBtn.visibility = View.VISIBLE
            volumeEnabledBtn.visibility = View.INVISIBLE
        }
        currentState.tracksMap?.let {
            loadTracks(it)
        }

        when (controlsState) {
            MediaControlsState.IDLE -> drawWrongPlayingState()

            // The jump buttons appear only once there is some progress, so a fresh load in
            // PREPARING shows none.
            MediaControlsState.PREPARING -> {
                if (progressBar.progress > 0 || seekBar.progress > 0) {
                    showRewindAndFastForwardBtns(seekBar.max - 30000)
                }
            }

            // Draws at once, then resumes the periodic refresh that the start of this method
            // stopped.
            MediaControlsState.PLAYING -> {
                drawPlayingState()
                startVideoProgressDrawing()
            }

            MediaControlsState.STOPPED -> {
                drawPlayingState()
                pauseBtn.visibility = View.INVISIBLE
                playBtn.visibility = View.VISIBLE
            }

            MediaControlsState.ERROR -> {
                pauseBtn.visibility = View.INVISIBLE
                playBtn.visibility = View.VISIBLE
                if (progressBar.progress > 0 || seekBar.progress > 0) {
                    showRewindAndFastForwardBtns(seekBar.max - 30000)
                }
            }

            MediaControlsState.ENDED -> {
                pauseBtn.visibility = View.INVISIBLE
                playBtn.visibility = View.VISIBLE
                showRewindAndFastForwardBtns(seekBar.max - 30000)
            }
        }
        // The cast overlay replaces every local playback control. The hide timer is removed, so
        // the overlay never auto-hides, and the ticker is stopped even for PLAYING.
        if (currentState.playbackLocation == PlaybackLocation.REMOTE) {
            stopVideoProgressDrawing()
            progressBar.visibility = View.INVISIBLE
            seekBar.visibility = View.INVISIBLE
            indicatorLive.visibility = View.INVISIBLE
            indicatorLiveTVBtn.visibility = View.INVISIBLE
            pauseBtn.visibility = View.INVISIBLE
            playBtn.visibility = View.INVISIBLE
            setCastTipVisibility(true)
            volumeEnabledBtn.visibility = View.GONE
            volumeDisabledBtn.visibility = View.GONE
            settingsSubtitlesBtn.visibility = View.GONE
            controllerFrame.visibility = View.VISIBLE
            controllerFrame.removeCallbacks(hideControl)
        } else {
            settingsSubtitlesBtn.visibility = View.VISIBLE
            // The live modes are drawn here for every local state, not only PLAYING, so their
            // indicators and labels also appear when stopped or preparing.
            when (currentState.mediaControlFeatureMode) {
                MediaControlFeatureMode.LIVE -> drawLiveState()
                MediaControlFeatureMode.LIVE_REWIND -> drawLiveRewindState()
                else -> {
                    progressBar.visibility = View.VISIBLE
                    seekBar.visibility = View.VISIBLE
                    indicatorLive.visibility = View.INVISIBLE
                    indicatorLiveTVBtn.visibility = View.INVISIBLE
                }
            }
        }
        isLeftRightButtonEnabled()
    }

    /**
     * Forward is disabled when the thumb is at or past the limit, and rewind only when the thumb
     * is exactly 0. A negative limit, as with a max under 30000, always disables forward. Example:
     * max 20000 gives limit -10000.
     */
    private fun showRewindAndFastForwardBtns(maxFastForward: Int) {
        rewindBtn?.visibility = View.VISIBLE
        forwardBtn?.visibility = View.VISIBLE
        forwardBtn?.isEnabled = true
        rewindBtn?.isEnabled = true
        if (seekBar.progress >= maxFastForward) forwardBtn?.isEnabled = false
        if (seekBar.progress == 0) rewindBtn?.isEnabled = false
    }

    /**
     * Also disables both buttons, so a hidden button cannot react to clicks.
     */
    private fun hideRewindAndFastForwardBtns() {
        rewindBtn?.visibility = View.INVISIBLE
        forwardBtn?.visibility = View.INVISIBLE
        forwardBtn?.isEnabled = false
        rewindBtn?.isEnabled = false
    }

    /**
     * Only stored; the live time labels and the rewind indicator use the bounds from the next
     * redraw or tick.
     */
    fun setProgressBounds(startValue: Long, stopValue: Long) {
        minValue = startValue
        maxValue = stopValue
    }

    /**
     * Zeroes both bars. isActivated is left as it is, so a pending seek commit still reports its
     * own value.
     */
    fun progressesValueClear() {
        progressBar.max = 0
        seekBar.max = 0
        seekBar.progress = 0
        progressBar.progress = 0
    }

    /**
     * Formats the device name into both orientation variants of the cast title.
     */
    fun setupCastDeviceName(castDeviceName: String) {
        castTitle.text = controllerFrame.context.resources.getString(R.string.mobile_cast_tip_top_tv_start_text, castDeviceName)
        castTitleLand.text = controllerFrame.context.resources.getString(R.string.mobile_cast_tip_top_tv_start_text, castDeviceName)
    }

    /**
     * Known cast player states map to the localised labels. Any other value is shown as its
     * number, and null is shown as the text "null".
     */
    fun setupCastStatusName(playerState: Int?) {
        val text = when (playerState) {
            MediaStatus.PLAYER_STATE_IDLE -> CAST_PLAYER_STATE_IDLE
            MediaStatus.PLAYER_STATE_BUFFERING -> CAST_PLAYER_STATE_BUFFERING
            MediaStatus.PLAYER_STATE_LOADING -> CAST_PLAYER_STATE_LOADING
            MediaStatus.PLAYER_STATE_PAUSED -> CAST_PLAYER_STATE_PAUSED
            MediaStatus.PLAYER_STATE_PLAYING -> CAST_PLAYER_STATE_PLAYING
            else -> playerState.toString()
        }
        castStatusTitle.text = text
        castStatusTitleLand.text = text
    }

    /**
     * While blocked, onDown ignores taps, so the controls neither show nor restart their timer.
     * Taps are still consumed.
     */
    fun setUpGestureEnabling(isGestureBlocked: Boolean) {
        currentState.isDrawerGestureBlocked = isGestureBlocked
    }

    /**
     * Callbacks for user actions. isPrevEnabled and isNextEnabled are polled after every redraw
     * and item switch. onStartTrackingTouch and onShowingLRewindTimeProgressIsFull have empty
     * defaults.
     */
    interface ControlEventListener {
        fun onFullScreen()
        fun onSmallScreen()
        /**
         * True when the play button was tapped and the pause button is now shown, false for the
         * reverse.
         */
        fun onPlayPause(isOnPlayClick: Boolean)
        fun onPrevious()
        fun isPrevEnabled(): Boolean
        fun onNext()
        fun isNextEnabled(): Boolean
        fun onVolumeEnable()
        fun onVolumeDisable()
        /**
         * Null is sent for rows without a usable uniqueIndex, as for onAudioTrackSelected.
         */
        fun onSubtitlesTrackSelected(track: Track?)
        fun onAudioTrackSelected(track: Track?)
        fun onChannelUp()
        fun onChannelDown()
        fun onStartTrackingTouch() {}
        /**
         * Receives the seek bar value, in the same units as the media condition, only after the
         * debounce delay ends.
         */
        fun onUserSeekNavigationFinished(progress: Long)
        /**
         * Called on every tick in LIVE_REWIND while the media condition has no position or
         * duration, whether or not the controls are visible.
         */
        fun onShowingLRewindTimeProgressIsFull() {}
    }
}
