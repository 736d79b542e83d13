/*
 * Shows a movie preview screen: a vertical list of related or search-result movies beside an
 * embedded player that switches between a small preview mode and a full-screen mode. The play,
 * trailer and select lambdas go to the list adapters and the tablet info card. They update the
 * view model's selected movie and ask it to load a URL. The URL LiveData observer then either
 * starts local playback in the child media fragment or hands the stream to an active Cast session.
 * The media control drawer reports user actions through controlEventListener, while
 * mediaPlayerStateListener feeds player states back into the drawer and saves progress. The screen
 * mode also drives phone orientation, the navigation menu and the activity's full-screen flag.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.preview

import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.FullScreenSetter
import com.tordanor.android.base_ui.cast.getCurrentCastSession
import com.tordanor.android.base_ui.cast.getImgUrl
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MobileMediaControlDrawer
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.movies.entity.MovieUrl
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesViewModel
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

/**
 * Every branch here reads state from viewModel.model: the selected movie, the search string, the
 * custom data list, the global state and the previous navigation item.
 */
class MobileVodPreviewFragment : MobileBaseMvvmFragment<MobileMoviesViewModel>() {
    private var painter: ViewsFabric.BaseMobViewPainter? = null

    /**
     * Assigned in onViewCreated before initButtons runs, because initButtons sets its drawable and
     * click listener.
     */
    private lateinit var backBtn: AppCompatTextView

    /**
     * Assigned in onViewCreated just before initRecyclerList. selectVod and the next/previous
     * handlers scroll it, so they must not fire before that point.
     */
    private lateinit var vodPreviewList: RecyclerView
    /**
     * Both adapters are always created in initRecyclerList, but only one is attached.
     * getCurrentListFromRecyclerAdapter decides which one to read by checking the attached
     * adapter's type.
     */
    private var moviesListAdapter: MobileMoviesPreviewListAdapter? = null
    private var moviesPreviewListSearchAdapter: MobileSearchMoviesPreviewListAdapter? = null

    /**
     * Tablet-only header card; selectVod refreshes it only when isPhone() is false.
     */
    private var tableInfoCard: MobMoviesPreviewHeader? = null
    private var tabletHeaderCaption: TextView? = null

    private var fullScreenMediaContainer: ViewGroup? = null
    private var descriptionControlVodName: TextView? = null
    /**
     * Text overlay on the player. It is shown with the error message on ERROR, and hidden on
     * PLAYING, on STOPPED and when a URL starts local playback.
     */
    private var shutter: TextView? = null

    /**
     * Playback position passed to firstPlayerLaunch or to the Cast load. A value of 0 tells the
     * URL observer to fall back to the selected movie's latestPosition. It is captured in onPause,
     * written in onSaveInstanceState and read back in onViewCreated.
     */
    var restorePosition = 0
    internal var mediaControlDrawer: MobileMediaControlDrawer? = null
    /**
     * Found among the child fragments by tag in onViewCreated; every use goes through a safe call,
     * so a missing fragment only disables playback.
     */
    internal var mediaFragment: StbMediaFragment? = null

    /**
     * Set in onStop and consumed in onStart, so the video is reloaded in paused mode only after a
     * real stop.
     */
    private var onStopped = false

    /**
     * Resetting restorePosition to 0 makes the URL observer resume from the movie's saved
     * latestPosition instead of a stale position. Full-screen mode is drawn before loadVodUrl so
     * the container is already visible when the URL arrives; otherwise the observer would skip
     * firstPlayerLaunch.
     */
    private var moveToPlay: (movie: Movie) -> Unit = { movie ->
        restorePosition = 0
        viewModel.moveOnVodPlay(false, false)
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            setFullScreenForPhone()
        } else {
            drawFullScreenSize()
        }

