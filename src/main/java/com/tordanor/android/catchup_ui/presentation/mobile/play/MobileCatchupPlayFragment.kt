/*
 * Plays one catch-up programme of a channel on a mobile screen, either in a local player child
 * fragment or on a Cast receiver, with the channel's programme list shown beside it. The view
 * model holds the selected catchup, programme and date; selecting a programme switches that state,
 * asks the view model for a stream URL, and the URL LiveData observer then starts local playback
 * or loads the Cast client. A MobileMediaControlDrawer turns user actions into controller calls,
 * and the player state listener turns player states back into drawer states. The media view, error
 * shutter and control frame are moved together between a small and a full-screen container, and on
 * phones the requested orientation decides which one is used. Lifecycle callbacks keep the
 * playback position so that a stop, a recreation or a Cast session can resume from it.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.play

import android.annotation.SuppressLint
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpScheduleType
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.FullScreenSetter
import com.tordanor.android.base_ui.cast.getCurrentCastSession
import com.tordanor.android.base_ui.cast.getImgUrl
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MobileMediaControlDrawer
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.mobile.MobileCatchupViewModel
import com.tordanor.android.catchup_ui.presentation.mobile.di.MobileCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presentation.mobile.programmes.MobileCatchupProgrammAdapter
import com.tordanor.android.catchup_ui.presentation.mobile.programmes.MobileCatchupProgrammeViewHolder
import com.tordanor.android.catchup_ui.presentation.stb.LibraryUiUtilsForCatchup
import com.tordanor.android.catchup_ui.presenter.di.CatchupSubComponent
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

/**
 * Screen state lives partly in the view model (selection) and partly in this fragment
 * (restorePosition, onStopped, container placement), so both must be kept in step when a programme
 * changes.
 */
class MobileCatchupPlayFragment : MobileBaseMvvmFragment<MobileCatchupViewModel>() {

    /**
     * Inline player area; the control drawer is built on it, and the media view returns to it when
     * full screen is left.
     */
    private var smallMediaContainer: ViewGroup? = null
    /**
     * Holds the media view, shutter and control frame while in full-screen mode; made GONE when
     * they move back to the small container.
     */
    private var fullScreenMediaContainer: ViewGroup? = null
    /**
     * Message overlay over the video; it is re-parented with the media view and shown only for the
     * ERROR player state.
     */
    private var shutter: TextView? = null

    /**
     * Both of these live inside the drawer's description container and stay null until
     * setupInfoBlock inflates them, so setProgrammeInfo updates them with safe calls.
     */
    private var descriptionControlProgrammeName: TextView? = null
    private var descriptionControlProgrammeTime: TextView? = null

    /**
     * Set in onViewCreated and reused by both channel-logo loads; reading it before onViewCreated
     * throws UninitializedPropertyAccessException.
     */
    lateinit var requestOptions: RequestOptions

    /**
     * Child fragment found by the tag "MEDIA_STB"; when it is absent every playback call becomes a
     * no-op through the safe calls.
     */
    internal var mediaFragment: StbMediaFragment? = null
    /**
     * Position handed to the next player launch or Cast load. onPause captures it,
     * onSaveInstanceState stores it, and the URL observer clears it after one use.
     */
    var restorePosition = 0
    /**
     * True between onStop and the next onStart, which then reloads the selected programme in
     * paused mode.
     */
    private var onStopped = false

    private lateinit var libraryUiUtilsForCatchup: LibraryUiUtilsForCatchup
    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    private lateinit var channelInfoContainer: ConstraintLayout
    internal lateinit var programmeRecycle: RecyclerView
    private lateinit var channelName: AppCompatTextView
    private lateinit var channelLogo: AppCompatImageView
    private lateinit var programmeName: AppCompatTextView
    private lateinit var backButton: AppCompatTextView
    private lateinit var dateView: AppCompatTextView
    private lateinit var programmeTime: AppCompatTextView

    /**
     * Created in setUpProgrammeRecycle; prev/next navigation and row highlighting look positions
     * up through it.
     */
    internal var programmeAdapter: MobileCatchupProgrammAdapter? = null
    /**
     * Created in initMediaControl; many calls made before that, such as the early refreshMute, are
     * skipped by the null checks.
     */
    internal var mediaControlDrawer: MobileMediaControlDrawer? = null

    /**
     * The manager gets a reference to this fragment and is registered with the router, which then
     * forwards outside events to it.
     */
    override fun provideOutSideEventManager() {
        SPlog.d("Player", " catchup provideOutSideEventManager ")
        outSideEventManager = CatchupOutSideEventManager(this)
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.CATCH_UP_PLAYER

    override fun provideViewModel(): MobileCatchupViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileCatchupViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_catchup_play_fragment
    }

