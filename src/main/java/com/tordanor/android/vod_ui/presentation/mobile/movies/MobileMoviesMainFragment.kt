/*
 * Shows the movies main screen as a vertical list of category rows, each row holding its own inner
 * list of movies or subcategories. On view creation it binds views, initialises view-model data,
 * sets the MAIN_PAGE state, then either keeps or resets loaded state before observing the category
 * list and the paged row content. The category observer rebuilds the row adapter, and the content
 * observer fills rows by category id and restores the earlier scroll position. Taps on items or
 * "see all" record the selection and the previous state in the view model. The global-state
 * listener then routes to preview, list or category-content screens.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.domain.MOVIE_GROUP
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.entity.EmptyVodObject
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.MoviesModel.GlobalMoviesModelState
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.MobileVodFragment
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.mobile.movies.main_screen.MovieContentEventListener
import com.tordanor.android.vod_ui.presentation.mobile.movies.main_screen.ParentModel
import com.tordanor.android.vod_ui.presentation.mobile.movies.main_screen.ParentMoviePagingAdapter
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl

class MobileMoviesMainFragment : MobileBaseMvvmFragment<MobileMoviesViewModel>() {
    override fun provideViewModel(): MobileMoviesViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileMoviesViewModel::class.java)
    }

    /**
     * Each cast in this chain throws if the activity is absent or the application or its
     * components are not of the expected types.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent).provideMobileComponent() as MobileVodFragmentSubcomponent).inject(this)
    }

    override fun provideOutSideEventManager() {
        // The router queries this manager for the current navigation item, and this screen always
        // answers NO_NAVIGATION.
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }
        }
        this.router?.setOutSideEventListener(outSideEventManager)
    }

    override fun provideLayoutId(): Int = R.layout.mobile_movies_main_fragment

    var parentMovieRecycler: RecyclerView? = null
    var parentMovieAdapter: ParentMoviePagingAdapter? = null
    private var noContentView: AppCompatTextView? = null
    private var progressBar: ProgressBar? = null

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.NO_NAVIGATION

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views must be bound before initData and setUpGrid, because both change their visibility.
        initViews()
        viewModel.initMainData()
        viewModel.setGlobalState(GlobalMoviesModelState.MAIN_PAGE)
        initData()
        setUpGrid()

        // Only PREVIEW, LIST and CATEGORY_CONTENT navigate; any other state, including the
        // MAIN_PAGE set above, is ignored. Each branch clears isGoingAnotherFeature before moving.
        viewModel.setGlobalViewStateListener(object : MoviesPresenterImpl.OnChangeGlobalMoviesScreen {
            override fun onChangeGlobalMoviesScreen(moviesModel: MoviesModel) {
                when (moviesModel.movieGlobalState) {
                    is GlobalMoviesModelState.PREVIEW -> {
                        this@MobileMoviesMainFragment.isGoingAnotherFeature = false
                        router?.moveTo(NavigationItems.MOVIE_PREVIEW, true)
                    }
                    GlobalMoviesModelState.LIST -> {
                        this@MobileMoviesMainFragment.isGoingAnotherFeature = false
                        router?.moveTo(NavigationItems.MOVIE_LIST, true)
                    }
                    GlobalMoviesModelState.CATEGORY_CONTENT -> {
                        this@MobileMoviesMainFragment.isGoingAnotherFeature = false
                        router?.moveTo(NavigationItems.MOVIE_CATEGORY_CONTENT, true)
                    }
                    else -> {}
                }
            }
        })
        // The search string is cleared every time this screen's view is created.
        viewModel.model.searchStr = null
    }

    fun initViews() {
        parentMovieRecycler = view?.findViewById(R.id.main_movie_recycler)
        noContentView = view?.findViewById(R.id.mobile_movies_main_no_content)
        progressBar = view?.findViewById(R.id.mobile_movies_main_progress_bar_view)
        // The list stays hidden until setUpNoContentIfNeeded confirms there are items to show.
        parentMovieRecycler?.visibility = View.GONE
    }

    private val gridEventListener: MovieContentEventListener = object : MovieContentEventListener {
        override fun chooseVod(view: View) {
            // Walks two parents up from the tapped item to find the row holder; if no row holder
            // contains it, the cast throws.
            val rowViewHolder = ((view.parent.parent) as View).let {
                parentMovieRecycler?.findContainingViewHolder(it)
            } as ParentMoviePagingAdapter.ViewHolder

            // The tapped item's position in the inner list indexes the row's children, so tapping
            // the third item of row 1 reads parents[1].children[2].
            val verticalGridPosition = rowViewHolder.recyclerView.getChildAdapterPosition(view)
            val parentItem = parentMovieAdapter?.parents?.get(rowViewHolder.adapterPosition)
            val childSelectedItem = parentItem?.children?.get(verticalGridPosition)

            when (childSelectedItem) {
                is Movie -> {
                    // For a movie, both main and sub selections are the row's category, and the
                    // current movie list data is detached before opening the preview.
                    viewModel.setSelectedMainCategory(parentItem!!.category, parentItem.category)
                    viewModel.addPreviousGlobalVodState(NavigationItems.MOVIE_MAIN)
                    viewModel.linkMovieListLiveData()?.value?.detach()
                    viewModel.moveOnVodPreview(childSelectedItem)
                }
                is MovieCategory -> {
                    // For a subcategory tile, it becomes the selected subcategory, and the list
                    // position is reset so the movie list starts from its top.
                    viewModel.setSelectedMainCategory(parentItem!!.category, childSelectedItem)
                    viewModel.addPreviousGlobalVodState(NavigationItems.MOVIE_MAIN)
                    viewModel.clearListPosition()
                    viewModel.moveOnMovieList()
                }
            }
        }

        override fun seeAllEvent(view: View) {
            val parentHolder = parentMovieRecycler?.findContainingViewHolder(view)

            parentHolder?.let {
                val parentItem = parentMovieAdapter?.parents?.get(it.adapterPosition)
                parentItem?.let { parent ->
                    viewModel.addPreviousGlobalVodState(NavigationItems.MOVIE_MAIN)
                    // A row whose category has null or empty subcategories opens the flat movie
                    // list; otherwise it opens the category-content screen. Both paths select the
                    // row's category for main and sub.
                    if (parent.category.subCategories == null || (parent.category.subCategories?.isEmpty() != false)) {
                        viewModel.setSelectedMainCategory(parent.category, parent.category)
                        viewModel.clearListPosition()
                        viewModel.moveOnMovieList()
                    } else {
                        viewModel.setSelectedMainCategory(parent.category, parent.category)
                        viewModel.clearListPosition()
                        viewModel.moveOnMoviesCategoryContent()
                    }
                }
            }
        }
    }

    private fun initRecycler(categories: List<MovieCategory>) {
        val outMetrics = DisplayMetrics()
        // The full display height in pixels is passed to the adapter as headerHeight.
        val display = (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        display.getMetrics(outMetrics)
        val headerHeight = outMetrics.heightPixels
        // When returning from a movie screen, the adapter starts at the previously selected main
        // category; for ids [5, 8, 12] with 8 selected this is 1. indexOfFirst yields -1 when the
        // id is absent.
        val startPosition = if (MOVIE_GROUP.contains(router?.getPreviousNavItem())) categories.indexOfFirst { viewModel.model.selectedMainCategory.id == it.id } else 0
        parentMovieAdapter = ParentMoviePagingAdapter(categories.map { ParentModel(it) }, gridEventListener,
            headerHeight, object : SimplePagingEventListener {
                override fun doLoad(page: Int) {
                    // The requested page is turned into a start position using the row page size,
                    // and results arrive through linkMoviesMainPageLiveData.
                    val startPosition = getStartPagePositionSubStyled(page, viewModel.model.rowPageSize)
                    viewModel.getMoviesMainPageContent(true, startPosition)
                }
            }, startPosition, viewModel.model.rowPageSize)
        parentMovieRecycler?.apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(context, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)
            adapter = parentMovieAdapter
        }
    }

    private fun initData() {
        val vodFragment = parentFragment as? MobileVodFragment
        // Coming back from another movie screen keeps the loaded state, otherwise it is reset
        if ((vodFragment == null || vodFragment.isInternalNavigation()) && MOVIE_GROUP.contains(router?.getPreviousNavItem())) {
            // The state stack is cleared here, but loaded categories and rows are kept. This
            // branch runs when the parent is not a MobileVodFragment or reports internal
            // navigation, and the previous item is a movie screen.
            viewModel.clearStateStack()
        } else {
            // Otherwise this is a fresh entry: the parent is marked as internally navigating, a
            // spinner is shown and the view model is reset to defaults.
            vodFragment?.setInternalnavigation(true)
            progressBar?.visibility = View.VISIBLE
            parentMovieRecycler?.visibility = View.GONE
            viewModel.setDefaultValues()
        }

        // Categories are requested only when none are cached; a cached list is redelivered to the
        // observer in setUpGrid.
        if (viewModel.linkCategoryListLiveData().value.isNullOrEmpty()) viewModel.getMovieCategoryList()
    }

    private fun setUpGrid() {
        viewModel.linkCategoryListLiveData().observe(viewLifecycleOwner, Observer { result ->
            result?.let {
                // Every category emission builds a new adapter whose rows have no children yet. An
                // empty list switches straight to the no-content view.
                initRecycler(it)
                if (it.isEmpty()) setUpNoContent()
            }
        })
        // Each emission pairs a page number with a map from category id to that row's items.
        viewModel.linkMoviesMainPageLiveData().observe(viewLifecycleOwner, Observer<Pair<Int, Map<Int, List<Vod>>>?> { result ->
            result?.let { pair ->
                pair.second.entries.forEach {
                    val position = parentMovieAdapter?.parents?.indexOfFirst { parent -> it.key == parent.category.id } ?: -1
                    // A row is filled only once: rows whose children are already set are skipped.
                    // An empty result becomes a single EmptyVodObject, so the row no longer has
                    // null children.
                    if (position != -1 && parentMovieAdapter?.parents?.get(position)?.children == null) {
                        if (it.value.isNotEmpty()) parentMovieAdapter?.parents?.get(position)?.children = it.value
                        else parentMovieAdapter?.parents?.get(position)?.children = listOf(EmptyVodObject())
                        parentMovieAdapter?.notifyItemChanged(position)
                    }
                }

                // The page is marked loaded whether or not any row on it changed.
                parentMovieAdapter?.updatePageState(pair.first, PageState.LOADED)
                val targetPosition = parentMovieAdapter?.targetPosition ?: 0
                val startPage = getPageByPosition(targetPosition, viewModel.model.rowPageSize)
                // Scroll restoration runs only for the page that contains the target row, so other
                // pages arriving later do not move the list.
                if (startPage == pair.first) {
                    parentMovieRecycler?.scrollToPosition(targetPosition)

                    val selectedCat = viewModel.model.selectedMainCategory
                    val selectedSubCat = viewModel.model.selectedSubCategory
                    // When returning from a movie screen, the inner position is that of the
                    // selected subcategory if it differs from the main one, otherwise that of the
                    // selected movie. The fallback 0 applies only when this page has no entry for
                    // the main category; indexOfFirst itself yields -1 on no match.
                    val lastChildPosition = if (MOVIE_GROUP.contains(router?.getPreviousNavItem())) {
                        if (selectedCat.id != selectedSubCat.id) {
                            pair.second[viewModel.model.selectedMainCategory.id]?.indexOfFirst { selectedSubCat.id == it.id } ?: 0
                        } else pair.second[viewModel.model.selectedMainCategory.id]?.indexOfFirst { viewModel.model.selectedMovie?.id == it.id }
                            ?: 0
                    } else 0

                    // Posted so the outer scroll can lay out the target row first; if its holder
                    // is still not bound, the inner scroll is skipped.
                    parentMovieRecycler?.post {
                        val destHolder: ParentMoviePagingAdapter.ViewHolder? =
                            parentMovieRecycler?.findViewHolderForAdapterPosition(targetPosition) as? ParentMoviePagingAdapter.ViewHolder
                        val recyclerView =
                            (destHolder)?.recyclerView
                        recyclerView?.scrollToPosition(lastChildPosition)
                    }

                    setUpNoContentIfNeeded()
                }
            }
        })
    }

    /**
     * Posted so the item count is read after pending adapter updates; zero items show the
     * no-content view, otherwise the list replaces the spinner.
     */
    internal fun setUpNoContentIfNeeded() {
        parentMovieRecycler?.post {
            if ((parentMovieAdapter?.itemCount ?: 0) == 0) setUpNoContent()
            else {
                progressBar?.visibility = View.GONE
                noContentView?.visibility = View.GONE
                parentMovieRecycler?.visibility = View.VISIBLE
            }
        }
    }

    private fun setUpNoContent() {
        progressBar?.visibility = View.GONE
        parentMovieRecycler?.visibility = View.GONE
        noContentView?.visibility = View.VISIBLE
    }

    override fun onDestroyView() {
        // Main-screen content is cleared and both observers are removed before the base class
        // tears down the view.
        viewModel.clearMainScreenCategoryContent()
        viewModel.linkCategoryListLiveData().removeObservers(viewLifecycleOwner)
        viewModel.linkMoviesMainPageLiveData().removeObservers(viewLifecycleOwner)
        super.onDestroyView()
    }
}
