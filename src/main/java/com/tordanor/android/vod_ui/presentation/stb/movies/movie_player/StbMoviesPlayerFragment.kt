/*
 * Plays a selected movie or trailer on a set-top-box player screen and shows a single horizontal
 * row of other movies under the playback controls. onViewCreated connects the view model's movie
 * URL live data to the child media fragment's controller. It builds a MediaControlDrawer that
 * reads the controller's current condition, and adds back, replay and play-next buttons and the
 * movie row to that drawer. Player state changes come back through mediaPlayerStateListener, which
 * updates the drawer, the error shutter and the replay/next buttons, and saves the playback
 * position. The model's movieGlobalState (trailer, last watched, favorite, search or plain list)
 * decides which list feeds the row, whether stepping between movies works, and where playback
 * starts.
 */
package com.tordanor.android.vod_ui.presentation.stb.movies.movie_player

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.BaseOnItemViewSelectedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList

import com.tordanor.android.base_core.domain.MOVIE_GROUP
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.buildHorizontalGridFragment
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesViewModel
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbMoviesArrayPagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.movie_player_lean.StbMoviesPlayerGridItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_player.movie_player_lean.StbMoviesPlayerSingleRowLayout
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

/**
 * Most lateinit fields are assigned in onViewCreated, and onResume, onPause, onStop and the
 * listeners read them, so those paths must only run after the view has been created.
 */
class StbMoviesPlayerFragment : StbBaseMvvmFragment<StbMoviesViewModel>() {

    /**
     * Key-handling root of the layout; it receives the drawer's default dispatch key listener so
     * that remote keys reach the playback controls.
     */
    private lateinit var handlerKeyLayout: HandlerKeyFrameLayout
    /**
     * Child media fragment found by the tag "MEDIA_STB"; while it is null, URL emissions start
     * nothing and every controller call is skipped.
     */
    private var mediaFragment: StbMediaFragment? = null
    /**
     * Overlay text that is visible only in the ERROR state, with the player's message or a default
     * text; it is hidden again when a URL arrives or playback reaches PLAYING or STOPPED.
     */
    private var shutter: TextView? = null

    /**
     * Name label inflated into the drawer's description container; changeVodNameOnControl fills it
     * with the movie name or the trailer format.
     */
    private var vodNameTextView: TextView? = null

    /**
     * Set to true in onStop and reset in onViewCreated; onStart uses it to reload the URL in
     * paused mode only when the fragment comes back from a stop.
     */
    private var onStopped: Boolean = false
    private var onRestored: Boolean = false

    private lateinit var mediaControlDrawer: MediaControlDrawer
    /**
     * Built by buildHorizontalGridFragment and placed in the drawer's programmes container; it is
     * hidden for trailers.
     */
    private lateinit var rowMoviesPlayerSignleRowLayout: StbMoviesPlayerSingleRowLayout
    /**
     * Assigned in createAdapterForList; it holds whole lists for last watched and favorites, or
     * paged lists otherwise, and it is the source of positions for next/previous stepping and for
     * the selection check.
     */
    private lateinit var pagingMoviesAdapter: StbMoviesArrayPagingAdapter<StbMoviesPlayerGridItemPresenter>
    private lateinit var nonPagingVodAdapter: ArrayObjectAdapter

    /**
     * Replaced by a string resource in onViewCreated; the single %s takes the movie name, so with
     * this default "Alien" is shown as "Alien (Trailer)".
     */
    private var trailerNoteFormat: String = "%s (Trailer)"
    /**
     * One-shot skip flag: while it is false, the next isNeedToCheckLatestRefreshSessionTime call
     * returns false and sets it back to true.
     */
    private var checkLatestRefreshSessionTimeAfterConnectionWaiting: Boolean = true

    /**
     * Replay and play-next buttons are shown only through showNextRetryNavigation in the ENDED
     * state, and every other player state hides them.
     */
    private lateinit var retryVodBtn: TextView
    private lateinit var nextVodBtn: TextView

    /**
     * If the previous VOD state is MOVIE_PREVIEW, it goes back to the preview of the selected
     * movie and returns early even when no movie is selected; any other or null state falls
     * through to HOME.
     */
    private var onBackClickListener = View.OnClickListener {
        val previousGlobalVodState = viewModel.model.previousGlobalVodState
        previousGlobalVodState?.let { vodState ->
            when (vodState) {
                NavigationItems.MOVIE_PREVIEW -> {
                    viewModel.model.selectedMovie?.let { movie ->
                        viewModel.moveOnMoviesPreview(movie)
                    }
                    return@OnClickListener
                }
                else -> {}
            }
        }
        router?.moveTo(NavigationItems.HOME, false)
    }

    /**
     * Always returns false, so movie cards never consume key events and the default handling
     * proceeds.
     */
    private var vodItemKeyListener: View.OnKeyListener = View.OnKeyListener { _, _, _ -> false }

