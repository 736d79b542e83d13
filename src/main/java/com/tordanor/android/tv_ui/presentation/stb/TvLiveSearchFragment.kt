/*
 * Shows live-channel search results as a vertically paged grid driven by remote-control keys,
 * where each adapter item of the parent grid is one page of channels. Text from the on-screen big
 * keyboard goes to the view model. Its list and paged LiveData then feed the parent adapter and
 * the page indicator, and its boundary callbacks switch between the progress bar, the grid and the
 * empty-state view. Keys arrive through two paths: a global dispatch listener on the root layout,
 * which calls onKeyEvent, and a per-item listener, onChannelItemKeyListener; both move between
 * pages by smooth scrolling. Two countdown timers share the fast-scroll flags: one hides the grid
 * behind a shimmer while up or down is held, and the other restores the grid after the key is
 * released. Number keys open the quick channel selection panel, whose lookup result comes back
 * through linkSingleChannelLiveData.
 */
package com.tordanor.android.tv_ui.presentation.stb

import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.checkOKBtn
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.shimmer.ShimmerFrameLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.isValidKeyForNumberKeyboard
import com.tordanor.android.base_ui.stb.AtbQCSSystem
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.QCSEventListener
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.PageRecyclerView
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.SpeedyLinearLayoutManager
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.TvLiveParentAdapter
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.TvLiveParentHolder
import com.tordanor.android.tv_ui.presentation.stb.di.StbLiveFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.stb.tv_list.page_indicator.PageIndicator
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.android.tv_ui.presenter.di.LIveSubComponent
import javax.inject.Inject
import kotlinx.coroutines.cancelChildren

/**
 * Dependencies are injected in onCreate through the tv subcomponent, which is released again in
 * onDestroy. The view model comes from the base class's viewModelFactory via provideViewModel.
 */
class TvLiveSearchFragment : StbBaseMvvmFragment<TvLiveViewModel>() {

    /**
     * The timer is observed with viewLifecycleOwner in onViewCreated, so its events stop arriving
     * once the view is destroyed.
     */
    @Inject
    lateinit var globalTimer: GlobalTimer
    private var shimmerContainer: ShimmerFrameLayout? = null
    private var parentGridRecycle: PageRecyclerView? = null
    private var parentGridAdapter: TvLiveParentAdapter? = null
    private var searchBtn: AppCompatTextView? = null
    private var topPartContainer: ConstraintLayout? = null
    private var progressBarView: ProgressBar? = null
    private var noChannelsView: AppCompatTextView? = null
    private var qcsSystem: AtbQCSSystem? = null
    private var pageIndicator: PageIndicator? = null
    private var backButton: AppCompatImageButton? = null
    private var pageName: AppCompatTextView? = null
    /**
     * This is the timestamp used for key throttling. A key down within 150 ms of the previous
     * accepted one is swallowed. The timestamp is also refreshed by every key that arrives while
     * the grid is scrolling, so the window restarts after a scroll.
     */
    private var lastFocusChangeTime: Long = 0
    /**
     * It starts true and is set true again in onStop. Nothing in this class sets it to false, so
     * onResume calls scrollToSelection on every resume.
     */
    private var isSkipViewCreated = true
    /**
     * This is true from the moment fsnTimer finishes and shows the shimmer until hideShimmer runs.
     * While it is true, indicator page selections do not scroll the grid, and DPAD_LEFT on the
     * indicator is swallowed.
     */
    private var isFastScrollActivated = false
    /**
     * CountDownTimer exposes no running state, so these flags track it. isFsnTimerRunning stops
     * repeated key downs while a key is held from restarting the timer.
     */
    private var isFsnTimerRunning = false
    /**
     * The flag is set on each tick rather than at start. It is cleared by hideShimmer and onStop.
     */
    private var isFsnCancelTimerRunning = false
    private var fsnTimer: CountDownTimer? = null
    private var fsnCancelTimer: CountDownTimer? = null

    /**
     * Holding up or down for 2500 ms enters fast scroll. After the key is released with the grid
     * hidden, the grid comes back 2000 ms later. The 100 ms ticks only feed the running flag.
     */
    private val fastScrollNavigationDelay = 2500L
    private val fastScrollSwitchOffDelay = 2000L
    private val tickStepForChannelInput = 100L
    private var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener? = null
    /**
     * scrollToSelection only focuses the selected channel when this is true; otherwise it sets it
     * true. onBoundaryCallBack resets it to false, so the first list after new data only scrolls,
     * and later deliveries also move focus.
     */
    private var isNeedFocusSelection: Boolean = false
    /**
     * Each timer event rebinds only the page at firstCompleteVisiblePosition, so its channel cards
     * refresh without a full adapter update. When the grid is missing, the position is -1, no
     * holder is found and nothing is rebound.
     */
    private val timerObserver: Observer<GlobalTimer.TimeEvent> =
        object : Observer<GlobalTimer.TimeEvent> {
            override fun onChanged(event: GlobalTimer.TimeEvent) {
                SPlog.d("NOTIFY", " epg time refresh ");
                val position = parentGridRecycle?.getFirstCompleteVisiblePosition() ?: -1
                val holder = parentGridRecycle?.findViewHolderForAdapterPosition(position)
                val channelItemHolder = holder as? TvLiveParentHolder
                val channelItem = parentGridAdapter?.getItemByPosition(position)
                if (channelItem != null && channelItemHolder != null) {
                    channelItemHolder.bind(channelItem)
                }
            }
        }

