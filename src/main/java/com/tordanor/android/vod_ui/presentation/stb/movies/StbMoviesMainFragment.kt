/*
 * The set-top box movies main page: a top bar with the search button and the list of main
 * categories, and below it one Leanback row per category, filled page by page with that
 * category's first movies and a "See all" tile. A category with sub categories opens the category
 * content screen, one without opens the movie list; a movie opens its preview. Navigation runs
 * through the view model's global movies state, whose listener pushes this screen onto the view
 * model's stack before routing away.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_core.domain.MOVIE_GROUP
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.simple_paging_adapters.PageState
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingAdapterForRowsLeanbackType
import com.tordanor.android.base_ui.common.simple_paging_adapters.SimplePagingEventListener
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.EmptyObjectPresenter
import com.tordanor.android.base_ui.stb.base_lean_back.ListRowsFragment
import com.tordanor.android.base_ui.stb.base_lean_back.TvListRow
import com.tordanor.android.base_ui.stb.base_lean_back.TvListRowsFragmentPresenter
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.MoviesModel.GlobalMoviesModelState
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.showedName
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.category.StbCategoryAdapter
import com.tordanor.android.vod_ui.presentation.stb.movies.category.StbCategoryViewHolder
import com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter.SeeAllPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter.StbVodItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter.SubCategoryPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbVodHeaderPresenter
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl

/**
 * Lifecycle order matters here: onCreate injects before the base class runs, onViewCreated wires
 * views, listeners and observers, and onDestroyView drops the paging adapter.
 */
class StbMoviesMainFragment : StbBaseMvvmFragment<StbMoviesViewModel>() {

    /**
     * This item is reported to the router through the outside event manager and is also pushed
     * onto the view model's state stack before each move away.
     */
    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.MOVIE_MAIN

    /**
     * ViewModelProvider keyed to this fragment returns the same view model for as long as the
     * fragment's store lives, built once through viewModelFactory.
     */
    override fun provideViewModel(): StbMoviesViewModel {
        return ViewModelProvider(this, viewModelFactory)[StbMoviesViewModel::class.java]
    }

    override fun provideLayoutId(): Int = R.layout.stb_movies_main_fragment

    /**
     * View references are filled in initViews once the view exists; all are nullable, so every
     * later use goes through ?. and does nothing if an id is not found.
     */
    private var topViewsContainer: View? = null
    private var searchBtn: AppCompatImageButton? = null
    private var categoryRecycler: RecyclerView? = null
    private var categoryAdapter: StbCategoryAdapter? = null
    private var progressBar: ProgressBar? = null
    private var noVodsView: AppCompatTextView? = null

    /**
     * Rows of the categories shown now, in the order of the category list; a row's header id is
     * its category id.
     */
    private var categories: List<MovieCategory> = emptyList()
    /**
     * Child fragment that shows the rows; its selectedPosition drives the up-key rule in
     * movieItemKeyListener, and it is replaced on each onViewCreated.
     */
    internal var listRowsFragment: ListRowsFragment? = null
    /**
     * Built in setUpCategories; it is null before categories arrive and after onDestroyView, and
     * moviesMainPageObserver ignores pages while it is null.
     */
    private var browseAdapter: SimplePagingAdapterForRowsLeanbackType? = null
    /**
     * Set in onViewCreated before the category observer is registered; setUpCategories reads it
     * for every row, and reading a lateinit before it is set throws.
     */
    private lateinit var rowsPresenterSelector: ClassPresenterSelector
    /**
     * Set from initViews, so it exists before the search button can be clicked.
     */
    private lateinit var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener

