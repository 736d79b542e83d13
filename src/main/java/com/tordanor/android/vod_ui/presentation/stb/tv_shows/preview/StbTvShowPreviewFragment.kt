/*
 * Drives a TV-box preview screen for TV shows, whose root MotionLayout moves between four
 * constraint states: the show pager, the season row, the episode row and the recommended grid. The
 * pager shows one page per show. When a page settles, changeTvShow reloads that show's seasons or
 * episodes through the view model's paged lists. Paging boundary callbacks record that the data
 * has arrived, in seasonsInvalidated and episodesInvalidated, and switch the play and recommended
 * buttons on or off. Key listeners on the row items call the changeXxxState methods, which
 * re-target the MotionLayout transition and animate it. The fake views and the backstage image
 * stand in for the current pager page while the layout is away from pager_state;
 * setUpBackgroundViews hands the images back and forth.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview

import android.content.Context
import android.graphics.Color
import android.graphics.Point
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.get
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentTransaction
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.Row
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.RoundedFrameLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.vod_core.tv_show.TV_SHOW_RECOMMENDED_PAGE_SIZE
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.buildEpisodeRowGrid
import com.tordanor.android.vod_ui.presentation.stb.movies.buildSeasonsRowGrid
import com.tordanor.android.vod_ui.presentation.stb.movies.details.MarginPageTransformer
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.StbTvShowViewModel
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowEpisodeItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowEpisodePagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowSeasonItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowSeasonsPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsArrayPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsGridItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowsVerticalGridFragment
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl

/**
 * Leaves pager_state only once the current show's paged data has reported a boundary. Each
 * transition is chosen at run time with setTransition before it animates, so the pair of states in
 * the layout file is only a starting point.
 */
class StbTvShowPreviewFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {
    /**
     * Screen height in pixels, filled in onViewCreated from initVariables.
     */
    var windowHeight = 0

    /**
     * Pager page width, which is the screen width minus the left and right pager padding. It is
     * only written to the log.
     */
    private var viewPagerPageWidth = 0

    private var preparingForMainAnim = 0

    /**
     * Views of the season block, bound in initViews; the info block is filled by
     * setupSeasonInfoBlock when a season is clicked or the first season page loads.
     */
    private var seasonPartContainer: ConstraintLayout? = null

    var seasonInfoView: ConstraintLayout? = null
    var seasonInfoTitleView: AppCompatTextView? = null
    var seasonStarsHeaderView: AppCompatTextView? = null
    var seasonStarsView: AppCompatTextView? = null
    var seasonDirectorsHeaderView: AppCompatTextView? = null
    var seasonDirectorsView: AppCompatTextView? = null
    var seasonDescriptionHeaderView: AppCompatTextView? = null
    var seasonDescriptionView: AppCompatTextView? = null

    /**
     * The pager that shows one page per show; its page views are ShowPagerViewHolder instances
     * looked up through its first child, which is cast to a RecyclerView.
     */
    internal var pager: ViewPager2? = null
    internal var backgroundParent: RoundedFrameLayout? = null
    private var backStageImageView: AppCompatImageView? = null
    /**
     * Leanback single-row grid for seasons. setUpSeasonsGridView builds it and moves it into
     * seasonContainer.
     */
    private var rowTvShowSeasonSignleRowLayout: StbTVShowSingleRowLayout<TvShowSeason>? = null
    private var seasonContainer: FrameLayout? = null
    /**
     * Paged adapter feeding the season row; its size() decides whether the season state or the
     * recommended state can be entered.
     */
    private var seasonPagingAdapter: StbTvShowSeasonsPagingAdapter<StbTvShowSeasonItemPresenter>? = null

    internal var episodePartContainer: ConstraintLayout? = null
    private var episodeContainer: LinearLayoutCompat? = null
    var episodeTitleView: AppCompatTextView? = null

