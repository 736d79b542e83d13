/*
 * Drives the set-top-box EPG screen, which has a horizontal category strip, a search button backed
 * by an on-screen keyboard, and a vertical grid of channels with their programmes. The view model
 * supplies categories, channels and a paged programme list through LiveData, and the fragment
 * binds them to two adapters. The paging boundary callbacks registered in onViewCreated decide
 * whether the grid, the progress bar or a no-content message is shown. Remote keys are routed by a
 * layout-wide back handler and per-view key listeners, and a global timer refreshes the
 * current-time marker. Observation starts only when no maintenance is in progress; otherwise the
 * router's onMaintenanceFinished callback starts it later.
 */
package com.tordanor.android.epg_ui.presentation.stb

import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.showedName
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.R
import com.tordanor.android.epg_ui.presentation.stb.category.StbEpgCategoryAdapter
import com.tordanor.android.epg_ui.presentation.stb.category.StbEpgCategoryViewHolder
import com.tordanor.android.epg_ui.presentation.stb.di.StbEpgFragmentSubComponent
import com.tordanor.android.epg_ui.presentation.stb.grid.LibraryUiUtilsForEpg
import com.tordanor.android.epg_ui.presentation.stb.grid.StbEpgGrid
import com.tordanor.android.epg_ui.presentation.stb.grid.StbEpgListAdapter
import com.tordanor.android.epg_ui.presentation.stb.grid.StbEpgMainLayout
import com.tordanor.android.epg_ui.presenter.epg.EpgSubComponent

import javax.inject.Inject

import kotlinx.coroutines.cancelChildren

class StbEpgFragment : StbBaseMvvmFragment<StbEpgViewModel>() {
    private lateinit var verticalGridView: StbEpgGrid
    private lateinit var mainLayout: StbEpgMainLayout

    private lateinit var categoriesRecycler: RecyclerView
    private lateinit var categoryAdapter: StbEpgCategoryAdapter

    private lateinit var searchViewBtn: AppCompatImageButton
    private lateinit var searchText: TextView
    private lateinit var noChannelsView: TextView
    private lateinit var notification: ViewGroup

    private lateinit var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener
    private lateinit var progressBar: ProgressBar

    private lateinit var handlerKeyLayout: HandlerKeyByConstraintLayout
    private lateinit var libraryUiUtilsForEpg: LibraryUiUtilsForEpg
    /**
     * Created in configureGridView during onViewCreated; startObserve and switchCategory
     * dereference it with !!, so they must run after that call.
     */
    private var listAdapter: StbEpgListAdapter? = null
    @Inject lateinit var globalTimer: GlobalTimer
    /**
     * Set to false after a keyboard submit so the next boundary callback leaves focus on the
     * search text instead of moving it into the grid; that callback then resets it to true.
     */
    private var isNeedFocusSelection = true

    /**
     * Selecting a channel only records it in the view model. Clicking one also pushes EPG onto the
     * TV back stack before moving to the player, so the player can return here.
     */
    var onChanelSelected: StbEpgGrid.OnChanelEventListener = object : StbEpgGrid.OnChanelEventListener {
        override fun onChannelSelected(baseChannel: BaseChannel) {
            viewModel.setSelectedChannel(baseChannel)
        }

        override fun onChannelClicked(baseChannel: BaseChannel) {
            viewModel.setSelectedChannel(baseChannel)
            viewModel.addTvToBackStack(NavigationItems.EPG)
            router?.moveTo(NavigationItems.TV_PLAYER, false)
        }
    }

    /**
     * Attached with viewLifecycleOwner in onViewCreated, so ticks stop reaching mainLayout once
     * the view is destroyed.
     */
    private val timerObserver: Observer<GlobalTimer.TimeEvent> =
        Observer {
            SPlog.d("TIMER", " epg time refresh ")
            mainLayout.refreshCurrentTime()
        }

    /**
     * Acts on back-key ACTION_UP only. It returns false, letting default back handling run, when
     * focus is in the category strip, on the search button, or in the grid with an expanded item.
     * From anywhere else it moves focus to the search button and consumes the key, so back first
     * jumps to search before leaving the screen.
     */
    private val epgKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (categoriesRecycler.hasFocus()) return false
                if (verticalGridView.hasFocus() && verticalGridView.isAnyItemExpanded()) return false

