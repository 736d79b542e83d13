/*
 * Shows one movie main category on a set-top box screen as Leanback rows: one row per sub
 * category, then a final row for the main category itself, each filled page by page from
 * view-model data. onViewCreated wires the views, builds the child ListRowsFragment and the paging
 * adapter, then observes page results that fill rows, hide the progress bar and restore the
 * previously selected row and movie. Navigation runs through the view model: clicks and keyboard
 * submits change the global movies state, and the state listener pushes this screen onto the view
 * model's stack before routing away. The back stack kept in the view model is popped by the
 * outside event manager and when returning to the main page.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.ListRowPresenter
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.tordanor.android.base_core.getPageByPosition
import com.tordanor.android.base_core.getStartPagePositionSubStyled
import com.tordanor.android.base_core.splitListByPages
import com.tordanor.android.base_core.domain.EmptyObject
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.SPlog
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
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_core.entity.VodSeeAllItem
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.MoviesModel.GlobalMoviesModelState
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieCategory
import com.tordanor.android.vod_core.movies.entity.showedName
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter.SeeAllPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter.StbVodItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.item_presenter.SubCategoryPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbVodHeaderPresenter
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl

/**
 * Row layout is fixed in setUpGridRows, and the page observer and setupRowsData both rely on each
 * row's header id being its category id.
 */
class StbMoviesCategoryContentFragment : StbBaseMvvmFragment<StbMoviesViewModel>() {

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.MOVIE_CATEGORY_CONTENT

    /**
     * Top bar holding the search button, the name label and the runtime-built container; d-pad up
     * from the first row moves focus here.
     */
    private var topViewsContainer: ConstraintLayout? = null

    private var stbVodBack: AppCompatImageButton? = null
    private var topName: AppCompatTextView? = null

    private var searchBtn: AppCompatImageButton? = null
    private var fragmentContainer: FrameLayout? = null

    private var progressBar: ProgressBar? = null
    private var noVodsView: AppCompatTextView? = null

    /**
     * Child fragment that renders browseAdapter; it stays invisible until setUpNoContentifNeeded
     * finds rows to show.
     */
    internal var listRowsFragment: ListRowsFragment? = null
    private lateinit var rowsPresenterSelector: ClassPresenterSelector
    /**
     * Set in setUpGridRows during onViewCreated; the observer, key listeners and onDestroyView all
     * assume it is initialised by then.
     */
    internal lateinit var browseAdapter: SimplePagingAdapterForRowsLeanbackType

    override fun provideViewModel(): StbMoviesViewModel {
        return ViewModelProvider(this, viewModelFactory)[StbMoviesViewModel::class.java]
    }

