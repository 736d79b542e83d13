/*
 * Shows the movies of the selected subcategory as a paged vertical grid for a set-top box, with a
 * top menu holding back and search buttons and a message view for empty results. onViewCreated
 * wires everything together. The view model's boundary callbacks switch the screen between
 * progress, grid and empty message. A LiveData of PagedList feeds the paging adapter. A
 * global-state listener turns model state changes into router moves while pushing or popping the
 * view model's stack of previous states. D-pad listeners keep focus inside the grid's edges and
 * send it up to the search button and then to the navigation bar.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies

import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.Presenter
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
import com.tordanor.android.vod_core.movies.entity.showedName
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesArrayPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesGridItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesVerticalGridFragment
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl

/**
 * Injection, view model creation and view wiring happen in onCreate and onViewCreated.
 * onDestroyView detaches the boundary callbacks and empties the adapter, so the callbacks no
 * longer touch views that are gone.
 */
class StbMoviesListFragment : StbBaseMvvmFragment<StbMoviesViewModel>() {

    private lateinit var progressBar: ProgressBar
    private lateinit var noVodsView: TextView
    private lateinit var stbVodBack: AppCompatImageButton
    /**
     * Built by buildTopMenuContainer in onViewCreated and added into the category placeholder of
     * the layout; its focus state decides whether the empty-result callback moves focus to the
     * search button.
     */
    internal lateinit var topMenuContainer: ConstraintLayout
    private var stbPageName: AppCompatTextView? = null
    private var searchText: TextView? = null
    private var backIcon: Drawable? = null

    private lateinit var searchViewBtn: AppCompatImageButton
    /**
     * Holds the grid fragment and is the view that receives focus for the grid; its visibility
     * also tells the top-item key listener whether Down may leave the top menu.
     */
    private var fragmentContainer: FrameLayout? = null

    private lateinit var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener

    var gridFragment: StbMoviesVerticalGridFragment? = null
    private var pagingMoviesAdapter: StbMoviesArrayPagingAdapter<StbMoviesGridItemPresenter>? = null

    private var categoryItemPainter: ViewsFabric.BaseStbViewPainter? = null

    /**
     * Divisor of the screen height for a grid item's height: on a 1080-pixel-tall screen each item
     * is 1080 / 4 = 270 pixels.
     */
    private val GRID_ROW_COUNT = 4
    /**
     * Only used to size the presenter's holder pool: two rows more than the visible five.
     */
    private val GRID_ROW_VISIBLE_COUNT = 5

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.MOVIE_LIST

