/*
 * Runs the mobile live-TV player screen: it chooses a channel list, plays the selected channel
 * locally or on a cast device, and shows that channel's EPG for today next to a media control
 * drawer. Channel lists arrive as paged LiveData from the view model, and the player unblocks
 * gestures only once the selected channel appears in the loaded page. Locked channels swap the
 * programme views for a PIN entry placed inside the drawer. The player view, shutter and control
 * frame move between a small container and a full-screen container. On phones that move also
 * forces portrait or landscape. A main-thread Runnable polls until the channel's EPG has loaded
 * before the stream URL is requested.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.Utils
import com.tordanor.android.base_core.domain.tv_core.createProgrammesListWithNoProgrammeItemsInsteadTimeHole
import com.tordanor.android.base_core.domain.tv_core.getEpgByRange
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.FullScreenSetter
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.cast.getCurrentCastSession
import com.tordanor.android.base_ui.cast.getImgUrl
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.hideKeyboard
import com.tordanor.android.base_ui.media.MobileMediaControlDrawer
import com.tordanor.android.base_ui.media.TVMediaServant
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.utils.hideKeyBoard
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.mobile.di.MobileLiveFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.mobile.player.MobileTvPlayerProgrammeAdapter
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.android.tv_ui.presenter.di.LIveSubComponent
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

import javax.inject.Inject

/**
 * The view model is built from the injected factory, and channel selection, EPG state and playback
 * URLs all go through it. The router and the feature checker come from the base fragment.
 */
class MobileTvPlayerFragment : MobileBaseMvvmFragment<MobileTvViewModel>() {

    /**
     * Runs the EPG polling Runnable. It is created in onViewCreated, so nothing may post to it
     * before then.
     */
    lateinit var mainHandler: Handler
    /**
     * Glide options for the drawer's channel logo, set in onViewCreated and reused by every later
     * setUpCurrentChannel call.
     */
    lateinit var requestOptions: RequestOptions

    /**
     * While true, showMediaControl does nothing and the drawer's gestures stay disabled. It
     * becomes false once the paged list holds the selected channel, or when the PIN screen is
     * shown. It is reset to true when the view is destroyed.
     */
    internal var isUIBlocked: Boolean = true

    private lateinit var channelInfoContainer: ConstraintLayout
    private lateinit var channelName: AppCompatTextView
    private lateinit var channelLogo: AppCompatImageView
    private lateinit var programmeName: AppCompatTextView
    private lateinit var programmeDescription: AppCompatTextView
    private lateinit var programmeTimeStart: AppCompatTextView
    private lateinit var programmeTimeEnd: AppCompatTextView
    private lateinit var programmeRecycle: RecyclerView
    private lateinit var backButton: AppCompatTextView
    private var progressBar: ProgressBar? = null
    private lateinit var noProgrammView: AppCompatTextView
    private var channelInfoLockedIndicator: View? = null

    private lateinit var itemProgressBar: ProgressBar

    /**
     * The most recent page snapshot from whichever paging LiveData is observed. Next/previous
     * navigation and the prev/next enablement checks read it.
     */
    internal var pagedList: PagedList<ChannelItem>? = null

    /**
     * Placeholder text until onViewCreated replaces it with the localized string resource.
     */
    private var noProgramDataDescription = "No Program Data"
    /**
     * Kept as a field because PagedList holds callbacks added by addWeakCallback only weakly, so
     * it needs a strong reference here.
     */
    internal var pagingCallback = MobileTvPlayerPagingCallback(this)

    private var fullScreenMediaContainer: ViewGroup? = null
    private var smallMediaContainer: ViewGroup? = null
    private var mediaFragment: StbMediaFragment? = null
    private var shutter: TextView? = null

    private var descriptionControlProgrammeName: TextView? = null
    private var descriptionControlChannelName: TextView? = null

    /**
     * Owns the on-screen controls, gestures and the seek bar. It is created in initMediaControl,
     * and many methods call it only through safe calls.
     */
    internal var mediaControlDrawer: MobileMediaControlDrawer? = null

    /**
     * Set in onStop so that onStart knows to rebuild the current channel after the fragment
     * returns from the background.
     */
    private var onStopped = false

    /**
     * Lock view, inflated into the drawer's front container. The fields below are its children and
     * stay null if that container is missing.
     */
    private var lockedView: View? = null
    private var lockedViewChannelName: TextView? = null
    private var lockedViewWrongPinView: View? = null
    private var lockedViewHintView: View? = null

    private var lockedViewEditText: EditText? = null

    @Inject
    lateinit var globalTimer: GlobalTimer

