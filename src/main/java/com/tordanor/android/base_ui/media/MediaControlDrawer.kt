/*
 * Builds and runs a remote-control player overlay. It inflates one control layout and keeps a
 * single mutable state: playback state, visibility, feature mode, programmes-collapsed flag and a
 * pending track map. Every public change method updates that state and then redraws all widgets
 * from it through redrawControl. Key events come in through the frame's dispatch listener or
 * through defaultParentDispatchKeyListener and go to handleMediaBtns, which turns them into
 * ControlEventListener callbacks and view changes; every key also restarts a five-second auto-hide
 * timer. While playing, a runnable that reposts itself redraws progress from the MediaDataHolder
 * once per second, and a global focus listener slides the whole frame up or down as focus enters
 * or leaves the programmes area. The host must pair onStopFragmentView with onStartFragmentView so
 * the timers and focus listeners are removed and restored.
 */
package com.tordanor.android.base_ui.media

import android.util.Log
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.SeekBar
import android.widget.TextView

import androidx.annotation.LayoutRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.view.children
import androidx.core.view.get
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.transition.TransitionManager

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.common.TextAndImage_ver2
import com.tordanor.android.base_ui.common.shimmer.ShimmerFrameLayout
import com.tordanor.android.base_ui.media.MediaControlFrame.OnMediaControlFrameEventListener
import com.tordanor.android.base_ui.media.subtitles.MediaTracksAdapter
import com.tordanor.android.base_ui.media.subtitles.TvTracksViewHolder
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.views_fabric.ViewsFabric

/**
 * The control layout is inflated with container as its parent but is not attached, so the caller
 * must add controllerFrame to a view hierarchy itself. container also supplies the display metrics
 * used for the collapsed programmes height, and painter styles the settings button and every
 * navigation button that is added.
 */
