/*
 * Plays one catch-up programme in a child StbMediaFragment (tag MEDIA_STB) on a set-top-box
 * screen, with a row of the selected day's programmes inside the media control drawer. The catch-up
 * list, the live player's smart catch-up row and the home screen select the catchup, date and
 * programme in the shared catch-up model before they open this screen. Choosing another programme
 * (click, next/previous, channel up/down) switches the selection and asks for a new URL, which
 * comes back through the URL LiveData observer and starts playback at restorePosition.
 */
package com.tordanor.android.catchup_ui.presentation.stb.player

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.ItemBridgeAdapter
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.catchup_core.entity.CatchupModel.GlobalCatchupModelState
import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.stb.StbCatchupViewModel
import com.tordanor.android.catchup_ui.presentation.stb.buildHorizontalGridFragment
import com.tordanor.android.catchup_ui.presentation.stb.di.StbCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean.StbCatchupPlayerSingleRowLayout
import com.tordanor.android.catchup_ui.presentation.stb.player.catchup_player_lean.StbCatchupProgrammePresenterForPlayer
import com.tordanor.android.catchup_ui.presenter.di.CatchupSubComponent
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

/**
 * The selected catchup, date and programme live in viewModel.model rather than in this fragment.
 * The row, the info block and every URL request read them from there, and the fragment only keeps
 * the playback offset and whether it has been stopped.
 */
class StbCatchupPlayerFragment : StbBaseMvvmFragment<StbCatchupViewModel>() {

    /**
     * Found by tag in onViewCreated; while it is null every player call is skipped.
     */
    private var mediaFragment: StbMediaFragment? = null

    /**
     * Set in initMediaControl, which onViewCreated calls after both LiveData observers are
     * registered. That order holds because observers bound to viewLifecycleOwner get no values
     * until the view is started.
     */
    private lateinit var mediaControlDrawer: MediaControlDrawer
    /**
     * Assigned in onViewCreated before any observer or player listener can touch it.
     */
    private lateinit var shutter: TextView
    private lateinit var channelNameTextView: TextView
    /**
     * These three are assigned by setupInfoBlock during initMediaControl, so
     * loadProgrammeUrlWithInfoRefresh must not run before then.
     */
    private lateinit var programmeNameTextView: TextView
    private lateinit var programmeTimeTextView: TextView

    /**
     * Both are created in programmesBlockInit; until then every row call through them is a no-op.
     */
    private var programmeAdapter: StbCatchupPlayerProgrammeAdapter? = null
    private var programmeGrid: StbCatchupPlayerSingleRowLayout? = null

    /**
     * Start offset for the next startPlaying: read from the bundle or captured in onPause, and reset
     * to 0 whenever another programme is chosen.
     */
    private var restorePosition = 0
    /**
     * Set in onStop and read in onStart, so that onStart can tell a restart after a stop from the
     * first start of a new view.
     */
    private var onStopped = false

    /**
     * Marks the row item of the programme now playing, matched by id.
     */
    private val checkIsProgrammSelected = { holder: Presenter.ViewHolder ->
        val grid = programmeGrid?.listRowPresenter?.singleRowHorizontalGrid
        val itemView = grid?.findContainingItemView(holder.view)
        val position = if (itemView != null) grid.getChildAdapterPosition(itemView) else -1
        if (position < 0 || position >= (programmeAdapter?.size() ?: 0)) false
        else (programmeAdapter?.get(position) as CatchupProgramme).id == viewModel.model.selectedProgramme?.id
    }

    /**
     * The out-side event manager reports this same value through getCurrentNavItemFromFragment.
     */
    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.CATCH_UP_PLAYER

