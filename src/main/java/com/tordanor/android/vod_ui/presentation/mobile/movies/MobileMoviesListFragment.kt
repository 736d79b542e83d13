/*
 * Shows the movies of the selected subcategory as a paged grid, with a progress bar or an
 * empty-state message while the list has no items. The view model's boundary callbacks switch
 * between the progress, empty and list views, and live data observers feed pages and loading state
 * into the adapter. Navigation is driven by the view model: a global state change moves the
 * router, and back presses from the button or the key listener also go through the view model.
 * Setup starts in onViewCreated and must run in order: views are found, span count is chosen, then
 * the grid and observers are built; onDestroyView undoes the listener and observer links.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies

import android.content.res.Resources
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.tv_ui.presentation.mobile.list.ItemDecorationAlbumColumns
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.showedName
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl

class MobileMoviesListFragment : MobileBaseMvvmFragment<MobileMoviesViewModel>() {

    private lateinit var progressBar: ProgressBar

    private var pageTitle: AppCompatTextView? = null
    private var recyclerView: RecyclerView? = null
    private lateinit var noVodsView: AppCompatTextView
    private var backButton: AppCompatTextView? = null

    private var moviesListAdapter: MobileMoviesListAdapter? = null

    /**
     * spanCount starts at the phone value and is replaced in setUpScreen. It is only read when the
     * grid and its decoration are built, so a later change does not reflow an existing grid.
     */
    private val mobileSpanCount = 3
    private val tabletSpanCount = 8
    private var spanCount = mobileSpanCount

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.MOVIE_LIST

    override fun provideViewModel(): MobileMoviesViewModel {
        return ViewModelProvider(this, getViewModelFactory()).get(MobileMoviesViewModel::class.java)
    }

    override fun injectComponents() {
        val operatorComponent = (activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent
        (operatorComponent.provideMobileComponent() as MobileVodFragmentSubcomponent).inject(this)
    }

    override fun provideOutSideEventManager() {

    }

    override fun provideLayoutId() = R.layout.mobile_movies_list_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.initMainData()
        setUpScreen(getViewFabric().getMobBaseViewPainter())
    }

    /**
     * Kept as a field so the same lambda instance is handed to the view model. It is called with
     * the front item once the list has data; the item is ignored and only the list is revealed.
     */
    private val onBoundaryLambda = { item: Movie -> onBoundaryCallbAck(item) }

    private fun onBoundaryCallbAck(itemAtFront: Movie) {
        progressBar.visibility = View.GONE
        noVodsView.visibility = View.GONE
        recyclerView?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        // Both boundary lambdas touch progressBar and noVodsView, so they are detached here before
        // the fragment's views go away.
        viewModel.setBoundaryListeners(null, null, null)
        viewModel.linkMovieListLiveData()?.removeObservers(viewLifecycleOwner)
        moviesListAdapter = null
        super.onDestroyView()
    }

    private val onBoundaryZeroLambda = { onBoundaryCallbackZeroItems() }

    /**
     * Called when the list loads with no items. With an empty or null search string the user sees
     * the no-movies text with its icon; with a search string such as "abc" the no-results text and
     * search icon are shown instead.
     */
    private fun onBoundaryCallbackZeroItems() {
        progressBar.visibility = View.GONE
        recyclerView?.visibility = View.INVISIBLE
        noVodsView.visibility = View.VISIBLE
        noVodsView.text = if (viewModel.model.searchStr.isNullOrEmpty()) {
            // context!! assumes the fragment is still attached when the view model reports zero
            // items.
            noVodsView.setCompoundDrawablesWithIntrinsicBounds(null, context!!.getDrawable(R.drawable.ic_icon_no_tv), null, null)
            getString(R.string.stb_no_movies)
        } else {
            noVodsView.setCompoundDrawablesWithIntrinsicBounds(null, context!!.getDrawable(R.drawable.no_search_result), null, null)
            getString(R.string.no_results)
        }
    }

    private fun setUpVodListRecycle() {
        moviesListAdapter = MobileMoviesListAdapter().apply { setEventListener(movieEventListener) }

        with(recyclerView!!) {
            // The grid takes the span count at creation, so setUpScreen must compute spanCount
            // before calling this method.
            layoutManager = GridLayoutManager(this@MobileMoviesListFragment.context, spanCount, RecyclerView.VERTICAL, false)

            val dividerDoubleLineHorizontal = resources.getDimensionPixelSize(R.dimen.margin_3dp)
            val horizontal_PD = resources.getDimensionPixelSize(R.dimen.margin_10dp)
            setPadding(horizontal_PD, resources.getDimensionPixelSize(R.dimen.margin_10dp), horizontal_PD, resources.getDimensionPixelSize(R.dimen.margin_60dp))
            // clipToPadding false lets cards scroll through the padded area, and the 60dp bottom
            // padding leaves room below the last row.
            clipToPadding = false

            // The decoration receives the same spanCount as the layout manager; the two must stay
            // equal for the column spacing to line up.
            addItemDecoration(ItemDecorationAlbumColumns(dividerDoubleLineHorizontal, spanCount))

            adapter = moviesListAdapter

            // Each new PagedList from the view model is submitted to this adapter instance. The
            // observer is bound to the view lifecycle, so it stops with the view.
            viewModel.linkMovieListLiveData()?.observe(viewLifecycleOwner, Observer(moviesListAdapter!!::submitList))
        }
    }

    private fun initState() {
        viewModel.linkVodRequestStateLiveData().observe(viewLifecycleOwner, object : Observer<VodLoadingState?> {
            override fun onChanged(state: VodLoadingState?) {
                // The spinner shows only while nothing is listed and a load is running; a LOADING
                // state with items already present hides it.
                progressBar.visibility = if (viewModel.listIsEmpty() && state == VodLoadingState.LOADING) {
                    View.VISIBLE
                } else View.GONE
                // The adapter is always given DONE, whatever state arrived.
                moviesListAdapter!!.setState(VodLoadingState.DONE)
            }
        })
    }

    private fun initData() {
        // Coming back from the preview keeps the current list unless it has been detached
        val shouldInvalidateList = if (router?.getPreviousNavItem() == NavigationItems.MOVIE_PREVIEW) {
            // If the view model has no list live data, initData returns here and the data source
            // is not invalidated.
            with(viewModel.linkMovieListLiveData() ?: return) {
                // Example: returning from the preview with a list that is still attached gives
                // false, so the list is kept; a null value also keeps it. Arriving from any other
                // screen gives true and reloads.
                this.value?.isDetached ?: false
            }
        } else {
            true
        }

        if (shouldInvalidateList) {
            // The spinner is shown before invalidation so the reload is visible until a boundary
            // callback hides it.
            progressBar.visibility = View.VISIBLE
            viewModel.invalidateDataSource()
        }
    }

    private fun setUpScreen(baseMobViewPainter: ViewsFabric.BaseMobViewPainter) {
        // The LIST state is set before the boundary listeners are registered, so callbacks reach
        // this screen's views.
        viewModel.setGlobalState(MoviesModel.GlobalMoviesModelState.LIST)
        viewModel.setBoundaryListeners(onBoundaryLambda, onBoundaryZeroLambda, null)

        (view as? HandlerKeyByConstraintLayout)?.setGlobalDispatchKeyListener(onHandlerKeyListener)
        view?.requestFocus()

        // initViews must come before initData, which writes to the lateinit progressBar.
        initViews()
        setUpButtons()
        initData()

        spanCount = with(view) {
            val context = this?.context
            val res: Resources? = context?.resources
            // Phone span 3 is used when the view, context or resources are missing, or when the
            // phone resource flag is true; otherwise tablets get 8.
            if (this == null || context == null || res == null || res.getBoolean(R.bool.is_phone_less_then_600dp)) {
                mobileSpanCount
            } else {
                tabletSpanCount
            }
        }

        // The title comes from the selected subcategory, with the all-category and last-added
        // captions passed in for showedName.
        pageTitle?.text = viewModel.model.selectedSubCategory.showedName(null, pageTitle!!.context.getString(R.string.all_category_caption)
                , pageTitle!!.context.getString(R.string.last_added_caption))
        setUpVodListRecycle()
        initState()

        // CATEGORY_CONTENT, MAIN_PAGE and any unmatched state pop the last stack entry before
        // moving. PREVIEW instead pushes MOVIE_LIST, so back from the preview can return here.
        viewModel.setGlobalViewStateListener(object : MoviesPresenterImpl.OnChangeGlobalMoviesScreen {
            override fun onChangeGlobalMoviesScreen(newVodScreen: MoviesModel) {
                isGoingAnotherFeature = false
                val globalState: MoviesModel.GlobalMoviesModelState = newVodScreen.movieGlobalState
                if (globalState == MoviesModel.GlobalMoviesModelState.CATEGORY_CONTENT) {
                    viewModel.removeLastStateItemFromStack()
                    router?.moveTo(NavigationItems.MOVIE_CATEGORY_CONTENT, true)
                } else if (globalState == MoviesModel.GlobalMoviesModelState.MAIN_PAGE) {
                    viewModel.removeLastStateItemFromStack()
                    router?.moveTo(NavigationItems.MOVIE_MAIN, true)
                } else if (globalState is MoviesModel.GlobalMoviesModelState.PREVIEW) {
                    viewModel.addPreviousGlobalVodState(getFragmentNavigationItemIdentification())
                    router?.moveTo(NavigationItems.MOVIE_PREVIEW, true)
                } else {
                    viewModel.removeLastStateItemFromStack()
                    router?.moveTo(NavigationItems.MOVIE_MAIN, true)
                }
            }
        })
    }

    private fun initViews() {
        view?.apply {
            progressBar = this.findViewById(R.id.mobile_vod_progress_bar_view)
            noVodsView = this.findViewById(R.id.mobile_no_vod_items)
            backButton = this.findViewById(R.id.mobile_movies_list_fragment_back_button)
            pageTitle = this.findViewById(R.id.mobile_movies_list_fragment_page_title)
            recyclerView = this.findViewById(R.id.mobile_movies_list_fragment_recycle)
        }
    }

    private fun setUpButtons() {
        context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)?.let {
            backButton?.setCompoundDrawablesWithIntrinsicBounds(it, null, null, null)
        }
        backButton?.setOnClickListener(onBackClickListener)
    }

    private var movieEventListener = object : MobileMoviesListAdapter.EventListener {
        override fun chooseMovie(view: View) {
            // -1 equals RecyclerView.NO_POSITION, so a view that is no longer bound yields no
            // item.
            val position: Int = recyclerView?.getChildAdapterPosition(view) ?: -1
            val vods: PagedList<Movie>? = moviesListAdapter?.currentList
            val item: Movie? = if (position != RecyclerView.NO_POSITION && vods != null) {
                // A PagedList can hold null for an unloaded placeholder, so item stays nullable
                // and a null tap does nothing.
                vods[position]
            } else {
                null
            }
            item?.let {
                viewModel.moveOnVodPreview(it)
            }
        }
    }


    //Listeners
    private val onBackClickListener = View.OnClickListener {
        onBackPressUp()
    }


    private fun onBackPressUp() {
        isGoingAnotherFeature = false
        // A stored MOVIE_MAIN or MOVIE_CATEGORY_CONTENT decides the destination; a null or any
        // other stored item falls through to the main movies page.
        val previousVodState: NavigationItems? = viewModel.model.previousGlobalVodState
        if (previousVodState != null) {
            if (previousVodState === NavigationItems.MOVIE_MAIN) {
                viewModel.moveOnMoviesMainPage()
                return
            } else if (previousVodState === NavigationItems.MOVIE_CATEGORY_CONTENT) {
                viewModel.moveOnMoviesCategoryContent()
                return
            }
        }
        viewModel.moveOnMoviesMainPage()
    }

    private val onHandlerKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            // Back is consumed on both key down and key up but acted on only on up, so one press
            // navigates once; other keys return false and pass on.
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    onBackPressUp()
                }
                return true
            }
            return false
        }
    }
}