        descriptionControlVodName?.text = movie.name
        viewModel.loadVodUrl()
    }

    /**
     * Follows the same order as moveToPlay, full screen first and then the URL load, and labels
     * the title in the controls with a trailer suffix.
     */
    private var moveToPlayTrailer: (movie: Movie) -> Unit = { movie ->
        restorePosition = 0
        viewModel.moveOnVodPlayTrailer()
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            setFullScreenForPhone()
        } else {
            drawFullScreenSize()
        }
        descriptionControlVodName?.text = movie.name + "(trailer)"
        viewModel.loadVodUrl()
    }

    /**
     * Switches the selection, then refreshes whichever adapter is attached, using the same test as
     * initRecyclerList (a search string or a custom list means the search adapter). On phones the
     * list returns to the top. The URL is reloaded, but the observer launches local playback only
     * in full-screen mode. On tablets the info card is refreshed with choosenMovie, which
     * changeSelectedVod has just updated.
     */
    private var selectVod: (movie: Movie) -> Unit = { movie ->
        restorePosition = 0
        changeSelectedVod(movie)
        val searchStr = viewModel.model.searchStr
        if (!searchStr.isNullOrEmpty() || viewModel.model.customDataList != null) {
            moviesPreviewListSearchAdapter?.notifyDataSetChanged()
        } else {
            moviesListAdapter?.notifyDataSetChanged()
        }
        if (isPhone()) vodPreviewList.scrollToPosition(0)
        descriptionControlVodName?.text = movie.name
        viewModel.loadVodUrl()
        if (!isPhone()) tableInfoCard?.changeSelectedVodUI(choosenMovie, moveToPlay, moveToPlayTrailer, showInfo, getHeaderStringLambda())
    }

    /**
     * Does nothing when the fragment has no context. The length is formatted with localized hour
     * and minute tags, and the dialog window background is painted with the theme's custom
     * background color.
     */
    private var showInfo: (movie: Movie) -> Unit = { movie ->
        if (context != null) {
            val vodLength =
                DateFormatUtils.formServerVodLengthToDoganStyle(movie.length, context!!.getString(R.string.mobile_vod_length_hour_tag), context!!.getString(R.string.mobile_vod_length_minutes_tag))
            val dialog = DialogFactory.createMovieInfoDialog(context!!, layoutInflater, movie.name, movie.stars, movie.directors, vodLength, movie.description)
            dialog.show()
            dialog.window?.let {
                val backColor = dialog.context.getColorFromAttr(R.attr.custom_theme_background_color)
                it.setBackgroundDrawable(ColorDrawable(backColor))
            }
            SPlog.d("Vod", " showInfo ")
        }
    }

    /**
     * Acts only once moviesListAdapter exists. submitList hands the paged list to the adapter, and
     * the header caption is recomputed because its text depends on how many items the adapter
     * holds.
     */
    private val vodListObserver = object : Observer<PagedList<Movie>?> {
        override fun onChanged(list: PagedList<Movie>?) {
            if (moviesListAdapter != null) {
                (moviesListAdapter as MobileMoviesPreviewListAdapter).submitList(list)
                vodPreviewList.visibility = View.VISIBLE
                tabletHeaderCaption?.text = getHeaderString()
            }
        }
    }

    /**
     * Appends the search results to the search adapter, makes the list visible and recomputes the
     * caption for the new item count.
     */
    private val vodSearchListObserver = object : Observer<List<Vod>?> {
        override fun onChanged(list: List<Vod>?) {
            if (moviesPreviewListSearchAdapter != null) {
                vodPreviewList.visibility = View.VISIBLE
                (moviesPreviewListSearchAdapter as MobileSearchMoviesPreviewListAdapter).addAll(list!!)
                tabletHeaderCaption?.text = getHeaderString()
            }
        }
    }

    /**
     * Registered with the view model in onViewCreated. All three boundary callbacks only refresh
     * the caption, and the movie argument is not used.
     */
    private val onBoundaryLambda: (Movie) -> Unit = { movieItem ->
        onBoundaryCallBack()
    }

    private val onBoundaryEnd: (Movie) -> Unit = { movieItem ->
        onBoundaryCallBack()
    }

    private val onBoundaryZeroLambda: () -> Unit = {
        onBoundaryCallBack()
    }

    private var onBackClickListener = View.OnClickListener { onBackPressUp() }
    /**
     * Reads getHeaderString only when invoked, after every property has been initialized. The
     * adapters and the info card can therefore call it to recompute the caption on demand.
     */
    private val getHeaderStringLambda: () -> String = {
        getHeaderString()
    }

    /**
     * Binds a VodPreviewOutSideEventManager to this fragment and registers it with the router as
     * the listener for outside events.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = MobileVodPreviewOutsideEventManager(this)
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Handles only the Back key and consumes both its down and up events, but acts only on
     * ACTION_UP. On a tablet whose drawer is in normal screen, or a phone in normal screen and
     * portrait, it leaves the preview. In every other case, such as full screen or a landscape
     * phone, it shrinks the player to small-screen mode instead.
     */
    private val onHandlerKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            return when {
                event.keyCode == KeyEvent.KEYCODE_BACK -> {
                    if (event.action == KeyEvent.ACTION_UP) {
                        val isPhone = resources.getBoolean(R.bool.is_phone_less_then_600dp)
                        if (mediaControlDrawer?.mediaControlDrawerState?.isNormalScreen() == true) {
                            if (!isPhone) {
                                onBackPressUp()
                                return true
                            } else {
                                val currentOr = activity?.requestedOrientation
                                if (currentOr == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                                    onBackPressUp()
                                    return true
                                }
                            }
                        }
                        if (isPhone)
                            setSmallScreenForPhone()
                        else
                            drawSmallScreenSize()

                        return true
                    }
                    true
                }
                else -> false
            }
        }
    }

    private val controlEventListener = object : MobileMediaControlDrawer.ControlEventListener {
        // Finds the selected movie by id in the attached adapter's list. Example: with 5 items and
        // the selection at index 4, 4 < 4 is false, so Next is disabled; an empty or null list
        // also gives false.
        override fun isNextEnabled(): Boolean {
            val scrollAdapterList = getCurrentListFromRecyclerAdapter()
            if (!scrollAdapterList.isNullOrEmpty()) {
                val selectedVodPosition = scrollAdapterList.indexOfFirst { it.id == viewModel.model.selectedMovie?.id }
                return selectedVodPosition < (scrollAdapterList.size - 1)
            }
            return false
        }

        // A selection at index 0, or one missing from the list (index -1), disables Previous.
        override fun isPrevEnabled(): Boolean {
            val scrollAdapterList = getCurrentListFromRecyclerAdapter()
            if (!scrollAdapterList.isNullOrEmpty()) {
                val selectedVodPosition = scrollAdapterList.indexOfFirst { it.id == viewModel.model.selectedMovie?.id }
                return selectedVodPosition > 0
            }
            return false
        }

        // In states that are full screen by default there is no small mode to return to, so
        // shrinking leaves the screen through onBackPressUp.
        override fun onSmallScreen() {
            if (!viewModel.model.movieGlobalState.isFullScreenByDefault) {
                if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) setSmallScreenForPhone() else drawSmallScreenSize()
            } else onBackPressUp()
        }

        // Uses the same rule as onSmallScreen: in default-full-screen states the request exits
        // through onBackPressUp instead of resizing.
        override fun onFullScreen() {
            if (!viewModel.model.movieGlobalState.isFullScreenByDefault)
                if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) setFullScreenForPhone() else drawFullScreenSize()
            else onBackPressUp()
        }

        // Channel switching has no meaning for movies, so both channel handlers are left empty.
        override fun onChannelUp() {
        }

        override fun onChannelDown() {
        }

        // Updates the drawer's sound icon and the player together; refreshMute routes through
        // these two handlers to keep them in step.
        override fun onVolumeEnable() {
            mediaControlDrawer?.changeSoundMode(true)
            mediaFragment?.controller?.unMute()
        }

        override fun onVolumeDisable() {
            mediaControlDrawer?.changeSoundMode(false)
            mediaFragment?.controller?.mute()
        }

        // Example: with 5 items and the selection at index 2, it scrolls to 2 and selects index 3.
        // A missing selection (-1) or the last index does nothing. Selection goes through
        // selectVod, so the list, the caption and the URL all update.
        private fun moveToNext() {
            val selectedMovie = viewModel.model.selectedMovie
            if (selectedMovie != null) {
                val scrollAdapterList = getCurrentListFromRecyclerAdapter()
                val selectedVodPosition = scrollAdapterList?.indexOfFirst { it.id == selectedMovie.id } ?: -1
                if (selectedVodPosition != -1 && (selectedVodPosition + 1) < (scrollAdapterList?.size ?: -1)) {
                    vodPreviewList.scrollToPosition(selectedVodPosition)
                    scrollAdapterList?.getOrNull(selectedVodPosition + 1)?.let { selectVod.invoke(it) }
                }
            }
        }

        // Selects the item before the current one. An index of 0 or -1 does nothing.
        private fun moveToPrevious() {
            val selectedMovie = viewModel.model.selectedMovie
            if (selectedMovie != null) {
                val scrollAdapterList = getCurrentListFromRecyclerAdapter()
                val selectedVodPosition = scrollAdapterList?.indexOfFirst { it.id == selectedMovie.id } ?: -1
                if (selectedVodPosition > 0) {
                    vodPreviewList.scrollToPosition(selectedVodPosition)
                    scrollAdapterList?.getOrNull(selectedVodPosition - 1)?.let { selectVod.invoke(it) }
                }
            }
        }

        // While a trailer is playing, Next and Previous are ignored so the trailer cannot jump to
        // another movie.
        override fun onNext() {
            if (viewModel.model.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) return
            moveToNext()
        }

        override fun onPrevious() {
            if (viewModel.model.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) return
            moveToPrevious()
        }

        override fun onPlayPause(isOnPlayClick: Boolean) {
            SPlog.d("StbCatchUpPlayerFr", "onPlayPause $isOnPlayClick\n${mediaFragment?.controller}")
            if (isOnPlayClick) {
                mediaFragment?.controller?.continuePlaying()
            } else {
                mediaFragment?.controller?.pausePlaying()
            }
        }

        // Passes the seek position to the controller as an Int.
        override fun onUserSeekNavigationFinished(progress: Long) {
            mediaFragment?.controller?.seekToPosition(progress.toInt())
        }

        override fun onAudioTrackSelected(track: Track?) {
            mediaFragment?.controller?.selectAudioTrack(track)
        }

        override fun onSubtitlesTrackSelected(track: Track?) {
            mediaFragment?.controller?.selectSubtitlesTrack(track)
        }
    }

    /**
     * Translates each player state into the matching drawer state and passes the available track
     * map along. STOPPED saves the position, and ENDED reports the finished video. Both read
     * position and duration through the drawer's mediaDataHolder, which initMediaControl wires to
     * the controller. ERROR and ENDED force the controls to show.
     */
    private val mediaPlayerStateListener = object : MediaPlayerStateListener {
        override fun onMediaPlayerStateChange(newMediaModel: MediaModel) {
            SPlog.d("StbCatchUpPlayerFr", "onMediaPlayerStateChange" + newMediaModel.playerState.name)
            when (newMediaModel.playerState) {
                MediaModel.PlayerState.IDLE -> {
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.IDLE, newMediaModel.tracksMap)
                }
                MediaModel.PlayerState.PREPEARING -> {
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.PREPARING, newMediaModel.tracksMap)
                }
                MediaModel.PlayerState.PLAYING -> {
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.PLAYING, newMediaModel.tracksMap)
                    shutter?.visibility = View.GONE
                }
                MediaModel.PlayerState.STOPPED -> {
                    shutter?.visibility = View.GONE
                    viewModel.savePlayingPosition(mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()?.currentPosition, mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()?.duration)
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.STOPPED, newMediaModel.tracksMap)
                }
                MediaModel.PlayerState.ERROR -> {
                    shutter?.visibility = View.VISIBLE
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.ERROR, newMediaModel.tracksMap)
                    // Falls back to the default shutter text when the player gives no error
                    // message.
                    shutter?.text = newMediaModel.errorMessage ?: getString(R.string.default_video_shutter)
                    mediaControlDrawer?.showMediaControl()
                }
                MediaModel.PlayerState.ENDED -> {
                    viewModel.finishedVideo(mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()?.currentPosition, mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()?.duration)
                    mediaControlDrawer?.changeMediaState(MobileMediaControlDrawer.MediaControlsState.ENDED, newMediaModel.tracksMap)
                    mediaControlDrawer?.showMediaControl()
                }
            }

        }
    }

    /**
     * Chooses the caption in the same priority order as initRecyclerList. With a custom list it is
     * blank for a single item and "more like this" otherwise. With a search string it is the
     * no-other or other result text, formatted with that string. Otherwise it is the no-more or
     * more like this text, depending on whether the adapter reports only one item.
     */
    private val getHeaderString: () -> String = {
        val searchStr = viewModel.model.searchStr
        if (viewModel.model.customDataList != null) {
            when {
                moviesPreviewListSearchAdapter?.isOnlyOneItem() == true -> " "
                else -> (resources.getString(R.string.more_like_this))
            }
        } else if (!searchStr.isNullOrEmpty()) {
            when {
                moviesPreviewListSearchAdapter?.isOnlyOneItem() == true -> resources.getString(R.string.no_other_result, searchStr)
                else -> resources.getString(R.string.other_result, searchStr)
            }
        } else {
            when {
                moviesListAdapter?.isOnlyOneItem() == true -> resources.getString(R.string.no_more_like_this)
                else -> resources.getString(R.string.more_like_this)
            }
        }
    }

    /**
     * The view model is scoped to this fragment and built by the injected factory.
     */
    override fun provideViewModel(): MobileMoviesViewModel = ViewModelProvider(this, viewModelFactory).get(MobileMoviesViewModel::class.java)

    /**
     * Assigned from the model's selectedMovie with a non-null assertion in onViewCreated and in
     * changeSelectedVod. initRecyclerList and initMediaControl read it, so they must run after the
     * first assignment.
     */
    private lateinit var choosenMovie: Movie

    override fun provideLayoutId(): Int = R.layout.mobile_movies_preview_fragment

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.MOVIE_PREVIEW

    /**
     * Requires the fragment to be attached and the application to be AppTordanor, because the
     * unchecked casts throw otherwise.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent).provideMobileComponent() as MobileVodFragmentSubcomponent).inject(this)
    }

    /**
     * The order of steps matters here: the view model is prepared and the selected movie read
     * first, then the list, the media fragment and the drawer are set up. The initial screen mode
     * is drawn next, and the URL observer is attached before restoreVideo triggers a load.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        onStopped = false
        backBtn = view.findViewById(R.id.mobile_vod_preview_fragment_back_button)
        val backBtnImage = this@MobileVodPreviewFragment.context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)
        tableInfoCard = view.findViewById(R.id.tablet_main_info_card)
        tabletHeaderCaption = view.findViewById(R.id.movie_list_name)
        // The view model is switched to movies and the boundary listeners are registered before
        // any list data is observed.
        viewModel.switchToMovies()
        viewModel.updateSearchResult()
        viewModel.setBoundaryListeners(onBoundaryLambda, onBoundaryZeroLambda, onBoundaryEnd)
        if (backBtnImage != null) {
            viewFabric.mobBaseViewPainter.paintDrawable(backBtnImage)
            backBtn.setCompoundDrawablesWithIntrinsicBounds(backBtnImage, null, null, null)
        }

        // The key listener works only when the root view is a HandlerKeyByConstraintLayout. Focus
        // is requested so that the layout receives key events.
        val handlerLayout = view as? HandlerKeyByConstraintLayout
        handlerLayout?.setGlobalDispatchKeyListener(onHandlerKeyListener)
        (view as? HandlerKeyByConstraintLayout)?.requestFocus()

        // initMainData must run before selectedMovie is read; a null selection makes the non-null
        // assertion throw.
        viewModel.initMainData()
        initButtons(viewFabric.mobBaseViewPainter, onBackClickListener)
        choosenMovie = viewModel.model.selectedMovie!!

        // Without a search string, the paged list is rebuilt only when the previous screen was the
        // main or category page and the list LiveData is missing or its value is detached.
        val searchStr = viewModel.model.searchStr
        if (searchStr.isNullOrEmpty()) {
            // Coming back from the main or category page: reload when there is no list data or it is detached
            if (viewModel.model.previousGlobalVodState == NavigationItems.MOVIE_MAIN ||
                    viewModel.model.previousGlobalVodState == NavigationItems.MOVIE_CATEGORY_CONTENT) {
                if (viewModel.linkMovieListLiveData() == null || viewModel.linkMovieListLiveData()?.value?.isDetached == true) {
                    if (!searchStr.isNullOrEmpty()) {
                        viewModel.updateSearchResult()
                    } else {
                        viewModel.invalidateDataSource()
                    }
                }
            }
        } else {
            viewModel.updateSearchResult()
        }

        // Looked up before initRecyclerList, which sets its layout manager and adapter.
        vodPreviewList = view.findViewById(R.id.mob_vod_preview_related_movies_grid)

        initRecyclerList()
        fullScreenMediaContainer = view.findViewById(R.id.mobile_library_play_full_screen_container)

        mediaFragment = childFragmentManager.findFragmentByTag("MEDIA_STB") as? StbMediaFragment
        mediaFragment?.setMediaPlayerStateListener(listener = mediaPlayerStateListener)
        shutter = view.findViewById(R.id.mobile_library_player_video_shutter)
        // Reset first so a fresh screen starts at 0; a recreated screen then takes the position
        // saved in the bundle.
        restorePosition = 0
        if (savedInstanceState != null) {
            restorePosition = savedInstanceState.getInt(KEY_SAVE_INSTANCE_VIDEO_PROGRESS, 0)
        }
        // Needs fullScreenMediaContainer, which is asserted non-null inside, and choosenMovie, so
        // it must come after both assignments.
        initMediaControl(view)
        // Reacts to global state changes. LIST, CATEGORY_CONTENT and MAIN_PAGE pop the last state
        // and navigate there. Preview, player, trailer and search-player states keep this screen,
        // and any other state falls back to the main page.
        viewModel.setGlobalViewStateListener(object : MoviesPresenterImpl.OnChangeGlobalMoviesScreen {
                override fun onChangeGlobalMoviesScreen(moviesModel: MoviesModel) {
                setGoingAnotherFeature(false)
                when (moviesModel.movieGlobalState) {
                    MoviesModel.GlobalMoviesModelState.LIST -> {
                        viewModel.removeLastStateItemFromStack()
                        router?.moveTo(NavigationItems.MOVIE_LIST, true)
                    }
                    MoviesModel.GlobalMoviesModelState.CATEGORY_CONTENT -> {
                        viewModel.removeLastStateItemFromStack()
                        router?.moveTo(NavigationItems.MOVIE_CATEGORY_CONTENT, true)
                    }
                    MoviesModel.GlobalMoviesModelState.MAIN_PAGE -> {
                        viewModel.removeLastStateItemFromStack()
                        router?.moveTo(NavigationItems.MOVIE_MAIN, true)
                    }
                    else -> {
                        if (moviesModel.movieGlobalState is MoviesModel.GlobalMoviesModelState.PREVIEW
                                || moviesModel.movieGlobalState is MoviesModel.GlobalMoviesModelState.PLAYER
                                || moviesModel.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER
                                || moviesModel.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_SEARCH) {
                        } else {
                            viewModel.removeLastStateItemFromStack()
                            router?.moveTo(NavigationItems.MOVIE_MAIN, true)
                        }
                    }
                }
            }
        })

        // Phone: default-full-screen states force landscape full screen, portrait gives the small
        // preview, and landscape gives full screen. Tablet: the saved flag holds the drawer's
        // isNormalScreen value, so true or no bundle gives small screen and false gives full
        // screen.
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            if (viewModel.model.movieGlobalState.isFullScreenByDefault) {
                setFullScreenForPhone()
            } else if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                drawSmallScreenSize()
            } else {
                drawFullScreenSize()
            }
        } else {
            if (viewModel.model.movieGlobalState.isFullScreenByDefault) {
                drawFullScreenSize()
            } else {
                if (savedInstanceState == null || savedInstanceState.getBoolean(KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN, true)) {
                    drawSmallScreenSize()
                } else drawFullScreenSize()
            }
        }
        // Runs for every URL the view model publishes. A restorePosition of 0 is replaced by the
        // movie's latestPosition. With a Cast session that has a media client, playback goes to
        // the remote device. Otherwise the URL launches locally, but only when the drawer is in
        // full screen and the container is visible.
        viewModel.linkVodPlayerLiveData().observe(viewLifecycleOwner, object : Observer<MovieUrl?> {
            override fun onChanged(url: MovieUrl?) {
                val remoteSession: CastSession? = router?.getRemoteSession()
                url?.let { movieUrl ->
                    if (restorePosition == 0 && viewModel.model.movieGlobalState != MoviesModel.GlobalMoviesModelState.PLAYER_TRAILER) {
                        restorePosition = viewModel.model.selectedMovie?.latestPosition?.toInt() ?: 0
                    }
                    if (remoteSession != null && remoteSession.remoteMediaClient != null) {
                        val client = remoteSession.remoteMediaClient
                        SPlog.d("SetplCast", "session $remoteSession client" + client)
                        val movie = viewModel.model.selectedMovie
                        val currentUrl = movieUrl.playbackUrl
                        mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.REMOTE)
                        if (movie != null && !currentUrl.isNullOrBlank()) {
                            loadMediaToCastClient(movie, currentUrl, restorePosition.toLong(), client, remoteSession.castDevice.friendlyName)
                        }
                    } else {
                        shutter?.visibility = View.GONE
                        mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.LOCAL)
                        if (mediaControlDrawer?.mediaControlDrawerState?.isNormalScreen() == false && fullScreenMediaContainer?.visibility == View.VISIBLE) {
                            mediaFragment?.controller?.firstPlayerLaunch(movieUrl, restorePosition)
                        }
                        // Re-syncs the drawer's sound icon and the player's mute state after each
                        // local URL change.
                        refreshMute()
                    }
                }
            }
        })
        restoreVideo()
    }

    /**
     * Does nothing while a Cast session exists; otherwise asks for the selected movie's URL again
     * so the observer can resume playback.
     */
    fun restoreVideo() {
        val remoteSession: CastSession? = getCurrentCastSession(context, (context?.applicationContext as AppTordanor).appSystemProvider)
        if (remoteSession != null) return
        viewModel.model.selectedMovie?.let { viewModel.loadVodUrl() }
    }

    /**
     * The URL is cleared first. After a stop, the controller is put into start-paused mode before
     * the URL is reloaded. The activity's full-screen flag is then reapplied to match the drawer's
     * current mode.
     */
    override fun onStart() {
        super.onStart()
        viewModel.clearUrl()
        if (onStopped) {
            mediaFragment?.controller?.setStartPausedMode()
            restoreVideo()
            onStopped = false
        }
        if (mediaControlDrawer?.mediaControlDrawerState?.isNormalScreen() == false) {
            (activity as? FullScreenSetter)?.setFullScreen()
        } else {
            (activity as? FullScreenSetter)?.clearFullScreen()
        }
    }

    /**
     * Syncs the mute state, then marks playback as LOCAL or REMOTE depending on whether a Cast
     * session exists now.
     */
    override fun onResume() {
        super.onResume()
        refreshMute()
        mediaControlDrawer?.changePlaybackState(if (getCurrentCastSession(context, (context?.applicationContext as AppTordanor).appSystemProvider) == null) {
            MobileMediaControlDrawer.PlaybackLocation.LOCAL
        } else {
            MobileMediaControlDrawer.PlaybackLocation.REMOTE
        })
    }

    /**
     * Captures the player position so onSaveInstanceState and the next URL load can resume from
     * it. It becomes 0 when there is no controller or condition.
     */
    override fun onPause() {
        super.onPause()
        restorePosition = mediaFragment?.controller?.getCurrentMediaCondition()?.currentPosition?.toInt() ?: 0
    }

    /**
     * Only an explicit not-muted state turns sound on. A muted state or a missing media fragment
     * turns it off.
     */
    fun refreshMute() {
        if (mediaFragment?.isMute?.not() == true) {
            mediaControlDrawer?.controlEventListener?.onVolumeEnable()
        } else {
            mediaControlDrawer?.controlEventListener?.onVolumeDisable()
        }
    }

    override fun onStop() {
        super.onStop()
        onStopped = true
    }

    /**
     * Saves the progress and the drawer's normal-screen flag. When there is no drawer the flag
     * defaults to true, which onViewCreated reads as small screen.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        SPlog.d("MobileVodPlayerFr", "position $restorePosition")
        outState.putInt(KEY_SAVE_INSTANCE_VIDEO_PROGRESS, restorePosition)
        outState.putBoolean(KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN, mediaControlDrawer?.mediaControlDrawerState?.isNormalScreen() ?: true)
        super.onSaveInstanceState(outState)
    }

    /**
     * Removes the drawer views from the container and detaches both list observers before the view
     * is torn down.
     */
    override fun onDestroyView() {
        fullScreenMediaContainer?.removeAllViews()

        viewModel.linkMovieListLiveData()?.removeObserver(vodListObserver)
        viewModel.linkMovieSearchLiveData().removeObserver(vodSearchListObserver)
        super.onDestroyView()
    }

    /**
     * Pauses local playback, shows the device name and builds movie metadata with the title and a
     * poster image. The stream is sent as a buffered HLS playlist that starts at currentPosition
     * with autoplay. When the client's current item already has the same content id, the load is
     * skipped so that repeated URL emissions do not restart the remote stream.
     */
    internal fun loadMediaToCastClient(movie: Movie, movieUrl: String, currentPosition: Long, client: RemoteMediaClient, deviceName: String) {

        mediaFragment?.controller?.pausePlaying()
        mediaControlDrawer?.setupCastDeviceName(deviceName)

        val movieMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_MOVIE)
        movieMetadata.putString(MediaMetadata.KEY_TITLE, movie.name)

        context?.let {
            val bigImageUrl = getImgUrl(movie.img, it, listOf("137x193"))
            movieMetadata.addImage(WebImage(Uri.parse(bigImageUrl)))
        }

        val mediaInfo = MediaInfo.Builder(movieUrl)
                .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
                .setContentType("application/x-mpegurl")
                .setMetadata(movieMetadata)
                .build()
        val mediaLoadOptions = MediaLoadOptions.Builder()
                .setPlayPosition(currentPosition)
                .setAutoplay(true).build()

        if (client.currentItem?.media?.contentId == mediaInfo.contentId) return
        client.load(mediaInfo, mediaLoadOptions)
    }

    /**
     * Invoked by all three boundary lambdas.
     */
    private fun onBoundaryCallBack() {
        tabletHeaderCaption?.text = getHeaderString()
    }

    /**
     * Clears the track selection and the drawer settings so the previous movie's audio and
     * subtitle choices do not carry over. choosenMovie is then resynced from the model.
     */
    private fun changeSelectedVod(movie: Movie) {
        viewModel.switchSelectedVod(movie)
        mediaFragment?.clearTrackSelectionValues()
        mediaControlDrawer?.setDefaultValuesForSettings()
        choosenMovie = viewModel.model.selectedMovie!!
    }

    /**
     * Sets the back chevron drawable, when it loads, and attaches the click listener. Requires
     * backBtn to be assigned already.
     */
    private fun initButtons(painter: ViewsFabric.BaseMobViewPainter, listener: View.OnClickListener) {
        val backBtnImage = context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)

        if (backBtnImage != null) {
            painter.paintDrawable(backBtnImage)
            backBtn.setCompoundDrawablesWithIntrinsicBounds(backBtnImage, null, null, null)
        }

        backBtn.setOnClickListener(listener)
    }

    /**
     * Picks the list source by priority: a custom list goes to the search adapter directly, an
     * empty search string uses the paged list, and anything else observes search results. Both
     * adapters get an observer that scrolls to the top whenever items are inserted at position 0.
     */
    private fun initRecyclerList() {
        val searchStr = viewModel.model.searchStr
        val customDataList: List<Movie>? = viewModel.model.customDataList

        tableInfoCard?.changeSelectedVodUI(choosenMovie, moveToPlay, moveToPlayTrailer, showInfo, getHeaderStringLambda())

        vodPreviewList.layoutManager = LinearLayoutManager(activity?.baseContext, RecyclerView.VERTICAL, false)
        val observer = object : RecyclerView.AdapterDataObserver() {
            override fun onItemRangeInserted(positionStart: Int, itemCount: Int) {
                if (positionStart == 0) vodPreviewList.scrollToPosition(0)
            }
        }

        moviesListAdapter = MobileMoviesPreviewListAdapter(moveToPlay, moveToPlayTrailer, viewModel.model, showInfo, selectVod, getHeaderStringLambda, isPhone())
        moviesPreviewListSearchAdapter = MobileSearchMoviesPreviewListAdapter(moveToPlay, moveToPlayTrailer, viewModel.model, showInfo, selectVod, getHeaderStringLambda, isPhone())
        if (customDataList != null) {
            vodPreviewList.adapter = moviesPreviewListSearchAdapter
            moviesPreviewListSearchAdapter?.addAll(customDataList)
        } else if (searchStr.isNullOrEmpty()) {
            vodPreviewList.adapter = moviesListAdapter
            viewModel.linkMovieListLiveData()?.observe(viewLifecycleOwner, vodListObserver)
        } else {
            vodPreviewList.adapter = moviesPreviewListSearchAdapter
            viewModel.linkMovieSearchLiveData().observe(viewLifecycleOwner, vodSearchListObserver)
        }
        moviesListAdapter?.registerAdapterDataObserver(observer)
        moviesPreviewListSearchAdapter?.registerAdapterDataObserver(observer)
    }

    /**
     * Shrinks the player first, which pauses it and restores the navigation menu. It then returns
     * home when home was the previous screen, or else to the screen given by
     * previousGlobalVodState, defaulting to the main page.
     */
    private fun onBackPressUp() {
        setGoingAnotherFeature(false)
        val isPhone = resources.getBoolean(R.bool.is_phone_less_then_600dp)
        if (isPhone) setSmallScreenForPhone() else drawSmallScreenSize()

        if (router?.getPreviousNavItem() == NavigationItems.HOME) {
            router?.moveTo(NavigationItems.HOME, true)
            return
        }

        when (viewModel.model.previousGlobalVodState) {
            NavigationItems.MOVIE_MAIN -> {
                viewModel.moveOnMoviesMainPage()
            }
            NavigationItems.MOVIE_LIST -> {
                viewModel.moveOnMovieList()
            }
            NavigationItems.MOVIE_CATEGORY_CONTENT -> {
                viewModel.moveOnMoviesCategoryContent()
            }
            else -> viewModel.moveOnMoviesMainPage()
        }
    }

    /**
     * Builds the drawer over the full-screen container, with a data holder that always asks the
     * current controller for its condition. Touches on the media view go to the drawer's gesture
     * detector. The movie name view is inflated into the description area, and a ConstraintSet
     * moves that area so it starts after the drawer's back button.
     */
    private fun initMediaControl(view: View) {
        mediaControlDrawer = MobileMediaControlDrawer(fullScreenMediaContainer!!,
                object : MediaDataHolder {
                    override fun getCurrentMediaCondition(): MediaDataCondition? {
                        return mediaFragment?.controller?.getCurrentMediaCondition()
                    }
                })
        fullScreenMediaContainer?.addView(mediaControlDrawer?.controllerFrame)

        mediaControlDrawer?.controlEventListener = controlEventListener
        mediaFragment?.view?.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View, event: MotionEvent): Boolean {
                return mediaControlDrawer?.gestureDetector?.onTouchEvent(event) ?: false
            }
        })
        mediaControlDrawer?.descriptionContainer?.apply {
            LayoutInflater.from(view.context).inflate(R.layout.mobile_movies_player_control_info, this, false).apply {
                descriptionControlVodName = findViewById(R.id.mobile_vod_play_fragment_programme_description_control_name)
                addView(this)
            }
        }
        descriptionControlVodName?.text = choosenMovie.name

        mediaControlDrawer?.let {
            val set = ConstraintSet()
            set.clone(it.controllerFrame)
            set.clear(it.descriptionContainer.id, ConstraintSet.START)
            set.connect(it.descriptionContainer.id, ConstraintSet.START, it.backBtn.id, ConstraintSet.END)
            set.applyTo(it.controllerFrame)
        }
    }

    /**
     * Requests landscape only when the orientation differs, then draws full screen.
     */
    private fun setFullScreenForPhone() {
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        drawFullScreenSize()
    }

    /**
     * Requests portrait only when the orientation differs, then draws small screen.
     */
    private fun setSmallScreenForPhone() {
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        drawSmallScreenSize()
    }

    /**
     * Resumes playback with the current mute state, shows the container, switches the drawer to
     * full mode, hides the navigation menu and sets the activity to full screen.
     */
    private fun drawFullScreenSize() {
        refreshMute()
        mediaFragment?.controller?.continuePlaying()
        fullScreenMediaContainer?.visibility = View.VISIBLE
        mediaControlDrawer?.changeScreenSizeMode(false)
        router?.hideNavigationMenu()
        (activity as? FullScreenSetter)?.setFullScreen()
    }

    /**
     * Hides the container, pauses playback, switches the drawer to small mode and shows the
     * navigation menu. The model returns to the preview state for the selected movie, which must
     * be non-null.
     */
    private fun drawSmallScreenSize() {
        fullScreenMediaContainer?.visibility = View.GONE
        mediaFragment?.controller?.pausePlaying()
        mediaControlDrawer?.changeScreenSizeMode(true)
        router?.showNavigationMenu()
        viewModel.moveOnVodPreview(viewModel.model.selectedMovie!!, viewModel.model.customDataList)
        (activity as? FullScreenSetter)?.clearFullScreen()
    }

    /**
     * Returns the attached adapter's movies: the search adapter's list or a copy of the paged
     * list. Any other adapter gives null.
     */
    private fun getCurrentListFromRecyclerAdapter(): List<Movie>? {
        val adapter = vodPreviewList.adapter
        return when {
            adapter is MobileSearchMoviesPreviewListAdapter -> adapter.moviesList
            adapter is MobileMoviesPreviewListAdapter -> adapter.currentList?.toList()
            else -> null
        }
    }

    private fun isPhone(): Boolean = resources.getBoolean(R.bool.is_phone_less_then_600dp)

    /**
     * Bundle keys; the full-screen key actually stores the drawer's isNormalScreen value.
     */
    companion object {
        const val KEY_SAVE_INSTANCE_VIDEO_PROGRESS = "KEY_SAVE_INSTANCE_VIDEO_PROGRESS"
        const val KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN = "KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN"
    }
}