    /**
     * Handles BACK from the root HandlerKeyByConstraintLayout. The key is consumed on both down
     * and up, but acts only on ACTION_UP. In small-screen mode, a tablet or a portrait phone
     * leaves the screen, while a landscape phone first returns to the small player. In full-screen
     * mode BACK always shrinks the player first.
     */
    private val onHandlerKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    val isPhone = resources.getBoolean(R.bool.is_phone_less_then_600dp)
                    if (mediaControlDrawer?.getMediaControlDrawerState()?.isNormalScreen() == true) {
                        if (isPhone) {
                            if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                onBackPressed()
                            } else {
                                drawSmallScreenWithDeviceSizeCheck()
                            }
                        } else {
                            onBackPressed()
                        }
                    } else {
                        drawSmallScreenWithDeviceSizeCheck()
                    }
                }
                return true
            }
            return false
        }
    }

    /**
     * Bridges drawer queries to the view model. It is nulled in onDestroyView, so the wrapper that
     * the drawer holds then answers null rather than touching the view model.
     */
    private var mediaTvHolder: TVMediaServant? = null

    /**
     * Largest EPG gap left unfilled by placeholder rows. Nothing in this class assigns it, so it
     * stays 0.
     */
    private var allowedTimeHoleValue: Int = 0
    private var programmeAdapter: MobileTvPlayerProgrammeAdapter? = null
    private var painter: ViewsFabric.BaseMobViewPainter? = null

    /**
     * Walks from the application's TV subcomponent to the mobile subcomponent to inject
     * globalTimer and the other members. It requires the activity's application to be AppTordanor.
     */
    override fun injectComponents() {
        val application = activity?.application as AppTordanor
        val lIveSubComponent = application.subComponents.getTvComponent() as LIveSubComponent
        val mobileLiveFragmentSubComponent: MobileLiveFragmentSubComponent = lIveSubComponent.provideMobileComponent() as MobileLiveFragmentSubComponent
        mobileLiveFragmentSubComponent.inject(this)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.TV_PLAYER

    /**
     * Registers an event manager for events outside the fragment with the router, so the router
     * can forward them to this fragment.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = MobileTvPlayerOutSideEventManager(this)
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun provideViewModel(): MobileTvViewModel {
        return ViewModelProvider(this, this.viewModelFactory).get(MobileTvViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_tv_player_fragment
    }

    /**
     * The order of setup matters here. smallMediaContainer must be found before initMediaControl,
     * because the drawer constructor dereferences it with !!. The programme views must exist
     * before the screen-size drawing, because drawing paints channelInfoContainer. The observers
     * are attached last, so their first callbacks find every view already bound.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mainHandler = Handler(Looper.getMainLooper())

        // The UI starts blocked again on every view creation, even though the fragment instance
        // may have been reused.
        isUIBlocked = true

        viewModel.setDefaultStrategy()
        viewModel.initMainData()

        val mobBaseViewPainter = viewFabric.mobBaseViewPainter

        // Center-inside plus rounded corners for the drawer's channel logo, with the radius taken
        // from a dimen resource.
        requestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterInsideTransforamtion(context!!.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp))) as RequestOptions

        onStopped = false

        (view as? HandlerKeyByConstraintLayout)?.setGlobalDispatchKeyListener(onHandlerKeyListener)
        (view as? HandlerKeyByConstraintLayout)?.requestFocus()

        // Replaces the placeholder with the localized text before any no-programme state can
        // display it.
        noProgramDataDescription = getString(R.string.no_program_data)

        noProgrammView = view.findViewById(R.id.mobile_tv_play_no_items)
        itemProgressBar = view.findViewById(R.id.mobile_tv_play_progress_bar)
        channelInfoLockedIndicator = view.findViewById(R.id.mobile_tv_play_fragment_channel_loc_indicator)

        setUpControlsButton(mobBaseViewPainter)
        setUpCurrentProgrammeViews(mobBaseViewPainter)
        setUpProgrammeRecycle(mobBaseViewPainter)

        smallMediaContainer = view.findViewById(R.id.mobile_tv_player_media_container)
        fullScreenMediaContainer = view.findViewById(R.id.mobile_tv_play_full_screen_container)

        // The media player is a child fragment found by tag. It is stopped first, so a stream left
        // over from an earlier view does not keep playing before a new URL arrives.
        mediaFragment = childFragmentManager.findFragmentByTag("MEDIA_STB") as? StbMediaFragment
        mediaFragment?.controller?.systemStop()
        mediaFragment?.setMediaPlayerStateListener(mediaPlayerStateListener)
        shutter = view.findViewById(R.id.mobile_tv_player_video_shutter)

        initMediaControl(view)

        // Decides how much list state to keep from the previous screen. EPG and HOME clear both
        // channel lists and keep the selected category, falling back to the all-category. The main
        // screen and the TV list keep everything. Any other source, including none, resets
        // category and data.
        when (router?.getPreviousNavItem()) {
            NavigationItems.EPG, NavigationItems.HOME -> {
                viewModel.clearLiveStack()
                viewModel.clearChannelsData(false)
                viewModel.clearChannelsData(true)
                viewModel.setSelectedCategory(viewModel.getModel().selectedCategory ?: viewModel.getModel().allCategory)
            }
            NavigationItems.LIVE_MAIN_SCREEN -> {
            }
            NavigationItems.TV_LIST -> {
            }
            null -> {
                viewModel.clearLiveStack()
                viewModel.resetCategoryToDefault()
                viewModel.clearAll()
            }
            else -> {
                viewModel.clearLiveStack()
                viewModel.resetCategoryToDefault()
                viewModel.clearAll()
            }
        }

        // Search results and the regular list are separate data sources. Whichever one is active
        // is invalidated when its current snapshot is empty or detached, so the paging observers
        // below receive a fresh list.
        if (viewModel.getModel().searchString.isNullOrEmpty()) {
            val collectionPaging: PagedList<ChannelItem>? = viewModel.linkChannelItemsPagingList()?.value
            if (collectionPaging.isNullOrEmpty() || collectionPaging?.isDetached == true) {
                viewModel.clearChannelsData(false)
                viewModel.invalidateDataSource()
            }
        } else {
            val collectionPaging: PagedList<ChannelItem>? = viewModel.linkSearchChannelPagingLiveData()?.value
            if (collectionPaging.isNullOrEmpty() || collectionPaging?.isDetached == true) {
                viewModel.clearChannelsData(true)
                viewModel.invalidateSearchDataSource()
            }
        }

        // Phones derive the size from orientation, where portrait means small and landscape means
        // full. Other devices restore full screen only if the saved state explicitly stored false
        // for the normal-screen flag.
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                drawSmallScreenSize()
            } else {
                drawFullScreenSize()
            }
            mobBaseViewPainter.paintTopShapeViewForLibrary(channelInfoContainer)
        } else if (savedInstanceState != null && !savedInstanceState.getBoolean(KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN, true)) {
            drawFullScreenSize()
        } else {
            drawSmallScreenSize()
        }

        // Each new playback URL goes to the cast device when a remote session with a media client
        // exists, and otherwise to the local player. A locked channel without a stored valid PIN
        // shows the PIN screen instead of playing. Remote playback also requires a non-blank URL.
        viewModel.linkTVUrlLiveData().observe(viewLifecycleOwner, Observer { url ->
            shutter?.visibility = View.GONE
            val mediaRouteSession = router?.getRemoteSession()
            val remoteMediaClient = mediaRouteSession?.remoteMediaClient
            if (mediaRouteSession != null && remoteMediaClient != null) {
                viewModel.getModel().selectedChannelItem?.let { channelItem ->
                    url?.playbackUrl?.let { itemUrl ->
                        if (itemUrl.isNotBlank()) {
                            viewModel.setWatchedData()
                            if (channelItem?.channel?.locked == true && !featureChecker!!.isLockedChannelEnableWithThisPin(null)) {
                                showPinCodeScreen()
                            } else {
                                this@MobileTvPlayerFragment.mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.REMOTE)
                                loadMediaToCastClient(channelItem, itemUrl, remoteMediaClient, mediaRouteSession.castDevice.friendlyName)
                            }
                        }
                    }
                }
            } else {
                mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.LOCAL)
                val channelItem = viewModel.getModel().selectedChannelItem
                if (channelItem?.channel?.locked == true && !featureChecker!!.isLockedChannelEnableWithThisPin(null)) {
                    showPinCodeScreen()
                } else {
                    // A null URL is replaced by EmptyTvMediaUrl, so startPlaying always receives a
                    // value.
                    mediaFragment?.controller?.startPlaying(url ?: EmptyTvMediaUrl())
                    viewModel.setWatchedData()
                    viewModel.setStartPlaying()
                }
                refreshMute()
            }
        })

        // The feature mode is ignored while the global state is LIST or MAIN_SCREEN, so only
        // player states change the drawer's live or rewind mode.
        viewModel.setGlobalViewStateListener(object : LivePresenterImpl.OnChangeGlobalTvScreen {
            override fun onChangeGlobalTvScreen(tvModel: TvModel) {
                if (tvModel.getGlobalTvState() !is TvModel.GlobalTvModelState.LIST && tvModel.getGlobalTvState() !is TvModel.GlobalTvModelState.MAIN_SCREEN) {
                    changeMediaControlFeatureMode(tvModel)
                }
            }

        })

        // Every global timer tick re-reads the current programme and redraws the programme rows,
        // which keeps progress and the current-item highlight moving forward.
        globalTimer.provideTimerObserver().observe(viewLifecycleOwner, Observer<GlobalTimer.TimeEvent?> {
            SPlog.d("NOTIFY", " epg time refresh ")
            setUpCurrentProgramme()
            programmeAdapter?.notifyDataSetChanged()
        })

        // An update signal rebuilds the programme list only for a selected channel whose EPG is
        // LOADED and which is not blocked by the PIN.
        viewModel.linkUpdaterIndicator().observe(viewLifecycleOwner, Observer<Unit?> {
            viewModel.getModel().selectedChannelItem?.let { channelItem ->
                if (channelItem?.epgProgrammeState is LoadingState.LOADED) {
                    if (channelItem?.channel?.locked == true && !featureChecker!!.isLockedChannelEnableWithThisPin(null)) {
                    } else {
                        setUpProgrammes(channelItem)
                    }
                }
            }
        })

        // Each new snapshot replaces pagedList and gets the paging callback. A null snapshot
        // argument means no earlier snapshot is diffed. Gestures are unblocked only when the
        // selected channel is among the loaded items.
        if (viewModel.getModel().searchString.isNullOrEmpty()) {
            viewModel.linkChannelItemsPagingList()?.observe(viewLifecycleOwner, Observer {
                pagedList = it
                if (isSelectedItemLoadedInPaging()) {
                    isUIBlocked = false
                    mediaControlDrawer?.setUpGestureEnabling(isUIBlocked)
                }
                pagedList?.addWeakCallback(null, pagingCallback)
            })
        } else {
            viewModel.linkSearchChannelPagingLiveData()?.observe(viewLifecycleOwner, Observer {
                pagedList = it
                if (isSelectedItemLoadedInPaging()) {
                    isUIBlocked = false
                    mediaControlDrawer?.setUpGestureEnabling(isUIBlocked)
                }
                pagedList?.addWeakCallback(null, pagingCallback)
            })
        }

        // The selection is cleared before the drawer mode is set from the model and
        // setUpCurrentChannel reads whatever channel the model then reports as selected.
        viewModel.clearSelectedChannel()
        changeMediaControlFeatureMode(model = viewModel.getModel())
        setUpCurrentChannel()
    }

    /**
     * Called by player state changes and the PIN screen. While the lock view is visible,
     * auto-hiding is switched off so the controls and PIN field stay on screen.
     */
    internal fun showMediaControl() {
        if (!isUIBlocked) {
            mediaControlDrawer?.showMediaControl()
            if (lockedView?.visibility == View.VISIBLE) {
                mediaControlDrawer?.switchControlHiding(false)
            }
        }
    }

    /**
     * PagedList.contains compares the item with equals, so a selected item whose slot has not
     * loaded yet, or holds a null placeholder, gives false.
     */
    internal fun isSelectedItemLoadedInPaging(): Boolean {
        viewModel.getModel().selectedChannelItem?.let { selectedChannelItem ->
            if (pagedList?.contains(selectedChannelItem) == true) {
                return true
            }
        }
        return false
    }

    /**
     * After a stop, the channel is set up again, so its URL and EPG are requested afresh. The
     * system bars are then made to match the drawer's current size mode.
     */
    override fun onStart() {
        super.onStart()
        if (onStopped) {
            setUpCurrentChannel()
            onStopped = false
        }

        if (mediaControlDrawer?.getMediaControlDrawerState()?.isNormalScreen() == false) {
            (activity as? FullScreenSetter)?.setFullScreen()
        } else {
            (activity as? FullScreenSetter)?.clearFullScreen()
        }
    }

    /**
     * Playback location is recomputed on every resume, because a cast session may have started or
     * ended while the fragment was paused.
     */
    override fun onResume() {
        super.onResume()
        refreshMute()
        mediaControlDrawer?.changePlaybackState(
                if (getCurrentCastSession(context, (context?.applicationContext as AppTordanor).getAppSystemProvider()) == null)
                    MobileMediaControlDrawer.PlaybackLocation.LOCAL
                else MobileMediaControlDrawer.PlaybackLocation.REMOTE
        )
    }

    /**
     * Stores the drawer's normal-screen flag, where true means the small player, even though the
     * key name says full screen. It defaults to true when the drawer does not exist.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN, mediaControlDrawer?.getMediaControlDrawerState()?.isNormalScreen()
                ?: true)
    }

    /**
     * Pushes the player's actual mute state through the drawer's listener, so the icon and the
     * controller stay in step. A missing media fragment counts as muted.
     */
    fun refreshMute() {
        if (mediaFragment?.isMute() == false) {
            mediaControlDrawer?.controlEventListener?.onVolumeEnable()
        } else {
            mediaControlDrawer?.controlEventListener?.onVolumeDisable()
        }
    }

    /**
     * Clears any partly typed PIN so it does not survive a trip to the background.
     */
    override fun onStop() {
        super.onStop()
        onStopped = true
        lockedViewEditText?.setText(null)
    }

    /**
     * Removes pending EPG polls before the views go away, because the Runnable touches views and
     * the drawer.
     */
    override fun onDestroyView() {
        pagedList = null
        isUIBlocked = true
        mediaTvHolder = null
        mainHandler.removeCallbacks(checkTvChannelState)
        super.onDestroyView()
    }

    /**
     * UI blocking is turned off here so that showMediaControl, called next, is not skipped.
     * Playback is stopped so no locked content plays behind the lock view.
     */
    internal fun showPinCodeScreen() {
        isUIBlocked = false
        mediaFragment?.controller?.systemStop()
        setUpLockedViewState()
        showMediaControl()
        mediaControlDrawer?.switchControlHiding(false)
        mediaControlDrawer?.changeChevronTintColor(true)
    }

    /**
     * The back chevron is tinted by the painter before it is set as the button's start drawable.
     */
    private fun setUpControlsButton(painter: ViewsFabric.BaseMobViewPainter) {
        backButton = view!!.findViewById(R.id.mobile_tv_play_fragment_back_button)
        backButton.setOnClickListener(backButtonClick)

        val backButtonIcon = context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)
        backButtonIcon?.let {
            painter.paintDrawable(it)
            backButton.setCompoundDrawablesWithIntrinsicBounds(backButtonIcon, null, null, null)
        }
    }

    private val backButtonClick = View.OnClickListener {
        onBackPressed()
    }

    /**
     * Detaches the paging callback and returns to the previous section. TV_SEARCH returns to the
     * live main screen, and any unlisted source falls through to the main screen as well. The lock
     * view's edit text must have been inflated, because it is used with !!.
     */
    private fun onBackPressed() {
        pagedList?.removeWeakCallback(pagingCallback)
        isGoingAnotherFeature = false
        hideKeyboard(lockedViewEditText!!)
        viewModel.selectOnlineMode()
        when (router?.getPreviousNavItem()) {
            NavigationItems.TV_LIST -> {
                router?.moveTo(NavigationItems.TV_LIST, true)
                return
            }
            NavigationItems.EPG -> {
                router?.moveTo(NavigationItems.EPG, true)
                return
            }
            NavigationItems.LIVE_MAIN_SCREEN, NavigationItems.TV_SEARCH -> {
                router?.moveTo(NavigationItems.LIVE_MAIN_SCREEN, true)
                return
            }
            NavigationItems.HOME -> {
                router?.moveTo(NavigationItems.HOME, true)
                return
            }
            else -> {}
        }
        router?.moveTo(NavigationItems.LIVE_MAIN_SCREEN, true)
    }

    /**
     * Binds the channel-info header views. Every lateinit view that the programme states touch is
     * assigned here, so this must run before any of them.
     */
    private fun setUpCurrentProgrammeViews(painter: ViewsFabric.BaseMobViewPainter) {
        channelInfoContainer = view!!.findViewById(R.id.mobile_tv_play_fragment_channel_info)
        channelName = view!!.findViewById(R.id.mobile_tv_play_fragment_channel_name)
        channelName.isSelected = true

        channelLogo = view!!.findViewById(R.id.mobile_tv_play_fragment_channel_logo)
        painter.paintImageView(channelLogo)

        programmeName = view!!.findViewById(R.id.mobile_tv_play_fragment_programme_name)
        programmeName.isSelected = true
        programmeDescription = view!!.findViewById(R.id.mobile_tv_play_fragment_programme_description)
        programmeDescription.isSelected = true
        programmeTimeStart = view!!.findViewById(R.id.mobile_tv_play_fragment_programme_time_start)
        programmeTimeStart.isSelected = true
        programmeTimeEnd = view!!.findViewById(R.id.mobile_tv_play_fragment_programme_time_start_end)
        programmeTimeEnd.isSelected = true

        progressBar = view!!.findViewById(R.id.mobile_tv_play_media_progress_bar)
    }

    /**
     * Rebuilds the screen for the model's selected channel and does nothing when none is selected.
     * The full player, meaning rewind, needs liveRewind, a non-empty programme list and a
     * programme covering now. Playback starts at once when EPG is LOADED or EMPTY, while LOADING
     * or READY_FOR_LOADING hands off to the polling Runnable. Names and logos are updated even for
     * locked channels, and logos load with authentication when the channel is locked.
     */
    private fun setUpCurrentChannel() {
        val selectedChannel = viewModel.getModel().selectedChannelItem
        SPlog.d("MobTvPlayerFr", "setUpCurrentChannel() $selectedChannel")

        selectedChannel?.let { channelItem ->

            mediaControlDrawer?.let {
                var fullPlayerFeatureEnable = (channelItem.channel.liveRewind == true)
                        && !channelItem.programmeList.isNullOrEmpty()
                        && (Utils.getCurrentProgramme(channelItem.programmeList) != null)

                it.setupLiveModeStyle(fullPlayerFeatureEnable)
            }

            if (channelItem?.channel?.locked == true && !featureChecker!!.isLockedChannelEnableWithThisPin(null)) {
                showPinCodeScreen()
            } else {
                mediaControlDrawer?.switchControlHiding(true)
                mediaControlDrawer?.changeChevronTintColor(false)

                if (channelItem?.epgProgrammeState is LoadingState.LOADED
                        || channelItem?.epgProgrammeState is LoadingState.EMPTY) {
                    viewModel.loadTVChannelUrl()
                    mediaControlDrawer?.switchControlHiding(true)
                    mediaControlDrawer?.changeChevronTintColor(false)
                    setUpProgrammes(channelItem)
                } else if (channelItem?.epgProgrammeState is LoadingState.LOADING
                        || channelItem?.epgProgrammeState is LoadingState.READY_FOR_LOADING) {
                    mainHandler.post(checkTvChannelState)
                }
            }

            channelName.text = channelItem.name
            descriptionControlChannelName?.text = channelItem.name
            lockedViewChannelName?.text = channelItem.name

            GlideHelper.loadImage(
                    targetView = DrawableImageViewTarget(channelLogo),
                    logoUrl = channelItem?.channel?.logoUrl,
                    isLocked = channelItem?.channel?.locked ?: false,
                    requestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleTransforamtion(channelLogo.context.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_5px_5dp))),
                    errorResId = getResIdFromAttribute(channelLogo.context, R.attr.custom_theme_no_tv_logo),
                    requestOptionsForError = null,
                    prefferedSize = "170x100",
                    additionalSize = "53x31",
                    requestListener = null)

            // Posted to the drawer's image view so the load runs on its message queue after the
            // current layout pass. It uses the shared center-inside options instead of the
            // header's options.
            mediaControlDrawer?.descriptionLeftImgView?.post(Runnable {
                GlideHelper.loadImage(
                        targetView = DrawableImageViewTarget(mediaControlDrawer?.descriptionLeftImgView!!),
                        logoUrl = channelItem?.channel?.logoUrl,
                        isLocked = channelItem?.channel?.locked ?: false,
                        requestOptions = requestOptions,
                        errorResId = getResIdFromAttribute(channelLogo.context, R.attr.custom_theme_no_tv_logo),
                        requestOptionsForError = null,
                        prefferedSize = "170x100",
                        additionalSize = "53x31",
                        requestListener = null)
            })

            // Each channel setup ends in live mode, which drops any rewind state carried over from
            // the previous channel.
            viewModel.selectOnlineMode()
        }
    }

    /**
     * Filters the EPG to today, from start of day to end of day with a 0-day offset, sorted by
     * start time. Progress bounds are zeroed first. An empty list with EMPTY state shows "no
     * programme". LOADING shows the spinner. Every other case, including an empty list with LOADED
     * state, fills the adapter with gaps replaced by titled placeholder rows.
     */
    private fun setUpProgrammes(channelItem: ChannelItem) {
        val dateEndInMills = DateFormatUtils.getEndOfCurrentDayTimePlusDaysInMillisWithOfset(0)
        val dateStartInMills = DateFormatUtils.getStartOfCurrentDayTimeMinusDaysInMillisWithOfset(0)
        val filteredList = channelItem.getEpgByRange(dateStartInMills, dateEndInMills).sortedWith(ProgrammeStartComparator())
        mediaControlDrawer?.setProgressBounds(0, 0)

        if (filteredList.isEmpty() && channelItem?.epgProgrammeState is LoadingState.EMPTY) {
            setUpNoProgramViewState()
            mediaControlDrawer?.progressesValueClear()
        } else if (channelItem?.epgProgrammeState is LoadingState.LOADING) {
            noProgrammView.visibility = View.GONE
            itemProgressBar.visibility = View.VISIBLE
            descriptionControlProgrammeName?.text = null

            mediaControlDrawer?.progressesValueClear()
        } else {
            noProgrammView.visibility = View.GONE
            itemProgressBar.visibility = View.GONE
            programmeAdapter?.setItems(createProgrammesListWithNoProgrammeItemsInsteadTimeHole(filteredList, allowedTimeHoleValue, getString(R.string.mobile_no_programme_item_title), dateStartInMills, dateEndInMills))
            setUpProgramEnableViewState()
            setUpCurrentProgramme()
        }
    }

    /**
     * In LIVE_REWIND the rewind's base programme sets the seek bounds; otherwise the model's
     * current programme does. Bounds of 0 to 0 mark that no programme exists. A locked channel
     * without a valid PIN shows the lock state instead of programme text.
     */
    private fun setUpCurrentProgramme() {

        val globalState = viewModel.getModel().getGlobalTvState()

        val epgProgramme = ((globalState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState as? TvModel.PlayerModState.LIVE_REWIND)?.baseEpgProgramme
                ?: viewModel.getModel().currentEpgProgramme

        if (epgProgramme != null) {
            mediaControlDrawer?.setProgressBounds(epgProgramme.startMillis, epgProgramme.stopMillis)
        } else {
            mediaControlDrawer?.setProgressBounds(0, 0)
        }

        if (viewModel.getModel().selectedChannelItem?.channel?.locked == true && !featureChecker!!.isLockedChannelEnableWithThisPin(null)) {
            setUpLockedViewState()
        } else {
            if (epgProgramme != null) {
                programmeName.text = epgProgramme.title
                programmeDescription.text = epgProgramme.description

                programmeTimeStart.text = DateFormatUtils.formProgrammeTimeSimplyStartOrEnd(context!!, epgProgramme.startMillis)
                programmeTimeEnd.text = DateFormatUtils.formProgrammeTimeSimplyStartOrEnd(context!!, epgProgramme.stopMillis)

                // The progress bar counts 10-second steps. A 1-hour programme of 3,600,000 ms
                // gives a max of 360, and 15 minutes in gives (900,000 / 10,000) = 90.
                val progressBarMax = (epgProgramme.stopMillis - epgProgramme.startMillis) / (10000)
                val progress = (System.currentTimeMillis() - epgProgramme.startMillis) / (10000)

                progressBar?.max = progressBarMax.toInt()
                progressBar?.progress = progress.toInt()

                descriptionControlProgrammeName?.text = descriptionControlChannelName?.context?.getString(R.string.mobile_media_description_control_programm, epgProgramme.title, DateFormatUtils.formProgrammeTimeString(view!!.context, epgProgramme.startMillis, epgProgramme.stopMillis))
            } else {
                setNoCurrentProgrammeViewState()
            }
        }
    }

    /**
     * Full no-data state. The list, the progress bar and the lock widgets are hidden too, and the
     * no-items label is shown.
     */
    private fun setUpNoProgramViewState() {
        setNoCurrentProgrammeViewState()
        noProgrammView.visibility = View.VISIBLE
        progressBar?.visibility = View.GONE
        programmeRecycle.visibility = View.GONE
        lockedView?.visibility = View.GONE
        channelInfoLockedIndicator?.visibility = View.GONE
    }

    /**
     * Touches only the current-programme header and the drawer text, so callers decide whether the
     * list stays visible.
     */
    private fun setNoCurrentProgrammeViewState() {
        programmeName.text = noProgramDataDescription
        programmeTimeStart.visibility = View.GONE
        programmeTimeEnd.visibility = View.GONE
        programmeDescription.visibility = View.GONE

        itemProgressBar.visibility = View.GONE

        descriptionControlProgrammeName?.text = noProgramDataDescription
    }

    /**
     * Restores the programme views and hides both lock indicators after a channel unlocks or loads
     * EPG.
     */
    private fun setUpProgramEnableViewState() {
        programmeTimeStart.visibility = View.VISIBLE
        programmeTimeEnd.visibility = View.VISIBLE
        programmeDescription.visibility = View.VISIBLE
        noProgrammView.visibility = View.GONE
        programmeRecycle.visibility = View.VISIBLE
        lockedView?.visibility = View.GONE
        channelInfoLockedIndicator?.visibility = View.GONE
    }

    /**
     * Hides every programme widget and shows both the lock view and the header's lock indicator.
     */
    private fun setUpLockedViewState() {
        programmeName.text = view!!.context.getString(R.string.this_channel_is_locked)

        programmeTimeStart.visibility = View.GONE
        programmeTimeEnd.visibility = View.GONE
        programmeDescription.visibility = View.GONE

        itemProgressBar.visibility = View.GONE
        noProgrammView.visibility = View.GONE
        progressBar?.visibility = View.GONE
        programmeRecycle.visibility = View.GONE
        lockedView?.visibility = View.VISIBLE
        channelInfoLockedIndicator?.visibility = View.VISIBLE
    }

    /**
     * Cancels pending EPG polls for the old channel, then finds the selected channel by id in the
     * current snapshot. Nothing happens at the last loaded index. The slot after the selected one
     * may still be a null placeholder, which setChannelItem resolves by position.
     */
    private fun playNextChannel(): Unit {
        mainHandler.removeCallbacks(checkTvChannelState)
        viewModel.selectOnlineMode()
        val currentList = pagedList
        if (currentList != null) {
            val currentSelectedChannelPosition = currentList.indexOfFirst { channelItem -> channelItem?.id == viewModel.getModel().selectedChannelItem?.id }
            needNextPage(currentSelectedChannelPosition)
            if (currentSelectedChannelPosition != currentList.lastIndex) {
                if (lockedView != null && lockedView!!.visibility == View.VISIBLE) {
                    hideKeyboard(lockedViewEditText!!)
                }
                setChannelItem(currentList.get(currentSelectedChannelPosition + 1), currentSelectedChannelPosition + 1)
            }
        }
    }

    /**
     * Unlike next, this takes the position from the model instead of searching the list. Position
     * 0 stops navigation, and paging is still nudged around the current position.
     */
    private fun playPrevChannel(): Unit {
        mainHandler.removeCallbacks(checkTvChannelState)
        viewModel.selectOnlineMode()
        val currentList = pagedList
        if (currentList != null) {
            val currentSelectedChannelPosition = viewModel.getModel().getPosition()
            needNextPage(currentSelectedChannelPosition)
            if (currentSelectedChannelPosition > 0) {
                if (lockedView != null && lockedView!!.visibility == View.VISIBLE) {
                    hideKeyboard(lockedViewEditText!!)
                }
                setChannelItem(currentList.get(currentSelectedChannelPosition - 1), currentSelectedChannelPosition - 1)
            }
        }
    }

    /**
     * Resets track choices and drawer settings before the switch. A null item, meaning the page
     * slot has not loaded, is looked up through the view model by position, and selection is
     * skipped if that also returns null.
     */
    private fun setChannelItem(channelItem: ChannelItem?, currentPosition: Int): Unit {
        mediaFragment?.clearTrackSelectionValues()
        mediaControlDrawer?.setDefaultValuesForSettings()

        if (channelItem == null) {
            viewModel.getChannelByPosition(currentPosition)?.let { local_channelItem ->
                viewModel.setSelectedChannel(local_channelItem)
            }
        } else {
            viewModel.setSelectedChannel(channelItem)
        }
        setUpCurrentChannel()
    }

    /**
     * Asks the paged list to load near a position so the neighbouring channels arrive. Worked
     * numbers with size 50 and loadedCount 20: position 20 loads around 19, position 60 clamps to
     * lastIndex 49, and position 10 loads around 10.
     */
    internal fun needNextPage(currentPosition: Int) {
        val currentList = pagedList
        if (currentList != null && currentPosition == currentList.loadedCount) {
            pagedList?.loadAround(currentList.loadedCount - 1)
        } else {
            if (currentPosition >= (pagedList?.size ?: 0)) {
                pagedList?.loadAround(pagedList?.lastIndex ?: 0)
            } else {
                pagedList?.loadAround(currentPosition)
            }
        }
    }

    /**
     * Vertical list with a fixed size, so adapter content changes do not trigger a resize of the
     * RecyclerView.
     */
    private fun setUpProgrammeRecycle(painter: ViewsFabric.BaseMobViewPainter) {
        programmeAdapter = MobileTvPlayerProgrammeAdapter()
        programmeAdapter?.setPainter(painter)
        programmeRecycle = view!!.findViewById(R.id.mobile_tv_play_fragment_programme_recycle)
        programmeRecycle.layoutManager = LinearLayoutManager(activity?.baseContext, LinearLayoutManager.VERTICAL, false)
        programmeRecycle.adapter = programmeAdapter
        programmeRecycle.setHasFixedSize(true)
    }

    /**
     * Builds the drawer over the small container and wires it up. The drawer asks about media
     * conditions through a wrapper that forwards to mediaTvHolder, so nulling that holder cuts the
     * link. The lock view and the description info are inflated into the drawer's own containers.
     */
    private fun initMediaControl(rootView: View): Unit {
        mediaTvHolder = object : TVMediaServant {
            override fun getLiveMediaCondition(): MediaDataCondition? {
                return viewModel.getLiveMediaCondition()
            }

            override fun getCurrentMediaCondition(): MediaDataCondition? {
                return viewModel.getCurrentMediaCondition()
            }

            override fun updateInfoIfNeeded() {
            }
        }

        mediaControlDrawer = MobileMediaControlDrawer(smallMediaContainer!!, object : TVMediaServant {
            override fun getLiveMediaCondition(): MediaDataCondition? {
                return mediaTvHolder?.getLiveMediaCondition()
            }

            override fun getCurrentMediaCondition(): MediaDataCondition? {
                return mediaTvHolder?.getCurrentMediaCondition()
            }

            override fun updateInfoIfNeeded() {
                mediaTvHolder?.updateInfoIfNeeded()
            }

        })
        mediaControlDrawer?.progressesValueClear()
        mediaControlDrawer?.setUpGestureEnabling(isUIBlocked)

        val controlFrameGroup: ViewGroup? = mediaControlDrawer?.frontOffAllContainerExceptChevrons as? ViewGroup
        controlFrameGroup?.let {
            lockedView = LayoutInflater.from(rootView.context).inflate(R.layout.mobile_tv_lock_view, it, false)
            // In full-screen mode, full screen is applied again whenever the system bars become
            // visible, for example after the keyboard is shown for PIN entry.
            lockedView?.setOnSystemUiVisibilityChangeListener { visibility ->
                if (mediaControlDrawer?.getMediaControlDrawerState()?.isNormalScreen() == false && visibility == View.SYSTEM_UI_FLAG_VISIBLE) {
                    (activity as? FullScreenSetter)?.setFullScreen()
                }
            }
            lockedViewChannelName = lockedView?.findViewById(R.id.mobile_tv_locked_channel_name)
            lockedViewEditText = lockedView?.findViewById(R.id.mobile_tv_locked_channel_pin_etv)
            lockedViewWrongPinView = lockedView?.findViewById(R.id.mobile_tv_locked_channel_wrong_pin)
            lockedViewHintView = lockedView?.findViewById(R.id.mobile_tv_locked_channel_hint)
            lockedViewWrongPinView?.visibility = View.INVISIBLE
            lockedViewHintView?.visibility = View.VISIBLE

            // Only IME_ACTION_GO is handled and consumed. A correct PIN restores the hints,
            // replays channel setup and returns focus to the root so BACK keeps working. A wrong
            // PIN shows the error, and the keyboard is hidden only on devices that are not small
            // phones.
            lockedViewEditText?.setOnEditorActionListener { textView, i, _ ->
                SPlog.d("MobTvPlayerFr", " setOnEditorActionListener " + i)
                if (i == EditorInfo.IME_ACTION_GO) {
                    if (featureChecker!!.isLockedChannelEnableWithThisPin(textView.text.toString())) {
                        lockedViewWrongPinView?.visibility = View.INVISIBLE
                        lockedViewHintView?.visibility = View.VISIBLE
                        setUpCurrentChannel()
                        textView.text = ""
                        hideKeyboard(textView)
                        rootView.requestFocus()
                    } else {
                        lockedViewWrongPinView?.visibility = View.VISIBLE
                        lockedViewHintView?.visibility = View.INVISIBLE
                        if (!resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
                            hideKeyBoard(textView)
                        }
                    }
                    return@setOnEditorActionListener true
                }
                return@setOnEditorActionListener false
            }
            it.addView(lockedView)
        }

        smallMediaContainer?.addView(mediaControlDrawer?.controllerFrame)

        mediaControlDrawer?.controlEventListener = controlEventListener

        // Touches on the player surface go to the drawer's gesture detector. A missing detector
        // leaves the event unconsumed.
        mediaFragment?.view?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View?, event: MotionEvent?): Boolean {
                return mediaControlDrawer?.gestureDetector?.onTouchEvent(event) ?: false
            }
        })

        val controlFrameGroup2: ViewGroup? = mediaControlDrawer?.descriptionContainer
        controlFrameGroup2?.let {
            val view = LayoutInflater.from(rootView.context).inflate(R.layout.mobile_tv_player_control_info, it, false)
            descriptionControlProgrammeName = view.findViewById(R.id.mobile_tv_play_fragment_programme_description_control_name)
            descriptionControlChannelName = view.findViewById(R.id.mobile_tv_play_fragment_programme_description_control_channel_name)
            it.addView(view)
        }
    }

    /**
     * On phones, returning to the small player also forces portrait orientation.
     */
    private fun drawSmallScreenWithDeviceSizeCheck() {
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            setSmallScreenForPhone()
        } else {
            drawSmallScreenSize()
        }
    }

    /**
     * On phones, full screen also forces landscape orientation.
     */
    private fun drawFullScreenWithDeviceSizeCheck() {
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            setFullScreenForPhone()
        } else {
            drawFullScreenSize()
        }
    }

    private fun setFullScreenForPhone() {
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        drawFullScreenSize()
    }

    private fun setSmallScreenForPhone() {
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        drawSmallScreenSize()
    }

    /**
     * Moves the player view, then the shutter, then the control frame, so the controls are added
     * last and sit on top. The move happens only if the player is not already in the target
     * container. Drawer mode, the navigation menu and the system bars are updated every time.
     */
    private fun drawFullScreenSize() {
        val fragmentView: View? = mediaFragment?.view
        if (fragmentView != null && fragmentView.parent as? ViewGroup != fullScreenMediaContainer) {
            (fragmentView.parent as? ViewGroup)?.removeView(fragmentView)
            fullScreenMediaContainer?.addView(fragmentView)
            fullScreenMediaContainer?.visibility = View.VISIBLE

            (shutter?.parent as? ViewGroup)?.removeView(shutter)
            fullScreenMediaContainer?.addView(shutter)

            (mediaControlDrawer?.controllerFrame?.parent as? ViewGroup)?.removeView(mediaControlDrawer?.controllerFrame)
            fullScreenMediaContainer?.addView(mediaControlDrawer?.controllerFrame)
        }

        mediaControlDrawer?.changeScreenSizeMode(false)
        router?.hideNavigationMenu()
        (activity as? FullScreenSetter)?.setFullScreen()
    }

    /**
     * Mirror of the full-screen move. The full-screen container is hidden once its children leave
     * it.
     */
    private fun drawSmallScreenSize() {
        val fragmentView: View? = mediaFragment?.view
        if (fragmentView != null && fragmentView.parent as? ViewGroup != smallMediaContainer) {
            (fragmentView.parent as? ViewGroup)?.removeView(fragmentView)
            smallMediaContainer?.addView(fragmentView)
            fullScreenMediaContainer?.visibility = View.GONE

            (shutter?.parent as? ViewGroup)?.removeView(shutter)
            smallMediaContainer?.addView(shutter)

            (mediaControlDrawer?.controllerFrame?.parent as? ViewGroup)?.removeView(mediaControlDrawer?.controllerFrame)
            smallMediaContainer?.addView(mediaControlDrawer?.controllerFrame)
        }

        mediaControlDrawer?.changeScreenSizeMode(true)
        router?.showNavigationMenu()
        (activity as? FullScreenSetter)?.clearFullScreen()
    }

    /**
     * Only the LIVE_REWIND player state switches the drawer to rewind controls. Smart catch-up,
     * every other player mode and non-player states all use LIVE.
     */
    private fun changeMediaControlFeatureMode(model: TvModel) {
        when ((model.getGlobalTvState() as? TvModel.GlobalTvModelState.PLAYER)?.playerModState) {
            is TvModel.PlayerModState.LIVE_REWIND -> {
                mediaControlDrawer?.changeMediaControlFeatureMode(MobileMediaControlDrawer.MediaControlFeatureMode.LIVE_REWIND)
            }
            is TvModel.PlayerModState.SMART_CATCH_UP_LIST -> {
                mediaControlDrawer?.changeMediaControlFeatureMode(MobileMediaControlDrawer.MediaControlFeatureMode.LIVE)
            }
            else -> {
                mediaControlDrawer?.changeMediaControlFeatureMode(MobileMediaControlDrawer.MediaControlFeatureMode.LIVE)
            }
        }
        SPlog.d("MobileTVPlayerFr", " changeMediaControlFeatureMode " + model + " ")
    }

    /**
     * Pauses local playback and sends the stream to the cast receiver as a live HLS item with
     * autoplay, using the channel name and logo as metadata. The load is skipped when the receiver
     * already plays the same content id, so the cast stream is not restarted for the same URL.
     */
    internal fun loadMediaToCastClient(
            channelItem: ChannelItem,
            url: String,
            remoteMediaClient: RemoteMediaClient,
            deviceName: String) {
        mediaFragment?.controller?.pausePlaying()
        mediaControlDrawer?.setupCastDeviceName(deviceName)
        mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.REMOTE)

        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_GENERIC)
        movieMetadata.putString(MediaMetadata.KEY_TITLE, channelItem.name)
        context?.let { context ->
            movieMetadata.addImage(WebImage(Uri.parse(getImgUrl(channelItem.channel.logoUrl, context))))
        }

        val mediaInfo = MediaInfo.Builder(url)
                .setStreamType(MediaInfo.STREAM_TYPE_LIVE)
                .setContentType("application/x-mpegurl")
                .setMetadata(movieMetadata)
                .build()

        val mediaLoadOptions = MediaLoadOptions.Builder()
                .setAutoplay(true)
                .build()

        if (remoteMediaClient.currentItem?.media?.contentId != mediaInfo.contentId) {
            remoteMediaClient.load(mediaInfo, mediaLoadOptions)
        }
    }

    /**
     * Translates drawer actions into channel navigation, screen-size changes, mute and track
     * selection, or a seek that enters live or rewind mode.
     */
    private val controlEventListener = object : MobileMediaControlDrawer.ControlEventListener {
        override fun onChannelUp() {
            playNextChannel()
        }

        override fun onChannelDown() {
            playPrevChannel()
        }

        override fun onFullScreen() {
            drawFullScreenWithDeviceSizeCheck()
        }

        override fun onSmallScreen() {
            drawSmallScreenWithDeviceSizeCheck()
        }

        // Both checks search the snapshot by the selected channel's id. An empty or missing list
        // disables the buttons.
        override fun isPrevEnabled(): Boolean {
            val currentList = pagedList
            if (currentList.isNullOrEmpty()) return false else {
                val index = currentList.indexOfFirst { item -> item?.id == viewModel.getModel().selectedChannelItem?.id }
                Log.d("PrevNext", " Prev currentSelectedChannelPosition $index")
                return index != 0
            }
        }

        override fun isNextEnabled(): Boolean {
            val currentList = pagedList
            if (currentList.isNullOrEmpty()) return false else {
                val index = currentList.indexOfFirst { item -> item?.id == viewModel.getModel().selectedChannelItem?.id }
                Log.d("PrevNext", " Next currentSelectedChannelPosition $index last index ${currentList.lastIndex}")
                return index != currentList.lastIndex
            }
        }

        override fun onVolumeDisable() {
            mediaControlDrawer?.changeSoundMode(false)
            mediaFragment?.controller?.mute()
        }

        override fun onVolumeEnable() {
            mediaControlDrawer?.changeSoundMode(true)
            mediaFragment?.controller?.unMute()
        }

        override fun onSubtitlesTrackSelected(track: Track?) {
            mediaFragment?.controller?.selectSubtitlesTrack(track)
        }

        override fun onAudioTrackSelected(track: Track?) {
            mediaFragment?.controller?.selectAudioTrack(track)
        }

        override fun onNext() {
            playNextChannel()
        }

        override fun onPrevious() {
            playPrevChannel()
        }

        // The progress value is an offset from the programme's start. With a programme starting at
        // 20:00, a progress of 600,000 gives 20:10. If it is now 20:30, the 20-minute difference
        // selects rewind at 20:10. Without a programme, the target equals now, which means live.
        override fun onUserSeekNavigationFinished(progress: Long) {
            val now = System.currentTimeMillis()
            val globalState = viewModel.getModel().getGlobalTvState()
            val epgProgramme = ((globalState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState as? TvModel.PlayerModState.LIVE_REWIND)?.baseEpgProgramme
                    ?: viewModel.getModel().currentEpgProgramme
            val progressProgrammeMills = if (epgProgramme != null) {
                (progress + epgProgramme.startMillis)
            } else {
                now
            }

            // A seek ending less than 30 seconds behind now goes back to live playback
            if (now - progressProgrammeMills < 30000) {
                viewModel.selectOnlineMode()
            } else {
                viewModel.selectRewindMode()

                viewModel.rewindTo(progressProgrammeMills)
            }
        }

        // Once the rewind position catches up with the end of the progress range, the player
        // returns to live.
        override fun onShowingLRewindTimeProgressIsFull() {
            super.onShowingLRewindTimeProgressIsFull()
            viewModel.selectOnlineMode()
        }

        override fun onStartTrackingTouch() {
            super.onStartTrackingTouch()
            viewModel.selectRewindMode()
        }

        // Play sets the channel up again, which reloads its URL, while pause stops the player
        // completely.
        override fun onPlayPause(isOnPlayClick: Boolean) {
            SPlog.d("StbCatchUpPlayerFr", "onPlayPause $isOnPlayClick\n${mediaFragment?.controller}")
            if (isOnPlayClick) {
                setUpCurrentChannel()
            } else {
                mediaFragment?.controller?.stopPlaying()
            }
        }

    }

    /**
     * Maps the player's states onto the drawer. The shutter hides on playing or stopped and
     * appears on error, showing the player's message or a default text. Error and ended states
     * also reveal the controls.
     */
    private val mediaPlayerStateListener = object : MediaPlayerStateListener {
        override fun onMediaPlayerStateChange(newMediaModel: MediaModel) {
            SPlog.d("StbCatchUpPlayerFr", "onMediaPlayerStateChange" + newMediaModel.playerState.name)
            when (newMediaModel.playerState) {
                MediaModel.PlayerState.IDLE -> mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.IDLE, newMediaModel.tracksMap)
                MediaModel.PlayerState.PREPEARING -> mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.PREPARING, newMediaModel.tracksMap)
                MediaModel.PlayerState.PLAYING -> {
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.PLAYING, newMediaModel.tracksMap)
                    shutter?.visibility = View.GONE
                }
                MediaModel.PlayerState.STOPPED -> {
                    shutter?.visibility = View.GONE
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.STOPPED, newMediaModel.tracksMap)
                }
                MediaModel.PlayerState.ERROR -> {
                    shutter?.visibility = View.VISIBLE
                    shutter?.text = newMediaModel.errorMessage ?: getString(R.string.default_video_shutter)
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.ERROR, newMediaModel.tracksMap)
                    showMediaControl()
                }
                MediaModel.PlayerState.ENDED -> {
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.ENDED, newMediaModel.tracksMap)
                    showMediaControl()
                }
            }
        }
    }

    /**
     * Polls the selected channel's EPG state. LOADED or EMPTY configures the drawer, requests the
     * URL and fills programmes unless PIN-locked. LOADING or READY_FOR_LOADING re-posts after 1
     * second. Any other state stops the polling with no re-post.
     */
    private val checkTvChannelState = object : Runnable {
        override fun run() {
            viewModel.getModel().selectedChannelItem?.let { channelItem ->

                if (channelItem?.epgProgrammeState is LoadingState.LOADED
                        || channelItem?.epgProgrammeState is LoadingState.EMPTY) {
                    mediaControlDrawer?.let {
                        var fullPlayerFeatureEnable = (channelItem.channel.liveRewind == true)
                                && !channelItem.programmeList.isNullOrEmpty()
                                && (Utils.getCurrentProgramme(channelItem.programmeList) != null)

                        it.setupLiveModeStyle(fullPlayerFeatureEnable)
                    }

                    viewModel.loadTVChannelUrl()
                    mediaControlDrawer?.switchControlHiding(true)
                    mediaControlDrawer?.changeChevronTintColor(false)
                    if (channelItem?.channel?.locked == true && !featureChecker!!.isLockedChannelEnableWithThisPin(null)) {
                    } else {
                        setUpProgrammes(channelItem)
                    }
                } else if (channelItem?.epgProgrammeState is LoadingState.LOADING
                        || channelItem?.epgProgrammeState is LoadingState.READY_FOR_LOADING) {
                    mainHandler.postDelayed(this, 1000L)
                }
            }

        }
    }

    companion object {
        /**
         * Bundle key for the drawer's normal-screen flag written in onSaveInstanceState.
         */
        private const val KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN: String = "KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN"
    }
}
