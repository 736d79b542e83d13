/*
 * Runs the mobile live TV main screen, where one RecyclerView switches between a vertical list of
 * category rows and a grid of channel search results. Category lists come through view model
 * LiveData. The rows adapter pages the rows and asks for more through doLoad, and rowsDataObserver
 * fills each row with its channels. submitSearch swaps the adapter, moves the list's constraints
 * and observes paged search results, and an empty value undoes all of that. Boundary lambdas
 * registered with the view model reveal the list or the empty state, and loading starts only when
 * no maintenance is in progress.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.TV_GROUP
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.common.CustomSearchV2
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.mobile.di.MobileLiveFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.mobile.list.ItemDecorationAlbumColumns
import com.tordanor.android.tv_ui.presentation.mobile.list.MobileTvListChannelAdapter
import com.tordanor.android.tv_ui.presentation.mobile.rows.MobileTvRowsAdapter
import com.tordanor.android.tv_ui.presentation.mobile.rows.MobileTvRowsDataModel
import com.tordanor.android.tv_ui.presentation.mobile.rows.TvContentEventListener
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.android.tv_ui.presenter.di.LIveSubComponent
import javax.inject.Inject

class MobileTvMainFragment : MobileBaseMvvmFragment<MobileTvViewModel>() {

    private var progressBar: ProgressBar? = null
    private var noContentView: AppCompatTextView? = null
    internal var parentRecycler: RecyclerView? = null
    private var searchView: CustomSearchV2? = null
    private var searchHeader: AppCompatTextView? = null

    internal var rowsAdapter: MobileTvRowsAdapter? = null
    private var searchAdapter: MobileTvListChannelAdapter? = null

    private var itemDecor: ItemDecorationAlbumColumns? = null

    /**
     * Phones narrower than 600dp get 3 grid columns and larger screens get 8; onViewCreated picks
     * the value before any grid layout manager is built.
     */
    private val mobileSpanCountImage = 3
    private val tabletSpanCountImage = 8
    private var spanCoundImage = mobileSpanCountImage

    /**
     * Filled by injectComponents; removeObservers detaches every observer this view lifecycle has
     * on its timer LiveData.
     */
    @Inject
    lateinit var globalTimer: GlobalTimer

    override fun provideViewModel(): MobileTvViewModel =
            ViewModelProvider(this, viewModelFactory).get(MobileTvViewModel::class.java)

    /**
     * The chained casts require the application to be AppTordanor and the TV component to be
     * LIveSubComponent, otherwise a ClassCastException is thrown.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor)
                .getSubComponents()
                .getTvComponent() as LIveSubComponent)
                .provideMobileComponent() as MobileLiveFragmentSubComponent)
                .inject(this)
    }

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()
            // When maintenance ends, this does the loading and observing that onViewCreated
            // skipped while maintenance was running.
            override fun onMaintenanceFinished() {
                initData()
                startObserve()
            }

            // While search results are shown, back is consumed and the search is cleared, which
            // restores the rows; in rows mode it returns false so the router handles back.
            override fun onBackPressed(): Boolean {
                if (parentRecycler?.adapter is MobileTvListChannelAdapter) {
                    submitSearch("")
                    return true
                }
                return false
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun provideLayoutId(): Int = R.layout.mobile_tv_main_fragment

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.LIVE_MAIN_SCREEN

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The strategy and main data are prepared before any observer is attached further down, so
        // the first LiveData delivery already uses them.
        viewModel.setDefaultStrategy()
        viewModel.initMainData()

        // These lambdas let the search data source report its first item or an empty result;
        // onDestroyView sets them back to null.
        viewModel.setSearchBoundaries(onBoundaryLambda, onBoundaryZeroLambda)

        initViews(view)
        // This must run before setUpRecycleTypeImage below, because that call builds the
        // GridLayoutManager with spanCoundImage.
        spanCoundImage = if (view.context.resources.getBoolean(R.bool.is_phone_less_then_600dp)) mobileSpanCountImage else tabletSpanCountImage

        setUpSearchView()
        initRowsAdapter()
        initSearchAdapter()

        // Coming from outside the TV screens resets the selected channel, the search string, the
        // latest channel id (-1) and cached data, so the screen opens fresh; returning from
        // another TV screen keeps them.
        if (!TV_GROUP.contains(router?.getPreviousNavItem())) {
            viewModel.clearSelectedChannel()
            viewModel.model.clearSearchString()
            viewModel.saveLatestChannelId(-1)
            viewModel.clearAll()
        }
        // A saved search string reopens the result grid with its text restored and the search view
        // expanded but without focus.
        if (viewModel.model.getSearchString().isNullOrEmpty()) {
            setUpRecycleTypeRows()
        } else {
            setUpRecycleTypeImage()
            searchView?.restoreTextValueForStableState(viewModel.model.getSearchString() ?: "")
            searchView?.expandSearchView()
            searchView?.clearFocus()
        }
        // A null router also takes the else branch, so only the progress bar is shown and nothing
        // is loaded.
        if (router?.isMaintenanceInProgress() == false) {
            initData()
            startObserve()
        } else {
            progressBar?.visibility = View.VISIBLE
        }

        // Global state changes to PLAYER or LIST leave this screen for the matching destination;
        // setGoingAnotherFeature(false) is called before each move.
        viewModel.setGlobalViewStateListener(object : LivePresenterImpl.OnChangeGlobalTvScreen {
            override fun onChangeGlobalTvScreen(tvModel: TvModel) {
                if (tvModel.globalTvState is TvModel.GlobalTvModelState.PLAYER) {
                    setGoingAnotherFeature(false)
                    router?.moveTo(NavigationItems.TV_PLAYER, true)
                }
                if (tvModel.globalTvState is TvModel.GlobalTvModelState.LIST) {
                    setGoingAnotherFeature(false)
                    router?.moveTo(NavigationItems.TV_LIST, true)
                }
            }
        })
    }

    private fun initRowsAdapter() {
        // The rows adapter receives the full display width in pixels, read from the default
        // display.
        val metrics = DisplayMetrics()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
        rowsAdapter = MobileTvRowsAdapter(gridEventListener, metrics.widthPixels)
    }

    /**
     * Acts only in rows mode: an empty rows adapter shows the no-content state, otherwise the list
     * is shown and the spinner and message are hidden.
     */
    internal fun setUpNoContentIfNeeded() {
        if (parentRecycler?.adapter is MobileTvRowsAdapter) {
            if (rowsAdapter?.itemCount ?: 0 == 0) {
                setUpNoContentView()
                setUpNoContent()
            } else {
                progressBar?.visibility = View.GONE
                noContentView?.visibility = View.GONE
                parentRecycler?.visibility = View.VISIBLE
            }
        }
    }

    private fun setUpSearchView() {
        searchView?.searchViewViewState = CustomSearchV2.SearchViewState.STABLE
        searchView?.stableSearchView(true)
        searchView?.setEventListener(searchEventListenerV2)
    }

    private fun setupSearchResultHeader(searchString: String) {
        // An empty string hides the header, so leaving search removes the "results for" line.
        if (searchString.isNullOrEmpty()) {
            searchHeader?.visibility = View.GONE
        } else {
            searchHeader?.text = getString(R.string.mobile_tv_search_search_result_header, searchString)
            searchHeader?.visibility = View.VISIBLE
        }
    }

    private fun submitSearch(value: String) {
        // An empty value leaves search: search data and the saved string are cleared, the adapter
        // goes back to rows, and the list is anchored under the search view again.
        if (value.isNullOrEmpty()) {
            parentRecycler?.requestFocus()
            searchAdapter?.submitList(null)
            viewModel.clearChannelsData(true)
            viewModel.model.clearSearchString()

            removeObservers()

            noContentView?.visibility = View.INVISIBLE
            progressBar?.visibility = View.GONE
            setUpRecycleTypeRows()
            setupSearchResultHeader(value)
            setUpRecycleConnections(value)
            parentRecycler?.visibility = View.VISIBLE
        } else {
            // A non-empty value clears the channel selection and latest id (-1), stores the
            // string, then switches to the grid before the search starts.
            parentRecycler?.requestFocus()
            searchAdapter?.submitList(null)
            viewModel.clearSelectedChannel()
            viewModel.saveLatestChannelId(-1)

            viewModel.model.searchString = value

            setUpRecycleTypeImage()
            setupSearchResultHeader(value)
            setUpRecycleConnections(value)

            // Without a paging LiveData yet, the search source is invalidated instead of calling
            // doSearch; startObserveSearchData then attaches to whichever LiveData exists.
            if (viewModel.linkSearchChannelPagingLiveData() == null) {
                viewModel.invalidateSearchDataSource()
            } else {
                viewModel.doSearch(value)
            }
            startObserveSearchData()

            // The spinner stays visible until searchPagingObserver gets a non-empty list or a
            // boundary callback fires.
            progressBar?.visibility = View.VISIBLE
        }
    }

    private fun initSearchAdapter() {
        val metrics = DisplayMetrics()
        (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay.getMetrics(metrics)
        searchAdapter = MobileTvListChannelAdapter(channelsItemClick, metrics.widthPixels)
        searchAdapter?.setPainter(viewFabric.getMobBaseViewPainter())

        searchAdapter?.setUITypeImage()
    }

    private fun findHolderForChannelItem(view: View): RecyclerView.ViewHolder? {
        view.let {
            return parentRecycler?.findContainingViewHolder(it)
        }
    }

    private val channelsItemClick = View.OnClickListener { view ->
        val holder = findHolderForChannelItem(view)
        // NO_POSITION is skipped, so clicks on holders that no longer map to an adapter position
        // are ignored.
        if (holder != null && holder.adapterPosition != RecyclerView.NO_POSITION) {
            // The double bang requires that a list was already submitted to the search adapter,
            // which holds once this holder is shown.
            val data = searchAdapter!!.getCurrentList()!![holder.adapterPosition]
            data?.let {
                viewModel.moveOnTvPlayer(it)
            }
        }
    }

    /**
     * The front item is not used; any first item is enough to reveal the result list.
     */
    private fun onBoundaryCallBack(itemAtFront: ChannelItem) {
        progressBar?.visibility = View.GONE
        noContentView?.visibility = View.GONE
        parentRecycler?.visibility = View.VISIBLE
    }

    private val onBoundaryLambda: (ChannelItem) -> Unit = { item ->
        onBoundaryCallBack(item)
    }

    /**
     * With no results, the no-content message gets its search-aware text and is brought to front
     * over the list.
     */
    private fun onBoundaryCallbackZeroItems() {
        setUpNoContentView()
        progressBar?.visibility = View.GONE
        noContentView?.visibility = View.VISIBLE
        noContentView?.bringToFront()
        noContentView?.requestLayout()
    }

    private val onBoundaryZeroLambda: () -> Unit = {
        onBoundaryCallbackZeroItems()
    }

    private fun initData() {
        progressBar?.visibility = View.VISIBLE
        viewModel.getCategoryList()
    }

    private fun initViews(view: View) {
        progressBar = view.findViewById(R.id.mobile_tv_main_fragment_progress_bar)
        noContentView = view.findViewById(R.id.mobile_tv_main_fragment_no_items)
        parentRecycler = view.findViewById(R.id.mobile_tv_main_fragment_recycler)
        parentRecycler?.isNestedScrollingEnabled = false
        searchView = view.findViewById(R.id.mobile_tv_main_fragment_search_view_edit)
        searchHeader = view.findViewById(R.id.mobile_tv_main_fragment_search_header)
    }

    private fun setUpNoContentView() {
        noContentView?.let {
            // The text and icon depend on search mode: no search string gives the no-TV icon and
            // "no content", otherwise the no-search-result icon and "no results".
            it.text = if (viewModel.model.getSearchString().isNullOrEmpty()) {
                noContentView?.setCompoundDrawablesWithIntrinsicBounds(null, context!!.getDrawable(R.drawable.ic_icon_no_tv), null, null)
                getString(R.string.no_content)
            } else {
                noContentView?.setCompoundDrawablesWithIntrinsicBounds(null, context!!.getDrawable(R.drawable.no_search_result), null, null)
                getString(R.string.no_results)
            }
        }
    }

    private fun setUpRecycleTypeImage() {
        // The switch happens only from no adapter or the rows adapter, so calling it again in grid
        // mode changes nothing.
        if (parentRecycler?.adapter == null || parentRecycler?.adapter is MobileTvRowsAdapter) {
            rowsAdapter?.onDetachedFromRecyclerView(parentRecycler!!)

            searchAdapter?.setUITypeImage()

            parentRecycler?.layoutManager = GridLayoutManager(activity?.baseContext, spanCoundImage)
            // The view pool is cleared because holders made by the rows adapter cannot be reused
            // by the search adapter.
            parentRecycler?.recycledViewPool?.clear()
            parentRecycler?.setHasFixedSize(true)
            parentRecycler?.adapter = searchAdapter
            parentRecycler?.scrollToPosition(0)
        }
    }

    private fun setUpRecycleTypeRows() {
        // Mirrors setUpRecycleTypeImage: it switches only from no adapter or the search adapter,
        // and removes itemDecor if one was added.
        if (parentRecycler?.adapter == null || parentRecycler?.adapter is MobileTvListChannelAdapter) {
            parentRecycler?.adapter?.let {
                searchAdapter?.onDetachedFromRecyclerView(parentRecycler!!)
            }
            itemDecor?.let {
                parentRecycler?.removeItemDecoration(it)
            }
            parentRecycler?.layoutManager = LinearLayoutManager(activity?.baseContext, RecyclerView.VERTICAL, false)
            parentRecycler?.setHasFixedSize(true)
            parentRecycler?.recycledViewPool?.clear()
            parentRecycler?.adapter = rowsAdapter
            parentRecycler?.scrollToPosition(0)
        }
    }

    // Places the list below the search view, or below the result header while a search is shown
    private fun setUpRecycleConnections(searchString: String) {
        val constraintSet = ConstraintSet()
        constraintSet.clone(view as? ConstraintLayout)
        if (searchString.isNullOrEmpty()) {
            constraintSet.connect(parentRecycler!!.id, ConstraintSet.TOP, searchView!!.id, ConstraintSet.BOTTOM)
            constraintSet.connect(parentRecycler!!.id, ConstraintSet.END, ConstraintSet.PARENT_ID, ConstraintSet.END)
        } else {
            constraintSet.connect(parentRecycler!!.id, ConstraintSet.TOP, searchHeader!!.id, ConstraintSet.BOTTOM)
            constraintSet.connect(parentRecycler!!.id, ConstraintSet.END, searchView!!.id, ConstraintSet.END)
        }

        constraintSet.applyTo(view as? ConstraintLayout)
    }

    // Fills loaded rows with their channels and restores the scroll position of the selected channel
    private var rowsDataObserver = Observer<Pair<Int, Map<Int, List<BaseNameEntity>>>?> { resultMap ->
        resultMap?.let { cmRes ->
            cmRes.second.forEach {
                // Each delivered category is matched to its row by id; categories without a row
                // (index -1) are skipped.
                val categoryPositionInAdapter =
                        rowsAdapter?.items()?.indexOfFirst { model -> it.key == model.category.id }
                if (categoryPositionInAdapter != null && categoryPositionInAdapter != -1) {
                    val model = rowsAdapter?.items()?.get(categoryPositionInAdapter)
                    // Rows that already have children are left alone, so a repeated delivery of
                    // the same page does not redraw them.
                    if (model?.children == null) {
                        if (it.value.isNotEmpty()) {
                            model?.children = it.value
                        } else {
                            // An empty category gets one EmptyObject, so its children are no
                            // longer null and the row shows a placeholder.
                            model?.children = listOf(EmptyObject())
                        }
                        rowsAdapter?.notifyItemChanged(categoryPositionInAdapter)
                    }
                }
            }
            // With no selected category, id 0 is used to look up that category's channels below.
            val selectedCategoryId = viewModel.model.selectedCategory?.id ?: 0
            val targetPosition = rowsAdapter?.targetPosition ?: 0
            rowsAdapter?.updatePageState(cmRes.first, PageState.LOADED)
            // Scrolling is restored only when the delivered page is the page that holds
            // targetPosition, as getPageByPosition computes it from the row page size.
            if (getPageByPosition(targetPosition, viewModel.model.getRowPageSize()) == cmRes.first) {
                val children = cmRes.second[selectedCategoryId]
                // If this page has no channels for the selected category, the channel position is
                // 0.
                val selectedChannelPosition = children?.indexOfFirst { baseNameEntity ->
                    viewModel.model.selectedChannelItem?.id == baseNameEntity.id
                } ?: 0
                parentRecycler?.scrollToPosition(targetPosition)
                // post defers the inner scroll until the outer scroll has laid out the target row;
                // if its holder is still missing, only the no-content check runs.
                parentRecycler?.post {
                    val holder = parentRecycler?.findViewHolderForAdapterPosition(targetPosition) as? MobileTvRowsAdapter.ViewHolder
                    holder?.recyclerView?.scrollToPosition(selectedChannelPosition)
                    setUpNoContentIfNeeded()
                }
            }
        }
    }

    private val gridEventListener: TvContentEventListener = object : TvContentEventListener {
        // "See all" makes the row's category current, resets the latest channel id to -1 and opens
        // the TV list screen.
        override fun seeAllEvent(view: View) {
            val holder = parentRecycler?.findContainingViewHolder(view)
            if (holder != null) {
                val chilInd = holder.adapterPosition
                val category: MobileTvRowsDataModel? = rowsAdapter?.items()?.get(chilInd)
                if (category != null) {
                    viewModel.switchCategory(category.category)
                    viewModel.saveLatestChannelId(-1)
                    viewModel.clearChannelsData(false)
                    viewModel.moveOnTvList()
                }
            }
        }

        override fun chooseItem(view: View) {
            // The clicked channel view's grandparent is expected to sit inside a row holder; the
            // hard cast throws if it does not.
            val recyclerHolder = parentRecycler?.findContainingViewHolder(view.parent.parent as View)
                    as MobileTvRowsAdapter.ViewHolder
            val itemInd = recyclerHolder.recyclerView.getChildAdapterPosition(view)
            val parentInd = recyclerHolder.adapterPosition
            val items: List<MobileTvRowsDataModel>? = rowsAdapter?.items()
            val category = if (rowsAdapter == null || items == null) null else items[parentInd]
            // EmptyObject placeholders and out-of-range rows give no ChannelItem, so only real
            // channels start playback.
            val data = if (category == null) null else category.children?.get(itemInd)
            data?.let {
                if (data is ChannelItem) {
                    category?.category?.let {
                        viewModel.switchCategory(it)
                    }
                    viewModel.setSelectedChannel(data)
                    viewModel.clearChannelsData(false)
                    viewModel.moveOnTvPlayer(data)
                }
            }
        }
    }

    /**
     * Every list is submitted, empty ones included; only a non-empty list hides the spinner and
     * scrolls to the selected channel.
     */
    private var searchPagingObserver = Observer<PagedList<ChannelItem>?> {
        searchAdapter?.submitList(it)
        if (it != null && it.isNotEmpty()) {
            progressBar?.visibility = View.GONE
            parentRecycler?.visibility = View.VISIBLE
            viewModel.model.getSelectedChannelItem()?.let {
                val selectedPosition = searchAdapter?.getItemPositioon(it)
                selectedPosition?.let {
                    parentRecycler?.scrollToPosition(it)
                }
            }
        }
    }

    /**
     * Stub items are passed to the search adapter whenever the plain search channel list changes;
     * null values are ignored.
     */
    private var searchStubChannelsObserver = Observer<List<ChannelItem>?> {
        it?.let {
            searchAdapter!!.setStubItems(it)
        }
    }

    private val searchEventListenerV2 = object : CustomSearchV2.CustoMSearchViewEventListener {
        override fun expandEvent() {}

        // Collapsing the search view behaves like back: submitting an empty string returns to
        // rows.
        override fun collapseEvent() {
            submitSearch("")
        }

        override fun serchEvent(value: String) {
            submitSearch(value)
        }

        override fun clearEvent() {
            // Clearing only moves focus to the list; results stay until a new search or a
            // collapse.
            parentRecycler?.requestFocus()
        }
    }

    internal fun setUpNoContent() {
        // Hides both the list and the spinner; the message text must already be set, as
        // setUpNoContentIfNeeded does first.
        progressBar?.visibility = View.GONE
        parentRecycler?.visibility = View.GONE
        noContentView?.visibility = View.VISIBLE
    }

    private fun startObserve() {
        // An empty category list shows no content only in rows mode; in grid mode the search
        // results stay in view.
        viewModel.linkCategoryListLiveData().observe(viewLifecycleOwner, Observer {
            it?.let {
                if (it.isEmpty() && parentRecycler?.adapter is MobileTvRowsAdapter) {
                    setUpNoContent()
                } else {
                    // Restore the selected category only when coming back from another TV screen
                    val pos = if (!TV_GROUP.contains(router?.getPreviousNavItem()) || router?.getPreviousNavItem() == NavigationItems.TV_SEARCH) 0 else {
                        it.indexOfFirst { cat ->
                            viewModel.model.selectedCategory?.id == cat.id
                        }
                    }
                    rowsAdapter?.let { rowsAdapter ->
                        rowsAdapter.submitList(it.map { temp -> MobileTvRowsDataModel(temp) }, object : SimplePagingEventListener {
                            override fun doLoad(page: Int) {
                                viewModel.getLiveMainScreenContent(true, getStartPagePositionSubStyled(page, viewModel.model.getRowPageSize()))
                            }
                        }, pos, viewModel.model.getRowPageSize())
                    }
                }
            }
        })
        viewModel.linkLiveMainScreenContentLiveData().observe(viewLifecycleOwner, rowsDataObserver)
        // Search observers are attached here as well, so a search restored in onViewCreated gets
        // its results.
        startObserveSearchData()
    }

    private fun startObserveSearchData() {
        // The paging LiveData can be null before any search, and then it is skipped; submitSearch
        // calls this again after starting a search.
        viewModel.linkSearchChannelsLiveData().observe(viewLifecycleOwner, searchStubChannelsObserver)
        viewModel.linkSearchChannelPagingLiveData()?.observe(viewLifecycleOwner, searchPagingObserver)
        globalTimer.timerLiveData.observe(viewLifecycleOwner, timeObserver)
    }

    /**
     * Each timer tick rebinds every search grid item, so program info is redrawn; an absent
     * adapter gives a range of 0.
     */
    private var timeObserver = Observer<GlobalTimer.TimeEvent> {
        SPlog.d("NOTIFY", " epg time refresh ")
        val lastIndInAdapter = (searchAdapter?.itemCount ?: 0)
        searchAdapter?.notifyItemRangeChanged(0, lastIndInAdapter)
    }

    /**
     * removeObservers drops every observer this view lifecycle has on each LiveData, not only the
     * ones added here.
     */
    private fun removeObservers() {
        viewModel.linkTvChannelsLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkChannelItemsPagingList()?.removeObservers(viewLifecycleOwner)
        globalTimer.timerLiveData.removeObservers(viewLifecycleOwner)
    }

    override fun onDestroyView() {
        // Callbacks are unregistered and adapters emptied before super, so the view model stops
        // calling into views that are being destroyed.
        viewModel.setSearchBoundaries(null, null)
        searchAdapter?.submitList(null)
        rowsAdapter?.clearData()
        removeObservers()
        super.onDestroyView()
    }
}
