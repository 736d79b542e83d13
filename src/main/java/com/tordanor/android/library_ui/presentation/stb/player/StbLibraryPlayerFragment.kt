/*
 * Plays a library record in a child StbMediaFragment on a set-top-box screen, with a horizontal
 * strip of ready records inside the media control drawer. In onViewCreated the view model is
 * prepared first. Next an observer on the record URL LiveData is registered, and it starts
 * playback at restorePosition. Then MediaControlDrawer and the record strip are built, and finally
 * the URL for the view model's lastSelectedRecord is requested. Every later switch (click,
 * next/previous, channel up/down) sets lastSelectedRecord and asks for a new URL, which comes back
 * through that same observer. The player state listener drives the shutter and the next/retry
 * buttons. restorePosition is shared across the lifecycle: it is captured in onPause, saved to the
 * bundle, handed to startPlaying, and reset to 0 whenever another record is chosen.
 */
package com.tordanor.android.library_ui.presentation.stb.player

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.domain.tv_core.live.BaseSimpleChannel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.stb.StbLibraryViewModel
import com.tordanor.android.library_ui.presentation.stb.di.StbLibraryFragmentSubComponent
import com.tordanor.android.library_ui.presentation.stb.player.player_lean.StbLibraryPlayerGridItemPresenter
import com.tordanor.android.library_ui.presentation.stb.player.player_lean.StbLibraryPlayerSingleRowLayout
import com.tordanor.android.library_ui.presenter.di.LibrarySubComponent
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * Every player call goes through a null-safe chain on mediaFragment, so the calls are skipped when
 * no child fragment with MEDIA_FRAGMENT_TAG exists. This class only looks that fragment up and
 * does not add it.
 */
class StbLibraryPlayerFragment : StbBaseMvvmFragment<StbLibraryViewModel>() {

    /**
     * Looked up by tag in onViewCreated; null until then, and null if the child fragment is
     * absent.
     */
    private var mediaFragment: StbMediaFragment? = null

    private lateinit var recordChannelNameTextView: TextView
    private lateinit var recordProgrammeNameTextView: TextView
    private lateinit var recordProgrammeDescriptionTextView: TextView
    private lateinit var recordChannelLogoImg: ImageView

    /**
     * Created in createCatchupProgrammeAdapter during initMediaControl. Several later calls use !!
     * on it, so they must run after onViewCreated.
     */
    private var libraryProgrammeAdapter: StbLibraryPlayerArrayPagingAdapter? = null
    /**
     * Built by buildHorizontalGridFragment. Its listRowPresenter supplies the item view holders
     * used for hover and selection.
     */
    private var libraryProgrammeGrid: StbLibraryPlayerSingleRowLayout? = null

    private lateinit var backToLibraryBtn: TextView
    private lateinit var nextdBtn: TextView
    private lateinit var retryBtn: TextView

    private lateinit var mediaControlDrawer: MediaControlDrawer
    private lateinit var shutter: TextView
    /**
     * Assigned only by the records LiveData observer. needNextPage reads loadedCount from it, so
     * the records LiveData must have delivered a value before the last strip item asks for a page;
     * otherwise the lateinit access throws.
     */
    private lateinit var pagedList: PagedList<LibraryRecord>

    /**
     * One-shot switch read by isNeedToCheckLatestRefreshSessionTime. When it is false, the next
     * check returns false and the flag flips back to true.
     */
    private var checkLatestRefreshSessionTime = true
    /**
     * Start offset passed to startPlaying, in the unit of the player's currentPosition. It comes
     * from the saved bundle, or from the player in onPause, and loadRecordUrlWithInfoRefresh
     * resets it to 0 by default.
     */
    private var restorePosition = 0
    private var position = 0

    private var onRestored = false
    /**
     * Set in onStop and cleared in onViewCreated and onStart, so onStart can tell a return from
     * the background apart from the first start.
     */
    private var onStopped = false

    /**
     * Given to the item presenter so it can tell which strip item belongs to the record now
     * playing. The holder's view is mapped to its containing item view in the horizontal grid,
     * then to an adapter position. The record at that position is then compared by id with
     * lastSelectedRecord.
     */
    private val checkIsRecordSelected = { holder: Presenter.ViewHolder ->
        var position: Int? = null
        if (libraryProgrammeGrid?.listRowPresenter?.singleRowHorizontalGrid != null) {
            position = libraryProgrammeGrid?.listRowPresenter?.singleRowHorizontalGrid?.getChildAdapterPosition(
                libraryProgrammeGrid?.listRowPresenter?.singleRowHorizontalGrid?.findContainingItemView(
                    holder.view
                )!!
            )
        }
        if (position != null) {
            // getChildAdapterPosition yields -1 (RecyclerView.NO_POSITION) when the view has no
            // adapter position, so such a view is never marked as selected.
            if (position == -1) {
                false
            } else {
                // Matching is by id, so a different instance of the same record still counts as
                // selected. When both the item and lastSelectedRecord are null, this is null ==
                // null and yields true.
                val record = libraryProgrammeAdapter?.get(position) as LibraryRecord?
                record?.id == viewModel.getModel().lastSelectedRecord?.id
            }
        } else {
            false
        }
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.LIBRARY_PLAYER
    }

