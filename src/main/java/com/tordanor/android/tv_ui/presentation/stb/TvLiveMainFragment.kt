/*
 * Builds the set-top-box live TV home screen: one leanback row per TV category, each filled with
 * channel tiles, plus a search button and a quick channel-number entry overlay. Categories come
 * from the view model and become empty rows first. Channel pages are loaded lazily by the paging
 * adapter and poured into those rows. After that, the previous row and channel selection is
 * restored and the global timer starts refreshing EPG text on the rows around the focus.
 * Remote-control keys pass through one dispatch listener that routes digits, back and OK between
 * the overlay, the top bar and the navigation bar, and clicks or found channels hand off to the
 * player or full channel list through the view model.
 */
package com.tordanor.android.tv_ui.presentation.stb

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.KeyEvent.ACTION_DOWN
import android.view.KeyEvent.ACTION_UP
import android.view.KeyEvent.KEYCODE_BACK
import android.view.KeyEvent.KEYCODE_DPAD_DOWN
import android.view.KeyEvent.KEYCODE_DPAD_LEFT
import android.view.KeyEvent.KEYCODE_DPAD_RIGHT
import android.view.KeyEvent.KEYCODE_DPAD_UP
import android.view.View
import android.view.View.VISIBLE
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentContainerView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.TV_GROUP
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.LiveSeeAllItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.checkOKBtn
import com.tordanor.android.base_ui.isValidKeyForNumberKeyboard
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingAdapterForRowsLeanbackType
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.AtbQCSSystem
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.QCSEventListener
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.EmptyObjectPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.ListRowsFragment
import com.tordanor.android.base_ui.stb.base_lean_back.TvListRow
import com.tordanor.android.base_ui.stb.base_lean_back.TvListRowsFragmentPresenter
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.stb.di.StbLiveFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.stb.see_all.TvLiveSeeAllLeanPresenter
import com.tordanor.android.tv_ui.presentation.stb.tvlean.TvLiveGridItemPresenter
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.android.tv_ui.presenter.di.LIveSubComponent

import javax.inject.Inject

class TvLiveMainFragment : StbBaseMvvmFragment<TvLiveViewModel>() {

    /**
     * Created by setUpBigKeyboardListener; while it is null, pressing the search button does
     * nothing.
     */
    private var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener? = null

    private var noChannelsView: AppCompatTextView? = null
    private var progressBarView: ProgressBar? = null
    private var searchBtn: AppCompatImageButton? = null
    private var qcsSystem: AtbQCSSystem? = null

    /**
     * Rebuilt in setUpGridRows each time a category list arrives; the row click, EPG refresh and
     * data-filling code all index into it by row position.
     */
    private var rowsAdapter: SimplePagingAdapterForRowsLeanbackType? = null
    private var rowsPresenterSelector: ClassPresenterSelector? = null

    private var listRowsFragment: ListRowsFragment? = null
    private var fragmentContainer: FragmentContainerView? = null
    private var topPartContainer: ConstraintLayout? = null

    @Inject
    lateinit var globalTimer: GlobalTimer

