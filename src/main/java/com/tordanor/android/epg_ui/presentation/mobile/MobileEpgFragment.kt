/*
 * Runs an EPG screen made of three parts: a horizontal category strip, a vertical paged channel
 * list, and a programme panel with a day strip and a programme list for the selected channel. On
 * narrow phones it switches between the CHANNELS and PROGRAMMS UI states and shows one panel at a
 * time; on wider screens it places both panels side by side in the ALL_CONTENT state. Data arrives
 * through the view model's LiveData. Categories trigger category selection, restore the search and
 * subscribe to the channel lists, while the boundary lambdas registered with the view model report
 * when paged channels have arrived or when there are none. Those callbacks then pick a channel and
 * fill the programme panel according to the EpgItem state. Selection state (category, channel
 * item, date, search string, UI state) is kept in the view model's model, so every rebuilt view
 * reads it back from there.
 */
package com.tordanor.android.epg_ui.presentation.mobile

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.ConstraintSet.BOTTOM
import androidx.constraintlayout.widget.ConstraintSet.END
import androidx.constraintlayout.widget.ConstraintSet.PARENT_ID
import androidx.constraintlayout.widget.ConstraintSet.START
import androidx.constraintlayout.widget.ConstraintSet.TOP
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.createProgrammesListWithNoProgrammeItemsInsteadTimeHole
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.EpgProgramme
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.common.CustomSearchV2
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.epg_core.EpgModel
import com.tordanor.android.epg_core.EpgProgrammesState
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.R
import com.tordanor.android.epg_ui.presentation.mobile.category.MobileEpgCategoryAdapter
import com.tordanor.android.epg_ui.presentation.mobile.category.MobileEpgCategoryViewHolder
import com.tordanor.android.epg_ui.presentation.mobile.channels.MobileEpgChannelsAdapter
import com.tordanor.android.epg_ui.presentation.mobile.dates.MobileEpgDateAdapter
import com.tordanor.android.epg_ui.presentation.mobile.dates.MobileEpgDateViewHolder
import com.tordanor.android.epg_ui.presentation.mobile.di.MobileEpgFragmentSubComponent
import com.tordanor.android.epg_ui.presentation.mobile.programmes.MobileEpgProgrammAdapter
import com.tordanor.android.epg_ui.presentation.mobile.programmes.MobileEpgProgrammeViewHolder
import com.tordanor.android.epg_ui.presentation.stb.grid.LibraryUiUtilsForEpg
import com.tordanor.android.epg_ui.presenter.epg.EpgSubComponent

import javax.inject.Inject

/**
 * Fragment that binds the EPG view model to three RecyclerViews and two layout modes; every
 * visibility helper below branches on the model's uiState, so the state must be set before the
 * helpers run.
 */
class MobileEpgFragment : MobileBaseMvvmFragment<MobileEpgViewModel>() {

    /**
     * Its ticks redraw the whole programme list, so time-dependent row state refreshes only while
     * the programme panel is on screen.
     */
    @Inject
    lateinit var globalTimer: GlobalTimer

