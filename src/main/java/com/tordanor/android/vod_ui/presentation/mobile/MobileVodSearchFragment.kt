/*
 * Shows a grid of movie and TV show search results for the mobile VOD screen and opens a preview
 * when a result is tapped. Three view models come from the same factory, all scoped to this
 * fragment. The main VOD view model runs searches and publishes results through LiveData. The
 * movies and TV show view models handle preview navigation and report a PREVIEW global state,
 * which sends the router to the matching preview screen. Text from the search view goes through
 * submitSearch into doSearch, and the observer set up in setUpSearchGrid hides the progress bar
 * and fills the adapter.
 */
package com.tordanor.android.vod_ui.presentation.mobile

import android.os.Bundle
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.CustomSearchV2
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.hideKeyBoard
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesViewModel
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowViewModel
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl

/**
 * The calls must run in order: onCreate creates the extra view models, onViewCreated wires views
 * and listeners, and onStart restores the query and refreshes results.
 */
class MobileVodSearchFragment : MobileBaseMvvmFragment<MobileVodViewModel>() {

    /**
     * This is assigned in setUpSearchView during onViewCreated, and onStart and onResume read it,
     * so both depend on that having run first.
     */
    private lateinit var searchView: CustomSearchV2
    private var searchRecycle: RecyclerView? = null

    private var progressBar: ProgressBar? = null
    private var noVodsResult: AppCompatTextView? = null
    private var searchResultHeaderView: AppCompatTextView? = null

    private var moviesTabView: AppCompatTextView? = null
    private var tvShowTabView: AppCompatTextView? = null

    private var moviesViewModel: MobileMoviesViewModel? = null
    private var tvShowViewModel: MobileTvShowViewModel? = null

    private var searchAdapter: MobileVodSearchAdapter? = null

    private val mobileSpanCount = 3
    private val tabletSpanCount = 8
    /**
     * This starts at the phone value and is replaced in setUpSearchGrid once resources are
     * available.
     */
    private var spanCount = 3

    private val searchEventListenerV2: CustomSearchV2.CustoMSearchViewEventListener =
        object : CustomSearchV2.CustoMSearchViewEventListener {
            override fun expandEvent() {
            }

            // Collapsing submits an empty query, so doSearch runs with "" and the result header is
            // hidden.
            override fun collapseEvent() {
                submitSearch("")
            }

            // Clearing only asks for a refresh of the current results and starts no new search.
            override fun clearEvent() {
                searchRecycle?.requestFocus()
                viewModel.updateSearchResult()
            }

            override fun serchEvent(value: String) {
                submitSearch(value)
            }
        }

    /**
     * Copies the current query into the movies model before navigating. Movies go straight to the
     * movie preview, while a TV show is first made the selected show and then previewed. Any other
     * Vod type is ignored.
     */
    private val moveToPreviewLambda: (item: Vod) -> Unit = { item: Vod ->
        moviesViewModel?.model?.searchStr = viewModel.getVodModel().q
        if (item is Movie) {
            moviesViewModel?.moveOnVodPreview(item)
        } else if (item is TvShow) {
            tvShowViewModel?.switchSelectedTvShow(item)
            tvShowViewModel?.moveOnTvShowPreview()
        }
    }

    /**
     * Flips the movies filter, mirrors the new flag into the tab's selected state and re-filters
     * results. For example, if movies were shown, a click hides them and unselects the tab.
     */
    private val movieTabClick = View.OnClickListener {
        viewModel.setIsNeedShowMoviesResult(!viewModel.getVodModel().isShowMoviesResult)
        moviesTabView?.isSelected = viewModel.getVodModel().isShowMoviesResult
        viewModel.updateSearchResult()
    }

    /**
     * Works the same way as the movies tab, but for the TV show filter.
     */
    private val tvShowTabClick = View.OnClickListener {
        viewModel.setIsNeedShowTvShowResult(!viewModel.getVodModel().isShowTvShowsResult)
        tvShowTabView?.isSelected = viewModel.getVodModel().isShowTvShowsResult
        viewModel.updateSearchResult()
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.NO_NAVIGATION
    }

