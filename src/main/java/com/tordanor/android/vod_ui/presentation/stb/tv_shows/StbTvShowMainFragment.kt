/*
 * Builds the set-top-box TV show main screen: a horizontal row of last-added shows above a paged
 * vertical grid of all shows, plus a search button and text driven by an on-screen keyboard.
 * onViewCreated finds the views and builds both adapters. It registers boundary callbacks with the
 * view model, then reloads data unless the user is returning within the TV show group with both
 * cached lists non-empty, and finally restores the search state and starts observing. The two
 * LiveData observers fill the adapters and restore the previous selection and focus, using the
 * model's last-selected grid id (-1 for the last-added row, 0 for the all-shows grid). Key
 * listeners move focus between the search controls, the row and the grid, collapsing the row
 * whenever the grid takes focus. A submitted search is stored in the view model, the paged list is
 * emptied and the source is invalidated so it reloads with the new string.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageButton
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.TV_SHOW_GROUP
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.buildAllTvShowsFragmentContainer
import com.tordanor.android.vod_ui.presentation.stb.movies.buildVerticalGridFragment
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowLastAddedAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowSingleRowGridPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsArrayPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsGridItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsVerticalGridFragment
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl

/**
 * Screen for the TV_SHOW navigation item; navigation to preview or player happens only through the
 * global state listener set in onViewCreated.
 */
class StbTvShowMainFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {

    /**
     * Argument key whose value becomes prevNavItem; it is read as a serialized NavigationItems.
     */
    private val PREVIOUS_NAVIGATION_ITEM = "PREVIOUS_NAVIGATION_ITEM"
    val WINDOW_ALIGMENT_PERCENT = 36f

