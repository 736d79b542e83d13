/*
 * Shows the mobile library screen, a paged list of recorded items that can be searched, filtered
 * or sorted by one criterion at a time, played, retried and deleted singly or in bulk. Every
 * change to the search text or filter goes into the view model, and then the current paged data
 * source is invalidated so a new page list is delivered to the observer set up in
 * setUpRecordsRecycleView. The progress bar, list and "no items" label are switched by the view
 * model's boundary callbacks and by the adapter's list-changed callback. Normal and edit modes are
 * kept in the model's LIST state and rendered by rebuilding the constraint layout. The view model
 * is told to enter edit mode and then calls back, while normal mode is also set directly from UI
 * events.
 */
package com.tordanor.android.library_ui.presentation.mobile

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.transition.TransitionManager
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.common.CustomSearchV2
import com.tordanor.android.base_ui.common.CustomSearchView
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_core.filters.DateSortParamValue
import com.tordanor.android.library_core.filters.NameSortParamValue
import com.tordanor.android.library_core.filters.StatusFilterParamValue
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.LibraryUiUtils
import com.tordanor.android.library_ui.presentation.mobile.di.MobileLibraryFragmentSubComponent
import com.tordanor.android.library_ui.presentation.mobile.list.MobileLibraryRecordsHolder
import com.tordanor.android.library_ui.presentation.mobile.list.MobileRecordsAdapter
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl
import com.tordanor.android.library_ui.presenter.di.LibrarySubComponent

class MobileLibraryFragment : MobileBaseMvvmFragment<MobileLibraryViewModel>() {

    /**
     * Delay in milliseconds (3 s) between sending a bulk delete request and invalidating the data
     * source, so the reload comes after the request instead of racing it.
     */
    private val delayTime = 3 * 1000L

    internal lateinit var recordsRecyclerView: RecyclerView
    private lateinit var topShapeView: View
    private lateinit var statusFilter: AppCompatTextView
    private lateinit var nameFilter: AppCompatTextView
    private lateinit var dateFilter: AppCompatTextView
    private lateinit var selectedFilter: AppCompatTextView
    private lateinit var statusFilterListContainer: ConstraintLayout
    private lateinit var dateFilterListContainer: ConstraintLayout
    private lateinit var nameFilterListContainer: ConstraintLayout

    private lateinit var editButton: AppCompatTextView
    internal lateinit var progressBar: ProgressBar
    private lateinit var cancelButton: AppCompatTextView
    private lateinit var removePoolButton: AppCompatTextView
    private lateinit var selectAll: AppCompatTextView
    private lateinit var noItems: AppCompatTextView

    /**
     * Nullable rather than lateinit so the instance survives view recreation: onViewCreated builds
     * it once and only invalidates it afterwards.
     */
    private var libraryUiUtils: LibraryUiUtils? = null
    /**
     * Built once per fragment instance and reused when the view is recreated. Its callbacks are
     * detached in onDestroyView so it never reaches into a destroyed view.
     */
    private var recordsAdapter: MobileRecordsAdapter? = null

    private lateinit var searchView: CustomSearchV2