    /**
     * Both view models use this fragment as their owner, so they live and are cleared with it.
     */
    private fun provideAdditionalViewModel() {
        moviesViewModel =
            ViewModelProvider(this@MobileVodSearchFragment, viewModelFactory).get(MobileMoviesViewModel::class.java)
        tvShowViewModel =
            ViewModelProvider(this@MobileVodSearchFragment, viewModelFactory).get(MobileTvShowViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        provideAdditionalViewModel()
    }

    override fun provideViewModel(): MobileVodViewModel {
        return ViewModelProvider(
            this,
            viewModelFactory
        ).get(MobileVodViewModel::class.java)
    }

    override fun injectComponents() {
        (((activity?.application as AppTordanor).getSubComponents().getVodComponent() as VodSubcomponent)
            .provideMobileComponent() as MobileVodFragmentSubcomponent).inject(this)
    }

    override fun provideLayoutId(): Int {
        return R.layout.mob_vod_search_fragment
    }

    override fun provideOutSideEventManager() {}

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mobBaseViewPainter = viewFabric.getMobBaseViewPainter()
        setUpSearchView(mobBaseViewPainter)
        viewModel.initMainData()
        // Reset previous search results when entering from outside or when nothing was searched yet
        if ((parentFragment as? MobileVodFragment)?.isInternalNavigation() == false
            || viewModel.presenterUi.linkSearchResultLivedata().value == null
        ) {
            (parentFragment as? MobileVodFragment)?.setInternalnavigation(true)
            searchAdapter?.clearData()
            viewModel.clearData()
        }
        tvShowViewModel?.initMainData()
        moviesViewModel?.initMainData()
        setUpSearchGrid()
        setUpAdditionalViews(mobBaseViewPainter)
        setupSearchResultHeader(viewModel.getVodModel().q)

        // When a preview state arrives, the listener clears isGoingAnotherFeature before routing
        // to the preview.
        tvShowViewModel?.setGlobalViewStateListener(object : TvShowPresenterImpl.OnChangeGlobalTvShowScreen {
            override fun onChangeGlobalTvShowScreen(model: TvShowModel) {
                if (model.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PREVIEW) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.TV_SHOW_PREVIEW, true)
                }
            }
        })
        moviesViewModel?.setGlobalViewStateListener(object : MoviesPresenterImpl.OnChangeGlobalMoviesScreen {
            override fun onChangeGlobalMoviesScreen(moviesModel: MoviesModel) {
                if (moviesModel.movieGlobalState is MoviesModel.GlobalMoviesModelState.PREVIEW) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.MOVIE_PREVIEW, true)
                }
            }
        })
    }

    private fun setUpAdditionalViews(painter: ViewsFabric.BaseMobViewPainter) {
        moviesTabView = view?.findViewById(R.id.mob_vod_search_top_menu_movies_tab)
        // The movies tab takes initial focus, so the search field does not grab it.
        moviesTabView?.requestFocus()
        tvShowTabView = view?.findViewById(R.id.mob_vod_search_top_menu_tv_shows_tab)
        moviesTabView?.setOnClickListener(movieTabClick)
        tvShowTabView?.setOnClickListener(tvShowTabClick)
        moviesTabView?.isSelected = viewModel.getVodModel().isShowMoviesResult
        tvShowTabView?.isSelected = viewModel.getVodModel().isShowTvShowsResult

        progressBar = view?.findViewById(R.id.mob_vod_search_progress_bar_view)
        // Bringing the progress bar and the empty-result text to the front keeps them drawn above
        // the grid.
        progressBar?.bringToFront()
        progressBar?.requestLayout()

        noVodsResult = view?.findViewById(R.id.mobile_vod_no_search_items)
        noVodsResult?.bringToFront()
        noVodsResult?.requestLayout()

        searchResultHeaderView = view?.findViewById(R.id.mob_vod_search_search_result_header)
    }

    private fun setUpSearchView(painter: ViewsFabric.BaseMobViewPainter) {
        searchView = view!!.findViewById(R.id.mobile_vod_search_main_search_view_edit)
        searchView.searchViewViewState = CustomSearchV2.SearchViewState.STABLE
        searchView.stableSearchView(true)
        searchView.setEventListener(searchEventListenerV2)
    }

    /**
     * A null or empty query hides the header. A query such as "cat" shows the header with the
     * formatted text.
     */
    private fun setupSearchResultHeader(searchString: String?) {
        if (searchString.isNullOrEmpty()) {
            searchResultHeaderView?.visibility = View.GONE
        } else {
            searchResultHeaderView?.text = getString(R.string.mobile_vod_search_search_result_header, searchString)
            searchResultHeaderView?.visibility = View.VISIBLE
        }
    }

    /**
     * A stored non-empty query is put back into the search view and the results are refreshed. An
     * empty query uses the stable-state restore instead. Both happen before super.onStart.
     */
    override fun onStart() {
        val q = viewModel.getVodModel().q
        if (!q.isNullOrEmpty()) {
            searchView.restoreTextValue(q)
            viewModel.updateSearchResult()
        } else {
            searchView.restoreTextValueForStableState(q)
        }
        super.onStart()
    }

    override fun onResume() {
        super.onResume()
        // Hides the keyboard each time the fragment resumes.
        hideKeyBoard(searchView)
    }

    private fun submitSearch(value: String?) {
        // The grid is hidden and emptied so that stale items are not shown. The progress bar stays
        // visible until the observer receives a list.
        searchRecycle?.visibility = View.INVISIBLE
        searchAdapter?.clearData()
        searchRecycle?.requestFocus()
        moviesViewModel?.model?.searchStr = value
        progressBar?.visibility = View.VISIBLE
        // A null query is sent as "".
        viewModel.doSearch(value ?: "")
        setupSearchResultHeader(value)
    }

    private fun setUpSearchGrid() {
        // The adapter survives view recreation, but its painter is refreshed each time because the
        // view fabric may supply a new one.
        if (searchAdapter == null) {
            searchAdapter = MobileVodSearchAdapter(moveToPreviewLambda)
        }
        searchAdapter?.setPainter(viewFabric.getMobBaseViewPainter())

        searchRecycle = view?.findViewById(R.id.mob_vod_search_recycle)
        val resources = view?.context?.resources
        // A missing view or missing resources, or the phone flag resource being true, gives 3
        // columns. Otherwise the grid uses 8 columns.
        spanCount = if (view == null || resources == null || resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            mobileSpanCount
        } else {
            tabletSpanCount
        }
        searchRecycle?.layoutManager = GridLayoutManager(activity?.baseContext, spanCount, GridLayoutManager.VERTICAL, false)
        this.resources.getDimensionPixelSize(R.dimen.margin_10dp)
        // There is 10dp of top padding and 60dp of bottom padding. With clipToPadding off, items
        // scroll through the padding and the last row can rise above the bottom area.
        searchRecycle?.setPadding(
            0,
            this.resources.getDimensionPixelSize(R.dimen.margin_10dp),
            0,
            this.resources.getDimensionPixelSize(R.dimen.margin_60dp)
        )
        searchRecycle?.clipToPadding = false
        searchRecycle?.setHasFixedSize(true)
        searchRecycle?.adapter = searchAdapter

        // The observer is bound to the view lifecycle, so it detaches when the view is destroyed
        // and is added again when the view is recreated.
        viewModel.linkSearchResultLiveData().observe(
            this.viewLifecycleOwner,
            object : Observer<List<Vod>?> {
                override fun onChanged(list: List<Vod>?) {
                    // A null emission is ignored. Any list hides the progress bar.
                    list?.let {
                        progressBar?.visibility = View.GONE
                        searchAdapter?.setItems(it)
                        // An empty list with a non-empty query shows the no-results text and
                        // leaves the grid invisible, as submitSearch set it. An empty list with an
                        // empty query hides the text and shows an empty grid.
                        if (it.isEmpty() && viewModel.getVodModel().q.isNotEmpty()) {
                            noVodsResult?.visibility = View.VISIBLE
                        } else {
                            noVodsResult?.visibility = View.GONE
                            searchRecycle?.visibility = View.VISIBLE
                            searchRecycle?.requestFocus()
                        }
                    }
                }
            })
    }
}
