/*
 * Shows catch-up content on a set-top box as three linked leanback grids: catch-up channels, the
 * dates available for the selected channel, and the programmes for the selected date. Each grid is
 * filled by a view-model LiveData observer. A click on a channel or date tells the view model to
 * switch its selection, and the view model then pushes the next list. A click on a programme
 * starts playback, and a global state listener moves the router to the player. D-pad key listeners
 * move focus left and right between the grids, and DPAD_UP on a grid's top row opens the
 * navigation bar. Two programme grids share one adapter, and chooseProgrammesGrid attaches the one
 * with record (NPVR) items only when the library feature is on and the selected catchup has an EPG
 * schedule.
 */
package com.tordanor.android.catchup_ui.presentation.stb

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.OnItemViewSelectedListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpScheduleType
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_core.entity.CatchupModel.GlobalCatchupModelState
import com.tordanor.android.catchup_ui.R
import com.tordanor.android.catchup_ui.presentation.stb.catchup_channels_lean.StbCatchupChannelPresenter
import com.tordanor.android.catchup_ui.presentation.stb.catchup_channels_lean.StbCatchupChannelVerticalGridFragment
import com.tordanor.android.catchup_ui.presentation.stb.catchup_date_lean.StbCatchupDatePresenter
import com.tordanor.android.catchup_ui.presentation.stb.catchup_date_lean.StbCatchupDateVerticalGridFragment
import com.tordanor.android.catchup_ui.presentation.stb.di.StbCatchupFragmentSubComponent
import com.tordanor.android.catchup_ui.presentation.stb.programme_lean.StbCatchupProgrammeAdapter
import com.tordanor.android.catchup_ui.presentation.stb.programme_lean.StbCatchupProgrammePresenter
import com.tordanor.android.catchup_ui.presentation.stb.programme_lean.StbCatchupProgrammeVerticalGridFragment
import com.tordanor.android.catchup_ui.presentation.stb.programme_lean.StbCatchupProgrammeWrapper
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterImpl.OnChangeGlobalCatchupScreen
import com.tordanor.android.catchup_ui.presenter.di.CatchupSubComponent

/**
 * The view model comes from the injected factory, so members injected in onCreate must be set
 * before the base class asks for it.
 */
class StbCatchupFragment : StbBaseMvvmFragment<StbCatchupViewModel>() {

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.CATCH_UP