    /**
     * Scoped to this fragment through ViewModelProvider(this, ...), so the instance lives as long
     * as this fragment does.
     */
    override fun provideViewModel(): StbMoviesViewModel {
        return ViewModelProvider(this, viewModelFactory)[StbMoviesViewModel::class.java]
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_vod_player_layout
    }

    /**
     * Registers an event manager with the router; most callbacks defer to the interface defaults,
     * and after the navigation menu hides, the controls are shown again and get focus back.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {}
            override fun onBackPressed(): Boolean {
                return super.onBackPressed()
            }

            override fun onRestored() {}
            override fun onNavigationMenuShow() {
                super.onNavigationMenuShow()
            }

            override fun onInFeatureStopLogic() {
                super.onInFeatureStopLogic()
            }

            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                mediaControlDrawer.showMediaControl()
                mediaControlDrawer.requestFocusAfterMenu()
            }

            override fun onMaintenanceFinished() {
                super.onMaintenanceFinished()
            }

            override fun onStopLogicForExternalMoving() {
                super.onStopLogicForExternalMoving()
            }

            override fun onResetLastSelectionLogic() {
                super.onResetLastSelectionLogic()
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems? {
                return getFragmentNavigationItemIdentification()
            }

            // Reads previousGlobalVodState before popping the last stack item, so the caller gets
            // the state that was current before the pop; swapping the two steps would return the
            // value after it.
            override fun getPreviousNavItemFromFeatureStack(): NavigationItems? {
                val globalVodReselectionState = viewModel.model.previousGlobalVodState

                viewModel.removeLastStateItemFromStack()

                return globalVodReselectionState
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.MOVIE_PLAYER
    }

    /**
     * Injects this fragment through the VOD subcomponent's STB component before super.onCreate
     * runs. The plain casts throw if the application is not AppTordanor, if the activity is null,
     * or if the components are of other types.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        val stbComponent =
            ((activity?.application as AppTordanor).getSubComponents()
                .getVodComponent() as VodSubcomponent).provideStbComponent()
        (stbComponent as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * The steps run in order: prepare data and decide whether the list source is stale, connect
     * the URL observer, build the drawer, the row and the buttons, set visibility for trailer
     * mode, and only then request the movie URL.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val mediaControllerContainer =
            view.findViewById<ViewGroup>(R.id.stb_vod_player_control_container)
        viewModel.initMainData()
        onStopped = false
        trailerNoteFormat = getString(R.string.stb_trailers_name_format)
        shutter = view.findViewById(R.id.stb_vod_player_video_shutter)
        handlerKeyLayout = view.findViewById(R.id.stb_vod_player_handler_key)
        viewModel.setDefaultStrategy()

        // When the player is entered from outside MOVIE_GROUP, the state stack is cleared, the
        // category is reset to the last added one, and the current paged list is detached, so the
        // check below treats it as stale.
        if (!MOVIE_GROUP.contains(router?.getPreviousNavItem())) {
            viewModel.clearStateStack()
            viewModel.setSelectedMainCategory(
                viewModel.model.lastAddedCategory,
                viewModel.model.lastAddedCategory
            )
            val linkMovieListLiveData = viewModel.linkMovieListLiveData()
            linkMovieListLiveData?.value?.detach()
        }

        // Invalidation is needed when there is no live data, when its list is null or empty, or
        // when the list is detached; search mode skips it because the row then reads the search
        // paging data.
        var needToInvalidateDataSource: Boolean = false

        if (viewModel.linkMovieListLiveData() != null) {
            val value = viewModel.linkMovieListLiveData()!!.value
            if (value == null || value.isEmpty()) {
                needToInvalidateDataSource = true
            } else {
                val data = viewModel.linkMovieListLiveData()
                if (data?.value?.isDetached == true) {
                    needToInvalidateDataSource = true
                }
            }
        } else {
            needToInvalidateDataSource = true
        }

        if (needToInvalidateDataSource) {
            if (viewModel.model.movieGlobalState != MoviesModel.GlobalMoviesModelState.PLAYER_SEARCH) {
                viewModel.invalidateDataSource()
            }
        }

        mediaFragment = childFragmentManager.findFragmentByTag("MEDIA_STB") as? StbMediaFragment

        // On each URL emission the shutter is hidden and playback starts at the selected movie's
        // latestPosition converted to Int, or at 0 for trailers; a null URL becomes an empty
        // MediaUrl object. For example, a stored position of 90000 is passed as 90000.
        viewModel.linkMoviePlayerLiveData().observe(viewLifecycleOwner, object : Observer<MovieUrl?> {
            override fun onChanged(movieUrl: MovieUrl?) {
                SPlog.d(
                    "Player",
                    " onStopped " + onStopped + " isRestarted "
                )
                shutter?.visibility = View.GONE

                if (mediaFragment != null) {
                    var startPosition =
                        viewModel.model.selectedMovie?.latestPosition?.toInt()
                    if (viewModel.model.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) {
                        startPosition = 0
                    }
                    mediaFragment!!.controller.startPlaying(movieUrl ?: StbMoviesPlayerFragmentMediaUrl(), startPosition)
                }
            }
        })

        // Gives the drawer live access to the controller's current condition, or null without a
        // media fragment; position saving reads currentPosition and duration through this holder.
        val mediaDataHolder: MediaDataHolder = object : MediaDataHolder {
            override fun getCurrentMediaCondition(): MediaDataCondition? {
                return if (mediaFragment != null && mediaFragment!!.controller != null) mediaFragment!!.controller.currentMediaCondition else null
            }
        }
        mediaControlDrawer = MediaControlDrawer(
            mediaControllerContainer,
            mediaDataHolder,
            painter = viewFabric.stbBaseViewPainter
        )

        handlerKeyLayout.setGlobalFragmentDispatchKeyListener(mediaControlDrawer.getDefaultParentDispatchKeyListener())

        SPlog.d("Player", " viewModel.getModel().globalVodModelState " + viewModel.model.movieGlobalState)

        // The row starts at viewModel.model.listPosition; onResume later corrects the selection
        // for the last watched, favorite and search lists.
        rowMoviesPlayerSignleRowLayout = buildHorizontalGridFragment(
            createAdapterForList(),
            viewModel.model.listPosition
        )

        rowMoviesPlayerSignleRowLayout.listRowPresenter.setListRowItemViewClickedListener(
            vodsItemViewClickedListener
        )

        rowMoviesPlayerSignleRowLayout.listRowPresenter.setListRowItemViewSelectedListener(
            vodItemViewSelectedListener
        )

        // The row sits inside the drawer's programmes container, so it shows and hides together
        // with the controls.
        mediaControlDrawer.addViewToProgrammesContainer(rowMoviesPlayerSignleRowLayout)
        mediaControlDrawer.setProgrammesContainerVisibility(true)

        mediaControlDrawer.setControlEventListener(controlEventListener)
        mediaControllerContainer.addView(mediaControlDrawer.controllerFrame)

        // The label depends on where the user came from: HOME gives "back home", anything else
        // gives the back-to-VOD text.
        val backButton = mediaControlDrawer.addInternalNavigationBtn(
            if (router?.getPreviousNavItem() === NavigationItems.HOME) getString(R.string.back_home) else getString(
                R.string.stb_player_control_back_to_vod
            )
        )
        backButton?.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.tv_ic_chevorn_left_semibold_selector,
            0,
            0,
            0
        )
        backButton?.setOnClickListener(onBackClickListener)

        retryVodBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.stb_player_control_replay_vod))
        retryVodBtn.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.tv_ic_replay_selector,
            0,
            0,
            0
        )
        // Replay seeks to 0 and shows the controls again; it does not load the URL again.
        retryVodBtn.setOnClickListener {
            mediaFragment?.controller?.seekToPosition(0)
            mediaControlDrawer.showMediaControl()
        }

        nextVodBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.stb_player_control_play_next_vod))
        nextVodBtn.setCompoundDrawablesWithIntrinsicBounds(
            R.drawable.tv_ic_play_next_selector,
            0,
            0,
            0
        )
        nextVodBtn.setOnClickListener {
            moveToNext()
            mediaControlDrawer.showMediaControl()
        }

        // Pressing down from any of the three navigation buttons moves focus to the seek bar.
        backButton.nextFocusDownId = mediaControlDrawer.seekBar.id
        retryVodBtn.nextFocusDownId = mediaControlDrawer.seekBar.id
        nextVodBtn.nextFocusDownId = mediaControlDrawer.seekBar.id

        // In trailer mode the row is hidden and down from the seek bar points to the seek bar
        // itself, so focus cannot move into the hidden row; otherwise down goes to the row.
        if (viewModel.model.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) {
            mediaControlDrawer.setProgrammesContainerVisibility(false)
            rowMoviesPlayerSignleRowLayout.visibility = View.GONE
            mediaControlDrawer.seekBar.nextFocusDownId = mediaControlDrawer.seekBar.id
        } else {
            rowMoviesPlayerSignleRowLayout.visibility = View.VISIBLE
            mediaControlDrawer.seekBar.nextFocusDownId = rowMoviesPlayerSignleRowLayout.id
        }

        // Replay and next stay hidden until playback reports ENDED.
        hideNextRetryNavigation()

        vodNameTextView = (LayoutInflater.from(view.context)
            .inflate(R.layout.stb_vod_name_block, mediaControlDrawer.descriptionContainer, false)
                as? TextView).also { it ->
            mediaControlDrawer.descriptionContainer.addView(it)
        }

        changeVodNameOnControl()

        // The state listener is attached only after the drawer and the buttons exist, because
        // every state callback touches them.
        mediaFragment?.setMediaPlayerStateListener(mediaPlayerStateListener)
        mediaControlDrawer.showMediaControl()

        // Outside launcher mode the URL always loads here. In launcher mode it loads only if the
        // hosting context's lifecycle is already STARTED or RESUMED.
        if ((view.context.applicationContext as? AppTordanor)?.getAppSystemProvider()?.isLauncher() != true) {
            viewModel.loadMovieUrl()
        } else if ((view.context as? LifecycleOwner)?.lifecycle?.currentState == Lifecycle.State.RESUMED || (view.context as? LifecycleOwner)?.lifecycle?.currentState == Lifecycle.State.STARTED) {
            viewModel.loadMovieUrl()
        }

        // When the model's global screen changes, the last stack item is popped and the router
        // goes to MOVIE_PREVIEW for a PREVIEW state, or to MOVIE_MAIN for any other state.
        viewModel.setGlobalViewStateListener(object : MoviesPresenterImpl.OnChangeGlobalMoviesScreen {
            override fun onChangeGlobalMoviesScreen(moviesModel: MoviesModel) {
                setGoingAnotherFeature(false)
                when {
                    moviesModel.movieGlobalState is MoviesModel.GlobalMoviesModelState.PREVIEW -> {
                        viewModel.removeLastStateItemFromStack()
                        router?.moveTo(NavigationItems.MOVIE_PREVIEW, false)
                    }
                    else -> {
                        viewModel.removeLastStateItemFromStack()
                        router?.moveTo(NavigationItems.MOVIE_MAIN, false)
                    }
                }
            }
        })
    }

    private val mediaPlayerStateListener = object : MediaPlayerStateListener {

        // Maps each player state to a drawer state; every state except ENDED hides replay and
        // next, and ERROR and ENDED also force the controls to show.
        override fun onMediaPlayerStateChange(newMediaModel: MediaModel) {
            SPlog.d("Player", "onMediaPlayerStateChange${newMediaModel.playerState.name}")
            when (newMediaModel.playerState) {
                MediaModel.PlayerState.IDLE -> {
                    mediaControlDrawer.changeMediaState(
                        MediaControlDrawer.MediaControlsState.IDLE,
                        newMediaModel.tracksMap
                    )
                    hideNextRetryNavigation()
                }

                MediaModel.PlayerState.PREPEARING -> {
                    mediaControlDrawer.changeMediaState(
                        MediaControlDrawer.MediaControlsState.PREPARING,
                        newMediaModel.tracksMap
                    )
                    hideNextRetryNavigation()
                }

                // For anything but a trailer, the position is saved as soon as playback starts,
                // and again on STOPPED and in onPause.
                MediaModel.PlayerState.PLAYING -> {
                    mediaControlDrawer.changeMediaState(
                        MediaControlDrawer.MediaControlsState.PLAYING,
                        newMediaModel.tracksMap
                    )
                    if (viewModel.model.movieGlobalState != MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) {
                        viewModel.savePlayingPosition(
                            mediaControlDrawer.mediaDataHolder?.currentMediaCondition?.currentPosition,
                            mediaControlDrawer.mediaDataHolder?.currentMediaCondition?.duration
                        )
                    }
                    shutter?.visibility = View.GONE
                    hideNextRetryNavigation()
                }

                MediaModel.PlayerState.STOPPED -> {
                    shutter?.visibility = View.GONE
                    mediaControlDrawer.changeMediaState(
                        MediaControlDrawer.MediaControlsState.STOPPED,
                        newMediaModel.tracksMap
                    )
                    if (viewModel.model.movieGlobalState != MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) {
                        viewModel.savePlayingPosition(
                            mediaControlDrawer.mediaDataHolder?.currentMediaCondition?.currentPosition,
                            mediaControlDrawer.mediaDataHolder?.currentMediaCondition?.duration
                        )
                    }
                    hideNextRetryNavigation()
                }

                // The shutter shows the player's error message, or the default shutter text when
                // that message is null.
                MediaModel.PlayerState.ERROR -> {
                    shutter?.visibility = View.VISIBLE
                    mediaControlDrawer.changeMediaState(
                        MediaControlDrawer.MediaControlsState.ERROR,
                        newMediaModel.tracksMap
                    )
                    shutter?.text =
                        if (newMediaModel.errorMessage != null) newMediaModel.errorMessage else getString(
                            R.string.default_video_shutter
                        )
                    hideNextRetryNavigation()
                    mediaControlDrawer.showMediaControl()
                }

                // For anything but a trailer, finishedVideo gets the duration as both arguments;
                // because .let runs without a null check, a missing condition passes null for
                // both.
                MediaModel.PlayerState.ENDED -> {
                    mediaControlDrawer.changeMediaState(
                        MediaControlDrawer.MediaControlsState.ENDED,
                        newMediaModel.tracksMap
                    )
                    if (viewModel.model.movieGlobalState != MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) {
                        mediaControlDrawer.mediaDataHolder?.currentMediaCondition?.duration.let { finish ->
                            viewModel.finishedVideo(
                                finish, finish
                            )
                        }
                    }
                    showNextRetryNavigation()
                    mediaControlDrawer.showMediaControl()
                }
                else -> {
                }
            }
        }
    }

    /**
     * After a stop, if a movie is still selected, the controller is put into start-paused mode
     * and, outside launcher mode, the URL is requested again; the URL observer then calls
     * startPlaying, which begins in that paused mode.
     */
    override fun onStart() {
        super.onStart()
        mediaControlDrawer.onStartFragmentView()
        SPlog.d("Player","onStart")
        if (onStopped) {
            SPlog.d("PlayerFr","onStopped ${onStopped}")
            val selectedVod = viewModel.model.selectedMovie
            SPlog.d("PlayerFr","onStart ${selectedVod}")
            if (selectedVod != null) {
                SPlog.d("PlayerFr","onStart ${selectedVod}")
                mediaFragment?.controller?.setStartPausedMode()
                if ((context?.applicationContext as? AppTordanor)?.getAppSystemProvider()?.isLauncher() != true) {
                    viewModel.loadMovieUrl()
                }
            }
        }
    }

