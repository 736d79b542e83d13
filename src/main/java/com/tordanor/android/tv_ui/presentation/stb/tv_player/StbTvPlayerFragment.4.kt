/*
 * Runs the set-top-box live TV player screen. When its view is created it resets the view model to
 * live player mode and picks how to reload channel data from the screen the user came from. It
 * then wires a child StbMediaFragment, builds a MediaControlDrawer with its navigation buttons and
 * restores the previously selected channel. After that, LiveData streams drive the screen: a new
 * URL passes a pin check and then starts playback, timer ticks refresh the programme info, and a
 * single-channel result switches category and channel. Every step reads and writes the shared
 * viewModel.model, and the lateinit listeners and lambdas must be assigned before onViewCreated
 * runs.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player

import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import com.bumptech.glide.load.MultiTransformation
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.media.MediaControlDrawer.MediaControlFeatureMode
import com.tordanor.android.base_ui.media.TVMediaServant
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.TvModel.GlobalTvModelState
import com.tordanor.android.tv_core.TvModel.PlayerModState
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.stb.TvLiveViewModel
import com.tordanor.android.tv_ui.presentation.stb.tv_list.PinCodeDialog
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbSmartCatchUpProgrammsAdapter
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import javax.inject.Inject

class StbTvPlayerFragment : StbBaseMvvmFragment<TvLiveViewModel>() {

    /**
     * Its timer LiveData is observed in onViewCreated and, on each tick, decides whether the
     * programme info bar needs repainting.
     */
    @Inject
    lateinit var globalTimer: GlobalTimer

    /**
     * Set back to false every time the view is created.
     */
    private var onStopped: Boolean = false
    /**
     * Taken from childFragmentManager by id; the cast throws if that fragment is absent or of
     * another type.
     */
    private lateinit var mediaFragment: StbMediaFragment

    /**
     * Posted on controlContainer with a 500 ms delay, both on entry and after a quick channel
     * selection.
     */
    private lateinit var refreshControlsVisibility: Runnable
    private lateinit var mediaControlDrawer: MediaControlDrawer
    /**
     * These three are read at the start of onViewCreated, so they must already hold values or a
     * lateinit access exception is thrown.
     */
    private lateinit var tvKeyListener: HandlerKeyFrameLayout.OnDispatchKeyListener
    private lateinit var onBoundaryLambda: (ChannelItem) -> Unit
    private lateinit var onBoundaryZeroLambda: () -> Unit

    private lateinit var handlerKeyLayout: HandlerKeyFrameLayout
    private lateinit var notificationView: ViewGroup
    /**
     * Nullable, but it is dereferenced with !! when the drawer is built, so the layout must
     * contain stb_tv_player_control_container.
     */
    private var controlContainer: ViewGroup? = null
    private lateinit var shutter: AppCompatTextView

    private lateinit var controlEventListener: MediaControlDrawer.ControlEventListener
    private lateinit var mediaPlayerStateListener: MediaPlayerStateListener

    /**
     * The TVMediaServant given to the drawer forwards every call here. While this is null, both
     * condition getters return null and updateInfoIfNeeded does nothing. It is set to null each
     * time a single-channel result arrives.
     */
    private var mediaTvHolder: TVMediaServant? = null

    private var bckBtn: TextView? = null
    private var rewindBtn: TextView? = null
    private var smartCatchUpBtn: TextView? = null

    private var infoChannelNameTv: TextView? = null
    private var infoCurrentProgrammeTv: TextView? = null
    private var infoCurrentProgrammeDescTv: TextView? = null

    /**
     * Compared with model.currentEpgProgramme on each timer tick; only a different programme leads
     * to a repaint.
     */
    private var currentPaintedProgramm: BaseEpgProgramme? = null
    private var catchupProgrammeAdapter: StbSmartCatchUpProgrammsAdapter? = null
    private var nPvrBtn: TextView? = null
    /**
     * Used with !! when a quick channel selection is made from search, so it must be assigned
     * before that happens.
     */
    private var mainChannelsPagingObserver: Observer<PagedList<ChannelItem>>? = null

    private lateinit var multipleTransformation: MultiTransformation<Bitmap>

    private lateinit var painter: ViewsFabric.BaseStbViewPainter

    private var infoChannelLogo: ImageView? = null
    private var imageNoLogoRedId: Int? = null
    private lateinit var quickChannelSelectionNum1: TextView
    private lateinit var quickChannelSelectionNum2: TextView
    private lateinit var quickChannelSelectionNum3: TextView
    private lateinit var quickChannelSelectionNum4: TextView

    /**
     * Filled from string resources in onViewCreated, so they are null before that point.
     */
    private var noProgrammeDataText: String? = null
    private var noProgrammeDescriptionText: String? = null

    private lateinit var pinCodeDialog: PinCodeDialog
    /**
     * These values are passed to the PinCodeDialog constructor in onViewCreated. The dialog keeps
     * the lambdas it received then, so assigning these vars afterwards does not reach it.
     */
    private var cancelPinCodeAction: (() -> Unit)? = null
    private var successPinCodeAction: (() -> Unit)? = null
    private var checkPinCodeAction: ((String) -> Boolean)? = null
    private var upKeyAction: (() -> Unit)? = null
    private var downKeyAction: (() -> Unit)? = null
    private var navigationEvent: ((Int) -> Unit)? = null

    /**
     * The order matters here. Model state and data sources are set up first, then views and
     * observers are wired, and only at the end is the earlier channel re-selected and played.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        noProgrammeDataText = getString(R.string.no_program_data)
        noProgrammeDescriptionText = getString(R.string.no_program_description_text)
        viewModel.setBoundaryValues(onBoundaryLambda, onBoundaryZeroLambda)
        multipleTransformation = GlideHelper.getMultipleTransforamtion(resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp))

        imageNoLogoRedId = R.drawable.ic_atb_no_logo_inside_player

        onStopped = false
        painter = viewFabric.stbBaseViewPainter

        // Captured here because clearSelectedChannel further down wipes the model's selection; it
        // is restored near the end of this method.
        var lastSelectedChannel: ChannelItem? = null

        // Each entry starts in LIVE player mode with the back-by-EPG flag cleared. Only the back
        // button sets that flag to true.
        viewModel.setBackByEpgButton(false)
        viewModel.initMainData()
        viewModel.setGlobalTvState(TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE))

        // A latest channel means the user is returning to the player, so existing channel lists
        // may be reused. Without one, the recent channel is fetched from scratch.
        if (viewModel.model.latestTVChannel != null) {
            lastSelectedChannel = viewModel.model.selectedChannelItem
            when (router?.previousNavItem) {
                NavigationItems.TV_SEARCH -> {
                    // Reload search results only when they are missing or the paged list is detached
                    if (viewModel.linkSearchChannelPagingLiveData()?.value.isNullOrEmpty() || viewModel.linkSearchChannelPagingLiveData()?.value?.isDetached == true) {
                        viewModel.clearChannelsData(true)
                        viewModel.invalidateSearchDataSource()
                    }
                }
                // Coming back from EPG, a non-empty search string means the search source is
                // reloaded instead of the main channel source.
                NavigationItems.EPG -> {
                    if (viewModel.model.searchString.isNullOrEmpty()) {
                        viewModel.clearChannelsData(false)
                        viewModel.invalidateDataSource()
                    } else {
                        viewModel.clearChannelsData(true)
                        viewModel.invalidateSearchDataSource()
                    }
                }
                NavigationItems.TV_LIST,
                NavigationItems.LIVE_MAIN_SCREEN -> {
                    // From the list or the live main screen, the main paged list is reloaded only
                    // when it is empty or detached; otherwise it is kept as is.
                    if (viewModel.linkChannelItemsPagingList()?.value.isNullOrEmpty() || viewModel.linkChannelItemsPagingList()?.value?.isDetached == true) {
                        viewModel.clearChannelsData(false)
                        viewModel.invalidateDataSource()
                    }
                }
                // After catch-up, the category is reset and the selected channel is refreshed by
                // its number converted to Int.
                NavigationItems.CATCH_UP_PLAYER -> {
                    viewModel.resetCategoryToDefault()
                    viewModel.clearChannelsData(false)
                    viewModel.model.selectedChannelItem?.channel?.channelNumber?.let {
                        viewModel.refreshChannelByNumber(it.toInt(), false)
                    }
                }
                // From home, the live stack is cleared and the all-channels category is selected
                // before the data source is invalidated.
                NavigationItems.HOME -> {
                    viewModel.clearLiveStack()
                    viewModel.clearChannelsData(false)
                    viewModel.setSelectedCategory(viewModel.model.allCategory)
                    viewModel.invalidateDataSource()
                }
                else -> {
                    viewModel.clearLiveStack()
                    viewModel.resetCategoryToDefault()
                    viewModel.clearChannelsData(false)

                    viewModel.getRecentlyChannel()
                }
            }
        } else {
            viewModel.resetCategoryToDefault()
            viewModel.clearChannelsData(false)

            viewModel.getRecentlyChannel()
        }

        // Built once per view. The URL observer dismisses it whenever playback proceeds.
        pinCodeDialog = PinCodeDialog(requireContext(), true, null, cancelPinCodeAction, successPinCodeAction, upKeyAction, downKeyAction, checkPinCodeAction, navigationEvent)

        handlerKeyLayout = view.findViewById(R.id.stb_tv_player_handler_key)
        handlerKeyLayout.setGlobalFragmentDispatchKeyListener(tvKeyListener)
        notificationView = view.findViewById(R.id.stb_main_notification_container)
        controlContainer = view.findViewById(R.id.stb_tv_player_control_container)
        shutter = view.findViewById(R.id.stb_tv_player_video_shutter)

        mediaFragment = childFragmentManager.findFragmentById(R.id.stb_media_fragment) as StbMediaFragment
        // The child player is stopped before the URL observer is registered, so playback only
        // starts through startPlaying in that observer.
        mediaFragment.controller.systemStop()

        // Each emitted URL hides the shutter and then either asks for a pin, only dismisses the
        // dialog, or starts playback.
        viewModel.linkTVUrlLiveData().observe(viewLifecycleOwner, Observer { mediaUrl ->
            shutter.visibility = View.GONE
            viewModel.model.selectedChannelItem?.let { channelItem ->
                channelItem.channel?.let {
                    // For a locked channel without an accepted pin, the pin screen is shown and
                    // the observer returns, so startPlaying is never reached for that URL.
                    if (it.locked && !featureChecker!!.isLockedChannelEnableWithThisPin(null)) {
                        showPinCodeScreen(mediaFragment, channelItem)
                        return@Observer
                    }
                }
            }

            // With no current channel, nothing is played and only the dialog is dismissed.
            if (viewModel.model.currentSelectedChannel == null) {
                pinCodeDialog.dismiss()

            } else {
                viewModel.setWatchedData()
                pinCodeDialog.dismiss()

                controlContainer?.isFocusable = true
                // A null URL is replaced with EmptyMediaUrl(), so startPlaying always receives an
                // object.
                mediaFragment.controller.startPlaying(mediaUrl ?: EmptyMediaUrl())
                viewModel.setStartPlaying()
            }
        })

        viewModel.setGlobalViewStateListener(object : LivePresenterImpl.OnChangeGlobalTvScreen {
            override fun onChangeGlobalTvScreen(tvModel: TvModel) {
                // A LIST state leaves the player through onBack. Any other state only switches the
                // drawer's feature mode.
                when (tvModel.globalTvState) {
                    is GlobalTvModelState.LIST -> {
                        goingAnotherFeature = false
                        onBack()
                    }
                    else -> {
                        changeMediaControlFeatureMode(tvModel)
                    }
                }
            }
        })

        viewModel.linkCatchUpProgrammeListLiveData().observe(viewLifecycleOwner, Observer {
            it?.let {
                // A null list is ignored, so the adapter keeps its previous items.
                catchupProgrammeAdapter?.setItems(it, null)
            }
        })

        // The servant passed here delegates to mediaTvHolder at call time rather than capturing
        // it, so later changes to that field take effect.
        mediaControlDrawer = MediaControlDrawer(controlContainer!!, object : TVMediaServant {
            override fun getLiveMediaCondition(): MediaDataCondition? {
                return mediaTvHolder?.getLiveMediaCondition()
            }

            override fun getCurrentMediaCondition(): MediaDataCondition? {
                return mediaTvHolder?.getCurrentMediaCondition()
            }

            override fun updateInfoIfNeeded() {
                mediaTvHolder?.updateInfoIfNeeded()
            }

        }, MediaControlFeatureMode.LIVE, painter)
        controlContainer?.addView(mediaControlDrawer.controllerFrame)
        // The layout is inflated with attachToRoot false and then added explicitly, so the four
        // digit views can be looked up on quickMenuView.
        val quickMenuView = LayoutInflater.from(view.context).inflate(R.layout.stb_quick_channel_layout, mediaControlDrawer.quickChannelSelectionContainer, false)
        mediaControlDrawer.quickChannelSelectionContainer.addView(quickMenuView)
        quickChannelSelectionNum1 = quickMenuView.findViewById(R.id.stb_player_quick_channel_selection_num_1)
        quickChannelSelectionNum2 = quickMenuView.findViewById(R.id.stb_player_quick_channel_selection_num_2)
        quickChannelSelectionNum3 = quickMenuView.findViewById(R.id.stb_player_quick_channel_selection_num_3)
        quickChannelSelectionNum4 = quickMenuView.findViewById(R.id.stb_player_quick_channel_selection_num_4)

        mediaControlDrawer.descriptionContainer.visibility = View.VISIBLE
        val descView = LayoutInflater.from(view.context).inflate(R.layout.stb_info_block, mediaControlDrawer.descriptionContainer, false)
        mediaControlDrawer.descriptionContainer.addView(descView)

        bckBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.back_button)).apply {
            setOnClickListener {
                // When quick selection is hidden, back returns to live mode from any other mode.
                // In live mode it marks the exit as EPG-initiated and leaves. When quick selection
                // is visible, back instead jumps to the typed channel number. If the state is not
                // PLAYER, the as? cast yields null and null !is LIVE is true, so moveToLiveTV is
                // called.
                if (mediaControlDrawer.quickChannelSelectionContainer.visibility == View.GONE) {
                    if ((viewModel.model.globalTvState as? GlobalTvModelState.PLAYER)?.playerModState !is PlayerModState.LIVE)
                        moveToLiveTV()
                    else {
                        viewModel.setBackByEpgButton(true)
                        onBack()
                    }
                } else moveToByChannelNumber()
            }
        }

        rewindBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.rewind_button)).apply {
            setOnClickListener {
                // Clicking has no effect when the mode is already LIVE_REWIND; from a non-PLAYER
                // state the null cast still selects rewind mode.
                if ((viewModel.model.globalTvState as? GlobalTvModelState.PLAYER)?.playerModState !is PlayerModState.LIVE_REWIND)
                    viewModel.selectRewindMode()
            }
        }
        rewindBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_rewind_selector, 0, 0, 0)

        smartCatchUpBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.stb_tv_smart_catchup_button_caption)).apply {
            setOnClickListener {
                // Clicking has no effect when the smart catch-up list is already showing.
                if ((viewModel.model.globalTvState as? GlobalTvModelState.PLAYER)?.playerModState !is PlayerModState.SMART_CATCH_UP_LIST)
                    viewModel.selectSmartCatchUpMode()
            }
        }
        smartCatchUpBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_catchup_selector, 0, 0, 0)

        nPvrBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.stb_tv_npvr_button_caption)).apply {
            // Starts hidden; other code must make it visible.
            visibility = View.GONE
            setOnClickListener {
                // A click sends an add command only when the current programme is not yet recorded
                // and a programme exists. setNpvrRecorded runs whenever a current programme
                // exists, whether or not a selected channel was found.
                if (!viewModel.model.isNowProgrammeRecorded) {
                    viewModel.model.currentEpgProgramme?.let {
                        viewModel.model.selectedChannelItem?.let { newRecord ->
                            viewModel.sendCommandToAddNpvrItem(it, newRecord.id)
                        }
                        setNpvrRecorded()
                    }
                }
            }
        }

        mediaControlDrawer.setControlEventListener(controlEventListener)

        infoChannelLogo = mediaControlDrawer.descriptionLeftImgView.apply {
            visibility = View.VISIBLE
        }

        infoChannelNameTv = descView.findViewById(R.id.stb_tv_player_info_bar_channel_name)
        infoCurrentProgrammeTv = descView.findViewById(R.id.stb_tv_player_info_bar_current_programme)
        infoCurrentProgrammeDescTv = descView.findViewById<TextView>(R.id.stb_tv_player_info_bar_current_programme_description)

        // Must run after lastSelectedChannel has been captured at the top of this method.
        viewModel.clearSelectedChannel()

        mediaFragment.setMediaPlayerStateListener(mediaPlayerStateListener)

        submitPaging()
        programmesBlockInit()

        // Called once with the current model so the drawer matches the LIVE state set earlier,
        // before any global state change is reported.
        changeMediaControlFeatureMode(viewModel.model)

        // Re-selects the channel saved at the top, initialises data and plays it, so returning to
        // the player resumes the same channel.
        if (lastSelectedChannel != null) {
            viewModel.setSelectedChannel(lastSelectedChannel!!)
            initData()
            changeChannel(lastSelectedChannel!!)
        }

        // The delayed controls refresh is skipped when arriving from the channel list.
        if (router!!.previousNavItem != NavigationItems.TV_LIST) controlContainer?.postDelayed(refreshControlsVisibility, 500)

        globalTimer.provideTimerObserver().observe(viewLifecycleOwner, Observer {
            SPlog.d("NOTIFY", " epg time refresh ")
            val playerModel = viewModel.model
            val newProgrammeFromEpg = viewModel.model.currentEpgProgramme
            if (currentPaintedProgramm != newProgrammeFromEpg) {
                // Ticks outside LIVE mode, or when the state is not PLAYER at all, change nothing.
                if ((playerModel.globalTvState as? GlobalTvModelState.PLAYER)?.playerModState is PlayerModState.LIVE) {
                    // A missing or locked channel needs an accepted pin before the programme info is shown
                    if (viewModel.model.currentSelectedChannel?.channel?.locked != false && !featureChecker!!.isLockedChannelEnableWithThisPin(null)) return@Observer
                    setCurrentProgrammTimeAndInfo(newProgrammeFromEpg)
                }
            }
        })

        // The value is a pair of an optional category and a channel; null means the lookup failed.
        viewModel.linkSingleChannelLiveData().observe(viewLifecycleOwner, Observer {
            if (it == null) {
                // A failed lookup is only reported while quick channel selection is on screen.
                if (mediaControlDrawer.quickChannelSelectionContainer.visibility == View.VISIBLE) failedActionForFoundChannelForQCS()

            } else {
                viewModel.saveLatestChannelId(it.second.id)
                mediaTvHolder = null

                if (mediaControlDrawer.quickChannelSelectionContainer.visibility == View.VISIBLE) {
                    // Quick selection from search leaves search: the search string is cleared, the
                    // found category is loaded, and the list observer moves from the search list
                    // to the main list.
                    when (viewModel.model.previousGlobalLiveState) {
                        NavigationItems.TV_SEARCH -> {
                            if (it.first != null) {
                                viewModel.model.searchString = ""
                                viewModel.setSelectedCategory(it.first!!)
                                viewModel.invalidateDataSource()
                                viewModel.linkSearchChannelPagingLiveData()?.removeObservers(viewLifecycleOwner)
                                viewModel.linkChannelItemsPagingList()?.observe(viewLifecycleOwner, mainChannelsPagingObserver!!)
                                changeChannel(it.second)
                            } else changeChannel(it.second)
                        }
                        else -> {
                            // The category is reloaded only when it differs. For example, found id
                            // 3 with selected id 3 goes straight to changeChannel, while found id
                            // 4 first switches category and resubmits paging.
                            if (it.first != null && it.first?.id != viewModel.model.selectedCategory?.id) {
                                viewModel.setSelectedCategory(it.first!!)
                                viewModel.invalidateDataSource()
                                submitPaging()
                                changeChannel(it.second)
                            } else {
                                changeChannel(it.second)
                            }
                        }
                    }

                    // After a quick selection, the controls refresh after 500 ms and the entered
                    // digits are reset.
                    controlContainer?.postDelayed(refreshControlsVisibility, 500)
                    setQuickChannelValuesDefault()

                } else {
                    // Outside quick selection the category is dereferenced with !!, so this path
                    // requires a non-null first element.
                    viewModel.setSelectedCategory(it.first!!)
                    viewModel.invalidateDataSource()
                    submitPaging()
                    changeChannel(it.second)
                }
            }
        })
    }
}