    /**
     * Injection runs before super.onCreate so injected fields are in place when the base class's
     * creation code runs; every cast in the chain throws if the application or a component has
     * another type, or if activity is null.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent).provideStbComponent() as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            // Outside key events are ignored; this screen handles keys through its own view
            // listeners.
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        viewModel.initMainData()
        // Coming back from another movie screen keeps the selection; any other entry starts anew.
        if (!MOVIE_GROUP.contains(router?.getPreviousNavItem())) viewModel.setDefaultValues()
        // With the stack emptied, the main page is its bottom; the global-state listener below
        // pushes this screen again before each move away.
        viewModel.clearStateStack()
        // MAIN_PAGE falls into the listener's else branch, so even if reported it would cause no
        // navigation.
        viewModel.setGlobalState(GlobalMoviesModelState.MAIN_PAGE)

        // Hidden again when a page arrives or when there turns out to be no content.
        progressBar?.visibility = View.VISIBLE
        // replace swaps out any earlier child in the container, so a recreated view does not stack
        // a second rows fragment.
        listRowsFragment = buildRowListFragment()
        setUpRowsPresenter()

        viewModel.setGlobalViewStateListener(object : MoviesPresenterImpl.OnChangeGlobalMoviesScreen {
            override fun onChangeGlobalMoviesScreen(moviesModel: MoviesModel) {
                // PREVIEW is matched with is because it is a type carrying data, while the other
                // states are compared by equality; any other state gives null and nothing happens.
                val target = when (moviesModel.movieGlobalState) {
                    GlobalMoviesModelState.SEARCH -> NavigationItems.MOVIE_SEARCH
                    is GlobalMoviesModelState.PREVIEW -> NavigationItems.MOVIE_PREVIEW
                    GlobalMoviesModelState.LIST -> NavigationItems.MOVIE_LIST
                    GlobalMoviesModelState.CATEGORY_CONTENT -> NavigationItems.MOVIE_CATEGORY_CONTENT
                    else -> null
                }
                target?.let {
                    isGoingAnotherFeature = false
                    // Records MOVIE_MAIN as the previous state before routing to the target.
                    viewModel.addPreviousGlobalVodState(getFragmentNavigationItemIdentification())
                    router?.moveTo(it, false)
                }
            }
        })

        // A null result is ignored; each non-null delivery rebuilds all rows through
        // setUpCategories.
        viewModel.linkCategoryListLiveData().observe(viewLifecycleOwner, Observer { result ->
            result?.let { setUpCategories(it) }
        })
        // A property observer tied to viewLifecycleOwner, so it is removed when the view is
        // destroyed and re-added with the next view.
        viewModel.linkMoviesMainPageLiveData().observe(viewLifecycleOwner, moviesMainPageObserver)
        // Categories are requested only when none are cached; a cached list is redelivered to the
        // observer above.
        if (viewModel.linkCategoryListLiveData().value.isNullOrEmpty()) viewModel.getMovieCategoryList()
    }

    private fun initViews() {
        topViewsContainer = view?.findViewById(R.id.stb_movies_main_top_container)
        searchBtn = view?.findViewById(R.id.stb_movies_main_search_btn)
        categoryRecycler = view?.findViewById(R.id.stb_movies_main_category_recycler)
        progressBar = view?.findViewById(R.id.stb_movies_main_progress_bar)
        noVodsView = view?.findViewById(R.id.stb_movies_main_no_vods_view)

        // The search button and the category items share topItemKeyListener, so up from anywhere
        // in the top bar opens the navigation bar.
        searchBtn?.setOnKeyListener(topItemKeyListener)
        searchBtn?.setOnClickListener(searchBtnClickListener)
        setUpBigKeyboardListener()

        categoryAdapter = StbCategoryAdapter(viewFabric.stbBaseViewPainter, topItemKeyListener).apply {
            setListener(categoryClickListener)
        }
        categoryRecycler?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        categoryRecycler?.adapter = categoryAdapter
    }

    private fun buildRowListFragment(): ListRowsFragment {
        val transaction = childFragmentManager.beginTransaction()
        val fragment = ListRowsFragment()
        fragment.setOnItemViewClickedListener(rowClickedListener)
        transaction.replace(R.id.stb_movies_main_rows_container, fragment)
        // commit is asynchronous, so the returned fragment may not have a view yet; code that
        // touches its view goes through ?..
        transaction.commit()
        return fragment
    }

    private fun setUpRowsPresenter() {
        // Presenters are chosen by item class: movie tile, sub category tile, see-all tile and the
        // EmptyObject placeholder; the three interactive ones share movieItemKeyListener.
        rowsPresenterSelector = ClassPresenterSelector()
            .addClassPresenter(Movie::class.java, StbVodItemPresenter(movieItemKeyListener))
            .addClassPresenter(MovieCategory::class.java, SubCategoryPresenter(movieItemKeyListener))
            .addClassPresenter(VodSeeAllItem::class.java, SeeAllPresenter(movieItemKeyListener))
            .addClassPresenter(EmptyObject::class.java, EmptyObjectPresenter())
    }

    /**
     * Fills the category bar and builds one empty row per category; rows are filled when their
     * page arrives through moviesMainPageObserver.
     */
    private fun setUpCategories(list: List<MovieCategory>) {
        // Kept so rowClickedListener can map a row's header id back to its category.
        categories = list
        categoryAdapter?.setItems(list)

        // Rows take a fifth of the display height; for 1080 pixels that is 216, or 246 when
        // expanded. With no activity the metrics stay zero, giving 0 and 30.
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val rowsPresenter = TvListRowsFragmentPresenter(25)
        rowsPresenter.rowHeight = metrics.heightPixels / 5
        rowsPresenter.expandedRowHeight = metrics.heightPixels / 5 + 30
        rowsPresenter.headerPresenter = StbVodHeaderPresenter()

        // Returning from a movie screen restores the row of the selected main category.
        val initialPosition = if (MOVIE_GROUP.contains(router?.getPreviousNavItem()))
            // indexOfFirst yields -1 when the selected category is not in the list; coerceAtLeast
            // turns that into row 0.
            list.indexOfFirst { it.id == viewModel.model.selectedMainCategory.id }.coerceAtLeast(0) else 0

        // The old adapter is cleared before a new one replaces it, as onDestroyView also does.
        browseAdapter?.clearEnvironments()
        // Categories are split into pages of rowPageSize; doLoad turns a page number into a start
        // position and requests that page's main content.
        browseAdapter = SimplePagingAdapterForRowsLeanbackType(
            rowsPresenter,
            viewModel.model.rowPageSize,
            object : SimplePagingEventListener {
                override fun doLoad(page: Int) {
                    viewModel.getMoviesMainPageContent(true, getStartPagePositionSubStyled(page, viewModel.model.rowPageSize))
                }
            },
            splitListByPages(list, viewModel.model.rowPageSize),
            initialPosition
        )
        // Each row's header id is its category id as a Long, the key that moviesMainPageObserver
        // and rowClickedListener match on; rows start with an empty adapter.
        for (category in list) {
            browseAdapter?.add(
                TvListRow(
                    HeaderItem(category.id.toLong(), category.showedName(
                        allCategoryCaption = context?.getString(R.string.all_category_caption),
                        lastAddedCaption = context?.getString(R.string.last_added_caption)
                    )), ArrayObjectAdapter(rowsPresenterSelector)
                )
            )
        }
        listRowsFragment?.setAdapter(browseAdapter)
        setUpNoContentIfNeeded()
    }