    /**
     * Finds the index of the selected movie in the list that feeds the row, so the row can select
     * and scroll to it when the screen comes back.
     */
    override fun onResume() {
        super.onResume()
        SPlog.d(
            "Selection",
            " singleRowHorizontalGrid " + rowMoviesPlayerSignleRowLayout.listRowPresenter + " position " + viewModel.model.listPosition
        )
        val selectedMovie = viewModel.model.selectedMovie

        var needPosition: Int? =
            if (viewModel.model.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_LAST_WATCHED) {
                val lastWatched = viewModel.linkLastWatchedLiveData().value
                var result: Int? = null
                if (lastWatched != null) {
                    // Each non-matching item sets result to -1 and a match sets the index and
                    // stops. With the selected id at index 2, result goes -1, -1, 2. A list with
                    // no match ends at -1, and an empty list leaves null.
                    for (it in lastWatched.iterator().withIndex()) {
                        if (selectedMovie != null && selectedMovie.id == it.value.id) {
                            result = it.index
                            break
                        }
                        result = -1
                    }
                }
                result
            } else if (viewModel.model.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_FAVORITE) {
                val favorite = viewModel.linkFavoriteLiveData().value
                var result: Int? = null
                if (favorite != null) {
                    for (it in favorite.iterator().withIndex()) {
                        if (selectedMovie != null && selectedMovie.id == it.value.id) {
                            result = it.index
                            break
                        }
                        result = -1
                    }
                }
                result
            } else {
                viewModel.model.listPosition
            }

        // Null, from an empty or missing list, becomes -1, which means no position is applied.
        needPosition = needPosition ?: -1

        selectedMovie?.let {
            // In search mode the index comes from the search paging list instead and starts at -1;
            // null items never match.
            if (viewModel.model.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_SEARCH) {
                needPosition = -1
                for (vodSearched in viewModel.movieSearchPagingLiveData?.value.orEmpty().iterator().withIndex()) {
                    if (vodSearched.value?.id == it.id) {
                        needPosition = vodSearched.index
                        break
                    }
                }
            }
            // The first selected position is set only for a real index, but the scroll always runs
            // when a movie is selected.
            if (needPosition != -1) {
                rowMoviesPlayerSignleRowLayout.listRowPresenter.firstSelectedPosition = needPosition!!
            }
            rowMoviesPlayerSignleRowLayout.runScrollToFirstSelectionPosition()
        }

        // Only a log entry; with no selected movie the row keeps its current selection.
        if (selectedMovie == null) {
            SPlog.d(
                "Player",
                "onResume current selected vod " + viewModel.model.selectedMovie + " "
            )
        }
    }