    /**
     * Scoped to this fragment through ViewModelProvider(this, ...), so the view model lives as
     * long as this fragment instance rather than the activity.
     */
    override fun provideViewModel(): StbTvShowViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbTvShowViewModel::class.java)
    }

    override fun provideLayoutId(): Int = R.layout.stb_tv_show_main_fragment

    /**
     * Registers the manager with the router so that onMaintenanceFinished can rebuild the data.
     * onViewCreated returns early while maintenance is in progress and skips startObserve.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun onMaintenanceFinished() {
                // Returning from a screen in TV_SHOW_GROUP with both lists non-empty keeps the
                // current selection. Otherwise the selection is cleared and the grid id reset to
                // -1. Both paths reload the last-added list, invalidate the paged source and start
                // observing.
                if (TV_SHOW_GROUP.contains(router?.getPreviousNavItem())
                    && viewModel.allTvShowsPagedList?.value?.isNullOrEmpty() == false
                    && viewModel.linkLastAddedTvShows().value?.isNullOrEmpty() == false
                ) {
                    viewModel.getLastAddedTvShows()
                    viewModel.invalidateAllTvShowsSource(true)
                    setUpSearchState()
                    startObserve()
                    return
                } else {
                    viewModel.clearSelectedTvShow()
                    viewModel.setLastSelectedGridId(-1)
                    viewModel.getLastAddedTvShows()
                    viewModel.invalidateAllTvShowsSource(true)
                    setUpSearchState()
                    startObserve()
                }
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.TV_SHOW

    /**
     * Injection runs before super.onCreate so that injected fields such as viewModelFactory, used
     * by provideViewModel, are set before any base-class lifecycle code runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor)
            .subComponents.vodComponent as VodSubcomponent)
            .provideStbComponent() as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    private var fragmentContainer: FrameLayout? = null
    private var lastAddedTvShowContainer: ConstraintLayout? = null
    private var allTvShowsContainer: ConstraintLayout? = null
    private var noTvShowView: AppCompatTextView? = null
    private var allTvShowsHeader: AppCompatTextView? = null
    /**
     * Horizontal row of last-added shows; its selected position is restored when the last-selected
     * grid id is -1.
     */
    private var lastAddedTvShowGrid: StbTVShowSingleRowLayout<TvShow>? = null
    private var lastAddedTvShowAdapter: StbTvShowLastAddedAdapter? = null
    private var pagingTvShowAdapter: StbTvShowsArrayPagingAdapter<StbTvShowsGridItemPresenter>? = null
    private lateinit var itemPainter: ViewsFabric.BaseStbViewPainter
    /**
     * Vertical grid of all shows, created in setUpAllTvShowsGrid. The key listeners dereference it
     * with !!, so it must exist before any grid item can receive a key.
     */
    var gridFragment: StbTvShowsVerticalGridFragment? = null
    private var progressBarView: ProgressBar? = null
    private lateinit var searchViewBtn: AppCompatImageButton
    private lateinit var searchText: TextView
    /**
     * Navigation item passed in the arguments; setUpSearchState keeps a non-empty search only when
     * this is TV_SHOW_PREVIEW.
     */
    var prevNavItem: NavigationItems? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        (view as ViewGroup).layoutTransition.enableTransitionType(LayoutTransition.CHANGING)

        if (arguments != null) {
            prevNavItem =
                arguments?.getSerializable(PREVIOUS_NAVIGATION_ITEM) as NavigationItems
        }

        // The MAIN state and the boundary callbacks are set before initMainData, so the paged
        // source can already report its first item or an empty result to this fragment.
        viewModel.setGlobalViewState(TvShowModel.GlobalTvShowModelState.MAIN)
        viewModel.setAllTvShowsBoundaryListeners(onBoundaryLambda, onBoundaryZeroLambda)

        viewModel.initMainData()

        progressBarView = view.findViewById(R.id.stb_tv_shows_progress_bar)
        itemPainter = viewFabric.getStbBaseViewPainter()
        allTvShowsHeader = view.findViewById(R.id.all_tv_shows_header)
        noTvShowView = view.findViewById(R.id.stb_no_tv_shows_view)
        allTvShowsContainer = view.findViewById(R.id.stb_all_tv_shows_container)
        lastAddedTvShowGrid = view.findViewById(R.id.stb_last_added_tv_shows_grid)
        lastAddedTvShowContainer = view.findViewById(R.id.stb_last_added_tv_shows_container)

        searchViewBtn = view.findViewById(R.id.stb_tv_shows_top_menu_search_btn)
        searchViewBtn.setOnKeyListener(categoryKeyListener)
        searchText = view.findViewById(R.id.stb_tv_shows_top_menu_search_text)
        searchText.setOnKeyListener(categoryKeyListener)
        viewFabric.getStbBaseViewPainter().paintTextColorFocusInButtonsUnfocusSecondary(searchText)

        // fragmentContainer is the view that regains focus when the grid selection is restored.
        // categoryKeyListener also checks its visibility before letting DPAD_DOWN through.
        fragmentContainer = buildAllTvShowsFragmentContainer(context!!)
        allTvShowsContainer?.addView(fragmentContainer)

        // The spinner stays visible until a list arrives or a boundary callback hides it.
        progressBarView?.visibility = View.VISIBLE

        // Both adapters must exist before startObserve, because its observers dereference them
        // with !!.
        setUpLastAddedTvShowsGrid()
        setUpAllTvShowsGrid()

        setUpBigKeyboardListener()
        searchViewBtn.setOnClickListener(searchBtnClickListener)
        // Marks the search text as selected while the button has focus, so both are highlighted
        // together.
        searchViewBtn.setOnFocusChangeListener(View.OnFocusChangeListener { v, hasFocus ->
            searchText.setSelected(hasFocus)
        })
        searchText.setOnClickListener(searchBtnClickListener)

        // The view model reports global state changes here. Only PREVIEW and PLAYER move the
        // router; every other state leaves this screen in place.
        viewModel.setGlobalViewStateListener(object : TvShowPresenterImpl.OnChangeGlobalTvShowScreen {
            override fun onChangeGlobalTvShowScreen(model: TvShowModel) {
                if (model.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PREVIEW) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.TV_SHOW_PREVIEW, false)
                }
                if (model.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PLAYER) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.TV_SHOW_PLAYER, false)
                }
            }
        })

        // During maintenance the method stops here, without the search state or observers, and
        // onMaintenanceFinished does the reload later.
        if (router?.isMaintenanceInProgress() == false) {
            // The empty branch keeps the cached lists and selection on a return within the TV show
            // group; the observers then restore selection and focus from the model.
            if (TV_SHOW_GROUP.contains(router?.getPreviousNavItem())
                && viewModel.allTvShowsPagedList?.value?.isNullOrEmpty() == false
                && viewModel.linkLastAddedTvShows().value?.isNullOrEmpty() == false
            ) {
            } else {
                viewModel.clearSelectedTvShow()
                viewModel.setLastSelectedGridId(-1)
                viewModel.getLastAddedTvShows()
                viewModel.invalidateAllTvShowsSource(true)
            }
        } else {
            return
        }

        // Runs after any reload request so that the row visibility and the search button icon
        // match the stored search string before the observers fire.
        setUpSearchState()
        startObserve()
    }

    /**
     * Picks one of three cases from the stored search string. An empty string shows the plain
     * search UI. A non-empty string after coming back from preview, for example "abc", is shown
     * again. A non-empty string after any other screen is cleared and the grid reloads.
     */
    private fun setUpSearchState() {
        val searchString = viewModel.tvSHowModel.getTvShowSearchString()
        if (searchString.isEmpty()) {
            // not search
            setUpSearchEmpty()
        } else if (prevNavItem != NavigationItems.TV_SHOW_PREVIEW) {
            // it was search
            clearSearch()
        } else {
            // it was search
            setUpSearchNotEmpty(searchString)
        }
    }

    /**
     * Both observers are bound to viewLifecycleOwner and stop delivering when the view is
     * destroyed.
     */
    private fun startObserve() {
        viewModel.linkLastAddedTvShows().observe(viewLifecycleOwner, Observer { newList ->
            progressBarView?.visibility = View.GONE
            // The row is shown only when it has items and no search is active; a search always
            // collapses it.
            if (!newList.isNullOrEmpty() && viewModel.tvSHowModel.getTvShowSearchString().isEmpty())
                setupLastAddedTvShowContainerVisibility(true)
            else
                setupLastAddedTvShowContainerVisibility(false)

            lastAddedTvShowAdapter!!.setItems(newList, null)

            // A grid id of -1 means the last selection was in this row. The stored item's position
            // is restored there, and the row takes focus unless the router reports the nav bar as
            // focused; a null result counts as not focused.
            if (viewModel.tvSHowModel.selectedTvShowItem != null
                && viewModel.tvSHowModel.lastSelectedGridId == -1
            ) {
                val selectedPosition = lastAddedTvShowAdapter!!
                    .getItemPosition(viewModel.tvSHowModel.selectedTvShowItem)
                if (selectedPosition != RecyclerView.NO_POSITION) {
                    lastAddedTvShowGrid?.listRowPresenter?.singleRowHorizontalGrid
                        ?.setSelectedPosition(selectedPosition)

                    val isNavBarFocused = router?.isNavBarFocused()
                    if (isNavBarFocused == null || !isNavBarFocused) {
                        lastAddedTvShowGrid?.requestFocus()
                    }
                }
            } else {

                // This branch also runs when the selection belongs to the grid (id 0). It focuses
                // the row only when nothing is selected, then always resets the row to its first
                // item.
                if (viewModel.tvSHowModel.selectedTvShowItem == null
                    && !newList.isNullOrEmpty()
                ) {
                    val isNavBarFocused = router?.isNavBarFocused()
                    if (isNavBarFocused == null || !isNavBarFocused) {
                        lastAddedTvShowGrid?.requestFocus()
                    }
                }

                // Reset the row selection to the first item
                lastAddedTvShowGrid?.listRowPresenter?.singleRowHorizontalGrid
                    ?.setSelectedPosition(0)
            }

        })

        // getAllTvShowsPagedList may return null, in which case no grid observer is attached.
        viewModel.allTvShowsPagedList?.observe(
            viewLifecycleOwner,
            Observer { newList ->
                if (!newList.isNullOrEmpty()) {
                    progressBarView?.visibility = View.GONE
                    if (viewModel.tvSHowModel.getTvShowSearchString().isEmpty())
                        allTvShowsHeader?.visibility = View.VISIBLE
                }
                pagingTvShowAdapter!!.submitList(newList)

                // A grid id of 0 means the last selection was in the grid. The row is collapsed,
                // the grid selection is restored, and the container takes focus unless the nav bar
                // holds it.
                if (viewModel.tvSHowModel.selectedTvShowItem != null
                    && viewModel.tvSHowModel.lastSelectedGridId == 0
                ) {
                    val selectedPosition = pagingTvShowAdapter!!
                        .getItemPositioon(viewModel.tvSHowModel.selectedTvShowItem)
                    if (selectedPosition != RecyclerView.NO_POSITION) {
                        setupLastAddedTvShowContainerVisibility(false)

                        gridFragment?.setSelectedPosition(selectedPosition)
                        val isNavBarFocused = router?.isNavBarFocused()
                        if (isNavBarFocused == null || !isNavBarFocused)
                            fragmentContainer?.requestFocus()

                    }
                }
            })
    }

    /**
     * The row presenter receives the play, preview and key listeners, so every card in the row
     * shares the handlers defined below.
     */
    private fun setUpLastAddedTvShowsGrid() {
        lastAddedTvShowAdapter =
            StbTvShowLastAddedAdapter(
                StbTvShowSingleRowGridPresenter(
                    viewFabric.getStbBaseViewPainter(),
                    true, playButtonOnClickListener, previewButtonOnClickListener, lastAddedKeyListener
                )
            )
        lastAddedTvShowGrid?.setupRows(
            lastAddedTvShowAdapter!!,
            0, resources.getDimension(R.dimen.stb_90px_dp).toInt(), 0, 0, 4, false, false
        )
        lastAddedTvShowGrid?.listRowPresenter
            ?.setListRowItemViewClickedListener(lastAddedItemViewClickedListener)
    }


    /**
     * The paged adapter must be built before buildVerticalGridFragment receives it. The grid
     * fragment and the adapter then get references to the view model and to this fragment.
     */
    private fun setUpAllTvShowsGrid() {
        createPagingAdapter()

        gridFragment = buildVerticalGridFragment(pagingTvShowAdapter!!)
        gridFragment!!.setViewModel(viewModel)
        pagingTvShowAdapter?.stbTvShowsFragment = this
    }

    /**
     * Card height fits four columns, with two row paddings and three column gaps, at a 16:9 ratio.
     * For example, if the screen is 1920 px wide and the dimensions resolve to 90 and 20 px: (1920
     * - 180 - 60) / 4 = 420, then 420 * 9 / 16 = 236 with integer division.
     */
    private fun createPagingAdapter() {
        val display =
            ((context?.getSystemService(Context.WINDOW_SERVICE)) as WindowManager).defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x
        val rowPadding = requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp) * 2
        val columnsPadding = requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp) * 3
        val cardHeight = (width - rowPadding - columnsPadding) / 4 * 9 / 16

        pagingTvShowAdapter = StbTvShowsArrayPagingAdapter(
            StbTvShowsGridItemPresenter(
                tvShowItemKeyListener,
                itemPainter,
                cardHeight
            ), TvShow(name = "", id = 0)
        )
    }

    /**
     * Handles UP, LEFT and RIGHT on grid cards and consumes their ACTION_UP half. UP from the
     * first row (position below NUM_COLUMS) shows and focuses the last-added row when there is no
     * search, otherwise it focuses the search button. LEFT is consumed at the first column
     * (position 0, NUM_COLUMS, 2 * NUM_COLUMS and so on), and RIGHT is consumed on the last item,
     * so focus never leaves the grid sideways. All other keys return false.
     */
    var tvShowItemKeyListener: View.OnKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP
            || keyCode == KeyEvent.KEYCODE_DPAD_LEFT
            || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
        ) {
            if (KeyEvent.ACTION_UP == event.action) {
                return@OnKeyListener true
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP
                && gridFragment!!.getCurrentPosition() < StbTvShowsVerticalGridFragment.NUM_COLUMS
            ) {
                if (searchText.text.isNullOrEmpty()) {
                    startAnimation()
                    setupLastAddedTvShowContainerVisibility(true)
                    lastAddedTvShowGrid?.requestFocus()
                } else {
                    searchViewBtn.requestFocus()
                }
                return@OnKeyListener true
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                SPlog.d(
                    "Left",
                    " gridFragment!!.getCurrentPosition() ${gridFragment!!.getCurrentPosition()} / ${gridFragment!!.getCurrentPosition()
                        .toFloat() % StbTvShowsVerticalGridFragment.NUM_COLUMS}"
                )
                if (gridFragment!!.getCurrentPosition().toFloat() % StbTvShowsVerticalGridFragment.NUM_COLUMS == 0f) {
                    return@OnKeyListener true
                }
            } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT
                && gridFragment!!.getCurrentPosition() == gridFragment!!.getAdapter().size() - 1
            ) {
                return@OnKeyListener true
            }
        }
        false
    }

    /**
     * Clicking a row card marks it as selected with grid id -1. The view model is asked to open
     * the preview only if it then reports a selected item; the global state listener performs the
     * navigation.
     */
    private val lastAddedItemViewClickedListener: BaseOnItemViewClickedListener<Any> =
        BaseOnItemViewClickedListener { itemViewHolder, item, rowViewHolder, row ->
            SPlog.d(
                "StbVodPlayerFr",
                "vodsItemViewClickedListener $item"
            )
            viewModel.switchSelectedTvShow(item as TvShow)
            viewModel.setLastSelectedGridId(-1)
            val selectedTvShowItem = viewModel.tvSHowModel.selectedTvShowItem
            if (selectedTvShowItem != null) {
                viewModel.switchSelectedTvShow(selectedTvShowItem)
                viewModel.moveOnTvShowPreview()
            }
        }

    /**
     * DPAD_DOWN is always consumed; on its ACTION_DOWN half the row collapses and the grid view
     * takes focus. For BACK, the ACTION_DOWN half is consumed. On ACTION_UP, if the focused view
     * is the play or preview button of the selected card, focus returns to that card and the key
     * is consumed; otherwise BACK passes on.
     */
    private val lastAddedKeyListener: View.OnKeyListener = View.OnKeyListener { v, keyCode, event ->
        if (event.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                startAnimation()
                setupLastAddedTvShowContainerVisibility(false)
                gridFragment?.getView()?.requestFocus()
            }
            return@OnKeyListener true
        } else if (event.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_DOWN) {
                return@OnKeyListener true
            }

            val prevViewHolder: StbTvShowSingleRowGridPresenter.ViewHolder?
            val selectedPosition = lastAddedTvShowGrid?.listRowPresenter?.singleRowHorizontalGrid?.getSelectedPosition() ?: -1
            if (selectedPosition != -1) {
                prevViewHolder =
                    lastAddedTvShowGrid?.listRowPresenter?.viewHolder
                        ?.getItemViewHolder(selectedPosition) as? StbTvShowSingleRowGridPresenter.ViewHolder

                if (v != null
                    && (v.id == prevViewHolder?.playButton?.id
                            || v.id == prevViewHolder?.previewButton?.id)
                ) {
                    prevViewHolder?.view?.requestFocus()
                    return@OnKeyListener true
                }
            }
        }
        false
    }
    
    /**
     * Resets the grid id to -1 so that returning from the player restores the selection in the
     * row; moveOnTvShowPlayer leads to navigation through the global state listener.
     */
    private val playButtonOnClickListener: View.OnClickListener = View.OnClickListener {
        viewModel.setLastSelectedGridId(-1)
        viewModel.moveOnTvShowPlayer()
    }

    /**
     * Opens the preview for whatever the model holds as selected, and does nothing if no item is
     * selected.
     */
    private val previewButtonOnClickListener: View.OnClickListener = View.OnClickListener {
        viewModel.setLastSelectedGridId(-1)
        val selectedTvShowItem = viewModel.tvSHowModel.selectedTvShowItem
        if (selectedTvShowItem != null) {
            viewModel.switchSelectedTvShow(selectedTvShowItem)
            viewModel.moveOnTvShowPreview()
        }
    }

    /**
     * Invoked by the paged source when it has an item at the front; it hides the empty-state view
     * and makes the grid container visible.
     */
    private val onBoundaryLambda: ((TvShow) -> Unit) =
        { item ->
            onBoundaryCallbAck(item)
            setupAllTvShowContainerVisibility(true)
            SPlog.d("TvShows", "has item: ${item.name}")
        }

    /**
     * Invoked when the paged source has no items. The container becomes INVISIBLE rather than
     * GONE, so it keeps its layout space.
     */
    private val onBoundaryZeroLambda: (() -> Unit) = { ->
        onBoundaryCallbackZeroItems()
        setupAllTvShowContainerVisibility(false)
        SPlog.d("TvShows", "no item: ")
    }

    private fun onBoundaryCallbAck(itemAtFront: TvShow) {
        noTvShowView?.visibility = View.GONE
        progressBarView?.visibility = View.GONE
        if (viewModel.tvSHowModel.getTvShowSearchString().isEmpty())
            allTvShowsHeader?.visibility = View.VISIBLE
    }

    /**
     * Non-empty search text chooses the "no results" message; otherwise the generic "no content"
     * message is shown.
     */
    private fun onBoundaryCallbackZeroItems() {
        progressBarView?.visibility = View.GONE
        if (!searchText.text.isNullOrEmpty()) {
            showNoContent(true)
        } else
            showNoContent(false)
    }

    /**
     * The row uses GONE, so hiding it collapses its space and moves the grid up.
     */
    private fun setupLastAddedTvShowContainerVisibility(isVisible: Boolean) {
        if (isVisible) {
            lastAddedTvShowContainer?.visibility = View.VISIBLE
        } else {
            lastAddedTvShowContainer?.visibility = View.GONE
        }
    }

    private fun setupAllTvShowContainerVisibility(isVisible: Boolean) {
        if (isVisible) {
            allTvShowsContainer?.visibility = View.VISIBLE
        } else {
            allTvShowsContainer?.visibility = View.INVISIBLE
        }
    }

    private fun startAnimation() {
    }

    private lateinit var onBigKeyboardListener: BigKeyboardView.BigKeyboardKeyEventListener

    /**
     * Must run before the search click listener can fire, because onBigKeyboardListener is
     * lateinit and is passed to showKeyboard.
     */
    fun setUpBigKeyboardListener() {
        onBigKeyboardListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            // The UI is updated first, then the string is stored, the old results are dropped and
            // the source is invalidated, so the reload sees the new search string.
            override fun onBigKeyboardSubmit(string: String) {
                if (string.isEmpty()) {
                    SPlog.d("Search", " EMPTY ")
                    setUpSearchEmpty()
                } else {
                    setUpSearchNotEmpty(string)
                    SPlog.d("Search", " Search: $string")
                }

                viewModel.setTvShowSearchString(string)
                // Empties the grid at once, so stale results are not shown while the new source
                // loads.
                pagingTvShowAdapter?.submitList(null)
                viewModel.invalidateAllTvShowsSource()
                searchText.requestFocus()
                keyboardControl?.hideKeyboard()
            }

            override fun onBigKeyboardCancel() {
                keyboardControl?.hideKeyboard()
            }
        }
    }

    /**
     * Restores the non-search layout: the row is shown, the search text is hidden, and the button
     * shows the search icon.
     */
    private fun setUpSearchEmpty() {
        setupLastAddedTvShowContainerVisibility(true)

        searchText.text = ""
        searchText.visibility = View.GONE

        val newImg: Drawable? = context!!.getDrawable(R.drawable.ic_search_button_selector)
        searchViewBtn.setImageDrawable(newImg)
    }

    /**
     * Search layout: the row and header are hidden, the query is shown, and the button icon
     * switches to clear, which searchBtnClickListener uses to decide to clear.
     */
    private fun setUpSearchNotEmpty(searchString: String) {
        setupLastAddedTvShowContainerVisibility(false)

        searchText.text = searchString
        searchText.visibility = View.VISIBLE
        allTvShowsHeader?.visibility = View.GONE

        val newImg: Drawable? = context!!.getDrawable(R.drawable.ic_clear_button_selector)
        searchViewBtn.setImageDrawable(newImg)
    }

    /**
     * A click on the button while text is shown clears the search. A click on the text, or on the
     * button with no text, opens the keyboard prefilled with the stored search string.
     */
    private val searchBtnClickListener = View.OnClickListener { v ->
        val isSearchViewEmpty = searchText.text.isNullOrEmpty()
        if (!isSearchViewEmpty && v.id == searchViewBtn.id) {
            clearSearch()
        } else {
            keyboardControl?.showKeyboard(
                onBigKeyboardListener,
                viewModel.tvSHowModel.getTvShowSearchString() ?: "",
                CustomKeyboard.KeyBoardStyle.NORMAL, true,
                context?.getString(R.string.search_header) ?: "", false
            )
        }
    }

    /**
     * Stores an empty string first, so that the invalidated source reloads the unfiltered list.
     */
    private fun clearSearch() {
        viewModel.setTvShowSearchString("")
        setUpSearchEmpty()
        pagingTvShowAdapter?.submitList(null)
        viewModel.invalidateAllTvShowsSource()
    }

    /**
     * Used by both the search button and the search text. UP on key down opens the navigation bar.
     * DOWN is consumed while fragmentContainer is not visible, whatever the action. RIGHT is
     * always consumed and moves from the button to the text only when the text is visible.
     */
    private val categoryKeyListener: View.OnKeyListener =
        View.OnKeyListener { view: View, keyCode: Int, keyEvent: KeyEvent ->
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                if (keyEvent.action == KeyEvent.ACTION_DOWN
                    && view.hasFocus()
                ) {
                    router?.showNavigationBar()
                    return@OnKeyListener true
                }
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
                if (fragmentContainer?.visibility != View.VISIBLE)
                    return@OnKeyListener true
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                if (keyEvent.action == KeyEvent.ACTION_DOWN) {
                    if (view.getId() == searchViewBtn.id) {
                        if (searchText.visibility == View.VISIBLE) {
                            searchText.requestFocus()
                        }
                    }
                }
                return@OnKeyListener true
            }
            false
        }


    /**
     * Empties the paged adapter before the base class tears the view down.
     */
    override fun onDestroyView() {
        pagingTvShowAdapter?.submitList(null)
        super.onDestroyView()
    }

    /**
     * Sets the message and top icon for the chosen case, then shows the view; onBoundaryCallbAck
     * is what hides it again.
     */
    private fun showNoContent(isSearchNoResult: Boolean) {
        if (isSearchNoResult) {
            noTvShowView?.setText(R.string.no_results)
            noTvShowView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null, context?.getDrawable(R.drawable.ic_icon_search_no_content), null, null
            )
        } else {
            noTvShowView?.setText(R.string.no_content)
            noTvShowView?.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,
                context?.getDrawable(R.drawable.ic_icon_tear_no_content),
                null,
                null
            )
        }
        noTvShowView?.visibility = View.VISIBLE
    }
}