    override fun provideViewModel(): StbCatchupViewModel = ViewModelProvider(this, viewModelFactory).get(StbCatchupViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_catchup_fragment

    /**
     * Milliseconds the "programme added" notification stays visible before notificationRunnable
     * hides it.
     */
    private val notificationDelay = 2000L
    private val notificationRunnable: () -> Unit = { notification.visibility = View.GONE }
    private val notificationHideRunnable = Runnable { notificationRunnable() }
    /**
     * Attached to the fragment root view. UP always opens the navigation bar. DOWN is consumed
     * while channelCaption is GONE, which lasts until a non-empty catchup list has arrived, so
     * focus cannot drop into empty grids.
     */
    private val topItemKeyListener: View.OnKeyListener = View.OnKeyListener { _, keyCode, _ ->
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                router?.showNavigationBar()
                return@OnKeyListener true
            }
            KeyEvent.KEYCODE_DPAD_DOWN -> {
                if (channelCaption.visibility == View.GONE) return@OnKeyListener true
            }
        }
        return@OnKeyListener false
    }

    //caption
    private lateinit var channelCaption: TextView
    private lateinit var dateCaption: TextView
    private lateinit var programmCaption: TextView
    private lateinit var notification: ViewGroup
    //caption

    //for catchup channel container
    private lateinit var cathupsContainer: FrameLayout
    /**
     * Nullable grids and adapters are created in the setUp methods called from onViewCreated; the
     * listeners below rely on them existing once any item can be clicked.
     */
    private var catchupChannelGrid: StbCatchupChannelVerticalGridFragment? = null
    private var catchupChannelAdapter: ArrayObjectAdapter? = null
    //for catchup channel container

    //for catchup programme container
    private lateinit var programmContainer: FrameLayout
    /**
     * Points at whichever of the two programme grids below is attached. It is reassigned only in
     * chooseProgrammesGrid, and the key and selection listeners always read the current one.
     */
    private var catchupProgrammeGrid: StbCatchupProgrammeVerticalGridFragment? = null
    private var programmGridWithoutNpvr: StbCatchupProgrammeVerticalGridFragment? = null
    private var programmGridWithNPVR: StbCatchupProgrammeVerticalGridFragment? = null
    private var catchupProgrammeAdapter: StbCatchupProgrammeAdapter? = null
    private lateinit var noCatchupsForDateView: TextView
    private lateinit var noCathupsViewForChannel: TextView
    //for catchup programme container

    //for catchup date container
    private lateinit var dateContainer: FrameLayout
    private var catchupDateGrid: StbCatchupDateVerticalGridFragment? = null
    private var catchupDateAdapter: ArrayObjectAdapter? = null
    //for catchup date container

    //progress
    private lateinit var progressBar: ProgressBar
    //progress

    private lateinit var noCatchupsView: TextView

    /**
     * Kept across view recreation: it is created on the first onViewCreated and only invalidated
     * on later ones.
     */
    private var libraryUiUtilsForCatchup: LibraryUiUtilsForCatchup? = null

    /**
     * A plain CatchupProgramme item means "play". A StbCatchupProgrammeWrapper item is the record
     * entry shown in the NPVR grid.
     */
    private val catchupProgrammeClickedListener = OnItemViewClickedListener { itemViewHolder, item, _, _ ->
        if (item is CatchupProgramme) {
            viewModel.switchSelectedProgramme(item)

            // Channel and catchup id are read after switchSelectedProgramme, so they describe the
            // programme just clicked. The recently-watched entry is skipped when there is no
            // channel.
            val channel = viewModel.model.getChannelForCurrentProgramme()
            val catchupID = viewModel.model.getCatchupIdForCurrentProgramme()
            channel?.let {
                viewModel.insertRecentlyWatchedCatchup(catchupID, channel, item)
            }

            // The actual move to the player is done by the global state listener set in
            // onViewCreated, when the model's globalState becomes PLAYER.
            viewModel.moveOnProgrammePlay()
        } else if (item is StbCatchupProgrammeWrapper) {
            // Only programmes with ABSENT record status start a recording; a click on any other
            // status does nothing.
            val isLookForAddToLibItem = item.programme.internalRecordStatus == InternalRecordStatus.ABSENT
            if (isLookForAddToLibItem) {
                // The button is switched to its recorded look before the command is sent. The
                // confirmation later arrives through the record-state LiveData observed in
                // startObserve.
                libraryUiUtilsForCatchup?.configureDvrButtonForRecordedState((itemViewHolder as StbCatchupProgrammePresenter.StbProgrammeViewHolder).programmeNpvr)
                viewModel.sendCommandToAddNpvrItem(item.programme)
            }
        }
    }
    /**
     * Keeps the grid's currentPosition in step with the adapter position of the focused programme.
     * The key listeners read it to decide whether focus is on the top row.
     */
    private val catchupProgrammeSelectedListener = OnItemViewSelectedListener { _, item, _, _ ->
        if (item is CatchupProgramme) {
            catchupProgrammeGrid?.currentPositon = (catchupProgrammeAdapter as StbCatchupProgrammeAdapter).getItemPosition(item)
            viewModel.switchSelectedProgramme(item)
        }
    }

    /**
     * Used for the record views inside programme rows; only DPAD_UP on the top row is handled, and
     * every other key falls through to default handling.
     */
    private val programmeRecordViewKeyListener = View.OnKeyListener { view, keyCode, keyEvent ->

        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                // When no grid exists the fallback is non-zero, so the top-row branch is skipped.
                val absolutePosition = catchupProgrammeGrid?.getCurrentPosition() ?: 4

                if (absolutePosition == 0) {
                    // The key-up half of the press is consumed without acting, so the bar is
                    // opened once per press, on key-down.
                    if (KeyEvent.ACTION_UP == keyEvent.action) return@OnKeyListener true
                    router?.showNavigationBar()
                    return@OnKeyListener true
                }
            }
        }
        return@OnKeyListener false
    }

    /**
     * On the programme rows, UP on the top row opens the navigation bar and LEFT moves focus back
     * to the date grid.
     */
    private val programmeKeyListener: View.OnKeyListener = View.OnKeyListener { _, keyCode, keyEvent ->
        when (keyCode) {
            KeyEvent.KEYCODE_DPAD_UP -> {
                val absolutePosition = catchupProgrammeGrid?.getCurrentPosition() ?: 4
                if (absolutePosition == 0) {
                    if (KeyEvent.ACTION_UP == keyEvent.action) return@OnKeyListener true
                    router?.showNavigationBar()
                    return@OnKeyListener true
                }
            }
            KeyEvent.KEYCODE_DPAD_LEFT -> {
                if (KeyEvent.ACTION_UP == keyEvent.action) return@OnKeyListener true

                // indexOf gives -1 when no date is selected or the selected date is not in the
                // adapter.
                val index = catchupDateAdapter?.indexOf(viewModel.model.selectedDateForCurrentCatchup) ?: -1
                catchupDateGrid?.setSelectedPosition(index)
                catchupDateGrid?.view?.requestFocus()
                return@OnKeyListener true
            }
            KeyEvent.KEYCODE_DPAD_UP -> {
                val absolutePosition = catchupProgrammeGrid?.getCurrentPosition() ?: 4
                if (absolutePosition == 0) {
                    if (KeyEvent.ACTION_UP == keyEvent.action) return@OnKeyListener true
                    router?.showNavigationBar()
                    return@OnKeyListener true
                }
            }
        }
        return@OnKeyListener false
    }

    /**
     * Moves the hover highlight from the previously selected date to the clicked one. It then
     * empties the programme list so the old date's programmes are not shown while the new ones
     * load.
     */
    private val catchupDateClickedListener = OnItemViewClickedListener { itemViewHolder, item, _, _ ->

        viewModel.model.selectedDateForCurrentCatchup?.let {
            // The adapter is created in setUpCatchupDateGrid before any date can be clicked, so
            // the !! holds here.
            val index = catchupDateAdapter!!.indexOf(it)
            val holder = catchupDateGrid?.verticalGridView?.findViewHolderForAdapterPosition(index)
            holder?.itemView?.isHovered = false
        }
        itemViewHolder.view.isHovered = true

        catchupProgrammeAdapter?.clear()
        viewModel.switchSelectedDate(item as Long)
    }

    /**
     * Passed to the date presenter to mark the selected row. It is false for every item while no
     * date is selected.
     */
    private val checkDateItemSelected: (itemId: Long) -> Boolean = { itemId ->
        val date = viewModel.model.selectedDateForCurrentCatchup
        date != null && date == itemId
    }
    /**
     * RIGHT hands focus to the programme container, LEFT returns it to the channel grid at the
     * selected catchup, and UP on the top row opens the navigation bar. Key-up events for LEFT and
     * RIGHT are consumed so each press acts once.
     */
    private val dateKeyListener: View.OnKeyListener = View.OnKeyListener { _: View, keyCode: Int, keyEvent: KeyEvent ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (KeyEvent.ACTION_UP == keyEvent.action) {
                return@OnKeyListener true
            }
            programmContainer.requestFocus()
            return@OnKeyListener true
        } else
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                if (KeyEvent.ACTION_UP == keyEvent.action) {
                    return@OnKeyListener true
                }
                val index = catchupChannelAdapter?.indexOf(viewModel.model.selectedCatchup) ?: -1
                catchupChannelGrid?.setSelectedPosition(index)
                catchupChannelGrid?.view?.requestFocus()
                return@OnKeyListener true
            } else
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    val absolutePosition = catchupDateGrid?.getCurrentPosition() ?: 4

                    if (absolutePosition == 0) {
                        if (KeyEvent.ACTION_UP == keyEvent.action) return@OnKeyListener true
                        router?.showNavigationBar()
                        return@OnKeyListener true
                    }
                }
        return@OnKeyListener false
    }

    /**
     * Matches by catchup id, not by object equality, so a reloaded list still marks the selected
     * channel.
     */
    private val checkCatchupItemSelected: (itemId: Int) -> Boolean = { itemId ->
        val channel = viewModel.model.selectedCatchup
        channel != null && channel.id == itemId
    }
    /**
     * False when no catchup is selected, since null never equals EPG. Together with the library
     * flag it decides which programme grid is used.
     */
    private val checkIsEpgSheduleType: () -> Boolean = {
        val catchup = viewModel.model.selectedCatchup
        catchup?.scheduleType == CatchUpScheduleType.EPG
    }

    /**
     * RIGHT is always consumed. Focus moves to the date grid only when that grid is visible and
     * has at least one date, so otherwise focus stays in the channel list.
     */
    private val channelsKeyListener: View.OnKeyListener = View.OnKeyListener { _, keyCode, keyEvent ->

        SPlog.d("CurrentFocus", activity?.currentFocus.toString())

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            if (KeyEvent.ACTION_UP == keyEvent.action) {
                return@OnKeyListener true
            }
            if (catchupDateGrid?.view?.visibility == View.VISIBLE && catchupDateAdapter != null) {
                if (catchupDateAdapter!!.size() > 0) {
                    val index = catchupDateAdapter?.indexOf(viewModel.model.selectedDateForCurrentCatchup) ?: -1
                    catchupDateGrid?.setSelectedPosition(index)
                    catchupDateGrid?.view?.requestFocus()
                }
            }

            return@OnKeyListener true
        } else
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Same top-row rule as the other grids, using the channel grid's own position.
                val absoluteChannelPosition = catchupChannelGrid?.getCurrentPosition() ?: 4

                if (absoluteChannelPosition == 0) {
                    if (KeyEvent.ACTION_UP == keyEvent.action) return@OnKeyListener true
                    router?.showNavigationBar()
                    return@OnKeyListener true
                }
            }
        return@OnKeyListener false
    }
    /**
     * Resets the hover highlight like the date click, then clears both dependent lists.
     * chooseProgrammesGrid must run after switchSelectedCatchup because the EPG check reads the
     * newly selected catchup.
     */
    private val catchupClickedChannelListener = OnItemViewClickedListener { itemViewHolder, item, _, _ ->

        viewModel.model.selectedCatchup?.let {
            val index = catchupChannelAdapter!!.indexOf(it)
            val holder = catchupChannelGrid?.verticalGridView?.findViewHolderForAdapterPosition(index)
            holder?.itemView?.isHovered = false
        }

        itemViewHolder.view.isHovered = true

        catchupDateAdapter?.clear()
        catchupProgrammeAdapter?.clear()
        viewModel.switchSelectedCatchup(item as Catchup, true)
        chooseProgrammesGrid()
    }
    /**
     * Rows are matched by id and compared by equals, so setItems rebinds only rows whose data
     * changed.
     */
    private val diffCallbackForCatchupItem = object : DiffCallback<Catchup>() {
        override fun areItemsTheSame(oldItem: Catchup, newItem: Catchup): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: Catchup, newItem: Catchup): Boolean = oldItem == newItem
    }

    /**
     * onMaintenanceFinished repeats the loading decision of onViewCreated once maintenance ends.
     * It differs in two ways: it also refetches catchups when the data is already there, and it
     * shows the progress bar when resetting.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = (object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return this@StbCatchupFragment.getFragmentNavigationItemIdentification()
            }

            override fun onMaintenanceFinished() {
                // The last session counts as successful when there is no previous navigation item
                // or the user is coming back from the catch-up player.
                val isLastSessionSuccess = router!!.getPreviousNavItem() == null || NavigationItems.CATCH_UP_PLAYER == router!!.getPreviousNavItem()
                if (isLastSessionSuccess) {
                    // Ready means dates and catchups are non-empty, while programmes only need to
                    // be non-null, so an empty programme list still counts.
                    val isAlreadyReady = !viewModel.linkCatchupDateLiveData().value.isNullOrEmpty() &&
                            !viewModel.linkCatchupsLiveData().value.isNullOrEmpty() &&
                            viewModel.linkCatchupProgrammesLiveData().value != null
                    if (isAlreadyReady) {
                        viewModel.getAvailableCatchups()
                        startObserve()
                        return
                    }
                }

                // Without a restored activity, all LiveData, adapters and selections are emptied
                // before catchups are fetched again, so stale rows never reappear.
                if (!isActivityRestored) {
                    //clear data
                    viewModel.clearDateLiveData()
                    viewModel.clearProgrammeLiveData()
                    progressBar.visibility = View.VISIBLE
                    viewModel.clearChannelLiveData()
                    catchupChannelAdapter?.clear()
                    catchupDateAdapter?.clear()
                    catchupProgrammeAdapter?.clear()
                    viewModel.setSelectedCatchup(null)
                    viewModel.setSelectedDate(null)
                    viewModel.setSelectedProgramm(null)
                    viewModel.getAvailableCatchups()
                } else
                    viewModel.getAvailableCatchups()

                startObserve()
            }

            // With no selected catchup, the next catchups list makes startObserve select its first
            // item.
            override fun onResetLastSelectionLogic() {
                viewModel.setSelectedCatchup(null)
            }
        })
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Injection runs before super.onCreate so the injected members are set before the base class's
     * onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.catchupComponent as CatchupSubComponent)
                .provideStbComponent() as StbCatchupFragmentSubComponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Model state is set before any observer is attached: list mode, default strategy, and
        // data initialised with the library flag.
        viewModel.setGlobalState(GlobalCatchupModelState.LIST)
        viewModel.setDefaultStrategy()
        viewModel.initData(featureChecker!!.isLibraryEnable())
        viewModel.clearTvScreensStack()

        viewFabric.stbTextViewPainter

        progressBar = view.findViewById(R.id.stb_catchup_progress_bar)
        channelCaption = view.findViewById(R.id.stb_catchup_channel_caption)
        channelCaption.visibility = View.GONE
        notification = view.findViewById(R.id.stb_main_notification_container_for_records)


        dateCaption = view.findViewById(R.id.stb_catchup_date_caption)
        dateCaption.visibility = View.GONE
        programmCaption = view.findViewById(R.id.stb_catchup_catchup_programme_caption)
        programmCaption.visibility = View.GONE
        cathupsContainer = view.findViewById(R.id.stb_catchup_channel_grid_container)
        dateContainer = view.findViewById(R.id.stb_catchup_date_grid_container)
        programmContainer = view.findViewById(R.id.stb_catchup_programmes_grid_container)

        // Must exist before setUpCatchupProgrammeGrid, which passes it with !! to the programme
        // presenter.
        if (libraryUiUtilsForCatchup == null) libraryUiUtilsForCatchup = LibraryUiUtilsForCatchup(context!!)
        else libraryUiUtilsForCatchup?.invalidate()

        noCatchupsView = view.findViewById(R.id.stb_catchup_no_items)
        noCatchupsForDateView = view.findViewById(R.id.stb_catchup_no_programmes_for_this_date)
        noCathupsViewForChannel = view.findViewById(R.id.stb_catchup_no_programmes_for_this_channel)

        //init channel, date and programme containers
        setUpCatchupChannelsGrid()
        setUpCatchupDateGrid()
        setUpCatchupProgrammeGrid()

        view.setOnKeyListener(topItemKeyListener)

        // The only path from this screen to the player: any model update whose globalState is
        // PLAYER triggers navigation.
        viewModel.setGlobalViewStateListener(object : OnChangeGlobalCatchupScreen {
            override fun onChangeGlobalCatchupScreen(catchupModel: CatchupModel) {
                if (catchupModel.globalState == GlobalCatchupModelState.PLAYER) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.CATCH_UP_PLAYER, false)
                }
            }
        })
        progressBar.visibility = View.VISIBLE

        // During maintenance nothing is loaded or observed here; onMaintenanceFinished in the
        // out-side event manager does the same work later.
        if (router == null || router!!.isMaintenanceInProgress()) return
        val isLastSessionSuccess = router!!.getPreviousNavItem() == null || NavigationItems.CATCH_UP_PLAYER == router!!.getPreviousNavItem()
        if (isLastSessionSuccess) {
            val isAlreadyReady = !viewModel.linkCatchupDateLiveData().value.isNullOrEmpty() &&
                    !viewModel.linkCatchupsLiveData().value.isNullOrEmpty() &&
                    viewModel.linkCatchupProgrammesLiveData().value != null
            // Data left from a session that returned from the player is reused as it is: no
            // refetch, and observers redraw it right away.
            if (isAlreadyReady) {
                progressBar.visibility = View.GONE
                startObserve()
                return
            }
        }

        // A fresh start wipes everything and fetches. A restored activity keeps its LiveData and
        // only hides the progress bar.
        if (!isActivityRestored) {
            //clear data
            viewModel.clearDateLiveData()
            viewModel.clearProgrammeLiveData()
            viewModel.clearChannelLiveData()
            catchupChannelAdapter?.clear()
            catchupDateAdapter?.clear()
            catchupProgrammeAdapter?.clear()
            viewModel.setSelectedCatchup(null)
            viewModel.setSelectedDate(null)
            viewModel.setSelectedProgramm(null)
            viewModel.getAvailableCatchups()
        } else
            progressBar.visibility = View.GONE

        startObserve()
    }

    /**
     * Attaches all observers to viewLifecycleOwner, so they stop with the view. The catchups
     * observer drives the dates and programmes through the view model's selection.
     */
    private fun startObserve() {
        viewModel.linkCatchupsLiveData().observe(viewLifecycleOwner, Observer<List<Catchup>?> {
            // A null value means no data yet, so the progress bar stays visible.
            if (it == null) return@Observer
            progressBar.visibility = View.GONE
            // An empty catchup list hides all three grids and captions and shows only the "no
            // catchups" text.
            if (it.isEmpty()) {
                noCatchupsView.visibility = View.VISIBLE
                cathupsContainer.visibility = View.GONE
                dateContainer.visibility = View.GONE
                programmContainer.visibility = View.GONE
                channelCaption.visibility = View.GONE
                programmCaption.visibility = View.GONE
                dateCaption.visibility = View.GONE
            } else {
                cathupsContainer.visibility = View.VISIBLE
                noCatchupsView.visibility = View.GONE
                channelCaption.visibility = View.VISIBLE
                catchupChannelAdapter!!.setItems(it, diffCallbackForCatchupItem)

                // With nothing selected yet, the first catchup is selected, which makes the view
                // model load its dates. Otherwise the grid is scrolled to the previously selected
                // catchup.
                if (viewModel.model.selectedCatchup == null) {
                    viewModel.switchSelectedCatchup(it.get(0), true)
                    chooseProgrammesGrid()
                } else {
                    catchupChannelGrid!!.setSelectedPosition(catchupChannelAdapter!!.indexOf(viewModel.model.selectedCatchup
                            ?: 0))
                }
            }
        })

        linkDateLiveData()
        linkProgrammeLiveData()
        // Each value is a recorded programme. Its name is shown in the notification, which hides
        // after notificationDelay, and the adapter refreshes that programme's row.
        viewModel.linkCatchupProgrammeRecordStateRefreshingLiveData().observe(viewLifecycleOwner, Observer {
            notification.findViewById<TextView>(R.id.stb_notification_message).text = it.name
            notification.findViewById<TextView>(R.id.stb_notification_secondary_message).text = getString(R.string.stb_programme_added)
            notification.removeCallbacks(notificationHideRunnable)
            notification.visibility = View.VISIBLE
            notification.postDelayed(notificationHideRunnable, notificationDelay)
            catchupProgrammeAdapter!!.notifyRecordItem(it)
        })
    }

    /**
     * Fills the active programme grid and restores the selection of the current programme.
     */
    private fun linkProgrammeLiveData() {
        viewModel.linkCatchupProgrammesLiveData().observe(viewLifecycleOwner, Observer<List<CatchupProgramme>?> {
            if (it == null) return@Observer

            if (it.isEmpty()) {
                // The "no programmes for this date" text appears only when neither the whole-list
                // nor the per-channel empty text is showing, so only one empty message is visible
                // at a time.
                if (noCatchupsView.visibility == View.GONE && noCathupsViewForChannel.visibility == View.GONE) noCatchupsForDateView.visibility = View.VISIBLE
                else noCatchupsForDateView.visibility = View.GONE
                catchupProgrammeAdapter?.setItems(it, null)
                // INVISIBLE rather than GONE keeps the grid's layout space while it is empty.
                catchupProgrammeGrid?.view?.visibility = View.INVISIBLE
            } else {

                noCatchupsForDateView.visibility = View.GONE
                catchupProgrammeGrid?.view?.visibility = View.VISIBLE
                programmCaption.visibility = View.VISIBLE
                programmContainer.visibility = View.VISIBLE
                catchupProgrammeAdapter?.setItems(it, null)
                // -1 means the selected programme is not in the new list, so the first row is
                // selected and focus is left where it is.
                val itemPosition = catchupProgrammeAdapter!!.getItemPosition(viewModel.model.selectedProgramme)
                if (itemPosition == -1) {
                    catchupProgrammeGrid?.setSelectedPosition(0)
                } else {
                    // In the NPVR grid the position is doubled, so programme index 3 selects grid
                    // position 6; in the plain grid it is used unchanged.
                    if (featureChecker!!.isLibraryEnable() && checkIsEpgSheduleType.invoke()) catchupProgrammeGrid?.setSelectedPosition(itemPosition * 2)
                    else catchupProgrammeGrid?.setSelectedPosition(itemPosition)
                    catchupProgrammeGrid?.view?.requestFocus()
                }
            }
        })
    }

    /**
     * Fills the date grid for the selected catchup, or shows the per-channel empty text.
     */
    private fun linkDateLiveData() {
        viewModel.linkCatchupDateLiveData().observe(viewLifecycleOwner, Observer<List<Long>?> {
            if (it == null) return@Observer

            if (it.isEmpty()) {
                // Shown only when the whole-list empty text is hidden. In either case the date and
                // programme grids, their captions and the programme rows are cleared away.
                if (noCatchupsView.visibility == View.GONE) noCathupsViewForChannel.visibility = View.VISIBLE
                else noCathupsViewForChannel.visibility = View.GONE
                catchupDateGrid?.view?.visibility = View.GONE
                catchupProgrammeGrid?.view?.visibility = View.GONE
                dateContainer.visibility = View.GONE
                programmCaption.visibility = View.GONE
                dateCaption.visibility = View.GONE
                catchupProgrammeAdapter?.clear()
            } else {

                noCathupsViewForChannel.visibility = View.GONE
                // Dates are shown newest first; for example [100, 300, 200] becomes [300, 200,
                // 100].
                catchupDateAdapter!!.setItems(it.sortedDescending(), null)
                catchupDateGrid!!.setSelectedPosition(catchupDateAdapter!!.indexOf(viewModel.model.selectedDateForCurrentCatchup
                        ?: 0))
                dateCaption.visibility = View.VISIBLE
                catchupDateGrid?.view?.visibility = View.VISIBLE
                dateContainer.visibility = View.VISIBLE
            }
        })
    }

    /**
     * One adapter and presenter serve both programme grids. Only the grid attached by
     * chooseProgrammesGrid is on screen.
     */
    private fun setUpCatchupProgrammeGrid() {
        val presenter = StbCatchupProgrammePresenter(programmeKeyListener, libraryUiUtilsForCatchup!!, checkIsEpgSheduleType, programmeRecordViewKeyListener)
        catchupProgrammeAdapter = StbCatchupProgrammeAdapter(presenter)

        programmGridWithoutNpvr = buildCatchupProgrammeGridWithoutNpvr(catchupProgrammeAdapter!!, catchupProgrammeClickedListener, catchupProgrammeSelectedListener)
        programmGridWithNPVR = buildCatchupProgrammeGridWithNpvr(catchupProgrammeAdapter!!, catchupProgrammeClickedListener, catchupProgrammeSelectedListener)

        (catchupProgrammeAdapter?.getPresenter(null) as StbCatchupProgrammePresenter).viewFabric = viewFabric

        catchupProgrammeAdapter?.setIsLibEnable(featureChecker!!.isLibraryEnable())
        (catchupProgrammeAdapter?.getPresenter(null) as? StbCatchupProgrammePresenter)?.libraryAvailable = featureChecker!!.isLibraryEnable()
        // A lambda rather than a value, so the adapter checks the current catchup's schedule type
        // each time it asks.
        catchupProgrammeAdapter?.setIsNpvrActiveLambda({ featureChecker!!.isLibraryEnable() && checkIsEpgSheduleType() })

        chooseProgrammesGrid()

        // Stays hidden until the programme observer receives a non-empty list.
        catchupProgrammeGrid?.view?.visibility = View.INVISIBLE

        // When returning from the player with the navigation bar unfocused, focus goes back to the
        // programme grid.
        if (!router!!.isNavBarFocused()) {
            if (router!!.getPreviousNavItem() == NavigationItems.CATCH_UP_PLAYER) {
                catchupProgrammeGrid?.view?.requestFocus()
            }
        }
    }

    private fun setUpCatchupDateGrid() {
        // The date presenter receives the date key listener and the selection check, so every date
        // row handles keys and marks the selected date.
        val presenter = StbCatchupDatePresenter(dateKeyListener, checkDateItemSelected)
        catchupDateAdapter = ArrayObjectAdapter(presenter)
        (catchupDateAdapter!!.getPresenter(null) as StbCatchupDatePresenter).viewFabric = viewFabric

        catchupDateGrid = buildCatchupDateGrid(catchupDateAdapter!!, catchupDateClickedListener)
        // Hidden until the dates observer receives a non-empty list.
        catchupDateGrid?.view?.visibility = View.GONE
    }

    private fun setUpCatchupChannelsGrid() {
        // channelsKeyListener is given both to the presenter for each row and to the grid builder.
        val presenter = StbCatchupChannelPresenter(channelsKeyListener, checkCatchupItemSelected)
        catchupChannelAdapter = ArrayObjectAdapter(presenter)
        (catchupChannelAdapter!!.getPresenter(null) as StbCatchupChannelPresenter).viewFabric = viewFabric

        catchupChannelGrid = buildCatchupChannelsGrid(catchupChannelAdapter!!,
                catchupClickedChannelListener, channelsKeyListener)
        // Hidden until catchups arrive.
        catchupChannelGrid?.view?.visibility = View.GONE
    }

    /**
     * The three list observers are removed, and the empty-state views and containers are reset so
     * a recreated view starts hidden.
     */
    override fun onDestroyView() {
        viewModel.linkCatchupDateLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkCatchupProgrammesLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkCatchupsLiveData().removeObservers(viewLifecycleOwner)

        programmContainer.visibility = View.GONE
        dateContainer.visibility = View.GONE
        noCathupsViewForChannel.visibility = View.GONE
        noCatchupsForDateView.visibility = View.GONE
        super.onDestroyView()
    }

    /**
     * Detaches one programme grid, attaches the other and repoints catchupProgrammeGrid. The NPVR
     * grid is used only when the library is enabled and the selected catchup has an EPG schedule.
     */
    private fun chooseProgrammesGrid() {
        if (featureChecker!!.isLibraryEnable() && checkIsEpgSheduleType.invoke()) {
            programmGridWithoutNpvr?.view?.visibility = View.GONE
            programmGridWithNPVR?.view?.visibility = View.VISIBLE

            detachProgrammGrid(programmGridWithoutNpvr)
            attachProgrammGrid(programmGridWithNPVR)

            catchupProgrammeGrid = programmGridWithNPVR
        } else {
            programmGridWithNPVR?.view?.visibility = View.GONE
            programmGridWithoutNpvr?.view?.visibility = View.VISIBLE

            detachProgrammGrid(programmGridWithNPVR)
            attachProgrammGrid(programmGridWithoutNpvr)

            catchupProgrammeGrid = programmGridWithoutNpvr
        }
    }
}
