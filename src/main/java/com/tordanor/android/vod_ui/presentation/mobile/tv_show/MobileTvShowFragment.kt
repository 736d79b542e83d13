/*
 * Shows the TV-show catalogue: a horizontal strip of recently added shows above a paged grid of
 * all shows, both inside one scroll view. onViewCreated puts the view model in the MAIN state,
 * registers the boundary callbacks and loads data. It then decides whether the cached paged list
 * must be rebuilt and wires both grids to LiveData observers. A tap in either grid runs one shared
 * lambda that records the source grid and the selected show; when each list arrives, both values
 * are read back to restore the scroll position.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import android.widget.ScrollView

import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodFragment
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl

class MobileTvShowFragment : MobileBaseMvvmFragment<MobileTvShowViewModel>() {

    override fun provideViewModel(): MobileTvShowViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileTvShowViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.mob_tv_show_fragment
    }

    override fun provideOutSideEventManager() {

    }

    /**
     * Must run while attached to an activity whose application is AppTordanor; with no activity, or
     * with other component types, the non-null casts throw.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor)
            .subComponents.vodComponent as VodSubcomponent)
            .provideMobileComponent() as MobileVodFragmentSubcomponent).inject(this)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.NO_NAVIGATION
    }

    /**
     * These fields outlive a view: allShowsAdapter is kept and reused on the next onViewCreated,
     * while allTvShowsRecycle is cleared in onDestroyView.
     */
    var allTvShowsRecycle: RecyclerView? = null
    var allShowsAdapter: MobileAllTvShowAdapter? = null
    private var lastAddedRecycle: RecyclerView? = null
    private var lastAddedTvShowAdapter: MobileTvShowLastAddedAdapter? = null
    private var progressBar: ProgressBar? = null
    private var noTvShowView: AppCompatTextView? = null
    var topScrollView: ScrollView? = null

    /**
     * Column counts for the all-shows grid: 3 on phones, 8 on tablets.
     */
    private val mobileSpanCount = 3
    private val tabletSpanCount = 8

    private var spanCount = mobileSpanCount

    /**
     * The grid id is written before the selection and before moveOnTvShowPreview. The observers
     * later read it: 0 restores the position in the all-shows grid, and -1 restores it in the
     * last-added strip.
     */
    private val moveToPreviewLambda: (TvShow, Int) -> Unit = { showItem, selectedGridId ->
        viewModel.setLastSelectedGridId(selectedGridId)
        viewModel.switchSelectedTvShow(showItem)
        viewModel.moveOnTvShowPreview()
    }

    /**
     * Fired when the all-shows source has at least one item; the show is only logged.
     */
    private val onBoundaryLambda: (TvShow) -> Unit = {
        onBoundaryCallbAck(it)
        SPlog.d("TvShows", "has item: " + it.name)
    }

    /**
     * Fired when the all-shows source loads nothing, switching to the empty-state view.
     */
    private val onBoundaryZeroLambda: () -> Unit = {
        onBoundaryCallbackZeroItems()
        SPlog.d("TvShows", "no item: ")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
        val mobileViewsPainter = viewFabric.mobBaseViewPainter
        viewModel.setGlobalViewState(TvShowModel.GlobalTvShowModelState.MAIN)
        viewModel.setAllTvShowsBoundaryListeners(onBoundaryLambda, onBoundaryZeroLambda)
        viewModel.initMainData()
        val parent: MobileVodFragment? = parentFragment as? MobileVodFragment
        // True when there is no MobileVodFragment parent, or the parent reports internal
        // navigation. For example, returning from the preview with a filled, attached list keeps
        // that list, while arriving from another feature always rebuilds.
        val checkUp = parent == null || parent.isInternalNavigation()
        // Cached lists are reused only on internal navigation while they are still filled and attached
        val needNewList =
            !checkUp || viewModel.allTvShowsPagedList?.value.isNullOrEmpty()
                    || viewModel.linkLastAddedTvShows().value?.isEmpty() == true
                    || viewModel.allTvShowsPagedList?.value?.isDetached == true

        // The parent is marked internal so the next return can reuse these lists. The adapter is
        // emptied before the old list is detached, and invalidating the source makes the view
        // model emit a fresh PagedList.
        if (needNewList) {
            parent?.setInternalnavigation(true)
            allShowsAdapter?.submitList(null)
            viewModel.allTvShowsPagedList?.value?.detach()
            viewModel.switchSelectedTvShow(null)
            lastAddedTvShowAdapter?.clearData()
            viewModel.invalidateAllTvShowsSource()
        }

        // Requested on every view creation, whether or not the lists were rebuilt.
        viewModel.getLastAddedTvShows()
        // A false value selects 8 columns; true, or null when there is no context, keeps 3.
        // spanCount must be set here, before setUpAllShowsGrid builds the GridLayoutManager.
        val isTablete =
            view.context?.resources?.getBoolean(com.tordanor.android.vod_ui.R.bool.is_phone_less_then_600dp)
        if (isTablete == false) {
            spanCount = tabletSpanCount
        } else {
            spanCount = mobileSpanCount
        }

        // Order matters: the progress bar is found first so setUpAllShowsGrid can show it and the
        // observers can hide it.
        setUpAdditionalViews(mobileViewsPainter)
        setUpLastAddedGrid()
        setUpAllShowsGrid()

        // Only a change to the PREVIEW state navigates; all other states are ignored here.
        viewModel.setGlobalViewStateListener(object :
            TvShowPresenterImpl.OnChangeGlobalTvShowScreen {
            override fun onChangeGlobalTvShowScreen(changedModel: TvShowModel) {
                if (changedModel.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PREVIEW) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.TV_SHOW_PREVIEW, true)
                }
            }
        })
    }

    /**
     * The scroll view is needed later to restore the position of a show selected in the all-shows
     * grid.
     */
    private fun initViews() {
        topScrollView = view?.findViewById(R.id.mob_tv_show_top_scroll_view)
    }

    private fun setUpAdditionalViews(mobileViewsPainter: ViewsFabric.BaseMobViewPainter) {
        progressBar = view?.findViewById(com.tordanor.android.vod_ui.R.id.mob_tv_shows_progress_bar)
        noTvShowView = view?.findViewById(com.tordanor.android.vod_ui.R.id.mob_no_tv_shows_view)
    }

    private fun setUpAllShowsGrid() {
        // The adapter is created once and kept across view recreations, but the painter is set
        // again each time.
        if (allShowsAdapter == null) allShowsAdapter = MobileAllTvShowAdapter(moveToPreviewLambda)
        allShowsAdapter!!.setPainter(viewFabric.mobBaseViewPainter)

        allTvShowsRecycle = view?.findViewById(R.id.mob_tv_show_all_shows_recycle)

        allTvShowsRecycle?.layoutManager =
            GridLayoutManager(
                activity?.baseContext,
                spanCount,
                RecyclerView.VERTICAL,
                false
            )

        val itemMargin3Dp = resources.getDimensionPixelSize(R.dimen.margin_3dp)

        // 10dp of top padding and 60dp of bottom padding. Since clipToPadding is false, items
        // scroll through the padding instead of being cut off.
        allTvShowsRecycle?.setPadding(
            0,
            resources.getDimensionPixelSize(R.dimen.margin_10dp),
            0,
            resources.getDimensionPixelSize(R.dimen.margin_60dp)
        )

        // Stays visible until either the last-added list arrives or a boundary callback fires.
        changeProgressBarVisibility(true)

        allTvShowsRecycle?.clipToPadding = false
        allTvShowsRecycle?.setHasFixedSize(true)

        allTvShowsRecycle!!.adapter = allShowsAdapter

        // Detached lists are skipped; needNewList detaches the old list before invalidating the
        // source.
        viewModel.allTvShowsPagedList?.observe(viewLifecycleOwner, Observer { pagedList: PagedList<TvShow> ->
            if (!pagedList.isDetached) {
                allShowsAdapter!!.submitList(pagedList)

                val itemToSelect: TvShow? = viewModel.tvSHowModel.selectedTvShowItem

                // Restores the position only for a show picked from this grid (grid id 0). In
                // every other case the grid goes back to the top.
                if (itemToSelect != null && viewModel.tvSHowModel.lastSelectedGridId == 0) {
                    val index = allShowsAdapter!!.currentList?.indexOfFirst {
                        viewModel.tvSHowModel.selectedTvShowItem?.id == it.id
                    } ?: -1

                    if (index != -1) {
                        // Posted so the layout has run before child positions are read. For
                        // example, with the grid at y=400 and the child at y=250, the outer view
                        // scrolls to 650. The child is looked up by adapter index; if no such
                        // child exists, the offset falls back to 0, which is the grid top.
                        allTvShowsRecycle?.post {
                            val areaCount = if (allTvShowsRecycle != null)
                                allTvShowsRecycle!!.y + (allTvShowsRecycle?.getChildAt(index)?.y
                                    ?: 0F)
                            else null
                            if (areaCount != null) topScrollView?.scrollTo(0, areaCount.toInt())
                        }
                    }
                } else {
                    allTvShowsRecycle?.scrollToPosition(0)
                }
            }
        })
    }

    private fun setUpLastAddedGrid() {
        // Unlike the all-shows adapter, this adapter is recreated on every view creation.
        lastAddedTvShowAdapter = MobileTvShowLastAddedAdapter(moveToPreviewLambda)
        lastAddedTvShowAdapter!!.setPainter(viewFabric.mobBaseViewPainter)

        lastAddedRecycle = view?.findViewById(R.id.mob_tv_show_last_added_recycle)
        lastAddedRecycle?.setHasFixedSize(true)
        lastAddedRecycle?.adapter = lastAddedTvShowAdapter

        lastAddedRecycle?.layoutManager =
            LinearLayoutManager(
                activity?.baseContext,
                RecyclerView.HORIZONTAL, false
            )

        viewModel.linkLastAddedTvShows().observe(viewLifecycleOwner, Observer {
            // Null emissions are ignored. A non-null list, even an empty one, hides the progress
            // bar.
            if (it != null) {
                changeProgressBarVisibility(false)
                lastAddedTvShowAdapter!!.setItems(it)

                val lastSelectedGridId = viewModel.tvSHowModel.lastSelectedGridId
                // -1 marks a selection made in this strip, so the strip scrolls to that show;
                // otherwise it returns to the start.
                if (lastSelectedGridId == -1) {
                    val selectItem = viewModel.tvSHowModel.selectedTvShowItem
                    val index =
                        if (selectItem != null) lastAddedTvShowAdapter!!.getItemPosition(selectItem) else -1

                    if (index != -1) {
                        lastAddedRecycle?.scrollToPosition(index)
                    }
                } else {
                    lastAddedRecycle?.scrollToPosition(0)
                }
            }
        })
    }

    /**
     * Hides the empty-state text and shows the grid.
     */
    private fun onBoundaryCallbAck(itemAtFront: TvShow) {
        noTvShowView?.visibility = View.GONE
        allTvShowsRecycle?.visibility = View.VISIBLE
        changeProgressBarVisibility(false)
    }

    private fun onBoundaryCallbackZeroItems() {
        changeProgressBarVisibility(false)
        // INVISIBLE keeps the grid's space in the layout while the empty-state text is shown.
        allTvShowsRecycle?.visibility = View.INVISIBLE
        noTvShowView?.visibility = View.VISIBLE
    }

    /**
     * Only the all-shows recycler is detached from its adapter and released here; the other view fields keep their
     * references until the next onViewCreated replaces them.
     */
    override fun onDestroyView() {
        allTvShowsRecycle?.adapter = null
        allTvShowsRecycle = null

        super.onDestroyView()
    }

    /**
     * GONE also removes the bar's space from the layout.
     */
    private fun changeProgressBarVisibility(isShowProgressBar: Boolean) {
        if (isShowProgressBar)
            progressBar?.visibility = View.VISIBLE
        else
            progressBar?.visibility = View.GONE
    }
}