    override fun provideViewModel(): StbLibraryViewModel {
        return ViewModelProvider(this, viewModelFactory)[StbLibraryViewModel::class.java]
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_library_player_fragment
    }

    /**
     * Sends the user back to HOME only when HOME was the previous screen; every other origin goes
     * to LIBRARY. The button label chosen in navigationBtnsInit follows the same rule.
     */
    private var onBackClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            when (router?.getPreviousNavItem()) {
                NavigationItems.HOME -> router?.moveTo(NavigationItems.HOME, false)
                else -> router?.moveTo(NavigationItems.LIBRARY, false)
            }
        }
    }

    /**
     * Only the navigation-menu-hidden event does work here. It shows the controls and hands focus
     * back to them. Key and restore events are ignored.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                mediaControlDrawer.showMediaControl()
                mediaControlDrawer.requestFocusAfterMenu()
            }

            override fun onRestored() {
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Injection runs before super.onCreate so that injected fields, including the viewModelFactory
     * used by provideViewModel, are in place before the base class's onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.libraryComponent as LibrarySubComponent)
            .provideStbComponent() as StbLibraryFragmentSubComponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        onStopped = false

        // View model setup runs in this order: main data, default strategy, the recently-ready
        // model only when coming from HOME, and pagination for any origin other than LIBRARY.
        viewModel.initMainData()
        viewModel.setDefaultStrategy()
        if (router?.getPreviousNavItem() == NavigationItems.HOME) {
            viewModel.formRecentlyReadyModel()
        }
        if (router?.getPreviousNavItem() != NavigationItems.LIBRARY) {
            viewModel.initPagination()
        }

        view.setOnKeyListener(fragmentKeyListener)
        view.setOnClickListener(fragmentClickListener)
        view.setOnTouchListener(fragmentTouchListener)

        shutter = view.findViewById(R.id.stb_library_player_video_shutter)
        // Reset to 0 on each new view, then overwritten from the bundle after recreation. For
        // example, a saved value of 42000 makes the first startPlaying begin at 42000.
        restorePosition = 0
        savedInstanceState?.let {
            restorePosition = it.getInt(KEY_SAVE_INSTANCE_VIDEO_PROGRESS, 0)
            SPlog.d(TAG_PLAYER_FR, "savedInstanceState restore $restorePosition")
        }
        // When the activity was restored, the player is put into start-paused mode before any URL
        // arrives, so the first startPlaying does not auto-play.
        mediaFragment = childFragmentManager.findFragmentByTag(MEDIA_FRAGMENT_TAG) as? StbMediaFragment
        if (isActivityRestored) {
            mediaFragment?.controller?.setStartPausedMode()
        }

        // Each URL emission hides the shutter and restarts playback at the current
        // restorePosition. A null URL is replaced with StbLibraryPlayerCatchupMediaUrl rather than skipped.
        viewModel.linkLibraryUrlLiveData().observe(viewLifecycleOwner, Observer {
            shutter.visibility = View.GONE
            mediaFragment?.controller?.startPlaying(it ?: StbLibraryPlayerCatchupMediaUrl(), restorePosition)
        })

        // Must run before any media state change or selection, because the listeners and
        // loadRecordUrlWithInfoRefresh use the lateinit drawer and views created here.
        initMediaControl(view)
        mediaFragment?.setMediaPlayerStateListener(mediaPlayerStateListener)

        val selectedRecord: LibraryRecord? = viewModel.getModel().lastSelectedRecord
        SPlog.d(TAG, "onViewCreated $mediaFragment\n selectedRecord $selectedRecord")
        if (selectedRecord != null) {
            // resetPosition is false so the offset restored from the bundle survives this first
            // load.
            loadRecordUrlWithInfoRefresh(selectedRecord, false)
        }
    }

    override fun onStart() {
        super.onStart()
        mediaControlDrawer.onStartFragmentView()
        // Runs only after onStop. It reloads the selected record in start-paused mode with
        // resetPosition false, so playback resumes from the offset captured in onPause.
        if (onStopped) {
            SPlog.d(TAG_PLAYER_FR, "onStopped $onStopped")
            val catchUpProgramme: LibraryRecord? = viewModel.getModel().lastSelectedRecord
            SPlog.d(TAG_PLAYER_FR, "onStart catchUpProgramme $catchUpProgramme")
            if (catchUpProgramme != null) {
                SPlog.d(TAG_PLAYER_FR, "onStart $catchUpProgramme")
                mediaFragment?.controller?.setStartPausedMode()
                loadRecordUrlWithInfoRefresh(catchUpProgramme, false)
            }
        }
        onStopped = false
    }

    override fun onDestroyView() {
        // The drawer is torn down before super.onDestroyView, while its views are still attached.
        mediaControlDrawer.onDestroyFragmentView()
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()
        SPlog.d(TAG_SELECTION, " singleRowHorizontalGrid ${libraryProgrammeGrid?.listRowPresenter}")
        libraryProgrammeGrid?.listRowPresenter?.runScrollToFirstSelectionPosition()
    }

    override fun onPause() {
        super.onPause()
        // Captures the player position truncated to Int, or 0 when there is no controller or
        // condition. onStart and onSaveInstanceState rely on this value.
        restorePosition = mediaFragment?.controller?.currentMediaCondition?.currentPosition?.toInt() ?: 0
    }

    override fun onSaveInstanceState(outState: Bundle) {
        SPlog.d(TAG_PLAYER, " onSaveInstanceState position ${mediaFragment?.controller?.currentMediaCondition?.currentPosition?.toInt()} restorePosition $restorePosition")
        // Stores the value captured in onPause rather than reading the player again, so the saved
        // offset matches the one onStart would use.
        outState.putInt(KEY_SAVE_INSTANCE_VIDEO_PROGRESS, restorePosition)
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
        mediaControlDrawer.onStopFragmentView()
        onStopped = true
    }

    override fun onRefreshScreenData() {
        super.onRefreshScreenData()
        // Only in launcher mode after an activity restore is playback switched to start-paused.
        // The restored flag is then cleared so this happens once.
        if ((context?.applicationContext as AppTordanor).appSystemProvider.isLauncher() && isActivityRestored) {
            mediaFragment?.controller?.setStartPausedMode()
            isActivityRestored = false
        }
    }

    override fun isNeedToCheckLatestRefreshSessionTime(): Boolean {
        return if (checkLatestRefreshSessionTime) {
            super.isNeedToCheckLatestRefreshSessionTime()
        } else {
            // The skip lasts a single call: the flag is re-armed and this call reports false
            // without asking the base class.
            checkLatestRefreshSessionTime = true
            false
        }
    }

    /**
     * Build order matters. The drawer is created first, because programmesBlockInit adds the strip
     * to its programmes container. Its frame is then attached, and the back, retry and next
     * buttons are added. Focus wiring and the info block need the drawer's seek bar and
     * description views. The control listener is attached last.
     */
    private fun initMediaControl(view: View) {
        val controllerContainer = view.findViewById<ViewGroup>(R.id.stb_library_player_control_container)

        val mediaDataHolder = object : MediaDataHolder {
            override fun getCurrentMediaCondition(): MediaDataCondition? {
                return mediaFragment?.controller?.currentMediaCondition
            }
        }

        mediaControlDrawer = MediaControlDrawer(controllerContainer, mediaDataHolder, painter = viewFabric.stbBaseViewPainter)
        programmesBlockInit()
        controllerContainer.addView(mediaControlDrawer.controllerFrame)
        navigationBtnsInit()
        setupNextRetry()
        setupFocusBehavior()
        setupInfoBlock(view)

        mediaControlDrawer.controlEventListener = controlEventListener
    }

    private fun setupInfoBlock(view: View) {
        view.let {
            // The info block is inflated against the drawer's description container for layout
            // params, but is not attached until addView below. The !! requires the drawer to
            // provide this container.
            val infoBlock = LayoutInflater.from(it.context).inflate(R.layout.stb_library_player_info_block, mediaControlDrawer.descriptionContainer!!, false)

            recordProgrammeNameTextView = infoBlock.findViewById(R.id.stb_library_player_info_bar_current_programme)

            // The channel logo reuses the drawer's left description image rather than a view from
            // the inflated block, and it is made visible here.
            recordChannelLogoImg = mediaControlDrawer.descriptionLeftImgView!!
            recordChannelLogoImg.visibility = View.VISIBLE

            recordChannelNameTextView = infoBlock.findViewById(R.id.stb_library_player_info_bar_channel_name)
            recordProgrammeDescriptionTextView = infoBlock.findViewById(R.id.stb_library_player_info_bar_current_programme_description)

            mediaControlDrawer.descriptionContainer!!.addView(infoBlock)
            mediaControlDrawer.descriptionContainer?.visibility = View.VISIBLE
        }
    }

    /**
     * Fills the info block from the record and then shows the controls, so each switch displays
     * the new record's details. When the channel has no logo URL, no load is started and the image
     * view keeps whatever it showed before.
     */
    private fun changeRecordInfoOnControl(selectedRecord: LibraryRecord) {
        recordProgrammeNameTextView.text = selectedRecord.name
        recordChannelNameTextView.text = selectedRecord.channel?.name
        if (selectedRecord.channel?.logoUrl != null) {
            // The corner radius comes from a dimension resource, and it is applied after FitCenter
            // via MultiTransformation, so the rounding follows the fitted image.
            val cornerRadius = context!!.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_5px_5dp)

            val multiTransformation = MultiTransformation(
                FitCenter(),
                RoundedCornersTransformation(cornerRadius, 0, RoundedCornersTransformation.CornerType.ALL)
            )

            GlideHelper.loadImage(
                DrawableImageViewTarget(recordChannelLogoImg), selectedRecord.channel?.logoUrl, false,
                RequestOptions.bitmapTransform(multiTransformation),
                R.drawable.ic_atb_no_logo_inside_player,
                null, "170x100", "53x31", null
            )
        }
        mediaControlDrawer.showMediaControl()
    }

    /**
     * Retry seeks to 0 and Next moves to the following strip record; both reshow the controls.
     * They start hidden, and only the ENDED player state makes them visible through
     * showNextRetryNavigation.
     */
    private fun setupNextRetry() {

        retryBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.stb_player_control_retry_record))
        retryBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_rewind_selector, 0, 0, 0)
        retryBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                mediaFragment?.controller?.seekToPosition(0)
                mediaControlDrawer.showMediaControl()
            }
        })

        nextdBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.stb_player_control_play_next_record))
        nextdBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_play_next_selector, 0, 0, 0)
        nextdBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                moveToNext()
                mediaControlDrawer.showMediaControl()
            }
        })

        hideNextRetryNavigation()
    }

    /**
     * Plays the strip item after lastSelectedRecord. For example, with 5 items and the current
     * record at 3, item 4 is loaded; at 4, or when the record is not found (-1), nothing changes
     * and setHovered receives two nulls. Before loading, track selection and drawer settings are
     * reset so the previous record's audio and subtitle choices do not carry over.
     */
    private fun moveToNext() {
        var prevHolder: Presenter.ViewHolder? = null
        var nextHolder: Presenter.ViewHolder? = null
        viewModel.getModel().lastSelectedRecord?.let { record ->
            val position = libraryProgrammeAdapter?.getPositionByItem(record) ?: -1
            if (position != -1 && position < libraryProgrammeAdapter!!.size() - 1) {
                // The old holder is taken before the grid selection moves, so its hover can be
                // cleared afterwards.
                prevHolder = libraryProgrammeGrid?.listRowPresenter?.viewHolder?.getItemViewHolder(position)
                val nextRecord = libraryProgrammeAdapter?.get(position + 1) as LibraryRecord?
                nextRecord?.let {
                    mediaFragment?.clearTrackSelectionValues()
                    mediaControlDrawer.setUpDefaultSettingsValues()
                    viewModel.setLastSelectedRecord(it)
                    selectRecordProgramWithPlayerRefresh(it)

                    nextHolder = libraryProgrammeGrid?.listRowPresenter?.viewHolder?.getItemViewHolder(position + 1)
                    // The grid selection is moved after the record switch so the strip follows
                    // playback. This step is separate from the hover state set below.
                    libraryProgrammeGrid?.listRowPresenter?.singleRowHorizontalGrid?.setSelectedPosition(position + 1)
                }
            }
        }
        setHovered(prevHolder, nextHolder)
    }

    /**
     * Mirror of moveToNext. It only acts when the current record is found at a position above 0,
     * and it loads the item at position - 1.
     */
    private fun moveToPrevious() {
        var prevHolder: Presenter.ViewHolder? = null
        var nextHolder: Presenter.ViewHolder? = null

        if (libraryProgrammeGrid != null) {
            viewModel.getModel().lastSelectedRecord?.let { record ->
                val position = libraryProgrammeAdapter?.getPositionByItem(record) ?: -1
                if (position != -1 && position > 0) {
                    prevHolder = libraryProgrammeGrid?.listRowPresenter?.viewHolder?.getItemViewHolder(position)
                    val nextRecord = libraryProgrammeAdapter?.get(position - 1) as LibraryRecord?
                    nextRecord?.let {
                        mediaFragment?.clearTrackSelectionValues()
                        mediaControlDrawer.setUpDefaultSettingsValues()
                        viewModel.setLastSelectedRecord(it)
                        selectRecordProgramWithPlayerRefresh(it)

                        nextHolder = libraryProgrammeGrid?.listRowPresenter?.viewHolder?.getItemViewHolder(position - 1)
                        libraryProgrammeGrid?.listRowPresenter?.singleRowHorizontalGrid?.setSelectedPosition(position - 1)
                    }
                }
            }
        }
        setHovered(prevHolder, nextHolder)
    }

    /**
     * Clears the old hover before setting the new one. When both holders are the same, the item
     * ends up hovered.
     */
    private fun setHovered(prevHolder: Presenter.ViewHolder?, nextHolder: Presenter.ViewHolder?) {
        setUpHoveredState(prevHolder, false)
        setUpHoveredState(nextHolder, true)
    }

    /**
     * The root view is always updated. The name and time views are updated only when the holder is
     * a PlayerProgrammeViewHolder.
     */
    private fun setUpHoveredState(prevHolder: Presenter.ViewHolder?, state: Boolean) {
        prevHolder?.view?.isHovered = state
        val holder = prevHolder as? StbLibraryPlayerGridItemPresenter.PlayerProgrammeViewHolder
        holder?.programmeName?.isHovered = state
        holder?.programmeTime?.isHovered = state
    }

    private fun setupFocusBehavior() {
        // Pressing D-pad down on the seek bar moves focus into the programmes strip.
        mediaControlDrawer.seekBar.nextFocusDownId = mediaControlDrawer.programmesContainerId
    }

    /**
     * The label matches where onBackClickListener will go: "back home" after HOME, "back to
     * library" otherwise.
     */
    private fun navigationBtnsInit() {
        backToLibraryBtn = mediaControlDrawer.addInternalNavigationBtn(
            if (router?.getPreviousNavItem() == NavigationItems.HOME) getString(R.string.back_home)
            else getString(R.string.back_to_library_button)
        )
        backToLibraryBtn.setOnClickListener(onBackClickListener)
        backToLibraryBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_chevorn_left_semibold_selector, 0, 0, 0)
    }

    private fun programmesBlockInit() {
        // The adapter must exist before the grid is built, because buildHorizontalGridFragment
        // reads libraryProgrammeAdapter with !!.
        createCatchupProgrammeAdapter()
        libraryProgrammeGrid = buildHorizontalGridFragment(libraryProgrammeAdapter!!, 0)
        libraryProgrammeGrid?.listRowPresenter?.setListRowItemViewSelectedListener(libraryItemViewSelectedListener)
        libraryProgrammeGrid?.listRowPresenter?.setListRowItemViewClickedListener(libraryItemViewClickedListener)

        mediaControlDrawer.addViewToProgrammesContainer(libraryProgrammeGrid!!)
        SPlog.d(TAG, "programmesBlockInit() ${viewModel.linkNonRecordsLiveData()?.value}\n${viewModel.linkRecordsLiveData()?.value}")

        mediaControlDrawer.setProgrammesContainerVisibility(true)
        libraryProgrammeGrid?.visibility = View.VISIBLE
    }

    /**
     * Places the strip at the bottom-left of its ConstraintLayout parent. The initial selection is
     * computed from lastSelectedRecord through the adapter field, or 0 when nothing is selected.
     */
    private fun buildHorizontalGridFragment(
        adapter: StbLibraryPlayerArrayPagingAdapter,
        firstSelectedPosition: Int
    ): StbLibraryPlayerSingleRowLayout {
        val grid = StbLibraryPlayerSingleRowLayout(context!!)
        val lytParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        )
        lytParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
        lytParams.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID
        var firsSelectPosition = 0
        if (viewModel.getModel().lastSelectedRecord != null) {
            firsSelectPosition = libraryProgrammeAdapter!!.getPositionByItem(viewModel.getModel().lastSelectedRecord!!)
        }
        grid.layoutParams = lytParams
        grid.setupRows(adapter, firsSelectPosition)
        return grid
    }

    private fun createCatchupProgrammeAdapter() {
        // The presenter receives checkIsRecordSelected, and the adapter receives needNextPage,
        // which it is given for asking the view model for more records by position.
        libraryProgrammeAdapter = StbLibraryPlayerArrayPagingAdapter(
            StbLibraryPlayerGridItemPresenter(viewFabric = viewFabric, checkIsRecordSelected),
            LibraryRecord(0, 0, "", 0, 0, BaseSimpleChannel("0", 0, ""), 0, status = LibraryRecordStatus.PENDING),
            needNextPage
        )

        // Keeps the latest paged list for needNextPage. Nothing is shown in the strip from this
        // observer.
        viewModel.linkRecordsLiveData()?.observe(viewLifecycleOwner, Observer {
            pagedList = it
        })

        // The strip only ever holds READY records, whichever source fills it. After each fill, the
        // grid selection is moved back onto lastSelectedRecord so it survives list updates.
        viewModel.linkNonRecordsLiveData().observe(viewLifecycleOwner, Observer {
            if (it != null) {
                // Fill an empty adapter from the paged records when they are already loaded
                if (viewModel.linkRecordsLiveData()?.value != null && viewModel.linkRecordsLiveData()?.value.isNullOrEmpty().not()
                    && libraryProgrammeAdapter != null && libraryProgrammeAdapter!!.size() == 0
                ) {
                    val readyItems = viewModel.linkRecordsLiveData()?.value!!.filter { it.status == LibraryRecordStatus.READY }
                    libraryProgrammeAdapter!!.setItems(readyItems, diffCallbackForRecordItem)
                } else {
                    val readyItems = it.filter { it.status == LibraryRecordStatus.READY }
                    libraryProgrammeAdapter!!.setItems(readyItems, diffCallbackForRecordItem)
                }

                if (viewModel.getModel().lastSelectedRecord != null) {
                    val selectPos = libraryProgrammeAdapter!!.getPositionByItem(viewModel.getModel().lastSelectedRecord!!)
                    libraryProgrammeGrid!!.listRowPresenter.singleRowHorizontalGrid?.setSelectedPosition(selectPos)
                }
            }
        })
    }

    /**
     * Next is shown only when the selected record has a later item. With 4 items, selection 2
     * gives 3 > 2, so it is visible; selection 3 hides it, and -1 hides it. When nothing is
     * selected, Next is shown. Retry is always shown.
     */
    fun showNextRetryNavigation() {
        if (viewModel.getModel().lastSelectedRecord != null) {
            val selectedPosition = libraryProgrammeAdapter?.getPositionByItem(viewModel.getModel().lastSelectedRecord!!) ?: -1
            if (libraryProgrammeAdapter!!.size() - 1 > selectedPosition && selectedPosition != -1) {
                nextdBtn.visibility = View.VISIBLE
            } else {
                nextdBtn.visibility = View.GONE
            }
        } else {
            nextdBtn.visibility = View.VISIBLE
        }
        retryBtn.visibility = View.VISIBLE
    }

    fun hideNextRetryNavigation() {
        nextdBtn.visibility = View.GONE
        retryBtn.visibility = View.GONE
    }

    /**
     * Identity and contents are both judged by id alone. A record whose other fields change under
     * the same id counts as unchanged and is not rebound, and no change payload is produced.
     */
    private val diffCallbackForRecordItem = object : DiffCallback<LibraryRecord>() {
        override fun areItemsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean {
            return oldItem.id == newItem.id
        }

        override fun getChangePayload(oldItem: LibraryRecord, newItem: LibraryRecord): Any? {
            return null
        }
    }

    /**
     * Records the selection in the view model, then loads with the default resetPosition, so the
     * new record starts at 0.
     */
    private fun selectRecordProgramWithPlayerRefresh(record: LibraryRecord) {
        viewModel.setLastSelectedRecord(record)
        loadRecordUrlWithInfoRefresh(record)
    }

    /**
     * Called by the adapter with an item position. For the last strip item, when totalElemets is
     * null or non-zero, the request uses pagedList.loadedCount - 1 instead. The strip holds only
     * READY records, so its positions can run behind the paged list. For example, with 20 strip
     * items and 25 loaded records, position 19 becomes needNextPage(24). In every other case the
     * strip position is passed through unchanged.
     */
    private val needNextPage = { position: Int ->
        if (libraryProgrammeAdapter!!.size() - 1 == position) {
            if (viewModel.getModel().getTotalElemets() == null || viewModel.getModel().getTotalElemets() != 0) {
                viewModel.needNextPage(pagedList.loadedCount - 1)
            } else {
                viewModel.needNextPage(position)
            }
        } else {
            viewModel.needNextPage(position)
        }
    }

    /**
     * Refreshes the on-screen info first, then requests the URL. The playback itself starts later,
     * in the URL LiveData observer.
     */
    private fun loadRecordUrlWithInfoRefresh(selectedRecord: LibraryRecord, resetPosition: Boolean = true) {
        val recordId = selectedRecord.id
        SPlog.d(TAG, "loadRecordUrlWithInfoRefresh  $recordId")
        changeRecordInfoOnControl(selectedRecord)
        // In launcher mode the url is requested only while the host is started or resumed, or
        // when onStart reloads the record after onStop
        if ((context?.applicationContext as? AppTordanor)?.appSystemProvider?.isLauncher() == true) {
            // When the context is not a LifecycleOwner, the state is null, which is neither
            // RESUMED nor STARTED, so no URL is requested in launcher mode outside the onStart reload.
            if ((context as? LifecycleOwner)?.lifecycle?.currentState != Lifecycle.State.RESUMED) {
                if ((context as? LifecycleOwner)?.lifecycle?.currentState == Lifecycle.State.STARTED || onStopped) {
                    viewModel.loadRecordUrl(recordId)
                }
            } else viewModel.loadRecordUrl(recordId)
        } else {
            viewModel.loadRecordUrl(recordId)
        }
        // Only the restore paths in onViewCreated and onStart pass false; every switch made by the
        // user starts from 0.
        if (resetPosition) {
            restorePosition = 0
        }
    }

    /**
     * Channel up and down act the same as next and previous along the strip. Seek progress arrives
     * as Long and is truncated to Int for the player.
     */
    private val controlEventListener = object : MediaControlDrawer.ControlEventListener {

        override fun onUserSeekNavigationFinished(progress: Long) {
            mediaFragment?.controller?.seekToPosition(progress.toInt())
        }

        override fun onPlayPause(isOnPlayClick: Boolean) {
            SPlog.d(TAG, "onPlayPause $isOnPlayClick\n${mediaFragment?.controller}")
            if (isOnPlayClick)
                mediaFragment?.controller?.continuePlaying()
            else
                mediaFragment?.controller?.pausePlaying()
        }

        override fun onPrevious() {
            moveToPrevious()
        }

        override fun onNext() {
            moveToNext()
        }

        override fun onChannelDown() {
            moveToPrevious()
        }

        override fun onChannelUp() {
            moveToNext()
        }

        override fun onAudioTrackSelected(track: Track?) {
            mediaFragment?.controller?.selectAudioTrack(track)
        }

        override fun onSubtitlesTrackSelected(track: Track?) {
            mediaFragment?.controller?.selectSubtitlesTrack(track)
        }

    }

    /**
     * Maps player states to drawer states along with the current track map. Only ENDED offers
     * next/retry; every other handled state hides them. ERROR shows the shutter with the player's
     * message, or the default text when there is none. PLAYING and STOPPED hide the shutter, and
     * unlisted states are ignored.
     */
    private val mediaPlayerStateListener = object : MediaPlayerStateListener {
        override fun onMediaPlayerStateChange(newMediaModel: MediaModel) {
            SPlog.d(TAG, "onMediaPlayerStateChange" + newMediaModel.playerState.name)
            when (newMediaModel.playerState) {
                MediaModel.PlayerState.IDLE -> {
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.IDLE, newMediaModel.tracksMap)
                    hideNextRetryNavigation()
                }
                MediaModel.PlayerState.PREPEARING -> {
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.PREPARING, newMediaModel.tracksMap)
                    hideNextRetryNavigation()
                }
                MediaModel.PlayerState.PLAYING -> {
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.PLAYING, newMediaModel.tracksMap)
                    shutter.visibility = View.GONE
                    hideNextRetryNavigation()
                }
                MediaModel.PlayerState.STOPPED -> {
                    shutter.visibility = View.GONE
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.STOPPED, newMediaModel.tracksMap)
                    hideNextRetryNavigation()
                }
                MediaModel.PlayerState.ERROR -> {
                    shutter.visibility = View.VISIBLE
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.ERROR, newMediaModel.tracksMap)
                    // Set after the shutter is made visible, so the shutter always shows either
                    // the player's error message or the default string.
                    shutter.text = newMediaModel.errorMessage ?: getString(R.string.default_video_shutter)
                    hideNextRetryNavigation()
                    mediaControlDrawer.showMediaControl()
                }
                MediaModel.PlayerState.ENDED -> {
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.ENDED, newMediaModel.tracksMap)
                    showNextRetryNavigation()
                    mediaControlDrawer.showMediaControl()
                }
                else -> {
                }
            }
        }
    }

    /**
     * Moving focus along the strip only logs the item. Playback changes only on click.
     */
    private val libraryItemViewSelectedListener =
        object : BaseOnItemViewSelectedListener<Any> {
            override fun onItemSelected(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Any?) {
                SPlog.d(TAG, "libraryItemViewSelectedListener ${item as? LibraryRecord}")
                position = position++
            }
        }

    private val libraryItemViewClickedListener =
        object : BaseOnItemViewClickedListener<Any> {

            // The previous holder is found from lastSelectedRecord before the switch, so hover
            // moves from the old item to the clicked one. selectRecordProgramWithPlayerRefresh
            // then updates the selection.
            override fun onItemClicked(itemViewHolder: Presenter.ViewHolder?, item: Any?, rowViewHolder: RowPresenter.ViewHolder?, row: Any?) {
                SPlog.d(TAG, "libraryItemViewClickedListener $item")
                val currentLiveItem = item as LibraryRecord
                var prevHolder: Presenter.ViewHolder? = null

                viewModel.getModel().lastSelectedRecord?.let {
                    val pos = libraryProgrammeAdapter!!.getPositionByItem(it)
                    prevHolder = libraryProgrammeGrid?.listRowPresenter?.viewHolder?.getItemViewHolder(pos)
                }
                setHovered(prevHolder, itemViewHolder)
                selectRecordProgramWithPlayerRefresh(currentLiveItem)
            }
        }

    /**
     * The drawer's own dispatcher sees every key first and wins when it handles it. After that,
     * while the controls are hidden, navigation and confirm keys are consumed and reveal the
     * controls. While the controls are visible, these keys return false and pass on.
     */
    private val fragmentKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            SPlog.d(TAG, "OnKeyListener  $keyCode")
            var consumed = false
            // Volume and mute keys are left to the system
            if (keyCode == 25 || keyCode == 24 || keyCode == 164) {
                return false
            }

            if (mediaControlDrawer.defaultParentDispatchKeyListener.onDispatchKey(event)) {
                return true
            }

            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    // Both the press and the release are consumed, but the controls are revealed
                    // only on ACTION_UP, so a single press reveals them once.
                    if (mediaControlDrawer.mediaControlDrawerState.isControlVisibility.not()) {
                        consumed = true
                        if (event.action == KeyEvent.ACTION_UP) {
                            mediaControlDrawer.showMediaControl(keyCode)
                        }
                    }
                }
                KeyEvent.KEYCODE_DPAD_CENTER -> {
                    if (mediaControlDrawer.mediaControlDrawerState.isControlVisibility.not()) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            mediaControlDrawer.showMediaControl()
                        }
                        consumed = true
                    }
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (mediaControlDrawer.mediaControlDrawerState.isControlVisibility.not()) {
                        consumed = true
                        if (event.action == KeyEvent.ACTION_UP) {
                            mediaControlDrawer.showMediaControl(keyCode)
                        }
                    }
                }
                KeyEvent.KEYCODE_DPAD_LEFT -> {
                    if (mediaControlDrawer.mediaControlDrawerState.isControlVisibility.not()) {
                        consumed = true
                        if (event.action == KeyEvent.ACTION_UP) {
                            mediaControlDrawer.showMediaControl(keyCode)
                        }
                    }
                }
                KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (mediaControlDrawer.mediaControlDrawerState.isControlVisibility.not()) {
                        consumed = true
                        if (event.action == KeyEvent.ACTION_UP) {
                            mediaControlDrawer.showMediaControl(keyCode)
                        }
                    }
                }
                // With the controls hidden, BACK always goes to LIBRARY, whichever screen came
                // before, unlike the back button, which can return to HOME.
                KeyEvent.KEYCODE_BACK -> {
                    if (mediaControlDrawer.mediaControlDrawerState.isControlVisibility.not()) {
                        consumed = true
                        router?.moveTo(NavigationItems.LIBRARY, false)
                    }
                }
                // INFO reveals the controls on both the press and the release, since the action is
                // not checked.
                KeyEvent.KEYCODE_INFO -> {
                    if (mediaControlDrawer.mediaControlDrawerState.isControlVisibility.not()) {
                        consumed = true
                        mediaControlDrawer.showMediaControl()
                    }
                }
                KeyEvent.KEYCODE_ENTER -> {
                    if (mediaControlDrawer.mediaControlDrawerState.isControlVisibility.not()) {
                        consumed = true
                        if (event.action == KeyEvent.ACTION_UP) {
                            mediaControlDrawer.showMediaControl()
                        }
                    }
                }

                else -> {
                    if (mediaControlDrawer.mediaControlDrawerState.isControlVisibility.not()) {
                        mediaControlDrawer.showMediaControl(keyCode)
                    }
                }
            }
            return consumed
        }
    }

    /**
     * A click on the fragment's root view only reveals hidden controls; it never changes playback.
     */
    private val fragmentClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            SPlog.d(TAG, "OnClickListener ")
            if (mediaControlDrawer.mediaControlDrawerState.isControlVisibility.not()) {
                mediaControlDrawer.showMediaControl()
            }
        }
    }

    /**
     * Returning false leaves the touch unconsumed, so the view's click handling still runs after
     * the controls are revealed.
     */
    private val fragmentTouchListener = object : View.OnTouchListener {
        override fun onTouch(v: View, event: MotionEvent): Boolean {
            if (mediaControlDrawer.mediaControlDrawerState.isControlVisibility.not()) {
                mediaControlDrawer.showMediaControl()
            }
            return false
        }
    }
}

/**
 * Tag used to find the child media fragment in childFragmentManager.
 */
const val MEDIA_FRAGMENT_TAG = "MEDIA_STB"
/**
 * Bundle key for restorePosition, written in onSaveInstanceState and read in onViewCreated.
 */
const val KEY_SAVE_INSTANCE_VIDEO_PROGRESS = "KEY_SAVE_INSTANCE_VIDEO_PROGRESS"
const val TAG = "StbLibraryPlayerFr"
const val TAG_PLAYER_FR = "PlayerFr"
const val TAG_SELECTION = "Selection"
const val TAG_PLAYER = "Player"