    /**
     * The pair holds the loaded page number and a map from category id to that category's row.
     */
    private val moviesMainPageObserver = Observer<Pair<Int, Map<Int, List<Vod>>>?> { result ->
        result?.let { pair ->
            val adapter = browseAdapter ?: return@let
            // Only ids that have a row are used; an id with no matching row is skipped.
            for ((id, value) in pair.second) {
                val row = adapter.unmodifiableList<TvListRow>().firstOrNull { it.headerItem.id == id.toLong() } ?: continue
                // The cast holds because setUpCategories gives every row an ArrayObjectAdapter.
                val rowAdapter = row.adapter as ArrayObjectAdapter
                // A row is filled only once; an empty result shows a placeholder tile.
                if (rowAdapter.size() == 0) {
                    // A page {5: [], 7: [a, b]} gives row 5 one placeholder tile and row 7 two
                    // movies; delivering the same page again leaves both rows untouched.
                    if (value.isNotEmpty()) rowAdapter.addAll(0, value) else rowAdapter.add(EmptyObject())
                }
            }
            // Reports the page back to the paging adapter as LOADED.
            adapter.updatePageState(pair.first, PageState.LOADED)
            progressBar?.visibility = View.GONE
            setUpNoContentIfNeeded()
        }
    }

    /**
     * Rows exist: show them. No rows but a loaded, possibly empty, category list: show the
     * no-content view and focus search. Category list still null: change nothing. Size counts
     * rows, so a row holding only a placeholder still counts.
     */
    private fun setUpNoContentIfNeeded() {
        if ((browseAdapter?.size() ?: 0) > 0) {
            noVodsView?.visibility = View.GONE
            listRowsFragment?.view?.visibility = View.VISIBLE
        } else if (viewModel.linkCategoryListLiveData().value != null) {
            progressBar?.visibility = View.GONE
            listRowsFragment?.view?.visibility = View.INVISIBLE
            noVodsView?.visibility = View.VISIBLE
            searchBtn?.requestFocus()
        }
    }