    /**
     * The position is saved unless a trailer is playing or the drawer is already ENDED, because
     * ENDED already recorded the finish through finishedVideo.
     */
    override fun onPause() {
        super.onPause()
        SPlog.d("Player", "onPause")
        if (viewModel.model.movieGlobalState != MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) {
            val currentPosition = mediaControlDrawer.mediaDataHolder?.currentMediaCondition?.currentPosition
            val duration = mediaControlDrawer.mediaDataHolder?.currentMediaCondition?.duration
            if (mediaControlDrawer.currentState.mediaControlsState != MediaControlDrawer.MediaControlsState.ENDED) {
                viewModel.savePlayingPosition(currentPosition, duration)
            }
        }
    }

    /**
     * The drawer is told first, before super.onStop, and onStopped then marks that onStart must
     * reload the URL.
     */
    override fun onStop() {
        mediaControlDrawer.onStopFragmentView()
        super.onStop()
        SPlog.d("Player", "onStop")
        onStopped = true
    }

    override fun onDestroy() {
        super.onDestroy()
        SPlog.d("Player", "onDestroy() ")
    }

    /**
     * In launcher mode, after an activity restore, the next playback is put into paused mode once,
     * and the restored flag is cleared so this happens only one time.
     */
    override fun onRefreshScreenData() {
        super.onRefreshScreenData()
        if ((context?.applicationContext as AppTordanor).getAppSystemProvider().isLauncher() && this.isActivityRestored) {
            mediaFragment?.controller?.setStartPausedMode()
            this.isActivityRestored = false
        }
    }