    /**
     * Uses this fragment as the ViewModelStoreOwner, so it needs viewModelFactory, which
     * onCreate's injection supplies before super.onCreate runs.
     */
    override fun provideViewModel(): StbCatchupViewModel = ViewModelProvider(this, viewModelFactory).get(StbCatchupViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_catchup_player_fragment

    override fun provideOutSideEventManager() {
        // Replaces any previous manager in the outSideEventManager field before it is handed to
        // the router.
        outSideEventManager = object : OutSideEventManager {
            // Left empty; this screen's keys are handled by fragmentKeyListener on the root view.
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                // When the navigation menu closes, the controls are shown and focus goes back into
                // them, so the user does not land on a hidden view.
                mediaControlDrawer.showMediaControl()
                mediaControlDrawer.requestFocusAfterMenu()
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()
        }
        // If there is no router, no manager is registered and the menu callbacks never arrive.
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Injection runs before super.onCreate so the view model factory is in place for the base class.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.catchupComponent as CatchupSubComponent)
            .provideStbComponent() as StbCatchupFragmentSubComponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new view starts out unstopped, so the onStart that follows does not reload the
        // programme a second time.
        onStopped = false

        // This throws if featureChecker was not injected.
        viewModel.initData(featureChecker!!.isLibraryEnable())
        viewModel.setDefaultStrategy()
        // Puts the shared model in the PLAYER state. onBackPressed sets LIST again when it returns
        // to the catch-up list.
        viewModel.setGlobalState(GlobalCatchupModelState.PLAYER)

        view.setOnKeyListener(fragmentKeyListener)
        shutter = view.findViewById(R.id.stb_catchup_player_video_shutter)
        // On a first creation the bundle is null and the offset is 0. Otherwise it holds the value
        // onSaveInstanceState stored.
        restorePosition = savedInstanceState?.getInt(KEY_SAVE_INSTANCE_VIDEO_PROGRESS, 0) ?: 0

        // The media fragment is only looked up here, not created. If nothing carries the tag, or
        // the fragment has another type, it stays null.
        mediaFragment = childFragmentManager.findFragmentByTag("MEDIA_STB") as? StbMediaFragment
        if (isActivityRestored) {
            // After the activity is restored, the controller is told to start the next stream
            // paused rather than playing.
            mediaFragment?.controller?.setStartPausedMode()
        }

        // A null URL (no video for the programme) is replaced by the empty catch-up URL.
        viewModel.linkCatchUpPlayerUrlLiveData().observe(viewLifecycleOwner, Observer {
            // Hides a shutter that an earlier ERROR state may have shown.
            shutter.visibility = View.GONE
            // The stream starts at whatever restorePosition holds when the URL arrives.
            mediaFragment?.controller?.startPlaying(it ?: CatchupMediaUrl(), restorePosition)
        })

        initMediaControl(view)
        // Registered after initMediaControl because the listener drives mediaControlDrawer.
        mediaFragment?.setMediaPlayerStateListener(mediaPlayerStateListener)

        // The row shows the selected day's programmes; when the held list does not contain the
        // selected programme (for example when coming from the live player), switching to the
        // selected date loads them.
        viewModel.linkCatchupProgrammesLiveData().observe(viewLifecycleOwner, Observer {
            // A null list leaves the row as it was.
            if (it == null) return@Observer
            programmeAdapter?.setItems(it, null)
            val selected = viewModel.model.selectedProgramme
            val position = if (selected != null) programmeAdapter?.indexOf(selected) ?: -1 else -1
            // If the selected programme is missing or null, the index is -1 and the row starts at
            // item 0. A selection at index 3 starts the row at 3.
            programmeGrid?.listRowPresenter?.firstSelectedPosition = if (position == -1) 0 else position
            programmeGrid?.listRowPresenter?.runScrollToFirstSelectionPosition()
        })
        // Checks the value already held, because a list left over from an earlier screen may be
        // for another day. For example, with ids 10, 11 and 12 held and programme 20 selected,
        // none match and the selected date is loaded again. With no selected date, nothing is
        // loaded.
        val heldProgrammes = viewModel.linkCatchupProgrammesLiveData().value
        if (heldProgrammes.isNullOrEmpty() || heldProgrammes.none { it.id == viewModel.model.selectedProgramme?.id }) {
            viewModel.model.selectedDateForCurrentCatchup?.let { viewModel.switchSelectedDate(it) }
        }

        val selectedProgramme = viewModel.model.selectedProgramme
        SPlog.d(TAG, "onViewCreated $mediaFragment selectedProgramme $selectedProgramme")
        // With no selected programme, no URL is requested and nothing plays.
        if (selectedProgramme != null) {
            // Passes false so the offset read from the bundle is kept.
            loadProgrammeUrlWithInfoRefresh(selectedProgramme, false)
        }
    }