    /**
     * Assigned in setUpSearch and handed to the keyboard each time the search button is clicked.
     */
    private lateinit var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            // Key events reaching the outside manager are ignored here; focus handling lives in
            // the view listeners below.
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()
            override fun getPreviousNavItemFromFeatureStack(): NavigationItems? {
                // The previous item is read before the pop, so the caller gets the entry that was
                // on top of the stack.
                val tempItem = viewModel.model.previousGlobalVodState
                viewModel.removeLastStateItemFromStack()
                return tempItem
            }
        }

        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent).provideStbComponent() as StbVodFragmentSubcomponent).inject(this)
        // Injection runs before super.onCreate so fields such as viewModelFactory are set before
        // the base class can use them.
        super.onCreate(savedInstanceState)
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_movie_category_content_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
        setUpSearch()

        // The progress bar stays until setupRowsData receives a non-empty row or
        // setUpNoContentifNeeded runs.
        progressBar?.visibility = View.VISIBLE
        viewModel.initMainData()
        viewModel.setGlobalState(GlobalMoviesModelState.CATEGORY_CONTENT)

        // The row fragment is hidden as soon as its view exists so empty placeholder rows never
        // flash before data arrives.
        listRowsFragment = buildRowListFragment()
        listRowsFragment?.viewLifecycleOwnerLiveData?.observe(viewLifecycleOwner, Observer { owner ->
            if (owner != null) listRowsFragment?.view?.visibility = View.INVISIBLE
        })
        setUpGridRows()

        // SEARCH, PREVIEW and LIST each push this screen onto the view model's stack before
        // routing, so coming back can pop it; MAIN_PAGE instead pops the top entry, because this
        // screen is being left rather than stacked.
        viewModel.setGlobalViewStateListener(object : MoviesPresenterImpl.OnChangeGlobalMoviesScreen {
            override fun onChangeGlobalMoviesScreen(moviesModel: MoviesModel) {
                moviesModel.movieGlobalState.let { state ->
                    if (state == GlobalMoviesModelState.SEARCH) {
                        isGoingAnotherFeature = false
                        viewModel.addPreviousGlobalVodState(getFragmentNavigationItemIdentification())
                        router?.moveTo(NavigationItems.MOVIE_SEARCH, false)
                    } else if (state is GlobalMoviesModelState.PREVIEW) {
                        isGoingAnotherFeature = false
                        viewModel.addPreviousGlobalVodState(getFragmentNavigationItemIdentification())
                        router?.moveTo(NavigationItems.MOVIE_PREVIEW, false)
                    } else if (state == GlobalMoviesModelState.LIST) {
                        isGoingAnotherFeature = false
                        viewModel.addPreviousGlobalVodState(getFragmentNavigationItemIdentification())
                        router?.moveTo(NavigationItems.MOVIE_LIST, false)
                    } else if (state == GlobalMoviesModelState.MAIN_PAGE) {
                        viewModel.removeLastStateItemFromStack()
                        moveToMainPage()
                    }
                }
            }
        })
    }

    private fun initViews() {
        topViewsContainer = view?.findViewById(R.id.top_see_all_vod_container)
        topName = view?.findViewById(R.id.stb_sub_category_page_name)
        noVodsView = view?.findViewById(R.id.stb_movies_category_no_vods_view)
        progressBar = view?.findViewById(R.id.stb_movie_category_progress_bar)

        searchBtn = topViewsContainer?.findViewById(R.id.stb_movies_category_content_menu_search_btn)
        // The container is built in code from the context and added to the top bar; the key
        // listener consumes d-pad down while it is not visible.
        fragmentContainer = buildSeeAllFragmentContainer(context!!)

        stbVodBack = view?.findViewById(R.id.stb_movie_category_back_button)
        stbVodBack?.setOnClickListener(moviesBackListener)

        topViewsContainer?.addView(fragmentContainer)
    }

    private fun setUpSearch() {
        searchBtn?.setOnKeyListener(topItemKeyListener)
        searchBtn?.setOnClickListener(searchBtnClickListener)

        // The keyboard listener must exist before the first search click, because the click
        // handler passes it to showKeyboard.
        setUpBigKeyboardListener()
    }

    /**
     * The transaction is committed asynchronously, so the fragment's view may not exist yet; the
     * calls on its view are null-safe for that reason.
     */
    private fun buildRowListFragment(): ListRowsFragment {
        val transaction = childFragmentManager.beginTransaction()
        val fragmentSee = ListRowsFragment()
        fragmentSee.setOnItemViewClickedListener(rowClickedListener)
        transaction.replace(R.id.stb_vod_see_all_list_grid_fragment, fragmentSee)
        transaction.commit()
        return fragmentSee
    }

    private fun setUpGridRows() {
        // One presenter selector serves every row: movies, sub categories, see-all tiles and the
        // empty placeholder each get their own presenter.
        rowsPresenterSelector = ClassPresenterSelector()
            .addClassPresenter(Movie::class.java, StbVodItemPresenter(movieItemKeyListener))
            .addClassPresenter(MovieCategory::class.java, SubCategoryPresenter(movieItemKeyListener))
            .addClassPresenter(VodSeeAllItem::class.java, SeeAllPresenter(movieItemKeyListener))
            .addClassPresenter(EmptyObject::class.java, EmptyObjectPresenter())

        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val height = metrics.heightPixels
        // 25 only seeds the presenter constructor; the row height used afterwards is a fifth of
        // the screen height, e.g. 1080 px gives 216 px rows and 246 px expanded rows.
        var _ratio = 25
        val rowsPresenter = TvListRowsFragmentPresenter(_ratio)
        _ratio = height / 5
        rowsPresenter.rowHeight = _ratio
        rowsPresenter.expandedRowHeight = _ratio + 30
        rowsPresenter.headerPresenter = StbVodHeaderPresenter()

        val mainCategory = viewModel.model.selectedMainCategory
        topName?.let { title ->
            title.text = mainCategory.showedName(
                allCategoryCaption = title.context.getString(R.string.all_category_caption),
                lastAddedCaption = title.context.getString(R.string.last_added_caption)
            )
        }

        // Sub categories first, the main category itself is the last row
        val listOfCategories: MutableList<MovieCategory> = ArrayList()
        mainCategory.subCategories?.let { listOfCategories.addAll(it) }
        listOfCategories.add(mainCategory)

        // Coming from search or the main page starts at the top, otherwise restore the selected sub category row
        var initialPosition = if (router?.getPreviousNavItem() == NavigationItems.MOVIE_SEARCH) 0
        else if (router?.getPreviousNavItem() == NavigationItems.MOVIE_MAIN) 0
        else {
            val targetId = viewModel.model.selectedSubCategory.id
            // Gives -1 when the selected sub category is not among the rows.
            listOfCategories.indexOfFirst { it.id == targetId }
        }

        // The adapter knows the row count from the pages made by splitListByPages, and asks for
        // row content through doLoad one page at a time.
        browseAdapter = SimplePagingAdapterForRowsLeanbackType(
            rowsPresenter,
            viewModel.model.rowPageSize,
            object : SimplePagingEventListener {
                override fun doLoad(page: Int) {
                    // The page number is turned into a starting row position, and the result later
                    // comes back through moviesCategoryPageContentObserver.
                    val position = getStartPagePositionSubStyled(page, viewModel.model.rowPageSize)
                    viewModel.getMoviesCategoryPageContentByPosition(position)
                }
            },
            splitListByPages(listOfCategories, viewModel.model.rowPageSize),
            initialPosition
        )

        setupRows(listOfCategories)
    }

    private fun setupRows(categories: List<MovieCategory>?) {
        categories?.let { categories ->
            for (category in categories) {
                val presenter = rowsPresenterSelector
                val vodRowAdapter = ArrayObjectAdapter(presenter)
                vodRowAdapter.addAll(0, emptyList<Any>())
                browseAdapter.add(
                    TvListRow(
                        HeaderItem(
                            category.id.toLong(),
                            category.showedName(
                                allCategoryCaption = context?.getString(R.string.all_category_caption),
                                lastAddedCaption = context?.getString(R.string.last_added_caption)
                            )
                        ), vodRowAdapter
                    )
                )
            }
        }

        // Observing is set up only after the rows exist, because each result is matched against
        // the rows already in browseAdapter.
        viewModel.linkMoviesCategoryPageLiveData()
            .observe(viewLifecycleOwner, moviesCategoryPageContentObserver)
        listRowsFragment?.setAdapter(browseAdapter)
    }

    /**
     * The pair holds the loaded page number and a map from category id to that category's movies.
     */
    private val moviesCategoryPageContentObserver = Observer<Pair<Int, Map<Int, List<Vod>>>?> { moviesPageMap ->
        moviesPageMap?.let { result ->
                setupRowsData(result.second)
                // Marking the page LOADED after filling tells the paging adapter not to request it
                // again.
                browseAdapter.updatePageState(result.first, PageState.LOADED)

                val targetPosition = browseAdapter.targetPosition
                val currentPageNumber = getPageByPosition(targetPosition, viewModel.model.rowPageSize)

                // Once the page holding the target row is loaded, select the row and the previously selected movie in it
                if (currentPageNumber == result.first) {
                    // Selection is posted so it runs after the row views have been laid out for
                    // the new data.
                    listRowsFragment?.view?.post {
                        var selectedMovieIndex = 0
                        // The movie index is looked up only in the selected sub category's row; it
                        // stays 0 when that row is not in this page, and indexOfFirst gives -1
                        // when the movie is not in it.
                        result.second[viewModel.model.selectedSubCategory.id]?.let { data ->
                            selectedMovieIndex = data.indexOfFirst { viewModel.model.selectedMovie?.id == it.id }
                        }
                        val listRowPresenter = ListRowPresenter.SelectItemViewHolderTask(selectedMovieIndex).apply {
                            isSmoothScroll = false
                        }
                        listRowsFragment?.setSelectedPosition(targetPosition, false, listRowPresenter)

                        setUpNoContentifNeeded()
                    }
                }
        }
    }

    internal fun setupRowsData(rowsData: Map<Int, List<Vod>>) {
        // The category list is rebuilt in the same order as in setUpGridRows, so ids here match
        // the row header ids.
        val listOfCategories: MutableList<MovieCategory> = ArrayList()
        viewModel.model.selectedMainCategory.subCategories?.let {
            listOfCategories.addAll(it)
        }
        listOfCategories.add(viewModel.model.selectedMainCategory)

        for (entry in rowsData) {
            val id = entry.key
            val value = entry.value
            // The first non-empty row hides the progress bar; empty results leave it for
            // setUpNoContentifNeeded.
            if (progressBar != null && progressBar?.visibility == View.VISIBLE && value.isNotEmpty()) {
                progressBar?.visibility = View.GONE
            }
            var row: TvListRow? = null
            // Map keys with no matching category, or no row with that header id, are skipped.
            val category = listOfCategories.firstOrNull { it.id == id }
            category?.let {
                row = browseAdapter.unmodifiableList<TvListRow>().firstOrNull { it.headerItem.id == category.id.toLong() }
            }
            // Fill a row only once; an empty result marks the category empty and shows a placeholder
            row?.let { currentRow ->
                if (value.isNotEmpty() && currentRow.adapter?.size() == 0) {
                    (currentRow.adapter as ArrayObjectAdapter).addAll(0, value)
                } else if (category != null && value.isEmpty()) {
                    // The category is marked EMPTY and gets a single EmptyObject placeholder, so
                    // the row shows a no-content tile instead of staying blank.
                    category.state = VodLoadingState.EMPTY
                    (currentRow.adapter as ArrayObjectAdapter).add(0, EmptyObject())
                }
            }
        }
    }

    private fun validateContent(categories: MutableList<MovieCategory>) {
        if (categories.none { it.state == VodLoadingState.LOADING }) {
            val list = categories.filter { it.state == VodLoadingState.EMPTY }
            if (list.isNotEmpty()) {
                list.forEach { emptyCategory ->
                    val index = browseAdapter.unmodifiableList<TvListRow>().indexOfFirst { it.id.toInt() == emptyCategory.id.toInt() }
                    if (index != -1) {
                        browseAdapter.removeItems(index, 1)
                    }
                }
            }
            setUpNoContentifNeeded()
        }
    }

    internal fun setUpNoContentifNeeded() {
        // With at least one row the progress bar is hidden and the list is shown; with none, the progress bar and list are
        // hidden, the no-content text shows and focus goes to the search button so the d-pad still
        // has a target.
        if (browseAdapter.size() > 0) {
            progressBar?.visibility = View.GONE
            noVodsView?.visibility = View.GONE
            listRowsFragment?.view?.visibility = View.VISIBLE
        } else {
            progressBar?.visibility = View.GONE
            listRowsFragment?.view?.visibility = View.INVISIBLE
            noVodsView?.visibility = View.VISIBLE
            searchBtn?.requestFocus()
        }
    }

    override fun onDestroyView() {
        viewModel.clearCategoryPageContentLiveData()
        // The live data and adapter are cleared before super.onDestroyView, while the view model
        // and adapter are still reachable.
        browseAdapter.clearEnvironments()
        super.onDestroyView()
    }

    // Swallows key-up of d-pad events; up from the first row moves focus to the top bar
    private val movieItemKeyListener = View.OnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP ||
            keyCode == KeyEvent.KEYCODE_DPAD_LEFT ||
            keyCode == KeyEvent.KEYCODE_DPAD_RIGHT ||
            keyCode == KeyEvent.KEYCODE_DPAD_DOWN
        ) {
            // Consuming key-up of every d-pad key keeps it from reaching other handlers; only
            // key-down drives movement.
            if (KeyEvent.ACTION_UP == event.action) {
                true
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // Row 0 is the top row, so d-pad up there moves focus to the top bar instead of
                // doing nothing.
                if (listRowsFragment?.selectedPosition == 0) {
                    topViewsContainer?.requestFocus()
                    true
                } else false
            } else false
        } else false
    }

    private val topItemKeyListener = View.OnKeyListener { v: View, keyCode: Int, event: KeyEvent ->
        val action = event.action
        // Up with focus on the top bar opens the navigation bar; down is consumed while the
        // container is hidden, so focus stays; right is always consumed; other keys pass through.
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (action == KeyEvent.ACTION_DOWN && v.hasFocus()) {
                router?.showNavigationBar()
                true
            } else false
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (fragmentContainer?.visibility != View.VISIBLE) {
                true
            } else false
        } else keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
    }

    private val searchBtnClickListener = View.OnClickListener {
        // The keyboard opens pre-filled with the last search string, or empty when there is none.
        keyboardControl?.showKeyboard(
            onBigKeyboardListener,
            viewModel.model.searchStr ?: "",
            CustomKeyboard.KeyBoardStyle.NORMAL, true, context?.getString(R.string.search_header) ?: "", false
        )
    }

    private val moviesBackListener = View.OnClickListener {
        // Either branch calls moveOnMoviesMainPage, so the back button always leads to the movies
        // main page.
        when (viewModel.model.previousGlobalVodState) {
            NavigationItems.MOVIE_MAIN -> {
                viewModel.moveOnMoviesMainPage()
            }
            else -> {
                viewModel.moveOnMoviesMainPage()
            }
        }
    }

    private val rowClickedListener = OnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
        if (item != null) {
            var category: MovieCategory? = null
            // The clicked row is taken from the fragment's selected position; -1 stands for no
            // selection and leaves category null.
            val rowPosition = listRowsFragment?.selectedPosition ?: -1
            if (rowPosition != -1) {
                val rowData = browseAdapter.get(rowPosition) as? ListRow
                // The row belongs to a sub category or, as the last row, to the main category
                rowData?.let {
                    // A header id that matches no sub category is compared with the main category,
                    // which owns the last row; anything else gives no category, and the click is
                    // ignored.
                    category = viewModel.model.selectedMainCategory.subCategories?.firstOrNull { category -> it.headerItem.id.toInt() == category.id.toInt() }
                        ?: if (it.headerItem.id.toInt() == viewModel.model.selectedMainCategory.id) viewModel.model.selectedMainCategory else null
                }
            }
            category?.let { target ->
                when (item) {
                    is Movie -> {
                        // The row's category becomes the selected sub category, so on return the
                        // observer restores this row and movie.
                        viewModel.setSelectedSubCategory(target)
                        viewModel.linkMovieListLiveData()?.value?.detach()
                        viewModel.addPreviousGlobalVodState(getFragmentNavigationItemIdentification())
                        viewModel.moveOnMoviesPreview(item)
                    }
                    is VodSeeAllItem -> {
                        viewModel.setSelectedSubCategory(target)
                        // The list position is cleared so the full movie list opens from its
                        // start.
                        viewModel.clearListPosition()
                        viewModel.addPreviousGlobalVodState(getFragmentNavigationItemIdentification())
                        viewModel.moveOnMovieList()
                    }
                }
            }
        }
    }

    private fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            override fun onBigKeyboardSubmit(str: String) {
                // Only a non-empty string starts a search; the keyboard is hidden either way.
                if (str.isNotEmpty()) {
                    SPlog.d("Search", " Search: $str")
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

    private fun moveToMainPage() {
        // The flag is cleared before routing, as in the state listener's other branches.
        isGoingAnotherFeature = false
        router?.moveTo(NavigationItems.MOVIE_MAIN, false)
    }
}