    override fun isNeedToCheckLatestRefreshSessionTime(): Boolean {
        if (!checkLatestRefreshSessionTimeAfterConnectionWaiting) {
            checkLatestRefreshSessionTimeAfterConnectionWaiting = true
            return false
        }
        return super.isNeedToCheckLatestRefreshSessionTime()
    }

    /**
     * Creates the item presenter and a paging adapter whose placeholder is a Movie with id 0 and
     * the loading text. It then fills the adapter from the source that matches movieGlobalState.
     */
    private fun createAdapterForList(): StbMoviesArrayPagingAdapter<StbMoviesPlayerGridItemPresenter> {
        val itemPresenter = StbMoviesPlayerGridItemPresenter(
            vodItemKeyListener,
            viewFabric.stbBaseViewPainter,
            checkIsVodSelected
        )
        pagingMoviesAdapter = StbMoviesArrayPagingAdapter(
            itemPresenter,
            Movie(0, getString(R.string.vod_loading))
        )

        // For last watched and favorites, an empty cache triggers a fetch and an observer that
        // submits each new list. A cached list that is not empty is submitted once, with no
        // observer added.
        if (viewModel.model.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_LAST_WATCHED) {
            val lastWatchedList = viewModel.linkLastWatchedLiveData().value
            if (lastWatchedList == null || lastWatchedList.isEmpty()) {
                viewModel.getFavoritesOrLastWatchedMovies()
                viewModel.linkLastWatchedLiveData().observe(viewLifecycleOwner, object : Observer<List<Movie>> {
                    override fun onChanged(movies: List<Movie>) {
                        pagingMoviesAdapter.submitListNotPaging(movies)
                    }
                })
            } else {
                pagingMoviesAdapter.submitListNotPaging(lastWatchedList)
            }
        } else if (viewModel.model.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_FAVORITE) {
            val favoritesList = viewModel.linkFavoriteLiveData().value
            if (favoritesList == null || favoritesList.isEmpty()) {
                viewModel.getFavoritesOrLastWatchedMovies()
                viewModel.linkFavoriteLiveData().observe(viewLifecycleOwner, object : Observer<List<Movie>> {
                    override fun onChanged(movies: List<Movie>) {
                        pagingMoviesAdapter.submitListNotPaging(movies)
                    }
                })
            } else {
                pagingMoviesAdapter.submitListNotPaging(favoritesList)
            }
        } else if (viewModel.model.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_SEARCH) {
            // Search results come from the search paging live data; if that live data is null, no
            // observer is attached and the adapter keeps only its placeholder.
            viewModel.movieSearchPagingLiveData?.observe(viewLifecycleOwner, object : Observer<PagedList<Movie>?> {
                override fun onChanged(pagedList: PagedList<Movie>?) {
                    pagingMoviesAdapter.submitList(pagedList)
                }
            })
        } else {
            // Any other state observes the main paged movie list, which onViewCreated may have
            // invalidated just before.
            viewModel.linkMovieListLiveData()?.observe(viewLifecycleOwner, object : Observer<PagedList<Movie>?> {
                override fun onChanged(pagedList: PagedList<Movie>?) {
                    pagingMoviesAdapter.submitList(pagedList)
                }
            })
        }

        return pagingMoviesAdapter
    }

