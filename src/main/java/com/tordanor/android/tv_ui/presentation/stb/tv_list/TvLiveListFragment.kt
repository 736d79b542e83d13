package com.tordanor.android.tv_ui.presentation.stb.tv_list

import android.graphics.Rect
import android.os.Bundle
import android.os.CountDownTimer
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import androidx.recyclerview.widget.RecyclerView

import com.google.android.flexbox.FlexboxLayout
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.checkOKBtn
import com.tordanor.android.base_ui.isValidKeyForNumberKeyboard
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.shimmer.ShimmerFrameLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.AtbQCSSystem
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.QCSEventListener
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.stb.buildFragmentContainer
import com.tordanor.android.tv_ui.presentation.stb.buildGridRecycleView
import com.tordanor.android.tv_ui.presentation.stb.buildNoChannelsView
import com.tordanor.android.tv_ui.presentation.stb.TvLiveViewModel
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.PageRecyclerView
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.TvLiveParentAdapter
import com.tordanor.android.tv_ui.presentation.stb.custom_grid.TvLiveParentHolder
import com.tordanor.android.tv_ui.presentation.stb.di.StbLiveFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.stb.tv_list.page_indicator.PageIndicator
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.android.tv_ui.presenter.di.LIveSubComponent

import javax.inject.Inject

import kotlinx.coroutines.cancelChildren

class TvLiveListFragment : StbBaseMvvmFragment<TvLiveViewModel>() {
    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.TV_LIST