    override fun onStart() {
        super.onStart()
        // The drawer is started before any reload, so a reload's showMediaControl acts on a
        // started drawer.
        mediaControlDrawer.onStartFragmentView()
        // After a stop the selected programme is reloaded paused at the position taken in onPause.
        if (onStopped) {
            viewModel.model.selectedProgramme?.let {
                // The programme comes back paused at the offset onPause captured, because
                // resetPosition is false.
                mediaFragment?.controller?.setStartPausedMode()
                loadProgrammeUrlWithInfoRefresh(it, false)
            }
        }
        // Cleared so that a later start with no stop in between does not reload.
        onStopped = false
    }

    override fun onResume() {
        super.onResume()
        // Applies firstSelectedPosition again each time the screen resumes.
        programmeGrid?.listRowPresenter?.runScrollToFirstSelectionPosition()
    }

    override fun onPause() {
        super.onPause()
        // If there is no controller or media condition, the offset becomes 0 and the next reload
        // starts from the beginning.
        restorePosition = mediaFragment?.controller?.currentMediaCondition?.currentPosition?.toInt() ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Written before super.onSaveInstanceState, and holds the position onPause took.
        outState.putInt(KEY_SAVE_INSTANCE_VIDEO_PROGRESS, restorePosition)
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
        mediaControlDrawer.onStopFragmentView()
        // Marks the stop for the next onStart.
        onStopped = true
    }

    override fun onDestroyView() {
        // The drawer is torn down before super.onDestroyView.
        mediaControlDrawer.onDestroyFragmentView()
        super.onDestroyView()
    }

    /**
     * The drawer comes first, because the programme row and the buttons are added to it.
     */
    private fun initMediaControl(view: View) {
        val controllerContainer = view.findViewById<ViewGroup>(R.id.stb_catchup_player_control_container)
        // Reads the condition through mediaFragment on every call, so it returns null while there
        // is no media fragment.
        val mediaDataHolder = object : MediaDataHolder {
            override fun getCurrentMediaCondition(): MediaDataCondition? {
                return mediaFragment?.controller?.currentMediaCondition
            }
        }
        mediaControlDrawer = MediaControlDrawer(controllerContainer, mediaDataHolder, painter = viewFabric.stbBaseViewPainter)
        // The programme row is built into the drawer before the drawer's frame is added and before
        // the buttons are added to the drawer.
        programmesBlockInit()
        controllerContainer.addView(mediaControlDrawer.controllerFrame)
        navigationBtnsInit()
        setupInfoBlock(view)
        // Pressing down on the seek bar moves focus into the programme row.
        mediaControlDrawer.seekBar.nextFocusDownId = mediaControlDrawer.programmesContainerId
        // Set last, so no control event reaches the fragment before the row and buttons exist.
        mediaControlDrawer.controlEventListener = controlEventListener
    }

    private fun programmesBlockInit() {
        // The presenter uses checkIsProgrammSelected to mark the row item that is now playing.
        programmeAdapter = StbCatchupPlayerProgrammeAdapter(StbCatchupProgrammePresenterForPlayer(viewFabric, checkIsProgrammSelected))
        // programmeAdapter was assigned on the line above, so the non-null assertion holds.
        programmeGrid = buildHorizontalGridFragment(programmeAdapter!!, 0, catchUpItemViewClickedListener)
        programmeGrid?.listRowPresenter?.setListRowItemViewSelectedListener(CatchUpItemViewSelectedListener)
        mediaControlDrawer.addViewToProgrammesContainer(programmeGrid!!)
        // The programme row is always shown in this player.
        mediaControlDrawer.setProgrammesContainerVisibility(true)
    }