    /**
     * The drawer is released before super.onDestroyView, while its views still exist.
     */
    override fun onDestroyView() {
        SPlog.d("DestroyView", " onDestroyView ")
        mediaControlDrawer.onDestroyFragmentView()
        super.onDestroyView()
    }

    /**
     * For trailers the name goes through trailerNoteFormat; a missing movie gives an empty name,
     * such as " (Trailer)" with the default format.
     */
    private fun changeVodNameOnControl() {
        vodNameTextView?.text = if (viewModel.model.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) {
            String.format(trailerNoteFormat, viewModel.model.selectedMovie?.name.orEmpty())
        } else {
            viewModel.model.selectedMovie?.name.orEmpty()
        }
    }

    /**
     * Lets the item presenter mark the card of the playing movie. It resolves the card view to its
     * containing item view in the grid, takes that item's adapter position and compares the movie
     * id there with the selected movie's id. A detached card gives -1 and the result is false.
     */
    private val checkIsVodSelected: (Presenter.ViewHolder?) -> Boolean = {
        val vodCardView = it?.view
        val movieSelectedPosition = vodCardView?.let { cardView ->
            rowMoviesPlayerSignleRowLayout.listRowPresenter.singleRowHorizontalGrid?.findContainingItemView(cardView)
        }
        val position = movieSelectedPosition?.let {
            rowMoviesPlayerSignleRowLayout.listRowPresenter.singleRowHorizontalGrid
                ?.getChildAdapterPosition(
                    it
                )
        } ?: -1

        if (position != -1) {
            if (pagingMoviesAdapter.get(position)?.id == viewModel.model.selectedMovie?.id) {
                true
            } else false
        } else {
            false
        }
    }

