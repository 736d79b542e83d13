/*
 * Builds the mobile home screen as a vertical list of content rows, one per row type allowed by
 * the enabled features, and sends item clicks to the view model. On view creation it prepares the
 * view model, adapter and recycler; unless maintenance is running, it fills `actualRows`,
 * registers feature-state listeners, requests data and observes it. `mainDataObserver` submits the
 * rows, scrolls back to the last selected row and item, then swaps the progress bar for the list.
 * Each registered listener moves the router to a player or preview screen when its feature model
 * enters that state, and the end of maintenance repeats the same setup sequence.
 */
package com.tordanor.android.ui_mobile.main

import android.content.Context
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ProgressBar
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.MainPageRowType
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterImpl
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl
import com.tordanor.android.mainscreen_ui.di.MainSubComponent
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.android.ui_mobile.R
import com.tordanor.android.ui_mobile.main.di.MobileMainFragmentSubComponent
import com.tordanor.android.ui_mobile.main.rows.MainContentEventListener
import com.tordanor.android.ui_mobile.main.rows.MobileMainRowsAdapter
import com.tordanor.android.ui_mobile.main.rows.transformToAdapterModel
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowDashboardEpisode
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl
import javax.inject.Inject

class MobileMainFragment : MobileBaseMvvmFragment<MobileMainViewModel>() {

    /**
     * Injected in `injectComponents`; being `lateinit`, reading it before injection throws
     * `UninitializedPropertyAccessException`.
     */
    @Inject
    lateinit var globalTimer: GlobalTimer

    private var rowsRecycler: RecyclerView? = null

    private var progressBar: ProgressBar? = null
    private var rowsAdapter: MobileMainRowsAdapter? = null

    /**
     * Row types requested from the view model, in the order the feature checks add them;
     * `setupEnvironment` clears it first, so running setup again after maintenance does not
     * duplicate rows.
     */
    private var actualRows: MutableList<MainPageRowType> = ArrayList()

