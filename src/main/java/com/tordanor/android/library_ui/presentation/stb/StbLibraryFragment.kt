/*
 * Drives the set-top-box library screen. The screen has a top menu with a search button, three
 * filter and sort selectors and a reset button, above a paged vertical grid of records. Menu
 * actions change the view model's search, filter or sort values and clear the paging adapter so
 * the view model can reload. The boundary callbacks registered in onViewCreated then hide the
 * progress bar and show either the grid or an empty-state message. The grid is filled by observing
 * the view model's record lists, and item clicks play, retry or delete a record. D-pad listeners
 * move focus between the grid, the top menu and the navigation bar, and ConstraintSet edits switch
 * the menu between its default row, one expanded selector and a search-only state.
 */
package com.tordanor.android.library_ui.presentation.stb

import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.leanback.widget.DiffCallback
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.EnumToString
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.LibraryUiUtils
import com.tordanor.android.library_ui.presentation.stb.di.StbLibraryFragmentSubComponent
import com.tordanor.android.library_ui.presentation.stb.filters.LibraryFilterAdapter
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryArrayPagingAdapter
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryGridItemPresenter
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryRecordWrapper
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryVerticalGridFragment
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl
import com.tordanor.android.library_ui.presenter.di.LibrarySubComponent

class StbLibraryFragment : StbBaseMvvmFragment<StbLibraryViewModel>() {
    private var painter: ViewsFabric.StbBaseCategoryViewPainter? = null
    /**
     * Built in setUpGridFragment. It is asked for holder positions and focus-edge decisions, and
     * for the last selected record when the fragment stops.
     */
    private var gridFragment: StbLibraryVerticalGridFragment? = null

    private lateinit var topMenuContainer: ConstraintLayout
    private lateinit var searchText: AppCompatTextView
    private lateinit var searchBtn: AppCompatImageButton
    /**
     * Both are loaded in onViewCreated. searchDrawable is put back on the search button whenever a
     * search is cleared or a status is picked.
     */
    private var searchDrawable: Drawable? = null
    private var clearDrawable: Drawable? = null

    private var searchButonState = SearchState.SEARCH

    private var fragmentContainer: FrameLayout? = null

    /**
     * Created in setUpGridFragment and cleared before almost every reload, so old records are not
     * shown while new data loads. Several listeners use it with !!, so they must only run after
     * onViewCreated has built the grid.
     */
    private var pagingLibraryAdapter: StbLibraryArrayPagingAdapter? = null

    private lateinit var progressBar: ProgressBar
    /**
     * Empty-state message. Only onBoundaryCallbackZeroItems shows it, and a new filter or sort
     * choice or onStop hides it again.
     */
    private lateinit var noNdvrView: TextView

    private lateinit var selectedAddedFilterValue: TextView
    /**
     * Caption prefixes read from resources. Each selected-value label shows its caption, a space,
     * then the header of the value currently stored in the model.
     */
    private lateinit var statusHeader: String
    private lateinit var dateHeader: String
    private lateinit var nameHeader: String
    private lateinit var selectedNameFilterValue: TextView
    private lateinit var selectedStatusFilterValue: TextView
    private lateinit var statusRecyclerView: RecyclerView
    private lateinit var nameRecyclerView: RecyclerView
    private lateinit var addedRecyclerView: RecyclerView
    private lateinit var resetButton: TextView

    /**
     * These adapters are kept when the view is recreated. The setUp*Filter methods build and fill
     * each one only while it is still null, then bind it to the new RecyclerView.
     */
    private var addedFilterAdapter: LibraryFilterAdapter? = null
    private var statusFilterAdapter: LibraryFilterAdapter? = null
    private var nameFilterAdapter: LibraryFilterAdapter? = null

    /**
     * Created once and only invalidated on later view creations. It is shared with the grid item
     * presenter and repaints a tile's status icon when a retry starts.
     */
    private var libraryUiUtils: LibraryUiUtils? = null

    /**
     * Kept as fields so the same instances go to setBoundaryListeners in onViewCreated and can be
     * cleared with null in onDestroyView.
     */
    private val onBoundaryLambda: (t: LibraryRecord) -> Unit = { t -> onBoundaryCallbAck(t) }
    private val onBoundaryZeroLambda: () -> Unit = { onBoundaryCallbackZeroItems() }

    /**
     * Assigned by setUpBigKeyboardListener at the end of onViewCreated. onSearchClickListener
     * reads it, so it must be set before the search button can be clicked.
     */
    private lateinit var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener

    /**
     * The search button toggles. With a query shown it clears the search; otherwise it opens the
     * big keyboard filled with the model's current search string.
     */
    private val onSearchClickListener: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // searchText holds text only while a search is active (setUpSearchNotEmpty), so
            // non-empty text means the button is in clear mode.
            if (!searchText.text.isNullOrEmpty()) {
                //clear search
                viewModel.setSearchParamValue("")
                setUpSearchEmpty()

                searchBtn.setImageDrawable(searchDrawable)
                pagingLibraryAdapter?.clearData()
                viewModel.switchSearchFilterValue("")

            } else {
                //show keyboard
                keyboardControl?.showKeyboard(onBigKeyboardListener, viewModel.getModel().searchString
                    ?: "", CustomKeyboard.KeyBoardStyle.NORMAL, true, context?.getString(R.string.search_header) ?: "",
                    false)
            }
        }
    }

    /**
     * Set on the three filter labels. D-pad up on a focused label shows the navigation bar and
     * consumes the event; all other keys pass through.
     */
    private val categoryKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (event.action == KeyEvent.ACTION_DOWN && view.hasFocus()) {
                    router?.showNavigationBar()
                    return true
                }
            }
            return false
        }
    }

    private var statusFilterClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // The clicked chip's adapter position gives back its value. The cast holds because
            // setUpStatusFilter fills this adapter only with StatusFilterParamValue.values().
            val position: Int = statusRecyclerView.getChildAdapterPosition(view)
            val paramValue: EnumToString? = statusFilterAdapter!!.getItemByPosition(position)

            // Choosing a status also drops any search term and resets the search icon before the
            // reload.
            viewModel.setSearchParamValue("")
            searchBtn.setImageDrawable(searchDrawable)

            // The grid is emptied and the spinner shown; a boundary callback hides the spinner
            // once the reloaded data arrives or turns out empty.
            pagingLibraryAdapter!!.clearData()
            noNdvrView.setVisibility(View.GONE)
            progressBar.setVisibility(View.VISIBLE)

            viewModel.switchStatusFilterValue(paramValue as StatusFilterParamValue)
            // The label is read back from the model after the switch, so it shows what the view
            // model actually stored.
            selectedStatusFilterValue.setText(statusHeader + " " + viewModel.getModel().statusFilterParam.paramHeader)
            configureResetButtonFocusability()
        }
    }

    private var addedSortClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // The cast holds because setUpAddedFilter submits only DateSortParamValue.values().
            val position: Int = addedRecyclerView.getChildAdapterPosition(view)
            val paramValue: EnumToString? = addedFilterAdapter!!.getItemByPosition(position)

            pagingLibraryAdapter!!.clearData()
            noNdvrView.setVisibility(View.GONE)
            progressBar.setVisibility(View.VISIBLE)

            viewModel.switchDateSortValue(paramValue as DateSortParamValue)
            // Both the date and the name labels are read again, so any change switchDateSortValue
            // makes to the name sort is shown as well.
            selectedAddedFilterValue.setText(dateHeader + " " + viewModel.getModel().dateSortParamValue.paramHeader)
            selectedNameFilterValue.setText(nameHeader + " " + viewModel.getModel().nameSortParamValue.paramHeader)
            configureResetButtonFocusability()
        }
    }

    private var nameSortClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            // The cast holds because setUpNameFilter submits only NameSortParamValue.values().
            val position: Int = nameRecyclerView.getChildAdapterPosition(view)
            val paramValue: EnumToString? = nameFilterAdapter!!.getItemByPosition(position)

            pagingLibraryAdapter!!.clearData()
            noNdvrView.setVisibility(View.GONE)
            progressBar.setVisibility(View.VISIBLE)

            viewModel.switchNameFilterValue(paramValue as NameSortParamValue)
            // As with the date sort, both labels are refreshed, so whatever switchNameFilterValue
            // does to the date sort is reflected.
            selectedNameFilterValue.setText(nameHeader + " " + viewModel.getModel().nameSortParamValue.paramHeader)
            selectedAddedFilterValue.setText(dateHeader + " " + viewModel.getModel().dateSortParamValue.paramHeader)
            configureResetButtonFocusability()
        }
    }

    /**
     * Container for the short notice shown after a record is deleted; notificationRunnable hides
     * it.
     */
    private lateinit var notification: ViewGroup

    /**
     * Milliseconds passed to postDelayed before the deletion notice is hidden.
     */
    private val notificationDelay: Long = 2000L
    private val notificationRunnable: () -> Unit = { notification.visibility = View.GONE }

    /**
     * Wrapper items lead to the delete dialog for the tile's position. Plain records are played
     * when READY and retried when RETRY; any other status does nothing.
     */
    private val libraryItemClickedListener: OnItemViewClickedListener = object : OnItemViewClickedListener {
        override fun onItemClicked(viewHolder: Presenter.ViewHolder?, item: Any?, selectItem: RowPresenter.ViewHolder?, row: Row?) {

            if (item is StbLibraryRecordWrapper) {
                // getHolderPosition can return null, and then no dialog opens.
                val itemViewHolderPos = gridFragment!!.getHolderPosition(viewHolder!!.view)
                if (itemViewHolderPos != null) {
                    showDeleteDialog(item.libraryRecord, itemViewHolderPos, viewHolder as StbLibraryGridItemPresenter.ViewHolder)
                }
            } else {
                val libraryRecord: LibraryRecord = item as LibraryRecord
                if (libraryRecord.status == LibraryRecordStatus.READY)
                    viewModel.moveOnLibraryPlayer(libraryRecord)
                if (libraryRecord.status == LibraryRecordStatus.RETRY) {
                    // The status is changed on the record object first and the tile's icon
                    // repainted, so the tile shows pending at once instead of after a reload.
                    libraryRecord.status = LibraryRecordStatus.PENDING
                    libraryUiUtils?.configureDvrButtonForPendingStateTv((viewHolder as StbLibraryGridItemPresenter.ViewHolder).statusImage)
                    viewModel.sendRequestToRetryRecord(libraryRecord)
                }
            }
        }
    }

    /**
     * Called by the paging adapter with a bound position. If that is the adapter's last index and
     * the model has a non-zero total, it first requests with the PagedList's loadedCount - 1; it
     * then always requests with the position. Example: 20 tiles shown, position 19, total 50:
     * needNextPage(loadedCount - 1), then needNextPage(19).
     */
    private val needNextPage: (position: Int) -> Unit = { position ->
        if (pagingLibraryAdapter!!.size() - 1 == position && viewModel.getModel().getTotalElemets() != null) {
            val totalItems = viewModel.getModel().getTotalElemets()
            if (totalItems == null || totalItems != 0)
                viewModel.needNextPage(viewModel.linkRecordsLiveData()?.value!!.loadedCount - 1)
        }

        viewModel.needNextPage(position)
    }

    /**
     * Set on each grid tile through the item presenter. It keeps focus from leaving the grid
     * through its top or left edge except by the routes chosen here.
     */
    private var libraryItemKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(view: View?, keyCode: Int, event: KeyEvent?): Boolean {

            var isActionConsumed: Boolean = false

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                // Key-up for UP and LEFT is always consumed, so only key-down moves focus.
                if (KeyEvent.ACTION_UP == event!!.action) // block up
                    return true

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP && gridFragment!!.needMoveToTopMenu()) {

                    // When searchText is visible, setUpSearchNotEmpty has hidden topMenuContainer,
                    // so focus goes to the search button instead.
                    if (searchText.visibility != View.VISIBLE) {
                        topMenuContainer.requestFocus()
                    } else {
                        searchBtn.requestFocus()
                    }

                    isActionConsumed = true
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && gridFragment!!.needBlockLeftButton()) {
                    isActionConsumed = true
                }
            }
            return isActionConsumed
        }
    }

    /**
     * Shared by the search button, reset button, filter chips and the root view. UP opens the
     * navigation bar on key-down and consumes both key-down and key-up.
     */
    private val topItemKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) { // back to categories
                if (KeyEvent.ACTION_UP == event!!.action) {
                    return true
                } else {
                    router?.showNavigationBar()
                }

                return true
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // block down when content is empty
                if (fragmentContainer != null && fragmentContainer!!.visibility == View.GONE) {
                    return true
                }
            }
            return false
        }

    }

    /**
     * Identity and contents are both compared with equals, so a record with any changed field
     * counts as a different item rather than an updated one.
     */
    private val diffCallbackForRecordItem: DiffCallback<LibraryRecord> = object : DiffCallback<LibraryRecord>() {
        override fun areItemsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean = oldItem == newItem

        override fun areContentsTheSame(oldItem: LibraryRecord, newItem: LibraryRecord): Boolean = oldItem == newItem
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.LIBRARY

    override fun provideViewModel(): StbLibraryViewModel =
        ViewModelProvider(this, viewModelFactory).get(StbLibraryViewModel::class.java)

    override fun provideLayoutId(): Int = R.layout.stb_library_fragment

    /**
     * The manager ignores outside key events and reports LIBRARY as the current item. It is handed
     * to the router for this screen.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Injection runs before super.onCreate, so the injected dependencies are in place when the
     * base class sets up.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.libraryComponent as LibrarySubComponent)
            .provideStbComponent() as StbLibraryFragmentSubComponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Releases the library subcomponent that onCreate injected from.
     */
    override fun onDestroy() {
        super.onDestroy()
        (activity?.application as AppTordanor).subComponents.releaseLibraryComponent()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        painter = viewFabric.getStbBaseCategoryViewPainter()
        //instantiate on boundary listener
        viewModel.setBoundaryListeners(onBoundaryLambda, onBoundaryZeroLambda)
        viewModel.initMainData()
        viewModel.setGlobalState(LibraryModel.GlobalLibraryModelState.LIST(LibraryModel.ListModState.NORMAL))
        progressBar = view.findViewById(R.id.stb_library_progress_bar)

        // Coming back from the library player keeps filters, pages and grid state. Any other
        // previous screen resets filters and restarts pagination with the spinner shown. On first
        // creation the adapter is still null, so clearData is skipped.
        if (router?.getPreviousNavItem() != NavigationItems.LIBRARY_PLAYER) { //returned from others feature
            progressBar.setVisibility(View.VISIBLE)
            pagingLibraryAdapter?.clearData()
            viewModel.resetFiltersToDefault()
            viewModel.initPagination()
        }

        noNdvrView = view.findViewById(R.id.stb_no_library_items)

        selectedAddedFilterValue = view.findViewById(R.id.stb_library_current_date_filter)
        notification = view.findViewById(R.id.stb_main_notification_container_for_records)
        selectedNameFilterValue = view.findViewById(R.id.stb_library_current_name_filter)
        selectedStatusFilterValue = view.findViewById(R.id.stb_library_current_status_filter)

        // The captions must be loaded before the labels are filled a few lines below.
        statusHeader = resources.getString(R.string.stb_library_spinner_caption_status)
        dateHeader = resources.getString(R.string.stb_library_spinner_caption_added)
        nameHeader = resources.getString(R.string.stb_library_spinner_caption_name)
        selectedAddedFilterValue.setOnKeyListener(categoryKeyListener)
        selectedNameFilterValue.setOnKeyListener(categoryKeyListener)
        selectedStatusFilterValue.setOnKeyListener(categoryKeyListener)

        viewFabric.getStbBaseViewPainter()
            .paintTextColorFocusUnfocusSelectedInButtonsAccentSecondaryText(selectedAddedFilterValue)
        viewFabric.getStbBaseViewPainter()
            .paintTextColorFocusUnfocusSelectedInButtonsAccentSecondaryText(selectedStatusFilterValue)
        viewFabric.getStbBaseViewPainter()
            .paintTextColorFocusUnfocusSelectedInButtonsAccentSecondaryText(selectedNameFilterValue)

        selectedStatusFilterValue.setText(statusHeader + " " + viewModel.getModel().statusFilterParam.paramHeader)
        selectedNameFilterValue.setText(nameHeader + " " + viewModel.getModel().nameSortParamValue.paramHeader)
        selectedAddedFilterValue.setText(dateHeader + " " + viewModel.getModel().dateSortParamValue.paramHeader)

        // A separate drawable is loaded for each label, because one Drawable instance holds a
        // single set of bounds and callback and so cannot serve several views.
        var drawable: Drawable? = AppCompatResources.getDrawable(context!!, R.drawable.tv_ic_expand_more_selector)
        setUpIcon(selectedAddedFilterValue, drawable)

        drawable = AppCompatResources.getDrawable(context!!, R.drawable.tv_ic_expand_more_selector)
        setUpIcon(selectedNameFilterValue, drawable)

        drawable = AppCompatResources.getDrawable(context!!, R.drawable.tv_ic_expand_more_selector)
        setUpIcon(selectedStatusFilterValue, drawable)

        searchDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_search_button_selector)
        clearDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.ic_clear_button_selector)

        searchBtn = view.findViewById(R.id.stb_lib_top_menu_search_btn)
        searchBtn.setOnKeyListener(topItemKeyListener)
        searchBtn.setOnClickListener(onSearchClickListener)

        searchText = view.findViewById(R.id.stb_lib_top_menu_search_text)

        topMenuContainer = view.findViewById(R.id.stb_library_top_menu)

        fragmentContainer = view.findViewById(R.id.stb_library_grid_container)

        statusRecyclerView = view.findViewById(R.id.stb_library_status_filter_recycle)
        nameRecyclerView = view.findViewById(R.id.stb_library_name_filter_recycle)
        addedRecyclerView = view.findViewById(R.id.stb_library_date_filter_recycle)
        resetButton = view.findViewById(R.id.stb_library_reset_filter_button)
        resetButton.setOnKeyListener(topItemKeyListener)
        resetButton.setOnClickListener(resetButtonClickListener)
        viewFabric.getStbBaseViewPainter()
            .paintTextColorFocusUnfocusSelectedInButtonsAccentSecondaryText(resetButton)

        // instantiate top menu items' views state
        val searchString = viewModel.getModel().searchString
        if (searchString.isNullOrEmpty()) {
            setUpSearchEmpty()
        } else {
            setUpSearchNotEmpty(searchString)
        }

        drawable = AppCompatResources.getDrawable(context!!, R.drawable.tv_ic_redo_selector)
        setUpResetIcon(resetButton, drawable)

        // The filter adapters are bound before the grid is built; setUpGridFragment relies on
        // libraryUiUtils, which is created just after.
        setUpStatusFilter()
        setUpAddedFilter()
        setUpNameFilter()
        // libraryUiUtils must be set before setUpGridFragment, which passes it to the presenter
        // with !!.
        if (libraryUiUtils == null)
            libraryUiUtils = LibraryUiUtils()
        else libraryUiUtils!!.invalidate()

        // The root view uses the same handler as the top items, so UP opens the navigation bar and
        // DOWN is blocked while the grid container is GONE.
        view.setOnKeyListener(topItemKeyListener)

        SPlog.d("Theme", "setUpGridFragment ")
        setUpGridFragment()
        setUpBigKeyboardListener()

        // When the global library state becomes PLAYER, the fragment clears isGoingAnotherFeature
        // and moves the router to the library player.
        viewModel.setGlobalViewStateListenerForLibrary(object : LibraryPresenterImpl.OnChangeGlobalLibraryScreen {
            override fun onChangeGlobalLibraryScreen(libraryModel: LibraryModel) {
                if (libraryModel.libraryModelState == LibraryModel.GlobalLibraryModelState.PLAYER) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.LIBRARY_PLAYER, false)
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        // On each resume focus starts in the grid container, so D-pad input starts in the grid.
        fragmentContainer?.requestFocus()
    }

    private val resetButtonClickListener = View.OnClickListener { resetFilters() }

    /**
     * Clicking a selected-value label toggles: if its chip list is open, the menu goes back to the
     * default row; otherwise that selector expands.
     */
    private val statusSelectedValueClick = View.OnClickListener {
        if (statusRecyclerView.visibility == View.VISIBLE)
            setUpTopMenuViewsDefaultVisibility()
        else
            setUpTopMenuStatusViewsExpand()
    }

    private val addedSelectedValueClick = View.OnClickListener {
        if (addedRecyclerView.visibility == View.VISIBLE)
            setUpTopMenuViewsDefaultVisibility()
        else
            setUpTopMenuAddedViewsExpand()
    }

    private val nameSelectedValueClick = View.OnClickListener {
        if (nameRecyclerView.visibility == View.VISIBLE)
            setUpTopMenuViewsDefaultVisibility()
        else
            setUpTopMenuNameViewsExpand()
    }

    /**
     * Called when a record reaches the paging boundary. The spinner and empty message are hidden
     * and the grid is shown.
     */
    private fun onBoundaryCallbAck(t: LibraryRecord) {
        progressBar.visibility = View.GONE
        noNdvrView.visibility = View.GONE
        fragmentContainer?.visibility = View.VISIBLE
    }

    /**
     * Called when a load returns no items. The grid becomes INVISIBLE and a message explains why.
     */
    private fun onBoundaryCallbackZeroItems() {
        progressBar.visibility = View.GONE
        fragmentContainer?.visibility = View.INVISIBLE

        val searchString = viewModel.getModel().searchString
        // An active search shows the no-results text with the search icon. Otherwise the text
        // depends on the status filter: NONE gives the general empty text, and any other status
        // gives the filter-specific one.
        if (!searchString.isNullOrEmpty()) {
            noNdvrView.text = getString(R.string.no_results)
            noNdvrView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                context?.getDrawable(R.drawable.ic_icon_search_no_content),
                null,
                null)

        } else {
            noNdvrView.text = if (viewModel.getModel()
                    .statusFilterParam == StatusFilterParamValue.NONE
            ) getString(R.string.stb_no_nDvr)
            else
                getString(R.string.stb_no_nDvr_for_choosing_filter)
            noNdvrView.setCompoundDrawablesRelativeWithIntrinsicBounds(null,
                context?.getDrawable(R.drawable.ic_icon_ndvr_no_content),
                null,
                null)
        }
        noNdvrView.visibility = View.VISIBLE

        // Focus moves to the search button unless it is already in the top menu, so it is not left
        // inside the hidden grid.
        if (!topMenuContainer.hasFocus()) searchBtn.requestFocus()
    }

    /**
     * Builds the big keyboard listener used by the search button. The keyboard is hidden after
     * both submit and cancel.
     */
    fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            override fun onBigKeyboardSubmit(text: String) {
                // An empty submit only clears the stored search value and restores the menu; it
                // does not clear the grid or ask for a reload.
                if (text.isEmpty()) {

                    viewModel.setSearchParamValue("")
                    setUpSearchEmpty()

                } else {
                    // A non-empty query refreshes the filter labels from the model, empties the
                    // grid, switches the menu to search mode and then starts the search.
                    resetUIFiltersValue()
                    pagingLibraryAdapter?.clearData()
                    setUpSearchNotEmpty(text.toString())

                    viewModel.switchSearchFilterValue(text)
                }

                keyboardControl?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                keyboardControl?.hideKeyboard()
            }
        }
    }

    /**
     * Default menu state: the query text is hidden, the search icon is shown and the full filter
     * row is restored.
     */
    private fun setUpSearchEmpty() {
        searchText.text = ""
        searchText.visibility = View.GONE

        searchBtn.setImageDrawable(context!!.getDrawable(R.drawable.ic_search_button_selector))

        topMenuContainer.visibility = View.VISIBLE
        setUpTopMenuViewsDefaultVisibility()
    }

    /**
     * Search state: the filter row container is hidden, the query is shown and the button becomes
     * a clear button.
     */
    private fun setUpSearchNotEmpty(searchString: String) {
        topMenuContainer.visibility = View.GONE
        searchText.text = searchString
        searchText.visibility = View.VISIBLE

        searchBtn.setImageDrawable(context!!.getDrawable(R.drawable.ic_clear_button_selector))

        setUpTopMenuSearchViewsExpand()
    }

    /**
     * Puts the drawable at the end of the label; null removes it.
     */
    private fun setUpIcon(view: TextView?, drawable: Drawable?) {
        view!!.setCompoundDrawablesWithIntrinsicBounds(null, null, drawable, null)
    }

    /**
     * Puts the drawable at the start of the label, as used for the reset icon.
     */
    private fun setUpResetIcon(view: TextView?, drawable: Drawable?) {
        view!!.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
    }

    /**
     * Each setUp*Filter method wires a horizontal chip list and the label click that expands or
     * collapses it. Only the adapter survives view recreation; the layout manager and listener are
     * set again every time.
     */
    private fun setUpStatusFilter() {
        if (statusFilterAdapter == null) {
            statusFilterAdapter = LibraryFilterAdapter(viewFabric, statusFilterClickListener, topItemKeyListener)
            statusFilterAdapter!!.submitList(StatusFilterParamValue.values() as Array<out EnumToString>)
        }
        statusRecyclerView.setHasFixedSize(true)
        statusRecyclerView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        statusRecyclerView.setAdapter(statusFilterAdapter)

        selectedStatusFilterValue.setOnClickListener(statusSelectedValueClick)
    }

    private fun setUpAddedFilter() {
        if (addedFilterAdapter == null) {
            addedFilterAdapter = LibraryFilterAdapter(viewFabric, addedSortClickListener, topItemKeyListener)
            addedFilterAdapter!!.submitList(DateSortParamValue.values() as Array<out EnumToString>)
        }
        addedRecyclerView.setHasFixedSize(true)
        addedRecyclerView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        addedRecyclerView.setAdapter(addedFilterAdapter)

        selectedAddedFilterValue.setOnClickListener(addedSelectedValueClick)
    }

    private fun setUpNameFilter() {
        if (nameFilterAdapter == null) {
            nameFilterAdapter = LibraryFilterAdapter(viewFabric, nameSortClickListener, topItemKeyListener)
            nameFilterAdapter!!.submitList(NameSortParamValue.values() as Array<out EnumToString>)
        }
        nameRecyclerView.setHasFixedSize(true)
        nameRecyclerView.setLayoutManager(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false))
        nameRecyclerView.setAdapter(nameFilterAdapter)

        selectedNameFilterValue.setOnClickListener(nameSelectedValueClick)
    }

    /**
     * Called after every filter or sort choice. Nothing in this class sets focusable back to
     * false.
     */
    private fun configureResetButtonFocusability() {
        resetButton.isFocusable = true
    }

    private fun setUpGridFragment() {
        // Tile keys go through libraryItemKeyListener, which handles the grid's top and left
        // edges.
        val statusImageListener: View.OnKeyListener = libraryItemKeyListener

        val presenter = StbLibraryGridItemPresenter(statusImageListener, libraryUiUtils!!)

        val stubLibraryRecord = LibraryRecord(0, 0, "", 0, 0, null, 0, LibraryRecordStatus.PENDING)
        // needNextPage lets the adapter ask the view model for more data as positions are bound.
        pagingLibraryAdapter = StbLibraryArrayPagingAdapter(presenter, stubLibraryRecord, needNextPage)
        pagingLibraryAdapter!!.presenter!!.painter = viewFabric.getStbBaseViewPainter()

        gridFragment = buildVerticalGridFragment(pagingLibraryAdapter!!, 0, libraryItemClickedListener)


        // The observer does nothing on change. It keeps this LiveData active for the view's
        // lifetime, so its value can be read by needNextPage, the delete dialog and the
        // non-records observer.
        viewModel.linkRecordsLiveData()?.observe(viewLifecycleOwner, Observer<PagedList<LibraryRecord>> { })

        // Each deletion shows the record name with a fixed secondary message, then posts
        // notificationRunnable to hide the notice after notificationDelay.
        viewModel.linkRecordDeletedLiveData().observe(viewLifecycleOwner, Observer<String?> { nameOfDeletedRecord ->
            notification.findViewById<TextView>(R.id.stb_notification_message).text = nameOfDeletedRecord
            notification
                .findViewById<TextView>(R.id.stb_notification_secondary_message).text =
                getString(R.string.stb_deleted_record)
            notification.visibility = View.VISIBLE

            notification.postDelayed(notificationRunnable, notificationDelay)
        })

        viewModel.linkNonRecordsLiveData().observe(viewLifecycleOwner, Observer<List<LibraryRecord>?> { newList ->
            if (newList != null) {
                val recordItems = viewModel.linkRecordsLiveData()?.value
                // If the grid is empty but the PagedList already holds records, those records are
                // shown; otherwise the new list replaces the grid contents.
                if (recordItems?.isNotEmpty() == true && pagingLibraryAdapter != null && pagingLibraryAdapter!!.size() == 0)

                    pagingLibraryAdapter!!.setItems(viewModel.linkRecordsLiveData()?.value!!.toList(),
                        diffCallbackForRecordItem)
                else
                    pagingLibraryAdapter!!.setItems(newList, diffCallbackForRecordItem)


                // Restores the tile selected before onStop, found by its record in the refilled
                // adapter.
                if (viewModel.getModel().lastSelectedRecord != null) {
                    val position = pagingLibraryAdapter!!.getAdapterPositionByItem(viewModel.getModel()
                        .lastSelectedRecord!!)
                    gridFragment!!.setSelectedPosition(position)
                }
            }
        })
    }

    /**
     * Confirm dialog showing the record's name and programme time. The positive button removes the
     * tile at itemViewHolderPos and asks the view model to delete the record.
     */
    private fun showDeleteDialog(
        record: LibraryRecord,
        itemViewHolderPos: Int = 0,
        itemViewHolder: StbLibraryGridItemPresenter.ViewHolder
    ) {

        DialogFactory.createDialog(
            view!!.context,
            layoutInflater, getString(R.string.npvr_remove_dialog_title),
            record.name,
            DateFormatUtils.formProgrammeTimeString(view!!.context, record.start, record.stop),
            R.string.npvr_remove_dialog_positive_btn_title,
            R.string.cancel_btn, View.OnClickListener {
                pagingLibraryAdapter?.removeItem(record, itemViewHolderPos)
                viewModel.removeRecord(record)
                // If that removal empties the grid, the request page goes back to 0 and the data
                // source is invalidated, so loading starts again from the first page.
                if (pagingLibraryAdapter != null && pagingLibraryAdapter!!.size() == 0) {
                    viewModel.getModel().requestModel.page = 0
                    viewModel.linkRecordsLiveData()?.value?.dataSource?.invalidate()
                }
            },
            null,
            viewFabric.getStbBaseViewPainter()
        ).show()
    }

    /**
     * Clears the grid, resets the filters in the view model and refreshes the labels from it. The
     * search string is not touched here.
     */
    fun resetFilters() {
        pagingLibraryAdapter?.clearData()
        viewModel.resetFiltersToDefault()
        resetUIFiltersValue()
    }

    /**
     * Rewrites all three labels from the model's current values, in the same format used
     * everywhere else.
     */
    fun resetUIFiltersValue() {
        selectedStatusFilterValue.setText(statusHeader + " " + viewModel.getModel().statusFilterParam
            .paramHeader)
        selectedAddedFilterValue.setText(dateHeader + " " + viewModel.getModel().dateSortParamValue.paramHeader)
        selectedNameFilterValue.setText(nameHeader + " " + viewModel.getModel().nameSortParamValue.paramHeader)
    }

    /**
     * Called from onStop so the empty message is not left showing when the screen returns.
     */
    private fun setDefaultPageValues() {
        noNdvrView.visibility = View.GONE
    }

    override fun onDestroyView() {
        // The boundary callbacks are removed before the view goes away, so a late load cannot
        // reach views from a layout that no longer exists.
        viewModel.setBoundaryListeners(null, null)
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        setDefaultPageValues()
        // Saves the focused record so the non-records observer can select it again after the grid
        // is refilled.
        viewModel.setLastSelectedRecord(gridFragment?.lastSelectedRecord)
    }

    /**
     * Expands the status selector. The other labels and reset are hidden, the status label is
     * pinned to the parent start, its chip list is shown, and its icon becomes close.
     */
    private fun setUpTopMenuStatusViewsExpand() {

        var drawable = AppCompatResources.getDrawable(context!!, R.drawable.tv_ic_close_selector)

        setUpIcon(selectedAddedFilterValue, null)
        setUpIcon(selectedNameFilterValue, null)
        setUpIcon(selectedStatusFilterValue, drawable)
        setUpIcon(resetButton, null)

        // Cloning the current constraints keeps everything not changed below as it is.
        val set = ConstraintSet()

        set.clone(topMenuContainer)

        set.setVisibility(selectedNameFilterValue.id, ConstraintSet.GONE)
        set.setVisibility(selectedAddedFilterValue.id, ConstraintSet.GONE)
        set.setVisibility(resetButton.id, ConstraintSet.GONE)

        set.connect(selectedStatusFilterValue.id, START, ConstraintSet.PARENT_ID, START)

        set.setVisibility(statusRecyclerView.id, View.VISIBLE)

        set.applyTo(topMenuContainer)
        // Selected state lets the painter colour the label as the open selector.
        selectedStatusFilterValue.setSelected(true)
    }

    /**
     * Hides every label, the reset button and all chip lists. setUpSearchNotEmpty also hides the
     * container itself.
     */
    private fun setUpTopMenuSearchViewsExpand() {
        val set = ConstraintSet()

        set.clone(topMenuContainer)

        set.setVisibility(selectedNameFilterValue.id, ConstraintSet.GONE)
        set.setVisibility(selectedAddedFilterValue.id, ConstraintSet.GONE)
        set.setVisibility(selectedStatusFilterValue.id, ConstraintSet.GONE)
        set.setVisibility(resetButton.id, ConstraintSet.GONE)
        set.setVisibility(statusRecyclerView.id, ConstraintSet.GONE)
        set.setVisibility(nameRecyclerView.id, ConstraintSet.GONE)
        set.setVisibility(addedRecyclerView.id, ConstraintSet.GONE)

        set.applyTo(topMenuContainer)
    }

    /**
     * Same as the status expansion, but for the date sort label and its chip list.
     */
    private fun setUpTopMenuAddedViewsExpand() {
        var drawable = AppCompatResources.getDrawable(context!!, R.drawable.tv_ic_close_selector)

        setUpIcon(selectedAddedFilterValue, drawable)
        setUpIcon(selectedNameFilterValue, null)
        setUpIcon(selectedStatusFilterValue, null)
        setUpIcon(resetButton, null)

        val set = ConstraintSet()

        set.clone(topMenuContainer)

        set.setVisibility(selectedNameFilterValue.id, ConstraintSet.GONE)
        set.setVisibility(selectedStatusFilterValue.id, ConstraintSet.GONE)
        set.setVisibility(resetButton.id, ConstraintSet.GONE)

        set.connect(selectedAddedFilterValue.id, START, ConstraintSet.PARENT_ID, START)

        set.setVisibility(addedRecyclerView.id, View.VISIBLE)

        set.applyTo(topMenuContainer)
        selectedAddedFilterValue.setSelected(true)
    }

    /**
     * Same as the status expansion, but for the name sort label and its chip list.
     */
    private fun setUpTopMenuNameViewsExpand() {
        var drawable = AppCompatResources.getDrawable(context!!, R.drawable.tv_ic_close_selector)

        setUpIcon(selectedAddedFilterValue, null)
        setUpIcon(selectedNameFilterValue, drawable)
        setUpIcon(selectedStatusFilterValue, null)
        setUpIcon(resetButton, null)

        val set = ConstraintSet()

        set.clone(topMenuContainer)

        set.setVisibility(selectedStatusFilterValue.id, ConstraintSet.GONE)
        set.setVisibility(selectedAddedFilterValue.id, ConstraintSet.GONE)
        set.setVisibility(resetButton.id, ConstraintSet.GONE)

        set.connect(selectedNameFilterValue.id, START, ConstraintSet.PARENT_ID, START)
        set.setVisibility(nameRecyclerView.id, View.VISIBLE)

        set.applyTo(topMenuContainer)
        selectedNameFilterValue.setSelected(true)
    }

    /**
     * Restores the default row. Icons are reset, and all chip lists are hidden.
     */
    private fun setUpTopMenuViewsDefaultVisibility() {
        val drawable = AppCompatResources.getDrawable(context!!, R.drawable.tv_ic_redo_selector)
        setUpResetIcon(resetButton, drawable)

        var dr = AppCompatResources.getDrawable(context!!, R.drawable.tv_ic_expand_more_selector)
        setUpIcon(selectedAddedFilterValue, dr)

        dr = AppCompatResources.getDrawable(context!!, R.drawable.tv_ic_expand_more_selector)
        setUpIcon(selectedNameFilterValue, dr)

        dr = AppCompatResources.getDrawable(context!!, R.drawable.tv_ic_expand_more_selector)
        setUpIcon(selectedStatusFilterValue, dr)

        val set = ConstraintSet()
        set.clone(topMenuContainer)

        // Labels are chained again left to right after the search button: status, date, name, then
        // reset, pinned to the parent end. This undoes the parent-start pin set by the expand
        // methods.
        set.connect(selectedStatusFilterValue.id, START, searchBtn.id, END)
        set.connect(selectedAddedFilterValue.id, START, selectedStatusFilterValue.id, END)
        set.connect(selectedNameFilterValue.id, START, selectedAddedFilterValue.id, END)
        set.connect(resetButton.id, START, selectedNameFilterValue.id, END)
        set.connect(resetButton.id, END, PARENT_ID, END)

        set.setVisibility(selectedNameFilterValue.id, View.VISIBLE)
        set.setVisibility(selectedStatusFilterValue.id, View.VISIBLE)
        set.setVisibility(selectedAddedFilterValue.id, View.VISIBLE)
        set.setVisibility(resetButton.id, View.VISIBLE)

        set.setVisibility(statusRecyclerView.id, View.GONE)
        set.setVisibility(nameRecyclerView.id, View.GONE)
        set.setVisibility(addedRecyclerView.id, View.GONE)

        set.applyTo(topMenuContainer)
        // Clearing selected returns each label to its normal painted colour.
        selectedNameFilterValue.setSelected(false)
        selectedAddedFilterValue.setSelected(false)
        selectedStatusFilterValue.setSelected(false)
    }

    private enum class SearchState() {
        SEARCH,
        CLEAR,
    }
}