    /**
     * The search string is cleared before navigating away, so the next visit to this screen does
     * not restore the old query or its header.
     */
    private val backClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            viewModel.getModel().searchString = ""
            onBack()
        }
    }

    /**
     * Every key dispatched through the root HandlerKeyByConstraintLayout goes to onKeyEvent. A
     * true result consumes the key.
     */
    private val tvKeyListener =
        object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                return onKeyEvent(event, event.keyCode)
            }
        }

    /**
     * This listener is shared by the back button and the search button. DPAD_UP on a focused view
     * opens the navigation bar. DPAD_DOWN is consumed while the grid is not VISIBLE (INVISIBLE for
     * zero results, GONE during fast scroll). DPAD_RIGHT is consumed on the search button so focus
     * stays in the top part.
     */
    private val topItemKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (view.hasFocus()) {
                        router?.showNavigationBar()
                        return true
                    }
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (!(parentGridRecycle?.visibility == View.VISIBLE)) {
                    return true
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                val id = view.id
                if (searchBtn?.id == id) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Only the view model is told about the click. The screen change comes from the global state
     * listener registered in onViewCreated.
     */
    private val tvGridItemClickListener: (ChannelItem) -> Unit = { channelItem ->
        viewModel.moveOnTvPlayer(channelItem)
    }

    /**
     * The indicator is shown while the grid moves. Once the grid is idle, firstVisiblePosition,
     * which is a page index because each adapter item is one page, becomes the indicator's current
     * page.
     */
    private val onParentRecyclerViewScroll = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val position = (recyclerView as PageRecyclerView).getFirstVisiblePosition()
                pageIndicator?.refreshCurrentPage(position)
            } else {
                pageIndicator?.showPageIndicator()
            }
        }
    }

    /**
     * The adapter attaches this listener to every channel view. Any key that arrives while the
     * grid is scrolling is consumed. Among key downs, one at t=1000 followed by one at t=1100
     * loses the second, while a key down at t=1200 is accepted.
     */
    private val onChannelItemKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            if (parentGridRecycle?.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                lastFocusChangeTime = System.currentTimeMillis()
                return true
            }

            if (event.action == KeyEvent.ACTION_DOWN) {
                if (System.currentTimeMillis() - lastFocusChangeTime < 150) {
                    return true
                }
                lastFocusChangeTime = System.currentTimeMillis()
            }

            // Right presses are handled on key down only. The index is the channel's position
            // among its row parent's children.
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (event.action == KeyEvent.ACTION_UP) {
                    return true
                }
                val parentView = v?.parent as? ViewGroup
                val index = parentView?.indexOfChild(v)
                val count = parentView?.childCount ?: 0
                val nextIndex = index?.let { it + 1 }
                val isNextElementExists =
                    nextIndex?.let { if (count > it && parentView?.get(nextIndex)?.visibility == View.VISIBLE) true else false }
                        ?: false

                // Focus jumps to the page indicator instead of moving right when index+1 is a
                // multiple of 4 (index 3, 7, 11…) or when the next sibling is missing or not
                // visible. The jump happens only when there is more than one page and the grid
                // holds focus. Either way the key is consumed.
                if (((index != null && (index + 1) % 4 == 0)) || !isNextElementExists) {
                    if (parentGridAdapter!!.itemCount > 1) {
                        if ((parentGridRecycle?.hasFocus() == true)) {
                            pageIndicator?.showPageIndicator()
                            pageIndicator?.requestFocusOnSelectedPage()
                        }
                    }
                    return true
                }
            }

            // PageRecyclerView gets the direction and needUseFullRect before scrolling. The scroll
            // result is not returned, so this path reaches the final return false and default
            // handling also runs.
            if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                if (event.action == KeyEvent.ACTION_UP) {
                    return true
                }
                parentGridRecycle?.direction = View.FOCUS_UP
                parentGridRecycle?.needUseFullRect = true
                switchPageSmoothTypePageUp()
            }

            // The holder at lastCompleteVisiblePosition decides whether focus can move up inside
            // the same page. If it can, later checks fall through and return false, so the default
            // focus search moves focus.
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (event.action == KeyEvent.ACTION_UP) {
                    return true
                }
                parentGridRecycle?.direction = View.FOCUS_UP
                val firstCompletelyVisible =
                    parentGridRecycle?.findViewHolderForAdapterPosition(
                        parentGridRecycle?.getLastCompleteVisiblePosition() ?: -1
                    )
                val channelItemHolder = firstCompletelyVisible as? TvLiveParentHolder

                // When no holder is found, or the next focus would leave the page, there are two
                // cases. On page 0, focus goes to the back button. On any other page, the grid
                // scrolls one page up and that call's result decides whether the key is consumed.
                if (channelItemHolder == null || !channelItemHolder.isNextFocusInSamePage(View.FOCUS_UP)) {
                    if (parentGridRecycle?.getLastCompleteVisiblePosition() == 0) {
                        backButton?.requestFocus()
                        return true
                    } else {
                        return switchPageSmoothTypePageUp()
                    }
                }
            }

            // This is the same as PAGE_UP but downwards, and again the scroll result is not
            // returned.
            if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
                if (event.action == KeyEvent.ACTION_UP) {
                    return true
                }
                parentGridRecycle?.direction = View.FOCUS_DOWN
                parentGridRecycle?.needUseFullRect = true
                switchPageSmoothTypePageDown()
            }

            // DPAD_DOWN inside a page is left to default focus search by returning false. At the
            // bottom edge of a page, the grid scrolls to the next page. On the last page, for
            // example holder position 2 with 3 pages, the key is consumed so focus stays in the
            // grid.
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (event.action == KeyEvent.ACTION_UP) {
                    return true
                }
                parentGridRecycle?.direction = View.FOCUS_DOWN
                val firstCompletelyVisible =
                    parentGridRecycle?.findViewHolderForAdapterPosition(
                        parentGridRecycle?.getLastCompleteVisiblePosition() ?: -1
                    )
                val channelItemHolder = firstCompletelyVisible as? TvLiveParentHolder

                if (channelItemHolder == null || !channelItemHolder.isNextFocusInSamePage(View.FOCUS_DOWN)) {
                    if ((channelItemHolder != null) && channelItemHolder.adapterPosition == parentGridAdapter!!.itemCount - 1) {
                        return true
                    }
                    return switchPageSmoothTypePageDown()
                }
                return false
            }
            return false
        }

    }

    /**
     * Both boundary callbacks are kept as fields so the same instances can be handed to
     * setSearchBoundaries and later replaced with null in onDestroyView.
     */
    private val onBoundaryLambda: (item: ChannelItem) -> Unit = { itemAtFront ->
        onBoundaryCallBack(itemAtFront)
    }

    private val onBoundaryZeroLambda: () -> Unit = {
        onBoundaryCallbackZeroItems()
    }

    /**
     * The adapter uses this to know which channel to target. It returns the selected channel's
     * position, or 0 when nothing is selected or the lookup gives a negative value such as -1. It
     * is set in setUpParentGridRecycle and cleared in onStop.
     */
    private val getPurposePositionLambda: () -> Int = {

        val selChannel = viewModel.getModel().getSelectedChannelItem()
        var position = if (selChannel != null) {
            viewModel.getChannelItemPosition(selChannel)
        } else {
            0
        }
        if (position < 0) {
            position = 0
        }
        position
    }

    /**
     * The page indicator and shimmer are hidden first so neither remains over the keyboard. The
     * keyboard is prefilled with the current search string, or an empty string when that is null.
     * It opens only when both the listener and the keyboard control exist.
     */
    private val searchBtnClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            pageIndicator?.hideIndicatorManually()
            cancelShimmer()

            val li = onBigKeyboardListener
            val keyboardControl = getKeyboardControl()
            if (li != null && keyboardControl != null) {
                keyboardControl.showKeyboard(
                    li,
                    viewModel.getModel().searchString ?: "",
                    CustomKeyboard.KeyBoardStyle.NORMAL,
                    true,
                    context?.getString(R.string.search_header) ?: "",
                    false
                )
            }
        }
    }

    /**
     * When the panel's input timer ends, the typed digits are passed on as a channel number.
     */
    private val qcsEventListener = object : QCSEventListener {
        override fun onFinishTimer(number: String) {
            foundChannelByChannelNumber(number)
        }
    }

    /**
     * During fast scroll the grid is GONE, so page selections are only recorded on the indicator;
     * hideShimmer later scrolls the grid to the selected page. A hide event during fast scroll is
     * rescheduled instead of returning focus to the grid.
     */
    private val onSelectedPageChanged = object : PageIndicator.OnIndicatorEventListener {
        override fun onSelectedPage(page: Int) {
            if (!isFastScrollActivated) {
                SPlog.d("StbTvFragment", "page:" + page);
                parentGridRecycle?.scrollToPosition(page)
            }
        }

        override fun onHideEvent() {
            if (isFastScrollActivated) {
                pageIndicator?.planHide()
            } else {
                simulateFocusChangingFromIndicatorToGrid()
            }
        }
    }

    /**
     * Keys and navigation events that come from outside the fragment, through the router, go to
     * the same handlers used inside it. An external move sets the stub strategy and cancels all
     * running view model coroutine children. A selection reset restores the default category,
     * clears the selected channel and stores -1 as the latest channel id.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
                this@TvLiveSearchFragment.onKeyEvent(event, keyCode)
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onStopLogicForExternalMoving() {
                super.onStopLogicForExternalMoving()
                viewModel.setStubStrategy()
                viewModel.viewModelScope.coroutineContext.cancelChildren()
            }

            override fun onResetLastSelectionLogic() {
                viewModel.resetCategoryToDefault()
                viewModel.clearSelectedChannel()
                viewModel.saveLatestChannelId(-1)
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun provideViewModel(): TvLiveViewModel =
        ViewModelProvider(this, viewModelFactory)
            .get(TvLiveViewModel::class.java)

    override fun provideLayoutId(): Int {
        return R.layout.tv_live_search_fragment_layout
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.TV_SEARCH
    }

    /**
     * Injection runs before super.onCreate so injected fields are set before base setup runs. The
     * chained casts throw ClassCastException if the application or its components are of other
     * types.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor)
            .subComponents
            .tvComponent as LIveSubComponent)
            .provideStbComponent() as StbLiveFragmentSubComponent)
            .inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * The order matters here. Boundary callbacks are registered before any data source is linked,
     * initViews fills the view fields that every later setup step reads, and the timers are
     * created before any key can start them.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initMainData()

        if (view is HandlerKeyByConstraintLayout) {
            (view as? HandlerKeyByConstraintLayout)?.setGlobalDispatchKeyListener(tvKeyListener)
        }

        viewModel.clearSelectedChannel()
        view.clipToOutline = false
        viewModel.setSearchBoundaries(
            onBoundaryLambda,
            onBoundaryZeroLambda
        )
        initViews()
        searchBtn?.requestFocus()
        setUpSearch()
        setUpBigKeyboardListener()
        setUpParentGridRecycle()
        setUpPageIndicator()
        globalTimer.provideTimerObserver().observe(viewLifecycleOwner, timerObserver)
        fsnTimer = fsnTimer(fastScrollNavigationDelay, tickStepForChannelInput)
        fsnCancelTimer = fsnCancelTimer(fastScrollSwitchOffDelay, tickStepForChannelInput)
        pageIndicator?.bringToFront()
        // Coming back to the screen with an existing query restores the results header.
        if (!viewModel.getModel().searchString.isNullOrEmpty()) {
            pageName?.text = resources.getString(
                R.string.mobile_vod_search_search_result_header, viewModel.getModel().searchString
            )
        }
        // Each global state maps to a router move. PLAYER pushes TV_SEARCH onto the state stack so
        // the player can return here. LIST and MAIN_SCREEN pop the last stack entry instead.
        viewModel.setGlobalViewStateListener(object : LivePresenterImpl.OnChangeGlobalTvScreen {
            override fun onChangeGlobalTvScreen(tvModel: TvModel) {
                if (tvModel.globalTvState is TvModel.GlobalTvModelState.PLAYER) {
                    isGoingAnotherFeature = false
                    viewModel.addPreviousGlobalLiveState(NavigationItems.TV_SEARCH)
                    router?.moveTo(NavigationItems.TV_PLAYER, false)
                }

                if (tvModel.globalTvState is TvModel.GlobalTvModelState.LIST) {
                    isGoingAnotherFeature = false
                    viewModel.removeLastStateItemFromStack()
                    router?.moveTo(NavigationItems.TV_LIST, false)
                }

                if (tvModel.globalTvState is TvModel.GlobalTvModelState.MAIN_SCREEN) {
                    isGoingAnotherFeature = false
                    viewModel.removeLastStateItemFromStack()
                    router?.moveTo(NavigationItems.LIVE_MAIN_SCREEN, false)
                }
            }
        })
        // The progress bar stays visible until the list observer or a boundary callback hides it.
        progressBarView?.setVisibility(View.VISIBLE)
        // The search data source is reset when no paged LiveData exists yet or its current
        // PagedList is detached. A live, attached list is reused as it is. If the LiveData exists
        // but has no value yet, nothing is reset.
        if (viewModel.linkSearchChannelPagingLiveData() != null) {
            if (viewModel.linkSearchChannelPagingLiveData()!!.value != null) {
                if (viewModel.linkSearchChannelPagingLiveData()!!.value!!.isDetached()) {
                    viewModel.clearSelectedChannel()
                    viewModel.clearChannelsData(true)
                    viewModel.invalidateSearchDataSource()
                }
            }
        } else {
            viewModel.clearSelectedChannel()
            viewModel.clearChannelsData(true)
            viewModel.invalidateSearchDataSource()
        }
        startObserve()
    }

    /**
     * Three observers are registered, all tied to viewLifecycleOwner: the flat result list, the
     * paged list and the single-channel lookup result.
     */
    private fun startObserve() {
        viewModel.linkSearchChannelsLiveData()
            .observe(viewLifecycleOwner, object : Observer<List<ChannelItem>?> {
                override fun onChanged(list: List<ChannelItem>?) {
                    if (list != null) {
                        // The progress bar is hidden only for a non-empty list. An empty result is
                        // handled by onBoundaryCallbackZeroItems.
                        if (list.isNotEmpty()) {
                            progressBarView?.setVisibility(View.GONE)
                            parentGridRecycle?.setVisibility(View.VISIBLE)
                        }

                        // The flat list is split into pages of getTvPageSize, so each adapter item
                        // holds one page of channels. The indicator gets the item count and page
                        // size to compute its page count.
                        parentGridAdapter?.setItems(
                            splitListByPages(
                                list,
                                viewModel.getModel().getTvPageSize()
                            )
                        )

                        pageIndicator?.refreshPagesCount(
                            list.size, viewModel.getModel().getTvPageSize()
                        )

                        scrollToSelection()
                    }
                }
            })

        // The paged observer is attached only if the paged LiveData exists at this moment. A
        // LiveData created later is not observed here.
        viewModel.linkSearchChannelPagingLiveData()?.observe(
            viewLifecycleOwner,
            object : Observer<PagedList<ChannelItem>> {
                override fun onChanged(list: PagedList<ChannelItem>) {
                    parentGridAdapter?.setPagedList(list)
                }
            })

        // A null result tells the quick channel panel that the number was not found.
        viewModel.linkSingleChannelLiveData()
            .observe(viewLifecycleOwner, object : Observer<Pair<TvCategory?, ChannelItem>?> {
                override fun onChanged(pair: Pair<TvCategory?, ChannelItem>?) {
                    if (pair == null) {
                        qcsSystem?.failedActionForFoundChannelForQCS()
                    } else {
                        viewModel.saveLatestChannelId(pair.second.id)

                        val category = pair.first
                        // When a category comes with the channel, the outcome depends on the size
                        // of that category. A category of 36 channels or fewer selects the
                        // category and channel and moves to the main screen. A larger category is
                        // switched to instead. In both cases the panel is closed, the search is
                        // cleared, the data is cleared without notifying and the list screen is
                        // requested.
                        if (category != null) {
                            if (viewModel.getCategorySize(
                                    category
                                ) <= 36
                            ) {
                                viewModel.setSelectedCategory(category)
                                viewModel.setSelectedChannel(pair.second)
                                viewModel.moveOnTvMainScreen()
                            } else {
                                viewModel.switchCategory(category)
                            }
                            qcsSystem?.clearAndHideQuickChannelSelectionLayout()

                            viewModel.getModel().searchString = ""
                            viewModel.clearChannelsData(false)
                            viewModel.moveOnTvList()
                        } else {
                            moveToChannel(pair.second)
                        }
                    }
                }
            })
    }

    /**
     * Every view is looked up on the fragment's view, so this must run after onViewCreated has a
     * view. Fields stay null for any id the layout lacks.
     */
    private fun initViews() {
        progressBarView = view?.findViewById(R.id.tv_live_search_screen_progress_bar)
        noChannelsView = view?.findViewById(R.id.tv_live_search_screen_no_content)
        pageName =
            view?.findViewById(R.id.tv_live_search_fragment_search_page_name)
        parentGridRecycle =
            view?.findViewById(R.id.tv_live_search_fragment_channels_recycler)
        searchBtn = view?.findViewById(R.id.tv_live_search_fragment_top_menu_search_btn)
        backButton = view?.findViewById(R.id.tv_live_search_fragment_search_back_button)
        backButton?.setOnKeyListener(topItemKeyListener)
        backButton?.setOnClickListener(backClickListener)
        // Focus on the back button is mirrored into the search button's selected state, so both
        // are drawn as one highlighted group.
        backButton?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, isFocued: Boolean) {
                searchBtn?.setSelected(isFocued);
            }
        }
        searchBtn?.let { viewFabric.getStbBaseViewPainter().paintTextColorFocusInButtonsUnfocusSecondary(it) }

        topPartContainer = view?.findViewById(R.id.tv_live_search_screen_top_part)
        qcsSystem =
            view?.findViewById(R.id.tv_live_search_screen_quick_channel_selection_container)
        qcsSystem?.setEventListener(qcsEventListener)
        pageIndicator =
            view?.findViewById(R.id.tv_live_search_page_indicator)
        shimmerContainer = view?.findViewById(R.id.shimmer_layout)
    }

    /**
     * This applies the same rule as the back button's focus listener, so the search button's state
     * can be resynced from outside.
     */
    fun setupSearchViewsState() {
        searchBtn?.setSelected(backButton?.hasFocus() == true)
    }

    /**
     * A true result consumes the key; false lets default dispatch continue. While the quick
     * channel panel is visible, only digits, OK and BACK get through.
     */
    private fun onKeyEvent(event: KeyEvent, keyCode: Int): Boolean {
        if (qcsSystem?.visibility == View.VISIBLE && !isValidKeyForNumberKeyboard(keyCode)
            && !checkOKBtn(
                keyCode
            )
            && keyCode != KeyEvent.KEYCODE_BACK
        ) {
            return true
        }

        // On key down, the shimmer direction is set and any pending switch-off is cancelled. The
        // fsn timer is started once, when the grid or indicator has focus, and held-key repeats do
        // not restart it because of the running flag. Page keys scroll the grid directly when
        // neither the grid nor the indicator is focused. False is returned so default focus
        // handling still runs.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN
            || keyCode == KeyEvent.KEYCODE_PAGE_UP || keyCode == KeyEvent.KEYCODE_PAGE_DOWN
        ) {
            val isShimmer = isShimmerNeeded()
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                    shimmerContainer?.setShimmerDirection(1)
                } else {
                    shimmerContainer?.setShimmerDirection(3)
                }
                fsnCancelTimer?.cancel()
                isFsnCancelTimerRunning = false
                if (!isFsnTimerRunning && isShimmer) {
                    SPlog.d("FSN", "FSN timer start")
                    fsnTimer?.start()
                    isFsnTimerRunning = true
                }
                if (isGridNeedFocus()) {
                    if (keyCode == KeyEvent.KEYCODE_PAGE_UP) {
                        parentGridRecycle?.direction = View.FOCUS_UP
                        parentGridRecycle?.needUseFullRect = true
                        switchPageSmoothTypePageUp()
                    } else if (keyCode == KeyEvent.KEYCODE_PAGE_DOWN) {
                        parentGridRecycle?.direction = View.FOCUS_DOWN
                        parentGridRecycle?.needUseFullRect = true
                        switchPageSmoothTypePageDown()
                    }
                }
                return false //support default logic
            } else {
                fsnTimer?.cancel()
                isFsnTimerRunning = false
                if (!isFsnCancelTimerRunning && parentGridRecycle?.visibility == View.GONE) {
                    SPlog.d("FSN", "FSN timer cancel start")
                    fsnCancelTimer?.start()
                }
            }
        }
        // BACK first closes an open quick channel panel. Otherwise the first BACK moves focus to
        // the back button, and a BACK while it is focused navigates back. Key downs are consumed,
        // so each step happens once per press, on release.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (qcsSystem?.visibility == View.VISIBLE) {
                qcsSystem?.clearAndHideQuickChannelSelectionLayout()
                return true
            }

            if (backButton?.hasFocus() == false) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    return true
                }
                backButton?.requestFocus()
                return true
            }
            if (event.action == KeyEvent.ACTION_DOWN) {
                return true
            }
            onBack()
            return true
        }

        // From the indicator, left returns focus to the grid, except during fast scroll, when it
        // is swallowed so the grid stays hidden.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.action == KeyEvent.ACTION_UP) {
                return true
            }
            if (isFastScrollActivated && pageIndicator?.hasFocus() == true) {
                return true
            }
            if (pageIndicator?.hasFocus() == true) {
                simulateFocusChangingFromIndicatorToGrid()
                return true
            }
        }

        // Center on the indicator hides it and sends focus back to the grid, acting on release.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (pageIndicator?.hasFocus() == true) {
                if (event.action == KeyEvent.ACTION_UP) {
                    return true
                }
                pageIndicator?.hideIndicatorManually()
                simulateFocusChangingFromIndicatorToGrid()
                return true
            }
        }

        // All remaining keys are swallowed while the grid is still scrolling.
        if (parentGridRecycle?.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
            return true
        }
        // Digits act on release. DEL only reaches the panel when the panel is already open. For
        // example, DEL with the panel hidden is consumed and does nothing.
        if (isValidKeyForNumberKeyboard(keyCode)) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                return true
            }
            if ((qcsSystem?.visibility == View.VISIBLE || keyCode != KeyEvent.KEYCODE_DEL)) {
                qcsSystem?.showQuickChannelSelectionLayout()
                qcsSystem?.onKeyEvent(event)
            } else {
                return true
            }
            return true
        } else if (checkOKBtn(keyCode)) {
            if (qcsSystem?.visibility == View.VISIBLE) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    return true
                }
                if (qcsSystem?.visibility == View.VISIBLE) {
                    qcsSystem?.stopTimer()
                    return true
                }
            }
            return false
        }

        return false
    }

    /**
     * The previous global live state picks the target screen. TV_LIST goes to the list.
     * LIVE_MAIN_SCREEN, any other value and null all go to the main screen.
     */
    private fun onBack() {
        val backScreen = viewModel.getModel().getPreviousGlobalLiveState()
        if (backScreen != null) {
            when (backScreen) {
                NavigationItems.LIVE_MAIN_SCREEN -> {
                    viewModel.moveOnTvMainScreen()
                }
                NavigationItems.TV_LIST -> {
                    viewModel.moveOnTvList()
                }
                else -> {
                    viewModel.moveOnTvMainScreen()
                }
            }
        } else {
            viewModel.moveOnTvMainScreen()
        }
    }

    /**
     * The navigation bar is hidden when the fragment's view does not hold focus. Page-up scrolls
     * from lastVisiblePosition, so with pages 2 and 3 partly visible it scrolls to 2. At position
     * 0, or -1 without a grid, it returns false and makes the grid take focus.
     */
    private fun switchPageSmoothTypePageUp(): Boolean {
        if (view?.hasFocus() == false) router?.hideNavigationBar()
        val firstPosition = parentGridRecycle?.getLastVisiblePosition() ?: -1
        if (firstPosition > 0) {
            parentGridRecycle?.smoothScrollToPosition(firstPosition - 1)
            return true
        } else {
            if (parentGridRecycle?.hasFocus() == false) {
                parentGridRecycle?.requestFocus()
            }
            return false
        }
    }

    /**
     * Page-down scrolls one page past firstVisiblePosition; -1 gives 0. It always returns true, so
     * the key is consumed even when no scroll happens.
     */
    private fun switchPageSmoothTypePageDown(): Boolean {
        if (view?.hasFocus() == false) router?.hideNavigationBar()
        val firstPosition = parentGridRecycle?.getFirstVisiblePosition() ?: -1
        if (firstPosition < (parentGridAdapter!!.itemCount) - 1) {
            parentGridRecycle?.smoothScrollToPosition(firstPosition + 1)
        }
        return true
    }

    /**
     * The adapter receives the click listener and the per-item key listener. Item animations are
     * turned off and the size is fixed. SpeedyLinearLayoutManager lays pages out vertically.
     */
    private fun setUpParentGridRecycle() {
        parentGridAdapter = TvLiveParentAdapter(tvGridItemClickListener, onChannelItemKeyListener)
        parentGridRecycle?.setItemAnimator(null)
        parentGridRecycle?.layoutManager =
            SpeedyLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        parentGridRecycle?.setHasFixedSize(true)
        parentGridRecycle?.adapter = parentGridAdapter
        parentGridAdapter?.getPurposePositionLambda = getPurposePositionLambda
        parentGridRecycle?.addOnScrollListener(onParentRecyclerViewScroll)
    }

    /**
     * This runs when the first result item is loaded. It shows the grid, hides the empty view and
     * resets isNeedFocusSelection so the next scrollToSelection only scrolls. The panel is given
     * the size of the all-channels category.
     */
    private fun onBoundaryCallBack(itemAtFront: ChannelItem) {
        progressBarView?.setVisibility(View.GONE)
        noChannelsView?.setVisibility(View.GONE)
        parentGridRecycle?.setVisibility(View.VISIBLE)
        isNeedFocusSelection = false
        qcsSystem?.setCategorySize(viewModel.getCategorySize(viewModel.getModel().getAllCategory()))
    }

    /**
     * With zero results the grid becomes INVISIBLE rather than GONE. That keeps the up/down
     * release check in onKeyEvent from starting the switch-off timer, while topItemKeyListener
     * still blocks DPAD_DOWN.
     */
    private fun onBoundaryCallbackZeroItems() {
        progressBarView?.setVisibility(View.GONE)
        parentGridRecycle?.setVisibility(View.INVISIBLE)
        qcsSystem?.setCategorySize(0)
        // A non-empty query shows the no-results message. Otherwise the no-channels message is
        // shown, each with its own icon.
        if (!viewModel.getModel().searchString.isNullOrEmpty()) {
            noChannelsView?.text = getString(R.string.no_results)
            noChannelsView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                context?.getDrawable(R.drawable.ic_icon_search_no_content),
                null,
                null
            )
        } else {
            noChannelsView?.text = getString(R.string.no_channels)
            noChannelsView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                context?.getDrawable(R.drawable.ic_icon_tv_no_content),
                null,
                null
            )
        }

        noChannelsView?.setVisibility(View.VISIBLE)
        // Focus moves to the back button unless something in the top part already has it, because
        // the hidden grid can hold none.
        if (topPartContainer?.hasFocus() == false) backButton?.requestFocus()
    }

    /**
     * Channels that are unselected, not found (-1) or at or beyond the total count fall back to
     * page 0 with no focus change. Otherwise the grid and indicator move to the page from
     * getPageByPosition, and focus follows only when isNeedFocusSelection is already set.
     */
    private fun scrollToSelection() {
        val selectedChannel = viewModel.getModel().getSelectedChannelItem()
        val position = viewModel.getChannelItemPosition(selectedChannel)
        val adapter = parentGridAdapter ?: return
        if (position < adapter.getTotalCountOfChannelItems() && position >= 0) {
            val page =
                getPageByPosition(position, 16)
            SPlog.d("StbTvFragment", "page1:" + page);
            parentGridRecycle?.scrollToPosition(page)
            pageIndicator?.selectPage(page)
            pageIndicator?.showPageIndicator()

            if (isNeedFocusSelection) {
                selectedChannel?.let { focusSelectedChannel(it, page) }
            } else {
                isNeedFocusSelection = true
            }
        } else {
            parentGridRecycle?.scrollToPosition(0)
            pageIndicator?.selectPage(0)
        }
    }

    /**
     * This returns true only when neither the grid nor the indicator has focus, the adapter is not
     * empty and the grid is visible. onKeyEvent uses it to page the grid from the top part.
     */
    private fun isGridNeedFocus(): Boolean {
        if (parentGridRecycle?.hasFocus() == false && pageIndicator?.hasFocus() == false &&
            parentGridAdapter?.itemCount ?: 0 > 0 && parentGridRecycle?.visibility == View.VISIBLE
        ) {
            return true
        }
        return false
    }

    /**
     * The work is posted so it runs after the layout triggered by scrollToPosition has bound the
     * page holder. If the holder is still not laid out, it is null and nothing is focused.
     */
    private fun focusSelectedChannel(channelItem: ChannelItem, page: Int) {
        parentGridRecycle?.post(object : Runnable {
            override fun run() {
                val holder = parentGridRecycle?.findViewHolderForAdapterPosition(page)
                SPlog.d("StbTvFragment", " postRunnable isFastScrollActivated " + isFastScrollActivated)
                holder?.itemView?.requestFocus()
                val channelItemHolder = holder as? TvLiveParentHolder
                channelItemHolder?.setSelectedItemFocused(channelItem)
            }
        })
    }

    /**
     * hideShimmer runs first so the grid is visible and scrolled to the selected page. The focused
     * indicator child's top and bottom form a zero-width rect at the right edge of the last
     * visible page. FocusFinder searches leftward from it for the channel nearest that height, and
     * the grid itself takes focus if none is found.
     */
    private fun simulateFocusChangingFromIndicatorToGrid() {
        val rect = Rect()
        fsnCancelTimer?.cancel()
        hideShimmer()

        val requireRoot = pageIndicator?.root
        if (requireRoot != null && requireRoot.hasFocus()) {
            val focusedChild: View? = requireRoot.focusedChild
            rect.bottom = focusedChild?.bottom ?: 0
            rect.top = focusedChild?.top ?: 0

            // The lookup is posted so the scroll done by hideShimmer has laid out the holder
            // before it is searched.
            parentGridRecycle?.post(object : Runnable {
                override fun run() {
                    var focusSearchItem: View? = null
                    val holder = parentGridRecycle?.findViewHolderForAdapterPosition(
                        parentGridRecycle?.getLastVisiblePosition() ?: -1
                    )
                    if (holder != null) {
                        rect.left = holder.itemView.right
                        rect.right = holder.itemView.right
                        focusSearchItem = FocusFinder.getInstance()
                            .findNextFocusFromRect(holder.itemView as ViewGroup, rect, View.FOCUS_LEFT)
                    }
                    if (focusSearchItem != null) {
                        focusSearchItem?.requestFocus()
                    } else {
                        parentGridRecycle?.requestFocus()
                    }
                    pageIndicator?.hideIndicator()
                }
            })
        } else {
            pageIndicator?.hideIndicator()
        }
    }

    /**
     * This cancels the hold timer and hides the shimmer before the keyboard opens.
     */
    private fun cancelShimmer() {
        fsnTimer?.cancel()
        shimmerContainer?.setVisibility(View.GONE)
    }

    /**
     * onKeyEvent uses this to decide whether a held up or down key may start the fsn timer.
     */
    private fun isShimmerNeeded(): Boolean {
        return ((parentGridRecycle?.hasFocus() == true) || pageIndicator?.hasFocus() == true
                && (parentGridAdapter?.getItemCount() ?: 0) > 0);
    }

    /**
     * This undoes fsnTimer's onFinish: it shows the grid, makes its children focusable again,
     * stops the shimmer and jumps to the indicator's selected page. Clearing isFastScrollActivated
     * last lets indicator selections scroll the grid again.
     */
    private fun hideShimmer() {
        isFsnCancelTimerRunning = false
        parentGridRecycle?.setVisibility(View.VISIBLE)
        parentGridRecycle?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        shimmerContainer?.setVisibility(View.GONE)
        shimmerContainer?.stopShimmer()
        val selectedPosition = pageIndicator?.selectedPage
        if (selectedPosition != null) {
            parentGridRecycle?.scrollToPosition(selectedPosition)
        }
        isFastScrollActivated = false
    }

    /**
     * Both top buttons share topItemKeyListener. The search button shows the current query as its
     * text.
     */
    private fun setUpSearch() {
        searchBtn?.setOnKeyListener(topItemKeyListener)
        searchBtn?.setOnClickListener(searchBtnClickListener)
        searchBtn?.setText(viewModel.getModel().searchString)
        setUpBigKeyboardListener()
    }

    private fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            // Submitting empty text only closes the keyboard. Otherwise the progress bar, button
            // text and header are updated, old pages are cleared, and the new query goes to the
            // view model. Invalidating the current data source makes the paged list reload with
            // that query.
            override fun onBigKeyboardSubmit(searchText: String) {
                if (searchText.isNotEmpty()) {
                    SPlog.d("Search", " Search: $searchText")
                    progressBarView?.setVisibility(View.VISIBLE)
                    searchBtn?.setText(searchText)
                    pageName?.text = resources.getString(
                        R.string.mobile_vod_search_search_result_header,
                        searchText
                    )
                    parentGridAdapter?.clearData()
                    viewModel.doSearch(searchText);
                    viewModel.linkSearchChannelPagingLiveData()?.value?.dataSource?.invalidate()
                    searchBtn?.requestFocus()
                }
                getKeyboardControl()?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                getKeyboardControl()?.hideKeyboard()
            }
        }
    }

    /**
     * A non-empty number asks the view model for that channel, and the answer arrives in
     * linkSingleChannelLiveData's observer. An empty entry just closes the panel.
     */
    private fun foundChannelByChannelNumber(number: String) {
        if (number.isNotEmpty()) {
            viewModel.refreshChannelByNumber(Integer.parseInt(number), false)
        } else {
            qcsSystem?.clearAndHideQuickChannelSelectionLayout()
        }
    }

    /**
     * Unlike scrollToSelection, this always focuses the channel and then closes the quick channel
     * panel.
     */
    private fun moveToChannel(channelItem: ChannelItem) {
        val position = viewModel.getChannelItemPosition(channelItem)
        val page = getPageByPosition(position, 16)
        parentGridRecycle?.scrollToPosition(page)
        focusSelectedChannel(channelItem, page)
        pageIndicator?.selectPage(page)
        pageIndicator?.showPageIndicator()
        qcsSystem?.clearAndHideQuickChannelSelectionLayout()
    }

    private fun setUpPageIndicator() {
        pageIndicator?.indicatorEventListener = onSelectedPageChanged
    }

    /**
     * This timer is started from onKeyEvent when up or down is held, and only onFinish does work.
     */
    private fun fsnTimer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {

        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                // The last page index is itemCount - 1. Fast scroll starts only when the selected
                // page is neither the first nor the last. With 5 pages it starts on page 2, but
                // not on 0 or 4, and never with one page, where the last index is 0.
                val itemCount: Int = if (parentGridAdapter != null) parentGridAdapter!!.itemCount - 1 else 0
                if (!(pageIndicator?.selectedPage == itemCount || (pageIndicator?.selectedPage == 0) || itemCount <= 0)) {
                    isFastScrollActivated = true
                    router?.hideNavigationBar()
                    parentGridRecycle?.setVisibility(View.GONE)
                    // Blocking descendant focus on the hidden grid leaves the indicator as the
                    // focus target, so held keys page through the indicator while the shimmer
                    // shows.
                    parentGridRecycle?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    shimmerContainer?.setVisibility(View.VISIBLE)
                    shimmerContainer?.startShimmer()
                    pageIndicator?.showPageIndicator()
                    pageIndicator?.requestFocusOnSelectedPage()
                }
            }
        }
    }

    /**
     * The ticks mark the timer as running for onKeyEvent's check. When it finishes, the grid is
     * restored from the shimmer.
     */
    private fun fsnCancelTimer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {

        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {
                isFsnCancelTimerRunning = true
            }

            override fun onFinish() {
                hideShimmer()
            }
        }
    }

    /**
     * Both timers are cancelled and their flags cleared, so neither callback touches the views
     * while the fragment is stopped. The adapter's position lambda is detached here too.
     */
    override fun onStop() {
        isSkipViewCreated = true
        fsnTimer?.cancel()
        isFsnTimerRunning = false
        isFsnCancelTimerRunning = false
        fsnCancelTimer?.cancel()
        parentGridAdapter?.getPurposePositionLambda = null
        pageIndicator?.hideIndicatorManually()
        super.onStop()
    }

    /**
     * Each resume scrolls the grid to the selected channel before the base class resumes.
     */
    override fun onResume() {
        if (isSkipViewCreated) {
            scrollToSelection()
        }
        super.onResume()
    }

    /**
     * The boundary callbacks are cleared so the view model cannot call into views that are being
     * destroyed. The adapter data and the panel listener are released with the view.
     */
    override fun onDestroyView() {
        viewModel.setSearchBoundaries(null, null)
        parentGridAdapter?.clearData()
        qcsSystem?.setEventListener(null)
        super.onDestroyView()
    }

    /**
     * The tv component is released after super.onDestroy, balancing the injection done in
     * onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity?.application as AppTordanor).subComponents.releaseTvComponent()
    }

}