    /**
     * Items are expected to be Movie, because the cast in the log line throws otherwise. The
     * holder of the previously selected movie is found by its adapter position before the
     * selection changes, so that hover can move from the old card to the new one.
     */
    private val vodsItemViewClickedListener: BaseOnItemViewClickedListener<Any> = object : BaseOnItemViewClickedListener<Any> {
        override fun onItemClicked(
            itemViewHolder: Presenter.ViewHolder?,
            clickedVod: Any?,
            rowViewHolder: RowPresenter.ViewHolder?,
            row: Any?
        ) {
            SPlog.d("StbVodPlayerFr", "vodsItemViewClickedListener ${clickedVod as Movie}")
            val previousSelectedViewHolder: Presenter.ViewHolder? =
                viewModel.model.selectedMovie?.let {
                    rowMoviesPlayerSignleRowLayout.listRowPresenter.viewHolder.getItemViewHolder(
                        pagingMoviesAdapter.getItemPositioon(it)
                    )
                }

            // Track choices and drawer settings are reset, so the next movie starts with default
            // audio and subtitle selections.
            mediaFragment?.clearTrackSelectionValues()
            mediaControlDrawer.setUpDefaultSettingsValues()

            setHovered(previousSelectedViewHolder, itemViewHolder)

            playVodWithPlayerRefresh(clickedVod)
        }
    }

    /**
     * Steps only when the selected movie is not the last item. For example, at position 3 of 10 it
     * plays position 4, and at position 9 nothing happens. An item that is not yet loaded, which
     * the adapter returns as null, starts no playback.
     */
    private fun moveToNext() {
        var vodHolderForNewSelection: Presenter.ViewHolder? = null
        var vodHolderForPreviousSelection: Presenter.ViewHolder? = null
        viewModel.model.selectedMovie?.let {
            val postition = pagingMoviesAdapter.getItemPositioon(it)
            if (postition < pagingMoviesAdapter.size() - 1) {
                vodHolderForPreviousSelection =
                    rowMoviesPlayerSignleRowLayout.listRowPresenter.viewHolder.getItemViewHolder(
                        postition
                    )
                val newPosition = postition + 1
                pagingMoviesAdapter[newPosition]?.let { nextVod ->
                    mediaFragment?.clearTrackSelectionValues()
                    mediaControlDrawer.setUpDefaultSettingsValues()
                    viewModel.switchSelectedMovie(nextVod)
                    playVodWithPlayerRefresh(nextVod)
                    vodHolderForNewSelection =
                        rowMoviesPlayerSignleRowLayout.listRowPresenter.viewHolder.getItemViewHolder(
                            newPosition
                        )
                    rowMoviesPlayerSignleRowLayout.listRowPresenter.singleRowHorizontalGrid?.setSelectedPosition(
                        newPosition
                    )
                }
            }
        }
        setHovered(vodHolderForPreviousSelection, vodHolderForNewSelection)
    }

    /**
     * Mirror of moveToNext: it steps only when the position is above 0, so a first item or a movie
     * missing from the adapter (-1) leaves playback unchanged.
     */
    private fun moveToPrevious() {
        var vodHolderForNewSelection: Presenter.ViewHolder? = null
        var vodHolderForPreviousSelection: Presenter.ViewHolder? = null
        viewModel.model.selectedMovie?.let {
            val postition = pagingMoviesAdapter.getItemPositioon(it)
            if (postition > 0) {
                vodHolderForPreviousSelection =
                    rowMoviesPlayerSignleRowLayout.listRowPresenter.viewHolder.getItemViewHolder(
                        postition
                    )
                val newPosition = postition - 1
                pagingMoviesAdapter[newPosition]?.let { nextVod ->
                    mediaFragment?.clearTrackSelectionValues()
                    mediaControlDrawer.setUpDefaultSettingsValues()
                    viewModel.switchSelectedMovie(nextVod)
                    playVodWithPlayerRefresh(nextVod)
                    vodHolderForNewSelection =
                        rowMoviesPlayerSignleRowLayout.listRowPresenter.viewHolder.getItemViewHolder(
                            newPosition
                        )
                    rowMoviesPlayerSignleRowLayout.listRowPresenter.singleRowHorizontalGrid?.setSelectedPosition(
                        newPosition
                    )
                }
            }
        }
        setHovered(vodHolderForPreviousSelection, vodHolderForNewSelection)
    }

    /**
     * Clears hover on the old holder before setting it on the new one; either holder may be null,
     * and a null holder is skipped.
     */
    private fun setHovered(prevHolder : Presenter.ViewHolder? , nextHolder : Presenter.ViewHolder?){
        setUpHoveredState(prevHolder, false)
        setUpHoveredState(nextHolder, true)
    }