    /**
     * Uses the fragment as the ViewModelStore owner, so the same view model and its model survive
     * view recreation, which is why the selection is restored from it.
     */
    override fun provideViewModel(): MobileEpgViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileEpgViewModel::class.java)
    }

    /**
     * Nullable and looked up in setUpViews; later code often uses !! on it, which assumes
     * setUpViews has already run.
     */
    var channelsRecycle: RecyclerView? = null

    private var channelsAdapter: MobileEpgChannelsAdapter? = null
    private var programmeAdapter: MobileEpgProgrammAdapter? = null
    private var dateAdapter: MobileEpgDateAdapter? = null
    private var dateRecycle: RecyclerView? = null
    private var programmeRecycle: RecyclerView? = null
    private lateinit var progressBar: ProgressBar
    private lateinit var categoriesRecycler: RecyclerView
    private lateinit var daysForEpg: AppCompatTextView
    private lateinit var channelInfoContainer: View
    private lateinit var programmsContainer: ViewGroup
    private lateinit var topMenuContainer: ConstraintLayout
    private lateinit var progressBarProgramms: ProgressBar
    private lateinit var noItemsProgramms: AppCompatTextView
    private lateinit var noItems: AppCompatTextView
    private lateinit var channelLogo: AppCompatImageView
    private lateinit var channelName: TextView
    private lateinit var backButton: TextView

    private lateinit var libuiUtils: LibraryUiUtilsForEpg

    private lateinit var painter: ViewsFabric.BaseMobViewPainter

    private lateinit var categoryAdapter: MobileEpgCategoryAdapter
    private lateinit var searchView: CustomSearchV2
    lateinit var requestOptions: RequestOptions
    /**
     * Default text until onViewCreated replaces it with a string resource; it is shown in the
     * no-programme state and in the info dialog.
     */
    private var textNoProgramme = "No EPG Data"

    /**
     * Receives the plain channel list, which is separate from the paged list; null emissions are
     * ignored, so the adapter keeps its previous channels.
     */
    private var channelsStubObserver = object : Observer<List<BaseChannel>?> {
        override fun onChanged(list: List<BaseChannel>?) {
            if (list != null) {
                channelsAdapter?.setChannelsList(list)
            }
        }
    }

    /**
     * Passes null through as well, which clears the adapter's paged list.
     */
    private var channelsPagingObserver = object : Observer<PagedList<EpgItem>?> {
        override fun onChanged(list: PagedList<EpgItem>?) {
            channelsAdapter?.submitList(list)
        }
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.EPG
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_epg_fragment
    }

    /**
     * When maintenance ends, it starts observing and requests categories: the same pair that
     * onViewCreated skips while maintenance is in progress, so loading is deferred rather than
     * lost.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()
            override fun onMaintenanceFinished() {
                startObserve()
                viewModel.getCategories()
            }
        }.also {
            router?.setOutSideEventListener(it)
        }
    }

    override fun injectComponents() {
        ((((activity?.application) as AppTordanor)
                .subComponents
                .epgComponent as EpgSubComponent)
                .provideMobileComponent() as MobileEpgFragmentSubComponent)
                .inject(this)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Model data is initialised first, because every later step reads viewModel.getEpgModel().
        viewModel.initMainData()
        textNoProgramme = getString(R.string.no_program_data_mob_epg)
        // Builds the Glide options once per view; the !! requires the fragment to be attached to a
        // context at this point.
        requestOptions = RequestOptions.bitmapTransform(GlideHelper.getMultipleCenterInsideTransforamtion(context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!))

        libuiUtils = LibraryUiUtilsForEpg(context!!)

        // Registers the lambdas the view model calls when the paged channel list reaches items or
        // turns out empty; onDestroyView replaces them with nulls.
        viewModel.setBoundaryValues(onBoundaryLambda, onBoundaryZeroLambda)

        programmsContainer = view.findViewById(R.id.mobile_epg_programms_container)

        // The root view is cast so that later calls can use the key listener; after this line
        // Kotlin smart-casts view, and a layout root of another type throws ClassCastException.
        view as HandlerKeyByConstraintLayout

        view.setGlobalDispatchKeyListener(onBackPressedListener)
        // Focus on the root lets its dispatch listener see the back key.
        view.requestFocus()

        // The painter must exist before setUpViews, because setUpControls, which setUpViews calls,
        // tints the back arrow with it.
        painter = viewFabric.getMobBaseViewPainter()

        // Views are looked up before the layout mode is applied, because setUpMobileMode and
        // setUpTabletMode use backButton, channelInfoContainer and topMenuContainer.
        setUpViews()

        progressBar.visibility = View.VISIBLE

        viewModel.clearUITvData()

        // The previous channel selection is cleared only if the activity is already RESUMED here;
        // otherwise it is kept, and onBoundaryCallbAck then leaves it alone because it
        // auto-selects only when the selection is null.
        if (activity?.lifecycle?.currentState == Lifecycle.State.RESUMED) {
            viewModel.setSelectedEpgItem(null)
        }

        // The resource flag decides the mode, and the UI state set here must precede
        // setUpChannelRecycle, which hands the current state to the channel adapter when it is
        // constructed.
        if (view.context.resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            viewModel.setUiState(EpgModel.UI_STATE.CHANNELS)
            setUpMobileMode()
        } else {
            viewModel.setUiState(EpgModel.UI_STATE.ALL_CONTENT)
            setUpTabletMode()
        }


        setUpCategoryRecycle()
        setUpChannelRecycle()
        setUpDatesRecycleView()
        setUpProgrammsRecycleView()

        setUpControls()

        // A null router gives null == false, which is false, so without a router nothing is
        // observed until onMaintenanceFinished is called.
        if (router?.isMaintenanceInProgress() == false) {
            startObserve()
            viewModel.getCategories()
        }
    }

    /**
     * Registers the category, channel-count and timer observers on viewLifecycleOwner, so they end
     * with the view; the channel observers are added only after categories arrive.
     */
    private fun startObserve() {

        viewModel.linkEpgCategoryLiveData().observe(viewLifecycleOwner, Observer { categories ->
            if (categories != null) {
                // A null emission does nothing, but an empty list moves the screen to the
                // no-content state.
                if (categories.isNotEmpty()) {

                    // The remembered category wins over the first one, so a rebuilt view keeps the
                    // user's earlier choice.
                    val selectedCategory: TvCategory? = viewModel.model.selectedCategory

                    if (selectedCategory != null) {
                        viewModel.setSelectedCategory(selectedCategory)
                    } else {
                        viewModel.setSelectedCategory(categories.first())
                    }

                    // The search view is restored in both branches, but a search is rerun only for
                    // a non-empty remembered string; null or "" just collapses the view.
                    val searchString: String? = viewModel.model.searchString
                    if (searchString != null && searchString.isNotEmpty()) {
                        restoreSearchViewState()
                        submitSearch(searchString)
                    } else restoreSearchViewState()

                    // The data source is invalidated before the channel LiveData is observed, so
                    // the first paged emission reflects the category and search chosen above.
                    categoryAdapter.setItems(categories)
                    viewModel.invalidateDataSource()
                    viewModel.linkChannelLiveData().observe(viewLifecycleOwner, channelsStubObserver)
                    viewModel.linkEpgLiveData()?.observe(viewLifecycleOwner, channelsPagingObserver)
                } else {
                    // With no categories, the search is reset and the data cleared, so a later
                    // non-empty emission starts from an unfiltered state.
                    viewModel.model.searchString = ""
                    viewModel.clearTvData()
                    setNoContentState()
                }
            }
        })

        // Only a holder that is currently laid out is updated; for an off-screen category
        // findViewHolderForAdapterPosition returns null, and the adapter's setUpSelectedHolder
        // callback applies the state when the row is bound.
        viewModel.linkChannelsInCategoryLivedata().observe(viewLifecycleOwner, Observer { totalElements ->
            val selectedCategory = viewModel.model.selectedCategory!!
            val positionCategory = categoryAdapter.getPositionByItem(selectedCategory)

            val holderSelectedCatititem = getViewHolderForCategory(categoriesRecycler, positionCategory)
            if (holderSelectedCatititem != null) {
                setUpSelectedUnselectedHolder(holderSelectedCatititem,
                        selectedCategory,
                        viewModel.model.selectedCategory
                                ?: viewModel.model.allCategory,
                        totalElements)
            }
        })

        globalTimer.provideTimerObserver().observe(viewLifecycleOwner, Observer {
            SPlog.d("NOTIFY", " epg time refresh ")
            // Rows are redrawn only in PROGRAMMS or ALL_CONTENT, the states in which the programme
            // list is visible; in CHANNELS the tick is ignored.
            if(viewModel.getEpgModel().uiState == EpgModel.UI_STATE.PROGRAMMS ||
                    viewModel.getEpgModel().uiState == EpgModel.UI_STATE.ALL_CONTENT) {
                programmeAdapter?.notifyDataSetChanged()
            }
        })

    }

    /**
     * Only the channel LiveData are detached here; the other observers are bound to
     * viewLifecycleOwner and LiveData removes them when that lifecycle is destroyed.
     */
    private fun removeObservers() {
        viewModel.linkChannelLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkEpgLiveData()?.removeObservers(viewLifecycleOwner)
    }

    /**
     * Lookups inside programmsContainer require it to be assigned first, which onViewCreated does
     * before calling this method.
     */
    private fun setUpViews() {
        channelInfoContainer = programmsContainer.findViewById(R.id.mobile_epg_programmes_fragment_channel_info)
        channelLogo = programmsContainer.findViewById(R.id.mobile_epg_programmes_fragment_channel_logo)
        channelName = programmsContainer.findViewById(R.id.mobile_epg_programmes_fragment_channel_name)
        daysForEpg = programmsContainer.findViewById(R.id.mobile_epg_programmes_fragment_date_duration)
        categoriesRecycler = requireView().findViewById(R.id.mobile_epg_main_categories)
        channelsRecycle = requireView().findViewById(R.id.mobile_epg_channel_recycle)
        programmeRecycle = programmsContainer.findViewById(R.id.mobile_epg_programmes_fragment_programme_recycle)
        dateRecycle = programmsContainer.findViewById(R.id.mobile_epg_programmes_fragment_date_recycle)
        progressBar = requireView().findViewById(R.id.mobile_epg_progress_bar)
        noItems = requireView().findViewById(R.id.mobile_epg_no_items)
        progressBarProgramms = programmsContainer.findViewById(R.id.mobile_epg_programms_progress_bar)
        noItemsProgramms = programmsContainer.findViewById(R.id.mobile_epg_programms_no_items)
        topMenuContainer = requireView().findViewById(R.id.mobile_epg_top_menu_container)
        setUpControls()
        setUpSearchView(painter)
    }

    /**
     * Does nothing while no channel is selected; otherwise it loads the selected channel's logo,
     * with the theme's no-logo resource as fallback and the channel's locked flag passed on, and
     * sets its name.
     */
    private fun setUpCurrentProgrammInfoData() {
        val selectedEpgItem = viewModel.getEpgModel().selectedEpgItem
        if (selectedEpgItem != null) {
            GlideHelper.loadImage(DrawableImageViewTarget(channelLogo),
                    selectedEpgItem.tvChannel.logoUrl,
                    selectedEpgItem.tvChannel.locked,
                    requestOptions,
                    getResIdFromAttribute(channelLogo.context, R.attr.custom_theme_no_tv_logo),
                    null,
                    "170x100",
                    "53x31",
                    null)
            painter.paintTextItemPrimary(channelName)
            channelName.text = selectedEpgItem.tvChannel.name

        }
    }

    /**
     * Tints the chevron with the painter before attaching it as the start drawable; the click
     * returns the phone layout to the channel list.
     */
    private fun setUpControls() {
        backButton = programmsContainer.findViewById(R.id.mobile_epg_programmes_fragment_back_button)
        val back = context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)
        if (back != null) {
            painter.paintDrawable(back)
            backButton.setCompoundDrawablesWithIntrinsicBounds(back, null, null, null)
        }
        backButton.setOnClickListener(onBackButtonListener)
    }

    /**
     * Takes the painter as a parameter and attaches the listener that drives category reset,
     * resizing and search submission.
     */
    private fun setUpSearchView(painter: ViewsFabric.BaseMobViewPainter) {
        searchView = requireView().findViewById(R.id.mobile_epg_top_menu_search_view)
        searchView.setEventListener(searchEventListenerV2)
    }

    /**
     * A 0dp width with MATCH_CONSTRAINT_SPREAD, connected to the parent's END with a bias of 0,
     * makes the search view fill the row left free when the category strip is GONE.
     */
    private fun onSearchExpand() {
        categoriesRecycler.visibility = View.GONE

        val constraintSet = ConstraintSet()
        constraintSet.clone(topMenuContainer)
        constraintSet.constrainWidth(searchView.id, 0)
        constraintSet.setHorizontalBias(searchView.id, 0f)
        constraintSet.connect(searchView.id, END, PARENT_ID, END)
        constraintSet.constrainDefaultWidth(searchView.id, ConstraintSet.MATCH_CONSTRAINT_SPREAD)
        constraintSet.applyTo(topMenuContainer)

        val params = searchView.layoutParams
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        searchView.layoutParams = params
    }

    /**
     * Reverses onSearchExpand: the END link is cleared and the width is set to the fixed collapsed
     * dimension, leaving room for the category strip again.
     */
    private fun onSearchCollapse() {
        categoriesRecycler.visibility = View.VISIBLE

        val constraintSet = ConstraintSet()
        constraintSet.clone(topMenuContainer)
        constraintSet.clear(searchView.id, END)
        constraintSet.constrainWidth(searchView.id, 0)
        constraintSet.constrainDefaultWidth(searchView.id, ConstraintSet.MATCH_CONSTRAINT_WRAP)
        constraintSet.applyTo(topMenuContainer)

        val params = searchView.layoutParams
        params.width = resources.getDimensionPixelSize(R.dimen.mobile_search_collapsed_width)
        searchView.layoutParams = params
    }

    /**
     * The channel list is made INVISIBLE rather than GONE, so it keeps its space while the
     * progress bar shows; onBoundaryCallbAck or onBoundaryCallbackZeroItems later ends this
     * loading state.
     */
    private fun submitSearch(searchValue: String?) {
        if (viewModel.getEpgModel().uiState == EpgModel.UI_STATE.ALL_CONTENT) {
            channelInfoContainer.visibility = View.GONE
            programmsContainer.visibility = View.GONE
        }
        channelsRecycle?.visibility = View.INVISIBLE
        channelsRecycle?.scrollToPosition(0)
        channelsRecycle?.requestFocus()
        channelsAdapter?.submitList(null)
        noItems.visibility = View.GONE
        progressBar.visibility = View.VISIBLE

        // Clearing the selection lets onBoundaryCallbAck auto-select the first matching channel in
        // ALL_CONTENT.
        viewModel.setSelectedEpgItem(null)

        viewModel.searchChannel(searchValue)
    }

    fun resetSelectionToAllCategory() {
        categorySelection(viewModel.model.allCategory)
    }

    /**
     * Clears the search string, then moves the selection. The old category is read before
     * setSelectedCategory overwrites it, and the !! requires a category to be selected already.
     */
    fun categorySelection(tvCategory: TvCategory) {
        viewModel.model.searchString = ""
        val oldSelectedCatigoryEntity = viewModel.model.selectedCategory

        viewModel.setSelectedCategory(tvCategory)

        val oldPositionCategory = categoryAdapter.getPositionByItem(oldSelectedCatigoryEntity!!)
        val holderOldSelectedCatItem = getViewHolderForCategory(categoriesRecycler, oldPositionCategory)

        // The old holder is compared by id with the new selection, so reselecting the same
        // category leaves that row selected. For example, going from All to All marks the same
        // holder selected twice.
        if (holderOldSelectedCatItem != null) {
            setUpSelectedUnselectedHolder(holderOldSelectedCatItem,
                    oldSelectedCatigoryEntity,
                    viewModel.model.selectedCategory!!, null)
        }

        val newPositionCategory = categoryAdapter.getPositionByItem(tvCategory)
        val holderNewSelectedCatitem = getViewHolderForCategory(categoriesRecycler, newPositionCategory)
        if (holderNewSelectedCatitem != null) {
            setUpCategorySelected(holderNewSelectedCatitem, tvCategory, 0)
        }
    }

    /**
     * Restores the search view before super.onStart, so the expanded or collapsed layout is in
     * place when the fragment becomes visible.
     */
    override fun onStart() {
        restoreSearchViewState()
        super.onStart()
    }

    /**
     * A non-empty remembered string puts its text back and widens the view; null or "" collapses
     * it in the layout and in the widget itself.
     */
    private fun restoreSearchViewState() {
        val searchString: String? = viewModel.model.searchString
        if (searchString != null && searchString.isNotEmpty()) {
            searchView.restoreTextValue(searchString)
            onSearchExpand()
        } else {
            onSearchCollapse()
            searchView.collapseSearchView()
        }
    }

    /**
     * Expanding moves back to the All category before widening. Collapsing narrows the view,
     * resets the category and submits "", which reloads the unfiltered list.
     */
    private val searchEventListenerV2 = object : CustomSearchV2.CustoMSearchViewEventListener {

        override fun expandEvent() {
            resetSelectionToAllCategory()
            onSearchExpand()
        }

        override fun collapseEvent() {
            onSearchCollapse()
            resetSelectionToAllCategory()
            submitSearch("")
        }

        // Clearing only moves focus; the list is not reloaded until a search or collapse event.
        override fun clearEvent() {
            channelsRecycle?.requestFocus()
        }

        override fun serchEvent(searchingValue: String) {
            submitSearch(searchingValue)
        }
    }

    /**
     * Category rows are drawn selected or unselected through the adapter's bind callbacks, and a
     * click goes through switch.
     */
    private fun setUpCategoryRecycle() {
        categoryAdapter = MobileEpgCategoryAdapter(viewFabric)

        categoryAdapter.setListener(object : MobileEpgCategoryAdapter.CategoryEventListener {
            override fun setUpSelectedHolder(holder: MobileEpgCategoryViewHolder) {
                // Holders that are being removed or are not yet laid out report NO_POSITION and
                // cannot be mapped to a category, so they are skipped.
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    val item = categoryAdapter.getItemByPosition(holder.adapterPosition)
                    val selectedCategory = viewModel.model.selectedCategory!!
                    setUpSelectedUnselectedHolder(holder, item, selectedCategory, 0)
                }
            }

            override fun setUpUnSelectedHolder(holder: MobileEpgCategoryViewHolder) {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    val item = categoryAdapter.getItemByPosition(holder.adapterPosition)
                    setUpCategoryUnSelected(holder, item)
                }
            }

            // The old row is unmarked first, then the clicked row is marked. The panels are hidden
            // and the channel list is emptied before switchCategory, so stale channels of the old
            // category never show under the new one.
            override fun switch(view: View) {
                val oldSelectedCat = viewModel.model.selectedCategory!!
                val positionOldSelectedCatitem = categoryAdapter.getPositionByItem(oldSelectedCat)

                val oldHolderForSelectedCatItem = getViewHolderForCategory(categoriesRecycler, positionOldSelectedCatitem)
                if (oldHolderForSelectedCatItem != null) {
                    setUpUnSelectedHolder(oldHolderForSelectedCatItem)
                }

                val holderCategoryForClickedView = categoriesRecycler.findContainingViewHolder(view)
                val curCategoryAdapterPosition = holderCategoryForClickedView?.adapterPosition
                val selectedCategory = curCategoryAdapterPosition?.let { categoryAdapter.getItemByPosition(it) }

                // A click on a view with no containing holder gives a null category, and then
                // nothing changes.
                if (selectedCategory != null) {
                    if (holderCategoryForClickedView != null) {
                        setUpCategorySelected(holderCategoryForClickedView as MobileEpgCategoryViewHolder,
                                selectedCategory, 0)
                    }

                    if (viewModel.getEpgModel().uiState == EpgModel.UI_STATE.ALL_CONTENT) {
                        channelInfoContainer.visibility = View.GONE
                        programmsContainer.visibility = View.GONE
                    }
                    noItems.visibility = View.GONE
                    channelsRecycle?.visibility = View.INVISIBLE
                    progressBar.visibility = View.VISIBLE
                    setUpChannelsRecycleForWithNewData()
                    viewModel.switchCategory(selectedCategory)
                }
            }

        })

        categoriesRecycler.adapter = categoryAdapter
        categoriesRecycler.layoutManager = LinearLayoutManager(
                context,
                LinearLayoutManager.HORIZONTAL,
                false)
    }

    /**
     * Returns null when the position is not currently laid out; the cast assumes that this
     * recycler holds only category holders.
     */
    private fun getViewHolderForCategory(categoryRecycler: RecyclerView, position: Int): MobileEpgCategoryViewHolder? {
        val holder = categoryRecycler.findViewHolderForAdapterPosition(position)
                ?: return null
        return holder as MobileEpgCategoryViewHolder
    }

    /**
     * Compares by id rather than by object equality; a null item leaves the holder unchanged.
     */
    fun setUpSelectedUnselectedHolder(holder: MobileEpgCategoryViewHolder, item: TvCategory?, selectedCategory: TvCategory, elementsNumber: Int?) {
        if (item != null && selectedCategory.id == item.id) {
            setUpCategorySelected(holder, item, elementsNumber)
        } else if (item != null) {
            setUpCategoryUnSelected(holder, item)
        }
    }

    /**
     * Only the itemView's selected flag changes; the item and the count are not used.
     */
    private fun setUpCategorySelected(holder: MobileEpgCategoryViewHolder, item: TvCategory?, elementsNumber: Int?) {
        holder.itemView.isSelected = true
    }

    private fun setUpCategoryUnSelected(holder: MobileEpgCategoryViewHolder, item: TvCategory?) {
        holder.itemView.isSelected = false
    }

    /**
     * The adapter gets a snapshot of uiState when it is built, plus isChannelSelectedLambda, which
     * reads the live selection whenever it is called.
     */
    private fun setUpChannelRecycle() {
        channelsAdapter = MobileEpgChannelsAdapter(epgChannelClickListener, isChannelSelectedLambda, viewModel.getEpgModel().uiState)
        channelsAdapter?.setPainter(painter)
        channelsRecycle?.setHasFixedSize(true)
        channelsRecycle?.layoutManager = LinearLayoutManager(activity?.baseContext, LinearLayoutManager.VERTICAL, false)
        channelsRecycle?.adapter = channelsAdapter
    }

    /**
     * Kept as fields so that the same instances are passed to setBoundaryValues.
     */
    private val onBoundaryLambda: (itemAtFront: EpgItem) -> Unit = { item -> onBoundaryCallbAck(item) }
    private val onBoundaryZeroLambda = { onBoundaryCallbackZeroItems() }
    /**
     * Always returns false; it is passed unchanged to the programme adapter.
     */
    private val checkForChannelScheduleType: () -> Boolean = { false }

    // Called once the paged channel list has items; restores the previously selected channel if it is loaded.
    private fun onBoundaryCallbAck(itemAtFront: EpgItem) {
        // Starts from the item at the front of the list, but switches to the remembered channel
        // when that channel is already in the adapter.
        var epgItem = itemAtFront

        val rs = channelsAdapter
        if (rs != null) {

            val channelItemId = viewModel.model.selectedChannelItem?.id
            if (channelItemId != null) {
                val itemInAdapter = rs.getPositionByChannelId(channelItemId)
                // getPositionByChannelId gives -1 for a channel that is not loaded; the front item
                // is then used and no scroll happens.
                if (itemInAdapter != -1) {

                    val newEpgItem = rs.getItemByAdapterPosition(itemInAdapter)
                    if (newEpgItem != null) {
                        epgItem = newEpgItem

                        // Posted so that the scroll runs after the list has taken the newly
                        // submitted data.
                        channelsRecycle?.post {
                            channelsRecycle?.scrollToPosition(itemInAdapter)
                        }
                    }
                }
            }
        }

        // Only the side-by-side layout selects a channel automatically; on phones the user must
        // tap one to open its programmes.
        if (viewModel.getEpgModel().uiState
                        == EpgModel.UI_STATE.ALL_CONTENT) {

            // An existing selection is kept, so a rebuilt view shows the channel chosen before.
            if (viewModel.getEpgModel().selectedEpgItem == null) {
                if (rs != null) {
                    val newItemPosition = rs.getPositionByChannelId(epgItem.tvChannel.id)
                    // The holder is null if the row is not laid out yet; the ?. then skips marking
                    // it.
                    val holder = channelsRecycle!!.findViewHolderForAdapterPosition(newItemPosition)
                    holder?.itemView?.isSelected = true
                }

                // The selection is set before the programme map is read, because
                // getProgrammsWithDatesForSelectedItem is fetched for the selected item.
                viewModel.setSelectedEpgItem(epgItem)

                val allPrograms: Map<Long, List<BaseEpgProgramme>>?
                allPrograms = viewModel.getEpgModel().programmsWithDatesForSelectedItem
                when (epgItem.state) {
                    EpgProgrammesState.LOADED -> setupLoadedProgrammesChannelState(allPrograms!!)
                    EpgProgrammesState.LOADING -> setUpProgrammsInProgressState()
                    EpgProgrammesState.NO_PROGRAMM, EpgProgrammesState.NO_EPG -> setUpNoProgrammsForChannel()
                    // A locked channel is shown as unlocked when the pin check passes with a null
                    // pin: LOADED shows programmes, EMPTY shows the no-programme state and any
                    // other state shows the in-progress state.
                    EpgProgrammesState.LOCKED -> {
                        if (featureChecker?.isLockedChannelEnableWithThisPin(null) == true) {
                            when (epgItem.channelItemState) {
                                is LoadingState.LOADED -> {
                                    setupLoadedProgrammesChannelState(allPrograms!!)
                                }
                                is LoadingState.EMPTY -> {
                                    setUpNoProgrammsForChannel()
                                }
                                else -> {
                                    setUpProgrammsInProgressState()
                                }
                            }
                        } else setUpLockedForChannel()
                    }
                    else -> {
                    }
                }
            }
            // Runs even when the selection was kept, so the logo and name always match the
            // selected item.
            setUpCurrentProgrammInfoData()
        }

        // Ends the loading state begun by submitSearch or a category switch, in both layout modes.
        progressBar.visibility = View.GONE
        noItems.visibility = View.GONE
        channelsRecycle?.visibility = View.VISIBLE
        if (viewModel.getEpgModel().uiState == EpgModel.UI_STATE.ALL_CONTENT) {
            programmsContainer.visibility = View.VISIBLE
        }
    }

    /**
     * Keys are day timestamps sorted ascending, for example {d3, d1, d2} becomes [d1, d2, d3] with
     * a days label of 3. Programmes are taken for the model's selectedDate and clipped to that
     * day's start and end; with no date the lookup returns null and the programme list is left as
     * it was.
     */
    private fun setupLoadedProgrammesChannelState(allPrograms: Map<Long, List<BaseEpgProgramme>>) {
        val dateList: List<Long> = allPrograms.keys.toList().sorted()
        setUpDatesForSelectedItem(dateList)
        val selectedDate = viewModel.getEpgModel().selectedDate
        val programmesByDate = allPrograms[viewModel.getEpgModel().selectedDate]
        var start: Long? = null
        var end: Long? = null

        if (selectedDate != null) {
            start = DateFormatUtils.formatMillisToMillisOfStartDay(selectedDate)
        }

        if (selectedDate != null) {
            end = DateFormatUtils.formatMillisToMillisOfEndDay(selectedDate)
        }

        setUpProgrammesForSelectedEpgItem(programmesByDate, start, end)
        setUpProgrammsNotEmpty()
    }

    /**
     * Called by the view model when the paged channel list loads no items.
     */
    private fun onBoundaryCallbackZeroItems() {
        setNoContentState()
    }

    /**
     * The empty message depends on the search: a non-empty search string shows the no-results icon
     * and text, and otherwise the generic no-content ones are shown.
     */
    private fun setNoContentState() {
        progressBar.visibility = View.GONE
        channelsRecycle?.visibility = View.INVISIBLE
        if (viewModel.getEpgModel().uiState == EpgModel.UI_STATE.ALL_CONTENT) {
            programmsContainer.visibility = View.GONE
        }
        val message: String
        val searchingString: String? = viewModel.model.searchString
        if (searchingString != null && !searchingString.isEmpty()) {
            noItems.setCompoundDrawablesWithIntrinsicBounds(null,
                    context!!.getDrawable(R.drawable.no_search_result),
                    null,
                    null)
            message = getString(R.string.no_results)
        } else {
            noItems.setCompoundDrawablesWithIntrinsicBounds(null,
                    context!!.getDrawable(R.drawable.ic_video_slash_mob),
                    null,
                    null)
            message = getString(R.string.no_content)
        }
        noItems.text = message
        noItems.visibility = View.VISIBLE
    }

    /**
     * Day rows get their selected state on bind by comparing them with the model's selectedDate,
     * and a click goes through switchDate.
     */
    private fun setUpDatesRecycleView() {
        dateAdapter = MobileEpgDateAdapter(painter)
        dateAdapter!!.setListener(object : MobileEpgDateAdapter.EpgDateEventListener {
            override fun setUpSelectedHolder(holder: MobileEpgDateViewHolder) {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    setUpSelectedUnselectedDateHolder(holder, dateAdapter!!
                            .getItemByPosition(holder.adapterPosition),
                            viewModel.getEpgModel().selectedDate)
                }
            }

            override fun setUpUnSelectedHolder(holder: MobileEpgDateViewHolder) {
                if (holder.adapterPosition != RecyclerView.NO_POSITION) {
                    setUpSelectedUnselectedDateHolder(holder, dateAdapter!!
                            .getItemByPosition(holder.adapterPosition),
                            viewModel.getEpgModel().selectedDate)
                }
            }

            // Acts only when the day changes, or when none was selected. It unmarks the old day's
            // holder if visible, marks the new one, rebuilds the programme list for that day's
            // range and then stores the date.
            override fun switchDate(view: View) {
                val currentDate = viewModel.getEpgModel().selectedDate
                val position = dateRecycle?.getChildAdapterPosition(view)

                val newSelectedDate = dateAdapter!!.getItemByPosition(position!!)

                if (currentDate == null || newSelectedDate != currentDate) {

                    if (currentDate != null) {
                        val selectedDatePosition = dateAdapter!!.getItemPosition(currentDate)
                        val holderOldSelectedDate = getViewHolderForDate(dateRecycle!!, selectedDatePosition!!)
                        if (holderOldSelectedDate != null) {
                            setUpDateUnSelected(holderOldSelectedDate)
                        }
                    }

                    val holderNewSelectedDate = getViewHolderForDate(dateRecycle!!, position)
                    holderNewSelectedDate?.dateNumberView?.isSelected = true
                    setUpProgrammesForSelectedEpgItem(viewModel.getEpgModel().programmsWithDatesForSelectedItem[newSelectedDate],
                            DateFormatUtils.formatMillisToMillisOfStartDay(newSelectedDate),
                            DateFormatUtils.formatMillisToMillisOfEndDay(newSelectedDate))
                    viewModel.setSelectedDate(newSelectedDate)
                }
            }
        })

        dateRecycle?.setHasFixedSize(true)
        dateRecycle?.adapter = dateAdapter
        dateRecycle?.layoutManager = LinearLayoutManager(activity?.baseContext, LinearLayoutManager.HORIZONTAL, false)
    }

    /**
     * Returns null for rows that are not laid out; the cast assumes that only date holders are
     * present.
     */
    private fun getViewHolderForDate(dateRecycle: RecyclerView, position: Int): MobileEpgDateViewHolder? {
        val holder = dateRecycle.findViewHolderForAdapterPosition(position)
                ?: return null
        return holder as MobileEpgDateViewHolder
    }

    /**
     * Plain equality on Long?, so a null date with a null selection counts as selected.
     */
    fun setUpSelectedUnselectedDateHolder(holder: MobileEpgDateViewHolder, date: Long?, selectedDate: Long?) {
        if (selectedDate != date) {
            setUpDateUnSelected(holder)
        } else {
            setUpDateSelected(holder)
        }
    }

    private fun setUpDateSelected(holder: MobileEpgDateViewHolder) {
        holder.dateNumberView?.isSelected = true
    }

    private fun setUpDateUnSelected(holder: MobileEpgDateViewHolder) {
        holder.dateNumberView?.isSelected = false
    }

    /**
     * Sets the days label from the list size, replaces the days, then scrolls to the selected day
     * when the adapter finds its position.
     */
    private fun setUpDatesForSelectedItem(dateList: List<Long>) {
        daysForEpg.text = context?.getString(R.string.mob_epg_days, dateList.size)
        if (dateAdapter != null) {
            dateAdapter!!.setItems(dateList)
        }
        val selectedDate = viewModel.getEpgModel().selectedDate
        if (selectedDate != null) {
            val selectedDateItem = selectedDate
            val selectedDatePosition = dateAdapter?.findItemPosition(selectedDateItem)
            if (selectedDatePosition != null) {
                dateRecycle?.scrollToPosition(selectedDatePosition)
            }
        }
    }

    /**
     * Builds its own LibraryUiUtilsForEpg, separate from the field used by
     * programmeNpvrClickListener. The play lambda ignores the tapped programme and plays the
     * selected channel.
     */
    private fun setUpProgrammsRecycleView() {
        val libuiUtils = LibraryUiUtilsForEpg(context!!)
        programmeAdapter = MobileEpgProgrammAdapter(painter,
                libuiUtils,
                checkForChannelScheduleType,
                programmeNpvrClickListener,
                getUiStateLambdas,
                { _: EpgProgramme -> moveToChannelPlay() })

        // The !! requires featureChecker to be available when the view is set up.
        programmeAdapter?.setIsLibEnable(featureChecker!!.isLibraryEnable())

        programmeRecycle?.setHasFixedSize(true)
        programmeRecycle?.adapter = programmeAdapter
        programmeRecycle?.layoutManager = LinearLayoutManager(activity?.baseContext, LinearLayoutManager.VERTICAL, false)
    }

    /**
     * Unmarks the previously selected row if it is laid out, selects the tapped channel and then
     * branches on its programme state. Every branch ends by refreshing the channel info header.
     */
    private val epgChannelClickListener = View.OnClickListener { view ->
        val selectedItem = viewModel.getEpgModel().selectedEpgItem

        val holder = if (selectedItem != null) channelsRecycle!!
                .findViewHolderForAdapterPosition(channelsAdapter!!
                        .getPositionByChannelId(selectedItem.tvChannel.id)) else null

        holder?.itemView?.isSelected = false

        val holderItem = channelsRecycle!!.findContainingViewHolder(view)

        if (holderItem != null) {
            val adapterPosition = holderItem.adapterPosition

            val epgItem: EpgItem? = channelsAdapter?.getItemByAdapterPosition(adapterPosition)
            viewModel.setSelectedEpgItem(epgItem)

            // Only the side-by-side layout shows a selected row; on phones the click opens the
            // programme screen instead.
            if (getUiStateLambdas() == EpgModel.UI_STATE.ALL_CONTENT) {

                holderItem.itemView.isSelected = true
            }

            if (epgItem != null) {
                // Read after setSelectedEpgItem, so the map belongs to the tapped channel.
                val programsWithDatesForSelectedItem: Map<Long, List<BaseEpgProgramme>> = viewModel.getEpgModel().programmsWithDatesForSelectedItem
                when (epgItem.state) {
                    EpgProgrammesState.LOADED -> {
                        val dateList: List<Long> = programsWithDatesForSelectedItem.keys.toList().sorted()
                        // A LOADED channel whose map has no days is treated like a channel with no
                        // programmes, with the info dialog as feedback.
                        if (dateList == null || dateList.isEmpty()) {
                            setUpNoProgrammsForChannel()
                            showProgrammeInfoDialog()
                        } else {
                            setupLoadedProgrammesChannelState(programsWithDatesForSelectedItem)

                            // On phones, a channel with days swaps the channel list for the
                            // programme screen.
                            if (viewModel.getEpgModel().uiState != EpgModel.UI_STATE.ALL_CONTENT) {
                                showProgramms()
                            }
                        }
                    }
                    // If the pin check fails, the locked state and a dialog are shown; the
                    // dialog's unlock callback continues through actionWhenChannelWasUnlocked.
                    EpgProgrammesState.LOCKED -> {
                        if (featureChecker?.isLockedChannelEnableWithThisPin(null) == true) {
                            actionWhenChannelWasUnlocked(epgItem, programsWithDatesForSelectedItem)
                        } else {
                            setUpLockedForChannel()
                            showLockedChannelDialog(epgItem)
                        }
                    }
                    EpgProgrammesState.LOADING -> {
                        setUpProgrammsInProgressState()
                        showProgrammeInfoDialog()
                    }
                    else -> {
                        setUpNoProgrammsForChannel()
                        showProgrammeInfoDialog()
                    }
                }
                setUpCurrentProgrammInfoData()
            }
        }
    }

    /**
     * Changes views only in ALL_CONTENT; on phones the info dialog is the only feedback.
     */
    private fun setUpNoProgrammsForChannel() {
        if (viewModel.getEpgModel().uiState == EpgModel.UI_STATE.ALL_CONTENT) {
            programmeRecycle?.visibility = View.GONE
            progressBarProgramms.visibility = View.GONE
            channelInfoContainer.visibility = View.GONE
            noItemsProgramms.text = textNoProgramme
            noItemsProgramms.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_history, 0, 0)
            noItemsProgramms.visibility = View.VISIBLE
            dateRecycle?.visibility = View.GONE
            daysForEpg.text = ""
        }
    }

    /**
     * Navigates to the player even with no selection; in that case no channel is passed to the
     * view model.
     */
    fun moveToChannelPlay() {
        val selectedItem = viewModel.getEpgModel().selectedEpgItem
        if (selectedItem != null) viewModel.setSelectedTVChannel(selectedItem.tvChannel)
        router?.moveTo(NavigationItems.TV_PLAYER, true)
    }

    /**
     * Like setUpNoProgrammsForChannel, but with the locked text and icon, and the channel info
     * header is left as it is.
     */
    private fun setUpLockedForChannel() {
        val text = getString(R.string.epg_guide_locked_const)
        if (viewModel.getEpgModel().uiState == EpgModel.UI_STATE.ALL_CONTENT) {

            programmeRecycle?.visibility = View.GONE
            progressBarProgramms.visibility = View.GONE
            noItemsProgramms.text = text
            noItemsProgramms.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_icon_blocked_east, 0, 0)
            noItemsProgramms.visibility = View.VISIBLE
            dateRecycle?.visibility = View.GONE
            daysForEpg.text = ""
        }
    }

    /**
     * Shows the header, day strip and programme list, and hides the progress bar and empty text,
     * only in the side-by-side layout.
     */
    private fun setUpProgrammsNotEmpty() {
        if (viewModel.getEpgModel().uiState == EpgModel.UI_STATE.ALL_CONTENT) {
            progressBarProgramms.visibility = View.GONE
            noItemsProgramms.visibility = View.GONE
            channelInfoContainer.visibility = View.VISIBLE
            dateRecycle?.visibility = View.VISIBLE
            programmeRecycle?.visibility = View.VISIBLE
        }
    }

    private fun setUpProgrammsInProgressState() {
        if (viewModel.getEpgModel().uiState == EpgModel.UI_STATE.ALL_CONTENT) {
            noItemsProgramms.visibility = View.GONE
            dateRecycle?.visibility = View.GONE
            channelInfoContainer.visibility = View.GONE
            programmeRecycle?.visibility = View.GONE
            progressBarProgramms.visibility = View.VISIBLE
        }
    }

    /**
     * A null list leaves the adapter unchanged. Programmes are ordered by startMillis, and the
     * helper fills the gaps between them, within the day's start and end, with placeholder items
     * titled from the no-programme string.
     */
    private fun setUpProgrammesForSelectedEpgItem(list: List<BaseEpgProgramme>?, startEpgTime: Long?, endEpgTime: Long?) {
        if (list != null) {
            val listSorted = list.sortedBy { it.startMillis }
            programmeAdapter?.setItems(
                    createProgrammesListWithNoProgrammeItemsInsteadTimeHole(
                            listSorted,
                            0,
                            getString(R.string.mobile_no_programme_item_title),
                            startEpgTime,
                            endEpgTime
                    )
            )
        }
    }

    /**
     * Returns the phone layout to the channel list; hideProgramms sets the same state again.
     */
    private val onBackButtonListener = View.OnClickListener {
        viewModel.setUiState(EpgModel.UI_STATE.CHANNELS)
        hideProgramms()
    }

    /**
     * In PROGRAMMS both the down and up events of the back key are consumed, but only ACTION_UP
     * hides the panel, so one press acts once. In any other state it returns false and back is
     * handled elsewhere.
     */
    private val onBackPressedListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            if (viewModel.getEpgModel().uiState == EpgModel.UI_STATE.PROGRAMMS) {
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if (event.action == KeyEvent.ACTION_UP) {
                        hideProgramms()
                    }
                    return true
                }
            }
            return false
        }
    }

    /**
     * Clears both adapters and the selection, so the next channel tap starts with an empty
     * programme panel.
     */
    private fun hideProgramms() {
        viewModel.setUiState(EpgModel.UI_STATE.CHANNELS)
        programmsContainer.visibility = View.GONE
        noItems.visibility = View.GONE
        progressBar.visibility = View.GONE
        topMenuContainer.visibility = View.VISIBLE
        channelsRecycle?.visibility = View.VISIBLE
        programmeAdapter?.clearData()
        dateAdapter?.clearData()
        viewModel.setSelectedEpgItem(null)
    }

    /**
     * The phone-only programme screen: the top menu and channel list are GONE and the programme
     * container fills the view.
     */
    private fun showProgramms() {
        viewModel.setUiState(EpgModel.UI_STATE.PROGRAMMS)
        progressBarProgramms.visibility = View.GONE
        noItemsProgramms.visibility = View.GONE
        topMenuContainer.visibility = View.GONE
        channelsRecycle?.visibility = View.GONE
        programmsContainer.visibility = View.VISIBLE
    }

    /**
     * Falls back to "" as the title when no channel is selected; its action plays the selected
     * channel.
     */
    private fun showProgrammeInfoDialog() {
        val builder = DialogFactory.createEpgProgramInfoDialog(context!!,
                layoutInflater,
                viewModel.getEpgModel().selectedEpgItem?.tvChannel?.name ?: "",
                textNoProgramme,
                getString(R.string.mob_epg_no_program_time_data),
                "",
                getString(R.string.add_to_library_),
                null,
                { _ ->
                    moveToChannelPlay()
                })
        with(builder) {
            show()
            window?.setBackgroundDrawable(ColorDrawable(getColorFromAttr(context, R.attr.custom_theme_background_color)))
        }
    }

    /**
     * After a successful unlock, the whole channel list is redrawn and the programmes are shown as
     * if the channel had been unlocked all along.
     */
    private fun showLockedChannelDialog(epgItem: EpgItem) {
        val builder = DialogFactory.createLockedChannelDialog(context!!, layoutInflater,
                epgItem.tvChannel, featureChecker) {
            channelsRecycle?.adapter?.notifyDataSetChanged()
            val programsWithDatesForSelectedItem: Map<Long, List<BaseEpgProgramme>> = viewModel.getEpgModel().programmsWithDatesForSelectedItem
            actionWhenChannelWasUnlocked(epgItem, programsWithDatesForSelectedItem)
        }

        builder.show()
    }

    /**
     * Branches on channelItemState: LOADED with days shows them (and the programme screen on
     * phones), LOADED without days or EMPTY shows the no-programme state with a dialog, and any
     * other state shows the in-progress state with a dialog.
     */
    private fun actionWhenChannelWasUnlocked(epgItem: EpgItem, data: Map<Long, List<BaseEpgProgramme>>) {
        when (epgItem.channelItemState) {
            is LoadingState.LOADED -> {
                val dateList: List<Long> = data.keys.toList().sorted()
                if (dateList == null || dateList.isEmpty()) {
                    setUpNoProgrammsForChannel()
                    showProgrammeInfoDialog()
                } else {
                    setupLoadedProgrammesChannelState(data)

                    if (viewModel.getEpgModel().uiState
                            != EpgModel.UI_STATE.ALL_CONTENT) {
                        showProgramms()
                    }
                }
            }
            is LoadingState.EMPTY -> {
                setUpNoProgrammsForChannel()
                showProgrammeInfoDialog()
            }
            else -> {
                setUpProgrammsInProgressState()
                showProgrammeInfoDialog()
            }
        }
    }

    /**
     * Puts the programme panel right of the channel list, stretched from below the top menu to the
     * bottom of the parent, and hides the back button and channel header, which are used only on
     * phones.
     */
    private fun setUpTabletMode() {
        backButton.visibility = View.GONE
        channelInfoContainer.visibility = View.GONE
        val paddingRight = resources.getDimension(R.dimen.padding_15dp)
        val paddingRightPix = paddingRight.toInt()

        val paddingLeft = resources.getDimension(R.dimen.margin_top_container_11dp)
        val paddingLeftPix = paddingLeft.toInt()
        programmsContainer.setPadding(paddingLeftPix, paddingRightPix, 0, 0)

        val constraintSet = ConstraintSet()
        val container: ConstraintLayout = (view as ConstraintLayout)
        constraintSet.clone(container)
        constraintSet.connect(programmsContainer.id, START, channelsRecycle!!.id, END)
        constraintSet.constrainHeight(programmsContainer.id, 0)
        constraintSet.constrainDefaultHeight(programmsContainer.id, ConstraintSet.MATCH_CONSTRAINT_SPREAD)
        constraintSet.connect(programmsContainer.id, TOP, topMenuContainer.id, BOTTOM)
        constraintSet.connect(programmsContainer.id, BOTTOM, PARENT_ID, BOTTOM)

        constraintSet.constrainWidth(channelsRecycle!!.id, 0)
        constraintSet.constrainWidth(programmsContainer.id, 0)
        // Percent widths need a 0dp width; 0.35 plus 0.65 gives the full parent width.
        constraintSet.constrainPercentWidth(channelsRecycle!!.id, 0.35f)
        constraintSet.constrainPercentWidth(programmsContainer.id, 0.65f)

        constraintSet.setVisibility(programmsContainer.id, View.VISIBLE)
        constraintSet.applyTo(container)
    }

    /**
     * Both lists take full width with the programme panel below the channel header; the panel
     * starts GONE until showProgramms reveals it.
     */
    private fun setUpMobileMode() {
        programmsContainer.setPadding(0, 0, 0, 0)
        channelInfoContainer.visibility = View.VISIBLE
        val constraintSet = ConstraintSet()
        val container: ConstraintLayout = view as ConstraintLayout
        constraintSet.clone(container)
        constraintSet.connect(programmsContainer.id, START, PARENT_ID, START)
        constraintSet.setVisibility(backButton.id, View.VISIBLE)

        constraintSet.constrainWidth(channelsRecycle!!.id, ViewGroup.LayoutParams.MATCH_PARENT)
        constraintSet.constrainWidth(programmsContainer.id, ViewGroup.LayoutParams.MATCH_PARENT)
        constraintSet.connect(programmsContainer.id, TOP, channelInfoContainer.id, BOTTOM)

        constraintSet.setVisibility(channelsRecycle!!.id, View.VISIBLE)
        constraintSet.setVisibility(programmsContainer.id, View.GONE)
        constraintSet.applyTo(container)
    }

    /**
     * Scrolls to the top, clears the paged list and drops the selection, so onBoundaryCallbAck
     * picks a channel from the new category.
     */
    private fun setUpChannelsRecycleForWithNewData() {
        channelsRecycle!!.scrollToPosition(0)
        channelsAdapter!!.submitList(null)
        viewModel.setSelectedEpgItem(null)
    }

    /**
     * Acts only on ABSENT programmes. An end time in the future gives SCHEDULED(stopMillis), for
     * example a stop at 10:00 checked at 09:30, and a past end gives READY. The button image is
     * updated before the command is sent for the selected channel.
     */
    private val programmeNpvrClickListener = View.OnClickListener { view ->
        val holder = programmeRecycle?.findContainingViewHolder(view) as MobileEpgProgrammeViewHolder
        if (holder.adapterPosition != -1) {
            val item: BaseEpgProgramme? = programmeAdapter!!.getItemByPosition(holder.adapterPosition) as? BaseEpgProgramme
            if (item != null && item.recordStatus == InternalRecordStatus.ABSENT) {
                if (item.stopMillis > System.currentTimeMillis()) {
                    item.recordStatus = InternalRecordStatus.SCHEDULED(item.stopMillis, null)
                } else {
                    item.recordStatus = InternalRecordStatus.READY(null)
                }
                libuiUtils.configureDvrButtonImage(item.recordStatus, holder.programmeNpvr)
                viewModel.sendCommandToAddRecord(viewModel.getEpgModel().selectedEpgItem!!.tvChannel.id, item)
            }
        }
    }

    /**
     * Compares ids with the live selection; with no selection it always returns false.
     */
    private val isChannelSelectedLambda: (channelId: Int) -> Boolean = { channelId ->
        viewModel.getEpgModel().selectedEpgItem?.tvChannel?.id == channelId
    }

    /**
     * Lets the adapters read the current UI state at call time instead of the value captured when
     * they were built.
     */
    private val getUiStateLambdas: () -> EpgModel.UI_STATE = { viewModel.getEpgModel().uiState }

    /**
     * Detaches the boundary lambdas and channel observers and resets the scroll and selection
     * before the view is destroyed, so view model callbacks do not reach views of the destroyed
     * layout.
     */
    override fun onDestroyView() {
        viewModel.setBoundaryValues(null, null)
        removeObservers()
        channelsRecycle?.scrollToPosition(0)
        viewModel.setSelectedEpgItem(null)
        super.onDestroyView()
    }

}