    /**
     * On each timer tick, refreshes EPG text for at most three rows near the focused row instead
     * of every row. With more than three rows, the window is clamped to the ends: for 10 rows,
     * selection 0 refreshes 0, 1 and 2; selection 4 refreshes 3, 4 and 5; selection 9 refreshes 7,
     * 8 and 9. With fewer than three rows, the selected and last rows are refreshed. With no rows,
     * the last index is -1, which doInvalidateEpg rejects.
     */
    private val timerObserver = object : Observer<GlobalTimer.TimeEvent> {
        override fun onChanged(timeEvent: GlobalTimer.TimeEvent) {
            SPlog.d("NOTIFY", " epg time refresh ")

            val selectedPosition: Int = listRowsFragment?.selectedPosition ?: 0
            val adapterSize = rowsAdapter?.size() ?: 0

            if (adapterSize - 1 < 2) {
                doInvalidateEpg(selectedPosition)
                doInvalidateEpg(adapterSize - 1)
            } else if (selectedPosition == 0 && adapterSize - 1 >= 2) {
                doInvalidateEpg(selectedPosition)
                doInvalidateEpg(selectedPosition + 1)
                doInvalidateEpg(selectedPosition + 2)
            } else if (selectedPosition > 0 && adapterSize - 1 >= 2 && adapterSize - 1 != selectedPosition) {
                doInvalidateEpg(selectedPosition - 1)
                doInvalidateEpg(selectedPosition)
                doInvalidateEpg(selectedPosition + 1)
            } else if (selectedPosition > 0 && adapterSize - 1 >= 2 && adapterSize - 1 == selectedPosition) {
                doInvalidateEpg(selectedPosition - 2)
                doInvalidateEpg(selectedPosition - 1)
                doInvalidateEpg(selectedPosition)
            }
        }
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------
    private var searchBtnClickListener = View.OnClickListener {
        // Opens the on-screen keyboard prefilled with the current search string, or an empty one,
        // so submitting reaches onBigKeyboardSubmit.
        onBigKeyboardListener?.let { bigKeyboardEventListener ->
            getKeyboardControl()?.showKeyboard(bigKeyboardEventListener, viewModel.getModel().getSearchString() ?: "", CustomKeyboard.KeyBoardStyle.NORMAL, true,
                    context?.getString(R.string.search_header) ?: "", false)
        }
    }

    /**
     * Installed on the root layout in onViewCreated so every key reaching the fragment goes
     * through onKeyEvent first.
     */
    private var tvKeyListener: HandlerKeyByConstraintLayout.OnDispatchKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            val keyCode = event.keyCode

            return onKeyEvent(event, keyCode)
        }
    }

    /**
     * Attached to the search button in the top bar. Up opens the navigation bar, down is swallowed
     * while the rows container is not visible so focus cannot fall into an empty area, and right
     * is always swallowed.
     */
    private val topItemKeyListener = View.OnKeyListener { keyedView, keyCode, event ->
        if (keyCode == KEYCODE_DPAD_UP) {
            if (event.action == ACTION_DOWN && keyedView.hasFocus()) {
                router?.showNavigationBar()
                return@OnKeyListener true
            }
        }
        if (keyCode == KEYCODE_DPAD_DOWN && fragmentContainer?.visibility != View.VISIBLE) {
            return@OnKeyListener true
        }
        if (keyCode == KEYCODE_DPAD_RIGHT) {
            return@OnKeyListener true
        }
        return@OnKeyListener false
    }

    /**
     * Resolves the category of the clicked tile by matching the focused row's header id against
     * the category ids; setupRows created each header with its category id. Nothing happens when
     * no category matches or the item is an EmptyObject placeholder.
     */
    private var rowClickedListener = OnItemViewClickedListener { _: Presenter.ViewHolder?, item: Any?, _: RowPresenter.ViewHolder?, _: Row? ->
        if (item != null) {
            var tvCategory: TvCategory? = null
            val selectedRow = listRowsFragment?.selectedPosition ?: -1
            if (selectedRow != -1) {
                rowsAdapter?.get(selectedRow)?.let { row ->
                    if (row is ListRow) {
                        viewModel.linkCategoryListLiveData().getValue()?.let { list ->
                            for (category in list) {
                                if (row.headerItem.id.toInt() == category.id) {
                                    tvCategory = category
                                    break
                                }
                            }
                        }
                    }
                }
            }
            if (tvCategory != null) {
                if (item is ChannelItem) {
                    // The category and channel are stored before channel data is cleared and the
                    // player is opened, so the player starts on this selection.
                    viewModel.switchCategory(tvCategory)
                    viewModel.setSelectedChannel(item)
                    viewModel.clearChannelsData(false)
                    viewModel.moveOnTvPlayer(item)
                } else if (item is LiveSeeAllItem) {
                    viewModel.switchCategory(tvCategory)
                    // A channel id of -1 clears the remembered channel, so the full list opens
                    // without a preselected channel.
                    viewModel.saveLatestChannelId(-1)
                    viewModel.clearChannelsData(false)
                    viewModel.moveOnTvList()
                }
            }
        }
    }

    /**
     * Shared by the tile presenters. D-pad key releases are swallowed, and up on the first row
     * moves focus to the top bar instead of leaving the rows.
     */
    private var rowsKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (keyCode == KEYCODE_DPAD_UP
                || keyCode == KEYCODE_DPAD_LEFT
                || keyCode == KEYCODE_DPAD_RIGHT
                || keyCode == KEYCODE_DPAD_DOWN
        ) {
            if (ACTION_UP == event.action) return@OnKeyListener true
            if (keyCode == KEYCODE_DPAD_UP) {
                if (listRowsFragment?.selectedPosition == 0) {
                    topPartContainer?.requestFocus()
                    return@OnKeyListener true
                }
            }
        }
        return@OnKeyListener false
    }

    private var qcsEventListener = object : QCSEventListener {
        override fun onFinishTimer(string: String) {
            // Runs when the quick channel entry timer ends, with the digits typed so far.
            moveToByChannelNumber(string = string)
        }
    }

    override fun provideOutSideEventManager() {
        // After maintenance ends, this does the data load and observing that onViewCreated skips
        // while maintenance is running.
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onMaintenanceFinished() {
                initData()
                startObserve()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun provideViewModel(): TvLiveViewModel {
        return ViewModelProvider(this, viewModelFactory).get(TvLiveViewModel::class.java)
    }

    override fun provideLayoutId(): Int = R.layout.tv_live_main_fragment_layout

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.LIVE_MAIN_SCREEN

    //----------------------------------------------------------------------------------------------------------------------------------------------
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.getTvComponent() as LIveSubComponent)
                .provideStbComponent() as StbLiveFragmentSubComponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    //----------------------------------------------------------------------------------------------------------------------------------------------
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: initViews must run before buildRowListFragment, which reads
        // fragmentContainer with !!. The row fragment stays invisible until setUpNoContentIfNeeded
        // finds content.
        viewModel.initMainData()

        viewModel.clearLiveStack()
        (view as? HandlerKeyByConstraintLayout)?.setGlobalDispatchKeyListener(tvKeyListener)

        initViews()

        setUpSearch()

        listRowsFragment = buildRowListFragment()
        listRowsFragment?.view?.visibility = View.INVISIBLE

        setUpBigKeyboardListener()

        viewModel.setGlobalViewStateListener(object : LivePresenterImpl.OnChangeGlobalTvScreen {
            override fun onChangeGlobalTvScreen(tvModel: TvModel) {
                // Records the live main screen as the previous live state, then moves to the
                // screen matching the model's new global state: player, list or search.
                viewModel.addPreviousGlobalLiveState(NavigationItems.LIVE_MAIN_SCREEN)
                if (tvModel.getGlobalTvState() is TvModel.GlobalTvModelState.PLAYER) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.TV_PLAYER, false)
                }
                if (tvModel.getGlobalTvState() is TvModel.GlobalTvModelState.LIST) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.TV_LIST, false)
                }
                if (tvModel.getGlobalTvState() is TvModel.GlobalTvModelState.SEARCH) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.TV_SEARCH, false)
                }
            }
        })

        // The progress bar stays visible until setUpNoContentIfNeeded hides it after the first
        // target page is shown.
        progressBarView?.visibility = View.VISIBLE

        if (router?.isMaintenanceInProgress() == false) {
            // Coming from outside the TV group resets the remembered category, channel and model
            // data, so the screen opens at the first row. Returning from a TV screen keeps them so
            // the selection can be restored.
            if (TV_GROUP.contains(router!!.getPreviousNavItem()).not()) {
                viewModel.clearSelectedChannel()
                viewModel.saveLatestChannelId(-1)
                viewModel.clearAll()
            }
            initData()
            startObserve()
        }
    }

    /**
     * Reaches the bound tile view holders of one row and asks each channel tile to redraw its EPG.
     * Rows or tiles without a bound view holder are skipped by the safe casts. A negative
     * position, which happens when the adapter is empty, is only logged to Crashlytics.
     */
    private fun doInvalidateEpg(position: Int) {
        if (position < 0) {
            FirebaseCrashlytics.getInstance().log(" Zero TV Categories Package!! ")
            return
        }
        val row = rowsAdapter?.get(position) as TvListRow

        val objectAdapter = row.adapter
        val categoryViewHolderTask = listRowsFragment?.findRowViewHolderByPosition(position)
        val rowViewHolder = categoryViewHolderTask as? ListRowPresenter.ViewHolder

        for (index in 0 until objectAdapter.size()) {
            val channelItemObj = objectAdapter.get(index)
            if (channelItemObj is ChannelItem) {
                val itemViewHolder = rowViewHolder?.getItemViewHolder(index)
                val channelItemPresenterViewHolder = itemViewHolder as? TvLiveGridItemPresenter.ViewHolder
                channelItemPresenterViewHolder?.invalidateEpg(channelItem = channelItemObj)
            }
        }
    }

    //-------------------------------------------------------------------------------
    private fun initData() {
        // Requests the category list; the result arrives in the first observer of startObserve.
        viewModel.getCategoryList()
    }

    /**
     * All observers are tied to the view lifecycle, so they are dropped with the view. The
     * category list builds the rows, page content fills them, and the single-channel result
     * answers a quick channel number lookup.
     */
    private fun startObserve() {
        viewModel.linkCategoryListLiveData().observe(viewLifecycleOwner, object : Observer<List<TvCategory>?> {
            override fun onChanged(categoryList: List<TvCategory>?) {
                if (categoryList != null) {
                    setUpGridRows(categoryList = categoryList)
                    setupRows(categories = categoryList)
                }
            }
        })
        viewModel.linkLiveMainScreenContentLiveData().observe(viewLifecycleOwner, object : Observer<Pair<Int, Map<Int, List<BaseNameEntity>>>?> {
            override fun onChanged(content: Pair<Int, Map<Int, List<BaseNameEntity>>>?) {
                if (content != null) {
                    setupRowsData(content)
                }
            }
        })
        viewModel.linkSingleChannelLiveData().observe(viewLifecycleOwner, object : Observer<Pair<TvCategory?, ChannelItem>?> {
            override fun onChanged(foundResult: Pair<TvCategory?, ChannelItem>?) {
                // A null result means the typed channel number matched nothing, so the overlay
                // shows its failure state.
                if (foundResult == null) {
                    qcsSystem?.failedActionForFoundChannelForQCS()
                } else {
                    var currentCategory = foundResult.first
                    // Falls back to the currently selected category when the lookup found the
                    // channel without one.
                    if (currentCategory == null) currentCategory = viewModel.getModel().getSelectedCategory()
                    if (currentCategory != null) {
                        // small categories are shown in place, large ones open the channel list
                        if (viewModel.getCategorySize(category = currentCategory) <= 36) {
                            viewModel.setSelectedCategory(currentCategory)
                            viewModel.setSelectedChannel(foundResult.second)
                            qcsSystem?.clearAndHideQuickChannelSelectionLayout()
                            // isScreenStarted is false, which forces scrollToSelection to go to
                            // the stored category and channel regardless of the previous screen.
                            scrollToSelection(isScreenStarted = false)
                        } else {
                            // The channel id is saved so the channel list can select it after
                            // opening.
                            viewModel.saveLatestChannelId(foundResult.second.id)
                            viewModel.clearChannelsData(false)
                            viewModel.switchCategory(currentCategory)
                            viewModel.moveOnTvList()
                        }
                    }
                }
            }
        })
    }

    private fun initViews() {
        progressBarView = view?.findViewById(R.id.tv_live_main_screen_progress_bar)
        noChannelsView = view?.findViewById(R.id.tv_live_main_screen_no_content)
        fragmentContainer = view?.findViewById(R.id.tv_live_main_screen_fragment_container)
        searchBtn = view?.findViewById(R.id.tv_live_main_screen_top_menu_search_btn)
        topPartContainer = view?.findViewById(R.id.tv_live_main_screen_top_part)
        qcsSystem = view?.findViewById(R.id.tv_live_main_screen_quick_channel_selection_container)

        qcsSystem?.setEventListener(eventListener = qcsEventListener)
        // The overlay receives the size of the all-channels category.
        qcsSystem?.setCategorySize(
                viewModel.getCategorySize(
                        category = viewModel.getModel().getAllCategory()))
    }

    private fun setUpSearch() {
        searchBtn?.setOnKeyListener(topItemKeyListener)
        searchBtn?.setOnClickListener(searchBtnClickListener)
        // Replaces the keyboard listener that onViewCreated also creates; both produce the same
        // behaviour.
        setUpBigKeyboardListener()
    }

    private fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            override fun onBigKeyboardSubmit(text: String) {
                // An empty submission only hides the keyboard. Otherwise channel data and the
                // selection are cleared before the search starts and the search screen opens.
                if (text.isNotEmpty()) {
                    SPlog.d("Search", " Search: $text")
                    viewModel.clearChannelsData(true)
                    viewModel.clearSelectedChannel()
                    viewModel.saveLatestChannelId(-1)

                    viewModel.doSearch(searchString = text)
                    viewModel.moveOnTvSearch()
                }
                getKeyboardControl()?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                getKeyboardControl()?.hideKeyboard()
            }
        }
    }

    /**
     * Puts a new ListRowsFragment into the container and registers the click listener before
     * returning it. The fragment is kept in listRowsFragment, and the rows adapter is attached
     * later in setupRows.
     */
    private fun buildRowListFragment(): ListRowsFragment {
        val fragmentTransaction = childFragmentManager.beginTransaction()
        val fragment = ListRowsFragment()
        fragment.setOnItemViewClickedListener(rowClickedListener)

        fragmentTransaction.replace(fragmentContainer!!.id, fragment)
        fragmentTransaction.commit()

        return fragment
    }

    //----------------------------------------------------------------------------------------------------------------------
    private fun setUpGridRows(categoryList: List<TvCategory>) {
        // Channel tiles, the see-all tile and the empty placeholder each get their own presenter,
        // picked by item class. Channel and see-all tiles share rowsKeyListener.
        val gridItemPresenterHeader = TvLiveGridItemPresenter(rowsKeyListener, true)
        gridItemPresenterHeader.setPainter(viewFabric.getStbBaseViewPainter())

        rowsPresenterSelector = ClassPresenterSelector()
                .addClassPresenter(ChannelItem::class.java, gridItemPresenterHeader)
                .addClassPresenter(LiveSeeAllItem::class.java, TvLiveSeeAllLeanPresenter(rowsKeyListener))
                .addClassPresenter(EmptyObject::class.java, EmptyObjectPresenter())

        val displayMetrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(displayMetrics)
        // Row height is one sixth of the screen height, and the expanded row is 30 px taller: a
        // 1080 px screen gives 180 and 210.
        val quarterDeviceHeight = displayMetrics.heightPixels / 6
        val listRowPresenter = TvListRowsFragmentPresenter(25)
        listRowPresenter.setRowHeight(quarterDeviceHeight)
        listRowPresenter.setExpandedRowHeight(quarterDeviceHeight + 30)

        // The last row is restored only when returning from a TV screen other than search.
        // indexOfFirst gives -1 when the selected category is not in the list.
        val needReturnLastPosition = (TV_GROUP.contains(router?.getPreviousNavItem())
                && router?.getPreviousNavItem() != NavigationItems.TV_SEARCH)
        val lastSelectedRowPosition = if (needReturnLastPosition) {
            categoryList.indexOfFirst { nullSafeVal -> nullSafeVal.id == viewModel.getModel().getSelectedCategory()?.id }
        } else {
            0
        }

        rowsAdapter = SimplePagingAdapterForRowsLeanbackType(
                listRowPresenter,
                pageSize = viewModel.getModel().getRowPageSize(),
                eventListener = object : SimplePagingEventListener {
                    // Converts the requested page number into the position of its first row and
                    // asks the view model for that page; the channels arrive in setupRowsData.
                    override fun doLoad(page: Int) {
                        val firstItemPosition = getStartPagePositionSubStyled(
                                page = page,
                                pageSize = viewModel.getModel().getRowPageSize()
                        )
                        viewModel.getLiveMainScreenContent(
                                true,
                                firstItemPosition
                        )
                    }
                },

                splitListByPages(categoryList, viewModel.model.rowPageSize),
                lastSelectedRowPosition)
    }

    /**
     * Adds one row with an empty channel adapter per category, with the category id as header id,
     * then attaches the adapter once all rows exist.
     */
    private fun setupRows(categories: List<TvCategory>) {
        categories.forEach { category: TvCategory ->
            val arrayAdapter = ArrayObjectAdapter(rowsPresenterSelector)
            arrayAdapter.addAll(0, emptyList<Any>())
            rowsAdapter?.add(
                    TvListRow(
                            HeaderItem(category.id.toLong(), category.showedName(
                                    allCategoryName = context?.getString(R.string.all_category_caption),
                                    otherCategoryName = context?.getString(R.string.others_category_caption)
                            )),
                            arrayAdapter)
            )
        }
        listRowsFragment?.adapter = rowsAdapter
    }

    /**
     * Handles one loaded page. The map key is a category id and the value is its channels. The
     * page is marked loaded so the paging adapter does not request it again.
     */
    private fun setupRowsData(content: Pair<Int, Map<Int, List<BaseNameEntity>>>) {
        val categories = viewModel.linkCategoryListLiveData()
        rowsAdapter?.updatePageState(content.first, PageState.LOADED)
        content.second.forEach() { (categoryId, channelList) ->
            val category = categories.value?.firstOrNull { nullSafeCategory -> nullSafeCategory.id == categoryId }
            val listRow: TvListRow? = rowsAdapter?.unmodifiableList<Any>()?.firstOrNull { nextRowItem ->
                nextRowItem as TvListRow
                return@firstOrNull category != null && nextRowItem.headerItem.id == category.id.toLong()
            } as TvListRow?

            if (listRow != null) {
                // Channels are added only to a row that is still empty, so a repeated page does
                // not duplicate tiles. An empty channel list adds a single EmptyObject
                // placeholder.
                if (channelList.isNotEmpty() && listRow.adapter.size() == 0) {
                    (listRow.adapter as ArrayObjectAdapter).addAll(0, channelList)
                } else if (channelList.isEmpty()) {
                    (listRow.adapter as ArrayObjectAdapter).add(0, EmptyObject())
                }
            }
        }

        // Selection is restored only when this page contains the adapter's target row; other pages
        // just fill their rows.
        val targetPosition = rowsAdapter?.targetPosition ?: 0
        if (getPageByPosition(targetPosition,
                        pageSize = viewModel.getModel().getRowPageSize()) == content.first) {
            val needReturnLastPosition: Boolean = (router?.getPreviousNavItem() != NavigationItems.TV_SEARCH
                    && TV_GROUP.contains(router?.getPreviousNavItem()))

            val lastSelectedChannelId = if (needReturnLastPosition) {
                // Finds the index of the remembered channel in the selected category, or the all
                // category when none is selected. indexOfFirst gives -1 if the channel is not in
                // that page's list, and the elvis gives 0 only when the category has no entry in
                // this page.
                val selectedCategoryList = content.second[(viewModel.getModel().getSelectedCategory() ?: viewModel.getModel().getAllCategory()).id]
                selectedCategoryList?.indexOfFirst { nullSafeVal -> nullSafeVal.id == viewModel.getModel().getSelectedChannelItem()?.id }
                        ?: 0
            } else {
                0
            }

            val row = ListRowPresenter.SelectItemViewHolderTask(lastSelectedChannelId)
            row.setSmoothScroll(false)


            // Posted to the row fragment's view so the selection runs after the new items are laid
            // out. Focus is only taken when the navigation bar does not have it.
            listRowsFragment?.view?.post(object : Runnable {
                override fun run() {
                    listRowsFragment?.setSelectedPosition(targetPosition, false, row)
                    if (router == null || router?.isNavBarFocused() == false) {
                        listRowsFragment?.view?.requestFocus()
                    }
                }
            })

            setUpNoContentIfNeeded()
        }
    }

    /**
     * Selects the remembered category row and channel position. When isScreenStarted is true this
     * happens only after returning from a non-search TV screen; otherwise it starts at row 0, item
     * 0. The row is found by comparing each row's id with the selected category id.
     */
    private fun scrollToSelection(isScreenStarted: Boolean = true) {
        val isReturnToLastSelected = (TV_GROUP.contains(router?.getPreviousNavItem())
                && router?.getPreviousNavItem() != NavigationItems.TV_SEARCH)
                || isScreenStarted.not()
        val rowItem = rowsAdapter?.unmodifiableList<Any>()
        val lastRowPosition = if (isReturnToLastSelected) {
            rowItem?.indexOfFirst { nextRow ->
                nextRow as TvListRow
                return@indexOfFirst nextRow.id.toInt() == viewModel.getModel().getSelectedCategory()?.id
            } ?: 0
        } else {
            0
        }
        val lastItemPosition = if (isReturnToLastSelected) {
            viewModel.getChannelItemPosition(channelItem = viewModel.getModel().getSelectedChannelItem())
        } else {
            0
        }
        val task = ListRowPresenter.SelectItemViewHolderTask(lastItemPosition)
        listRowsFragment?.setSelectedPosition(lastRowPosition, true, task)

        if (router == null || router?.isNavBarFocused() == false) {
            listRowsFragment?.view?.requestFocus()
        }
    }

    /**
     * Posted so it runs after the pending row selection. With rows, it starts the timer observer
     * that drives the EPG refresh and shows the rows. With no rows, it shows the no-content text
     * and moves focus to the search button. Observing again with the same observer and owner is
     * allowed by LiveData.
     */
    private fun setUpNoContentIfNeeded() {
        listRowsFragment?.view?.post(object : Runnable {
            override fun run() {
                progressBarView?.visibility = View.GONE
                if (rowsAdapter!!.size() > 0) {
                    globalTimer.provideTimerObserver().observe(viewLifecycleOwner, timerObserver)
                    noChannelsView?.visibility = View.GONE
                    listRowsFragment?.view?.visibility = View.VISIBLE
                } else {
                    noChannelsView?.visibility = View.VISIBLE
                    listRowsFragment?.view?.visibility = View.INVISIBLE
                    searchBtn?.requestFocus()
                }
            }
        })
    }

    /**
     * An empty string hides the overlay. Otherwise the number is looked up in the view model, and
     * the answer comes back through linkSingleChannelLiveData.
     */
    private fun moveToByChannelNumber(string: String) {
        if (string.length == 0) {
            qcsSystem?.clearAndHideQuickChannelSelectionLayout()
        } else {
            viewModel.refreshChannelByNumber(string.toInt(), false)
        }
    }

    private fun onKeyEvent(event: KeyEvent, keyCode: Int): Boolean {
        // While the quick channel overlay is open, every key except digits, OK and back is
        // swallowed.
        if (qcsSystem?.getVisibility() == VISIBLE && isValidKeyForNumberKeyboard(keyCode) == false
                && checkOKBtn(keyCode) == false && keyCode != KeyEvent.KEYCODE_BACK) {
            return true
        }

        if (isValidKeyForNumberKeyboard(keyCode)) {
            // Digits act on key release; the press is only consumed. A delete key while the
            // overlay is hidden is swallowed without opening it.
            if (event.action == ACTION_DOWN) return true
            if (qcsSystem?.getVisibility() == VISIBLE || keyCode != KeyEvent.KEYCODE_DEL) {
                qcsSystem?.showQuickChannelSelectionLayout()
                qcsSystem?.onKeyEvent(event)
                return true
            }
            return true
        }
        if (keyCode == KEYCODE_BACK) {
            // Back closes an open overlay. Otherwise, on release, the first press moves focus to
            // the top bar and a second press from there opens the navigation bar. Back is always
            // consumed.
            if (qcsSystem?.getVisibility() == VISIBLE) {
                qcsSystem?.clearAndHideQuickChannelSelectionLayout()
                return true
            } else if (ACTION_UP == event.action) {
                if (topPartContainer?.hasFocus() == false) {
                    topPartContainer?.requestFocus()
                } else {
                    router?.showNavigationBar()
                }
            }
            return true
        }
        // OK while the overlay is open ends the entry timer on release. OK with the overlay closed
        // returns false, so the focused tile receives it.
        if (checkOKBtn(keyCode)) {
            if (qcsSystem?.getVisibility() == VISIBLE) {
                if (event.action == ACTION_DOWN) {
                    return true
                }
                if (qcsSystem?.getVisibility() == VISIBLE) {
                    qcsSystem?.stopTimer()
                    return true
                }
            }
        }
        return false
    }

    override fun onDestroyView() {
        // Main-screen content is cleared on every view teardown, matching the initMainData call in
        // onViewCreated.
        viewModel.clearMainContentLiveData()
        super.onDestroyView()
    }
}