    override fun provideViewModel(): StbMoviesViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbMoviesViewModel::class.java)
    }

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            // Reads the previous state first and then pops it, so each call consumes one stack
            // entry.
            override fun getPreviousNavItemFromFeatureStack(): NavigationItems? {
                val previousItem = viewModel.model.previousGlobalVodState
                viewModel.removeLastStateItemFromStack()
                return previousItem
            }

            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Injection runs before super.onCreate, so injected fields such as viewModelFactory are
     * already set when the base class's onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val vodComponent = (activity?.application as AppTordanor)
                .getSubComponents()
                .vodComponent as VodSubcomponent
        val vodSubcomponent = vodComponent.provideStbComponent() as StbVodFragmentSubcomponent
        vodSubcomponent.inject(this)
        super.onCreate(savedInstanceState)
    }

    override fun provideLayoutId(): Int = R.layout.stb_vod_fragment

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registers the boundary lambdas before the data source is invalidated or linked below, so
        // the first load can already report items or an empty result.
        viewModel.setBoundaryListeners(onBoundaryLambda, onBoundaryZeroLambda)

        (view as HandlerKeyByConstraintLayout).setGlobalDispatchKeyListener(onHandlerKeyByConstraintLayout)

        viewModel.initMainData()
        // Marks the model as showing the list; this happens before the global-state listener is
        // set at the end of this method.
        viewModel.setGlobalState(MoviesModel.GlobalMoviesModelState.LIST)

        progressBar = view.findViewById(R.id.stb_vod_progress_bar)
        stbPageName = view.findViewById(R.id.stb_vod_page_name)
        viewModel.model.selectedSubCategory?.let {
            stbPageName?.text = it.showedName(
                    allCategoryCaption = context?.getString(R.string.all_category_caption),
                    lastAddedCaption = context?.getString(R.string.last_added_caption))
        }

        // Data is kept only when returning from search, preview or player with a still attached list
        var isFilterFlowNeedToBeStopped = true
        // A null linked LiveData or a null value also counts as not detached and keeps the data.
        // Any other previous screen, or a detached list, shows the progress bar and invalidates
        // the data source, which forces a fresh load.
        val previousNavigationItemStack = router?.getPreviousNavItem()
        if (previousNavigationItemStack == NavigationItems.MOVIE_SEARCH
                || previousNavigationItemStack == NavigationItems.MOVIE_PREVIEW
                || previousNavigationItemStack == NavigationItems.MOVIE_PLAYER) {
            val linkedData = viewModel.linkMovieListLiveData()
            if (linkedData?.value?.isDetached() != true) {
                isFilterFlowNeedToBeStopped = false
            }
        }
        if (isFilterFlowNeedToBeStopped) {
            progressBar.visibility = View.VISIBLE
            viewModel.invalidateDataSource()
        }

        val mainContainer = view.findViewById<ConstraintLayout>(R.id.stb_vod_list_main_container)

        topMenuContainer = buildTopMenuContainer()

        stbVodBack = view.findViewById(R.id.stb_movie_list_back_button)
        stbVodBack.setOnClickListener(moviesListBackListener)
        stbVodBack.setOnKeyListener(topItemKeyListener)
        // The drawable is only loaded here; context!! throws if the fragment is not attached.
        backIcon = context!!.getDrawable(R.drawable.tv_ic_chevron_left_for_vod_selector)

        noVodsView = view.findViewById(R.id.stb_vod_no_vods_view)

        categoryItemPainter = viewFabric.stbBaseViewPainter

        searchViewBtn = view.findViewById(R.id.stb_vod_top_menu_search_btn)
        itemPainter = viewFabric.stbBaseViewPainter
        setUpSearch()

        // setUpVodGridView needs fragmentContainer in place, because its observer requests focus
        // on it after restoring a selection.
        fragmentContainer = buildFragmentContainer(context!!)

        setUpVodGridView()

        val categoryPlaceHolder = mainContainer?.findViewById<ConstraintLayout>(R.id.stb_vod_category_place_holder)
        categoryPlaceHolder?.addView(topMenuContainer)
        mainContainer?.addView(fragmentContainer)

        // PREVIEW and SEARCH push this screen's navigation item, so returning from them comes back
        // to the list. MAIN_PAGE and CATEGORY_CONTENT pop the last stack entry instead. Every
        // handled state clears isGoingAnotherFeature before the router moves, and LIST or any
        // other state is ignored.
        viewModel.setGlobalViewStateListener(
                object : MoviesPresenterImpl.OnChangeGlobalMoviesScreen {
                   override fun onChangeGlobalMoviesScreen(moviesModel: MoviesModel) {
                       when (moviesModel.movieGlobalState) {
                           is MoviesModel.GlobalMoviesModelState.PREVIEW -> {
                               isGoingAnotherFeature = false
                                viewModel.addPreviousGlobalVodState(getFragmentNavigationItemIdentification())
                               router?.moveTo(NavigationItems.MOVIE_PREVIEW, false)
                           }
                           MoviesModel.GlobalMoviesModelState.SEARCH -> {
                               isGoingAnotherFeature = false
                                viewModel.addPreviousGlobalVodState(getFragmentNavigationItemIdentification())
                               router?.moveTo(NavigationItems.MOVIE_SEARCH, false)
                           }
                           MoviesModel.GlobalMoviesModelState.MAIN_PAGE -> {
                               isGoingAnotherFeature = false
                                viewModel.removeLastStateItemFromStack()
                               router?.moveTo(NavigationItems.MOVIE_MAIN, false)
                           }
                           MoviesModel.GlobalMoviesModelState.CATEGORY_CONTENT -> {
                               isGoingAnotherFeature = false
                                viewModel.removeLastStateItemFromStack()
                               router?.moveTo(NavigationItems.MOVIE_CATEGORY_CONTENT, false)
                           }
                           else -> {
                           }
                       }
                   }
               })
    }

    /**
     * The adapter must exist before the grid fragment is built, because pagingMoviesAdapter!! is
     * passed to it. The third argument uses the same screen height / GRID_ROW_COUNT as the item
     * height in createPagingAdapter.
     */
    private fun setUpVodGridView() {
        createPagingAdapter()
        val dm = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(dm)
        gridFragment = buildVerticalGridFragment(pagingMoviesAdapter!!,
                StbMoviesVerticalGridFragment.NUM_COLUMS * 2, dm.heightPixels / GRID_ROW_COUNT,
                StbMoviesVerticalGridFragment.NUM_COLUMS * 7)

        gridFragment!!.setViewModel(viewModel)

        val listLiveData = viewModel.linkMovieListLiveData()
        // On every new PagedList the list is resubmitted and the grid reattached. If the model
        // still holds a selected movie, the grid jumps to its position; -1 means the movie is not
        // in the current list, and then the selection is left alone.
        listLiveData?.observe(viewLifecycleOwner, Observer<PagedList<Movie>> { list ->
            pagingMoviesAdapter!!.submitList(list)
            pagingMoviesAdapter?.attachGridView(gridFragment?.verticalGridView)
            if (viewModel.model.selectedMovie != null) {
                val requestedPosition = pagingMoviesAdapter!!.getItemPositioon(viewModel.model.selectedMovie!!)
                if (requestedPosition != -1) {
                    gridFragment?.setSelectedPosition(requestedPosition)
                    // Focus moves into the grid only when the navigation bar does not hold it, so
                    // a restored selection never steals focus from the bar.
                    if (router?.isNavBarFocused() != true) fragmentContainer?.requestFocus()
                }
            }
        })
    }

    override fun onResume() {
        super.onResume()
        if (router?.isNavBarFocused() != true) fragmentContainer?.requestFocus()
    }

    /**
     * Runs when the paged source reports its first item: it hides the progress bar and the empty
     * message and shows the grid. The item itself is not used.
     */
    private fun onBoundaryCallbAck(itemAtFront: Movie) {
        progressBar.visibility = View.GONE
        noVodsView.visibility = View.GONE
        fragmentContainer?.visibility = View.VISIBLE
    }

    /**
     * The grid is made INVISIBLE rather than GONE, which also blocks Down from the top menu
     * through topItemKeyListener. A null or empty searchStr shows the no-content text and icon;
     * otherwise the no-results text and search icon are shown.
     */
    private fun onBoundaryCallbackZeroItems() {
        progressBar.visibility = View.GONE
        fragmentContainer?.visibility = View.INVISIBLE
        val constraintDrawable: Drawable?
        if (viewModel.model.searchStr.isNullOrEmpty()) {
            noVodsView.text = getString(R.string.no_content)
            constraintDrawable = context?.getDrawable(R.drawable.ic_icon_ndvr_no_content)
            noVodsView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, constraintDrawable, null, null)
        } else {
            noVodsView.text = getString(R.string.no_results)
            constraintDrawable = context?.getDrawable(R.drawable.ic_icon_search_no_content)
            noVodsView.setCompoundDrawablesRelativeWithIntrinsicBounds(null, constraintDrawable, null, null)
        }
        noVodsView.visibility = View.VISIBLE

        // Moves focus to the search button only if neither the navigation bar nor the top menu
        // already has it, so a user on those controls is not moved.
        if (router?.isNavBarFocused() != true && !topMenuContainer.hasFocus()) searchViewBtn.requestFocus()
    }

    private val onBoundaryLambda: (item: Movie) -> Unit = { onBoundaryCallbAck(it) }

    private val onBoundaryZeroLambda: () -> Unit = { onBoundaryCallbackZeroItems() }

    private fun setUpSearch() {
        searchViewBtn.setOnKeyListener(topItemKeyListener)
        searchViewBtn.setOnClickListener(searchBtnClickListener)

        setUpBigKeyboardListener()
    }

    private fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            // An empty submission only hides the keyboard. A non-empty one stores the query and
            // asks the view model to move to search.
            override fun onBigKeyboardSubmit(string: String) {
                if (string.isNotEmpty()) {
                    SPlog.d("Search", " Search: $string")
                    viewModel.switchSearch(string)
                    viewModel.moveOnMoviesSearch()
                }

                keyboardControl?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                keyboardControl?.hideKeyboard()
            }
        }
    }

    /**
     * Only ACTION_DOWN of the four arrows is handled; their ACTION_UP is consumed. Returning false
     * lets the grid move focus normally.
     */
    var vodItemKeyListener: View.OnKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (KeyEvent.ACTION_UP == event.action) {
                return@OnKeyListener true
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                // currentPosition below NUM_COLUMS means the item is in the first row, so Up goes
                // to the search button instead of leaving the grid.
                if (gridFragment!!.getCurrentPosition() < StbMoviesVerticalGridFragment.NUM_COLUMS) {
                    searchViewBtn.requestFocus()
                    return@OnKeyListener true
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                SPlog.d("Left", " gridFragment!!.getCurrentPosition() " + gridFragment!!.getCurrentPosition() + " / " + gridFragment!!.getCurrentPosition().toFloat() % StbMoviesVerticalGridFragment.NUM_COLUMS)
                // A position divisible by NUM_COLUMS is in the first column; for example, with
                // NUM_COLUMS 6, position 12 gives 12 % 6 = 0 and Left is consumed, so focus stays
                // in the grid.
                if (gridFragment!!.getCurrentPosition().toFloat() % StbMoviesVerticalGridFragment.NUM_COLUMS == 0f) {
                    return@OnKeyListener true
                }
            }

            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                // Right is consumed on the last item (size - 1), so focus cannot leave past the
                // end of a partly filled final row.
                if (gridFragment!!.getCurrentPosition() == gridFragment!!.adapter.size() - 1) {
                    return@OnKeyListener true
                }
            }
        }
        false
    }

    /**
     * Shared by the back and search buttons. Up on a focused button opens the navigation bar, and
     * Down is swallowed while the grid container is not visible, for example after an empty
     * result.
     */
    private val topItemKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
            if (v.hasFocus()) {
                router?.showNavigationBar()
                return@OnKeyListener true
            }
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (fragmentContainer?.visibility != View.VISIBLE) {
                return@OnKeyListener true
            }
        }
        false
    }

    private var searchBtnClickListener = View.OnClickListener {
        // The keyboard opens prefilled with the current query, or empty when there is none, and
        // reports back through onBigKeyboardListener.
        keyboardControl?.showKeyboard(onBigKeyboardListener, viewModel.model.searchStr ?: "",
                CustomKeyboard.KeyBoardStyle.NORMAL, true, context?.getString(R.string.search_header)
                ?: "", false)
    }

    private val moviesListBackListener = View.OnClickListener {
        // Chooses the screen to return to from the previous state on the view model's stack;
        // anything other than category content, including null, returns to the main page.
        when (viewModel.model.previousGlobalVodState) {
            NavigationItems.MOVIE_MAIN -> viewModel.moveOnMoviesMainPage()
            NavigationItems.MOVIE_CATEGORY_CONTENT -> viewModel.moveOnMoviesCategoryContent()
            else -> viewModel.moveOnMoviesMainPage()
        }
    }

    // Back key outside the top menu moves focus to the search button instead of leaving the screen
    private val onHandlerKeyByConstraintLayout = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            // Both the press and the release are consumed, and focus moves on the release. Back
            // pressed on the search or back button is passed on unchanged.
            if (event.keyCode == KeyEvent.KEYCODE_BACK && !searchViewBtn.hasFocus() && !stbVodBack.hasFocus()) {
                if (event.action == KeyEvent.ACTION_DOWN) return true

                searchViewBtn.requestFocus()
                return true
            }
            return false
        }
    }

    private fun changeTopMenuContainerViesVisibility(isStart: Boolean) {
    }

    private fun createPagingAdapter() {
        // Item height is the display height divided by GRID_ROW_COUNT; if the display is null,
        // size stays 0 and the height is 0.
        val display = activity?.windowManager?.defaultDisplay
        val size = Point()
        display?.getSize(size)
        val itemhieght = size.y / GRID_ROW_COUNT

        val gridItemPresenter = StbMoviesGridItemPresenter(vodItemKeyListener,
                itemPainter,
                itemhieght
        )
        // Pool size is NUM_COLUMS times seven rows, which is GRID_ROW_VISIBLE_COUNT plus two.
        gridItemPresenter.expectedHoldersCount = StbMoviesVerticalGridFragment.NUM_COLUMS * (GRID_ROW_VISIBLE_COUNT + 2)
        // The Movie with id 0 and an empty name is passed as the adapter's second constructor
        // argument.
        pagingMoviesAdapter = StbMoviesArrayPagingAdapter<StbMoviesGridItemPresenter>(gridItemPresenter,
                Movie(0, "", null, isFavorite = false))
    }

    /**
     * Assigned in onViewCreated before setUpVodGridView, which passes it to the grid item
     * presenter; reading it earlier throws.
     */
    private lateinit var itemPainter: ViewsFabric.BaseStbViewPainter

    override fun onDestroyView() {
        // Nulls the boundary callbacks so a late load cannot touch views that no longer exist.
        // Submitting null empties the adapter before the view goes away.
        viewModel.setBoundaryListeners(null, null)
        pagingMoviesAdapter?.submitList(null)
        super.onDestroyView()
    }
}
