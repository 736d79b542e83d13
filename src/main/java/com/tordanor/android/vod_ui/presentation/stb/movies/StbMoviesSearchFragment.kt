/*
 * Runs the set-top-box movie search screen: a search button opens the large on-screen keyboard,
 * and submitted text goes to the view model through switchSearch. The view model's paged search
 * results are observed and pushed into a paging adapter that a vertical grid child fragment shows.
 * Boundary callbacks from the view model switch between the progress bar, the grid container and
 * the "no results" text. Global movie-state changes from the presenter send the router to the
 * preview, list, main or category screen, and push onto or pop the view model's state stack. Key
 * listeners limit D-pad focus to moves between the top bar and the grid.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.graphics.Point
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesArrayPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesGridItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesVerticalGridFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesVerticalGridFragment.Companion.NUM_COLUMS
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl

class StbMoviesSearchFragment : StbBaseMvvmFragment<StbMoviesViewModel>() {

    private var topViewsContainer: ConstraintLayout? = null
    private var searchBtn: AppCompatTextView? = null
    private var noVodsView: TextView? = null
    private var progressBar: ProgressBar? = null
    private var pageName: AppCompatTextView? = null
    private var fragmentContainer: FrameLayout? = null
    var gridFragment: StbMoviesVerticalGridFragment? = null
    private var stbVodBack: AppCompatImageButton? = null
    private lateinit var itemPainter: ViewsFabric.BaseStbViewPainter
    /**
     * The item height is the screen height divided by this value. For example, 1080 px / 4 = 270
     * px. The same figure goes to the grid fragment and to the item presenter.
     */
    private val GRID_ROW_COUNT = 4
    /**
     * The presenter's expected holder count is NUM_COLUMS × (this × 2), which is ten rows' worth
     * of cards.
     */
    private val GRID_ROW_VISIBLE_COUNT = 5
    private var pagingMoviesAdapter: StbMoviesArrayPagingAdapter<StbMoviesGridItemPresenter>? = null

    private lateinit var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener

    override fun provideViewModel(): StbMoviesViewModel {
        return ViewModelProvider(this, viewModelFactory)[StbMoviesViewModel::class.java]
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.MOVIE_SEARCH
    }

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            // Reads the previous state and then pops it, so each call uses up one stack entry. A
            // second call returns the entry below it.
            override fun getPreviousNavItemFromFeatureStack(): NavigationItems? {
                val previousState = viewModel.model.previousGlobalVodState
                viewModel.removeLastStateItemFromStack()
                return previousState
            }

        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent).provideStbComponent() as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_movies_search_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(onHandlerKeyByConstraintLayout)
        itemPainter = viewFabric.stbBaseViewPainter

        viewModel.initMainData()
        viewModel.setGlobalState(MoviesModel.GlobalMoviesModelState.SEARCH)
        // The boundary listeners are registered before the data source is invalidated below, so
        // the result of the first load reaches onBoundaryCallbAck or onBoundaryCallbackZeroItems.
        viewModel.setSearchBoundaryListeners(onBoundaryLambda, onBoundaryZeroLambda, null)

        initViews()
        searchBtn?.requestFocus()
        setUpSearch()

        // Coming back from the preview screen skips the reload and the spinner, so the earlier
        // results and the selected movie stay in place. On any other entry the spinner shows until
        // a boundary callback hides it. The !! throws if router is null.
        if (router!!.getPreviousNavItem() != NavigationItems.MOVIE_PREVIEW) {
            progressBar?.visibility = View.VISIBLE
            viewModel.invalidateSearchDataSource()
        }

        val searchString = viewModel.getSearchString()
        // Rebuilds the results header from a search that was already made, for example when
        // returning to this screen.
        if (!searchString.isNullOrEmpty()) {
            pageName?.text = resources.getString(R.string.mobile_vod_search_search_result_header, viewModel.getSearchString())
        }

        gridFragment = buildListFragment()
        // setUpMoviesGridView creates a new adapter and reassigns gridFragment. That later
        // instance is the one the observer and vodItemKeyListener read.
        setUpMoviesGridView()

        viewModel.setGlobalViewStateListener(object : MoviesPresenterImpl.OnChangeGlobalMoviesScreen {
            override fun onChangeGlobalMoviesScreen(moviesModel: MoviesModel) {
                // PREVIEW is matched by type with "is", while the other states are compared with
                // ==. Only PREVIEW pushes this screen onto the stack, so the preview can come back
                // here. Leaving for the list, main or category screen pops the entry instead. Any
                // other state, SEARCH included, is ignored.
                if (moviesModel.movieGlobalState is MoviesModel.GlobalMoviesModelState.PREVIEW) {
                    setGoingAnotherFeature(false)
                    viewModel.addPreviousGlobalVodState(getFragmentNavigationItemIdentification())
                    router?.moveTo(NavigationItems.MOVIE_PREVIEW, false)
                } else if (moviesModel.movieGlobalState == MoviesModel.GlobalMoviesModelState.LIST) {
                    setGoingAnotherFeature(false)
                    viewModel.removeLastStateItemFromStack()
                    router?.moveTo(NavigationItems.MOVIE_LIST, false)
                } else if (moviesModel.movieGlobalState == MoviesModel.GlobalMoviesModelState.MAIN_PAGE) {
                    setGoingAnotherFeature(false)
                    viewModel.removeLastStateItemFromStack()
                    router?.moveTo(NavigationItems.MOVIE_MAIN, false)
                } else if (moviesModel.movieGlobalState == MoviesModel.GlobalMoviesModelState.CATEGORY_CONTENT) {
                    setGoingAnotherFeature(false)
                    viewModel.removeLastStateItemFromStack()
                    router?.moveTo(NavigationItems.MOVIE_CATEGORY_CONTENT, false)
                }
            }
        })
    }

    private fun initViews() {
        val main_container: ViewGroup? = view?.findViewById(R.id.stb_movies_search_main_container)
        topViewsContainer = view?.findViewById(R.id.stb_vod_top_part)
        pageName = view?.findViewById(R.id.stb_vod_search_page_name)
        searchBtn = topViewsContainer?.findViewById(R.id.stb_movies_search_top_menu_search_btn)
        viewFabric.stbBaseViewPainter.paintTextColorFocusInButtonsUnfocusSecondary(searchBtn)
        // fragmentContainer is built in code rather than inflated, and is added to main_container
        // at the end of this method. The !! throws if the fragment is detached.
        fragmentContainer = buildFragmentContainer(context!!)

        stbVodBack = view?.findViewById(R.id.stb_movie_search_back_button)

        stbVodBack?.setOnClickListener(moviesBackListener)
        stbVodBack?.setOnKeyListener(topItemKeyListener)
        // While the back button has focus, the search button is shown as selected.
        stbVodBack?.onFocusChangeListener = object : View.OnFocusChangeListener {
            override fun onFocusChange(v: View?, hasFocus: Boolean) {
                searchBtn?.isSelected = hasFocus
            }
        }

        progressBar = view?.findViewById(R.id.stb_movies_search__progress_bar)
        noVodsView = view?.findViewById(R.id.stb_no_vods_view)

        main_container?.addView(fragmentContainer)
    }

    private fun setUpSearch() {
        searchBtn?.setOnKeyListener(topItemKeyListener)
        searchBtn?.setOnClickListener(searchBtnClickListener)
        // The button shows the model's stored search text, which may be null.
        searchBtn?.text = viewModel.model.searchStr
        setUpBigKeyboardListener()
    }

    private fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            // Empty text only hides the keyboard. Non-empty text shows the spinner and updates the
            // button and the header. It then clears the adapter with submitList(null), so old
            // results vanish before the new search starts. For example, submitting "cat" puts
            // "cat" on the button and formats the header with "cat".
            override fun onBigKeyboardSubmit(text: String) {
                if (text.isNotEmpty()) {
                    SPlog.d("Search", " Search: $text")

                    progressBar?.visibility = View.VISIBLE
                    searchBtn?.text = text
                    pageName?.text = resources.getString(R.string.mobile_vod_search_search_result_header, text)
                    pagingMoviesAdapter?.submitList(null)

                    viewModel.switchSearch(text)

                    searchBtn?.requestFocus()
                }
                keyboardControl?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                keyboardControl?.hideKeyboard()
            }
        }
    }

    private fun buildListFragment(): StbMoviesVerticalGridFragment {
        createPagingAdapter()

        val metrics = DisplayMetrics()
        // Uses the full display height. createPagingAdapter divides the same height by
        // GRID_ROW_COUNT, so both compute the same item height.
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)

        val grid = StbMoviesVerticalGridFragment(NUM_COLUMS * 2, NUM_COLUMS * 7, metrics.heightPixels / GRID_ROW_COUNT)
        // The transaction commit is asynchronous. The adapter is set on the grid object right
        // away, not after the fragment is attached.
        childFragmentManager.beginTransaction().replace(R.id.stb_vod_list_grid_fragment, grid).commit()
        grid.adapter = pagingMoviesAdapter
        return grid
    }

    private fun createPagingAdapter() {
        val display = activity?.windowManager?.defaultDisplay
        val size = Point()
        display?.getSize(size)
        // Worked example: a 1920×1080 display gives size.y = 1080 and itemHeight = 270.
        val itemHeight = size.y / GRID_ROW_COUNT
        val presenter = StbMoviesGridItemPresenter(vodItemKeyListener, itemPainter, itemHeight)
        presenter.expectedHoldersCount = NUM_COLUMS * (GRID_ROW_VISIBLE_COUNT * 2)
        // A Movie with id 0 and null or false fields, passed as the adapter's second constructor
        // argument.
        val zeroValue = Movie(0,
                "",
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                null,
                false,
                null,
                false,
                null,
                null,
                null,
                null,
                null,
                null,
                false)
        pagingMoviesAdapter = StbMoviesArrayPagingAdapter(presenter, zeroValue)
    }

    /**
     * Opens the keyboard pre-filled with model.searchStr, or "" when that is null.
     * onBigKeyboardListener is a lateinit set in setUpSearch, and that runs in onViewCreated
     * before any click can arrive.
     */
    private val searchBtnClickListener = View.OnClickListener {
        keyboardControl?.showKeyboard(onBigKeyboardListener,
                viewModel.model.searchStr ?: "",
                CustomKeyboard.KeyBoardStyle.NORMAL,
                true,
                context?.getString(R.string.search_header) ?: "", false)
    }

    private fun setUpMoviesGridView() {
        createPagingAdapter()

        gridFragment = buildVerticalGridFragment(
                pagingMoviesAdapter!!)
        gridFragment!!.setViewModel(viewModel)

        // If movieSearchPagingLiveData is null, nothing is observed and the grid stays empty.
        // Observing with viewLifecycleOwner ends the updates when the view is destroyed.
        viewModel.movieSearchPagingLiveData?.observe(viewLifecycleOwner, object : Observer<PagedList<Movie>?> {
            override fun onChanged(t: PagedList<Movie>?) {
                pagingMoviesAdapter!!.submitList(t)
                pagingMoviesAdapter?.attachGridView(gridFragment?.verticalGridView)

                // When a selected movie is remembered, for example after returning from preview,
                // the grid scrolls to it and takes focus. A position of -1 means the movie is not
                // in the loaded list, and the selection is left alone.
                if (viewModel.model.selectedMovie != null) {
                    val position: Int = pagingMoviesAdapter!!.getItemPositioon(viewModel.model.selectedMovie!!)
                    if (position != -1) {
                        gridFragment?.setSelectedPosition(position)
                        fragmentContainer?.requestFocus()
                    }
                }
            }
        })
    }

    /**
     * These lambdas are stored as fields, so the view model holds the same instances for the
     * fragment's lifetime. The front item passed in is not used.
     */
    private val onBoundaryLambda: (Movie) -> Unit = { itemAtFront ->
        onBoundaryCallbAck(itemAtFront)
    }

    private val onBoundaryZeroLambda: () -> Unit = {
        onBoundaryCallbackZeroItems()
    }

    private fun onBoundaryCallbAck(itemAtFront: Movie) {
        // Runs once the first item loads: it hides the spinner and the empty text, shows the grid
        // and puts focus on the search button.
        progressBar?.visibility = View.GONE
        noVodsView?.visibility = View.GONE
        fragmentContainer?.visibility = View.VISIBLE
        searchBtn?.requestFocus()
    }

    private fun onBoundaryCallbackZeroItems() {
        progressBar?.visibility = View.GONE
        // INVISIBLE keeps the grid's layout space. Because the container is not VISIBLE,
        // topItemKeyListener swallows DPAD_DOWN, so focus cannot move into the empty grid.
        fragmentContainer?.visibility = View.INVISIBLE

        noVodsView?.visibility = View.VISIBLE

        // Focus moves to the search button only when the top bar does not already hold it.
        if (topViewsContainer?.hasFocus() == false) {
            searchBtn?.requestFocus()
        }
    }

    /**
     * Set on every grid card through the presenter. It consumes arrow key releases and blocks
     * moves past the grid's edges. Returning false lets the grid's own navigation move the
     * selection.
     */
    var vodItemKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // The !! throws if an arrow event arrives without a KeyEvent.
                if (KeyEvent.ACTION_UP == event!!.action) {
                    return true
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                    // Positions below NUM_COLUMS are the first row, so Up from there jumps to the
                    // top bar instead of leaving the grid.
                    if (gridFragment!!.getCurrentPosition() < StbMoviesVerticalGridFragment.NUM_COLUMS) {
                        topViewsContainer?.requestFocus()
                        return true
                    }
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    SPlog.d("Left", " gridFragment!!.getCurrentPosition() " + gridFragment!!.getCurrentPosition() + " / " + (gridFragment!!.getCurrentPosition().toFloat() % NUM_COLUMS))
                    // With n columns, positions 0, n, 2n and so on are in the left column. Their
                    // remainder is 0, so Left is consumed there.
                    if (gridFragment!!.getCurrentPosition().toFloat() % NUM_COLUMS == 0f) return true
                }

                if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Right is consumed only on the adapter's last item, so it does not wrap or
                    // leave the grid.
                    if (gridFragment!!.getCurrentPosition() == gridFragment!!.adapter.size() - 1) return true
                }
            }
            return false
        }
    }
    /**
     * Shared by the search and back buttons. Up on key press opens the navigation bar. Up on key
     * release falls through and returns false.
     */
    private val topItemKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (event!!.action == KeyEvent.ACTION_DOWN && v!!.hasFocus()) {
                    router?.showNavigationBar()
                    return true
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                // Down is passed on only while the results container is VISIBLE. It is consumed
                // otherwise, for both press and release.
                if (fragmentContainer?.visibility == View.VISIBLE) {
                    return false
                } else return true
            }

            // Right is consumed only on the search button. On the back button it is passed on.
            if (v?.id == searchBtn?.id && keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                return true
            }
            return false
        }
    }

    private val moviesBackListener: View.OnClickListener = View.OnClickListener {
        // Clears the stored search text first, so the next visit starts with an empty search. A
        // null or unmatched previous state defaults to the main page. The stack is popped later,
        // by the global state listener, when the state changes.
        viewModel.model.searchStr = ""
        val previousState = viewModel.model.previousGlobalVodState

        when (previousState) {
            NavigationItems.MOVIE_MAIN -> viewModel.moveOnMoviesMainPage()
            NavigationItems.MOVIE_CATEGORY_CONTENT -> viewModel.moveOnMoviesCategoryContent()
            NavigationItems.MOVIE_LIST -> viewModel.moveOnMovieList()
            else -> viewModel.moveOnMoviesMainPage()
        }
    }

    // Back first moves focus to the back button, then opens the navigation bar
    private val onHandlerKeyByConstraintLayout: HandlerKeyByConstraintLayout.OnDispatchKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN)
                    // The press is consumed, so only the release acts on Back. Keys other than
                    // Back return false and keep normal dispatch.
                    return true
                else if (stbVodBack != null && !stbVodBack!!.hasFocus()) {
                    stbVodBack?.requestFocus()
                } else {
                    router?.showNavigationBar()
                }
                return true
            } else
                return false
        }
    }

    override fun onDestroyView() {
        // Clears the view model's boundary listeners through setBoundaryListeners and empties the
        // adapter before the base class tears down the view.
        viewModel.setBoundaryListeners(null, null)
        pagingMoviesAdapter?.submitList(null)
        super.onDestroyView()
    }

}