    /**
     * Called with every new map of row type to items; the map is also used below to locate the
     * previously selected item inside its row.
     */
    private val mainDataObserver = Observer<Map<MainPageRowType, List<BaseNameEntity>>> { data ->
        rowsAdapter?.submitList(transformToAdapterModel(data))

        // The restore runs in a later main-thread message, giving the recycler a chance to lay out
        // the submitted rows before view holders are looked up.
        rowsRecycler?.post {
            val lastRowType = viewModel.getMainScreenModel().getLastSelectedRowType()

            if (lastRowType != null) {
                // Movie and episode continue-watching selections live in the shared continue-watching row
                val type =
                    if (lastRowType == MainPageRowType.MOVIES_CONTINUE_WATCHING || lastRowType == MainPageRowType.TV_SHOW_CONTINUE_WATCHING) MainPageRowType.VOD_CONTINUE_WATCHING
                    else lastRowType
                // `indexOfFirst` yields -1 when the row is absent; only a null adapter falls back
                // to 0.
                val rowPosition = rowsAdapter?.items()?.indexOfFirst { it.type == type } ?: 0

                // A missing row skips the scroll restore, but the list is still revealed so the
                // progress bar never stays up.
                if (rowPosition != -1) {
                    rowsRecycler?.scrollToPosition(rowPosition)
                    progressBar?.visibility = View.GONE
                    rowsRecycler?.visibility = View.VISIBLE

                    // The item is searched in the list of the row scrolled to, so continue-watching
                    // selections are located inside the shared VOD_CONTINUE_WATCHING row.
                    val lastItemId = viewModel.getSelectedItemIdByRowType(lastRowType)
                    val itemPosition = data[type]?.indexOfFirst { it.id == lastItemId } ?: -1

                    if (itemPosition != -1) {
                        // `findViewHolderForAdapterPosition` returns null when the row is not
                        // bound yet after the scroll, and in that case the inner scroll is
                        // skipped.
                        val parent = rowsRecycler?.findViewHolderForAdapterPosition(rowPosition) as? MobileMainRowsAdapter.ViewHolder
                        parent?.recyclerView?.scrollToPosition(itemPosition)
                    }
                } else {
                    progressBar?.visibility = View.GONE
                    rowsRecycler?.visibility = View.VISIBLE
                }
            } else {
                progressBar?.visibility = View.GONE
                rowsRecycler?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Resolves a clicked item view to its row and its position in that row, then dispatches on
     * both.
     */
    private val mainContentEventListener = object : MainContentEventListener {
        override fun chooseItem(view: View) {
            // The item view sits in the row's inner recycler; its grandparent lies inside the
            // outer row view, which `findContainingViewHolder` climbs from to reach the row
            // holder.
            val masterRowContainer = view.parent.parent

            val parentViewHolder = rowsRecycler?.findContainingViewHolder(masterRowContainer as View)
            val masterRowPosition: Int? = parentViewHolder?.adapterPosition

            val masterRowAdapterModel =
                if (masterRowPosition != null && masterRowPosition != -1) rowsAdapter?.items()?.get(masterRowPosition)
                else null

            // The child's adapter position in the inner list doubles as its index in the row
            // model's `children`.
            val childPosition = (parentViewHolder as? MobileMainRowsAdapter.ViewHolder)?.recyclerView?.getChildAdapterPosition(view) ?: -1
            val chosenItem = if (childPosition != -1) masterRowAdapterModel?.children?.get(childPosition) else null

            // A branch runs only when both the row type and the item class match; any other
            // pairing does nothing. VOD_CONTINUE_WATCHING mixes movies and episodes, so the item
            // class picks the handler there.
            when {
                masterRowAdapterModel?.type == MainPageRowType.TV_RECENTLY_WATCHED && chosenItem is ChannelItem -> {
                    doTvRecentlyClickAction(chosenItem)
                }
                masterRowAdapterModel?.type == MainPageRowType.CATCHUPS_RECENTLY_WATCHED && chosenItem is CatchupDashboardItem -> {
                    doCatchupRecentlyClickAction(chosenItem)
                }
                masterRowAdapterModel?.type == MainPageRowType.TV_SHOW_RECENTLY_UPDATED && chosenItem is TvShow -> {
                    doTvShowRecentlyUpdatedClickAction(chosenItem)
                }
                masterRowAdapterModel?.type == MainPageRowType.TV_SHOW_LAST_ADDED && chosenItem is TvShow -> {
                    doTvShowLastAddedClickAction(chosenItem)
                }
                masterRowAdapterModel?.type == MainPageRowType.MOVIES_WATCHED && chosenItem is Movie -> {
                    // The whole row list is passed along with the clicked movie, so the view model
                    // gets the surrounding items too.
                    doMovieWatchedClickAction(masterRowAdapterModel.children as List<Movie>, chosenItem)
                }
                masterRowAdapterModel?.type == MainPageRowType.MOVIES_LAST_ADDED && chosenItem is Movie -> {
                    doMovieLastAddedClickAction(masterRowAdapterModel.children as List<Movie>, chosenItem)
                }
                masterRowAdapterModel?.type == MainPageRowType.VOD_CONTINUE_WATCHING && chosenItem is Movie -> {
                    doMovieContinueWatchingClickAction(chosenItem)
                }
                masterRowAdapterModel?.type == MainPageRowType.VOD_CONTINUE_WATCHING && chosenItem is TvShowDashboardEpisode -> {
                    doTvShowEpisodeContinueWatchingClickAction(chosenItem)
                }
            }
        }
    }

    /**
     * On each timer event, redraws the inner list of the TV recently-watched row; nothing happens
     * while that row is absent or not bound.
     */
    private val timeObserver = object : Observer<GlobalTimer.TimeEvent> {
        override fun onChanged(changedData: GlobalTimer.TimeEvent) {
            SPlog.d("NOTIFY", " main screen time refresh ")
            val rowHolder = getRowsParentHolderByType(MainPageRowType.TV_RECENTLY_WATCHED)
            rowHolder?.let {
                val adapter = it.recyclerView.adapter
                adapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Scoped to this fragment and built with the factory supplied by the base class.
     */
    override fun provideViewModel(): MobileMainViewModel {
        return ViewModelProvider(this, getViewModelFactory()).get(MobileMainViewModel::class.java)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.HOME

    /**
     * The registered manager reports HOME as the current item, and when maintenance finishes it
     * runs the setup, load and observe steps that `onViewCreated` skipped.
     */
    override fun provideOutSideEventManager() {
        setOutSideEventManager(object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }

            override fun onMaintenanceFinished() {
                setupEnvironment()
                viewModel.getDataForScreen(actualRows)
                viewModel.linkMainScreenDataLiveData().observe(viewLifecycleOwner, mainDataObserver)
            }

            override fun onBackPressed(): Boolean {
                return false
            }
        })
        getRouter()?.setOutSideEventListener(getOutSideEventManager())
    }

    override fun provideLayoutId(): Int = R.layout.mobile_main_fragment

    /**
     * Reaches the mobile sub-component through the application's main component; the casts throw
     * `ClassCastException` if any object has a different type.
     */
    override fun injectComponents() {
        val component =
            ((activity?.application as AppTordanor).subComponents.mainComponent as MainSubComponent).provideMobileComponent() as MobileMainFragmentSubComponent
        component.inject(this)
    }

    /**
     * `initRowsAdapter` must run before `setUpRowsRecycler`, which attaches `rowsAdapter`; in the
     * reverse order the recycler would get a null adapter.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        viewModel.initData()
        // On a cold start the stored row type is cleared, so the observer shows the list from the
        // top instead of restoring a selection.
        if (getRouter()?.isColdStart() == true) {
            viewModel.setLastSelectedRowType(null)
        }

        initViews(view)
        initRowsAdapter()
        setUpRowsRecycler()

        // A null router counts as maintenance in progress, so loading then waits for
        // `onMaintenanceFinished`.
        val isMaintenance = getRouter()?.isMaintenanceInProgress() ?: true
        if (!isMaintenance) {
            setupEnvironment()
            viewModel.getDataForScreen(actualRows)
            viewModel.linkMainScreenDataLiveData().observe(viewLifecycleOwner, mainDataObserver)
        }
    }

    private fun initViews(rootView: View) {
        rowsRecycler = rootView.findViewById(R.id.mobile_main_rows_recycler)
        progressBar = rootView.findViewById(R.id.mobile_main_progress_bar)
    }

    private fun setUpRowsRecycler() {
        // Rows stack vertically; each row holder carries its own horizontal recycler.
        rowsRecycler?.layoutManager = LinearLayoutManager(activity?.baseContext, RecyclerView.VERTICAL, false)

        rowsRecycler?.setHasFixedSize(false)
        // Clearing the shared pool keeps any previously recycled row holders from being reused in
        // this list.
        rowsRecycler?.recycledViewPool?.clear()
        rowsRecycler?.adapter = rowsAdapter
    }

    /**
     * Passes the default display's pixel width and height to the adapter, together with the click
     * listener.
     */
    private fun initRowsAdapter() {
        val displayMetrics = DisplayMetrics()
        val windowManager = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.defaultDisplay.getMetrics(displayMetrics)
        rowsAdapter = MobileMainRowsAdapter(mainContentEventListener, displayMetrics.widthPixels, displayMetrics.heightPixels)
    }

    /**
     * Returns null when the type is not among the submitted rows or its holder is not currently
     * bound.
     */
    private fun getRowsParentHolderByType(type: MainPageRowType): MobileMainRowsAdapter.ViewHolder? {
        val rowPosition = rowsAdapter?.items()?.indexOfFirst { it.type == type } ?: -1

        return if (rowPosition != -1) {
            rowsRecycler?.findViewHolderForAdapterPosition(rowPosition) as? MobileMainRowsAdapter.ViewHolder
        } else {
            null
        }
    }

    /**
     * Each click handler records its row type before selecting, so the observer can scroll back to
     * that row when the screen is rebuilt.
     */
    private fun doTvRecentlyClickAction(item: ChannelItem) {
        viewModel.setLastSelectedRowType(MainPageRowType.TV_RECENTLY_WATCHED)
        viewModel.chooseChannelItem(item)
    }

    private fun doCatchupRecentlyClickAction(item: CatchupDashboardItem) {
        viewModel.setLastSelectedRowType(MainPageRowType.CATCHUPS_RECENTLY_WATCHED)
        viewModel.chooseCatchupDashboardItem(item)
    }

    private fun doTvShowRecentlyUpdatedClickAction(item: TvShow) {
        viewModel.setLastSelectedRowType(MainPageRowType.TV_SHOW_RECENTLY_UPDATED)
        viewModel.chooseTvShowItem(item)
    }

    private fun doTvShowLastAddedClickAction(item: TvShow) {
        viewModel.setLastSelectedRowType(MainPageRowType.TV_SHOW_LAST_ADDED)
        viewModel.chooseTvShowItem(item)
    }

    private fun doMovieWatchedClickAction(data: List<Movie>, clickedItem: Movie) {
        viewModel.setLastSelectedRowType(MainPageRowType.MOVIES_WATCHED)
        viewModel.chooseMovieItem(clickedItem, data)
    }

    private fun doMovieLastAddedClickAction(data: List<Movie>, clickedItem: Movie) {
        viewModel.setLastSelectedRowType(MainPageRowType.MOVIES_LAST_ADDED)
        viewModel.chooseMovieItem(clickedItem, data)
    }

    private fun doMovieContinueWatchingClickAction(clickedItem: Movie) {
        // The movie's own row type is stored here, not VOD_CONTINUE_WATCHING; the observer maps it
        // back to the shared row when restoring.
        viewModel.setLastSelectedRowType(MainPageRowType.MOVIES_CONTINUE_WATCHING)
        viewModel.chooseContinueWatchingMovieItem(clickedItem, emptyList(), true)
    }

    private fun doTvShowEpisodeContinueWatchingClickAction(clickedItem: TvShowDashboardEpisode) {
        viewModel.setLastSelectedRowType(MainPageRowType.TV_SHOW_CONTINUE_WATCHING)
        viewModel.chooseContinueWatchingEpisodeItem(clickedItem)
    }

    /**
     * Rebuilds `actualRows` from the feature checker and registers one navigation listener per
     * enabled feature.
     */
    private fun setupEnvironment() {
        actualRows.clear()

        // `!= false` also accepts a null feature checker, so the TV row is added when no checker
        // is available. VOD, catch-up and library need an explicit true: with a null checker, only
        // TV_RECENTLY_WATCHED is requested.
        if (getFeatureChecker()?.isTvEnable() != false) {
            actualRows.add(MainPageRowType.TV_RECENTLY_WATCHED)
            viewModel.setGlobalViewStateListenerForTv(object : LivePresenterImpl.OnChangeGlobalTvScreen {
                override fun onChangeGlobalTvScreen(tvModel: TvModel) {
                    if (tvModel.globalTvState is TvModel.GlobalTvModelState.PLAYER) {
                        // The same pattern repeats for every feature: reset the
                        // going-another-feature flag, then move to that feature's screen.
                        setGoingAnotherFeature(false)
                        getRouter()?.moveTo(NavigationItems.TV_PLAYER, false)
                    }
                }
            })
            // The timer is observed only when TV is enabled, matching the only row that
            // `timeObserver` refreshes.
            globalTimer.provideTimerObserver().observe(viewLifecycleOwner, timeObserver)
        }

        if (getFeatureChecker()?.isVodEnable() == true) {
            // VOD adds both the movie-specific continue-watching type and the combined
            // VOD_CONTINUE_WATCHING type.
            actualRows.add(MainPageRowType.MOVIES_WATCHED)
            actualRows.add(MainPageRowType.MOVIES_LAST_ADDED)
            actualRows.add(MainPageRowType.MOVIES_CONTINUE_WATCHING)
            actualRows.add(MainPageRowType.MOVIES_FAVORITE)
            actualRows.add(MainPageRowType.TV_SHOW_FAVORITE)
            actualRows.add(MainPageRowType.VOD_CONTINUE_WATCHING)
            actualRows.add(MainPageRowType.TV_SHOW_LAST_ADDED)
            actualRows.add(MainPageRowType.TV_SHOW_RECENTLY_UPDATED)

            viewModel.setGlobalViewStateListenerForMovie(object : MoviesPresenterImpl.OnChangeGlobalMoviesScreen {
                override fun onChangeGlobalMoviesScreen(moviesModel: MoviesModel) {
                    // Both PREVIEW and PLAYER states lead to MOVIE_PREVIEW; any other movie state
                    // leaves the screen in place.
                    if (moviesModel.movieGlobalState is MoviesModel.GlobalMoviesModelState.PREVIEW
                        || moviesModel.movieGlobalState is MoviesModel.GlobalMoviesModelState.PLAYER
                    ) {
                        setGoingAnotherFeature(false)
                        getRouter()?.moveTo(NavigationItems.MOVIE_PREVIEW, false)
                    }
                }
            })

            viewModel.setGlobalViewStateListenerForTvShow(object : TvShowPresenterImpl.OnChangeGlobalTvShowScreen {
                override fun onChangeGlobalTvShowScreen(model: TvShowModel) {
                    // Both PREVIEW and PLAYER states lead to TV_SHOW_PREVIEW.
                    if (model.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PREVIEW
                        || model.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PLAYER
                    ) {
                        setGoingAnotherFeature(false)
                        getRouter()?.moveTo(NavigationItems.TV_SHOW_PREVIEW, false)
                    }
                }
            })
        }

        if (getFeatureChecker()?.isCatchupEnable() == true) {
            actualRows.add(MainPageRowType.CATCHUPS_RECENTLY_WATCHED)

            viewModel.setGlobalViewStateListenerForCatchup(object : CatchupPresenterImpl.OnChangeGlobalCatchupScreen {
                override fun onChangeGlobalCatchupScreen(catchupModel: CatchupModel) {
                    // Catch-up navigates only in the PLAYER state, which is checked by equality
                    // rather than by type.
                    if (catchupModel.globalState == CatchupModel.GlobalCatchupModelState.PLAYER) {
                        setGoingAnotherFeature(false)
                        getRouter()?.moveTo(NavigationItems.CATCH_UP_PLAYER, false)
                    }
                }
            })
        }

        if (getFeatureChecker()?.isLibraryEnable() == true) {
            actualRows.add(MainPageRowType.LIBRARY)

            viewModel.setGlobalViewStateListenerForLibrary(object : LibraryPresenterImpl.OnChangeGlobalLibraryScreen {
                override fun onChangeGlobalLibraryScreen(libraryModel: LibraryModel) {
                    // Library navigates only in its PLAYER state, and the library row is last in
                    // `actualRows`.
                    if (libraryModel.libraryModelState == LibraryModel.GlobalLibraryModelState.PLAYER) {
                        setGoingAnotherFeature(false)
                        getRouter()?.moveTo(NavigationItems.LIBRARY_PLAYER, false)
                    }
                }
            })
        }
    }
}