    /**
     * Back returns to where the player was opened from: the live player (whose stack entry is
     * dropped), home, or the catch-up list. Live opens the live player on the catch-up channel, and
     * its back button returns here.
     */
    private fun navigationBtnsInit() {
        // Worked out once per view, so the back label and the Live button's behaviour stay fixed
        // until the view is rebuilt.
        val isFromTvPlayer = viewModel.getPreviousGlobalLiveState() == NavigationItems.TV_PLAYER
        val backBtn = mediaControlDrawer.addInternalNavigationBtn(
            when {
                isFromTvPlayer -> getString(R.string.back_to_tv_button)
                router?.getPreviousNavItem() == NavigationItems.HOME -> getString(R.string.back_home)
                else -> getString(R.string.back_to_catchup_button)
            }
        )
        // Only a start-side drawable is set; the other sides get 0, meaning none.
        backBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_chevorn_left_semibold_selector, 0, 0, 0)
        backBtn.setOnClickListener { onBackPressed() }

        val liveBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.stb_catchup_player_live_button))
        liveBtn.setOnClickListener {
            // Coming from the live player, its stack entry is dropped instead of pushing this
            // screen.
            if (isFromTvPlayer) {
                viewModel.removeLastItemFromTvScreenStack()
            } else {
                viewModel.addTvToBackStack(NavigationItems.CATCH_UP_PLAYER)
            }
            isGoingAnotherFeature = false
            router?.moveTo(NavigationItems.TV_PLAYER, true)
        }
    }

    private fun onBackPressed() {
        // The checks run in order, so a previous live state of TV_PLAYER wins even when the
        // previous nav item is HOME.
        when {
            viewModel.getPreviousGlobalLiveState() == NavigationItems.TV_PLAYER -> {
                // Dropping the stack entry here matches the Live button's handling when the player
                // was opened from the live player.
                viewModel.removeLastItemFromTvScreenStack()
                router?.moveTo(NavigationItems.TV_PLAYER, false)
            }
            router?.getPreviousNavItem() == NavigationItems.HOME -> router?.moveTo(NavigationItems.HOME, false)
            else -> {
                // The model is put back in LIST before moving, undoing the PLAYER state set in
                // onViewCreated.
                viewModel.setGlobalState(GlobalCatchupModelState.LIST)
                router?.moveTo(NavigationItems.CATCH_UP, false)
            }
        }
    }

    private fun setupInfoBlock(view: View) {
        // Inflated with the container as parent but not attached, so it gets the container's
        // layout params, and then added explicitly below.
        val infoBlock = LayoutInflater.from(view.context).inflate(R.layout.stb_catchup_player_info_block, mediaControlDrawer.descriptionContainer, false)
        channelNameTextView = infoBlock.findViewById(R.id.stb_catchup_player_info_channel_name)
        programmeNameTextView = infoBlock.findViewById(R.id.stb_catchup_player_info_programme_name)
        programmeTimeTextView = infoBlock.findViewById(R.id.stb_catchup_player_info_programme_time)
        mediaControlDrawer.descriptionContainer.addView(infoBlock)
        mediaControlDrawer.descriptionContainer.visibility = View.VISIBLE

        // The channel is read once here. Later programme switches refresh only the programme name
        // and time, not the channel name or logo.
        val channel = viewModel.model.getChannelForCurrentProgramme()
        channelNameTextView.text = channel?.name
        val logoView = mediaControlDrawer.descriptionLeftImgView
        logoView.visibility = View.VISIBLE
        GlideHelper.loadImage(
            DrawableImageViewTarget(logoView), channel?.logoUrl, false,
            RequestOptions(), R.drawable.ic_atb_no_logo_inside_player,
            null, "170x100", "53x31", null
        )
    }

    /**
     * Stores the programme as recently watched, shows its info and requests its URL; playback
     * starts in the URL observer.
     */
    private fun loadProgrammeUrlWithInfoRefresh(programme: CatchupProgramme, resetPosition: Boolean = true) {
        // With no channel for the current programme, the method returns at once: nothing is
        // recorded, shown or requested.
        val channel = viewModel.model.getChannelForCurrentProgramme() ?: return
        val catchupId = viewModel.model.getCatchupIdForCurrentProgramme()
        // Runs on every call, so a restart from onStart records the programme again.
        viewModel.insertRecentlyWatchedCatchup(catchupId, channel, programme)
        programmeNameTextView.text = programme.name
        programmeTimeTextView.text = DateFormatUtils.formProgrammeTimeString(programmeTimeTextView.context, programme.startMillis, programme.endMillis)
        // The URL arrives through the URL observer in onViewCreated, which starts the player.
        viewModel.loadCatchUpProgrammeUrl(programme.id, catchupId, channel.id)
        // User choices keep the default true and start at 0. The calls from onViewCreated and
        // onStart pass false to keep the saved offset.
        if (resetPosition) {
            restorePosition = 0
        }
        // The controls are shown so the new programme's info is visible.
        mediaControlDrawer.showMediaControl()
    }

    /**
     * Switches to the programme at the given row position, moving the hover mark from the old item
     * to the new one and resetting the previous stream's track choices.
     */
    private fun selectProgramme(position: Int) {
        // Does nothing before the row exists.
        val adapter = programmeAdapter ?: return
        // An index out of range is ignored. For example, with 5 items and item 4 playing, next
        // asks for 5 and nothing happens.
        if (position < 0 || position >= adapter.size()) return
        val programme = adapter.get(position) as CatchupProgramme
        // The old index is taken before switchSelectedProgramme changes the selection.
        val oldPosition = viewModel.model.selectedProgramme?.let { adapter.indexOf(it) } ?: -1

        // The previous stream's audio and subtitle choices are cleared before the new URL is
        // requested.
        mediaFragment?.clearTrackSelectionValues()
        mediaControlDrawer.setUpDefaultSettingsValues()
        // Must come before the load, because the load reads the channel and catchup for the
        // current programme from the model.
        viewModel.switchSelectedProgramme(programme)
        loadProgrammeUrlWithInfoRefresh(programme)

        // An item that is off screen has no view holder, so its hover change is skipped.
        setHovered(getItemViewHolder(oldPosition), false)
        setHovered(getItemViewHolder(position), true)
        // Moves the row's selection to the new item as well as its hover mark.
        programmeGrid?.listRowPresenter?.singleRowHorizontalGrid?.setSelectedPosition(position)
    }

    private fun moveToNext() {
        val position = viewModel.model.selectedProgramme?.let { programmeAdapter?.indexOf(it) } ?: -1
        // -1 means the selected programme is not in the row, so nothing happens.
        if (position != -1) selectProgramme(position + 1)
    }

    private fun moveToPrevious() {
        val position = viewModel.model.selectedProgramme?.let { programmeAdapter?.indexOf(it) } ?: -1
        // At index 0 there is no previous item, so nothing happens.
        if (position > 0) selectProgramme(position - 1)
    }

    private fun getItemViewHolder(position: Int): Presenter.ViewHolder? {
        // Guards against -1 from indexOf.
        if (position < 0) return null
        // Returns null when that position has no view laid out.
        val holder = programmeGrid?.listRowPresenter?.singleRowHorizontalGrid?.findViewHolderForAdapterPosition(position)
        // The grid holds ItemBridgeAdapter holders, and this unwraps the presenter's holder from
        // inside one.
        return (holder as? ItemBridgeAdapter.ViewHolder)?.viewHolder
    }

    private fun setHovered(holder: Presenter.ViewHolder?, state: Boolean) {
        // A null holder makes the whole method a no-op.
        holder?.view?.isHovered = state
        val programmeHolder = holder as? StbCatchupProgrammePresenterForPlayer.PlayerProgrammeViewHolder
        // The programme name and time views get the same flag set on them directly.
        programmeHolder?.programmeName?.isHovered = state
        programmeHolder?.programmeTime?.isHovered = state
    }

    private val catchUpItemViewClickedListener = object : BaseOnItemViewClickedListener<Any> {
        override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Any?) {
            // Items that are not programmes are ignored.
            val programme = item as? CatchupProgramme ?: return
            // A programme missing from the adapter gives -1, which selectProgramme rejects.
            selectProgramme(programmeAdapter?.indexOf(programme) ?: -1)
        }
    }

    /**
     * Channel up and down step through the programme row like next and previous.
     */
    private val controlEventListener = object : MediaControlDrawer.ControlEventListener {
        override fun onUserSeekNavigationFinished(progress: Long) {
            // Seeks to the progress value passed in from the drawer, converted from Long to Int.
            mediaFragment?.controller?.seekToPosition(progress.toInt())
        }

        override fun onPlayPause(isOnPlayClick: Boolean) {
            // A play click resumes playback; any other click pauses.
            if (isOnPlayClick) mediaFragment?.controller?.continuePlaying() else mediaFragment?.controller?.pausePlaying()
        }

        override fun onPrevious() {
            moveToPrevious()
        }

        override fun onNext() {
            moveToNext()
        }

        override fun onChannelDown() {
            // Channel down acts like previous.
            moveToPrevious()
        }

        override fun onChannelUp() {
            // Channel up acts like next.
            moveToNext()
        }

        override fun onAudioTrackSelected(track: Track?) {
            // The controller gets the track as passed, even when it is null.
            mediaFragment?.controller?.selectAudioTrack(track)
        }

        override fun onSubtitlesTrackSelected(track: Track?) {
            mediaFragment?.controller?.selectSubtitlesTrack(track)
        }
    }

    /**
     * ERROR shows the shutter with the player's message; ERROR and ENDED show the controls so
     * another programme can be chosen.
     */
    private val mediaPlayerStateListener = object : MediaPlayerStateListener {
        override fun onMediaPlayerStateChange(newMediaModel: MediaModel) {
            when (newMediaModel.playerState) {
                // Every state passes the current tracksMap, so the drawer's track lists follow the
                // stream.
                MediaModel.PlayerState.IDLE -> mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.IDLE, newMediaModel.tracksMap)
                MediaModel.PlayerState.PREPEARING -> mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.PREPARING, newMediaModel.tracksMap)
                MediaModel.PlayerState.PLAYING -> {
                    // The shutter is hidden once the stream plays.
                    shutter.visibility = View.GONE
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.PLAYING, newMediaModel.tracksMap)
                }
                MediaModel.PlayerState.STOPPED -> {
                    shutter.visibility = View.GONE
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.STOPPED, newMediaModel.tracksMap)
                }
                MediaModel.PlayerState.ERROR -> {
                    shutter.visibility = View.VISIBLE
                    // Falls back to the default shutter text when the player gives no message.
                    shutter.text = newMediaModel.errorMessage ?: getString(R.string.default_video_shutter)
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.ERROR, newMediaModel.tracksMap)
                    // The controls are shown so another programme can be picked after the failure.
                    mediaControlDrawer.showMediaControl()
                }
                MediaModel.PlayerState.ENDED -> {
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.ENDED, newMediaModel.tracksMap)
                    // Shows the controls when the programme ends, so another one can be chosen.
                    mediaControlDrawer.showMediaControl()
                }
                else -> {
                }
            }
        }
    }

    /**
     * The drawer sees every key first. While the controls are hidden, BACK leaves the player and
     * the other keys show the controls.
     */
    private val fragmentKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Returning false leaves volume keys to the system.
            return@OnKeyListener false
        }
        // The drawer gets every other key first, and a key it handles is consumed here.
        if (mediaControlDrawer.defaultParentDispatchKeyListener.onDispatchKey(event)) {
            return@OnKeyListener true
        }
        // While the controls are visible, keys the drawer did not take return false for default
        // handling.
        if (mediaControlDrawer.mediaControlDrawerState.isControlVisibility) {
            return@OnKeyListener false
        }
        // Only ACTION_UP acts, while both the down and the up event are consumed. For example,
        // BACK down does nothing and BACK up leaves the player.
        if (event.action == KeyEvent.ACTION_UP) {
            if (keyCode == KeyEvent.KEYCODE_BACK) onBackPressed() else mediaControlDrawer.showMediaControl(keyCode)
        }
        // Consumes every remaining key while the controls are hidden, so no other view gets it.
        true
    }

    companion object {
        /**
         * Tag used by SPlog.
         */
        private const val TAG = "StbCatchUpPlayerFr"
        /**
         * Bundle key for restorePosition, shared by onSaveInstanceState and onViewCreated.
         */
        private const val KEY_SAVE_INSTANCE_VIDEO_PROGRESS = "KEY_SAVE_INSTANCE_VIDEO_PROGRESS"
    }
}