    /**
     * Hover is set on the card root and, for grid item holders, on the name and length views as
     * well, so their state-dependent styling follows the card.
     */
    private fun setUpHoveredState(holder : Presenter.ViewHolder?, isHovered : Boolean){
        holder?.view?.isHovered = isHovered
        val gridItemHolder = (holder as? StbMoviesPlayerGridItemPresenter.ViewHolder)
        gridItemHolder?.nameView?.apply {
            this.isHovered = isHovered
        }
        gridItemHolder?.lengthRateView?.apply {
            this.isHovered = isHovered
        }
    }

    /**
     * Selection in the row has no effect; only clicks and next/previous change the playing movie.
     */
    private val vodItemViewSelectedListener: BaseOnItemViewSelectedListener<Any> = BaseOnItemViewSelectedListener { itemViewHolder, item, rowViewHolder, row ->
    }

    /**
     * Channel and next/previous keys step through the row only when a trailer is not playing.
     */
    private val controlEventListener: MediaControlDrawer.ControlEventListener =
        object : MediaControlDrawer.ControlEventListener {
            override fun onChannelUp() {
                if (viewModel.model.movieGlobalState != MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) {
                    moveToNext()
                }
            }

            override fun onChannelDown() {
                if (viewModel.model.movieGlobalState != MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) {
                    moveToPrevious()
                }
            }

            override fun onNext() {
                if (viewModel.model.movieGlobalState != MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) {
                    moveToNext()
                }
            }

            override fun onPrevious() {
                if (viewModel.model.movieGlobalState != MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) {
                    moveToPrevious()
                }
            }

            // The drawer's Long progress is narrowed to Int before seeking.
            override fun onUserSeekNavigationFinished(progress: Long) {
                mediaFragment?.controller?.seekToPosition(progress.toInt())
            }

            override fun onPlayPause(isOnPlayClick: Boolean) {
                SPlog.d("Player", "onPlayPause $isOnPlayClick\n" + mediaFragment?.controller)
                if (isOnPlayClick) {
                    mediaFragment?.controller?.continuePlaying()
                } else {
                    mediaFragment?.controller?.pausePlaying()
                }
            }

            override fun onShowingLRewindTimeProgressIsFull() {
                super.onShowingLRewindTimeProgressIsFull()
            }

            // If no URL has loaded yet, it is requested and the observer starts playback.
            // Otherwise playback restarts from the cached URL with the same start rule as the
            // observer: latestPosition, or 0 for trailers.
            override fun onPlayPressedWhenNonPlayState() {
                super.onPlayPressedWhenNonPlayState()
                val movieUrl = viewModel.linkMoviePlayerLiveData().value
                if (movieUrl == null) {
                    viewModel.loadMovieUrl()
                } else {
                    shutter?.visibility = View.GONE
                    var startPosition =
                        viewModel.model.selectedMovie?.latestPosition?.toInt()
                    if (viewModel.model.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) {
                        startPosition = 0
                    }
                    mediaFragment?.controller?.startPlaying(movieUrl, startPosition)
                }
            }

            override fun onAudioTrackSelected(source: Track?) {
                mediaFragment?.controller?.selectAudioTrack(source)
            }

            override fun onSubtitlesTrackSelected(source: Track?) {
                mediaFragment?.controller?.selectSubtitlesTrack(source)
            }
        }

    /**
     * The selection switches first, so the name label and the URL request both use the new movie;
     * the time label is cleared so the old movie's time is not shown while the new URL loads.
     */
    private fun playVodWithPlayerRefresh(clickedVod: Movie) {
        viewModel.switchSelectedMovie(clickedVod)
        changeVodNameOnControl()
        mediaControlDrawer.clearTimeLabel()
        viewModel.loadMovieUrl()
    }

    /**
     * Next is visible only if the selected movie is in the row adapter, is not the last item, and
     * is not a trailer. For example, with 5 items it shows at position 3 and hides at position 4.
     * With no selected movie it is visible except for trailers, and replay is always shown.
     */
    fun showNextRetryNavigation() {
        if (viewModel.model.selectedMovie != null) {
            val selectedVodPosition = rowMoviesPlayerSignleRowLayout.moviesObjectsAdapter.getItemPositioon(viewModel.model.selectedMovie!!)
            if (rowMoviesPlayerSignleRowLayout.moviesObjectsAdapter.size() - 1 > selectedVodPosition
                && selectedVodPosition != -1
                && viewModel.model.movieGlobalState != MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER
            ) {
                nextVodBtn.visibility = View.VISIBLE
            } else {
                nextVodBtn.visibility = View.GONE
            }
        } else {
            if (viewModel.model.movieGlobalState != MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) {
                nextVodBtn.visibility = View.VISIBLE
            } else {
                nextVodBtn.visibility = View.GONE
            }
        }
        retryVodBtn.visibility = View.VISIBLE
    }

    /**
     * Both buttons are hidden in every non-ENDED player state and once during view setup.
     */
    fun hideNextRetryNavigation() {
        nextVodBtn.visibility = View.GONE
        retryVodBtn.visibility = View.GONE
    }
}