class MediaControlDrawer(
    container: ViewGroup,
    mediaDataHolder: MediaDataHolder?,
    mediaControlFeatureMode: MediaControlFeatureMode? = MediaControlFeatureMode.ON_DEMAND,
    var painter: ViewsFabric.BaseStbViewPainter
) {

    // For callers that name the painter viewPainter and keep the default mode.
    constructor(container: ViewGroup, mediaDataHolder: MediaDataHolder?, viewPainter: ViewsFabric.BaseStbViewPainter) :
        this(container, mediaDataHolder, MediaControlFeatureMode.ON_DEMAND, viewPainter)

    /**
     * Playback states reported by the host through changeMediaState. redrawControl chooses its
     * drawing branch from this value. Seek keys check it too: fast forward works only in PLAYING
     * or STOPPED, while rewind also works in ENDED.
     */
    enum class MediaControlsState {
        IDLE,
        PREPARING,
        PLAYING,
        STOPPED,
        ERROR,
        ENDED
    }

    /**
     * LIVE hides play/pause, and the seek keys do nothing in it. ON_DEMAND shows play/pause and
     * the media position and duration. LIVE_REWIND uses the rewind bar and labels taken from
     * setProgressBounds.
     */
    enum class MediaControlFeatureMode {
        LIVE, ON_DEMAND, LIVE_REWIND
    }

    /**
     * Mutable record of everything redrawControl reads. tracksMap works as a one-shot inbox:
     * redrawControl takes it and sets it back to null, so tracks are reloaded only when
     * changeMediaState passes a new map.
     */
    class MediaControlDrawerState(
        var mediaControlsState: MediaControlsState,
        var isControlVisibility: Boolean,
        var mediaControlFeatureMode: MediaControlFeatureMode = MediaControlFeatureMode.ON_DEMAND,
        var isProgrammesCollapsed: Boolean,
        var tracksMap: HashMap<TrackType, List<Track>>?
    )

    val container: ViewGroup
    /**
     * Read afresh on every progress tick and in drawPlayingState. When it is null, nothing is
     * drawn, but outside LIVE_REWIND the tick chain keeps reposting.
     */
    var mediaDataHolder: MediaDataHolder?

    var currentState: MediaControlDrawerState
        private set

    /**
     * Lets callers address the programmes container by its id while the view itself stays private.
     */
    val programmesContainerId: Int
        get() = programmesContainer.id

    /**
     * Root of the inflated layout. It must be a MediaControlFrame for the cast in init, and a
     * ConstraintLayout for setUpSettingsRecycler.
     */
    @get:JvmName("controllerFrameValue")
    val controllerFrame: MediaControlFrame
    val internalNavigationContainer: ViewGroup
    @get:JvmName("descriptionContainerValue")
    val descriptionContainer: ViewGroup
    val quickChannelSelectionContainer: ViewGroup

    /**
     * Its visibility decides whether collapsing shifts the frame at all, whether DPAD_DOWN can
     * focus it, and which stub visibility LIVE uses.
     */
    private val programmesContainer: MediaControlFrame
    /**
     * Spacer whose visibility redrawControl sets per mode. INVISIBLE keeps its space in the
     * layout; GONE removes it.
     */
    private val stubBottomMarginInsteadProgrammesContainer: MediaControlFrame

    /**
     * Play and pause are indicators that are never both visible. In ON_DEMAND exactly one of them
     * shows unless a seek hid both; other modes hide both. changePlayPauseState reads playBtn
     * visibility to decide which way to toggle.
     */
    private val playBtn: View
    private val pauseBtn: View
    /**
     * Given to ProgressBehaviorHandler. Both are set INVISIBLE once a user seek finishes.
     */
    private val backwardBtn: View
    private val forwardBtn: View

    /**
     * Both live markers are visible only in LIVE mode.
     */
    private val liveIndicator: ImageView
    private val indicatorLiveTVBtn: View

    /**
     * In ON_DEMAND they show the media position and duration. In the other modes they show
     * minValue and maxValue, or defaults or nothing when a bound is 0.
     */
    private val leftTimeTv: TextView
    private val rightTimeTv: TextView

    /**
     * simpleSeekBar is the focus-down target of navigation buttons added in ON_DEMAND, and
     * rewindProgressBar is the target in the other modes. ProgressBehaviorHandler drives both
     * bars.
     */
    private val simpleSeekBar: SeekBar
    private val rewindProgressBar: SeekBar
    /**
     * Hidden by drawPlayingState in LIVE and ON_DEMAND. In LIVE_REWIND its visibility is left to
     * ProgressBehaviorHandler.
     */
    private val hintSeekBar: TextView

    /**
     * Programme start and end from setProgressBounds. A 0 in either one counts as unknown in
     * setupProgrammesTimesViews.
     */
    private var minValue: Long = 0
    private var maxValue: Long = 0

    @get:JvmName("descriptionLeftImgViewValue")
    val descriptionLeftImgView: ImageView

    /**
     * shimmerMediaContainer is used in every mode except LIVE_REWIND, and shimmerLiveContainer
     * only in LIVE_REWIND. start and stop always pick the one for the current mode.
     */
    val shimmerLiveContainer: ShimmerFrameLayout
    val shimmerMediaContainer: ShimmerFrameLayout

    /**
     * Delay in milliseconds between progress redraw ticks.
     */
    private var progressUpdateTimeInterval: Long
    @get:JvmName("controlEventListenerValue")
    @set:JvmName("setControlEventListenerValue")
    var controlEventListener: ControlEventListener? = null

    // Java-style accessors, as several screens call them.
    fun getControllerFrame() = controllerFrame
    fun getDescriptionContainer() = descriptionContainer
    fun getDescriptionLeftImgView() = descriptionLeftImgView
    fun getDefaultParentDispatchKeyListener() = defaultParentDispatchKeyListener
    fun getControlEventListener() = controlEventListener
    fun setControlEventListener(listener: ControlEventListener?) {
        controlEventListener = listener
    }

    /**
     * Set by onStopFragmentView. While it is true, the progress runnable does nothing and stops
     * reposting, and restartControlHiding schedules nothing.
     */
    private var isFragmentStopped = false
    private var yTranslateForShiftProgrammesContainer: Float = 0F

    /**
     * Height in pixels of the control area that stays on screen when the programmes are collapsed.
     * It is computed once in init.
     */
    private var programmesContainerVisiblePart: Float = 0f

    /**
     * Both adapters share settingsTrackRecycler. setUpSettingsRecycler swaps between them by track
     * type, and loadTracks fills both even while one of them is not attached.
     */
    private var mediaAudioTracksAdapter: MediaTracksAdapter? = null
    private var mediaSubtitlesAdapter: MediaTracksAdapter? = null

    /**
     * The activated flag of this button is the open or closed state of the whole settings menu.
     * handleMediaBtns, requestFocusAfterMenu and isUpDownCanBePressed all read it.
     */
    private val settingsBtn: AppCompatTextView
    /**
     * Holds the subtitle and audio choice buttons. It is shown when the menu opens and hidden
     * whenever the track list is shown.
     */
    private val settingsBtnLayout: LinearLayout
    private val settingsSubtitlesBtn: TextAndImage_ver2
    private val settingsAudioBtn: TextAndImage_ver2
    /**
     * Shows the tracks of one type with a header, or a no-content message when that type has none.
     * It takes the place of settingsBtnLayout while it is open.
     */
    private val settingsRecyclerLayout: ConstraintLayout
    private val settingsTrackRecycler: RecyclerView
    private val settingsRecycleLayoutHeader: AppCompatTextView
    private val settingsNoContentView: AppCompatTextView
    /**
     * If the track list is hidden, this opens it with subtitle tracks. Otherwise it returns to the
     * button layout, because isNeedHideAll false keeps the menu open.
     */
    private var settingsSubtitleBtnClickListener: View.OnClickListener = View.OnClickListener {
        setUpSettingsRecycleVisibility(settingsRecyclerLayout.visibility != View.VISIBLE, TrackType.TEXT, false)
    }
    /**
     * Same toggle as the subtitle button, but for audio tracks.
     */
    private var settingsAudioBtnClickListener: View.OnClickListener = View.OnClickListener {
        setUpSettingsRecycleVisibility(settingsRecyclerLayout.visibility != View.VISIBLE, TrackType.AUDIO, false)
    }

    /**
     * Moves focus through the track list by hand instead of by default focus search. Up and down
     * are consumed on both key halves, but the list moves only on ACTION_UP, one row per release.
     * Example: focus on row 3 of 5; releasing DPAD_DOWN scrolls to row 4 and focuses it if its
     * holder exists. On row 4, the last one, nothing moves. Other keys return false and pass on.
     */
    private var settingsTrackOnkeyListener = View.OnKeyListener { view, keyCode, event ->
        val track = (settingsTrackRecycler.findContainingViewHolder(view) as? TvTracksViewHolder)
        // NO_POSITION when the view is not inside a track holder or the holder has no adapter
        // position yet.
        val actualAdapterPosition: Int = track?.adapterPosition ?: RecyclerView.NO_POSITION
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (event.action == KeyEvent.ACTION_UP) {
                if (track == null) return@OnKeyListener true
                // Up on the first row is swallowed without moving.
                if (actualAdapterPosition != RecyclerView.NO_POSITION && actualAdapterPosition != 0) {//is not first
                    settingsTrackRecycler.smoothScrollToPosition(actualAdapterPosition - 1)
                    // The holder can be null when the row is not laid out yet. Then only the
                    // scroll happens and focus stays where it was.
                    settingsTrackRecycler.findViewHolderForAdapterPosition(actualAdapterPosition - 1)?.itemView?.requestFocus()
                }
            }
            return@OnKeyListener true
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.action == KeyEvent.ACTION_UP) {
                if (track == null) return@OnKeyListener true
                // With no adapter the last index is taken as 0.
                if (actualAdapterPosition != RecyclerView.NO_POSITION && actualAdapterPosition != (settingsTrackRecycler.adapter?.let { it.itemCount - 1 }
                        ?: 0)
                ) {
                    settingsTrackRecycler.smoothScrollToPosition(actualAdapterPosition + 1)
                    settingsTrackRecycler.findViewHolderForAdapterPosition(actualAdapterPosition + 1)?.itemView?.requestFocus()
                }
            }
            return@OnKeyListener true
        }

        return@OnKeyListener false
    }

    /**
     * Flips the menu's activated flag and opens or closes the button layout; a null track type
     * focuses the layout itself. If both adapters are empty, opening falls through to the closing
     * path, which clears the flag again.
     */
    private var settingsBtnClickListener: View.OnClickListener = View.OnClickListener { view ->
        if (view.isActivated) {
            view.isActivated = false
            setUpSettingsLayoutVisibility(false, null)
        } else {
            view.isActivated = true
            setUpSettingsLayoutVisibility(true, null)
        }
    }

    /**
     * A null track, or a track whose uniqueIndex is null or empty, is reported to the listener as
     * null.
     */
    private val subtitleTrackClickListener = View.OnClickListener { view ->
        val holder = settingsTrackRecycler.findContainingViewHolder(view) as? TvTracksViewHolder ?: return@OnClickListener
        val track = holder.track
        if (track?.uniqueIndex.isNullOrEmpty()) {
            controlEventListener?.onSubtitlesTrackSelected(null)
        } else {
            controlEventListener?.onSubtitlesTrackSelected(track)
        }
    }

    /**
     * Same rule as for subtitles: a track without a uniqueIndex is reported as null.
     */
    private val audioTrackClickListener = View.OnClickListener { view ->
        val holder = settingsTrackRecycler.findContainingViewHolder(view) as? TvTracksViewHolder ?: return@OnClickListener
        val track = holder.track
        if (track?.uniqueIndex.isNullOrEmpty()) {
            controlEventListener?.onAudioTrackSelected(null)
        } else {
            controlEventListener?.onAudioTrackSelected(track)
        }
    }

    /**
     * Posted five seconds after the last input by restartControlHiding. Hiding goes through
     * redrawControl, which also closes the settings menu and quick channel selection.
     */
    private val hideControl: Runnable = Runnable {
        currentState.isControlVisibility = false
        redrawControl()
    }

    /**
     * Receives seek events from ProgressBehaviorHandler. It hides the indicators while a seek is
     * running and restores them once the seek is committed.
     */
    private val onSeekBarChangeListener = object : ProgressBehaviorHandler.OnSeekBarChangeListener {
        override fun onSeeking() {
            hidePlayPauseBtns()
        }

        // The committed position is sent to the host first, then the view is redrawn. In ON_DEMAND
        // the indicator is then restored from the last reported state, because onSeeking hid both.
        override fun onProgressChanged(progressBar: SeekBar, progress: Long) {
            actionAfterUserSeekingFinish(progress)
            if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND) {
                if (currentState.mediaControlsState == MediaControlsState.PLAYING) {
                    activatePauseBtnIndicator()
                } else {
                    activatePlayBtnIndicator()
                }
            }
            backwardBtn.visibility = View.INVISIBLE
            forwardBtn.visibility = View.INVISIBLE
        }

        override fun onResetWind() {

        }
    }

    /**
     * Tick that reposts itself after progressUpdateTimeInterval. redrawControl removes any pending
     * tick before it may start a new one, which keeps a single chain. It draws only while the
     * controls are visible and the state is PLAYING, but outside LIVE_REWIND it keeps ticking in
     * other states too.
     */
    private var videoProgressDrawer: Runnable = object : Runnable {
        override fun run() {
            if (!isFragmentStopped) {

                val currentMediaCondition: MediaDataCondition? = mediaDataHolder?.currentMediaCondition
                // In LIVE_REWIND, a missing condition, or one with both position and duration at
                // 0, ends the chain. The host is told through onShowingLRewindTimeProgressIsFull,
                // and no new tick starts until redrawControl runs again in PLAYING.
                if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.LIVE_REWIND) {
                    if (currentMediaCondition == null ||
                        (currentMediaCondition.currentPosition == 0L && currentMediaCondition.duration == 0L)
                    ) {
                        controlEventListener?.onShowingLRewindTimeProgressIsFull()
                    } else {
                        if (mediaDataHolder != null && currentState.isControlVisibility && currentState.mediaControlsState == MediaControlsState.PLAYING) {
                            drawPlayingState()
                        }
                        startVideoProgressDrawing()
                    }
                } else {
                    if (mediaDataHolder != null && currentState.isControlVisibility && currentState.mediaControlsState == MediaControlsState.PLAYING) {
                        drawPlayingState()
                    }
                    startVideoProgressDrawing()
                }
            }
        }
    }

    /**
     * The collapsed translation depends on view heights, so it is recomputed whenever the
     * programmes container changes size while collapsed.
     */
    private val shiftProgrammesChangeSizeListener = object : OnMediaControlFrameEventListener {
        override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
            if (currentState.isProgrammesCollapsed) collapseProgrammes()
        }
    }

    /**
     * Declared nullable but set in init, so the safe calls always reach the handler after
     * construction.
     */
    private var progressBehaviorHandlerProperty: ProgressBehaviorHandler? = null

    /**
     * Lets a parent key-handling layout forward keys to handleMediaBtns. Unlike the frame's own
     * listener, this path does not restart the hide timer and does not do the focus jumps.
     */
    @get:JvmName("defaultParentDispatchKeyListenerValue")
    val defaultParentDispatchKeyListener: HandlerKeyFrameLayout.OnDispatchKeyListener

    init {
        this.container = container
        this.mediaDataHolder = mediaDataHolder

        progressUpdateTimeInterval = 1000L

        // The drawer starts IDLE and hidden, with the programmes expanded and no tracks.
        currentState = MediaControlDrawerState(MediaControlsState.IDLE, false, mediaControlFeatureMode ?: MediaControlFeatureMode.ON_DEMAND, false, null)

        val view = LayoutInflater.from(container.context).inflate(R.layout.media_default_player_control, container, false)

        // The layout root must be a MediaControlFrame, or this cast throws.
        controllerFrame = view as MediaControlFrame

        internalNavigationContainer = controllerFrame.findViewById<ViewGroup>(R.id.media_internal_navigation_btn_container)
        descriptionContainer = controllerFrame.findViewById<ViewGroup>(R.id.media_description_container)
        quickChannelSelectionContainer = controllerFrame.findViewById<ViewGroup>(R.id.media_quick_selection_container)
        // The programmes container is itself a MediaControlFrame, so it can report size changes
        // and hold the global focus listener.
        programmesContainer = controllerFrame.findViewById<MediaControlFrame>(R.id.media_programmes_container)
        stubBottomMarginInsteadProgrammesContainer = controllerFrame.findViewById<MediaControlFrame>(R.id.stub_bottom_margin_instead_programmes_container)

        playBtn = controllerFrame.findViewById<View>(R.id.media_play_btn)
        pauseBtn = controllerFrame.findViewById<View>(R.id.media_pause_btn)
        backwardBtn = controllerFrame.findViewById<View>(R.id.media_backward_btn)
        forwardBtn = controllerFrame.findViewById<View>(R.id.media_forward_btn)

        liveIndicator = controllerFrame.findViewById<ImageView>(R.id.media_live_indicator)
        indicatorLiveTVBtn = controllerFrame.findViewById<View>(R.id.media_live_rewind_indicator)

        leftTimeTv = controllerFrame.findViewById<TextView>(R.id.media_left_time_block)
        rightTimeTv = controllerFrame.findViewById<TextView>(R.id.media_right_time_block)

        simpleSeekBar = controllerFrame.findViewById<SeekBar>(R.id.simple_media_seek_bar)
        rewindProgressBar = controllerFrame.findViewById<SeekBar>(R.id.live_rewind_media_seek_bar)
        hintSeekBar = controllerFrame.findViewById<TextView>(R.id.stb_media_seek_hint)

        descriptionLeftImgView = controllerFrame.findViewById<ImageView>(R.id.stb_description_left_img)

        shimmerLiveContainer = controllerFrame.findViewById<ShimmerFrameLayout>(R.id.shimmer_live_layout)
        shimmerMediaContainer = controllerFrame.findViewById<ShimmerFrameLayout>(R.id.shimmer_media_layout)

        settingsBtn = controllerFrame.findViewById<AppCompatTextView>(R.id.tv_media_settings_btn)
        settingsBtnLayout = controllerFrame.findViewById<LinearLayout>(R.id.tv_media_settings_btn_container)
        settingsSubtitlesBtn = controllerFrame.findViewById<TextAndImage_ver2>(R.id.tv_media_settings_subtitle_btn)
        settingsAudioBtn = controllerFrame.findViewById<TextAndImage_ver2>(R.id.tv_media_settings_audio_btn)
        settingsRecyclerLayout = controllerFrame.findViewById<ConstraintLayout>(R.id.tv_media_settings_recycle_container)

        settingsTrackRecycler = controllerFrame.findViewById<RecyclerView>(R.id.tv_media_settings_recycle_container_recycle)
        settingsRecycleLayoutHeader = controllerFrame.findViewById<AppCompatTextView>(R.id.tv_media_settings_recycle_container_header)
        settingsNoContentView = controllerFrame.findViewById<AppCompatTextView>(R.id.tv_media_settings_recycle_container_no_content)


        // Scales 95 by the screen height divided by 1080. Example: a 720 px tall screen gives 720
        // / 1080 × 95 ≈ 63.3 px that stay visible when collapsed.
        this.programmesContainerVisiblePart =
            (container.context.resources.displayMetrics.heightPixels / 1080f * 95f)

        SPlog.d("Player", "drawer init")

        // Creates both track adapters before any changeMediaState can reach loadTracks, and before
        // the !! uses in setUpSettingsLayoutVisibility.
        prepareSettingsViews()

        // Gets both bars, the seek buttons, both shimmers and this class's seek listener. The
        // lambda lets it toggle play/pause through changePlayPauseState.
        progressBehaviorHandlerProperty = ProgressBehaviorHandler(
            rewindProgressBar,
            simpleSeekBar,
            forwardBtn,
            backwardBtn,
            shimmerLiveContainer,
            shimmerMediaContainer,
            onSeekBarChangeListener,
            { changePlayPauseState() },
            hintSeekBar
        )

        addGlobalListener()

        controllerFrame.setOnMediaControlFrameEventListener(object : OnMediaControlFrameEventListener {
            override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
                super.onSizeChanged(w, h, oldw, oldh)
            }

            // Runs for every key that reaches the frame. Two focus jumps are checked first and
            // consumed. Otherwise the hide timer is restarted and the key goes to handleMediaBtns.
            override fun dispatchKeyEvent(event: KeyEvent): Boolean {
                var isEventHandled = false
                // UP from inside the programmes area: if the next target upward is still inside
                // the programmes bounds, returning false lets normal focus search move within the
                // list. That early return also skips restartControlHiding. Otherwise focus jumps
                // to the seek bar, or, failing that, to the activated navigation button or the
                // navigation container.
                if (programmesContainer.hasFocus() && event.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    val nextFocused = FocusFinder.getInstance().findNextFocus(
                        programmesContainer, programmesContainer.findFocus(), View.FOCUS_UP
                    )
                    if (isProgrammesContainerBoundariesContainView(nextFocused)) {
                        return false
                    } else {
                        // Focus moves only on ACTION_DOWN, but both halves are marked handled so
                        // the release does not reach handleMediaBtns.
                        if (event.action == KeyEvent.ACTION_DOWN) {
                            if (progressBehaviorHandlerProperty?.requestFocus() != true) {
                                val activatedView = internalNavigationContainer.children.firstOrNull { it.isActivated }
                                (activatedView ?: internalNavigationContainer).requestFocus()
                            }
                        }
                        isEventHandled = true
                    }
                }
                // RIGHT from the last visible focusable navigation button jumps to settingsBtn.
                // Example: buttons A, B and C are visible; pressing right on C focuses
                // settingsBtn, while on A the key is not consumed, so normal search moves to B.
                // Every ACTION_UP of RIGHT is consumed while the container has focus.
                if (internalNavigationContainer.hasFocus() && event.keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        val focusedView =
                            internalNavigationContainer.children.toList().findLast { it.visibility == View.VISIBLE && it.isFocusable }
                        if (focusedView != null && focusedView.hasFocus()) {
                            settingsBtn.requestFocus()
                            isEventHandled = true
                        }
                    } else {
                        isEventHandled = true
                    }
                }

                restartControlHiding()
                return if (isEventHandled) true else handleMediaBtns(event)
            }

            // Only refreshes the hide timer and never consumes the event.
            override fun dispatchKeyEventPreIme(event: KeyEvent): Boolean {
                restartControlHiding()
                return false
            }

            override fun dispatchKeyShortcutEvent(event: KeyEvent): Boolean {
                restartControlHiding()
                return handleMediaBtns(event)
            }

            // A touch only keeps the controls visible longer. The event is not consumed and goes
            // on to the children.
            override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
                restartControlHiding()
                return false
            }
        })

        programmesContainer.setOnMediaControlFrameEventListener(shiftProgrammesChangeSizeListener)

        // Makes sure the loading shimmer of the initial mode is hidden before the first state
        // arrives.
        stopShimmer()

        defaultParentDispatchKeyListener = object : HandlerKeyFrameLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                return handleMediaBtns(event)
            }
        }
    }

    /**
     * Focus entering the programmes from outside expands the frame, and focus leaving them
     * collapses it. Called from init, and again from onStartFragmentView after onStopFragmentView
     * removed the listener.
     */
    private fun addGlobalListener() {
        val listener = ViewTreeObserver.OnGlobalFocusChangeListener { oldFocus: View?, newFocus: View? ->
            if (programmesContainer.visibility == View.VISIBLE) {
                if (programmesContainer.children.toList()
                        .any { child -> child.hasFocus() }
                ) {
                    //need move control
                    if (!isProgrammesContainerBoundariesContainView(oldFocus)) {
                        startShowFullMediaControlAnimation()
                    }
                } else if (programmesLoseFocus(oldFocus, newFocus)) {
                    startHideHalfMediaControlAnimation()
                }
            }
        }
        programmesContainer.addGlobalListener(listener)
    }

    /**
     * The transition starts on the frame before the change, so TransitionManager can animate the
     * shift.
     */
    private fun startShowFullMediaControlAnimation() {
        TransitionManager.beginDelayedTransition(controllerFrame)
        expandProgrammes()
    }

    private fun startHideHalfMediaControlAnimation() {
        TransitionManager.beginDelayedTransition(controllerFrame)
        collapseProgrammes()
    }

    /**
     * Shifts the whole frame down so that only programmesContainerVisiblePart of the area above
     * the play button stays on screen. The flag lets size changes and mode changes redo the shift.
     */
    private fun collapseProgrammes() {
        currentState.isProgrammesCollapsed = true
        controllerFrame.translationY = calculateYTranslateForShiftProgrammesContainer()
    }

    private fun expandProgrammes() {
        currentState.isProgrammesCollapsed = false
        controllerFrame.translationY = 0f
    }

    /**
     * Collapses after a fixed 1000 ms. Nothing in this class cancels that posted runnable.
     */
    fun halfHideMediaControl() {
        controllerFrame.postDelayed(object : Runnable {
            override fun run() {
                startHideHalfMediaControlAnimation()
            }
        }, 1000L)
    }

    /**
     * Checks only the vertical position on screen; x is ignored. Example: programmes at y 600 with
     * height 300; a view at y 650 with height 100 gives 650 ≥ 600 and 750 ≤ 900, so true. The same
     * view at y 850 ends at 950, so false. A null view returns false.
     */
    private fun isProgrammesContainerBoundariesContainView(view: View?): Boolean {
        if (view == null) return false
        val nextFocusedLocation = intArrayOf(0, 0)
        val progLocation = intArrayOf(0, 0)
        view.getLocationOnScreen(nextFocusedLocation)
        programmesContainer.getLocationOnScreen(progLocation)
        val top = nextFocusedLocation[1] >= progLocation[1]
        val bottom = nextFocusedLocation[1] + view.height <= progLocation[1] + programmesContainer.height
        return top && bottom
    }

    /**
     * True only for a move from inside the programmes bounds to outside them, with a null new
     * focus counting as outside.
     */
    private fun programmesLoseFocus(oldFocus: View?, newFocus: View?): Boolean {
        return isProgrammesContainerBoundariesContainView(oldFocus) && !isProgrammesContainerBoundariesContainView(newFocus)
    }

    /**
     * Translation = frame height − bottom of the play button − visible part, so the shifted play
     * button ends visiblePart above the frame's original bottom. Example: height 1000, play button
     * at y 500 with height 60, visible part 95 gives 1000 − 560 − 95 = 345. playBtn.y is relative
     * to its own parent. A programmes container that is not VISIBLE gives 0.
     */
    private fun calculateYTranslateForShiftProgrammesContainer(): Float {
        return if (programmesContainer.visibility == View.VISIBLE) {
            val prHeight = stubBottomMarginInsteadProgrammesContainer.height
            val posInParent = playBtn.y + playBtn.height
            val totalParentHeight = controllerFrame.height
            val translation = totalParentHeight - posInParent - programmesContainerVisiblePart
            translation
        } else {
            0f
        }
    }

    /**
     * Exposes only the ON_DEMAND bar. The rewind bar stays private.
     */
    val seekBar: ProgressBar
        get() = simpleSeekBar

    /**
     * With attachToRoot true, the standard inflater returns the programmes container itself rather
     * than the new child.
     */
    fun inflateViewOnProgrammesContainer(@LayoutRes viewLayoutId: Int, attachToRoot: Boolean): View {
        val view =
            LayoutInflater.from(programmesContainer.context).inflate(viewLayoutId, programmesContainer, attachToRoot)
        return view
    }

    fun addViewToProgrammesContainer(programmesView: View?) {
        programmesView?.let { programmesContainer.addView(it) }
    }

    /**
     * GONE, rather than INVISIBLE, also makes the collapse translation 0 and makes redrawControl
     * hide the stub in LIVE.
     */
    fun setProgrammesContainerVisibility(isVisible: Boolean) {
        programmesContainer.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    /**
     * The host is told the position before the redraw, so drawPlayingState can show a position the
     * host has already applied.
     */
    private fun actionAfterUserSeekingFinish(progress: Long) {
        controlEventListener?.onUserSeekNavigationFinished(progress)
        SPlog.d("MediaControlDr", "actionAfterUserSeekingFinish")
        drawPlayingState()
    }

    /**
     * Fields are copied into a new object, so changing the result leaves currentState's fields
     * alone. The tracksMap reference is shared with it.
     */
    val mediaControlDrawerState: MediaControlDrawerState
        get() {
            return MediaControlDrawerState(
                currentState.mediaControlsState,
                currentState.isControlVisibility,
                currentState.mediaControlFeatureMode,
                currentState.isProgrammesCollapsed,
                currentState.tracksMap
            )
        }

    /**
     * Host callbacks. Every call comes from a key, a click or a seek handled here; the last two
     * have empty default bodies.
     */
    interface ControlEventListener {
        fun onPlayPause(isOnPlayClick: Boolean)
        fun onNext()
        fun onPrevious()

        fun onChannelUp()
        fun onChannelDown()

        /**
         * Position chosen by the user on the seek bar, as reported by ProgressBehaviorHandler.
         */
        fun onUserSeekNavigationFinished(progress: Long)

        /**
         * Null is passed for the entry without a uniqueIndex.
         */
        fun onSubtitlesTrackSelected(track: Track?)
        fun onAudioTrackSelected(track: Track?)

        /**
         * Called when play is requested in IDLE or ERROR. For the MEDIA_PLAY key it is also called
         * in PREPARING and ENDED.
         */
        fun onPlayPressedWhenNonPlayState() {
        }

        /**
         * Called from the LIVE_REWIND progress tick when there is no position data; the tick chain
         * stops after it.
         */
        fun onShowingLRewindTimeProgressIsFull() {

        }
    }

    /**
     * Returns true when the key is consumed. Most branches act on ACTION_UP but still consume both
     * halves; the seek keys act on ACTION_DOWN, so held keys repeat. Any consumed key also shows
     * hidden controls. Volume keys return false and pass on. Unlisted keys show the controls on
     * release, with focus chosen by the key, and are not consumed.
     */
    fun handleMediaBtns(keyEvent: KeyEvent): Boolean {
        when (keyEvent.keyCode) {
            // Closes the innermost settings level: the track list goes back to the button layout,
            // focusing the button for the list's type, and the button layout closes the whole
            // menu. With no menu open, BACK passes on to the host.
            KeyEvent.KEYCODE_BACK -> {
                if (settingsRecyclerLayout.visibility == View.VISIBLE) {
                    if (keyEvent.action == KeyEvent.ACTION_UP) {
                        settingsRecyclerLayout.visibility = View.GONE
                        setUpSettingsLayoutVisibility(true, (settingsTrackRecycler.adapter as? MediaTracksAdapter)?.trackType)
                    }
                    return true
                } else if (settingsBtnLayout.visibility == View.VISIBLE) {
                    if (keyEvent.action == KeyEvent.ACTION_UP) {
                        setUpSettingsLayoutVisibility(false, (settingsTrackRecycler.adapter as? MediaTracksAdapter)?.trackType)
                    }
                    return true
                } else {
                    return false
                }
            }

            KeyEvent.KEYCODE_VOLUME_MUTE, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN -> {
                return false
            }

            // Acts only in ON_DEMAND. In other modes the key is still consumed and only shows the
            // controls.
            KeyEvent.KEYCODE_MEDIA_PLAY -> {
                if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND && keyEvent.action == KeyEvent.ACTION_UP) {
                    // While seeking, the handler owns the indicators, so they are not switched
                    // here.
                    if (progressBehaviorHandlerProperty?.isSeeking() != true) {
                        activatePauseBtnIndicator()
                    }
                    SPlog.d("Player", "pauseBtn visible playBtn invisible")
                    if (currentState.mediaControlsState == MediaControlsState.PLAYING || currentState.mediaControlsState == MediaControlsState.STOPPED) {
                        controlEventListener?.onPlayPause(true)
                    } else {
                        controlEventListener?.onPlayPressedWhenNonPlayState()
                    }
                    requestFocusOnSeekBarIfPossible()
                }
            }

            // PAUSE and STOP are treated the same: switch to the play indicator and ask the host
            // to pause.
            KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP -> {
                if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND) {
                    SPlog.d("Player", "pauseBtn invisible playBtn visible")
                    if (keyEvent.action == KeyEvent.ACTION_UP) {
                        if (progressBehaviorHandlerProperty?.isSeeking() != true) {
                            activatePlayBtnIndicator()
                        }
                        controlEventListener?.onPlayPause(false)
                        requestFocusOnSeekBarIfPossible()
                    }
                }
            }

            // Channel keys are forwarded in every mode and state.
            KeyEvent.KEYCODE_CHANNEL_UP -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    controlEventListener?.onChannelUp()
                }
            }

            KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    controlEventListener?.onChannelDown()
                }
            }

            KeyEvent.KEYCODE_MEDIA_NEXT, KeyEvent.KEYCODE_MEDIA_SKIP_FORWARD -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    controlEventListener?.onNext()
                }
            }
            KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_SKIP_BACKWARD -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    controlEventListener?.onPrevious()
                }
            }
            // Toggles through the same logic as the handler's play/pause lambda.
            KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    changePlayPauseState()
                    requestFocusOnSeekBarIfPossible()
                }
            }
            // Acts on ACTION_DOWN in every mode except LIVE, and only in PLAYING or STOPPED.
            KeyEvent.KEYCODE_MEDIA_FAST_FORWARD -> {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.LIVE) {
                        if (currentState.mediaControlsState == MediaControlsState.PLAYING || currentState.mediaControlsState == MediaControlsState.STOPPED) {
                            progressBehaviorHandlerProperty?.fastForward()
                            requestFocusOnSeekBarIfPossible()
                        }
                    }
                }
            }

            // Same rule as fast forward, except that ENDED is also allowed.
            KeyEvent.KEYCODE_MEDIA_REWIND -> {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.LIVE) {
                        if (currentState.mediaControlsState == MediaControlsState.PLAYING || currentState.mediaControlsState == MediaControlsState.STOPPED || currentState.mediaControlsState == MediaControlsState.ENDED) {
                            progressBehaviorHandlerProperty?.rewind()
                            requestFocusOnSeekBarIfPossible()
                        }
                    }
                }
            }

            // Toggles the subtitle list. If the list is open on subtitles, the whole menu closes.
            // If it is open on audio or closed, it opens on subtitles and marks the menu active.
            // INVISIBLE counts as open here.
            KeyEvent.KEYCODE_F7 -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    if (settingsRecyclerLayout.visibility != View.GONE) {
                        val adapter: MediaTracksAdapter? = settingsTrackRecycler.adapter as? MediaTracksAdapter
                        if (adapter?.trackType == TrackType.TEXT) {
                            setUpSettingsRecycleVisibility(false, TrackType.TEXT, true)
                        } else {
                            settingsBtn.isActivated = true
                            setUpSettingsRecycleVisibility(true, TrackType.TEXT, true)
                        }
                    } else {
                        settingsBtn.isActivated = true
                        setUpSettingsRecycleVisibility(true, TrackType.TEXT, true)
                    }
                }
            }
            // Mirror of F7 for audio tracks.
            KeyEvent.KEYCODE_F5 -> {
                if (keyEvent.action == KeyEvent.ACTION_UP) {
                    if (settingsRecyclerLayout.visibility != View.GONE) {
                        val adapter: MediaTracksAdapter? = settingsTrackRecycler.adapter as? MediaTracksAdapter
                        if (adapter?.trackType == TrackType.AUDIO) {
                            setUpSettingsRecycleVisibility(false, TrackType.AUDIO, true)
                        } else {
                            settingsBtn.isActivated = true
                            setUpSettingsRecycleVisibility(true, TrackType.AUDIO, true)
                        }
                    } else {
                        settingsBtn.isActivated = true
                        setUpSettingsRecycleVisibility(true, TrackType.AUDIO, true)
                    }
                }
            }

            else -> {
                // Only hidden controls are shown on release. The key code then decides where focus
                // starts.
                if (keyEvent.action == KeyEvent.ACTION_UP && !currentState.isControlVisibility) {
                    showMediaControl(keyEvent.keyCode)
                }
                return false
            }
        }

        // Reached only by consumed keys. It shows the controls, with the seek bar or the first
        // navigation button focused.
        if (!currentState.isControlVisibility) {
            showMediaControl()
        }

        return true
    }

    /**
     * Returns whether the bar reports itself focusable, not whether the focus request succeeded.
     */
    private fun requestFocusOnSeekBarIfPossible(): Boolean {
        return if (progressBehaviorHandlerProperty?.isSeekBarFocusable() == true) {
            progressBehaviorHandlerProperty?.requestFocus()
            true
        } else {
            false
        }
    }

    /**
     * Works only in ON_DEMAND. In PLAYING, STOPPED or ENDED it toggles; in IDLE or ERROR it asks
     * the host to start. PREPARING and the other modes do nothing.
     */
    private fun changePlayPauseState() {
        SPlog.d("Player", "pauseBtn changePlayPauseState " + currentState.mediaControlsState)
        if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND
            && (currentState.mediaControlsState == MediaControlsState.PLAYING || currentState.mediaControlsState == MediaControlsState.STOPPED ||
                    currentState.mediaControlsState == MediaControlsState.ENDED)
        ) {
            // During a seek the indicators are hidden, so the direction comes from the reported
            // state: PLAYING sends false (pause), anything else sends true.
            if (progressBehaviorHandlerProperty?.isSeeking() == true) {
                SPlog.d(
                    "Player",
                    "pauseBtn changePlayPauseState currentState.mediaControlsState == MediaControlsState.PLAYING " + (currentState.mediaControlsState == MediaControlsState.PLAYING)
                )
                controlEventListener?.onPlayPause(currentState.mediaControlsState != MediaControlsState.PLAYING)
            } else {
                // A hidden play indicator means pause was showing. Example: while playing, pause
                // is visible, so this shows play and sends onPlayPause(false).
                if (playBtn.visibility == View.INVISIBLE) {
                    SPlog.d("Player", "pauseBtn changePlayPauseState playBtn visibility " + playBtn.visibility)
                    activatePlayBtnIndicator()
                    controlEventListener?.onPlayPause(false)
                } else {
                    SPlog.d("Player", "pauseBtn changePlayPauseState playBtn visibility " + playBtn.visibility)
                    activatePauseBtnIndicator()
                    controlEventListener?.onPlayPause(true)
                }
            }
        } else if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND
            && (currentState.mediaControlsState == MediaControlsState.IDLE || currentState.mediaControlsState == MediaControlsState.ERROR)
        ) {
            if (progressBehaviorHandlerProperty?.isSeeking() != true) {
                activatePauseBtnIndicator()
            }
            controlEventListener?.onPlayPressedWhenNonPlayState()
        }
    }

    /**
     * Callers are expected to have removed any pending tick first, as redrawControl does, or two
     * chains would run.
     */
    private fun startVideoProgressDrawing() {
        controllerFrame.postDelayed(videoProgressDrawer, progressUpdateTimeInterval)
    }

    private fun stopVideoProgressDrawing() {
        controllerFrame.removeCallbacks(videoProgressDrawer)
    }

    /**
     * Cancels the pending hide, then schedules it 5000 ms later if the controls are visible, or
     * runs it at once if they are hidden, which redraws the hidden state. After onStopFragmentView
     * it only cancels.
     */
    private fun restartControlHiding() {
        controllerFrame.removeCallbacks(hideControl)
        if (isFragmentStopped) return
        if (currentState.isControlVisibility) {
            controllerFrame.postDelayed(hideControl, 1000L * 5)
        } else {
            hideControl.run()
        }
    }

    /**
     * Programmes are collapsed first if visible. The key code picks the first focus. UP goes to
     * the first navigation button. DOWN goes to the programmes if visible and not in LIVE_REWIND,
     * else the seek bar, else the first button. Any other key tries the seek bar, then the first
     * button. The hide timer then starts its five seconds.
     */
    fun showMediaControl(keyCode: Int = KeyEvent.KEYCODE_DPAD_CENTER) {
        if (programmesContainer.visibility == View.VISIBLE) collapseProgrammes()
        currentState.isControlVisibility = true
        redrawControl()
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                internalNavigationContainer.getChildAt(0)?.requestFocus()
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (programmesContainer.visibility == View.VISIBLE && currentState.mediaControlFeatureMode != MediaControlFeatureMode.LIVE_REWIND) {
                    programmesContainer.requestFocus()
                } else if (requestFocusOnSeekBarIfPossible() != true) {
                    internalNavigationContainer.getChildAt(0)?.requestFocus()
                }
            }
            else -> {
                if (!requestFocusOnSeekBarIfPossible()) {
                    if (internalNavigationContainer.getChildCount() > 0) internalNavigationContainer.getChildAt(0)?.requestFocus()
                }
            }
        }
        restartControlHiding()
    }

    /**
     * Appends a button and links focus. Down goes to the bar of the mode current at the time of
     * this call, and the previous button's right neighbour becomes the new one. Example: adding a
     * third button sets nextFocusRightId of the child at index 1 to the new id.
     */
    fun addInternalNavigationBtn(btnLabel: String): TextView {
        val btnView = LayoutInflater.from(internalNavigationContainer.context).inflate(
            R.layout.stb_media_control_drawer_internal_navigation_btn,
            internalNavigationContainer,
            false
        )
        val btn: TextView = btnView as TextView
        painter.paintTextColorFocusedActivatedUnfocusInButtons(btn)

        var viewBtn: TextView

        btn.text = btnLabel
        internalNavigationContainer.addView(btn)

        // Focus links need a real id, so one is generated when the layout gives none.
        if (btn.id == View.NO_ID) {
            btn.id = View.generateViewId()
        }
        // Counted after the add, so a value above 1 means a previous button exists to link from.
        val btnInflateId: Int = internalNavigationContainer.childCount
        viewBtn = btn
        if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND) {
            viewBtn.nextFocusDownId = simpleSeekBar.id
        } else {
            viewBtn.nextFocusDownId = rewindProgressBar.id
        }
        if (btnInflateId > 1) {
            internalNavigationContainer.get(internalNavigationContainer.childCount - 2).nextFocusRightId = viewBtn.id
        }
        return viewBtn
    }

    /**
     * Central redraw. It stops the tick first, applies visibility, mode views, time labels and any
     * pending tracks, and then draws the playback state, which may restart the tick.
     */
    private fun redrawControl() {
        stopVideoProgressDrawing()
        val mediaControlStateLocal = currentState.mediaControlsState
        val controlVisibility = currentState.isControlVisibility

        if (controlVisibility) {
            controllerFrame.visibility = View.VISIBLE
        } else {
            // Hiding also closes quick selection and the settings menu, so they are closed the
            // next time the controls show.
            quickChannelSelectionContainer.visibility = View.GONE
            settingsBtnLayout.visibility = View.GONE
            settingsBtn.isActivated = false
            settingsRecyclerLayout.visibility = View.GONE
            controllerFrame.visibility = View.INVISIBLE
        }
        if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.LIVE) {
            liveIndicator.visibility = View.VISIBLE
            indicatorLiveTVBtn.visibility = View.VISIBLE
            hidePlayPauseBtns()
            progressBehaviorHandlerProperty?.switchMediaControlFeatureMode(MediaControlFeatureMode.LIVE)
            // In LIVE the stub keeps its space only while the programmes are visible.
            if (programmesContainer.visibility == View.VISIBLE) {
                stubBottomMarginInsteadProgrammesContainer.visibility = View.INVISIBLE
            } else {
                stubBottomMarginInsteadProgrammesContainer.visibility = View.GONE
            }
        } else {
            if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.LIVE_REWIND) {
                progressBehaviorHandlerProperty?.switchMediaControlFeatureMode(MediaControlFeatureMode.LIVE_REWIND)
                stubBottomMarginInsteadProgrammesContainer.visibility = View.GONE
                hidePlayPauseBtns()
            } else {
                progressBehaviorHandlerProperty?.switchMediaControlFeatureMode(MediaControlFeatureMode.ON_DEMAND)
                stubBottomMarginInsteadProgrammesContainer.visibility = View.INVISIBLE
            }
            liveIndicator.visibility = View.INVISIBLE
            indicatorLiveTVBtn.visibility = View.INVISIBLE
        }

        // Every mode except ON_DEMAND shows the programme bounds in the time labels.
        if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.ON_DEMAND) {
            setupProgrammesTimesViews()
        }

        // The map is cleared before loading, so later redraws with no new map keep the loaded
        // tracks.
        val tracksMap = currentState.tracksMap
        currentState.tracksMap = null
        if (tracksMap != null) {
            loadTracks(tracksMap)
        }

        Log.i("app", " mediaControlState ${mediaControlStateLocal.name} ")
        when (mediaControlStateLocal) {
            MediaControlsState.IDLE -> {
                drawNonePlayingState()
            }

            // In LIVE_REWIND no shimmer shows while preparing.
            MediaControlsState.PREPARING -> {
                if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.LIVE_REWIND) {
                    startShimmer()
                }
            }

            // PLAYING is the only state that starts the progress tick.
            MediaControlsState.PLAYING -> {
                drawPlayingState()
                startVideoProgressDrawing()
                if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND) {
                    if (progressBehaviorHandlerProperty?.isSeeking() != true) {
                        activatePauseBtnIndicator()
                    }
                }
            }

            // STOPPED draws one frame of progress with no tick, so the bar holds its position.
            MediaControlsState.STOPPED -> {
                drawPlayingState()
                if (currentState.mediaControlFeatureMode == MediaControlFeatureMode.ON_DEMAND) {
                    if (progressBehaviorHandlerProperty?.isSeeking() != true) {
                        activatePlayBtnIndicator()
                    }
                }
            }

            MediaControlsState.ERROR -> {
                drawPlayingState()
            }

            // ENDED only stops the shimmer. The bars and labels keep their last values.
            MediaControlsState.ENDED -> {
                drawEndedState()
            }
        }
    }

    private fun activatePlayBtnIndicator() {
        pauseBtn.visibility = View.INVISIBLE
        playBtn.visibility = View.VISIBLE
    }

    private fun activatePauseBtnIndicator() {
        playBtn.visibility = View.INVISIBLE
        pauseBtn.visibility = View.VISIBLE
    }

    /**
     * The running check keeps a shimmer that is already running from being restarted.
     */
    private fun startShimmer() {
        if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.LIVE_REWIND) {
            if (!shimmerMediaContainer.isShimmerStarted()) {
                SPlog.d("MediaControlDr", "startMediaShimmer ${currentState.mediaControlFeatureMode}")
                shimmerMediaContainer.showShimmer(true)
            }
        } else {
            if (!shimmerLiveContainer.isShimmerStarted()) {
                SPlog.d("MediaControlDr", "startLiveShimmer ${currentState.mediaControlFeatureMode}")
                shimmerLiveContainer.showShimmer(true)
            }
        }
    }

    /**
     * Stops only the shimmer of the current mode.
     */
    private fun stopShimmer() {
        SPlog.d("MediaControlDr", "stopShimmer ${currentState.mediaControlFeatureMode}")
        if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.LIVE_REWIND) {
            shimmerMediaContainer.stopShimmer()
            shimmerMediaContainer.hideShimmer()
        } else {
            shimmerLiveContainer.stopShimmer()
            shimmerLiveContainer.hideShimmer()
        }
    }

    /**
     * Main host entry point. A null tracksMap leaves the loaded tracks as they are.
     */
    fun changeMediaState(mediaControlsState: MediaControlsState, tracksMap: HashMap<TrackType, List<Track>>?) {
        SPlog.d("MediaControlDr", "changeMediaState ${mediaControlsState}")
        currentState.mediaControlsState = mediaControlsState
        currentState.tracksMap = tracksMap
        redrawControl()
    }

    /**
     * Visible programmes are collapsed for the new mode, and hidden ones reset the translation to
     * 0. Then everything is redrawn.
     */
    fun changeMediaControlFeatureMode(mediaControlFeatureMode: MediaControlFeatureMode) {
        SPlog.d("MediaControlDr", "mediaControlFeatureMod ${mediaControlFeatureMode}")
        currentState.mediaControlFeatureMode = mediaControlFeatureMode

        if (programmesContainer.visibility == View.VISIBLE) {
            collapseProgrammes()
        } else {
            expandProgrammes()
        }

        redrawControl()
    }

    /**
     * Outside ON_DEMAND the seek bar also loses focusability.
     */
    private fun drawNonePlayingState() {
        SPlog.d("Player", "pauseBtn drawNonePlayingState")
        hidePlayPauseBtns()
        if (currentState.mediaControlFeatureMode != MediaControlFeatureMode.ON_DEMAND) {
            progressBehaviorHandlerProperty?.disableFocus()
        }
    }

    /**
     * A null holder or a null current condition leaves everything as it was, apart from stopping
     * the shimmer.
     */
    private fun drawPlayingState() {
        stopShimmer()
        val mediaDataHolderLocal = this.mediaDataHolder
        if (mediaDataHolderLocal != null) {
            val currentMediaCondition: MediaDataCondition? = mediaDataHolderLocal.currentMediaCondition
            if (currentMediaCondition != null) {
                SPlog.d("Player", "drawPlayingState")

                when (currentState.mediaControlFeatureMode) {
                    MediaControlFeatureMode.LIVE -> {
                        liveIndicator.visibility = View.VISIBLE
                        indicatorLiveTVBtn.visibility = View.VISIBLE
                        progressBehaviorHandlerProperty?.changeProgressValue(MediaControlFeatureMode.LIVE, mediaDataHolderLocal)
                        setupProgrammesTimesViews()
                        (mediaDataHolderLocal as TVMediaServant).updateInfoIfNeeded()
                        hintSeekBar.visibility = View.GONE
                        hidePlayPauseBtns()
                    }
                    MediaControlFeatureMode.ON_DEMAND -> {
                        hintSeekBar.visibility = View.GONE
                        liveIndicator.visibility = View.INVISIBLE
                        indicatorLiveTVBtn.visibility = View.INVISIBLE
                        // The indicator is left alone if a seek is running or one indicator is
                        // already visible. It is forced to pause only when both are hidden.
                        if (progressBehaviorHandlerProperty?.isSeeking() == true || (pauseBtn.visibility == View.VISIBLE || playBtn.visibility == View.VISIBLE)) {
                            // go ahead
                        } else {
                            activatePauseBtnIndicator()
                        }
                        progressBehaviorHandlerProperty?.changeProgressValue(MediaControlFeatureMode.ON_DEMAND, mediaDataHolderLocal)
                        leftTimeTv.text = DateFormatUtils.formVideoTimeString(currentMediaCondition.currentPosition)
                        rightTimeTv.text = DateFormatUtils.formVideoTimeString(currentMediaCondition.duration)
                        leftTimeTv.visibility = View.VISIBLE
                        rightTimeTv.visibility = View.VISIBLE
                    }

                    MediaControlFeatureMode.LIVE_REWIND -> {
                        // LIVE_REWIND always keeps the programmes expanded, with the frame
                        // untranslated.
                        expandProgrammes()
                        liveIndicator.visibility = View.INVISIBLE
                        indicatorLiveTVBtn.visibility = View.INVISIBLE
                        hidePlayPauseBtns()
                        progressBehaviorHandlerProperty?.changeProgressValue(MediaControlFeatureMode.LIVE_REWIND, mediaDataHolderLocal)
                        setupProgrammesTimesViews()
                    }
                }
            }
        }
    }

    /**
     * Labels are first set from the bounds. If either bound is 0, a TVMediaServant holder hides
     * them, and any other holder gets the default texts. Example: min 0 and max 3600000 hides both
     * labels for a TVMediaServant.
     */
    private fun setupProgrammesTimesViews() {
        leftTimeTv.text = DateFormatUtils.formVideoTimeStringWithoutOffsetHandling(controllerFrame.context, minValue)
        rightTimeTv.text = DateFormatUtils.formVideoTimeStringWithoutOffsetHandling(controllerFrame.context, maxValue)
        if (minValue == 0L || maxValue == 0L) {
            if (mediaDataHolder is TVMediaServant) {
                leftTimeTv.visibility = View.INVISIBLE
                rightTimeTv.visibility = View.INVISIBLE
            } else {
                leftTimeTv.setText(R.string.stb_player_default_start_time_text)
                rightTimeTv.setText(R.string.player_default_abseent_time_text)
            }
        } else {
            leftTimeTv.visibility = View.VISIBLE
            rightTimeTv.visibility = View.VISIBLE
        }
    }

    private fun hidePlayPauseBtns() {
        pauseBtn.visibility = View.INVISIBLE
        playBtn.visibility = View.INVISIBLE
    }

    /**
     * Restores the default texts only; visibility is not changed.
     */
    fun clearTimeLabel() {
        leftTimeTv.setText(R.string.stb_player_default_start_time_text)
        rightTimeTv.setText(R.string.player_default_abseent_time_text)
    }

    private fun drawEndedState() {
        stopShimmer()
    }

    /**
     * Only stores the bounds and passes the start on to the handler. The labels change on the next
     * drawPlayingState or redraw outside ON_DEMAND.
     */
    fun setProgressBounds(startValue: Long, stopValue: Long) {
        minValue = startValue
        maxValue = stopValue
        progressBehaviorHandlerProperty?.startTimeValue = startValue
    }

    /**
     * Removes children without requesting layout and detaches the frame listeners, so key, touch
     * and size events no longer call back into this object.
     */
    fun onDestroyFragmentView() {
        this.programmesContainer.removeAllViewsInLayout()
        this.programmesContainer.setOnMediaControlFrameEventListener(null)

        this.internalNavigationContainer.removeAllViewsInLayout()

        this.stubBottomMarginInsteadProgrammesContainer.removeAllViewsInLayout()
        this.stubBottomMarginInsteadProgrammesContainer.setOnMediaControlFrameEventListener(null)

        this.controllerFrame.removeAllViewsInLayout()
        this.controllerFrame.setOnMediaControlFrameEventListener(null)
    }

    /**
     * After a stop, it re-adds the focus listener and redraws, which restarts the tick if the
     * state is PLAYING. On the first start it clears the flag. Visible controls get the hide
     * timer scheduled again.
     */
    fun onStartFragmentView() {
        if (isFragmentStopped) {
            addGlobalListener()
            redrawControl()
        }
        isFragmentStopped = false
        if (currentState.isControlVisibility) restartControlHiding()
    }

    /**
     * Cancels the hide timer and the progress tick, and removes the global focus listeners.
     * onStartFragmentView restores them.
     */
    fun onStopFragmentView() {
        isFragmentStopped = true
        this.controllerFrame.removeCallbacks(hideControl)
        this.programmesContainer.removeGlobalFocus()
        this.stubBottomMarginInsteadProgrammesContainer.removeGlobalFocus()
        this.controllerFrame.removeGlobalFocus()
        stopVideoProgressDrawing()
    }

    /**
     * Audio is offered only with more than one track; subtitles are offered with at least one.
     * Example: 1 audio and 0 subtitles empties the audio adapter and hides the menu. 3 audio and 2
     * subtitles shows both buttons.
     */
    private fun loadTracks(tracksMap: HashMap<TrackType, List<Track>>) {
        var audioNum = 0
        var subtitlesNum = 0

        val audioList = tracksMap[TrackType.AUDIO]
        if (audioList != null && audioList.size > 1) {
            audioNum = audioList.size
            mediaAudioTracksAdapter?.loadTracks(audioList, TrackType.AUDIO)
        } else {
            mediaAudioTracksAdapter?.loadTracks(emptyList(), TrackType.AUDIO)
        }

        val subtitleList = tracksMap[TrackType.TEXT]
        mediaSubtitlesAdapter?.loadTracks(subtitleList, TrackType.TEXT)
        subtitlesNum = subtitleList?.size ?: 0

        if (audioNum > 1 || subtitlesNum > 0) {
            setUpSettingsBtnVisibility(audioNum > 1, subtitlesNum > 0)
            if (settingsRecyclerLayout.visibility == View.VISIBLE) {
                // An open list gets focus back on the selected row without scrolling, because its
                // contents changed.
                scrollToSelectedTrackAndFocus(needScroll = false)
            }
            settingsBtn.visibility = View.VISIBLE
        } else {
            settingsRecyclerLayout.visibility = View.GONE
            settingsBtnLayout.visibility = View.GONE
            settingsBtn.visibility = View.GONE
        }
    }

    /**
     * The focus request is repeated after a post, because the row may not be laid out until the
     * next loop pass after a scroll or an adapter change.
     */
    private fun scrollToSelectedTrackAndFocus(needScroll: Boolean) {
        val selectedSubtitleTrack =
            (settingsTrackRecycler.adapter as? MediaTracksAdapter)?.getSelectedIndexInList()
                ?: RecyclerView.NO_POSITION

        if (selectedSubtitleTrack != RecyclerView.NO_POSITION) {
            if (needScroll) settingsTrackRecycler.scrollToPosition(selectedSubtitleTrack)

            settingsTrackRecycler.findViewHolderForAdapterPosition(selectedSubtitleTrack)?.itemView?.requestFocus()
            settingsTrackRecycler.post {
                settingsTrackRecycler.findViewHolderForAdapterPosition(selectedSubtitleTrack)?.itemView?.requestFocus()
            }
        }
    }

    /**
     * Empties both adapters and closes and hides the whole settings menu.
     */
    fun setUpDefaultSettingsValues() {
        mediaAudioTracksAdapter?.clear()
        mediaSubtitlesAdapter?.clear()
        settingsBtn.isActivated = false
        settingsRecyclerLayout.visibility = View.GONE
        settingsBtnLayout.visibility = View.GONE
        settingsBtn.visibility = View.GONE
    }

    /**
     * Creates one adapter per track type. Both share the key listener, so up and down work the
     * same in either list.
     */
    private fun prepareSettingsViews() {
        painter.paintTextColorFocusedActivatedUnfocusInButtons(settingsBtn)

        mediaSubtitlesAdapter = MediaTracksAdapter(subtitleTrackClickListener, true, settingsTrackOnkeyListener)
        mediaAudioTracksAdapter = MediaTracksAdapter(audioTrackClickListener, true, settingsTrackOnkeyListener)

        settingsTrackRecycler.layoutManager = LinearLayoutManager(controllerFrame.context, RecyclerView.VERTICAL, false)
        settingsTrackRecycler.setHasFixedSize(true)

        settingsBtn.setOnClickListener(settingsBtnClickListener)

        settingsSubtitlesBtn.text = settingsSubtitlesBtn.context?.getString(R.string.mobile_subtitles_subtitles)
        settingsSubtitlesBtn.setOnClickListener(settingsSubtitleBtnClickListener)
        settingsAudioBtn.setOnClickListener(settingsAudioBtnClickListener)
        settingsAudioBtn.text = settingsAudioBtn.context?.getString(R.string.mobile_subtitles_audio)
        settingsAudioBtn.leftImage = settingsAudioBtn.context?.getDrawable(R.drawable.tv_ic_media_volume_inbtn_color)
        settingsSubtitlesBtn.leftImage = settingsSubtitlesBtn.context?.getDrawable(R.drawable.tv_ic_media_subtitle)
    }

    /**
     * Opening needs at least one adapter with items, and both adapters must already exist.
     * Otherwise, and on every close, the menu is closed and focus goes back to settingsBtn.
     */
    private fun setUpSettingsLayoutVisibility(isSettingsBtnActivated: Boolean, trackType: TrackType?) {
        if (isSettingsBtnActivated) {

            if (mediaAudioTracksAdapter!!.itemCount > 0 || mediaSubtitlesAdapter!!.itemCount > 0) {
                settingsBtnLayout.visibility = View.VISIBLE

                //Focus the button of the given track type, otherwise the buttons layout
                when (trackType) {
                    TrackType.AUDIO -> {
                        settingsAudioBtn.requestFocus()
                    }
                    TrackType.TEXT -> {
                        settingsSubtitlesBtn.requestFocus()
                    }
                    else -> settingsBtnLayout.requestFocus()
                }
                return
            }
        }

        settingsBtn.isActivated = false
        settingsRecyclerLayout.visibility = View.GONE
        settingsBtnLayout.visibility = View.GONE
        settingsBtn.requestFocus()
    }

    /**
     * Sets margins and focus-down links for the visible choice buttons. When both flags are false
     * nothing changes; loadTracks never calls it that way.
     */
    private fun setUpSettingsBtnVisibility(isAudioBtnNeedShow: Boolean, isSubtitleBtnNeedShow: Boolean) {
        val marginValue: Int = settingsBtnLayout.resources.getDimensionPixelOffset(R.dimen.margin_8dp)

        when {
            isAudioBtnNeedShow && isSubtitleBtnNeedShow -> {
                (settingsAudioBtn.layoutParams as LinearLayout.LayoutParams).setMargins(marginValue, 0, marginValue, marginValue)
                (settingsSubtitlesBtn.layoutParams as LinearLayout.LayoutParams).setMargins(marginValue, marginValue, marginValue, 0)
                settingsSubtitlesBtn.visibility = View.VISIBLE
                settingsSubtitlesBtn.nextFocusDownId = settingsAudioBtn.id
                settingsAudioBtn.nextFocusDownId = settingsAudioBtn.id
                settingsAudioBtn.visibility = View.VISIBLE
            }
            !isAudioBtnNeedShow && isSubtitleBtnNeedShow -> {
                (settingsSubtitlesBtn.layoutParams as LinearLayout.LayoutParams).setMargins(marginValue, marginValue, marginValue, marginValue)
                settingsAudioBtn.visibility = View.GONE
                settingsSubtitlesBtn.nextFocusDownId = settingsSubtitlesBtn.id
                settingsSubtitlesBtn.visibility = View.VISIBLE
            }
            isAudioBtnNeedShow && !isSubtitleBtnNeedShow -> {
                (settingsAudioBtn.layoutParams as LinearLayout.LayoutParams).setMargins(marginValue, marginValue, marginValue, marginValue)
                settingsAudioBtn.visibility = View.VISIBLE
                settingsSubtitlesBtn.visibility = View.GONE
            }
        }
    }

    /**
     * Showing the list fills it for the given type, hides the buttons and focuses the selected
     * track. Hiding either closes the whole menu and focuses the seek bar, or goes back to the
     * button layout.
     */
    private fun setUpSettingsRecycleVisibility(isNeedShowSettingsRecyclerLayout: Boolean, trackType: TrackType, isNeedHideAll: Boolean) {
        if (isNeedShowSettingsRecyclerLayout) {
            setUpSettingsRecycler(trackType)
            settingsBtnLayout.visibility = View.GONE
            settingsRecyclerLayout.visibility = View.VISIBLE

            if (settingsTrackRecycler.adapter != null && (settingsTrackRecycler.adapter?.itemCount ?: 0) > 0) {
                scrollToSelectedTrackAndFocus(true)
            }
        } else {
            if (isNeedHideAll) {
                settingsRecyclerLayout.visibility = View.GONE
                settingsBtnLayout.visibility = View.GONE
                settingsBtn.isActivated = false
                requestFocusOnSeekBarIfPossible()
            } else {
                settingsRecyclerLayout.visibility = View.GONE
                settingsBtnLayout.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Gives the list a 32% height for content, or wrap height with a message when the adapter is
     * empty. The adapter is replaced only when its type differs. The constraints are cloned from
     * the frame and applied back to it, so the frame must be a ConstraintLayout.
     */
    private fun setUpSettingsRecycler(trackType: TrackType) {
        if ((settingsTrackRecycler.adapter as? MediaTracksAdapter)?.trackType != trackType) {
            settingsTrackRecycler.adapter?.onDetachedFromRecyclerView(settingsTrackRecycler)
        }

        val set = ConstraintSet()
        set.clone(controllerFrame as ConstraintLayout)

        when (trackType) {
            TrackType.TEXT -> {
                settingsRecycleLayoutHeader.text = settingsTrackRecycler.context?.getString(R.string.mobile_subtitles_subtitles)
                settingsRecycleLayoutHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_media_subtitle, 0, 0, 0)
                if (mediaSubtitlesAdapter != null && mediaSubtitlesAdapter!!.itemCount == 0) {
                    set.constrainHeight(settingsRecyclerLayout.id, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                    if ((settingsTrackRecycler.adapter as? MediaTracksAdapter)?.trackType != trackType) settingsTrackRecycler.adapter = mediaSubtitlesAdapter
                    settingsNoContentView.text = settingsTrackRecycler.context?.getString(R.string.subtitles_no_subtitles)
                    settingsTrackRecycler.visibility = View.GONE
                    settingsNoContentView.visibility = View.VISIBLE
                } else {
                    set.constrainHeight(settingsRecyclerLayout.id, 0)
                    set.constrainPercentHeight(settingsRecyclerLayout.id, 0.32f)
                    settingsNoContentView.visibility = View.GONE
                    settingsTrackRecycler.visibility = View.VISIBLE
                    if ((settingsTrackRecycler.adapter as? MediaTracksAdapter)?.trackType != trackType) {
                        settingsTrackRecycler.adapter = mediaSubtitlesAdapter
                    }
                }
            }

            TrackType.AUDIO -> {
                settingsRecycleLayoutHeader.text = settingsTrackRecycler.context?.getString(R.string.mobile_subtitles_audio)
                settingsRecycleLayoutHeader.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_media_volume_inbtn_color, 0, 0, 0)
                if (mediaAudioTracksAdapter != null && mediaAudioTracksAdapter!!.itemCount == 0) {
                    set.constrainHeight(settingsRecyclerLayout.id, ConstraintLayout.LayoutParams.WRAP_CONTENT)
                    if ((settingsTrackRecycler.adapter as? MediaTracksAdapter)?.trackType != trackType) settingsTrackRecycler.adapter = mediaAudioTracksAdapter
                    settingsNoContentView.text = settingsTrackRecycler.context?.getString(R.string.subtitles_no_audio_setup)
                    settingsTrackRecycler.visibility = View.GONE
                    settingsNoContentView.visibility = View.VISIBLE
                } else {
                    set.constrainHeight(settingsRecyclerLayout.id, 0)
                    set.constrainPercentHeight(settingsRecyclerLayout.id, 0.32f)
                    settingsNoContentView.visibility = View.GONE
                    settingsTrackRecycler.visibility = View.VISIBLE
                    if ((settingsTrackRecycler.adapter as? MediaTracksAdapter)?.trackType != trackType) {
                        settingsTrackRecycler.adapter = mediaAudioTracksAdapter
                    }
                }
            }

            else -> {
            }
        }

        set.applyTo(controllerFrame as ConstraintLayout)
    }

    /**
     * Returns focus to the open settings level, or to the navigation container when the menu is
     * closed.
     */
    fun requestFocusAfterMenu() {
        if (settingsBtn.isActivated) {
            if (settingsBtnLayout.visibility == View.VISIBLE) {
                settingsBtnLayout.requestFocus()
            } else {
                settingsRecyclerLayout.requestFocus()
            }
        } else {
            internalNavigationContainer.requestFocus()
        }
    }

    /**
     * True only while the settings menu is not active.
     */
    fun isUpDownCanBePressed(): Boolean {
        return !settingsBtn.isActivated
    }

}