    /**
     * Intercepts the back key for the root layout. On key release while the list is in EDIT mode
     * it restores normal mode and consumes the event. In every other case it returns false so back
     * navigation proceeds as usual.
     */
    private val onHandlerKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP) {
                if (viewModel.getModel().libraryModelState is LibraryModel.GlobalLibraryModelState.LIST) {
                    if ((viewModel.getModel().libraryModelState as LibraryModel.GlobalLibraryModelState.LIST).listModState == LibraryModel.ListModState.EDIT) {
                        setUpNormalState()
                        return true
                    }
                }
            }
            return false
        }
    }


    /**
     * Callbacks from the search widget. Collapsing submits an empty query, which clears the search
     * and reloads the unfiltered list, and searching submits the typed value. Clearing only moves
     * focus back to the list and does not reload.
     */
    private val searchEventListenerV2 = object : CustomSearchV2.CustoMSearchViewEventListener {
        override fun expandEvent() {
        }

        override fun collapseEvent() {
            submitSearch("")
        }

        override fun clearEvent() {
            recordsRecyclerView.requestFocus()
        }

        override fun serchEvent(value: String) {
            submitSearch(value)
        }
    }


    private val searchEventListener = object : CustomSearchView.MobileSearchViewEventListener {
        override fun onSubmitQuery(string: String) {
            setUpNormalState()
            viewModel.setSearchParamValue(string)
            progressBar.visibility = View.VISIBLE
            viewModel.linkRecordsLiveData()?.value?.dataSource!!.invalidate()
        }
    }


    /**
     * Passed to the adapter and read by changeNoItemVisibility. It casts the model state to LIST,
     * so it may only be invoked while the model is in a list state; onViewCreated sets
     * LIST(NORMAL) before anything calls it.
     */
    private val isEditState = {
        run {
            if ((viewModel.getModel().libraryModelState as LibraryModel.GlobalLibraryModelState.LIST).listModState == LibraryModel.ListModState.EDIT) {
                true
            } else false
        }
    }

    /**
     * Scopes the view model to this fragment through the injected factory, so viewModelFactory
     * must be injected before this runs.
     */
    override fun provideViewModel(): MobileLibraryViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileLibraryViewModel::class.java)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.LIBRARY

    override fun provideLayoutId() = R.layout.mobile_library_fragment

    /**
     * Walks from the application's library subcomponent to the mobile fragment subcomponent and
     * injects this fragment; the casts require the application to be AppTordanor.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.libraryComponent as LibrarySubComponent)
            .provideMobileComponent() as MobileLibraryFragmentSubComponent).inject(this)
    }

    /**
     * Kept as fields so the same lambda instances are registered with the view model in
     * onViewCreated and cleared in onDestroyView.
     */
    private val onBoundaryLambda: (LibraryRecord) -> Unit = { it -> onBoundaryCallbAck(it) }
    private val onBoundaryZeroLambda: () -> Unit = { onBoundaryCallbackZeroItems() }


    /**
     * Toggles the empty-state label against the edit button. When the label is shown it is brought
     * to the front and relaid so it draws above the list. When it is hidden, the edit button comes
     * back only outside edit mode.
     */
    private fun changeNoItemVisibility(isVisible: Boolean) {
        if (isVisible) {
            editButton.visibility = View.GONE
            noItems.visibility = View.VISIBLE
            noItems.bringToFront()
            noItems.requestLayout()
        } else {
            if (!isEditState.invoke()) editButton.visibility = View.VISIBLE // edit button is visible
            noItems.visibility = View.GONE
        }
    }

    //----- main action items
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // The order matters from here: the controls must be found before anything calls
        // setUpNormalState, and the model must be in LIST state before changeNoItemVisibility
        // reads isEditState.
        super.onViewCreated(view, savedInstanceState)

        // On the first view creation the utils are built; on later recreations the existing
        // instance is reset instead.
        if (libraryUiUtils == null) libraryUiUtils = LibraryUiUtils()
        else libraryUiUtils?.invalidate()

        val baseMobViewPainter = viewFabric.getMobBaseViewPainter()

        setUpControlVies(baseMobViewPainter)

        // Every new view starts in normal list mode, whatever mode the previous view was in.
        viewModel.setGlobalViewStateForLibrary(LibraryModel.GlobalLibraryModelState.LIST(LibraryModel.ListModState.NORMAL))
        viewModel.setBoundaryListeners(onBoundaryLambda, onBoundaryZeroLambda)

        progressBar = view.findViewById(R.id.mobile_library_progress_bar)


        noItems = view.findViewById(R.id.mobile_no_library_items)

        viewModel.setDefaultStrategy()
        viewModel.initMainData()

        // Coming back from the player or the library itself keeps the existing records when the
        // live data already holds some, so the list and its scroll position come back without a
        // reload. Pagination is started only when nothing is loaded yet.
        if (router?.getPreviousNavItem() == NavigationItems.LIBRARY_PLAYER || router!!.getPreviousNavItem() == NavigationItems.LIBRARY) {
            if (viewModel.linkRecordsLiveData() != null && !viewModel.linkRecordsLiveData()?.value.isNullOrEmpty()) {

            } else {
                viewModel.initPagination()
            }

        } else {
            // A fresh entry from another screen shows the loader, wipes the search text and
            // filters, and starts pagination from scratch.
            changeNoItemVisibility(false)
            progressBar.visibility = View.VISIBLE
            viewModel.setSearchParamValue("")
            viewModel.resetFiltersToDefault()
            viewModel.initPagination()
        }


        topShapeView = view.findViewById(R.id.mobile_library_top_shape_view)
        baseMobViewPainter.paintTopShapeViewForLibrary(topShapeView)
        setUpSearchView(baseMobViewPainter)
        setUpFilters(baseMobViewPainter)

        setUpRecordsRecycleView()

        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(onHandlerKeyListener)
        view.requestFocus()

        // The view model reports screen changes here. PLAYER navigates to the library player, and
        // LIST re-renders the edit or normal layout. isGoingAnotherFeature is cleared before
        // leaving for the player.
        viewModel.setGlobalViewStateListenerForLibrary(object : LibraryPresenterImpl.OnChangeGlobalLibraryScreen {
            override fun onChangeGlobalLibraryScreen(libraryModel: LibraryModel) {
                if (libraryModel.libraryModelState == LibraryModel.GlobalLibraryModelState.PLAYER) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.LIBRARY_PLAYER, true)
                } else if (libraryModel.libraryModelState is LibraryModel.GlobalLibraryModelState.LIST) {
                    val listModState = (libraryModel.libraryModelState as LibraryModel.GlobalLibraryModelState.LIST).listModState
                    if (listModState == LibraryModel.ListModState.EDIT) {
                        setUpEditState()
                    } else if (listModState == LibraryModel.ListModState.NORMAL) {
                        setUpNormalState()
                    }
                }

            }
        })

    }

    /**
     * Binds the four mode buttons (edit, cancel, remove, select all) and their listeners; these
     * views are later shown and hidden by the ConstraintSets in setUpEditState and
     * setUpNormalState.
     */
    private fun setUpControlVies(baseMobViewPainter: ViewsFabric.BaseMobViewPainter) {
        editButton = view!!.findViewById(R.id.mobile_library_edit_button)
        editButton.setOnClickListener(editViewClickListener)

        cancelButton = view!!.findViewById(R.id.mobile_library_cancel_button)
        cancelButton.setOnClickListener(cancelViewClickListener)

        removePoolButton = view!!.findViewById(R.id.mobile_library_remove_button)
        removePoolButton.setOnClickListener(removeViewClickListener)

        selectAll = view!!.findViewById(R.id.mobile_library_all_checkbox)
        selectAll.setOnClickListener(selectAllViewClickListener)
    }


    /**
     * Edit mode is requested only when the adapter has at least one item; the layout switch
     * happens later, when the view model reports the EDIT state.
     */
    private val editViewClickListener = View.OnClickListener {
        recordsAdapter?.let {
            if (it.itemCount > 0) {
                viewModel.moveToListEditState()
            }
        }
    }

    /**
     * Goes through the view model rather than calling setUpNormalState directly, so the layout is
     * switched by the global state listener.
     */
    private val cancelViewClickListener = View.OnClickListener { viewModel.moveToListNormalState() }

    /**
     * Called by the adapter when its current list changes. An empty list with no pending deletion
     * means a real empty result, so the edit button is hidden and the label shown. After a bulk
     * delete the marker is set, so the label stays hidden, normal mode is restored without the
     * edit button, the marker is reset and the list is shown again.
     */
    private var isCurrentListChangedCallback: () -> Unit = {
        if (recordsAdapter?.currentList.isNullOrEmpty() && !recordsAdapter?.isItemsWasDeletedFromList!!) {
            setUpNormalState(false)
            changeNoItemVisibility(true)
        } else changeNoItemVisibility(false)

        recordsAdapter?.isItemsWasDeletedFromList?.let {
            if (it) {
                setUpNormalState(false)
                recordsAdapter!!.setItemsWasDeletedMarker(false)
                recordsRecyclerView.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Toggles bulk selection: if every item is already in the delete pool (for example 5 of 5) the
     * pool is cleared and the box unchecked. Otherwise (for example 3 of 5) all items are
     * selected. A full rebind redraws every row's checkbox.
     */
    private val selectAllViewClickListener = View.OnClickListener { view ->
        recordsAdapter!!.let {
            if (it.getDeletePool().size == it.itemCount) {
                it.clearDeletePool()
                view.isSelected = false
            } else {
                view.isSelected = true
                it.selectAll()
            }
        }
        recordsAdapter!!.notifyDataSetChanged()
    }

    /**
     * The adapter reports whether all rows are selected, and the header checkbox mirrors it when
     * rows are toggled one by one.
     */
    private val selectAllEventListener: (Boolean) -> Unit = {
        selectAll.isSelected = it
    }

    /**
     * The search view is put in its stable state with this fragment's listener; its text is
     * restored from the model in onStart.
     */
    private fun setUpSearchView(baseMobViewPainter: ViewsFabric.BaseMobViewPainter) {
        searchView = view!!.findViewById(R.id.mobile_library_search)

        searchView.searchViewViewState = CustomSearchV2.SearchViewState.STABLE
        searchView.stableSearchView(true)
        searchView.setEventListener(searchEventListenerV2)
    }

    /**
     * Runs a new search. The list is hidden, scrolled to the top and emptied first so old rows do
     * not flash, and edit mode is dropped. The query is stored and the data source invalidated.
     * The list and loader are switched back by the boundary callbacks when the new data arrives.
     */
    private fun submitSearch(value: String) {
        recordsRecyclerView.requestFocus()
        recordsRecyclerView.visibility = View.INVISIBLE
        recordsRecyclerView.scrollToPosition(0)

        recordsAdapter?.submitList(null)
        changeNoItemVisibility(false)
        setUpNormalState()

        viewModel.setSearchParamValue(value)
        progressBar.visibility = View.VISIBLE
        viewModel.linkRecordsLiveData()?.value?.dataSource?.invalidate()
    }

    /**
     * Shows cancel, remove and select-all, hides edit, and re-anchors the list below the cancel
     * button. The range rebind makes rows redraw with their edit controls, since the adapter reads
     * isEditState when binding.
     */
    private fun setUpEditState() {
        val constraintSet = ConstraintSet()
        constraintSet.clone(view as ConstraintLayout)
        constraintSet.setVisibility(editButton.id, View.GONE)
        constraintSet.setVisibility(cancelButton.id, View.VISIBLE)
        constraintSet.setVisibility(removePoolButton.id, View.VISIBLE)
        constraintSet.setVisibility(selectAll.id, View.VISIBLE)
        val recordsId = recordsRecyclerView.id
        constraintSet.connect(recordsId, ConstraintSet.TOP, cancelButton.id, ConstraintSet.BOTTOM)
        constraintSet.applyTo(view as ConstraintLayout)

        recordsRecyclerView.adapter?.notifyItemRangeChanged(0, recordsAdapter!!.itemCount)
    }

    /**
     * Unlike setUpEditState, this writes the NORMAL state into the model itself, so UI events can
     * leave edit mode directly. Pass false when the list is empty so the edit button stays hidden.
     * The list is re-anchored below the edit button, the delete pool is emptied and the rows are
     * rebound.
     */
    private fun setUpNormalState(editBtnIsVisible: Boolean = true) {
        val constraintSet = ConstraintSet()
        viewModel.setGlobalViewStateForLibrary(LibraryModel.GlobalLibraryModelState.LIST(LibraryModel.ListModState.NORMAL))

        selectAll.isSelected = false
        constraintSet.clone(view as ConstraintLayout)
        if (editBtnIsVisible) constraintSet.setVisibility(editButton.id, View.VISIBLE)
        else constraintSet.setVisibility(editButton.id, View.GONE)
        constraintSet.setVisibility(cancelButton.id, View.GONE)
        constraintSet.setVisibility(removePoolButton.id, View.GONE)
        constraintSet.setVisibility(selectAll.id, View.GONE)
        val recordsId = recordsRecyclerView.id
        constraintSet.connect(recordsId, ConstraintSet.TOP, editButton.id, ConstraintSet.BOTTOM)
        constraintSet.applyTo(view as ConstraintLayout)

        recordsAdapter?.clearDeletePool()
        recordsRecyclerView.adapter?.notifyItemRangeChanged(0, recordsAdapter!!.itemCount)
    }


    /**
     * Confirmation is asked only when at least one record is in the delete pool; an empty pool
     * makes the button do nothing.
     */
    private val removeViewClickListener = View.OnClickListener {
        recordsAdapter?.let {
            if (it.getDeletePool().isNotEmpty()) {
                showDeleteDialogForPoolRecords()
            }
        }

    }

    /**
     * Copies the pool into a new list, so the request keeps its records after the pool is cleared
     * just below. The deletion marker tells the list-changed callback to restore normal mode and
     * reveal the list once the reload arrives. The reload is postponed by delayTime.
     */
    private fun deleteRecordsInPool() {
        val deletePoolList: MutableList<LibraryRecord> = ArrayList()
        deletePoolList.addAll(recordsAdapter!!.getDeletePool())

        viewModel.sendRequestToDeletePoolRecords(deletePoolList)
        recordsRecyclerView.requestFocus()
        recordsAdapter?.clearDeletePool()
        recordsAdapter?.setItemsWasDeletedMarker(true)

        recordsRecyclerView.visibility = View.INVISIBLE
        progressBar.visibility = View.VISIBLE

        recordsRecyclerView.postDelayed({
            viewModel.linkRecordsLiveData()?.value?.dataSource?.invalidate()
        }, delayTime)
    }

    /**
     * The adapter gets the edit-state lambda, the holder lookup and the click listeners, so rows
     * can resolve their own position and mode.
     */
    private fun setUpRecordsRecycleView() {
        if (recordsAdapter == null) {
            recordsAdapter = MobileRecordsAdapter(
                libraryUiUtils,
                deleteButtonClickListener,
                itemClickForMainPart,
                isEditState,
                findHolderLambda,
                selectAllEventListener
            )
        }
        // Runs on every view creation, including when the adapter is reused, so it is given the
        // painter from the current view fabric.
        recordsAdapter?.initData(viewFabric.getMobBaseViewPainter())

        recordsRecyclerView = view!!.findViewById(R.id.mobile_library_records_recycle)
        recordsRecyclerView.layoutManager = LinearLayoutManager(activity?.baseContext)
        // Registered before the adapter is attached, so the first submitted list already triggers
        // the callback.
        recordsAdapter?.currentListChangedCallback = isCurrentListChangedCallback
        recordsRecyclerView.adapter = recordsAdapter
        // Bound to the view lifecycle, so a recreated view gets a fresh observer and the old one
        // is removed when its view is destroyed.
        viewModel.linkRecordsLiveData()?.observe(viewLifecycleOwner, object : Observer<PagedList<LibraryRecord>> {
            override fun onChanged(records: PagedList<LibraryRecord>) {
                recordsAdapter!!.submitList(records)

                // Looks for the last selected record by id so the list returns to it, for example
                // after playback. With the match at index 7 it scrolls to 7. With no match, no
                // selection or no live data the result is -1 and the position is left unchanged.
                val indexOfFirstRecord = viewModel.linkRecordsLiveData()?.value?.indexOfFirst {
                    return@indexOfFirst viewModel.getModel().lastSelectedRecord?.id == it?.id
                } ?: -1

                if (indexOfFirstRecord != -1) recordsRecyclerView.scrollToPosition(indexOfFirstRecord)
            }
        })


        // When returning from the player the list is shown at once instead of waiting for a
        // boundary callback.
        if (router!!.getPreviousNavItem() == NavigationItems.LIBRARY_PLAYER) {
            recordsRecyclerView.visibility = View.VISIBLE
        }
    }

    /**
     * Detaches the adapter and boundary callbacks before the views go away, because the adapter
     * and view model outlive the view and would otherwise touch released views.
     */
    override fun onDestroyView() {
        recordsAdapter?.currentListChangedCallback = null
        viewModel.setBoundaryListeners(null, null)
        super.onDestroyView()
    }

    /*EDIT STATE*/
    private val findHolderLambda = { it: View -> findHolderForItem(it) }

    /**
     * Row delete button: deletes the record at the row's adapter position, then goes through the
     * cancel button to return to normal mode via the view model.
     */
    private val deleteButtonClickListener = View.OnClickListener { view ->
        findHolderForItem(view)?.let {
            recordsAdapter?.currentList?.getOrNull(it.adapterPosition)?.let { record -> deleteItem(record) }
            cancelButton.callOnClick()
        }
    }

    /**
     * Resolves any view inside a row to its holder, or returns null when the view is not inside
     * this list or the holder is another type.
     */
    private fun findHolderForItem(view: View): MobileLibraryRecordsHolder? {
        val viewHolder = recordsRecyclerView.findContainingViewHolder(view)
        return viewHolder as? MobileLibraryRecordsHolder
    }


    /**
     * Row body tap. It ignores holders without a position (-1, RecyclerView's no-position value).
     * A READY record opens the player. A RETRY record is marked PENDING locally and its row
     * updated at once, before the retry request is sent. Other statuses do nothing.
     */
    private val itemClickForMainPart = View.OnClickListener { view ->
        findHolderForItem(view)?.let { holder ->
            if (holder.adapterPosition != -1) {
                val record = recordsAdapter?.currentList?.get(holder.adapterPosition)
                record?.let {
                    if (record.status == LibraryRecordStatus.READY) {
                        viewModel.moveOnLibraryPlayer(record)
                    } else if (record.status == LibraryRecordStatus.RETRY) {
                        record.status = LibraryRecordStatus.PENDING
                        holder.programmeTryAgainHint.visibility = View.GONE
                        libraryUiUtils?.configureDvrButtonForPendingState(holder.statusImage)
                        viewModel.sendRequestToRetryRecord(record)
                    }
                }
            }
        }
    }

    /**
     * Called when data reaches the list: the loader and empty label go and the list is revealed.
     * The record passed in is not used.
     */
    private fun onBoundaryCallbAck(itemAtFront: LibraryRecord) {
        progressBar.visibility = View.GONE
        changeNoItemVisibility(false)
        recordsRecyclerView.visibility = View.VISIBLE
    }

    /**
     * Called when the source loads zero items. Edit mode is left without the edit button and the
     * list is hidden. The message depends on the model: with no search text, default filters give
     * the no-recordings text and other filters give the filter text, both with the crossed-video
     * icon. With search text, the no-results text and icon are shown.
     */
    private fun onBoundaryCallbackZeroItems() {
        progressBar.visibility = View.GONE
        setUpNormalState(false)
        changeNoItemVisibility(true)
        noItems.visibility = View.VISIBLE
        recordsRecyclerView.visibility = View.INVISIBLE

        if (viewModel.getModel().searchString.isNullOrEmpty()) {
            if (viewModel.getModel().isFilterParamsDefault()) noItems.text = getString(R.string.mobile_no_nDvr)
            else noItems.text = getString(R.string.stb_no_nDvr_for_choosing_filter)

            noItems.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context?.getDrawable(R.drawable.ic_video_slash_mob), null, null)
        } else {
            noItems.setCompoundDrawablesRelativeWithIntrinsicBounds(null, context?.getDrawable(R.drawable.no_search_result), null, null)
            noItems.text = getString(R.string.no_results)
        }
    }

    /**
     * Removal goes through the view model; the invalidate then reloads the list without that
     * record.
     */
    private fun deleteItem(item: LibraryRecord) {
        viewModel.removeRecord(item)
        viewModel.linkRecordsLiveData()?.value?.dataSource?.invalidate()
    }

    /*FILTER*/

    private fun setUpFilters(baseMobViewPainter: ViewsFabric.BaseMobViewPainter) {
        // Binds the three filter headers and the chip that shows the active filter. The chip gets
        // a close icon tinted white, and tapping it clears the filter.
        statusFilter = view!!.findViewById(R.id.library_status_filter)
        nameFilter = view!!.findViewById(R.id.library_name_filter)
        dateFilter = view!!.findViewById(R.id.library_date_filter)
        selectedFilter = view!!.findViewById(R.id.mobile_library_selected_item)

        var drawable = view!!.context.getDrawable(R.drawable.ic_close_mob)
        drawable?.setTint(ContextCompat.getColor(context!!, R.color.white))
        selectedFilter.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null)
        baseMobViewPainter.paintFullyRoundedBgView(selectedFilter)
        selectedFilter.setOnClickListener(selectedFilterItemClick)

        setUpSelectedFilterViewData()

        // Each header gets its own freshly loaded up/down chevrons, painted in primary colours, so
        // the three headers never share drawable objects.
        drawable = view!!.context.getDrawable(R.drawable.ic_chevron_up_mob)
        var secondDrawable = view!!.context.getDrawable(R.drawable.ic_chewron_down_mob)
        baseMobViewPainter.paintDrawableWithPrimaryColors(drawable!!)
        baseMobViewPainter.paintDrawableWithPrimaryColors(secondDrawable!!)
        baseMobViewPainter.paintDrawableWithSelectedUnSelectedState(statusFilter, drawable, secondDrawable)

        drawable = view!!.context.getDrawable(R.drawable.ic_chevron_up_mob)
        secondDrawable = view!!.context.getDrawable(R.drawable.ic_chewron_down_mob)
        baseMobViewPainter.paintDrawableWithPrimaryColors(drawable!!)
        baseMobViewPainter.paintDrawableWithPrimaryColors(secondDrawable!!)
        baseMobViewPainter.paintDrawableWithSelectedUnSelectedState(dateFilter, drawable, secondDrawable)

        drawable = view!!.context.getDrawable(R.drawable.ic_chevron_up_mob)
        secondDrawable = view!!.context.getDrawable(R.drawable.ic_chewron_down_mob)
        baseMobViewPainter.paintDrawableWithPrimaryColors(drawable!!)
        baseMobViewPainter.paintDrawableWithPrimaryColors(secondDrawable!!)
        baseMobViewPainter.paintDrawableWithSelectedUnSelectedState(nameFilter, drawable, secondDrawable)

        baseMobViewPainter.paintTextItemPrimary(statusFilter)
        baseMobViewPainter.paintTextItemPrimary(nameFilter)
        baseMobViewPainter.paintTextItemPrimary(dateFilter)

        setUpStatusFilterList(baseMobViewPainter)
        setUpDateFilterList(baseMobViewPainter)
        setUpNameFilterList(baseMobViewPainter)
    }

    /**
     * Opening one filter list first closes any other open list. It then toggles its own list,
     * since the header helper treats a true flag as "currently open".
     */
    private val statusFilterHeaderOnClickListener = View.OnClickListener { view ->
        if (dateFilterListContainer.visibility == View.VISIBLE) setUpFilterHeaderSelectedUnselected(true, dateFilter, dateFilterListContainer)
        if (nameFilterListContainer.visibility == View.VISIBLE) setUpFilterHeaderSelectedUnselected(true, nameFilter, nameFilterListContainer)

        val selectedPair = statusFilterListContainer.visibility == View.VISIBLE
        setUpFilterHeaderSelectedUnselected(selectedPair, view, statusFilterListContainer)
    }

    /**
     * Only one filter is active at a time: all filters are reset without reloading, then the
     * tapped value is applied. The open list is closed, and the chip or headers are refreshed
     * before one invalidate reloads the data.
     */
    private val statusFilterItemOnClickListener = View.OnClickListener { view ->
        setUpNormalState()
        clearSelectionFilters()

        when (view.id) {
            R.id.mobile_library_status_items_error -> viewModel.switchStatusFilterValue(StatusFilterParamValue.ERROR)
            R.id.mobile_library_status_items_pending -> viewModel.switchStatusFilterValue(StatusFilterParamValue.PENDING)
            R.id.mobile_library_status_items_scheduled -> viewModel.switchStatusFilterValue(StatusFilterParamValue.SCHEDULE)
            R.id.mobile_library_status_items_ready -> viewModel.switchStatusFilterValue(StatusFilterParamValue.READY)
            R.id.mobile_library_status_items_none -> viewModel.switchStatusFilterValue(StatusFilterParamValue.NONE)
        }

        progressBar.visibility = View.VISIBLE
        val selectedPair = statusFilterListContainer.visibility == View.VISIBLE
        setUpFilterHeaderSelectedUnselected(selectedPair, statusFilter, statusFilterListContainer)
        setUpSelectedFilterViewData()
        viewModel.linkRecordsLiveData()?.value?.dataSource?.invalidate()
    }

    /**
     * Same exclusive toggle as the status header: the status and name lists are closed before the
     * date list opens or closes.
     */
    private val dateFilterHeaderOnClickListener = View.OnClickListener { view ->
        if (statusFilterListContainer.visibility == View.VISIBLE) setUpFilterHeaderSelectedUnselected(true, statusFilter, statusFilterListContainer)
        if (nameFilterListContainer.visibility == View.VISIBLE) setUpFilterHeaderSelectedUnselected(true, nameFilter, nameFilterListContainer)

        val selectedPair = dateFilterListContainer.visibility == View.VISIBLE
        setUpFilterHeaderSelectedUnselected(selectedPair, view, dateFilterListContainer)
    }

    /**
     * Same single-filter flow as status: reset everything, apply the tapped date sort, close the
     * list, refresh the chip, then reload once.
     */
    private val dateFilterItemOnClickListener = View.OnClickListener { view ->
        setUpNormalState()
        clearSelectionFilters()

        when (view.id) {
            R.id.mobile_library_date_items_none -> viewModel.switchDateSortValue(DateSortParamValue.NONE)
            R.id.mobile_library_date_items_oldest -> viewModel.switchDateSortValue(DateSortParamValue.OLDEST)
            R.id.mobile_library_date_items_recently -> viewModel.switchDateSortValue(DateSortParamValue.RECENTLY)
        }

        progressBar.visibility = View.VISIBLE
        val selectedPair = dateFilterListContainer.visibility == View.VISIBLE
        setUpFilterHeaderSelectedUnselected(selectedPair, dateFilter, dateFilterListContainer)
        setUpSelectedFilterViewData()
        viewModel.linkRecordsLiveData()?.value?.dataSource?.invalidate()
    }

    /**
     * Same exclusive toggle: the status and date lists are closed before the name list opens or
     * closes.
     */
    private val nameFilterHeaderOnClickListener = View.OnClickListener { view ->
        if (statusFilterListContainer.visibility == View.VISIBLE) setUpFilterHeaderSelectedUnselected(true, statusFilter, statusFilterListContainer)
        if (dateFilterListContainer.visibility == View.VISIBLE) setUpFilterHeaderSelectedUnselected(true, dateFilter, dateFilterListContainer)

        val selectedPair = nameFilterListContainer.visibility == View.VISIBLE
        setUpFilterHeaderSelectedUnselected(selectedPair, view, nameFilterListContainer)
    }

    /**
     * Same single-filter flow: reset everything, apply the tapped name sort, close the list,
     * refresh the chip, then reload once.
     */
    private val nameFilterItemOnClickListener = View.OnClickListener { view ->
        setUpNormalState()
        clearSelectionFilters()

        when (view.id) {
            R.id.mobile_library_name_items_none -> viewModel.switchNameFilterValue(NameSortParamValue.NONE)
            R.id.mobile_library_name_items_asc -> viewModel.switchNameFilterValue(NameSortParamValue.ASCENDING)
            R.id.mobile_library_name_items_desc -> viewModel.switchNameFilterValue(NameSortParamValue.DESCENDING)
        }

        progressBar.visibility = View.VISIBLE
        val selectedPair = nameFilterListContainer.visibility == View.VISIBLE
        setUpFilterHeaderSelectedUnselected(selectedPair, nameFilter, nameFilterListContainer)
        setUpSelectedFilterViewData()
        viewModel.linkRecordsLiveData()?.value?.dataSource?.invalidate()
    }


    /**
     * Labels each status entry from its filter value, except the "none" entry, which gets the
     * default caption. Every entry is styled and given the shared item listener, which switches on
     * the child's id.
     */
    private fun setUpStatusFilterList(baseMobViewPainter: ViewsFabric.BaseMobViewPainter) {
        statusFilterListContainer = view!!.findViewById(R.id.mobile_library_filters_status_items)
        baseMobViewPainter.mobLibPaintFiltersContainerShape(statusFilterListContainer)

        for (filter in statusFilterListContainer.children) {
            when (filter.id) {
                R.id.mobile_library_status_items_error -> (filter as AppCompatTextView).text = StatusFilterParamValue.ERROR.paramHeader
                R.id.mobile_library_status_items_pending -> (filter as AppCompatTextView).text = StatusFilterParamValue.PENDING.paramHeader
                R.id.mobile_library_status_items_scheduled -> (filter as AppCompatTextView).text = StatusFilterParamValue.SCHEDULE.paramHeader
                R.id.mobile_library_status_items_ready -> (filter as AppCompatTextView).text = StatusFilterParamValue.READY.paramHeader
                R.id.mobile_library_status_items_none -> (filter as AppCompatTextView).text = getString(R.string.mobile_library_spinner_value_filter_default)
            }
            baseMobViewPainter.paintTextItemPrimaryWithSelected(filter as AppCompatTextView)
            filter.setOnClickListener(statusFilterItemOnClickListener)
        }

        statusFilter.setOnClickListener(statusFilterHeaderOnClickListener)
    }

    /**
     * Same setup for date sorting: the "none" entry uses the default caption and the others use
     * their sort value headers.
     */
    private fun setUpDateFilterList(baseMobViewPainter: ViewsFabric.BaseMobViewPainter) {
        dateFilterListContainer = view!!.findViewById(R.id.mobile_library_filters_date_items)
        baseMobViewPainter.mobLibPaintFiltersContainerShape(dateFilterListContainer)

        for (filter in dateFilterListContainer.children) {
            when (filter.id) {
                R.id.mobile_library_date_items_none -> (filter as AppCompatTextView).text = getString(R.string.mobile_library_spinner_value_filter_default)
                R.id.mobile_library_date_items_oldest -> (filter as AppCompatTextView).text = DateSortParamValue.OLDEST.paramHeader
                R.id.mobile_library_date_items_recently -> (filter as AppCompatTextView).text = DateSortParamValue.RECENTLY.paramHeader
            }
            filter.setOnClickListener(dateFilterItemOnClickListener)
            baseMobViewPainter.paintTextItemPrimaryWithSelected(filter as AppCompatTextView)
        }

        dateFilter.setOnClickListener(dateFilterHeaderOnClickListener)
    }

    /**
     * Same setup for name sorting; all three captions here come from string resources.
     */
    private fun setUpNameFilterList(baseMobViewPainter: ViewsFabric.BaseMobViewPainter) {
        nameFilterListContainer = view!!.findViewById(R.id.mobile_library_filters_name_items)
        baseMobViewPainter.mobLibPaintFiltersContainerShape(nameFilterListContainer)

        for (filter in nameFilterListContainer.children) {
            when (filter.id) {
                R.id.mobile_library_name_items_none -> (filter as AppCompatTextView).text = getString(R.string.mobile_library_spinner_value_filter_default)
                R.id.mobile_library_name_items_asc -> (filter as AppCompatTextView).text = getString(R.string.mobile_library_spinner_value_name_asc_sort)
                R.id.mobile_library_name_items_desc -> (filter as AppCompatTextView).text = getString(R.string.mobile_library_spinner_value_name_desc_sort)
            }
            baseMobViewPainter.paintTextItemPrimaryWithSelected(filter as AppCompatTextView)
            filter.setOnClickListener(nameFilterItemOnClickListener)
        }

        nameFilter.setOnClickListener(nameFilterHeaderOnClickListener)
    }

    /**
     * Animated toggle of a filter list. When isSelected is true the list is treated as open: the
     * header is deselected and the list hidden. When false the header is selected and the list
     * shown. Callers pass the list's current visibility to flip it.
     */
    private fun setUpFilterHeaderSelectedUnselected(isSelected: Boolean, viewSelected: View, filterListContainer: ViewGroup) {
        val constraintSet = ConstraintSet()
        val layout = view as? ConstraintLayout
        constraintSet.clone(layout)
        TransitionManager.beginDelayedTransition(layout)
        if (isSelected) {
            viewSelected.isSelected = false
            constraintSet.setVisibility(filterListContainer.id, View.GONE)
        } else {
            viewSelected.isSelected = true
            constraintSet.setVisibility(filterListContainer.id, View.VISIBLE)
        }
        constraintSet.applyTo(layout)
    }

    /**
     * Shows the active filter as a chip and hides the headers, checking status first, then name
     * sort, then date sort. Since selecting one filter resets the others, at most one is normally
     * set. When all are NONE the chip is hidden and the headers shown.
     */
    private fun setUpSelectedFilterViewData() {
        if (viewModel.getModel().statusFilterParam != StatusFilterParamValue.NONE) {
            selectedFilter.text = context?.getString(R.string.mob_library_with_space,
                    getString(R.string.stb_library_spinner_caption_status), viewModel.getModel().statusFilterParam.paramHeader)
            hideFilters()
            selectedFilter.visibility = View.VISIBLE
        } else if (viewModel.getModel().nameSortParamValue != NameSortParamValue.NONE) {
            when (viewModel.getModel().nameSortParamValue) {
                NameSortParamValue.ASCENDING -> selectedFilter.text = context?.getString(R.string.mob_library_with_space,
                        getString(R.string.stb_library_spinner_caption_name), getString(R.string.mobile_library_spinner_value_name_asc_sort))

                NameSortParamValue.DESCENDING -> selectedFilter.text = context?.getString(R.string.mob_library_with_space,
                        getString(R.string.stb_library_spinner_caption_name), getString(R.string.mobile_library_spinner_value_name_desc_sort))

                else -> {
                }
            }
            hideFilters()
            selectedFilter.visibility = View.VISIBLE
        } else if (viewModel.getModel().dateSortParamValue != DateSortParamValue.NONE) {
            selectedFilter.text = context?.getString(R.string.mob_library_with_space,
                    getString(R.string.stb_library_spinner_caption_added), viewModel.getModel().dateSortParamValue.paramHeader)
            hideFilters()
            selectedFilter.visibility = View.VISIBLE
        } else {
            selectedFilter.visibility = View.GONE
            showFilters()
        }
    }

    /**
     * Headers are also deselected so they show their closed state when they reappear.
     */
    private fun hideFilters() {
        statusFilter.visibility = View.GONE
        nameFilter.visibility = View.GONE
        dateFilter.visibility = View.GONE

        statusFilter.isSelected = false
        nameFilter.isSelected = false
        dateFilter.isSelected = false
    }

    private fun showFilters() {
        statusFilter.visibility = View.VISIBLE
        nameFilter.visibility = View.VISIBLE
        dateFilter.visibility = View.VISIBLE
    }

    /**
     * Resets without invalidating so callers can apply a new value and then trigger a single
     * reload.
     */
    private fun clearSelectionFilters() {
        viewModel.resetFiltersToDefaultWithoutInvalidate()
    }

    /**
     * Tapping the chip removes the active filter, shows the headers again and reloads.
     */
    private val selectedFilterItemClick = View.OnClickListener {
        clearSelectionFilters()
        setUpSelectedFilterViewData()
        viewModel.linkRecordsLiveData()?.value?.dataSource?.invalidate()
    }

    /*DELETE POOL*/
    private fun showDeleteDialogForPoolRecords() {
        // Confirming the dialog starts the bulk delete; no action is bound for dismissing it.
        val dialog: Dialog = DialogFactory.createDeleteDialog(view!!.context,
            getString(R.string.npvr_remove_dialog_title),
            getString(R.string.npvr_remove_dialog_message),
                getString(R.string.npvr_remove_dialog_positive_btn_title),
                DialogInterface.OnClickListener { _, _ -> deleteRecordsInPool() })
        dialog.show()

        // The window background is replaced with the theme's background colour.
        dialog.window?.apply {
            val dialogBgColor = getColorFromAttr(dialog.context, R.attr.custom_theme_background_color)
            setBackgroundDrawable(ColorDrawable(dialogBgColor))
        }
    }

    /**
     * Puts the stored search text back into the search view each time the fragment starts; a null
     * search string becomes an empty one.
     */
    override fun onStart() {
        searchView.restoreTextValueForStableState(viewModel.getModel().searchString ?: "")
        super.onStart()
    }

    override fun provideOutSideEventManager() {}
}