    override fun provideViewModel(): TvLiveViewModel = ViewModelProvider(this, viewModelFactory).get(TvLiveViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_tv_fragment

    /**
     * Supplies the periodic time events observed in onViewCreated; injected in onCreate.
     */
    @Inject
    lateinit var globalTimer: GlobalTimer

    private lateinit var noChannelsView: TextView
    private lateinit var progressBarView: ProgressBar
    private lateinit var topMenuContainer: ConstraintLayout
    private lateinit var searchViewBtn: AppCompatImageButton
    private lateinit var fragmentContainer: FrameLayout
    private var parentLayout: FlexboxLayout? = null
    private var parentGridRecycle: PageRecyclerView? = null
    private var parentGridAdapter: TvLiveParentAdapter? = null
    private var searchText: TextView? = null
    private var pageName: AppCompatTextView? = null
    private var qcsSystem: AtbQCSSystem? = null
    /**
     * Assigned in initViews; it must be set before setUpPageIndicator runs and before any listener
     * that touches it fires.
     */
    internal lateinit var pageIndicator: PageIndicator
    /**
     * True until onViewCreated runs and true again after onStop, so onResume re-applies
     * scrollToSelection only when the fragment comes back without a fresh view; on first creation
     * the channel list observer does that scroll instead.
     */
    private var isSkipViewCreated = true
    private lateinit var handlerKeyLayout: HandlerKeyFrameLayout
    private var shimmerContainer: ShimmerFrameLayout? = null
    private var backButton: AppCompatImageButton? = null
    /**
     * Stops fsnTimer from restarting on every repeated key-down while an up or down key is held;
     * cleared on key-up and in onStop.
     */
    private var isFsnTimerRunning = false
    /**
     * Set by fsnCancelTimer's ticks so a later key-up does not restart it while it counts down;
     * cleared by hideShimmer, by the next key-down and in onStop.
     */
    private var isFsnCancelTimerRunning = false
    /**
     * True while the grid is hidden behind the shimmer; while it is set, indicator page changes do
     * not scroll the grid and the indicator keeps focus.
     */
    private var isFastScrollActivated = false
    /**
     * Time of the last accepted key-down on a channel view, used to drop key-downs that come less
     * than 150 ms after it; also refreshed while the grid is still scrolling.
     */
    private var lastFocusChangeTime = 0L

    /**
     * How long the navigation timer runs after the first key-down of a held up or down key before
     * fast scroll mode may start.
     */
    private val fastScrollNavigationDelay = 2500L
    /**
     * How long after the key is released in fast scroll mode the grid is restored.
     */
    private val fastScrollSwitchOffDelay = 2000L
    private val tickStepForChannelInput = 100L // tick step of the fast scroll timers

    /**
     * On every timer event, rebinds only the page at the first completely visible position, so
     * time-dependent content of the page on screen refreshes without notifying the whole adapter.
     */
    private val timerObserver = object : Observer<GlobalTimer.TimeEvent> {
        override fun onChanged(event: GlobalTimer.TimeEvent) {
            SPlog.d("NOTIFY", " epg time refresh ")
            val scrolledItem = parentGridRecycle?.getFirstCompleteVisiblePosition() ?: RecyclerView.NO_POSITION
            val itemView = parentGridRecycle?.findViewHolderForAdapterPosition(scrolledItem) as? TvLiveParentHolder
            val changedItems = parentGridAdapter?.getItemByPosition(scrolledItem)
            if (changedItems != null) {
                itemView?.bind(changedItems)
            }
        }
    }

    /**
     * Passes each new paged list to the adapter; kept as a field so it can be removed and attached
     * again when the category switches.
     */
    private var pagedListObserver: Observer<PagedList<ChannelItem>> = object : Observer<PagedList<ChannelItem>> {
        override fun onChanged(list: PagedList<ChannelItem>) {
            parentGridAdapter?.setPagedList(list)
        }
    }

    /**
     * Attached to the search button in the top menu. For key code 19 on key-down while the button
     * is focused, it shows the navigation bar and consumes the key. Key code 20 is consumed while
     * the grid container is not visible, so focus cannot leave the top menu for an empty area. Key
     * code 22 is always consumed, and every other key falls through to default handling.
     */
    private val topItemKeyListener = object : View.OnKeyListener {
        override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
            when {
                keyCode == 19 -> {
                    if (event.action == ACTION_DOWN) {
                        if (view.hasFocus()) {
                            router?.showNavigationBar()
                            return true
                        }
                    }
                }
                keyCode == 20 -> {
                    if (fragmentContainer.visibility != View.VISIBLE) return true
                }
                keyCode == 22 -> {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Sends every key the handler layout dispatches to onKeyEvent; its return value decides
     * whether the key is consumed.
     */
    private var tvKeyListener: HandlerKeyFrameLayout.OnDispatchKeyListener = object : HandlerKeyFrameLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            val keycode = event.keyCode
            return onKeyEvent(event, keycode)
        }
    }

    /**
     * Asks the view model for the main screen; the router move itself happens in the global state
     * listener set in onViewCreated.
     */
    private var onBackClickListener: View.OnClickListener = View.OnClickListener {
        viewModel.moveOnTvMainScreen()
    }

    /**
     * Given to the adapter to ask which position to select: the selected channel's position, or 0
     * when no channel is selected or its position is negative (for example -1 becomes 0). It is
     * nullable because onStop detaches it by passing null.
     */
    private var getPurposePositionLambda: (() -> (Int))? = {
        val selectedChannelItem = viewModel.model.selectedChannelItem
        var selectPosition = if (selectedChannelItem != null) viewModel.getChannelItemPosition(selectedChannelItem) else 0
        if (selectPosition < 0) selectPosition = 0
        selectPosition
    }

    /**
     * A click opens the player through the view model; the router move happens in the global state
     * listener.
     */
    private var tvGridItemClickListener: (ChannelItem) -> Unit = { viewModel.moveOnTvPlayer(it) }

    /**
     * While the grid moves, the indicator is shown. Once scrolling is idle, the indicator's
     * current page is refreshed from the first visible adapter position, which is the page now on
     * screen.
     */
    private var onParentRecyclerViewScroll = object : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                val positionEnd = (recyclerView as PageRecyclerView).getFirstVisiblePosition()
                pageIndicator.refreshCurrentPage(positionEnd)
            } else {
                pageIndicator.showPageIndicator()
            }
        }
    }

    /**
     * Handles keys on single channel views inside a page. Returning false leaves the key to normal
     * focus search inside the page; returning true means this listener has paged or moved focus
     * itself.
     */
    private var onChannelItemKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {

            // While the grid is still scrolling, every key is swallowed and the timestamp reset,
            // so focus does not land on a view that is about to move off screen.
            if (parentGridRecycle?.scrollState != RecyclerView.SCROLL_STATE_IDLE) {
                lastFocusChangeTime = System.currentTimeMillis()
                return true
            }

            var handled = false
            if (event.action == ACTION_DOWN) {
                // Key-down debounce: if the last accepted key-down was at 1000 ms, one at 1100 ms
                // is dropped (100 < 150), while one at 1200 ms is accepted and becomes the new
                // reference.
                if (System.currentTimeMillis() - lastFocusChangeTime < 150) return true
                else lastFocusChangeTime = System.currentTimeMillis()
            }

            when {
                // Right moves focus to the page indicator when the focused view is the last in its
                // group of four or its next sibling is hidden. Child indexes 3, 7 or 11 give
                // (index + 1) % 4 == 0; at index 5 with a hidden sibling at 6, the second
                // condition applies. The key is consumed in both cases, but the indicator only
                // takes focus when there is more than one page and the grid holds focus.
                keyCode == KeyEvent.KEYCODE_DPAD_RIGHT -> {
                    if (event.action == ACTION_UP) return true
                    val parent = v?.parent as? ViewGroup
                    val currentIndex = parent?.indexOfChild(v)
                    val childCount = parent?.childCount ?: 0
                    // True only when a sibling exists after the current view and is visible; a
                    // missing parent or the last child gives false.
                    val isNextVisible = if (currentIndex?.plus(1) != null && childCount > currentIndex.plus(1)) parent?.get(currentIndex.plus(1))?.visibility == View.VISIBLE else false
                    if ((currentIndex != null && (currentIndex + 1) % 4 == 0) || !isNextVisible) {
                        if (parentGridAdapter!!.itemCount > 1 && parentGridRecycle?.hasFocus() == true) {
                            pageIndicator.showPageIndicator()
                            pageIndicator.requestFocusOnSelectedPage()
                        }
                        handled = true
                    }
                }
            }

            when {
                // Channel keys page without checking focus inside the page and set the full-rect
                // flag before scrolling. The paging result is discarded, so handled stays false
                // for these keys.
                keyCode == KeyEvent.KEYCODE_CHANNEL_UP -> {
                    if (event.action == ACTION_UP) return true
                    parentGridRecycle?.direction = View.FOCUS_UP
                    parentGridRecycle?.needUseFullRect = true
                    switchPageSmoothTypePageUp()
                }
                keyCode == KeyEvent.KEYCODE_DPAD_UP -> {
                    if (event.action == ACTION_UP) return true
                    parentGridRecycle?.direction = View.FOCUS_UP
                    // The page at the last completely visible position is the one on screen; it
                    // decides whether the next focus in this direction stays inside that page.
                    val lastHolder = parentGridRecycle?.findViewHolderForAdapterPosition(parentGridRecycle?.getLastCompleteVisiblePosition() ?: RecyclerView.NO_POSITION) as? TvLiveParentHolder
                    when {
                        // Focus can move up within the same page, so default focus search handles
                        // it.
                        lastHolder != null && lastHolder.isNextFocusInSamePage(View.FOCUS_UP) -> {
                            handled = false
                        }
                        // This is the first page and there is nothing above inside it, so focus
                        // goes to the top menu.
                        parentGridRecycle?.getLastCompleteVisiblePosition() == 0 -> {
                            topMenuContainer.requestFocus()
                            handled = true
                        }
                        else -> {
                            // Otherwise the grid scrolls to the previous page; when there is none,
                            // the call returns false and the key goes to default handling.
                            handled = switchPageSmoothTypePageUp()
                        }
                    }
                }
                keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                    if (event.action == ACTION_UP) return true
                    parentGridRecycle?.direction = View.FOCUS_DOWN
                    parentGridRecycle?.needUseFullRect = true
                    switchPageSmoothTypePageDown()
                }
                keyCode == KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (event.action == ACTION_UP) return true
                    parentGridRecycle?.direction = View.FOCUS_DOWN
                    val lastHolder = parentGridRecycle?.findViewHolderForAdapterPosition(parentGridRecycle?.getLastCompleteVisiblePosition() ?: RecyclerView.NO_POSITION) as? TvLiveParentHolder
                    when {
                        // Down inside the same page is left to default focus search.
                        lastHolder != null && lastHolder.isNextFocusInSamePage(View.FOCUS_DOWN) -> {
                            handled = false
                        }
                        else -> {
                            // On the last page (adapter position itemCount - 1) the key is
                            // consumed so focus cannot leave the grid; otherwise the grid scrolls
                            // to the next page, and that call always returns true.
                            handled = if (lastHolder != null && lastHolder.adapterPosition == parentGridAdapter!!.itemCount - 1) {
                                true
                            } else {
                                switchPageSmoothTypePageDown()
                            }
                        }
                    }
                }
            }
            return handled
        }
    }

    /**
     * Passed to the view model in onViewCreated and cleared in onDestroyView, because the
     * callbacks they wrap change this fragment's views.
     */
    private var onBoundaryLambda: (ChannelItem) -> Unit = {
        onBoundaryCallBack(it)
    }

    private var onBoundaryZeroLambda: () -> Unit = {
        onBoundaryCallbackZeroItems()
    }

    /**
     * Hides the indicator and the shimmer before opening the on-screen keyboard, filled in with
     * the current search string or with an empty string when there is none.
     */
    private val searchBtnClickListener = View.OnClickListener {
        pageIndicator.hideIndicatorManually()
        cancelShimmer()
        keyboardControl?.showKeyboard(onBigKeyboardListener, viewModel.model.searchString ?: "", CustomKeyboard.KeyBoardStyle.NORMAL, true, context?.getString(R.string.search_header)
                ?: "", false)
    }

    /**
     * Created in setUpBigKeyboardListener during onViewCreated, so it is set before the search
     * button can be clicked.
     */
    private lateinit var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener

    /**
     * When a page is selected, the grid scrolls to it unless fast scroll mode is on; in that mode
     * the grid is hidden, and hideShimmer later scrolls to the indicator's selected page.
     */
    private var onSelectedPageChanged: PageIndicator.OnIndicatorEventListener = object : PageIndicator.OnIndicatorEventListener {
        override fun onSelectedPage(page: Int) {
            if (!isFastScrollActivated) {
                SPlog.d("StbTvFragment", "page:$page")
                parentGridRecycle?.scrollToPosition(page)
            }
        }

        // In fast scroll mode the indicator is asked to plan a later hide instead of hiding now;
        // otherwise focus goes back to the grid.
        override fun onHideEvent() {
            if (isFastScrollActivated) {
                pageIndicator.planHide()
            } else {
                simulateFocusChangingFromIndicatorToGrid()
            }
        }
    }

    /**
     * Order matters here: the boundary callbacks are set before initMainData, the grid is built
     * before initViews adds it to the container, and the indicator listener is set after initViews
     * assigns pageIndicator. The timers are only created further down, so until then onKeyEvent's
     * null-aware timer calls do nothing.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isSkipViewCreated = false

        parentLayout = view.findViewById(R.id.stb_tv_fragment_flexbox)
        shimmerContainer = view.findViewById<View>(R.id.shimmer_layout) as ShimmerFrameLayout

        viewModel.setBoundaryValues(onBoundaryLambda, onBoundaryZeroLambda)
        viewModel.initMainData()
        viewModel.setGlobalTvState(TvModel.GlobalTvModelState.LIST)
        setUpParentGridRecycle()
        initViews(view)
        pageName?.text = viewModel.model.selectedCategory?.showedName(
                allCategoryName = view.context.getString(R.string.all_category_caption),
                otherCategoryName = view.context.getString(R.string.others_category_caption))
        setUpPageIndicator()
        setUpBigKeyboardListener()
        // Reacts to the view model's global TV state. Player and search push TV_LIST as the
        // previous state before moving, while the main screen pops the last state instead; each
        // branch calls setGoingAnotherFeature(false) before the router move.
        viewModel.setGlobalViewStateListener(object : LivePresenterImpl.OnChangeGlobalTvScreen {
            override fun onChangeGlobalTvScreen(tvModel: TvModel) {
                if (tvModel.globalTvState is TvModel.GlobalTvModelState.PLAYER) {
                    setGoingAnotherFeature(false)
                    viewModel.addPreviousGlobalLiveState(NavigationItems.TV_LIST)
                    router?.moveTo(NavigationItems.TV_PLAYER, false)
                }

                if (tvModel.globalTvState is TvModel.GlobalTvModelState.SEARCH) {
                    setGoingAnotherFeature(false)
                    viewModel.addPreviousGlobalLiveState(NavigationItems.TV_LIST)
                    router?.moveTo(NavigationItems.TV_SEARCH, false)
                }

                if (tvModel.globalTvState is TvModel.GlobalTvModelState.MAIN_SCREEN) {
                    setGoingAnotherFeature(false)
                    viewModel.removeLastStateItemFromStack()
                    router?.moveTo(NavigationItems.LIVE_MAIN_SCREEN, false)
                }
            }
        })
        // Bound to the view lifecycle, so time events stop when the view is destroyed.
        globalTimer.provideTimerObserver().observe(viewLifecycleOwner, timerObserver)

        // Both timers tick every tickStepForChannelInput, but only the cancel timer does anything
        // on a tick.
        fsnTimer = fsnTimer(fastScrollNavigationDelay, tickStepForChannelInput)
        fsnCancelTimer = fsnCancelTimer(fastScrollSwitchOffDelay, tickStepForChannelInput)
        // Keeps the indicator drawn above the grid container added in initViews.
        pageIndicator.bringToFront()
        // The paged list is reset when the view model has no LiveData for it or when its current
        // list is detached: clearChannelsData(false) and then invalidateDataSource, so a fresh
        // list reaches the observer attached in startObserve.
        if (viewModel.linkChannelItemsPagingList() != null) {
            if (viewModel.linkChannelItemsPagingList()?.value != null && viewModel.linkChannelItemsPagingList()!!.value!!.isDetached) {
                viewModel.clearChannelsData(false)
                viewModel.invalidateDataSource()
            }
        } else {
            viewModel.clearChannelsData(false)
            viewModel.invalidateDataSource()
        }
        startObserve()
    }

    /**
     * Looks up the top menu, indicator, quick channel selection and key handler views, and builds
     * the container that stacks the grid, progress bar and empty-state view. parentGridRecycle
     * must already exist, since it is added to the container here.
     */
    private fun initViews(view: View) {
        topMenuContainer = view.findViewById(R.id.tv_live_list_fragment_top_menu_container)

        pageName = view.findViewById(R.id.tv_live_list_fragment_page_name)
        backButton = view.findViewById(R.id.tv_live_list_fragment_back_button)
        backButton?.setOnClickListener(onBackClickListener)

        // context!! relies on the fragment being attached, which it is while onViewCreated runs.
        fragmentContainer = buildFragmentContainer(context!!)
        noChannelsView = buildNoChannelsView(context!!)
        progressBarView = layoutInflater.inflate(R.layout.stb_progress_bar_layout, fragmentContainer, false) as ProgressBar

        pageIndicator = view.findViewById(R.id.stb_tv_page_indicator)

        parentLayout?.addView(fragmentContainer)
        parentLayout?.setClipToOutline(false)

        fragmentContainer.addView(parentGridRecycle)
        fragmentContainer.addView(progressBarView)
        fragmentContainer.addView(noChannelsView)

        searchText = view.findViewById(R.id.stb_tv_top_tv_menu_search_text)

        searchViewBtn = view.findViewById(R.id.stb_tv_top_tv_menu_search_btn)
        searchViewBtn.setOnKeyListener(topItemKeyListener)
        searchViewBtn.setOnClickListener(searchBtnClickListener)
        qcsSystem = view.findViewById(R.id.quick_channel_selection_container)
        qcsSystem?.setEventListener(qcsEventListener)

        handlerKeyLayout = view.findViewById(R.id.stb_tv_handler_key)
        // From here on, every key the layout dispatches goes to onKeyEvent.
        handlerKeyLayout.setGlobalFragmentDispatchKeyListener(tvKeyListener)
    }

    /**
     * Sets up three observers tied to the view lifecycle: the full channel list, the paged list,
     * and the result of a channel-number lookup.
     */
    private fun startObserve() {
        viewModel.linkTvChannelsLiveData().observe(viewLifecycleOwner, object : Observer<List<ChannelItem>?> {
            override fun onChanged(list: List<ChannelItem>?) {
                list?.let {
                    // An empty list leaves the progress bar and grid as they are; the empty state
                    // is shown by onBoundaryCallbackZeroItems.
                    if (it.isNotEmpty()) {
                        progressBarView.visibility = View.GONE
                        parentGridRecycle?.visibility = View.VISIBLE
                    }

                    // Each adapter item is one page of tvPageSize channels, and the indicator
                    // counts pages with the same size, so adapter positions and indicator pages
                    // match.
                    parentGridAdapter?.setItems(splitListByPages(it, viewModel.model.tvPageSize))
                    pageIndicator.refreshPagesCount(list.size, viewModel.model.tvPageSize)
                    scrollToSelection()
                }
            }
        })

        viewModel.linkChannelItemsPagingList()?.observe(viewLifecycleOwner, pagedListObserver)

        // Result of a quick channel selection lookup; null means no channel matched the typed
        // number.
        viewModel.linkSingleChannelLiveData().observe(viewLifecycleOwner, object : Observer<Pair<TvCategory?, ChannelItem>?> {
            override fun onChanged(pair: Pair<TvCategory?, ChannelItem>?) {
                when {
                    pair == null -> {
                        qcsSystem?.failedActionForFoundChannelForQCS()
                    }
                    else -> {
                        viewModel.saveLatestChannelId(pair.second.id)
                        pair.first?.let { newCategory ->
                            when {
                                // The found channel belongs to another category, or no category is
                                // selected.
                                viewModel.model.selectedCategory == null || viewModel.model.selectedCategory?.id != newCategory.id -> {
                                    // A category of at most 36 channels becomes the selected
                                    // category with the channel selected, and the screen returns
                                    // to the main live screen. A larger one is switched in place:
                                    // the adapter is cleared, the title updated and the paged list
                                    // reloaded.
                                    when (viewModel.getCategorySize(newCategory) <= 36) {
                                        true -> {
                                            viewModel.setSelectedCategory(newCategory)
                                            viewModel.setSelectedChannel(pair.second)
                                            viewModel.moveOnTvMainScreen()
                                        }
                                        false -> {
                                            parentGridAdapter?.clearData()
                                            viewModel.switchCategory(newCategory)
                                            pageName?.let { nameView ->
                                                nameView.text = viewModel.model.selectedCategory?.showedName(
                                                        allCategoryName = nameView.context.getString(R.string.all_category_caption),
                                                        otherCategoryName = nameView.context.getString(R.string.others_category_caption))
                                            }
                                            // The observer is removed and attached again around
                                            // invalidateDataSource, reading the LiveData from the
                                            // view model each time so it follows whatever instance
                                            // the view model returns after switchCategory.
                                            viewModel.linkChannelItemsPagingList()?.removeObservers(viewLifecycleOwner)
                                            viewModel.invalidateDataSource()
                                            viewModel.linkChannelItemsPagingList()?.observe(viewLifecycleOwner, pagedListObserver)
                                            qcsSystem?.clearAndHideQuickChannelSelectionLayout()
                                        }
                                    }
                                }
                                else -> {
                                    // The channel is in the current category, so the grid only
                                    // scrolls and focuses; nothing is reloaded.
                                    moveToChannel(pair.second)
                                }
                            }
                        }
                                ?: run {
                                    // A result without a category also just moves to the channel.
                                    moveToChannel(pair.second)
                                }
                        // Hides the quick selection layout on every non-null result, including the
                        // branches that leave this screen.
                        qcsSystem?.clearAndHideQuickChannelSelectionLayout()
                    }
                }
            }
        })
    }

    /**
     * Turns the channel's list position into a page using a page size of 16, scrolls the grid
     * there, focuses the channel once the page is laid out and syncs the indicator.
     */
    private fun moveToChannel(channelItem: ChannelItem) {
        val selectedPosition = getPageByPosition(viewModel.getChannelItemPosition(channelItem), 16)
        parentGridRecycle?.scrollToPosition(selectedPosition)
        focusSelectedChannel(channelItem, selectedPosition)
        pageIndicator.selectPage(selectedPosition)
        pageIndicator.showPageIndicator()
        qcsSystem?.clearAndHideQuickChannelSelectionLayout()
    }

    /**
     * Gives focus back to the grid from the indicator and leaves fast scroll mode. The search
     * rectangle takes the vertical bounds of the focused indicator button and a zero-width strip
     * at the right edge of the last visible page, so FocusFinder searching leftwards picks the
     * item in that page nearest the button's row. The work is posted so it runs after
     * hideShimmer's scroll and visibility change are laid out; without a holder or a match, the
     * grid itself takes focus.
     */
    private fun simulateFocusChangingFromIndicatorToGrid() {
        val rect = Rect()
        fsnCancelTimer?.cancel()
        hideShimmer()
        if (pageIndicator.root.hasFocus()) {
            val buttonFocused = pageIndicator.root.focusedChild
            rect.bottom = buttonFocused.bottom
            rect.top = buttonFocused.top
            parentGridRecycle?.post({
                val itemView = parentGridRecycle?.run { findViewHolderForAdapterPosition(getLastVisiblePosition()) }
                val nextFocus = if (itemView != null) {
                    rect.left = itemView.itemView.right
                    rect.right = itemView.itemView.right
                    FocusFinder.getInstance().findNextFocusFromRect(itemView.itemView as ViewGroup, rect, View.FOCUS_LEFT)

                } else null
                if (nextFocus != null) {
                    nextFocus.requestFocus()
                } else parentGridRecycle?.requestFocus()

                pageIndicator.hideIndicator()
            })

        } else {
            pageIndicator.hideIndicator()
        }
    }

    /**
     * Scrolls to the page before the last visible one: with last visible position 3 it scrolls to
     * 2 and returns true. At 0, or at -1 when there is no grid, it only makes sure the grid holds
     * focus and returns false, so the caller falls back to default focus handling. It also hides
     * the navigation bar when the fragment view does not hold focus.
     */
    private fun switchPageSmoothTypePageUp(): Boolean {
        view?.let { if (!it.hasFocus()) router?.hideNavigationBar() }
        val lastVisibleItem = parentGridRecycle?.getLastVisiblePosition() ?: -1
        return when {
            lastVisibleItem > 0 -> {
                parentGridRecycle?.smoothScrollToPosition(lastVisibleItem - 1)
                true
            }
            else -> {
                parentGridRecycle?.run { if (!hasFocus()) requestFocus() }
                false
            }
        }
    }

    /**
     * Scrolls to the page after the first visible one: first visible 2 with five pages scrolls to
     * 3. It always returns true, so callers treat the key as consumed, and it needs a non-null
     * adapter.
     */
    private fun switchPageSmoothTypePageDown(): Boolean {
        view?.let { if (!it.hasFocus()) router?.hideNavigationBar() }
        val firstVisibleItem = parentGridRecycle?.getFirstVisiblePosition() ?: -1
        if (firstVisibleItem < parentGridAdapter!!.itemCount - 1) {
            parentGridRecycle?.smoothScrollToPosition(firstVisibleItem + 1)
        }
        return true
    }

    /**
     * Main key handler for the fragment, fed by both the key handler layout and the router. The
     * checks run in a fixed order, and returning true consumes the key.
     */
    private fun onKeyEvent(event: KeyEvent, keyCode: Int): Boolean {
        // While the quick selection layout is visible, only digit keys, OK and back get through;
        // every other key is swallowed.
        if (qcsSystem?.visibility == View.VISIBLE) {
            if (!keyCode.isValidKeyForNumberKeyboard() && !keyCode.checkOKBtn() && keyCode != KeyEvent.KEYCODE_BACK) return true
        }

        // The vertical paging keys drive the fast scroll timers.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_CHANNEL_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_DOWN) {
            val isShimmerNeeded = isShimmerNeeded()
            val action = event.action
            if (action == ACTION_DOWN) {
                // shimmer direction: 1 while moving up, 3 while moving down
                if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_CHANNEL_UP)
                    shimmerContainer?.setShimmerDirection(1)
                else
                    shimmerContainer?.setShimmerDirection(3)

                // A new key-down cancels a pending restore of the grid, so holding or repeatedly
                // pressing a key keeps fast scroll mode on.
                fsnCancelTimer?.cancel()
                isFsnCancelTimerRunning = false
                // The navigation timer starts once per press-and-hold, and only when the grid or a
                // non-empty indicator holds focus. Key-up cancels it, so it only finishes when the
                // key stays held for fastScrollNavigationDelay.
                if (!isFsnTimerRunning && isShimmerNeeded) {
                    SPlog.d("FSN", "FSN timer start")
                    fsnTimer?.start()
                    isFsnTimerRunning = true
                }
                // When neither the grid nor the indicator holds focus, the channel keys still page
                // the grid here, because no channel view has focus to receive them.
                if (isGridNeedFocus()) {
                    when (keyCode) {
                        KeyEvent.KEYCODE_CHANNEL_DOWN -> {
                            parentGridRecycle?.direction = View.FOCUS_DOWN
                            parentGridRecycle?.needUseFullRect = true
                            switchPageSmoothTypePageDown()
                        }
                        KeyEvent.KEYCODE_CHANNEL_UP -> {
                            parentGridRecycle?.direction = View.FOCUS_UP
                            parentGridRecycle?.needUseFullRect = true
                            switchPageSmoothTypePageUp()
                        }
                    }
                }
                // Key-down returns false, leaving the key unconsumed for further handling.
                return false
            } else {
                // Key-up stops the navigation timer. If the grid is gone, fast scroll mode is on
                // and the restore timer starts unless it is already ticking. Key-up then falls
                // through to the checks below.
                fsnTimer?.cancel()
                isFsnTimerRunning = false

                if (!isFsnCancelTimerRunning && parentGridRecycle?.visibility == View.GONE) {
                    SPlog.d("FSN", "FSN timer cancel start")
                    fsnCancelTimer?.start()
                }
            }
        }

        // Back with quick selection open closes it on both key-down and key-up. Otherwise key-down
        // is swallowed and the action runs on key-up: focus outside the top menu jumps to the
        // search button, and focus inside the top menu leaves for the main screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return when {
                qcsSystem?.visibility == View.VISIBLE -> {
                    qcsSystem?.clearAndHideQuickChannelSelectionLayout()
                    true
                }
                !topMenuContainer.hasFocus() -> {
                    if (event.action == ACTION_DOWN) return true
                    searchViewBtn.requestFocus()
                    true
                }
                else -> {
                    if (event.action == ACTION_DOWN) return true
                    viewModel.moveOnTvMainScreen()
                    true
                }
            }
        }

        // Left on the indicator gives focus back to the grid, except in fast scroll mode, where
        // the key is swallowed so focus stays on the indicator. Key-up is always consumed.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (event.action == ACTION_UP) return true
            if (isFastScrollActivated) {
                if (pageIndicator.hasFocus()) {
                    return true
                }
            }
            if (pageIndicator.hasFocus()) {
                simulateFocusChangingFromIndicatorToGrid()
                return true
            }
        }

        // Center on the indicator acts on key-up: it hides the indicator and gives focus back to
        // the grid.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (pageIndicator.hasFocus()) {
                if (event.action == ACTION_UP) return true
                pageIndicator.hideIndicatorManually()
                simulateFocusChangingFromIndicatorToGrid()
                return true
            }
        }

        // While the grid scrolls, all remaining keys are swallowed.
        if (parentGridRecycle?.scrollState != RecyclerView.SCROLL_STATE_IDLE) return true
        // Digits act on key-up: the quick selection layout is shown and receives the event. Delete
        // is ignored unless the layout is already open. This branch does not return, so the key
        // also reaches the OK check and then returns false.
        if (keyCode.isValidKeyForNumberKeyboard()) {
            if (event.action == ACTION_DOWN) return true
            if (qcsSystem?.visibility != View.VISIBLE && keyCode == KeyEvent.KEYCODE_DEL) return true
            qcsSystem?.showQuickChannelSelectionLayout()
            qcsSystem?.onKeyEvent(event)
        }

        // OK while quick selection is open stops its timer on key-up; key-down is swallowed.
        if (keyCode.checkOKBtn()) {
            if (qcsSystem?.visibility == View.VISIBLE) {
                if (event.action == ACTION_DOWN) return true
                if (qcsSystem?.visibility == View.VISIBLE) {
                    qcsSystem?.stopTimer()
                    return true
                }
            }
        }
        return false
    }

    /**
     * Builds the adapter and the grid; it must run before initViews, which adds the grid to the
     * container.
     */
    private fun setUpParentGridRecycle() {
        parentGridAdapter = TvLiveParentAdapter(tvGridItemClickListener, onChannelItemKeyListener)
        parentGridAdapter?.getPurposePositionLambda = getPurposePositionLambda
        parentGridRecycle = buildGridRecycleView(context!!, parentGridAdapter!!)
        parentGridRecycle?.addOnScrollListener(onParentRecyclerViewScroll)
    }

    /**
     * Scrolls to the page of the selected channel. A position inside [0, total channel count)
     * selects that page, shows the indicator and focuses the channel. A negative or out-of-range
     * position falls back to page 0 without showing the indicator or moving focus.
     */
    private fun scrollToSelection() {
        val selected = viewModel.model.selectedChannelItem
        val foundPosition = viewModel.getChannelItemPosition(selected)
        parentGridAdapter?.let { parAdapter ->
            when {
                foundPosition < parAdapter.getTotalCountOfChannelItems() && foundPosition >= 0 -> {
                    val pageIndicatorNumber = getPageByPosition(foundPosition, 16)
                    SPlog.d("StbTvFragment", "page1:$pageIndicatorNumber")
                    parentGridRecycle?.scrollToPosition(pageIndicatorNumber)
                    pageIndicator.selectPage(pageIndicatorNumber)
                    pageIndicator.showPageIndicator()
                    selected?.let { focusSelectedChannel(it, pageIndicatorNumber) }
                }
                else -> {
                    parentGridRecycle?.scrollToPosition(0)
                    pageIndicator.selectPage(0)
                }
            }
        }
    }

    /**
     * Posted so it runs after the scroll to the page is laid out, since the holder for the page
     * may not exist before that. Focus goes to the page view first, and then the holder is handed
     * the channel to focus.
     */
    private fun focusSelectedChannel(channelItem: ChannelItem, page: Int) {
        parentGridRecycle?.post {
            val holderForSelection = parentGridRecycle?.findViewHolderForAdapterPosition(page)
            SPlog.d("StbTvFragment", " postRunnable isFastScrollActivated $isFastScrollActivated")
            holderForSelection?.itemView?.requestFocus()

            val viewHolder = holderForSelection as? TvLiveParentHolder
            viewHolder?.setSelectedItemFocused(channelItem)
        }
    }

    /**
     * True only when neither the grid nor the indicator holds focus, the adapter has at least one
     * page and the grid is visible.
     */
    private fun isGridNeedFocus(): Boolean {
        return if (parentGridRecycle?.hasFocus() == false && !pageIndicator.hasFocus()) if (parentGridAdapter != null && parentGridAdapter!!.itemCount > 0 && parentGridRecycle?.visibility == View.VISIBLE) true else false else false
    }

    /**
     * Called when data arrives. It switches from the progress bar or empty state to the grid and
     * tells quick selection how many channels the selected category has, or 0 when none is
     * selected.
     */
    private fun onBoundaryCallBack(itemAtFront: ChannelItem?) {
        progressBarView.visibility = View.GONE
        noChannelsView.visibility = View.GONE
        parentGridRecycle?.visibility = View.VISIBLE
        qcsSystem?.setCategorySize(viewModel.model.selectedCategory?.let { viewModel.getCategorySize(it) } ?: 0)
    }

    /**
     * Called when the source has no items. It hides the grid but keeps its space (INVISIBLE),
     * shows the empty message, and moves focus to the search button unless the top menu already
     * holds it. A non-empty search string picks the no-results text and icon; otherwise the
     * no-channels ones are used.
     */
    private fun onBoundaryCallbackZeroItems() {
        progressBarView.visibility = View.GONE
        parentGridRecycle?.visibility = View.INVISIBLE
        qcsSystem?.setCategorySize(0)
        if (viewModel.model.searchString.isNullOrEmpty().not()) {
            noChannelsView.text = getString(R.string.no_results)
            noChannelsView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context?.getDrawable(R.drawable.ic_icon_search_no_content), null, null)
        } else {
            noChannelsView.text = getString(R.string.no_channels)
            noChannelsView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context?.getDrawable(R.drawable.ic_icon_tv_no_content), null, null)
        }
        noChannelsView.visibility = View.VISIBLE
        if (!topMenuContainer.hasFocus()) {
            searchViewBtn.requestFocus()
        }
    }

    /**
     * A non-empty submit clears channel data, starts the search and moves to the search screen. An
     * empty submit or a cancel only hides the keyboard.
     */
    private fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            override fun onBigKeyboardSubmit(s: String) {
                if (s.isNotEmpty() == true) {
                    SPlog.d("Search", " Search: $s")
                    viewModel.clearChannelsData(true)
                    viewModel.doSearch(s)
                    viewModel.moveOnTvSearch()
                }
                keyboardControl?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                keyboardControl?.hideKeyboard()
            }
        }
    }

    /**
     * Stops the navigation timer and hides the shimmer without touching grid visibility or the
     * flags.
     */
    private fun cancelShimmer() {
        fsnTimer?.cancel()
        shimmerContainer?.visibility = View.GONE
    }

    /**
     * Fast scroll may only start from the grid, or from the indicator when there is at least one
     * page.
     */
    private fun isShimmerNeeded(): Boolean {
        if (parentGridRecycle?.hasFocus() == true) return true
        if (pageIndicator.hasFocus() && parentGridAdapter != null && (parentGridAdapter?.itemCount ?: 0) > 0) return true
        return false
    }

    /**
     * Leaves fast scroll mode by undoing fsnTimer's onFinish step for step, then scrolls the grid
     * to the page picked on the indicator in the meantime.
     */
    private fun hideShimmer() {
        isFsnCancelTimerRunning = false
        parentGridRecycle?.visibility = View.VISIBLE
        parentGridRecycle?.descendantFocusability = ViewGroup.FOCUS_AFTER_DESCENDANTS
        shimmerContainer?.visibility = View.GONE
        shimmerContainer?.stopShimmer()
        parentGridRecycle?.scrollToPosition(pageIndicator.selectedPage)
        isFastScrollActivated = false
    }

    private fun setUpPageIndicator() {
        pageIndicator.indicatorEventListener = onSelectedPageChanged
    }

    /**
     * When it finishes, fast scroll mode starts only if there are at least two pages and the
     * indicator's selected page is neither the first nor the last. With five pages, lastPage is 4,
     * so selected pages 1 to 3 qualify. The grid is then hidden with its descendants blocked from
     * focus, the shimmer starts and focus moves to the indicator, which takes over paging.
     */
    private fun fsnTimer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            override fun onTick(millisUntilFinished: Long) {}
            override fun onFinish() {
                val lastPage = if (parentGridAdapter != null) parentGridAdapter!!.itemCount - 1 else 0
                if (pageIndicator.selectedPage != lastPage && pageIndicator.selectedPage != 0 && lastPage > 0) {
                    isFastScrollActivated = true
                    router?.hideNavigationBar()
                    parentGridRecycle?.visibility = View.GONE
                    parentGridRecycle?.descendantFocusability = ViewGroup.FOCUS_BLOCK_DESCENDANTS
                    shimmerContainer?.visibility = View.VISIBLE
                    shimmerContainer?.startShimmer()
                    pageIndicator.showPageIndicator()
                    pageIndicator.requestFocusOnSelectedPage()
                }
            }
        }
    }

    /**
     * Each tick marks the timer as running; on finish it calls hideShimmer, which clears that mark
     * and restores the grid.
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
     * When quick selection's input timer finishes, the typed number is looked up.
     */
    private var qcsEventListener = object : QCSEventListener {
        override fun onFinishTimer(number: String) {
            moveToByChannelNumber(number)
        }
    }

    /**
     * A non-empty number must parse as an Int and is sent to the view model, whose answer arrives
     * in the single channel observer; an empty one just closes quick selection.
     */
    private fun moveToByChannelNumber(number: CharSequence) {
        when {
            number.isNotEmpty() -> {
                viewModel.refreshChannelByNumber((number.toString()).toInt(), false)
            }
            else -> {
                qcsSystem?.clearAndHideQuickChannelSelectionLayout()
            }
        }
    }

    /**
     * Created in onViewCreated and null before that.
     */
    private var fsnTimer: CountDownTimer? = null
    private var fsnCancelTimer: CountDownTimer? = null

    /**
     * Lets the router send keys to onKeyEvent and ask which navigation item this fragment is.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
                this@TvLiveListFragment.onKeyEvent(event, keyCode)
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            // Runs before leaving for another feature: the view model switches to its stub
            // strategy, and the children of viewModelScope are cancelled but not the scope itself,
            // so the view model can still start work later.
            override fun onStopLogicForExternalMoving() {
                super.onStopLogicForExternalMoving()
                viewModel.setStubStrategy()
                viewModel.viewModelScope.coroutineContext.cancelChildren()
            }

            // Drops the remembered selection: default category, no selected channel and a latest
            // channel id of -1.
            override fun onResetLastSelectionLogic() {
                viewModel.resetCategoryToDefault()
                viewModel.clearSelectedChannel()
                viewModel.saveLatestChannelId(-1)
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Injection runs before super.onCreate, so injected fields are set before the base fragment's
     * own onCreate runs. The cast chain expects the application to be AppTordanor with these
     * sub-component types.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).getSubComponents().getTvComponent() as LIveSubComponent).provideStbComponent() as StbLiveFragmentSubComponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Stops both timers and resets their flags so no fast scroll step fires while stopped,
     * detaches the adapter's position lambda and hides the indicator. Setting isSkipViewCreated
     * makes the next onResume scroll to the selection again.
     */
    override fun onStop() {
        isSkipViewCreated = true
        fsnTimer?.cancel()
        isFsnTimerRunning = false
        isFsnCancelTimerRunning = false
        fsnCancelTimer?.cancel()
        parentGridAdapter?.getPurposePositionLambda = null
        pageIndicator.hideIndicatorManually()
        super.onStop()
    }

    /**
     * Scrolls to the selection only when resuming without a new view, then gives focus to the grid
     * container.
     */
    override fun onResume() {
        if (isSkipViewCreated) {
            scrollToSelection()
        }
        super.onResume()
        fragmentContainer.requestFocus()
    }

    /**
     * Clears the boundary callbacks first, because they change views that belong to this view. It
     * also empties the adapter and detaches the quick selection listener.
     */
    override fun onDestroyView() {
        viewModel.setBoundaryValues(null, null)
        parentGridAdapter?.clearData()
        qcsSystem?.setEventListener(null)
        super.onDestroyView()
    }

    /**
     * Releases the TV sub-component injected in onCreate, after the base onDestroy.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity?.application as AppTordanor).getSubComponents().releaseTvComponent()
    }
}