    var episodeInfoView: ConstraintLayout? = null
    var episodeInfoTitleView: AppCompatTextView? = null
    var episodeStarsHeaderView: AppCompatTextView? = null
    var episodeStarsView: AppCompatTextView? = null
    var episodeDirectorsHeaderView: AppCompatTextView? = null
    var episodeDirectorsView: AppCompatTextView? = null
    var episodeDescriptionHeaderView: AppCompatTextView? = null
    var episodeDescriptionView: AppCompatTextView? = null
    /**
     * Episode row and its paged adapter; the adapter is cleared on every season switch and
     * refilled by the observer in linkEpisodeGridWithPagedList.
     */
    private var rowTvShowEpisodesSignleRowLayout: StbTVShowSingleRowLayout<TvShowEpisode>? = null
    private var episodePagingAdapter: StbTvShowEpisodePagingAdapter<StbTvShowEpisodeItemPresenter>? = null
    /**
     * Key handling for episode items: BACK and UP go back toward seasons or the pager, DOWN goes
     * toward the recommended grid. Both the down and the up event are consumed, so the default
     * focus search never moves focus out of the row, but the state change runs once, on ACTION_UP.
     */
    private var episodesItemKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK,
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        changeEpisodesStateUP()
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        changeEpisodesStateDOWN()
                    }
                    return true
                }
            }
            return false
        }
    }

    /**
     * Same scheme as the episode listener, for season items: the move runs on ACTION_UP and both
     * events are consumed.
     */
    private var seasonsItemKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            when (keyCode) {
                KeyEvent.KEYCODE_BACK,
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        changeSeasonStateUP()
                    }
                    return true
                }
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        changeSeasonStateDOWN()
                    }
                    return true
                }
            }
            return false
        }
    }

    /**
     * Tells the season presenter whether a holder shows the selected season. It maps the holder's
     * view to its containing item view in the horizontal grid, then to an adapter position, and
     * compares that item's id with the model's selected season id. A null holder, an unbuilt row
     * or a view not attached to the grid gives false.
     */
    private val isSeasonSelected = { holder: Presenter.ViewHolder? ->
        val view = holder?.view
        val singleRowGrid = rowTvShowSeasonSignleRowLayout?.listRowPresenter?.singleRowHorizontalGrid

        val index = if (view != null && rowTvShowSeasonSignleRowLayout != null && singleRowGrid != null) {
            singleRowGrid.findContainingItemView(view)
        } else {
            null
        }

        val seasonPos = if (index != null) {
            // getChildAdapterPosition returns RecyclerView.NO_POSITION (-1) for a view with no
            // bound position; the check below treats it like null.
            val holder = rowTvShowSeasonSignleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.getChildAdapterPosition(index)
            holder
        } else {
            -1
        }
        if (seasonPos == null || seasonPos == -1) false else {
            // Comparison is by id only, so a season reloaded as a new object still counts as
            // selected.
            val seasonItem = seasonPagingAdapter?.get(seasonPos)?.id
            seasonItem == viewModel.tvSHowModel.selectedSeasonItem?.id
        }
    }

    private var movieMaindata: LinearLayout? = null
    private var recomendedGridFragment: StbTvShowsVerticalGridFragment? = null
    private var recomendedGridAdapter: StbTvShowsArrayPagingAdapter<StbTvShowsGridItemPresenter>? = null
    private var recomendedBtn: AppCompatImageView? = null
    private var recomendedFragmentContainer: FragmentContainerView? = null
    private var recomendedHeaderr: AppCompatTextView? = null

    /**
     * Fake copies of the pager page's poster, buttons and text. setUpFakeViewsVisibility shows or
     * hides them as a group, and they stand in for the page during the animation out of
     * pager_state.
     */
    internal var fakePoster: AppCompatImageView? = null
    private var fakeBtnContainer: ConstraintLayout? = null
    private var fakeBackBtn: AppCompatImageView? = null
    private var fakeFavBtn: AppCompatButton? = null
    private var fakePlayBtn: AppCompatButton? = null
    private var fakePTrailerBtn: AppCompatButton? = null

    private var fakeDescriptionContainer: ConstraintLayout? = null
    private var fakeTvShowName: AppCompatTextView? = null
    private var fakeTvShowRating: AppCompatTextView? = null
    private var fakeDirectorsHeader: AppCompatTextView? = null
    private var fakeDirectors: AppCompatTextView? = null
    private var fakeStarsHeader: AppCompatTextView? = null
    private var fakeStars: AppCompatTextView? = null
    private var fakeDescriptionHeader: AppCompatTextView? = null
    private var fakeDescription: AppCompatTextView? = null
    /**
     * Pager holders captured when leaving pager_state; prevHolder is the page that was hidden, and
     * it gets its images back and takes focus when the layout returns.
     */
    private var leftHolder: RecyclerView.ViewHolder? = null
    private var rightHolder: RecyclerView.ViewHolder? = null
    private var prevHolder: RecyclerView.ViewHolder? = null
    /**
     * Either the non-paging or the paging pager adapter, chosen in setUpTopGrid by
     * lastSelectedGridId.
     */
    internal var pagerAdapter: StbTvShowPagerAdapter<TvShow>? = null

    /**
     * Set to true only by the season boundary callbacks, meaning the current show's seasons have
     * finished loading, even when none were found. It is reset by changeTvShow, and
     * moveToSeasonState refuses to animate while it is false.
     */
    internal var seasonsInvalidated: Boolean = false

    /**
     * Clicking an episode selects it in the view model and asks for the player; the navigation
     * itself happens in the global state listener set in onViewCreated.
     */
    private val episodeonItemViewClickedListener =
        object : BaseOnItemViewClickedListener<Any> {
            override fun onItemClicked(
                itemViewHolder: Presenter.ViewHolder?,
                item: Any?,
                rowViewHolder: RowPresenter.ViewHolder?,
                row: Any?
            ) {
                // Hard cast: only TvShowEpisode items are expected in this row.
                val episode = item as TvShowEpisode
                viewModel.switchSelectedEpisode(episode)
                viewModel.moveOnTvShowPlayer()
            }
        }

    /**
     * Focus moving along the episode row refreshes the episode info block; non-episode items are
     * ignored through the safe cast and the early return.
     */
    private val episodeItemViewSelectedListener: BaseOnItemViewSelectedListener<Any> =
        object : BaseOnItemViewSelectedListener<Any> {
            override fun onItemSelected(
                itemViewHolder: Presenter.ViewHolder?,
                item: Any?,
                rowViewHolder: RowPresenter.ViewHolder?,
                row: Any?
            ) {
                SPlog.d("StbEpisodePlayerFrStbEpisodePlayerFr", "episodeItemViewSelectedListener ${item as? TvShowEpisode}")
                setupEpisodesInfoBlock(item as? TvShowEpisode ?: return)
            }
        }

    /**
     * Episode counterpart of seasonsInvalidated, set by the episode boundary callbacks and cleared
     * by changeTvShow and onDestroyView.
     */
    internal var episodesInvalidated: Boolean = false

    /**
     * Duration in milliseconds passed to setTransitionDuration for every animated state change.
     */
    private val defaultAnimationDuration = 500

    /**
     * Keeps the selected show in step with the pager page.
     */
    private val pagerScrollCallback: ViewPager2.OnPageChangeCallback = object : ViewPager2.OnPageChangeCallback() {
        override fun onPageScrollStateChanged(state: Int) {
            super.onPageScrollStateChanged(state)
            // Any change in scroll state, including the move back to idle, hides the fake views,
            // so only the real pages are visible while swiping.
            setUpFakeViewsVisibility(true)
            // Only when scrolling stops and the layout rests in pager_state does the settled page
            // become the selected show. The play button gets focus, the seasons or episodes reload
            // through changeTvShow, and the fake views are formed for the next animation.
            if (state == ViewPager2.SCROLL_STATE_IDLE) {
                ((pager?.get(0) as? RecyclerView)?.findViewHolderForAdapterPosition(pager!!.currentItem) as? ShowPagerViewHolder)?.let { holder ->
                    (view as? MotionLayout)?.let {
                        if (it.currentState == R.id.pager_state) {
                            holder.playTvShowButton?.requestFocus()
                            pagerAdapter!!.getItem(holder.adapterPosition)?.let { item ->
                                changeTvShow(item)
                                eventListener.formFakeViewForAnim(item, holder)
                            }
                        }
                    }
                }
            }
        }

        // Focus follows the new page only while the layout is at its start state; during an
        // animation focus is left alone.
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            val currentState = (view as? MotionLayout)?.currentState
            if (currentState == (view as? MotionLayout)?.startState) {
                val holder = (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position) as? ShowPagerViewHolder
                // A page saved in prevHolder, from leaving pager_state or from the navigation
                // menu, wins over the newly selected page.
                val currentHolder = if (prevHolder != null) prevHolder as ShowPagerViewHolder? else holder
                currentHolder?.playTvShowButton?.requestFocus()
            }
        }
    }

    /**
     * Gets this fragment so the pager pages can call back into it, for example through
     * changePagerState and setupFakeView.
     */
    private val eventListener: StbTvShowPreviewEventListener = StbTvShowPreviewEventListener(this)

    /**
     * Order matters here. updateSeasonHolderState reads the old selected season to clear its
     * hover, so it must run before switchSelectedSeason replaces that selection.
     */
    private val seasonItemViewClickedListener: BaseOnItemViewClickedListener<Any> =
        object : BaseOnItemViewClickedListener<Any> {
            override fun onItemClicked(
                itemViewHolder: Presenter.ViewHolder?,
                item: Any?,
                rowViewHolder: RowPresenter.ViewHolder?,
                row: Any?
            ) {
                updateSeasonHolderState(itemViewHolder)
                item as TvShowSeason
                // needFullInvalidate is false for a user click; the boundary callback passes true.
                switchSelectedSeason(item, false)
                setupSeasonInfoBlock(item)
            }
        }

    /**
     * Runs layout and focus work around each MotionLayout animation.
     */
    private var motionLayoutListener = object : MotionLayout.TransitionListener {
        // currentState here is the state being left. Its row gets a layout request, so the grid
        // measures again as its constraints start to change.
        override fun onTransitionStarted(p0: MotionLayout?, p1: Int, p2: Int) {
            val currentState = p0!!.currentState
            when (currentState) {
                R.id.season_state -> {
                    rowTvShowSeasonSignleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.requestLayout()
                }
                R.id.episodes_state -> {
                    rowTvShowEpisodesSignleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.requestLayout()
                }
            }
        }

        override fun onTransitionChange(p0: MotionLayout?, p1: Int, p2: Int, p3: Float) {}

        // On arrival, pager_state gives the page its images back and restores focus, and the two
        // row states focus their rows. The recommended state only lays the rows out again.
        override fun onTransitionCompleted(motionLayout: MotionLayout?, p1: Int) {
            val currentStateID = motionLayout?.currentState
            when (currentStateID) {
                R.id.pager_state -> {
                    val currentItem = pager?.currentItem ?: -1
                    if (currentItem != -1) {
                        setUpBackgroundViews(currentItem, true)
                        crutchToRequestFocusForUnNormalCase()
                    }
                }
                R.id.recommended_state -> {
                    rowTvShowSeasonSignleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.requestLayout()
                    rowTvShowEpisodesSignleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.requestLayout()
                }
                R.id.episodes_state -> {
                    rowTvShowEpisodesSignleRowLayout?.requestFocus()
                }
                R.id.season_state -> {
                    rowTvShowSeasonSignleRowLayout?.requestFocus()
                }
            }
            // The button is then set again from the current adapter sizes. The double-bang calls
            // assume that both grids were built in onViewCreated.
            setupRecommendedBtnVisibility(seasonPagingAdapter!!.size() > 0, episodePagingAdapter!!.size() > 0)
        }

        override fun onTransitionTrigger(p0: MotionLayout?, p1: Int, p2: Boolean, p3: Float) {
        }
    }

    /**
     * Season boundary callback for an empty result. For a show with seasons but none loaded there
     * is nothing to play, so the page's play button is hidden. The flag is still set, so
     * moveToSeasonState can go on to the recommended grid.
     */
    private val onBoundaryZeroLambda = {
        SPlog.d("TvShows seasons", "no item: ")
        if (R.id.pager_state == (view as? MotionLayout)?.currentState) {
            if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true) setupPlayBtnVisibility(false)
        }
        setupRecommendedBtnVisibility(false)
        seasonsInvalidated = true
    }

    /**
     * Season boundary callback with the first loaded season. It keeps the previously selected
     * season if there is one, else it selects the first, marks that item as hovered in the row,
     * and only then links the episode list, because episodes of a seasonal show depend on the
     * selected season.
     */
    private val onBoundaryLambda = { itemAtFront: TvShowSeason ->

        val currentSelectedSeason = viewModel.tvSHowModel.selectedSeasonItem
        seasonsInvalidated = true

        if (R.id.pager_state == (view as? MotionLayout)?.currentState) {
            // The play button only depends on seasons for shows whose isWithSeason is true; shows
            // without seasons are handled by the episode boundary callbacks.
            if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true) setupPlayBtnVisibility(true)
        }

        switchSelectedSeason(currentSelectedSeason ?: itemAtFront, true)
        setupSeasonInfoBlock(itemAtFront)
        setupRecommendedBtnVisibility(true)
        val callBackPos = seasonPagingAdapter!!.getItemPositioon(currentSelectedSeason ?: itemAtFront)
        rowTvShowSeasonSignleRowLayout?.listRowPresenter?.viewHolder?.getItemViewHolder(callBackPos)?.let { holder ->
            holder.view?.isHovered = true
            (holder as? StbTvShowSeasonItemPresenter.ViewHolder)?.setHoveredState(true)
        }
        linkEpisodeGridWithPagedList()
        SPlog.d("TvShows seasons", "has item: " + itemAtFront.name)
    }

    /**
     * Picking a recommended show moves the pager to it, returns to pager_state and fills the fake
     * views with its details.
     */
    private val recommendedClickedListener = object : OnItemViewClickedListener {
        override fun onItemClicked(
            itemViewHolder: Presenter.ViewHolder?,
            item: Any?,
            rowViewHolder: RowPresenter.ViewHolder?,
            row: Row?
        ) {
            (item as? TvShow)?.let {
                chooseSelectedVodInRecomendedGrid(it)
                moveToPagerState()
                setupFakeView(it)
            }
        }
    }

    /**
     * Key handling for recommended grid items. ACTION_UP of UP, LEFT, RIGHT and BACK is always
     * consumed. On the down event, UP leaves the grid only from the first row and BACK always
     * leaves it; any other key falls through to the grid's normal focus handling.
     */
    var tvShowRecommendedItemKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(view: View?, i: Int, keyEvent: KeyEvent): Boolean {
            if (i == KeyEvent.KEYCODE_DPAD_UP || i == KeyEvent.KEYCODE_DPAD_RIGHT || i == KeyEvent.KEYCODE_DPAD_LEFT || i == KeyEvent.KEYCODE_BACK) {
                if (KeyEvent.ACTION_UP == keyEvent.action) {
                    return true
                }
                // Positions below NUM_COLUMS are in the first grid row; with four columns,
                // positions 0 to 3 go back to the transition's start state.
                if (i == KeyEvent.KEYCODE_DPAD_UP && recomendedGridFragment!!.getCurrentPosition() < StbTvShowsVerticalGridFragment.NUM_COLUMS) {
                    (this@StbTvShowPreviewFragment.view as? MotionLayout)?.transitionToStart()
                    return true
                }
                if (i == KeyEvent.KEYCODE_BACK) {
                    (this@StbTvShowPreviewFragment.view as? MotionLayout)?.transitionToStart()
                    return true
                }
            }
            return false
        }
    }


    /**
     * The view model is scoped to this fragment and built by the injected factory.
     */
    override fun provideViewModel(): StbTvShowViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbTvShowViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_tv_show_preview_fragment
    }

    /**
     * Hooks the navigation menu: while the pager rests in pager_state, the current page holder is
     * saved when the menu opens, and its play button gets focus back when the menu closes.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, pressedKey: Int) {
            }

            override fun onNavigationMenuShow() {
                if (R.id.pager_state == (view as? MotionLayout)?.currentState) {
                    // progress 0 means the layout is at the start of its transition and not
                    // partway through an animation.
                    if ((view as? MotionLayout)!!.progress == 0f) {
                        prevHolder = (pager?.get(0) as? RecyclerView)?.findViewHolderForAdapterPosition(pager?.currentItem ?: 0)
                    }
                }
            }

            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                if (R.id.pager_state == (view as? MotionLayout)?.currentState) {
                    if ((view as? MotionLayout)!!.progress == 0f) {
                        (prevHolder as? ShowPagerViewHolder)?.playTvShowButton?.requestFocus()
                    }
                }
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }
        }

        // The listener is handed to the router, if any.
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.TV_SHOW_PREVIEW
    }

    /**
     * Injection must run before super.onCreate so viewModelFactory and the other injected members
     * are ready when the base class uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent).provideStbComponent() as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * The order matters: the boundary listeners are registered before the grids start paging, and
     * linkData runs last because its observers use the pager and recommended adapters built just
     * above.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initMainData runs before anything reads tvSHowModel below.
        viewModel.initMainData()
        windowHeight = initVariables()

        // Marks the model as in the preview screen; the global state listener below reacts when it
        // later changes to PLAYER or MAIN.
        viewModel.setGlobalViewState(TvShowModel.GlobalTvShowModelState.PREVIEW)

        // The first transition depends on the show: pager to seasons for a show with seasons,
        // pager to episodes otherwise. transitionToStart then puts the layout at pager_state.
        if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true) {
            (view as MotionLayout).setTransition(R.id.pager_state, R.id.season_state)
        } else {
            (view as MotionLayout).setTransition(R.id.pager_state, R.id.episodes_state)
        }

        (view as MotionLayout).transitionToStart()
        (view as MotionLayout).setTransitionListener(motionLayoutListener)

        viewModel.setSeasonsBoundaryListeners(onBoundaryLambda, onBoundaryZeroLambda)
        viewModel.setEpisodesBoundaryListeners(onEpisodesBoundaryLambda,onEpisodesBoundaryZeroLambda)

        initViews()
        setUpTopGrid()
        setUpSeasonsGridView()
        setUpEpisodeGrid()
        setUpRecommendedGrid()
        linkData()

        // Routes away when the model's global state changes: PLAYER opens the TV show player and
        // MAIN returns to the TV show list. In both cases isGoingAnotherFeature is reset first.
        viewModel.setGlobalViewStateListener(object : TvShowPresenterImpl.OnChangeGlobalTvShowScreen {
            override fun onChangeGlobalTvShowScreen(newTvShowModelState: TvShowModel) {
                if (newTvShowModelState.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PLAYER) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.TV_SHOW_PLAYER, false)
                }

                if (newTvShowModelState.tvShowGlobalState == TvShowModel.GlobalTvShowModelState.MAIN) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.TV_SHOW, false)
                }
            }
        })
    }

    /**
     * Binds all views by id. Every lookup is nullable, so a missing id leaves that field null and
     * the later safe calls skip it.
     */
    private fun initViews() {
        backgroundParent = view?.findViewById(R.id.stb_tv_show_preview_background_parent)
        backStageImageView = view?.findViewById(R.id.stb_tv_show_preview_background_image)
        recomendedBtn = view?.findViewById(R.id.stb_tv_show_preview_recommended_btn)
        pager = view?.findViewById(R.id.stb_tv_show_preview_pager)
        // Clips the background container to its outline, the rounded frame's shape.
        backgroundParent?.clipToOutline = true

        seasonInfoView = view?.findViewById(R.id.stb_tv_show_preview_season_info_block)
        seasonInfoTitleView = view?.findViewById(R.id.stb_tv_show_season_title)
        seasonStarsHeaderView = view?.findViewById(R.id.stb_tv_show_season_stars_header)
        seasonStarsView = view?.findViewById(R.id.stb_tv_show_season_stars)
        seasonDirectorsHeaderView = view?.findViewById(R.id.stb_tv_show_season_directors_header)
        seasonDirectorsView = view?.findViewById(R.id.stb_tv_show_season_directors)
        seasonDescriptionHeaderView = view?.findViewById(R.id.stb_tv_show_season_description_header)
        seasonDescriptionView = view?.findViewById(R.id.stb_tv_show_season_description)
        seasonContainer = view?.findViewById(R.id.stb_tv_show_preview_season_container)
        seasonPartContainer = view?.findViewById(R.id.stb_tv_show_season_part_parent)
        episodePartContainer = view?.findViewById(R.id.stb_tv_show_episode_part_parent)
        episodeContainer = view?.findViewById(R.id.stb_tv_show_preview_episode_container)
        episodeTitleView = view?.findViewById(R.id.stb_tv_show_preview_episodes_header)
        episodeInfoView = view?.findViewById(R.id.stb_tv_show_preview_episode_info_block)
        episodeInfoTitleView = view?.findViewById(R.id.stb_tv_show_episode_title)
        episodeStarsHeaderView = view?.findViewById(R.id.stb_tv_show_episode_stars_header)
        episodeStarsView = view?.findViewById(R.id.stb_tv_show_episode_stars)
        episodeDirectorsHeaderView = view?.findViewById(R.id.stb_tv_show_episode_directors_header)
        episodeDirectorsView = view?.findViewById(R.id.stb_tv_show_episode_directors)
        episodeDescriptionHeaderView = view?.findViewById(R.id.stb_tv_show_episode_description_header)
        episodeDescriptionView = view?.findViewById(R.id.stb_tv_show_episode_description)
        recomendedFragmentContainer = view?.findViewById(R.id.stb_tv_shows_preview_recommended_grid_fragment)
        movieMaindata = view?.findViewById(R.id.stb_tv_show_preview_movie_main_data)

        fakeBackBtn = view?.findViewById(R.id.stb_tv_show_preview_back_button)
        fakePoster = view?.findViewById(R.id.stb_tv_show_preview_image)
        fakeBtnContainer = view?.findViewById(R.id.stb_tv_show_fake_preview_buttons_layout)
        fakeFavBtn = view?.findViewById(R.id.stb_tv_show_preview_add_to_favorite)
        fakePlayBtn = view?.findViewById(R.id.stb_tv_show_preview_play_trailer)
        fakePTrailerBtn = view?.findViewById(R.id.stb_tv_show_preview_play_movie)
        fakeTvShowName = view?.findViewById(R.id.stb_tv_show_preview_movie_name)
        fakeTvShowRating = view?.findViewById(R.id.stb_tv_show_preview_movie_rating)
        fakeDescriptionContainer = view?.findViewById(R.id.stb_tv_show_preview_description_container)
        fakeDirectorsHeader = view?.findViewById(R.id.stb_tv_show_preview_movie_directors_header)
        fakeDirectors = view?.findViewById(R.id.stb_tv_show_preview_movie_directors)
        fakeStarsHeader = view?.findViewById(R.id.stb_tv_show_preview_movie_stars_header)
        fakeStars = view?.findViewById(R.id.stb_tv_show_preview_movie_stars)
        fakeDescriptionHeader = view?.findViewById(R.id.stb_tv_show_preview_movie_description_header)
        fakeDescription = view?.findViewById(R.id.stb_tv_show_preview_movie_description)

        // The fake views start hidden; they are only shown while leaving pager_state.
        setUpFakeViewsVisibility(true)
    }

    /**
     * Feeds both the pager and the recommended grid from the same show list. lastSelectedGridId -1
     * selects the last-added list, and any other value selects the full paged list, whose snapshot
     * is used for the recommended grid.
     */
    private fun linkData() {
        if (viewModel.tvSHowModel.lastSelectedGridId == -1) {
            viewModel.linkLastAddedTvShows().observe(viewLifecycleOwner, Observer {
                if (it != null) {
                    pagerAdapter?.submitList(it)
                    setUpList(it)
                    // After each new list the pager jumps to the selected show and focuses it, so
                    // the preview opens on the show that was picked.
                    crutchToRequestFocusForInitialCase()
                    setupRecommendedBtnVisibility()
                }
            })
        } else {
            viewModel.apply {
                this.allTvShowsPagedList?.observe(viewLifecycleOwner, Observer {
                    pagerAdapter?.submitList(it)
                    it?.snapshot()?.let { it1 -> setUpList(it1) }
                    crutchToRequestFocusForInitialCase()
                    setupRecommendedBtnVisibility()
                })
            }
        }
    }

    /**
     * Sets up the show pager. Padding with clipping turned off lets the neighbouring pages peek in
     * at the sides. For example, on a 1920-pixel-wide display with 60-pixel padding, each page is
     * 1800 pixels wide.
     */
    private fun setUpTopGrid() {
        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        pager?.clipToPadding = false
        pager?.clipChildren = false

        // Keeps one page built on each side, so the holders for position-1 and position+1 used by
        // setUpBackgroundViews can exist.
        pager?.offscreenPageLimit = 1
        val fillPaddingValue = resources.getDimension(R.dimen.stb_60px_dp).toInt()
        pager?.setPadding(fillPaddingValue, resources.getDimension(R.dimen.stb_15px_dp).toInt(), fillPaddingValue, resources.getDimension(R.dimen.stb_15px_dp).toInt())

        val margin = resources.getDimension(R.dimen.stb_16px_dp).toInt()

        viewPagerPageWidth = metrics.widthPixels - fillPaddingValue * 2
        pager?.setPageTransformer(MarginPageTransformer(margin))

        pager?.registerOnPageChangeCallback(pagerScrollCallback)
        pager?.isUserInputEnabled = true
        // Must agree with the choice in linkData: the non-paging adapter receives submitList(List)
        // from the last-added source, and the paging adapter receives the paged list.
        if (viewModel.tvSHowModel.lastSelectedGridId == -1) {
            pagerAdapter = StbTvShowPagerAdapterNonPaging(metrics, eventListener, TvShow(id = -1, name = " "), viewModel.tvSHowModel.selectedTvShowItem)
        } else {
            pagerAdapter = StbTvShowPreviewPagerAdapter(metrics, eventListener, TvShow(id = -1, name = " "), viewModel.tvSHowModel.selectedTvShowItem)
        }
        pagerAdapter?.setPainter(viewFabric.getStbBaseViewPainter())
        pager?.adapter = pagerAdapter as RecyclerView.Adapter<*>
    }

    /**
     * Builds the recommended grid from the first shows of the list, without the selected show, and
     * never more than 12 items. With 20 shows and the selected one at index 4, 13 are taken and
     * index 4 is removed, leaving 12. If the selected show is not among the 13, the last one is
     * dropped instead. With 5 shows including the selected one, 4 remain.
     */
    private fun setUpList(list: List<TvShow>) {
        val currentList = ArrayList<TvShow>()
        val useList = ArrayList<TvShow>()
        if (list.size > TV_SHOW_RECOMMENDED_PAGE_SIZE) {
            useList.addAll(list.subList(0, 13))
        } else {
            useList.addAll(list)
        }
        currentList.addAll(useList)


        val selectedTvshow = viewModel.tvSHowModel.selectedTvShowItem
        if (selectedTvshow != null) {
            val index = useList.indexOfFirst { it.id == selectedTvshow.id }
            if (index != -1) {
                currentList.removeAt(index)
            } else {
                if (currentList.size > TV_SHOW_RECOMMENDED_PAGE_SIZE) {
                    currentList.removeAt(currentList.lastIndex)
                }
            }
        }

        // The grid view is attached before the list is submitted; the list replaces the grid's
        // contents without paging.
        recomendedGridAdapter?.attachGridView(recomendedGridFragment?.verticalGridView)
        recomendedGridAdapter?.submitListNotPaging(currentList)
    }

    /**
     * Builds the season row and starts its paged list. invalidateSeasonsSource runs before the
     * observer is attached, so the first page triggers onBoundaryLambda or onBoundaryZeroLambda.
     */
    private fun setUpSeasonsGridView() {
        seasonPagingAdapter = StbTvShowSeasonsPagingAdapter(
            StbTvShowSeasonItemPresenter(seasonsItemKeyListener,
                viewFabric.getStbBaseViewPainter(), isSeasonSelected), TvShowSeason(name = "", id = 0)
        )

        // context!! requires the fragment to be attached, which holds in onViewCreated.
        rowTvShowSeasonSignleRowLayout = buildSeasonsRowGrid(seasonPagingAdapter!!, 0, context!!, 0)
        rowTvShowSeasonSignleRowLayout?.listRowPresenter?.setListRowItemViewClickedListener(seasonItemViewClickedListener)

        rowTvShowSeasonSignleRowLayout?.let {
            // A view can have only one parent, so a row kept from an earlier view is removed from
            // its old container before it is added to the new one.
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }

            seasonContainer?.addView(it)
            // A TVShowSeasonBg built for the row is added after it in the same container.
            seasonContainer?.addView(TVShowSeasonBg(it))
        }

        viewModel.invalidateSeasonsSource()
        viewModel.seasonsPagedList?.observe(viewLifecycleOwner, Observer {
            seasonPagingAdapter?.submitList(it)
        })
    }

    /**
     * Builds the episode row. For a show without seasons the episodes load at once; for a show
     * with seasons they are linked later by onBoundaryLambda, once a season is selected. A null
     * isWithSeason links nothing here.
     */
    private fun setUpEpisodeGrid() {
        episodePagingAdapter = StbTvShowEpisodePagingAdapter(
            StbTvShowEpisodeItemPresenter(episodesItemKeyListener,
                viewFabric.getStbBaseViewPainter(), isEpisodeSelected = null, seasonPosterUrl = viewModel.tvSHowModel.selectedTvShowItem?.landscapeImageUrl), TvShowEpisode(name = "", id = 0)
        )

        rowTvShowEpisodesSignleRowLayout = buildEpisodeRowGrid(episodePagingAdapter!!, 0, context!!)
        rowTvShowEpisodesSignleRowLayout?.listRowPresenter?.setListRowItemViewClickedListener(episodeonItemViewClickedListener)
        rowTvShowEpisodesSignleRowLayout?.listRowPresenter?.setListRowItemViewSelectedListener(episodeItemViewSelectedListener)
        rowTvShowEpisodesSignleRowLayout?.let {
            if (it.parent != null) {
                (it.parent as ViewGroup).removeView(it)
            }
            episodeContainer?.addView(it)
        }
        // Only an explicit false counts; null is not treated as "no seasons".
        if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == false) {
            viewModel.invalidateEpisodesSource()
            linkEpisodeGridWithPagedList()
        }
    }

    /**
     * Thin wrapper over the view model.
     */
    private fun switchSelectedEpisode(selectedEpisode: TvShowEpisode) {
        viewModel.switchSelectedEpisode(selectedEpisode)
    }

    /**
     * Episode boundary callback with the first loaded episode. It marks episodes as loaded for
     * moveToEpisodesState and turns on the play button for shows without seasons, which play
     * episodes directly.
     */
    private val onEpisodesBoundaryLambda = { itemAtFront: TvShowEpisode ->
        SPlog.d("TvShows episode", "has item: " + itemAtFront.name)
        episodesInvalidated = true
        if (R.id.pager_state == (view as? MotionLayout)?.currentState)
        {
            // Seasonal shows get their play button from the season boundary callbacks instead.
            if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == false) setupPlayBtnVisibility(true)
        }
        setupRecommendedBtnVisibility(true)
    }

    /**
     * Episode boundary callback for an empty result. The header gets the no-episodes suffix, the
     * play button of a show without seasons is hidden, and the flag is still set so the
     * recommended grid can be reached.
     */
    private val onEpisodesBoundaryZeroLambda = {
        SPlog.d("TvShows episode", "no item: ")
        episodesInvalidated = true
        setupEpisodesHeader(true)
        if (R.id.pager_state == (view as? MotionLayout)?.currentState) {
            if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == false) setupPlayBtnVisibility(false)
        }
        setupRecommendedBtnVisibility(false)
    }

    /**
     * Observes the current episode paged list. The presenter's poster URL is refreshed before each
     * submit, so new episode cards use the current show's landscape image.
     */
    private fun linkEpisodeGridWithPagedList() {
        viewModel.episodesPagedList?.observe(viewLifecycleOwner, Observer {
            (episodePagingAdapter?.presenter as? StbTvShowEpisodeItemPresenter)?.seasonPosterUrl = viewModel.tvSHowModel.selectedTvShowItem?.landscapeImageUrl
            episodePagingAdapter?.submitList(it)
            // The header is rebuilt on every new list, so it names the currently selected season
            // or show.
            setupEpisodesHeader()
        })
    }

    /**
     * Fills the episode info block from the focused episode; empty fields fall back to the "no
     * stars", "no directors" and "no description" strings through setInformation.
     */
    private fun setupEpisodesInfoBlock(focusedEpisode: TvShowEpisode) {
        episodeInfoView?.visibility = View.VISIBLE
        // The title is formatted from the episode's display number and name.
        episodeInfoTitleView?.text = resources.getString(R.string.stb_tv_show_season_details, focusedEpisode.displayNumber, focusedEpisode.name)
        setInformation(episodeStarsView, focusedEpisode.stars, R.string.no_stars)
        setInformation(episodeDirectorsView, focusedEpisode.directors, R.string.no_directors)
        setInformation(episodeDescriptionView, focusedEpisode.description, R.string.no_description)
    }


    /**
     * Leaves pager_state for a show with seasons. This only works at rest (progress 0), starting
     * from pager_state, after the seasons have loaded. It goes to season_state when there are
     * seasons, else to recommended_state when that grid has items, and returns false when neither
     * move is possible.
     */
    private fun moveToSeasonState(): Boolean {
        // startState is checked as well as progress, because progress 0 of a season-to-episodes
        // transition is also a resting state.
        if ((view as? MotionLayout)?.progress == 0f && (view as? MotionLayout)?.startState == R.id.pager_state && seasonsInvalidated && seasonPagingAdapter!!.size() > 0) {
            (view as? MotionLayout)?.setTransition(R.id.pager_state, R.id.season_state)
            val currentPosition = pager?.currentItem ?: -1
            if (currentPosition != -1) setUpBackgroundViews(currentPosition, false)
            // The animation is posted so it starts after the setTransition and the background
            // hand-over have been laid out.
            view?.post {
                (view as? MotionLayout)?.setTransitionDuration(defaultAnimationDuration)
                (view as? MotionLayout)?.transitionToEnd()
            }
            return true
        }
        // No seasons: the recommended grid is the only place below the pager.
        if ((view as? MotionLayout)?.progress == 0f && (view as? MotionLayout)?.startState == R.id.pager_state && seasonsInvalidated && recomendedGridAdapter!!.size() > 0) {
            (view as? MotionLayout)?.setTransition(R.id.pager_state, R.id.recommended_state)

            val currentPosition = pager?.currentItem ?: -1
            if (currentPosition != -1) setUpBackgroundViews(currentPosition, false)
            view?.post {
                (view as? MotionLayout)?.setTransitionDuration(defaultAnimationDuration)
                (view as? MotionLayout)?.transitionToEnd()
            }
            return true
        }
        SPlog.d("Animate", "moveToSeasonState() else!!!")
        return false
    }

    /**
     * UP from a season item. At progress 1 the layout sits at season_state as the end of
     * pager-to-season, so going to start returns to the pager. At progress 0 it sits at
     * season_state as the start of season-to-episodes, so it switches to pager-to-season, jumps to
     * progress 1 and animates back to the pager.
     */
    private fun changeSeasonStateUP() {
        if ((view as? MotionLayout)?.progress == 1f) {
            (view as? MotionLayout)?.transitionToStart()
        } else if ((view as? MotionLayout)?.progress == 0f) {
            (view as? MotionLayout)?.setTransition(R.id.pager_state, R.id.season_state)
            (view as? MotionLayout)?.setTransitionDuration(defaultAnimationDuration)
            (view as? MotionLayout)?.progress = 1f
            (view as? MotionLayout)?.transitionToStart()
        }
    }

    /**
     * DOWN from a season item. It goes to episodes if the row has items, else to the recommended
     * grid if that has items, else nothing happens.
     */
    private fun changeSeasonStateDOWN() {
        // Because && binds tighter than ||, this reads as progress 0 with any start state, or
        // progress 1 with pager_state as the start.
        if ((view as? MotionLayout)?.progress == 0f || ((view as? MotionLayout)?.progress == 1f) && (view as? MotionLayout)?.startState == R.id.pager_state) {
            if (episodePagingAdapter!!.size() > 0) {
                (view as? MotionLayout)?.setTransition(R.id.season_state, R.id.episodes_state)
                (view as? MotionLayout)?.setTransitionDuration(defaultAnimationDuration)
                (view as? MotionLayout)?.transitionToEnd()
            } else if (recomendedGridAdapter!!.size() > 0) {
                (view as? MotionLayout)?.setTransition(R.id.season_state, R.id.recommended_state)
                (view as? MotionLayout)?.setTransitionDuration(defaultAnimationDuration)
                (view as? MotionLayout)?.transitionToEnd()
            }
        }
    }

    /**
     * UP from an episode item. At progress 1 after entering from the pager or the seasons, it runs
     * back to that start. At progress 0, season-to-episodes for a show with seasons, or
     * pager-to-episodes for one without, is put at progress 1 and animated back to its start.
     */
    private fun changeEpisodesStateUP() {
        val startState = (view as? MotionLayout)?.startState
        if ((view as? MotionLayout)?.progress == 1f && (R.id.pager_state == startState || R.id.season_state == startState)) {
            (view as? MotionLayout)?.transitionToStart()
        } else if ((view as? MotionLayout)?.progress == 0f && viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true) {
            (view as? MotionLayout)?.setTransition(R.id.season_state, R.id.episodes_state)
            (view as? MotionLayout)?.setTransitionDuration(defaultAnimationDuration)
            (view as? MotionLayout)?.progress = 1f
            (view as? MotionLayout)?.transitionToStart()
        } else if((view as? MotionLayout)?.progress == 0f && viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == false){
            (view as? MotionLayout)?.setTransition(R.id.pager_state, R.id.episodes_state)
            (view as? MotionLayout)?.setTransitionDuration(defaultAnimationDuration)
            (view as? MotionLayout)?.progress = 1f
            (view as? MotionLayout)?.transitionToStart()
        }
    }

    /**
     * DOWN from an episode item only works when the recommended grid has items. From a finished
     * pager-to-episodes or season-to-episodes it switches to episodes-to-recommended. At progress
     * 0 it runs the current transition to its end.
     */
    private fun changeEpisodesStateDOWN() {
        val startState = (view as? MotionLayout)?.startState
        val progress = (view as? MotionLayout)?.progress
        if (recomendedGridAdapter!!.size() > 0) {
            if (progress == 1f && (R.id.pager_state == startState || R.id.season_state == startState)) {
                (view as? MotionLayout)?.setTransition(R.id.episodes_state, R.id.recommended_state)
                (view as? MotionLayout)?.setTransitionDuration(defaultAnimationDuration)
                (view as? MotionLayout)?.transitionToEnd()
            } else if (progress == 0f) {
                (view as? MotionLayout)?.transitionToEnd()
            }
        }
    }

    /**
     * Leaves pager_state for a show without seasons. It has the same guards as moveToSeasonState
     * but uses the episode flag and the episode adapter, and falls back to the recommended grid.
     * It returns whether a move was started.
     */
    private fun moveToEpisodesState(): Boolean {
        val endState = (view as? MotionLayout)?.endState
        val startState = (view as? MotionLayout)?.startState
        // The episodes must have reported a boundary and be non-empty before their row is shown.
        if ((view as? MotionLayout)?.progress == 0f && startState == R.id.pager_state && episodesInvalidated && episodePagingAdapter!!.size() > 0) {
            (view as? MotionLayout)?.setTransition(R.id.pager_state, R.id.episodes_state)
            val currentPosition = pager?.currentItem ?: -1
            if (currentPosition != -1) {
                setUpBackgroundViews(currentPosition, false)
                view?.post {
                    (view as? MotionLayout)?.setTransitionDuration(defaultAnimationDuration)
                    (view as? MotionLayout)?.transitionToEnd()
                }
            }
            return true
        }
        // No episodes: go straight from the pager to the recommended grid if it has items.
        if ((view as? MotionLayout)?.progress == 0f && startState == R.id.pager_state && episodesInvalidated && recomendedGridAdapter!!.size() > 0) {
            (view as? MotionLayout)?.setTransition(R.id.pager_state, R.id.recommended_state)
            val currentPosition = pager?.currentItem ?: -1
            if (currentPosition != -1) setUpBackgroundViews(currentPosition, false)
            view?.post {
                (view as? MotionLayout)?.setTransitionDuration(defaultAnimationDuration)
                (view as? MotionLayout)?.transitionToEnd()
            }
            return true
        }

        return false
    }

    /**
     * Continues to the recommended grid from a finished pager-to-episodes, or runs whichever
     * transition is current to its end when at progress 0.
     */
    private fun moveToRecomendedState() {
        val endState = (view as? MotionLayout)?.endState
        if ((view as? MotionLayout)?.progress == 1f && endState == R.id.episodes_state || (view as? MotionLayout)?.progress == 0f) {
            if (endState == R.id.episodes_state) (view as? MotionLayout)?.setTransition(R.id.episodes_state, R.id.recommended_state)
            (view as? MotionLayout)?.setTransitionDuration(defaultAnimationDuration)
            (view as? MotionLayout)?.transitionToEnd()
        }
    }

    /**
     * Brings the layout back to pager_state from the season or episode states. At progress 1 of a
     * transition into the recommended grid, it jumps back with a 1 ms duration.
     */
    private fun moveToPagerState() {
        val endState = (view as? MotionLayout)?.endState

        // flag1 means the layout sits at season_state as the end of pager-to-season.
        val flag1 = (view as? MotionLayout)?.progress == 1f && endState == R.id.season_state
        // flag2 means progress 0 of a transition ending at episodes_state: season_state for
        // season-to-episodes, or pager_state for pager-to-episodes.
        val flag2 = flag1.not() && (view as? MotionLayout)?.progress == 0f && endState == R.id.episodes_state
        if (flag1 || flag2) {
            // For an episodes-ending transition, the layout is set to pager-to-season at progress
            // 1, so transitionToStart animates to pager_state.
            if (endState == R.id.episodes_state) {
                (view as? MotionLayout)?.setTransition(R.id.pager_state, R.id.season_state)
                (view as? MotionLayout)?.progress = 1f
            }
            (view as? MotionLayout)?.setTransitionDuration(defaultAnimationDuration)
            (view as? MotionLayout)?.transitionToStart()
        } else if ((view as? MotionLayout)?.progress == 1f) {
            // A 1 ms duration makes this return almost instant, so the recommended grid does not
            // visibly slide away after a pick.
            if (endState == R.id.recommended_state) {
                (view as? MotionLayout)?.setTransition(R.id.pager_state, R.id.recommended_state)
                (view as? MotionLayout)?.progress = 1f
                (view as? MotionLayout)?.setTransitionDuration(1)
                (view as? MotionLayout)?.transitionToStart()
            }
        }
    }

    /**
     * Returns the display height in pixels; the double-bang cast requires the view to be attached
     * to a context.
     */
    private fun initVariables(): Int {
        val wm = (view?.context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val point = Point()
        wm.getSize(point)
        return point.y
    }

    /**
     * Called from the pager pages. The fake views are made visible, then the move out of
     * pager_state is tried. If no move starts, the fake views are hidden again so they do not
     * cover the page.
     */
    fun changePagerState(item: TvShow) {
        setUpFakeViewsVisibility(false)
        // Shows with seasons go through the season state, all others through the episode state.
        val result = if (item.isWithSeason == true) moveToSeasonState() else moveToEpisodesState()
        if (result.not()) setUpFakeViewsVisibility(true)
    }

    /**
     * The view argument is not read; the result is the item at the pager's current position, or
     * null when there is none.
     */
    fun getItemByView(view: View): TvShow? {
        val currentPosition = pager?.currentItem ?: -1
        var item: TvShow? = null
        if (currentPosition != -1) {
            item = pagerAdapter?.getItem(currentPosition)
        }
        return item
    }


    /**
     * isHide true makes the fake views INVISIBLE; they keep their space, so the layout does not
     * shift when they come back.
     */
    private fun setUpFakeViewsVisibility(isHide: Boolean) {
        val visibility = if (isHide) View.INVISIBLE else View.VISIBLE
        fakeBackBtn?.visibility = visibility
        fakePoster?.visibility = visibility
        fakeBtnContainer?.visibility = visibility
        movieMaindata?.visibility = visibility
        fakeDescriptionContainer?.visibility = visibility
        fakeTvShowName?.visibility = visibility
    }

    /**
     * Smooth scroll to the next page. It always returns false.
     */
    fun switchPageSmoothTypePageRIGHT(): Boolean {
        val currentPosition = pager?.currentItem ?: -1
        if (currentPosition < pagerAdapter!!.getItemCount()) {
            SPlog.d("ShowsPageWidth", viewPagerPageWidth.toString())
            pager?.setCurrentItem(currentPosition + 1, true)
        }
        return false
    }

    /**
     * Smooth scroll to the previous page, which only happens when the pager is not on the first
     * page. It always returns false.
     */
    fun switchPageSmoothTypePageLEFT(): Boolean {
        val currentPosition = pager?.currentItem ?: -1
        if (currentPosition > 0) {
            SPlog.d("ShowsPageWidth", viewPagerPageWidth.toString())
            pager?.setCurrentItem(currentPosition - 1, true)
        }
        return false
    }

    /**
     * Positions the pager on the selected show after a list arrives. The jump is done without
     * animation, and the focus work is posted until after layout, so the holder for that position
     * can be found.
     */
    fun crutchToRequestFocusForInitialCase() {
        viewModel.tvSHowModel.selectedTvShowItem?.let {
            // index is -1 when the selected show is not in the list; the pager is then not moved,
            // and the lookup after the post finds no holder.
            val index = pagerAdapter?.getCurrentList()?.indexOfFirst { it?.id == viewModel.tvSHowModel.selectedTvShowItem?.id } ?: -1
            if (index != -1) pager?.setCurrentItem(index, false)
            pager?.post {
                val holder = (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(index) as? ShowPagerViewHolder
                // Focus is only changed when the layout rests in pager_state, so a list update
                // during another state does not pull focus back to the pager.
                if ((view as? MotionLayout)?.currentState == R.id.pager_state) {
                    pager?.setCurrentItem(index, false)
                    // The play button may have been hidden by setupPlayBtnVisibility, in which
                    // case the favourite button takes focus.
                    if (holder?.playTvShowButton?.visibility == View.VISIBLE) {
                        holder?.playTvShowButton?.requestFocus()
                    } else {
                        holder?.addToFavoriteTvShowButton?.requestFocus()
                    }
                    if (holder != null) {
                        eventListener.formFakeViewForAnim(pagerAdapter?.getItem(holder.adapterPosition), holder)
                    }
                }
            }
        }
    }

    /**
     * Restores focus on a pager page after a return to pager_state. The page is given by
     * positionForItem, or by the selected show's index when that is null. The work is posted, so
     * it runs after the pending layout.
     */
    private fun crutchToRequestFocusForUnNormalCase(positionForItem: Int? = null) {
        val index = if (positionForItem == null) {
            pagerAdapter?.getCurrentList()?.indexOfFirst { it?.id == viewModel.tvSHowModel.selectedTvShowItem?.id }
        } else {
            positionForItem
        }
        pager?.post {
            val holder = if (index != null) (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(index) as? ShowPagerViewHolder else null
            if ((view as? MotionLayout)?.currentState == R.id.pager_state) {
                if (holder?.playTvShowButton?.visibility == View.VISIBLE) {
                    holder?.playTvShowButton?.requestFocus()
                } else {
                    holder?.addToFavoriteTvShowButton?.requestFocus()
                }
            }
        }
    }

    /**
     * Fills the season info block; each field falls back to its "no" string when empty.
     */
    private fun setupSeasonInfoBlock(item: TvShowSeason) {
        seasonInfoView?.visibility = View.VISIBLE
        seasonInfoTitleView?.text = resources.getString(R.string.stb_tv_show_season_details, item.displayNumber, item.name)
        setInformation(seasonDirectorsView, item.directors, R.string.no_directors)
        setInformation(seasonStarsView, item.stars, R.string.no_stars)
        setInformation(seasonDescriptionView, item.description, R.string.no_description)
    }

    /**
     * Writes info with its line breaks removed, or the string defailtInfoId when info is null or
     * empty.
     */
    private fun setInformation(infoContainer: AppCompatTextView?, info: String?, defailtInfoId: Int) {
        // Line breaks are removed, so multi-line text shows as one line.
        val directors = deleteAllLineBreaks(info)
        if (directors.isEmpty()) {
            infoContainer?.text = context?.resources?.getString(defailtInfoId)
        } else {
            infoContainer?.text = directors
        }
    }

    /**
     * Clears the old episodes before the view model switches season, so the previous season's
     * episodes are not shown while the new list loads. The header then names the new season.
     */
    private fun switchSelectedSeason(item: TvShowSeason, needFullInvalidate: Boolean = false) {
        episodePagingAdapter?.clearData()
        viewModel.switchSelectedSeason(item, needFullInvalidate)
        setupEpisodesHeader()
    }

    /**
     * Moves the hovered look from the currently selected season's holder to the clicked one.
     */
    private fun updateSeasonHolderState(itemViewHolder: Presenter.ViewHolder?) {
        val selectedSeason = viewModel.tvSHowModel.selectedSeasonItem
        // There is no previous holder when no season has been selected yet.
        val lastViewHolder = if (selectedSeason == null) null
        else {
            // getItemViewHolder can return null when that position is not laid out;
            // setHoveredState ignores null.
            val seasonIndex = seasonPagingAdapter!!.getItemPositioon(selectedSeason)
            rowTvShowSeasonSignleRowLayout?.listRowPresenter?.viewHolder?.getItemViewHolder(seasonIndex)
        }
        setHovered(lastViewHolder, itemViewHolder)
    }

    /**
     * The old holder is cleared before the new one is set, so the same holder passed twice ends up
     * hovered.
     */
    private fun setHovered(prevHolder: Presenter.ViewHolder?, nextHolder: Presenter.ViewHolder?) {
        setHoveredState(false, prevHolder)
        setHoveredState(true, nextHolder)
    }

    /**
     * Only season holders have a hovered state; episode holders and null are left unchanged.
     */
    private fun setHoveredState(isHovered: Boolean, holder: Presenter.ViewHolder?) {
        if (holder is StbTvShowSeasonItemPresenter.ViewHolder) {
            (holder as? StbTvShowSeasonItemPresenter.ViewHolder)?.setHoveredState(isHovered)
        } else if (holder is StbTvShowEpisodeItemPresenter.ViewHolder) {
        }
    }

    /**
     * Passes the page images between the pager and the shared background. isStart false, when
     * leaving pager_state, copies the page's background to backStageImageView, adds the gradient
     * foreground, copies the poster to fakePoster and hides the page. isStart true, when
     * returning, puts the image back on the saved page, shows it and clears the shared views.
     */
    private fun setUpBackgroundViews(position: Int, isStart: Boolean, isNeedRequestFocus: Boolean = true) {
        val holder = (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position) as? ShowPagerViewHolder
        // The neighbour holders are stored as leftHolder and rightHolder; there is no left one at
        // position 0 and no right one at the last index.
        val prevHolder = (if (position != 0) (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position - 1) as? ShowPagerViewHolder else null)
        val nextHolder =
            if (pagerAdapter?.getCurrentList()?.lastIndex != position) {
                (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(position + 1) as? ShowPagerViewHolder
            } else {
                null
            }
        // On return, the page saved in prevHolder is preferred over the page at position, because
        // the page that was hidden is the one that must be restored.
        if (isStart) {
            if (backStageImageView?.drawable != null) (if (this.prevHolder != null) this.prevHolder as ShowPagerViewHolder? else holder)?.backgroundImageView?.setImageDrawable(backStageImageView?.drawable)
            (if (this.prevHolder != null) this.prevHolder as ShowPagerViewHolder? else holder)?.gradientView?.visibility = View.VISIBLE
            (if (this.prevHolder != null) this.prevHolder as ShowPagerViewHolder? else holder)?.itemView?.visibility = View.VISIBLE
            // isNeedRequestFocus is false when a recommended pick restores the background, since
            // focus is set afterwards by crutchToRequestFocusForUnNormalCase.
            if (isNeedRequestFocus) (if (this.prevHolder != null) this.prevHolder as ShowPagerViewHolder? else holder)?.playTvShowButton?.requestFocus()
            setUpFakeViewsVisibility(true)
            // Clearing the shared image and the foreground leaves the background container
            // transparent again.
            backStageImageView?.setImageDrawable(null)
            backgroundParent?.foreground = ColorDrawable(Color.TRANSPARENT)
            this.prevHolder = null
            leftHolder = null
            rightHolder = null
        } else {
            // The hidden page is saved, so isStart true can restore it even if the pager's current
            // item changes meanwhile.
            this.prevHolder = holder
            leftHolder = prevHolder
            rightHolder = nextHolder
            // The drawable is moved rather than copied: the page's own background is cleared two
            // lines below.
            backStageImageView?.setImageDrawable(holder?.backgroundImageView?.drawable)
            // view!! assumes the fragment view exists, which holds while transitions are running.
            backgroundParent?.foreground = view!!.context.getDrawable(R.drawable.stb_tv_show_preview_gradient)
            fakePoster?.setImageDrawable(holder?.tvShowPoster?.drawable)
            holder?.backgroundImageView?.setImageDrawable(null)
            // INVISIBLE keeps the page's space in the pager while the background view takes over
            // its image.
            holder?.itemView?.visibility = View.INVISIBLE
        }
    }

    /**
     * Makes item the selected show and reloads its data. The loaded flags are reset, the old paged
     * lists are detached and both rows are emptied, then either the season source is invalidated
     * or the episode source is invalidated and linked again. Until a boundary callback fires, the
     * layout cannot leave pager_state.
     */
    fun changeTvShow(item: TvShow) {
        // This runs before setSelectedTvShow, so the old selected show is still available to
        // replaceItemInRecomended.
        replaceItemInRecomended(item, viewModel.tvSHowModel.selectedTvShowItem)

        viewModel.setSelectedTvShow(item)

        // The flags are reset before the reload, so a boundary callback that arrives afterwards is
        // the only thing that can set them.
        seasonsInvalidated = false
        episodesInvalidated = false

        // The old lists are detached, so they stop loading pages for the previous show.
        viewModel.seasonsPagedList?.value?.detach()
        viewModel.episodesPagedList?.value?.detach()
        seasonPagingAdapter?.submitList(null)
        episodePagingAdapter?.submitList(null)

        // For a show with seasons only the season source is invalidated; its boundary callback
        // later links the episodes for the chosen season.
        if (item.isWithSeason == true) {
            viewModel.seasonsPagedList?.value?.dataSource?.invalidate()
        } else {
            viewModel.invalidateEpisodesSource(true)
            linkEpisodeGridWithPagedList()
        }
    }

    /**
     * Removes every newline and carriage return, so "a\r\nb" becomes "ab". Null or empty input
     * gives an empty string.
     */
    private fun deleteAllLineBreaks(text: String?): String {
        return if (text?.isNotEmpty() == true) {
            text.replace("\n", "").replace("\r", "")
        } else {
            ""
        }
    }

    /**
     * Fills the fake detail views from item. The directors, stars and description rows each show
     * only when their text is non-empty.
     */
    fun setupFakeView(item: TvShow) {
        fakeDirectors?.text = item.directors
        fakeTvShowName?.text = item.name
        fakeTvShowRating?.text = getString(R.string.stb_tv_show_age_rating_release_year, item.year.toString(), item.ageRatings)

        // isEmpty() != false is true for both null and empty, so a null field also hides its
        // header.
        if (item.directors?.isEmpty() != false) {
            fakeDirectorsHeader?.visibility = View.GONE
            fakeDirectors?.visibility = View.GONE
        } else {
            fakeDirectorsHeader?.visibility = View.VISIBLE
            fakeDirectors?.visibility = View.VISIBLE
            fakeDirectors?.text = item.directors
        }
        if (item.stars?.isEmpty() != false) {
            fakeStarsHeader?.visibility = View.GONE
            fakeStars?.visibility = View.GONE
        } else {
            fakeStarsHeader?.visibility = View.VISIBLE
            fakeStars?.visibility = View.VISIBLE
            fakeStars?.text = item.stars
        }
        if (item.description?.isEmpty() != false) {
            fakeDescriptionHeader?.visibility = View.GONE
            fakeDescription?.visibility = View.GONE
        } else {
            fakeDescriptionHeader?.visibility = View.VISIBLE
            fakeDescription?.visibility = View.VISIBLE
            fakeDescription?.text = item.description
        }
    }

    /**
     * Builds the recommended adapter first, because the grid fragment is created around it and
     * given the view model.
     */
    private fun setUpRecommendedGrid() {

        createPagingAdapter()

        recomendedGridAdapter.let {
            recomendedGridFragment = buildVerticalGridFragment(it!!)
            recomendedGridFragment!!.setViewModel(viewModel)
        }
    }

    /**
     * The fragment is placed into recomendedFragmentContainer through the child fragment manager.
     * commit is asynchronous, so the adapter is set on the instance before its view exists. The
     * double-bang requires initViews to have found the container.
     */
    private fun buildVerticalGridFragment(adapter: StbTvShowsArrayPagingAdapter<StbTvShowsGridItemPresenter>): StbTvShowsVerticalGridFragment {
        val fragmentInner: StbTvShowsVerticalGridFragment?
        val manager = childFragmentManager
        val transaction: FragmentTransaction = manager.beginTransaction()
        fragmentInner = StbTvShowsVerticalGridFragment()
        fragmentInner.itemViewClickedListener = recommendedClickedListener
        transaction.replace(recomendedFragmentContainer!!.id, fragmentInner)
        transaction.commit()
        fragmentInner.adapter = adapter

        return fragmentInner
    }

    /**
     * Moves the pager to a show picked in the recommended grid. The current page gets its images
     * back without taking focus. The pager jumps to the next index and then to the chosen one,
     * focus is restored on that page, and the show becomes selected.
     */
    private fun chooseSelectedVodInRecomendedGrid(movie: TvShow) {
        val currentPosition = pager?.currentItem ?: -1
        val index = pagerAdapter?.getCurrentList()?.indexOfFirst { it?.id == movie.id } ?: -1

        if (currentPosition != -1) setUpBackgroundViews(currentPosition, true, false)

        // Both jumps are made without animation, so the pager lands on index without a visible
        // scroll.
        pager?.setCurrentItem(index + 1, false)
        pager?.setCurrentItem(index, false)
        crutchToRequestFocusForUnNormalCase(index)

        changeTvShow(movie)
    }

    /**
     * Puts the outgoing selected show into the recommended grid in place of the newly chosen one,
     * which is found by its id. It does nothing when either show is null or the new show's id is
     * 0.
     */
    private fun replaceItemInRecomended(movie: TvShow?, selected: TvShow?) {
        if (movie != null && selected != null && movie.id != 0) {
            viewModel.setSelectedTvShow(movie)
            recomendedGridAdapter?.replaceItem(selected, movie.id)
        }
    }

    /**
     * Sizes recommended cards for a four-column grid: the screen width minus two side margins,
     * minus three gaps, split four ways, at 16:9. With a 1920-pixel display, 90-pixel margins and
     * 20-pixel gaps: 1920 - 180 = 1740, (1740 - 60) / 4 = 420 wide, 420 * 9 / 16 = 236 high, with
     * integer division.
     */
    private fun createPagingAdapter() {
        val wm = (context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager).defaultDisplay
        val point = Point()
        wm.getSize(point)

        val imgWidth = (point.x - requireContext().resources.getDimensionPixelSize(R.dimen.stb_90px_dp) * 2)

        val gridImageWidth = (imgWidth - requireContext().resources.getDimensionPixelSize(R.dimen.stb_20px_dp) * 3) / 4
        val gridImageHeight = gridImageWidth * 9 / 16

        recomendedGridAdapter = StbTvShowsArrayPagingAdapter(
            StbTvShowsGridItemPresenter(
                tvShowRecommendedItemKeyListener,
                viewFabric.getStbBaseViewPainter(),
                gridImageHeight,
                true
            ), TvShow(name = "", id = 0)
        )
    }

    /**
     * Drops the references to holders and the pager adapter, which belong to the view being
     * destroyed, and resets the episode flag, so a rebuilt view starts from scratch.
     */
    override fun onDestroyView() {
        leftHolder = null
        rightHolder = null
        prevHolder = null
        pagerAdapter = null
        episodesInvalidated = false
        super.onDestroyView()
    }


    /**
     * Shows or hides the play button, its text and its icon on the current page. Hiding moves
     * focus to the favourite button, so focus never stays on a GONE view.
     */
    private fun setupPlayBtnVisibility(isShow: Boolean) {
        val currentPosition = pager?.currentItem ?: -1
        if (currentPosition != -1) {
            val holder = (pager?.get(0) as RecyclerView).findViewHolderForAdapterPosition(currentPosition) as? ShowPagerViewHolder
            holder?.playTvShowButton?.visibility = if (isShow) View.VISIBLE else View.GONE
            holder?.textPlayBtn?.visibility = if (isShow) View.VISIBLE else View.GONE
            holder?.icnPlayBtn?.visibility = if (isShow) View.VISIBLE else View.GONE
            // Only done when hiding; showing leaves focus where it is.
            if (!isShow) holder?.addToFavoriteTvShowButton?.requestFocus()
        }
    }

    /**
     * The header names the selected season for shows with seasons, and the show itself otherwise.
     * isNoEpisodes adds a fixed English suffix.
     */
    private fun setupEpisodesHeader(isNoEpisodes: Boolean = false) {
        var text = if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true) {
            resources.getString(R.string.stb_tv_show_episodes_header, viewModel.tvSHowModel.selectedSeasonItem?.name)
        } else {
            resources.getString(R.string.stb_tv_show_episodes_header, viewModel.tvSHowModel.selectedTvShowItem?.name)
        }
        if (isNoEpisodes) {
            text += " : No episodes yet"
        }
        episodeTitleView?.text = text
    }

    /**
     * Decides whether the recommended button is visible. A null argument counts as "empty". In
     * pager_state the button is shown if seasons or episodes are non-empty, otherwise only if the
     * recommended grid has items. For example, (true, null) shows it, and (null, null) depends on
     * the grid size.
     */
    private fun setupRecommendedBtnVisibility(isSeasonNotEmptyResult: Boolean? = null, isEpisodeNotEmptyResult: Boolean? = null) {
        val currentState = (view as? MotionLayout)?.currentState
        // The when is keyed on the state the layout rests in; any other value, such as an
        // undefined state during an animation, gives false.
        val flag = when (currentState) {
            R.id.episodes_state -> recomendedGridAdapter!!.size() > 0
            R.id.pager_state -> if ((isSeasonNotEmptyResult?.not() ?: true) && (isEpisodeNotEmptyResult?.not() ?: true)) recomendedGridAdapter!!.size() > 0 else true
            // In season_state only the season result matters.
            R.id.season_state -> if (isSeasonNotEmptyResult?.not() ?: true) recomendedGridAdapter!!.size() > 0 else true
            R.id.recommended_state -> true
            else -> false
        }
        // When the fragment view is not a MotionLayout, currentState is null and the button is
        // left as it is.
        if (currentState != null) {
            if (flag) recomendedBtn!!.visibility = View.VISIBLE else recomendedBtn!!.visibility = View.GONE
        }
    }
}