    /**
     * Reaches the fragment's injector through a chain of casts; each cast throws
     * ClassCastException if the application or component is of another type.
     */
    override fun injectComponents() {
        ((((activity?.application) as AppTordanor).subComponents.catchupComponent as CatchupSubComponent)
            .provideMobileComponent() as MobileCatchupFragmentSubComponent).inject(this@MobileCatchupPlayFragment)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Corner radius comes from a dimension resource; the !! throws if the fragment has no
        // context at this point.
        requestOptions =
            RequestOptions.bitmapTransform(
                GlideHelper.getMultipleCenterInsideTransforamtion(context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!)
            )
        // Cleared so that onStart, which runs after onViewCreated, does not reload a programme
        // that this method already loads.
        onStopped = false

        // The library flag is also passed to the programme adapter below, so both see the same
        // feature state.
        viewModel.initData(featureChecker!!.isLibraryEnable())

        SPlog.d(
            "MobileCatchupPlayFr",
            " mediafragment " + System.identityHashCode(
                mediaFragment
            )
        )
        smallMediaContainer = view.findViewById(R.id.media_fragment_container)
        fullScreenMediaContainer =
            view.findViewById(R.id.mobile_catchup_play_full_screen_container)

        // On recreation the child fragment manager restores the media fragment under its tag, so
        // it is found and not created here.
        mediaFragment =
            childFragmentManager.findFragmentByTag("MEDIA_STB") as? StbMediaFragment

        SPlog.d(
            "MobileCatchupPlayFr",
            " mediafragment2 " + System.identityHashCode(
                mediaFragment
            )
        )

        libraryUiUtilsForCatchup = LibraryUiUtilsForCatchup(context!!)
        painter = viewFabric.mobBaseViewPainter
        channelInfoContainer = view.findViewById(R.id.mobile_catchup_play_fragment_channel_info)
        programmeRecycle = view.findViewById(R.id.mobile_catchup_play_fragment_programme_recycle)
        backButton = view.findViewById(R.id.mobile_catchup_play_fragment_back_button)
        channelLogo = view.findViewById(R.id.mobile_catchup_play_fragment_channel_logo)
        channelName = view.findViewById(R.id.mobile_catchup_play_fragment_channel_name)
        programmeName = view.findViewById(R.id.mobile_catchup_play_fragment_programme_name)
        programmeTime = view.findViewById(R.id.mobile_catchup_play_fragment_programme_time)
        dateView = view.findViewById(R.id.mobile_catchup_play_fragment_date)

        val backIcon = context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)
        backIcon?.let {
            backButton.setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null)
        }
        backButton.setOnClickListener { onBackPress() }

        // The selected catchup was chosen on an earlier screen; a null here leaves the logo on its
        // placeholder and the name empty.
        val catchup = viewModel.model.selectedCatchup
        val channel = catchup?.catchupChannel
        GlideHelper.loadImage(
            DrawableImageViewTarget(channelLogo),
            channel?.logoUrl,
            false,
            requestOptions,
            getResIdFromAttribute(
                channelLogo.context,
                R.attr.custom_theme_no_tv_logo
            ),
            requestOptions,
            "170x100",
            "53x31",
            null
        )
        channelName.text = channel?.name
        setUpProgrammeRecycle()

        // Example: after rotation the bundle holds 42000, so the first URL emission launches the
        // player at 42000 and then sets the value to 0.
        restorePosition = 0
        if (savedInstanceState != null) {
            restorePosition =
                savedInstanceState.getInt("KEY_SAVE_INSTANCE_VIDEO_PROGRESS", 0)
        }

        // Observed with the view lifecycle, so the observer is removed on view destruction and
        // added again with the next view.
        onStopped = false
        viewModel.linkCatchUpPlayerUrlLiveData().observe(
            viewLifecycleOwner,
            object :
                Observer<MediaUrl> {
                // Every new URL goes to exactly one target: the local player when no Cast session
                // with a media client exists, otherwise the remote client.
                override fun onChanged(url: MediaUrl) {
                    val remoteSession: CastSession? = router?.getRemoteSession()
                    val client = remoteSession?.remoteMediaClient
                    // Both the session and its client must exist for remote playback; one without
                    // the other falls back to local.
                    if (remoteSession == null || client == null) {
                        mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.LOCAL)
                        shutter?.visibility = View.GONE
                        // restorePosition is read here before the reset below, which is why that
                        // reset comes after both branches.
                        mediaFragment?.controller?.firstPlayerLaunch(
                            url ?: CatchupMediaUrl(), restorePosition
                        )
                        refreshMute()
                    } else {
                        // A null or blank playback URL only switches the drawer to REMOTE and
                        // loads nothing on the receiver.
                        val selectedUrl = url.playbackUrl
                        mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.REMOTE)
                        if (!selectedUrl.isNullOrBlank()) {
                            val deviceName = remoteSession.castDevice.friendlyName
                            loadMediaToCastClient(selectedUrl, restorePosition.toLong(), client, deviceName)
                        }
                    }
                    // the saved position is used only for the first launch
                    restorePosition = 0
                }
            }
        )

        // With no media fragment, no state callbacks arrive and the drawer keeps its initial media
        // state.
        mediaFragment?.setMediaPlayerStateListener(mediaPlayerStateListener)

        val selectedProgramm = viewModel.model.selectedProgramme
        SPlog.d(
            "MobileCatchUpPlayerFr",
            "onViewCreated " + selectedProgramm +" "+selectedProgramm?.name
        )

        shutter = view.findViewById(R.id.mobile_catchup_player_video_shutter)

        initMediaControl(view)

        // Phones decide the mode from the requested orientation (portrait means small); larger
        // screens decide from the saved full-screen flag.
        if(resources.getBoolean(R.bool.is_phone_less_then_600dp)){
            painter.paintParentViewBottomRoundedCorner(channelInfoContainer)
            if (activity!=null && activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                drawSmallScreenSize()
            } else {
                drawFullScreenSize()
            }
        } else {
            // The saved flag holds the drawer's normal-screen state, so false means full screen
            // was showing; with no bundle, or a true value, the small screen is drawn.
            if (savedInstanceState != null && !savedInstanceState.getBoolean(
                    "KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN",
                    true
                )) {
                drawFullScreenSize()
            } else {
                drawSmallScreenSize()
            }
        }


        // The root layout receives key events globally; when it is another type, no back handling
        // is installed here.
        val handler = view as? HandlerKeyByConstraintLayout
        handler?.setGlobalDispatchKeyListener(object : HandlerKeyByConstraintLayout.OnDispatchKeyListener{
            override fun onDispatchKey(event: KeyEvent): Boolean {
                val keyCode = event.keyCode
                var handled = false
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    // Only ACTION_UP acts, but handled is true for both down and up, so the back
                    // key never falls through to the activity.
                    if (event.action == KeyEvent.ACTION_UP) {

                        val isMobilePhone = resources.getBoolean(R.bool.is_phone_less_then_600dp)
                        val isNormalScreen = mediaControlDrawer?.mediaControlDrawerState?.isNormalScreen ?: false

                        // leave the player from the normal screen, otherwise return to the small screen first
                        if (isNormalScreen) {
                            // Tablets leave the player straight from the normal screen.
                            if (!isMobilePhone) {
                                onBackPress()
                                return true
                            }
                            // On a phone, leaving is allowed only in portrait; a phone in
                            // landscape that reports a normal screen is first turned back to
                            // portrait below.
                            if (activity != null && activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                onBackPress()
                                return true
                            }
                        }
                        // Any case that did not leave ends up here: full screen goes back to small
                        // screen (phones also switch to portrait).
                        drawSmallScreenWithDeviceSizeCheck()
                    }
                    handled = true
                }
                return handled
            }
        })

        // Focus is requested so the key listener above receives key events without the user
        // touching the view first.
        val container = view as? HandlerKeyByConstraintLayout
        container?.requestFocus()

        SPlog.d("Player", " catchUpProgramme $selectedProgramm ")
        // Initial load keeps restorePosition (resetPosition false), so a position read from the
        // saved bundle survives until the URL arrives.
        if (selectedProgramm != null) {
            loadCatchUpProgrammeWithInfoRefresh(selectedProgramm, false)
        }
    }

    /**
     * Also applies the window full-screen flags to match the drawer mode, because the activity may
     * have changed them while this fragment was stopped.
     */
    override fun onStart() {
        super.onStart()
        // Example: the user leaves at 90000 ms; onPause stores 90000, onStop sets the flag, and
        // here the programme is reloaded with resetPosition false, so the player starts paused at
        // 90000.
        if (onStopped) {
            SPlog.d("MobileCatchUpPlayerFr", "onStopped " + onStopped)
            val catchUpProgramme = viewModel.model.selectedProgramme
            SPlog.d("MobileCatchUpPlayerFr", "onStart catchUpProgramme " + catchUpProgramme.toString())
            if (catchUpProgramme != null) {
                SPlog.d("MobileCatchUpPlayerFr", "onStart $catchUpProgramme")
                // Paused mode is set before the URL request, so the launch that follows the
                // LiveData emission starts without autoplay.
                mediaFragment?.controller?.setStartPausedMode()
                loadCatchUpProgrammeWithInfoRefresh(catchUpProgramme, false)
            }
            onStopped = false
        }
        // With no drawer the default true is taken, so window full-screen flags are cleared.
        val isNormalScreen = mediaControlDrawer?.mediaControlDrawerState?.isNormalScreen ?: true
        if (!isNormalScreen) {
            (activity as? FullScreenSetter)?.setFullScreen()
        } else {
            (activity as? FullScreenSetter)?.clearFullScreen()
        }
    }

    /**
     * Mute and playback location are re-read here because the mute state or a Cast session may
     * have changed while the fragment was paused.
     */
    override fun onResume() {
        super.onResume()
        refreshMute()
        // The application context is cast to AppTordanor; another application type throws here.
        mediaControlDrawer?.changePlaybackState(
            if (getCurrentCastSession(context, (context?.applicationContext as AppTordanor).appSystemProvider) == null) {
                MobileMediaControlDrawer.PlaybackLocation.LOCAL
            } else {
                MobileMediaControlDrawer.PlaybackLocation.REMOTE
            }
        )
    }

    /**
     * Routes through the drawer's listener, which both updates the sound icon and mutes or unmutes
     * the controller; a missing media fragment counts as muted.
     */
    fun refreshMute() {
        if (mediaFragment == null || mediaFragment?.isMute == true) {
            mediaControlDrawer?.controlEventListener?.onVolumeDisable()
        } else {
            mediaControlDrawer?.controlEventListener?.onVolumeEnable()
        }
    }

    /**
     * Only sets the flag; the reload happens in onStart.
     */
    override fun onStop() {
        super.onStop()
        onStopped = true
    }

    /**
     * Taken on every pause, so onSaveInstanceState and the reload in onStart both see the latest
     * position; no media condition gives 0.
     */
    override fun onPause() {
        super.onPause()
        val currentMediaCondition = mediaFragment?.controller?.getCurrentMediaCondition()
        restorePosition = currentMediaCondition?.getCurrentPosition()?.toInt() ?: 0
    }

    /**
     * Returns to HOME only when the router reports HOME as the previous item; every other case,
     * including no previous item, goes to catch-up content.
     */
    private fun onBackPress() {
        setGoingAnotherFeature(false)
        val previousItem = router?.getPreviousNavItem()
        if (previousItem !=null){
            when(previousItem){

                NavigationItems.HOME -> {
                    router?.moveTo(NavigationItems.HOME, true)
                    return
                }

                else -> {
                }
            }
        }

        router?.moveTo(NavigationItems.CATCH_UP_CONTENT, true)
    }

    /**
     * Stores the position captured in onPause, not a fresh reading from the player.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        val currentPosition = restorePosition
        outState.putInt("KEY_SAVE_INSTANCE_VIDEO_PROGRESS", currentPosition)
        val isNormalScreen = mediaControlDrawer?.mediaControlDrawerState?.isNormalScreen ?: true
        // The stored value is the normal-screen state, with true when the drawer does not exist;
        // onViewCreated reads it back on larger screens.
        outState.putBoolean("KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN", isNormalScreen)
        super.onSaveInstanceState(outState)
    }

    /**
     * Called from the URL observer when a Cast session exists; it needs both a selected channel
     * and a selected programme, and returns silently without them.
     */
    internal fun loadMediaToCastClient(
        movieUrl: String,
        currentPosition: Long,
        client: RemoteMediaClient,
        deviceName: String
    ) {
        val selectedCatchup = viewModel.model.selectedCatchup

        val selectedChannel = selectedCatchup?.catchupChannel
        val selectedProgramme = viewModel.model.selectedProgramme
        if (selectedChannel == null || selectedProgramme==null) return
        val timeString = DateFormatUtils.formProgrammeTimeString(programmeTime.context,selectedProgramme.startMillis,selectedProgramme.endMillis)

        // Local playback is paused first so audio does not play on the phone and the receiver at
        // the same time.
        mediaFragment?.controller?.pausePlaying()
        mediaControlDrawer?.setupCastDeviceName(deviceName)
        val mediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        mediaMetadata.putString(MediaMetadata.KEY_TITLE, selectedChannel.name ?: "")
        // The subtitle joins the programme name, the formatted time range and the formatted day,
        // with fixed spaces between them; a null name becomes an empty string.
        mediaMetadata.putString(MediaMetadata.KEY_SUBTITLE,(selectedProgramme.name ?: "")+"   "+timeString+ "  "+DateFormatUtils.formatMillisToDayMonthDayOfWeek(selectedProgramme.startMillis))
        context?.let {
            mediaMetadata.addImage(WebImage(Uri.parse(getImgUrl(selectedChannel.logoUrl, it))))
        }
        // MediaInfo.Builder takes the URL as content id, and that id is compared with the
        // receiver's current item below.
        val mediaInfo = MediaInfo.Builder(movieUrl)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("application/x-mpegurl")
            .setMetadata(mediaMetadata)
            .build()
        // setPlayPosition takes milliseconds in the Cast SDK, so currentPosition must be in the
        // same unit.
        val options = MediaLoadOptions.Builder()
            .setPlayPosition(currentPosition)
            .setAutoplay(true)
            .build()
        // When the receiver already plays this exact URL, load is skipped so the running remote
        // session is not restarted from currentPosition.
        val currentContentId = client.getCurrentItem()?.media?.contentId
        if (currentContentId == mediaInfo.contentId) {
            return
        }
        client.load(mediaInfo, options)
    }

    /**
     * Drawer buttons and gestures arrive here; channel up/down and next/previous all step through
     * the programme list, not through channels.
     */
    private val controlEventListener: MobileMediaControlDrawer.ControlEventListener =
        object : MobileMediaControlDrawer.ControlEventListener {
            override fun onChannelUp() {
                moveToNextProgramme()
            }

            override fun onChannelDown() {
                moveToPreviousProgramme()
            }

            override fun onFullScreen() {
                drawFullScreenWithDeviceSizeCheck()
            }

            override fun onSmallScreen() {
                drawSmallScreenWithDeviceSizeCheck()
            }

            // A programme not found in the adapter (null position) counts as 0, so previous is
            // disabled.
            override fun isPrevEnabled(): Boolean {
                val selectedProgramme = viewModel.model.selectedProgramme ?: return false
                val selectedPosition = programmeAdapter?.getItemPosition(selectedProgramme)
                return (selectedPosition ?: 0) > 0
            }

            // Example with 5 items: position 3 gives 4 < 5 and next is enabled; position 4 gives 5
            // < 5 and it is disabled; position -1 is rejected by the first check.
            override fun isNextEnabled(): Boolean {
                val selectedProgramme = viewModel.model.selectedProgramme ?: return false
                val selectedPosition = programmeAdapter?.getItemPosition(selectedProgramme)
                return ((selectedPosition ?: -1) > -1) &&
                        (selectedPosition?.plus(1) ?: 0) < (programmeAdapter?.getItemCount() ?: 0)
            }

            // Drawer icon and player mute state are changed together so they cannot differ.
            override fun onVolumeDisable() {
                mediaControlDrawer?.changeSoundMode(false)
                mediaFragment?.controller?.mute()
            }

            override fun onVolumeEnable() {
                mediaControlDrawer?.changeSoundMode(true)
                mediaFragment?.controller?.unMute()
            }

            override fun onAudioTrackSelected(audioTrack: Track?) {
                mediaFragment?.controller?.selectAudioTrack(audioTrack)
            }

            override fun onSubtitlesTrackSelected(subtitlesTrack: Track?) {
                mediaFragment?.controller?.selectSubtitlesTrack(subtitlesTrack)
            }

            override fun onNext() :Unit{
                moveToNextProgramme()
            }

            override fun onPrevious() {
                moveToPreviousProgramme()
            }

            // The Long progress is narrowed to Int for the controller; values above Int.MAX_VALUE
            // wrap around.
            override fun onUserSeekNavigationFinished(progress: Long) {
                mediaFragment?.controller?.seekToPosition(progress.toInt())
            }

            // The flag says which button was pressed: true resumes, false pauses.
            override fun onPlayPause(isOnPlayClick: Boolean) {
                SPlog.d("StbCatchUpPlayerFr", "onPlayPause $isOnPlayClick\n${mediaFragment?.controller}")
                if (isOnPlayClick) mediaFragment?.controller?.continuePlaying() else mediaFragment?.controller?.pausePlaying()
            }
        }

    /**
     * Must run after smallMediaContainer is found and after requestOptions is set, because the
     * drawer is built on that container and setupInfoBlock loads a logo with those options.
     */
    private fun initMediaControl(view: View) {
        // The data holder asks the controller each time, so the drawer always sees the current
        // media condition rather than a snapshot.
        mediaControlDrawer = MobileMediaControlDrawer(smallMediaContainer!!, object :
            MediaDataHolder {
            override fun getCurrentMediaCondition(): MediaDataCondition? {
                return mediaFragment?.controller?.getCurrentMediaCondition()
            }
        })
        // The control frame starts in the small container; the draw methods later move it together
        // with the media view.
        smallMediaContainer?.addView(mediaControlDrawer?.controllerFrame)
        setupInfoBlock(view)

        mediaControlDrawer?.controlEventListener = controlEventListener
        // Touches on the video go to the drawer's gesture detector; with no detector the touch is
        // not consumed.
        mediaFragment?.view?.setOnTouchListener(object : View.OnTouchListener {
            @SuppressLint("ClickableViewAccessibility")
            override fun onTouch(v: View?, event: MotionEvent): Boolean {
                return if (mediaControlDrawer != null) {
                    mediaControlDrawer!!.gestureDetector?.onTouchEvent(event) ?: false
                } else {
                    false
                }
            }
        })
    }

    /**
     * Maps each player state to a drawer state and passes the current track map along; states not
     * listed leave the UI as it is.
     */
    private val mediaPlayerStateListener = object : MediaPlayerStateListener {
        override fun onMediaPlayerStateChange(newMediaModel: MediaModel) {
            SPlog.d(
                "StbCatchUpPlayerFr",
                "onMediaPlayerStateChange" + newMediaModel.playerState?.name
            )
            // PLAYING and STOPPED hide the shutter, so an earlier error message disappears once
            // playback recovers.
            when (newMediaModel.playerState) {
                MediaModel.PlayerState.IDLE -> mediaControlDrawer?.changeMediaState(
                    MobileMediaControlDrawer.MediaControlsState.IDLE,
                    newMediaModel.tracksMap
                )

                MediaModel.PlayerState.PREPEARING -> mediaControlDrawer?.changeMediaState(
                    MobileMediaControlDrawer.MediaControlsState.PREPARING,
                    newMediaModel.tracksMap
                )
                MediaModel.PlayerState.PLAYING -> {
                    mediaControlDrawer?.changeMediaState(
                        MobileMediaControlDrawer.MediaControlsState.PLAYING,
                        newMediaModel.tracksMap
                    )
                    shutter?.visibility = View.GONE
                }
                MediaModel.PlayerState.STOPPED -> {
                    shutter?.visibility = View.GONE
                    mediaControlDrawer?.changeMediaState(
                        MobileMediaControlDrawer.MediaControlsState.STOPPED,
                        newMediaModel.tracksMap
                    )

                }MediaModel.PlayerState.ERROR -> {
                    // The shutter shows the player's error message or a default string, and the
                    // controls are forced visible so the user can pick another programme.
                    shutter?.visibility = View.VISIBLE
                    mediaControlDrawer?.changeMediaState(
                        MobileMediaControlDrawer.MediaControlsState.ERROR,
                        newMediaModel.tracksMap
                    )
                    shutter?.text = newMediaModel.errorMessage ?: getString(R.string.default_video_shutter)
                    mediaControlDrawer?.showMediaControl()
                }

                // Controls are shown at the end so the user can move to the next programme.
                MediaModel.PlayerState.ENDED -> {
                    mediaControlDrawer?.changeMediaState(
                        MobileMediaControlDrawer.MediaControlsState.ENDED,
                        newMediaModel.tracksMap
                    )
                    mediaControlDrawer?.showMediaControl()
                }

                else -> {
                }
            }
        }
    }

    /**
     * Adds the programme name and time views to the drawer's description area and loads the
     * channel logo into its left image, when the drawer provides them.
     */
    private fun setupInfoBlock(view: View) {
        mediaControlDrawer?.descriptionContainer?.let{
            // attachToRoot is false and the view is added explicitly, so it is added exactly once,
            // while still using the container's layout params.
            val inflatedView = LayoutInflater.from(view.context)
                .inflate(R.layout.mobile_catchup_player_control_info, it, false)
            descriptionControlProgrammeName = inflatedView.findViewById(R.id.mobile_catchup_play_fragment_programme_description_control_name)
            descriptionControlProgrammeTime = inflatedView.findViewById(R.id.mobile_catchup_play_fragment_description_control_programme_time)
            it.addView(inflatedView)
        }

        // The !! throws when no catchup channel is selected; the main logo load in onViewCreated
        // tolerates null instead.
        mediaControlDrawer?.descriptionLeftImgView?.let { logoView->
            val channel = viewModel.model.selectedCatchup?.catchupChannel!!
            GlideHelper.loadImage(
                DrawableImageViewTarget(logoView),
                channel.logoUrl,
                false,
                requestOptions,
                getResIdFromAttribute(
                    logoView.context,
                    R.attr.custom_theme_no_tv_logo
                ),
                null,
                "170x100",
                "53x31",
                null
            )
        }

    }

    /**
     * Builds the programme list; items come either from LiveData that is already filled or from a
     * later emission after the date is switched.
     */
    private fun setUpProgrammeRecycle() {

        val selectedCatchup = viewModel.model.selectedCatchup
        val isEpgType = selectedCatchup?.scheduleType == CatchUpScheduleType.EPG

        // Row clicks go through programmePlayListener; the second listener passed here does
        // nothing.
        programmeAdapter = MobileCatchupProgrammAdapter(
            painter,
            View.OnClickListener { },
            libraryUiUtilsForCatchup,
            programmePlayListener
        )
        programmeAdapter?.setIsEpgScheduleType(isEpgType)
        programmeAdapter!!.setIsSelectedlambda(isProgrammeSelectedLambda)
        programmeAdapter?.setIsLibraryEnable(featureChecker!!.isLibraryEnable())
        programmeRecycle.setHasFixedSize(true)
        programmeRecycle.setAdapter(programmeAdapter)
        programmeRecycle.setLayoutManager(
            LinearLayoutManager(activity?.getBaseContext(), RecyclerView.VERTICAL, false)
        )

        // A list that is already loaded is used directly; null or empty lists start an observer
        // and a date switch that loads them.
        val catchupProgrammeList = viewModel.linkCatchupProgrammesLiveData().value
        if (catchupProgrammeList == null || catchupProgrammeList.isEmpty()) {
            viewModel.linkCatchupProgrammesLiveData().observe(
                viewLifecycleOwner,
                CatchupProgrammeObserver(this@MobileCatchupPlayFragment)
            )
            // Re-selecting the stored date triggers the programme load that the observer above
            // waits for; without a stored date nothing is requested.
            viewModel.model.selectedDateForCurrentCatchup?.also {
                viewModel.switchSelectedDate(it)
            }
        } else {
            programmeAdapter!!.setItems(catchupProgrammeList)
            // The scroll is posted so it runs after the RecyclerView has laid out the new items.
            programmeRecycle.post(Runnable {
                scrollToSelectCatchUps(
                    viewModel.model.selectedProgramme
                )
            })
        }
    }

    /**
     * A programme the adapter cannot find gives a null position and no scroll.
     */
    internal fun scrollToSelectCatchUps(selectedProgramme: CatchupProgramme?) {
        if (selectedProgramme != null) {
            val lastViewed: Int? = programmeAdapter?.getItemPosition(selectedProgramme)
            if (lastViewed != null) {
                programmeRecycle.scrollToPosition(lastViewed)
            }
        }
    }

    /**
     * Records the programme as recently watched, updates the info texts and requests its URL; the
     * URL observer does the actual playback. resetPosition defaults to true so that a newly chosen
     * programme starts from the beginning.
     */
    private fun loadCatchUpProgrammeWithInfoRefresh(
        catchUpProgramme: CatchupProgramme,
        resetPosition: Boolean = true
    ) {
        val selectedCatchup = viewModel.model.selectedCatchup
        val channel: CatchupChannel? = selectedCatchup?.catchupChannel

        // The id comes from the model's current programme, so callers must switch the selected
        // programme in the view model before calling.
        val catchUpId = viewModel.model.getCatchupIdForCurrentProgramme()
        SPlog.d("MobileCatchUpPlayerFr", "loadCatchUpProgrammeWithInfoRefresh " + channel +" \n "+catchUpId)
        if (channel != null) {
            // Without a selected channel nothing happens: no history entry, no info update, no URL
            // request.
            viewModel.insertRecentlyWatchedCatchup(catchUpId, channel, catchUpProgramme)
            setProgrammeInfo(catchUpProgramme)
            viewModel.loadCatchUpProgrammeUrl(
                catchUpProgramme.id,
                catchUpId, channel.id
            )
            // This reset follows the URL request, so it is in place before the observer reads
            // restorePosition when the URL arrives.
            if (resetPosition) {
                restorePosition = 0
            }
        }
    }

    /**
     * Main screen labels and drawer labels show the same name and time; the drawer ones are
     * skipped until setupInfoBlock has created them.
     */
    private fun setProgrammeInfo(catchupProgramme: CatchupProgramme) {
        programmeName.text = catchupProgramme.name
        programmeTime.text =DateFormatUtils.formProgrammeTimeString(programmeTime.context,catchupProgramme.startMillis,catchupProgramme.endMillis)
        dateView.text = DateFormatUtils.formatMillisToDayMonthDayOfWeek(catchupProgramme.startMillis)
        descriptionControlProgrammeName?.setText(catchupProgramme.name)
        descriptionControlProgrammeTime?.setText(DateFormatUtils.formProgrammeTimeString(programmeTime.context,catchupProgramme.startMillis,catchupProgramme.endMillis))
    }

    /**
     * Re-parents the media view, shutter and control frame in that order; the child order sets
     * drawing order, so the shutter is above the video and the controls above both.
     */
    private fun drawFullScreenSize() {
        var mediaView = mediaFragment?.view

        // The move is skipped when the media view is already in the target container, but mode,
        // menu and window flags are still applied every time.
        if (mediaView != null && (mediaView.parent as? ViewGroup)!=fullScreenMediaContainer) {
            (mediaView.parent as? ViewGroup)?.removeView(mediaView)
            fullScreenMediaContainer?.addView(mediaView)
            fullScreenMediaContainer?.visibility = View.VISIBLE

            (shutter?.parent as? ViewGroup)?.removeView(shutter)
            fullScreenMediaContainer?.addView(shutter)

            (mediaControlDrawer?.controllerFrame?.parent as? ViewGroup)?.removeView(mediaControlDrawer?.controllerFrame)
            fullScreenMediaContainer?.addView(mediaControlDrawer?.controllerFrame)
        }
        // false tells the drawer it is no longer in normal-screen mode; back handling and
        // onSaveInstanceState read this state later.
        mediaControlDrawer?.changeScreenSizeMode(false)
        router?.hideNavigationMenu()
        (activity as? FullScreenSetter)?.setFullScreen()
    }

    /**
     * Mirror of drawFullScreenSize; the full-screen container is hidden after its children leave
     * it.
     */
    private fun drawSmallScreenSize() {
        var mediaView = mediaFragment?.view

        if (mediaView != null && (mediaView.parent as? ViewGroup)!=smallMediaContainer) {
            (mediaView.parent as? ViewGroup)?.removeView(mediaView)
            smallMediaContainer?.addView(mediaView)
            fullScreenMediaContainer?.visibility = View.GONE

            (shutter?.parent as? ViewGroup)?.removeView(shutter)
            smallMediaContainer?.addView(shutter)

            (mediaControlDrawer?.controllerFrame?.parent as? ViewGroup)?.removeView(mediaControlDrawer?.controllerFrame)
            smallMediaContainer?.addView(mediaControlDrawer?.controllerFrame)
        }
        // true marks normal-screen mode, which lets the back key leave the player.
        mediaControlDrawer?.changeScreenSizeMode(true)
        router?.showNavigationMenu()
        (activity as? FullScreenSetter)?.clearFullScreen()
    }

    /**
     * Steps to the following list item using the same bounds as isNextEnabled; at the last item,
     * or with an unknown current item, nothing happens.
     */
    private fun moveToNextProgramme() {
        val currentlySelected = viewModel.model.selectedProgramme
        if (currentlySelected==null) return

        val oldPosition = programmeAdapter?.getItemPosition(currentlySelected)
        if (oldPosition == null || oldPosition <= -1 || (oldPosition+1) >= ( programmeAdapter?.getItemCount()?:0)){
            return
        }

        // The view model is switched before loading because loadCatchUpProgrammeWithInfoRefresh
        // reads the catchup id from the model's current programme.
        val catchupProgramme = programmeAdapter?.getItemByPosition(oldPosition + 1)
        if (catchupProgramme!=null){
            viewModel.switchSelectedProgramme(catchupProgramme)
            loadCatchUpProgrammeWithInfoRefresh(catchupProgramme)
            // Only rows that are laid out have a view holder; off-screen rows get their look from
            // the adapter's selection lambda when they are bound.
            setUpCurrentProgrammeUnselected(programmeRecycle.findViewHolderForAdapterPosition(oldPosition) as? MobileCatchupProgrammeViewHolder)
            programmeAdapter?.let { setUpNewProgrammSelected(catchupProgramme, it.getItemPosition(catchupProgramme)) }
            scrollToSelectCatchUps(catchupProgramme)
        }
    }

    /**
     * Example: at position 0 the guard returns; at position 2 item 1 is selected, loaded from the
     * start and scrolled to.
     */
    private fun moveToPreviousProgramme() {
        val currentlySelected = viewModel.model.selectedProgramme
        if (currentlySelected==null) return

        val oldPosition = programmeAdapter?.getItemPosition(currentlySelected)
        if (oldPosition == null || oldPosition <= 0 ){
            return
        }

        val catchupProgramme = programmeAdapter?.getItemByPosition(oldPosition - 1)
        if (catchupProgramme!=null){
            viewModel.switchSelectedProgramme(catchupProgramme)
            loadCatchUpProgrammeWithInfoRefresh(catchupProgramme)
            setUpCurrentProgrammeUnselected(programmeRecycle.findViewHolderForAdapterPosition(oldPosition) as? MobileCatchupProgrammeViewHolder)
            programmeAdapter?.let { setUpNewProgrammSelected(catchupProgramme, it.getItemPosition(catchupProgramme)) }
            scrollToSelectCatchUps(catchupProgramme)
        }
    }

    /**
     * Clears the highlight and play indicator on one visible row; a null holder (row off screen)
     * is ignored.
     */
    private fun setUpCurrentProgrammeUnselected(previousHolder: MobileCatchupProgrammeViewHolder?) {
        previousHolder?.itemView?.isSelected = false
        previousHolder?.programmePlayIndicator?.visibility = View.GONE
    }

    /**
     * newProgramme is not read; the row is found by position alone.
     */
    private fun setUpNewProgrammSelected( newProgramme:CatchupProgramme, newPosition: Int) {
        val newHolder = programmeRecycle.findViewHolderForAdapterPosition(newPosition) as? MobileCatchupProgrammeViewHolder
        newHolder?.itemView?.isSelected = true
        newHolder?.programmePlayIndicator?.visibility = View.VISIBLE
    }

    /**
     * An unknown programme gives -1, and findViewHolderForAdapterPosition returns null for that.
     */
    private fun getViewHolderForItem(catchupProgramme: CatchupProgramme): MobileCatchupProgrammeViewHolder? {
        val newPosition: Int = programmeAdapter?.getItemPosition(catchupProgramme) ?:-1
        return programmeRecycle.findViewHolderForAdapterPosition(newPosition) as? MobileCatchupProgrammeViewHolder
    }

    /**
     * Handles a tap on a programme row: highlight moves, track choices and drawer settings are
     * reset, and the tapped programme is loaded from the beginning.
     */
    private val programmePlayListener = View.OnClickListener { view ->
            val previousSelectedProgramme = viewModel.model.selectedProgramme
            setUpCurrentProgrammeUnselected(if (previousSelectedProgramme!=null) getViewHolderForItem(previousSelectedProgramme) else null)

            // The adapter position of the tapped row view picks the programme; when no item is
            // returned the handler stops after the old row was unhighlighted.
            val position = programmeRecycle.getChildAdapterPosition(view)
            val catchupProgramme = programmeAdapter!!.getItemByPosition(position)
            if (catchupProgramme == null) {
                return@OnClickListener
            }
            programmeAdapter?.let { setUpNewProgrammSelected(catchupProgramme,it.getItemPosition(catchupProgramme)) }
            // Audio and subtitle choices belong to the previous stream, so they are cleared before
            // the new one loads.
            mediaFragment?.clearTrackSelectionValues()

            mediaControlDrawer?.setDefaultValuesForSettings()
            viewModel.switchSelectedProgramme(catchupProgramme)
            loadCatchUpProgrammeWithInfoRefresh(catchupProgramme)
        }

    /**
     * Compares by id, so a different instance of the same programme, for example after the list is
     * reloaded, still shows as selected.
     */
    private val isProgrammeSelectedLambda: (CatchupProgramme) -> Boolean =
        { epgObject: CatchupProgramme ->
            val selectedProgramme = epgObject.id == viewModel.model.selectedProgramme?.id
            selectedProgramme

        }

    /**
     * On phones the small screen is tied to portrait orientation; other devices only re-parent
     * views.
     */
    private fun drawSmallScreenWithDeviceSizeCheck() {
        val isPhoneLandscape = resources.getBoolean(R.bool.is_phone_less_then_600dp)
        if(isPhoneLandscape){
            setSmallScreenForPhone()
        } else {
            drawSmallScreenSize()
        }
    }

    /**
     * On phones full screen is tied to landscape orientation; other devices only re-parent views.
     */
    private fun drawFullScreenWithDeviceSizeCheck() {
        val isPhoneLandscape = resources.getBoolean(R.bool.is_phone_less_then_600dp)
        if(isPhoneLandscape){
            setFullScreenForPhone()
        } else {
            drawFullScreenSize()
        }
    }

    /**
     * The orientation is requested only when it differs, and the views are redrawn right away
     * whatever the outcome.
     */
    private fun setFullScreenForPhone() {
        if (activity!=null && activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE){
            activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        }
        drawFullScreenSize()
    }

    /**
     * Portrait is requested only when not already set; onViewCreated also draws the small screen
     * for portrait phones when the view is created again.
     */
    private fun setSmallScreenForPhone() {
        if (activity!=null && activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){
            activity?.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
        }
        drawSmallScreenSize()
    }

}