    /**
     * Opens the category: its content screen when it has sub categories, its movie list otherwise.
     */
    private fun openCategory(category: MovieCategory) {
        // For a main category both arguments are the same; rowClickedListener passes a sub
        // category as the second.
        viewModel.setSelectedMainCategory(category, category)
        viewModel.clearListPosition()
        // Null or empty sub categories both lead to the movie list.
        if (category.subCategories.isNullOrEmpty()) viewModel.moveOnMovieList()
        else viewModel.moveOnMoviesCategoryContent()
    }

    private val categoryClickListener = object : StbCategoryAdapter.categoryClicklistener {
        override fun chooseCategory(view: View) {
            // A view no longer bound to an adapter position gives NO_POSITION, and the click is
            // dropped.
            val position = categoryRecycler?.getChildAdapterPosition(view) ?: RecyclerView.NO_POSITION
            if (position != RecyclerView.NO_POSITION) categoryAdapter?.getItemByAdapterPosition(position)?.let { openCategory(it) }
        }

        override fun setUpSelectedUnSelected(holder: StbCategoryViewHolder) {
            val position = holder.adapterPosition
            // Marks only the tile whose id equals the selected main category's id.
            holder.itemView.isSelected = position != RecyclerView.NO_POSITION &&
                    categoryAdapter?.getItemByAdapterPosition(position)?.id == viewModel.model.selectedMainCategory.id
        }

        override fun setUpUnSelected(holder: StbCategoryViewHolder) {
            holder.itemView.isSelected = false
        }
    }

    /**
     * The row's header id picks the category; a non-ListRow row or an unmatched id drops the
     * click. A sub category tile opens the list with that sub category passed as the second
     * argument.
     */
    private val rowClickedListener = OnItemViewClickedListener { _, item, _, row ->
        val category = categories.firstOrNull { (row as? ListRow)?.headerItem?.id == it.id.toLong() } ?: return@OnItemViewClickedListener
        when (item) {
            is Movie -> {
                viewModel.setSelectedMainCategory(category, category)
                viewModel.linkMovieListLiveData()?.value?.detach()
                viewModel.moveOnMoviesPreview(item)
            }
            is VodSeeAllItem -> openCategory(category)
            is MovieCategory -> {
                viewModel.setSelectedMainCategory(category, item)
                viewModel.clearListPosition()
                viewModel.moveOnMovieList()
            }
        }
    }

    // Up from the first row moves focus to the top bar; key-up of d-pad keys is swallowed.
    private val movieItemKeyListener = View.OnKeyListener { _: View, keyCode: Int, event: KeyEvent ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN && listRowsFragment?.selectedPosition == 0) {
            // Returning true consumes the key, so the rows do not move as well.
            topViewsContainer?.requestFocus()
            true
        } else false
    }

    // Up from the top bar opens the navigation bar.
    private val topItemKeyListener = View.OnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN && v.hasFocus()) {
            // Consumed here so the top bar does not move focus itself.
            router?.showNavigationBar()
            true
        } else false
    }

    private val searchBtnClickListener = View.OnClickListener {
        // The keyboard opens prefilled with the last search string, or empty if none.
        keyboardControl?.showKeyboard(
            onBigKeyboardListener,
            viewModel.model.searchStr ?: "",
            CustomKeyboard.KeyBoardStyle.NORMAL, true, context?.getString(R.string.search_header) ?: "", false
        )
    }

    private fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            override fun onBigKeyboardSubmit(str: String) {
                // An empty submit only closes the keyboard; a non-empty one sets the search string
                // and then asks to move to search.
                if (str.isNotEmpty()) {
                    viewModel.switchSearch(str)
                    viewModel.moveOnMoviesSearch()
                }
                keyboardControl?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                keyboardControl?.hideKeyboard()
            }
        }
    }

    override fun onDestroyView() {
        // Clears the view model's main-screen content and nulls the adapter before super, so a
        // late page delivery finds no adapter and is ignored.
        viewModel.clearMainScreenCategoryContent()
        browseAdapter?.clearEnvironments()
        browseAdapter = null
        super.onDestroyView()
    }
}