                if (searchViewBtn.isFocused) return false
                else {
                    searchViewBtn.requestFocus()
                    return true
                }
            }
            return false
        }
    }

    /**
     * The button doubles as a clear control. When the search text is non-empty and the click came
     * from the button itself, it clears the search state, empties the adapter and asks the view
     * model for the unfiltered list. Any other click, including one on the search text view, opens
     * the keyboard prefilled with the stored search string.
     */
    private val searchBtnClickListener: View.OnClickListener = View.OnClickListener { view ->
        val search = searchText.text
        val standBySearchSimplification = if (!search.isNullOrEmpty() && view.id == searchViewBtn.id) {
            clearSearch()
            listAdapter?.clearData()
            viewModel.searchChannel(null)
            true
        } else {
            false
        }
        if (!standBySearchSimplification) {
            (getKeyboardControl()?.showKeyboard(onBigKeyboardListener, viewModel.getModel().getSearchString() ?: "", CustomKeyboard.KeyBoardStyle.NORMAL, true, context?.getString(R.string.search_header) ?: "", false))
        }
    }

    /**
     * Milliseconds the record notification stays visible before notificationRunnable hides it.
     */
    private val notificationDelay = 2000L
    private val notificationRunnable: () -> Unit = { notification.visibility = View.GONE }

    /**
     * Kept as properties so the same instances are given to setBoundaryValues in onViewCreated and
     * can be replaced by nulls in onDestroyView.
     */
    private val onBoundaryLambda = { itemAtFront: EpgItem ->
        onBoundaryCallbAck(itemAtFront)
    }
    private val onBoundaryZeroLambda = { onBoundaryCallbackZeroItems() }

    /**
     * Shared by the search controls and the category items. Up on key down shows the navigation
     * bar. Down is swallowed while the main layout is invisible, during loading or an empty state.
     * Right is swallowed when there are no categories, so focus cannot land on hidden or empty
     * views.
     */
    private val categoryKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event?.action == KeyEvent.ACTION_DOWN && v!!.hasFocus()) {
                router?.showNavigationBar()
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && mainLayout.visibility == View.INVISIBLE) {
                return true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && categoryAdapter.itemCount == 0) {
                return true
            }
            return false
        }
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.EPG
    }

    override fun provideViewModel(): StbEpgViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbEpgViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_epg_fragment
    }

    /**
     * Callbacks the router invokes from outside the fragment; the manager is registered with the
     * router right after it is built.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return fragmentNavigationItemIdentification
            }

            // Repeats the start-up work that onViewCreated skipped during maintenance, fetching
            // categories only if none are cached.
            override fun onMaintenanceFinished() {
                if (viewModel.linkEpgCategoryLiveData().value.isNullOrEmpty())
                    viewModel.getCategories()
                startObserve()
            }

            override fun onResetLastSelectionLogic() {
                viewModel.clearTvData()
            }

            // Switches the view model to its stub strategy and cancels running jobs in
            // viewModelScope while leaving the scope itself usable for later launches.
            override fun onStopLogicForExternalMoving() {
                super.onStopLogicForExternalMoving()
                viewModel.setStubStrategy()
                viewModel.viewModelScope.coroutineContext.cancelChildren()
            }

            // Left empty because key handling for this screen goes through the key listeners
            // above.
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Injection runs before super.onCreate, so the injected fields are already set when the base
     * class's onCreate executes.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (activity?.application as AppTordanor).let {
            ((it.subComponents.epgComponent as EpgSubComponent)
                .provideStbComponent() as StbEpgFragmentSubComponent)
                .inject(this)
        }

        super.onCreate(savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The view model is prepared and given the boundary callbacks before any observer is
        // attached, so the first paging result can already drive grid visibility.
        viewModel.initMainData()
        viewModel.setDefaultStrategy()
        viewModel.setBoundaryValues(onBoundaryLambda, onBoundaryZeroLambda)

        // Keep the TV data when returning from the player by the EPG button
        if (!(router?.getPreviousNavItem() == NavigationItems.TV_PLAYER && (viewModel.isBackByEpgButton() || router?.getPreviousNavItem() != NavigationItems.TV_PLAYER)) && !isActivityRestored) {
            // Tracing the condition: the inner "previous != TV_PLAYER" is false whenever the outer
            // test holds. TV data is therefore kept only when the previous screen was the player
            // and the EPG button was used, or when the activity is being restored. Arriving from
            // any other screen clears it.
            viewModel.clearTvData()
        }

        handlerKeyLayout = view.findViewById(R.id.stb_epg_fragment_layout)
        handlerKeyLayout.setGlobalDispatchKeyListener(epgKeyListener)

        // The context is non-null here because the fragment's view has just been created.
        libraryUiUtilsForEpg = LibraryUiUtilsForEpg(context!!)

        progressBar = view.findViewById(R.id.stb_epg_progress_bar)
        // Stays visible until a boundary callback reports either items or zero items.
        progressBar.visibility = View.VISIBLE
        noChannelsView = view.findViewById(R.id.stb_epg_no_channels)
        notification = view.findViewById(R.id.stb_main_notification_container_for_records)
        categoriesRecycler = view.findViewById(R.id.stb_epg_main_categories)
        mainLayout = view.findViewById(R.id.stb_epg_main_layout)
        verticalGridView = mainLayout.findViewById(R.id.stb_epg_list_grid)

        verticalGridView.setNdvrButtonClickListener(nDvrButtonClick)
        verticalGridView.setOnChannelSelectedListener(onChanelSelected)

        viewFabric.getEpgMainLayoutPainter().parentPainter(mainLayout)
        viewFabric.getEpgMainLayoutPainter().paintTextItem(mainLayout.dateText)
        viewFabric.getEpgMainLayoutPainter().paintTextItem(mainLayout.epgHeaderTimeline)

        // The grid is configured first because startObserve later needs listAdapter.
        // categoriesRecycler, its top focus target, was already looked up above.
        configureGridView()
        configureCategoryView()
        configureSearch(view)

        globalTimer.provideTimerObserver().observe(viewLifecycleOwner, timerObserver)

        // When maintenance is running, this block is skipped and onMaintenanceFinished performs
        // the same steps later.
        if (router?.isMaintenanceInProgress() == false) {
            if (viewModel.linkEpgCategoryLiveData().value.isNullOrEmpty())
                viewModel.getCategories()
            startObserve()
        }
    }

    /**
     * Only programmes whose record status is ABSENT send an add-record command together with their
     * grid position; programmes with any other status are ignored.
     */
    private var nDvrButtonClick: (Int, BaseEpgProgramme) -> Unit = { position: Int, programme: BaseEpgProgramme ->
        if (programme.recordStatus == InternalRecordStatus.ABSENT) viewModel.sendCommandToAddRecord(position, programme)
    }

    /**
     * Called from onViewCreated or onMaintenanceFinished. Every observer it adds is bound to
     * viewLifecycleOwner, so it ends with the view.
     */
    private fun startObserve() {
        viewModel.linkEpgCategoryLiveData().observe(viewLifecycleOwner, {
            it?.let { categories ->
                categoryAdapter.setItems(categories)
                // When categories exist, a previously stored selected category takes precedence
                // over the first one, so coming back keeps the earlier choice. The paged source is
                // then invalidated and the fresh paged list is fed to the adapter through
                // submitList.
                if (categories.isNotEmpty()) {
                    searchViewBtn.setOnClickListener(searchBtnClickListener)
                    val categoryToSelect = if (viewModel.getModel()
                            .getSelectedCategory() != null
                    ) viewModel.getModel()
                        .getSelectedCategory() else categories.first()
                    viewModel.setSelectedCategory(categoryToSelect!!)
                    viewModel.invalidateDataSource()
                    viewModel.linkEpgLiveData()?.observe(viewLifecycleOwner, Observer(listAdapter!!::submitList))
                } else {
                    searchViewBtn.setOnClickListener(null)
                    viewModel.getModel().setSearchString("")
                    viewModel.clearTvData()
                    setNoContentState()
                }
            }
        })

        // Channel list updates reach the adapter separately from the paged programme list.
        viewModel.linkChannelLiveData().observe(viewLifecycleOwner, {
            it?.let { channels ->
                listAdapter!!.setChannelsList(channels)
            }
        })

        // Each record-state event fills in the message, adds a fixed "programme added" secondary
        // line, shows the notification, and schedules it to hide after notificationDelay.
        viewModel.linkEpgProgrammeRecordStateRefreshingLiveData().observe(viewLifecycleOwner) {
            notification.findViewById<TextView>(R.id.stb_notification_message).text = it
            notification.findViewById<TextView>(R.id.stb_notification_secondary_message).text =
                getString(R.string.stb_programme_added)
            notification.visibility = View.VISIBLE
            notification.postDelayed({ notificationRunnable() }, notificationDelay)
        }
    }

    /**
     * Shared by the empty-category path in startObserve and the zero-items boundary callback.
     */
    private fun setNoContentState() {
        progressBar.visibility = View.GONE
        mainLayout.visibility = View.INVISIBLE
        verticalGridView.visibility = View.INVISIBLE
        val str = viewModel.getModel().getSearchString()
        // A non-empty stored search string means the empty result came from a search, so the "no
        // results" text and search icon are used; otherwise the generic no-content text and icon
        // are shown.
        if (!str.isNullOrEmpty()) {
            noChannelsView.text = getString(R.string.no_results)
            noChannelsView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                context?.getDrawable(R.drawable.ic_icon_search_no_content), null, null)
        } else {
            noChannelsView.text = getString(R.string.no_content)
            noChannelsView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                context?.getDrawable(R.drawable.ic_icon_ndvr_no_content), null, null)
        }
        noChannelsView.visibility = View.VISIBLE
        // Focus moves to the search button only when neither the navigation bar nor the category
        // strip holds it, so a user browsing categories is not pulled away.
        if (!(router?.isNavBarFocused() == true || categoriesRecycler.hasFocus())) {
            searchViewBtn.requestFocus()
        }
    }

    /**
     * Scrolls only when a channel is selected, using the position the view model keeps for it.
     */
    private fun scrollToSelectedChannel() {
        if (viewModel.getModel().getCurrentSelectedChannel()?.channel != null) {
            val position = viewModel.getModel().getPosition()
            verticalGridView.scrollToPosition(position)
        }
    }

    private fun configureSearch(view: View) {
        val drawable = context!!.getDrawable(R.drawable.ic_search_button_selector)

        searchText = view.findViewById(R.id.stb_tv_top_tv_menu_search_text)
        viewFabric.getStbBaseViewPainter().paintTextColorFocusInButtonsUnfocusSecondary(searchText)
        searchViewBtn = view.findViewById(R.id.stb_tv_top_tv_menu_search_btn)
        searchViewBtn.setOnKeyListener(categoryKeyListener)
        searchViewBtn.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(view: View, hasFocus: Boolean) {
                searchText.isSelected = hasFocus
            }
        }
        searchViewBtn.setOnClickListener(searchBtnClickListener)
        searchViewBtn.setImageDrawable(drawable)

        searchText.setOnClickListener(searchBtnClickListener)
        searchText.setOnKeyListener(categoryKeyListener)

        setUpBigKeyboardListener()

        // Reapplies a search string still held in the view model. This also resets the category to
        // All and starts the filtered load.
        val searchStr = viewModel.getModel().getSearchString()
        if (!searchStr.isNullOrEmpty()) showSearch(searchString = searchStr)

    }

    /**
     * Clears both the stored search string and the visible text, and swaps the clear icon back to
     * the search icon.
     */
    private fun clearSearch() {
        viewModel.getModel().clearSearchString()
        val drawable = context!!.getDrawable(R.drawable.ic_search_button_selector)
        searchText.text = ""
        searchText.visibility = View.GONE
        searchViewBtn.setImageDrawable(drawable)
    }

    private fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            // An empty submission clears the search and hides the grid while the unfiltered list
            // loads; any other text starts a search. In both cases focus goes to the search text
            // and isNeedFocusSelection is set to false, so the following boundary callback does
            // not pull focus into the grid.
            override fun onBigKeyboardSubmit(s: String) {
                if (s.isEmpty()) {
                    SPlog.d("Search", " EMPTY ")
                    listAdapter?.clearData()
                    verticalGridView.visibility = View.INVISIBLE
                    viewModel.searchChannel(null)
                    clearSearch()
                } else {
                    showSearch(s)
                }
                isNeedFocusSelection = false
                searchText.requestFocus()
                getKeyboardControl()?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                getKeyboardControl()?.hideKeyboard()
            }
        }
    }

    /**
     * A search always runs over the All category. Resetting the selection first also clears the
     * stored search string. The grid is then hidden and emptied until results arrive through the
     * boundary callbacks.
     */
    private fun showSearch(searchString: String) {
        resetSelectionToAllCategory()
        verticalGridView.visibility = View.INVISIBLE
        listAdapter?.clearData()
        viewModel.searchChannel(searchString = searchString)
        searchText.text = searchString
        val newDrawable = context!!.getDrawable(R.drawable.ic_clear_button_selector)
        searchViewBtn.setImageDrawable(newDrawable)
        searchText.visibility = View.VISIBLE
    }

    fun resetSelectionToAllCategory() {
        // Goes through categorySelection, so the strip's highlight moves to All as well.
        categorySelection(viewModel.getModel().getAllCategory())
    }

    /**
     * Called when the paged source reports items. It hides loading and empty views, shows the
     * grid, and scrolls to the selected channel after layout. Focus moves to the grid unless the
     * navigation bar is focused or a keyboard submit asked to skip it; in those cases only the
     * flag is reset.
     */
    private fun onBoundaryCallbAck(itemAtFront: EpgItem) {
        progressBar.visibility = View.GONE
        noChannelsView.visibility = View.GONE
        verticalGridView.visibility = View.VISIBLE
        mainLayout.visibility = View.VISIBLE
        verticalGridView.post { scrollToSelectedChannel() }
        if (router?.isNavBarFocused() == true || !isNeedFocusSelection) {
            isNeedFocusSelection = true
        } else {
            verticalGridView.post { verticalGridView.requestFocus() }
        }
    }

    private fun onBoundaryCallbackZeroItems() {
        setNoContentState()
    }

    private fun configureCategoryView() {
        // The category strip scrolls horizontally and is not reversed.
        categoriesRecycler.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        createCategoryAdapter()
    }

    /**
     * Painters are set on the adapter before it is attached. The grid uses a single column and
     * sends upward focus to the category strip.
     */
    private fun configureGridView() {
        listAdapter = StbEpgListAdapter(libraryUiUtilsForEpg, featureChecker!!.isLibraryEnable()).apply {
            epgProgrammesViewPainter = viewFabric.getEpgProgrammeViewPainter()
            baseStbViewPainter = viewFabric.getStbBaseViewPainter()
        }

        verticalGridView.setHasFixedSize(true)
        verticalGridView.setNumColumns(1)
        verticalGridView.adapter = listAdapter
        verticalGridView.topFocusableView = categoriesRecycler
    }

    /**
     * Repaints only holders that are currently bound. A category that is off screen (NO_POSITION
     * or no holder) is styled later, when the adapter binds it and calls setUpSelectedHolder. The
     * previous holder is compared against the now-selected category, so it turns unselected unless
     * both are the same.
     */
    private fun drawCategorySelection(previousCategory: TvCategory, newCategory: TvCategory) {
        val previousCategoryPosition = categoryAdapter.getPositionByItem(previousCategory)
        val holderPrev =
            if (previousCategoryPosition != RecyclerView.NO_POSITION) getViewHolderForCategory(categoriesRecycler,
                previousCategoryPosition) else null
        holderPrev?.let {
            setUpSelectedUnselectedHolder(it, previousCategory, viewModel.getModel().getSelectedCategory()!!)
        }

        val newCategoryPosition = categoryAdapter.getPositionByItem(newCategory)
        val holderNext =
            if (newCategoryPosition != RecyclerView.NO_POSITION) getViewHolderForCategory(categoriesRecycler,
                newCategoryPosition) else null

        holderNext?.let {
            setUpCategorySelected(it, newCategory, 0)
        }
    }

    /**
     * Reads the previous category before overwriting it so its holder can be repainted; when no
     * category was selected yet, nothing is redrawn. The search string is cleared in either case.
     */
    fun categorySelection(tvCategory: TvCategory) {
        val previousCategory = viewModel.getModel().getSelectedCategory()
        clearSearch()
        viewModel.setSelectedCategory(tvCategory)
        if (previousCategory != null) drawCategorySelection(previousCategory, tvCategory)
    }

    /**
     * Clears the grid and shows progress before the view model loads the new category; the
     * boundary callbacks then reveal either the grid or the empty state.
     */
    private fun switchCategory(tvCategory: TvCategory) {
        categorySelection(tvCategory)
        listAdapter!!.clearData()
        mainLayout.visibility = View.INVISIBLE
        noChannelsView.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        viewModel.switchCategory(tvCategory)
    }

    /**
     * The adapter reports category choices through switch and asks for restyling when holders are
     * bound. A category id of -1 marks a holder with no category, and such holders are skipped.
     */
    private fun createCategoryAdapter() {
        categoryAdapter = StbEpgCategoryAdapter(categoryKeyListener)
        categoriesRecycler.adapter = categoryAdapter
        categoryAdapter.setListener(object : StbEpgCategoryAdapter.CategoryEventListener {
            override fun switch(tvCategory: TvCategory) {
                switchCategory(tvCategory)
            }

            override fun setUpUnSelectedHolder(holder: StbEpgCategoryViewHolder) {
                if (holder.categoryId != -1) {
                    setUpCategoryUnSelected(holder, categoryAdapter.getItemById(holder.categoryId))
                }
            }

            override fun setUpSelectedHolder(holder: StbEpgCategoryViewHolder) {
                if (holder.categoryId != -1) {
                    setUpSelectedUnselectedHolder(holder,
                        categoryAdapter.getItemById(holder.categoryId),
                        viewModel.getModel().getSelectedCategory(),
                        0)
                }
            }
        })
    }

    /**
     * Returns null when no holder is attached at that position, for example when it is scrolled
     * off screen.
     */
    private fun getViewHolderForCategory(
        categoryRecycler: RecyclerView,
        position: Int,
    ): StbEpgCategoryViewHolder? {
        return categoryRecycler.findViewHolderForAdapterPosition(position) as StbEpgCategoryViewHolder?
    }

    /**
     * A holder counts as selected when its category id equals the selected category's id. With no
     * selected category, every holder is unselected. A null category leaves the holder untouched.
     */
    fun setUpSelectedUnselectedHolder(
        holder: StbEpgCategoryViewHolder,
        category: TvCategory?,
        selectedCategory: TvCategory?,
        totalElements: Int? = null,
    ) {
        if (selectedCategory != null && selectedCategory.id == holder.categoryId) {
            category?.let { setUpCategorySelected(holder, it, totalElements) }
        } else {
            category?.let { setUpCategoryUnSelected(holder, it) }
        }
    }

    private fun setUpCategorySelected(holder: StbEpgCategoryViewHolder, category: TvCategory, totalElements: Int? = null) {
        // The selected flag drives the holder's selected styling, and the name is resolved through
        // showedName using the localized All and Others captions.
        holder.categoryNameView.isSelected = true
        holder.categoryNameView.text = category.showedName(
            allCategoryName = holder.categoryNameView.context.getString(R.string.all_category_caption),
            otherCategoryName = holder.categoryNameView.context.getString(R.string.others_category_caption)
        )
    }

    /**
     * A null category sets the name text to null while still clearing the selected flag.
     */
    private fun setUpCategoryUnSelected(holder: StbEpgCategoryViewHolder, category: TvCategory?) {
        holder.categoryNameView.isSelected = false
        holder.categoryNameView.text = category?.showedName(
            allCategoryName = holder.categoryNameView.context.getString(R.string.all_category_caption),
            otherCategoryName = holder.categoryNameView.context.getString(R.string.others_category_caption)
        )
    }

    /**
     * Releases the EPG subcomponent, so the next onCreate injects from a freshly provided
     * component.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity?.application as AppTordanor).subComponents.releaseEpgComponent()
    }

    override fun onDestroyView() {
        // Replaces the boundary callbacks with nulls before the view goes away, since both
        // callbacks touch this fragment's views.
        viewModel.setBoundaryValues(null, null)
        super.onDestroyView()
    }
}
