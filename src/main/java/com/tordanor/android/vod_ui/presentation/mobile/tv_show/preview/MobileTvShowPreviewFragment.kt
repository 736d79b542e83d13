/*
 * Runs a TV show's detail screen and the full-screen player for its episodes and trailer inside
 * one fragment. The view model's global state (PREVIEW, PLAYER or MAIN) decides which layout is
 * drawn. Paged season and episode lists report their first item, or an empty result, through
 * boundary callbacks, and those callbacks reveal the lists, count the items and pick a season. A
 * playback URL arrives through linkTVShowPlayerLiveData and is sent either to a Cast session or to
 * the embedded StbMediaFragment. restorePosition carries the resume point from episode data,
 * onPause, saved state and navigation into each playback start.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview

import android.content.pm.ActivityInfo
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintSet
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions.bitmapTransform
import com.google.android.gms.cast.MediaInfo
import com.google.android.gms.cast.MediaLoadOptions
import com.google.android.gms.cast.MediaMetadata
import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.google.android.gms.common.images.WebImage
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.FullScreenSetter
import com.tordanor.android.base_ui.cast.getCurrentCastSession
import com.tordanor.android.base_ui.cast.getImgUrl
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MobileMediaControlDrawer
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.base_ui.utils.getColorFromAttr
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.di.MobileVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.MobileTvShowViewModel
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * The string key used to store video progress in saved instance state.
 */
const val KEY_SAVE_INSTANCE_VIDEO_PROGRESS = "KEY_SAVE_INSTANCE_VIDEO_PROGRESS"

/**
 * The screen is chosen by the view model's global state. PREVIEW draws the small layout, PLAYER
 * draws full screen and requests a URL, and MAIN leaves for the movie main screen. Most fields
 * hold views and state that live only as long as the fragment's view.
 */
class MobileTvShowPreviewFragment : MobileBaseMvvmFragment<MobileTvShowViewModel>() {

    /**
     * Copy of the selected show, taken once in onViewCreated. It feeds the poster, name, info
     * dialog, trailer button and episode poster URL.
     */
    private var tvShow: TvShow? = null
    /**
     * Set when "play from beginning" must first switch to the first season. onBoundaryCallback
     * consumes it when that season's first episode arrives, plays the episode and clears the flag.
     */
    private var isNeededPlayFromBegin: Boolean = false

    /**
     * Both adapters and recycler views are released in onDestroyView. The null checks in the setUp
     * methods therefore create new adapters for each new view.
     */
    private var episodeAdapter: MobileTvShowEpisodeAdapter? = null
    private var seasonAdapter: MobileTvShowSeasonAdapter? = null
    private var episodeRecycle: RecyclerView? = null
    private var seasonRecycle: RecyclerView? = null

    /**
     * Both counts start at 0 through initVariables. The boundary callbacks replace them with the
     * adapters' list sizes, which can be null if an adapter has no list yet. The info dialog
     * receives whatever value is current when it is opened.
     */
    private var seasonsCount: Int? = null
    private var episodesCount: Int? = null

    /**
     * Scoped to this fragment, so the view model and its paged lists survive view recreation but
     * not the fragment itself.
     */
    override fun provideViewModel(): MobileTvShowViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileTvShowViewModel::class.java)
    }

    /**
     * Registers an OutSideEventManager that reports this screen's item and otherwise keeps the
     * interface's own defaults.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun getCurrentNavItemFromFragment(): NavigationItems = getFragmentNavigationItemIdentification()
        }
        router?.setOutSideEventListener(this.outSideEventManager)
    }

    override fun provideLayoutId(): Int {
        return R.layout.mob_tv_show_preview_fragment
    }

    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.TV_SHOW_PREVIEW
    }

    /**
     * Every cast in this chain is unchecked. An application or component of another type fails
     * here with a ClassCastException before any view setup runs.
     */
    override fun injectComponents() {
        ((((activity?.application as AppTordanor).subComponents.vodComponent) as VodSubcomponent).provideMobileComponent() as MobileVodFragmentSubcomponent).inject(this)
    }

    /**
     * Order matters here. Data is initialised and listeners are attached before the sources are
     * invalidated. Views are bound before they are configured, and the player is set up before the
     * global state listener can fire.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Replaces the default trailer note before any player title or Cast metadata is built from
        // it.
        trailerNote = getString(R.string.tv_show_player_trailer_note)

        // initMainData runs first, so the selected show read on the next lines comes from the
        // freshly initialised model.
        viewModel.initMainData()
        val selectedTvShow = viewModel.tvSHowModel.selectedTvShowItem
        tvShow = viewModel.tvSHowModel.selectedTvShowItem

        // The spinner stays visible until a season or episode boundary callback hides it.
        tvShowProgressView?.visibility = View.VISIBLE
        // The boundary listeners are attached before either source is invalidated below, so the
        // first results of that invalidation have a receiver.
        viewModel.setSeasonsBoundaryListeners(
            onBoundaryLambda,
            onBoundaryZeroLambda
        )
        viewModel.setEpisodesBoundaryListeners(
            onEpisodesBoundaryLambda,
            onEpisodesBoundaryZeroLambda
        )

        // Three cases. If the state is full screen by default, only the video is restored and no
        // list is loaded here. A show with seasons loads seasons, and the season callback then
        // selects one and links the episodes. Any other show loads its episodes directly.
        if (viewModel.tvSHowModel.tvShowGlobalState.isFullScreenByDefault) {
            restoreVideo()
        } else if (selectedTvShow?.isWithSeason == true) {
            viewModel.invalidateSeasonsSource()
        } else {
            viewModel.invalidateEpisodesSource(true)
        }

        // initViews must come first because setAllViewsInvisible, setupViews and the grids all use
        // the view fields it fills. The episode grid links its paged list immediately only for
        // shows without seasons.
        initVariables()
        initViews()
        setAllViewsInvisible()
        setupViews()
        setUpSeasonGrid()
        setUpEpisodeGrid(selectedTvShow?.isWithSeason ?: false)

        // Creates the control drawer, media fragment link and URL observer, so state changes
        // delivered by the listener below find them ready.
        setUpPlayerScreen(view, savedInstanceState)
        viewModel.setGlobalViewStateListener(object :
                                                 TvShowPresenterImpl.OnChangeGlobalTvShowScreen {
            override fun onChangeGlobalTvShowScreen(model: TvShowModel) {
                // isGoingAnotherFeature is cleared on each of the three states handled here,
                // before the screen is redrawn or navigation happens.
                if (model.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PREVIEW) {
                    isGoingAnotherFeature = false
                    drawPreviewScreen()
                }

                // Entering PLAYER draws the full-screen layout first and then asks for a URL. The
                // URL comes back through the linkTVShowPlayerLiveData observer, which only starts
                // local playback while the full-screen container is visible.
                if (model.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PLAYER) {
                    isGoingAnotherFeature = false
                    SPlog.d(
                        "MobileTvShowPlayerFr",
                        " MobileTvShowPlayerFr observe global state TvShowModel.GlobalTvShowModelState.PLAYER"
                    )
                    drawPlayerScreen()
                    viewModel.loadTVShowUrl()
                }

                // MAIN is compared by equality, unlike PREVIEW and PLAYER, which are matched by
                // type. Reaching it moves to the movie main screen.
                if (model.tvShowGlobalState == TvShowModel.GlobalTvShowModelState.MAIN) {
                    isGoingAnotherFeature = false
                    router?.moveTo(NavigationItems.MOVIE_MAIN, true)
                }
            }
        })

        SPlog.d("Player", " viewModel.getTvSHowModel().getTvShowGlobalState() " + viewModel.tvSHowModel.tvShowGlobalState + " ")
        // When the view is recreated while already in PLAYER, the URL is requested again so
        // playback resumes at restorePosition. With full-screen-by-default this can be a second
        // restoreVideo call.
        if (viewModel.tvSHowModel.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PLAYER) {
            restoreVideo()
        }
    }

    /**
     * Resets both counts to 0. episodesCount takes seasonsCount's value, which has just been set
     * to 0.
     */
    private fun initVariables() {
        seasonsCount = 0
        episodesCount = seasonsCount
    }

    /**
     * References are dropped before super, so the adapters and recyclers are not kept alive past
     * the view. The next view builds them afresh.
     */
    override fun onDestroyView() {
        episodeRecycle = null
        seasonRecycle = null
        episodeAdapter = null
        seasonAdapter = null
        super.onDestroyView()
    }

    // VIEWS

    private var tvShowPoster: AppCompatImageView? = null
    /**
     * Bound in initViews from the preview layout. Every use is null-safe, so a missing id only
     * skips that part of the screen.
     */
    private var tvShowPosterGradient: AppCompatImageView? = null
    private var tvShowInfoView: AppCompatImageView? = null
    private var tvShowBackBtn: AppCompatTextView? = null
    private var tvShowPlayFromBeginBtn: AppCompatTextView? = null
    private var tvShowPlayTrailerBtn: AppCompatTextView? = null
    private var tvShowNoContentView: AppCompatTextView? = null
    private var tvShowNameView: AppCompatTextView? = null
    private var tvShowProgressView: ProgressBar? = null
    private var seasonsHeaderView: AppCompatTextView? = null
    private var episodesHeaderView: AppCompatTextView? = null

    /**
     * Public tablet info views, bound only when is_phone_less_then_600dp is false. On phones they
     * stay null and setupTabletInfo is never called.
     */
    var tvShowStarsView: AppCompatTextView? = null
    var tvShowDirectorsView: AppCompatTextView? = null
    var tvShowSeasonCountView: AppCompatTextView? = null
    var tvShowTypeContainerView: LinearLayout? = null
    var tvShowDescriptionView: AppCompatTextView? = null
    var tvShowReleaseYearView: AppCompatTextView? = null
    var tvShowAgeRatingView: AppCompatTextView? = null

    /**
     * Wires the static preview controls from the tvShow snapshot. The tablet info block is filled
     * only on larger screens.
     */
    private fun setupViews() {
        setupPosterView()

        tvShowBackBtn?.setOnClickListener {
            onBackPressUp()
        }

        if (tvShowNameView != null) tvShowNameView?.text = tvShow?.name
        // The dialog reads seasonsCount and episodesCount at click time. Before any boundary
        // callback it therefore shows the initial zeros.
        tvShowInfoView?.setOnClickListener {
            val dialog = DialogFactory.createTvShowInfoDialog(
                context!!,
                layoutInflater,
                tvShow?.name,
                tvShow?.stars,
                tvShow?.directors,
                seasonsCount,
                episodesCount,
                tvShow?.description,
                tvShow?.year.toString(),
                tvShow?.ageRatings
            )

            dialog.show()
            dialog.window?.setBackgroundDrawable(ColorDrawable(dialog.context.getColorFromAttr(R.attr.custom_theme_background_color)))
        }

        // The button is hidden only when isTrailerExists is explicitly false. A null show or flag
        // leaves it visible.
        if (tvShow?.isTrailerExists == false) {
            tvShowPlayTrailerBtn?.visibility = View.GONE
        } else {
            tvShowPlayTrailerBtn?.visibility = View.VISIBLE
        }

        tvShowPlayTrailerBtn?.setOnClickListener {
            moveToPlayTrailer()
        }

        // Plays from the start of the first season. Example: seasons [S1, S2] with S2 selected on
        // a show with seasons: the flag is set and S1 is selected, and onBoundaryCallback later
        // plays S1's first episode. If S1 is already selected, the first loaded episode plays at
        // once. An empty list does nothing.
        tvShowPlayFromBeginBtn?.setOnClickListener {
            restorePosition = 0
            val season = viewModel.seasonsPagedList?.value?.run { if (isEmpty()) null else get(0) }
            if (season != null && season.id != viewModel.tvSHowModel.selectedSeasonItem?.id && viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true) {
                isNeededPlayFromBegin = true
                switchSelectedSeason(season)
            } else {
                val episode = viewModel.episodesPagedList?.value?.run { if (isEmpty()) null else get(0) }
                if (episode != null) {
                    viewModel.switchSelectedEpisode(episode)
                    moveToPlay()
                }
            }
        }

        // Same resource check as in initViews, so setupTabletInfo only runs when the tablet views
        // were bound.
        if (view?.context?.resources?.getBoolean(R.bool.is_phone_less_then_600dp) == false) {
            setupTabletInfo()
        }
    }

    /**
     * Binds the preview views from the fragment's view. It must run after onViewCreated has a
     * view, and before setupViews, setAllViewsInvisible and the grids, which read these fields.
     */
    private fun initViews() {
        tvShowPoster = view?.findViewById(R.id.mobile_tv_show_poster)
        tvShowPosterGradient = view?.findViewById(R.id.mobile_tv_show_poster_gradient)
        tvShowBackBtn = view?.findViewById(R.id.mobile_tv_show_back_button)
        // The back icon is tinted by the view painter before it becomes the button's start
        // drawable. A null drawable leaves the button without an icon.
        val backIcon = context!!.getDrawable(R.drawable.ic_chevron_left_white_24dp)
        backIcon?.let {
            viewFabric.mobBaseViewPainter.paintDrawable(backIcon)
            tvShowBackBtn?.setCompoundDrawablesWithIntrinsicBounds(backIcon, null, null, null)
        }

        tvShowNameView = view?.findViewById(R.id.mob_tv_show_name_view)
        tvShowInfoView = view?.findViewById(R.id.mobile_tv_show_preview_info)
        tvShowPlayFromBeginBtn = view?.findViewById(R.id.mob_tv_show_preview_play_button)
        tvShowPlayTrailerBtn = view?.findViewById(R.id.mob_tv_show_preview_play_trailer_button)
        tvShowNoContentView = view?.findViewById(R.id.mob_tv_show_preview_no_content)
        tvShowProgressView = view?.findViewById(R.id.mobile_tv_show_progress_bar)
        seasonsHeaderView = view?.findViewById(R.id.mobile_tv_show_preview_seasons_header)
        episodesHeaderView = view?.findViewById(R.id.mobile_tv_show_preview_episodes_header)

        // isPhone is null if the view or its resources are missing. Only an explicit false binds
        // the tablet views.
        val isPhone = view?.context?.resources?.getBoolean(R.bool.is_phone_less_then_600dp)

        if (isPhone == false) {
            tvShowStarsView = view?.findViewById(com.tordanor.android.base_ui.R.id.mobile_tv_show_info_stars)
            tvShowDirectorsView = view?.findViewById(com.tordanor.android.base_ui.R.id.mobile_tv_show_info_directors)
            tvShowSeasonCountView = view?.findViewById(com.tordanor.android.base_ui.R.id.mobile_tv_show_info_season_count)
            tvShowTypeContainerView = view?.findViewById(com.tordanor.android.base_ui.R.id.mobile_tv_show_info_type_container)
            tvShowDescriptionView = view?.findViewById(com.tordanor.android.base_ui.R.id.mobile_tv_show_info_description)
            tvShowReleaseYearView = view?.findViewById(com.tordanor.android.base_ui.R.id.tv_show_info_dialog_release_year)
            tvShowAgeRatingView = view?.findViewById(com.tordanor.android.base_ui.R.id.tv_show_info_dialog_age_rating_year)
        }
    }

    /**
     * On phones this forces portrait orientation before shrinking. Both branches pause playback,
     * hide the player container and restore the navigation menu.
     */
    private fun drawPreviewScreen() {
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            setSmallScreenForPhone()
        } else {
            drawSmallScreenSize()
        }
    }

    /**
     * Switches to full screen, landscape on phones, and titles the controls with either the show
     * name plus trailerNote or the selected episode's name.
     */
    private fun drawPlayerScreen() {
        SPlog.d("MobileTvShowPlayerFr", "MobileTvShowPlayerFr drawPlayerScreen()   restore" + restorePosition)
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            setFullScreenForPhone()
        } else {
            drawFullScreenSize()
        }

        // Example: with the show named "Ocean" and trailerNote " (Trailer)" the title reads "Ocean
        // (Trailer)". A missing name gives the note alone, and a missing episode gives an empty
        // title.
        descriptionControlShowEpisodeName?.text = if (viewModel.tvSHowModel.isLastRequestetUrlTrailer) {
            StringBuilder().append(viewModel.tvSHowModel.selectedTvShowItem?.name ?: "")
                .append(trailerNote).toString()
        } else {
            viewModel.tvSHowModel.selectedEpisodeItem?.name ?: ""
        }
    }

    // Fullscreen

    private var fullScreenMediaContainer: ViewGroup? = null
    internal var mediaControlDrawer: MobileMediaControlDrawer? = null
    internal var mediaFragment: StbMediaFragment? = null
    /**
     * Start position for the next launch. It comes from the episode's latestPosition, onPause,
     * saved state or navigation, and is passed to firstPlayerLaunch and to the Cast load options
     * (which use milliseconds).
     */
    private var restorePosition = 0
    /**
     * True between onStop and the next onStart. onStart uses it to reload the stream in paused
     * mode when returning to the player.
     */
    private var onStopped = false
    private var trailerNote = " (Trailer)"

    /**
     * Consumes both the down and up events of the back key but acts only on up. In the player it
     * returns to the preview; otherwise it leaves the screen. Other keys return false and pass on.
     */
    private val onHandlerKeyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            var workedOut = true
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_UP) {
                    if (viewModel.tvSHowModel.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PLAYER) {
                        viewModel.moveOnTvShowPreview()
                    } else {
                        onBackPressUp()
                    }
                }
            } else
                workedOut = false
            return workedOut
        }
    }

    /**
     * Bridges the drawer's buttons to the media controller and the episode list. Next and previous
     * are computed from the episode adapter's current list.
     */
    private val controlEventListener = object : MobileMediaControlDrawer.ControlEventListener {
        // The drawer icon is updated before the player is muted, so the UI matches even when there
        // is no controller.
        override fun onVolumeDisable() {
            mediaControlDrawer?.changeSoundMode(false)
            mediaFragment?.controller?.mute()
        }

        override fun onVolumeEnable() {
            mediaControlDrawer?.changeSoundMode(true)
            mediaFragment?.controller?.unMute()
        }

        // Episodes have no channel concept, so channel up and down do nothing here.
        override fun onChannelUp() {}

        override fun onChannelDown() {}

        override fun onNext() = moveToNext()

        // True only when the selected episode is in the list and not last. Example: in a list of
        // 3, index 1 gives true, index 2 gives false, and a missing episode (index -1) gives
        // false.
        override fun isNextEnabled(): Boolean {
            val selectedEpisode = viewModel.tvSHowModel.selectedEpisodeItem
            if (selectedEpisode != null) {
                val currentList = getCurrentListFromRecyclerAdapter()
                val indexCurrent = currentList?.indexOfFirst { it.id == selectedEpisode.id } ?: -1
                if (indexCurrent != -1 && indexCurrent < (currentList?.lastIndex ?: -1)) {
                    return true
                }
            }
            return false
        }

        override fun onPrevious() = moveToPrevious()

        // True only when the selected episode is found at index 1 or later. Index 0 and not-found
        // both give false.
        override fun isPrevEnabled(): Boolean {
            val selectedEpisode = viewModel.tvSHowModel.selectedEpisodeItem
            if (selectedEpisode != null) {
                val currentList = getCurrentListFromRecyclerAdapter()
                val indexCurrent = currentList?.indexOfFirst { it.id == selectedEpisode.id } ?: -1
                if (indexCurrent > 0) {
                    return true
                }
            }
            return false
        }

        // The drawer's Long progress is narrowed to Int for the controller, so values beyond Int
        // range would wrap.
        override fun onUserSeekNavigationFinished(progress: Long) {
            mediaFragment?.controller?.seekToPosition(progress.toInt())
        }

        // Re-enters PLAYER through the view model. The global state listener then redraws the
        // screen and requests the URL.
        override fun onFullScreen() {
            viewModel.moveOnTvShowPlayer(false)
        }

        override fun onPlayPause(isOnPlayClick: Boolean) {
            if (isOnPlayClick) {
                mediaFragment?.controller?.continuePlaying()
            } else {
                mediaFragment?.controller?.pausePlaying()
            }
        }

        override fun onAudioTrackSelected(track: Track?) {
            mediaFragment?.controller?.selectAudioTrack(track)
        }

        override fun onSubtitlesTrackSelected(track: Track?) {
            mediaFragment?.controller?.selectSubtitlesTrack(track)
        }

        // If the state opens full screen by default, there is no preview to return to, so the
        // screen is left. Otherwise the state returns to PREVIEW.
        override fun onSmallScreen() {
            if (viewModel.tvSHowModel.tvShowGlobalState.isFullScreenByDefault) {
                onBackPressUp()
            } else {
                viewModel.moveOnTvShowPreview()
            }
        }

        // Scrolls to the previous item, resumes from that episode's latestPosition (0 when
        // unknown) and switches to it. switchSelectedEpisode resets tracks and re-enters the
        // player.
        private fun moveToPrevious() {
            val selectedEpisode = viewModel.tvSHowModel.selectedEpisodeItem
            if (selectedEpisode != null) {
                val currentList = getCurrentListFromRecyclerAdapter()
                val indexCurrent = currentList?.indexOfFirst { it.id == selectedEpisode.id } ?: -1
                if (indexCurrent > 0) {
                    episodeRecycle?.scrollToPosition(indexCurrent - 1)
                    val before = currentList?.getOrNull(indexCurrent - 1)
                    if (before != null) {
                        restorePosition = before.latestPosition?.toInt() ?: 0
                        switchSelectedEpisode(before)
                    }
                }
            }
        }

        // Example: selected at index 1 in a list of size 3, so the episode at index 2 plays from
        // its latestPosition. At the last index, or when not found, nothing happens.
        private fun moveToNext() {
            val selectedEpisode = viewModel.tvSHowModel.selectedEpisodeItem
            if (selectedEpisode != null) {
                val currentList = getCurrentListFromRecyclerAdapter()
                val indexCurrent = currentList?.indexOfFirst { it.id == selectedEpisode.id } ?: -1
                if (indexCurrent != -1 && indexCurrent + 1 < (currentList?.size ?: -1)) {
                    episodeRecycle?.scrollToPosition(indexCurrent + 1)
                    val next = currentList?.getOrNull(indexCurrent + 1)
                    if (next != null) {
                        restorePosition = next.latestPosition?.toInt() ?: 0
                        switchSelectedEpisode(next)
                    }
                }
            }
        }
    }

    /**
     * Maps player states onto drawer states. ENDED and STOPPED also save watched progress, which
     * is read through the drawer's data holder from the controller before the state changes.
     */
    private val mediaPlayerStateListener = object : MediaPlayerStateListener {
        override fun onMediaPlayerStateChange(newMediaModel: MediaModel) {
            when (newMediaModel.playerState) {
                // Progress is saved with the current episode, show and season. The controls are
                // then shown so the user can pick what to play next.
                MediaModel.PlayerState.ENDED -> {
                    viewModel.updateWatchedProgressData(
                        mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()?.currentPosition,
                        mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()?.duration,
                        viewModel.tvSHowModel.selectedEpisodeItem,
                        viewModel.tvSHowModel.selectedTvShowItem,
                        viewModel.tvSHowModel.selectedSeasonItem
                    )
                    if (!viewModel.tvSHowModel.isLastRequestetUrlTrailer) viewModel.tvSHowModel.selectedEpisodeItem?.let { viewModel.markTvShowAsWatched(it) }
                    mediaControlDrawer?.changeMediaState(
                        MobileMediaControlDrawer.MediaControlsState.ENDED,
                        newMediaModel.tracksMap
                    )

                    mediaControlDrawer?.showMediaControl()
                }
                MediaModel.PlayerState.IDLE -> {
                    mediaControlDrawer?.changeMediaState(
                        MobileMediaControlDrawer.MediaControlsState.IDLE,
                        newMediaModel.tracksMap
                    )
                }
                MediaModel.PlayerState.PLAYING -> {
                    mediaControlDrawer?.changeMediaState(
                        MobileMediaControlDrawer.MediaControlsState.PLAYING,
                        newMediaModel.tracksMap
                    )
                    // Hides any error shutter left from an earlier failure once playback actually
                    // starts.
                    shutter?.visibility = View.GONE
                }
                // Stopping hides the shutter and saves progress just like ENDED, but leaves the
                // controls' visibility unchanged.
                MediaModel.PlayerState.STOPPED -> {
                    shutter?.visibility = View.GONE
                    viewModel.updateWatchedProgressData(
                        mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()?.currentPosition,
                        mediaControlDrawer?.mediaDataHolder?.getCurrentMediaCondition()?.duration,
                        viewModel.tvSHowModel.selectedEpisodeItem,
                        viewModel.tvSHowModel.selectedTvShowItem,
                        viewModel.tvSHowModel.selectedSeasonItem
                    )
                    mediaControlDrawer?.changeMediaState(
                        MobileMediaControlDrawer.MediaControlsState.STOPPED,
                        newMediaModel.tracksMap
                    )
                }
                MediaModel.PlayerState.PREPEARING -> {
                    mediaControlDrawer?.changeMediaState(
                        MobileMediaControlDrawer.MediaControlsState.PREPARING,
                        newMediaModel.tracksMap
                    )
                }
                // Shows the shutter with the player's error message, or the default shutter text
                // when there is none, and shows the controls.
                MediaModel.PlayerState.ERROR -> {
                    shutter?.visibility = View.VISIBLE
                    mediaControlDrawer?.changeMediaState(
                        MobileMediaControlDrawer.MediaControlsState.ERROR,
                        newMediaModel.tracksMap
                    )
                    shutter?.text = newMediaModel.errorMessage ?: getString(R.string.default_video_shutter)
                    mediaControlDrawer?.showMediaControl()
                }
                else -> {
                }
            }
        }
    }

    /**
     * The orientation is only requested when it differs, to avoid a redundant request. Then the
     * same full-screen drawing as on tablets runs.
     */
    private fun setFullScreenForPhone() {
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        }
        drawFullScreenSize()
    }

    private fun setSmallScreenForPhone() {
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            activity?.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        drawSmallScreenSize()
    }

    /**
     * refreshMute syncs the drawer icon with the player's mute state before playback resumes.
     * Passing false to changeScreenSizeMode marks full size, matching the true used in
     * drawSmallScreenSize.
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
     * The player is paused and hidden in the preview. Navigation and the activity's normal window
     * mode come back, the latter only if the activity implements FullScreenSetter.
     */
    private fun drawSmallScreenSize() {
        fullScreenMediaContainer?.visibility = View.GONE
        mediaFragment?.controller?.pausePlaying()
        mediaControlDrawer?.changeScreenSizeMode(true)

        router?.showNavigationMenu()
        (activity as? FullScreenSetter)?.clearFullScreen()
    }

    /**
     * Lets the season adapter ask whether a bound holder shows the view model's selected season.
     */
    private val isSeasonItemSelected: ((RecyclerView.ViewHolder?) -> Boolean) = { item -> isSeasonHolderSelectionLambda(item) }

    /**
     * Tapping a different episode resumes it from its latestPosition. Tapping the current one
     * keeps restorePosition, for example the value captured in onPause.
     */
    private val switchEpisode: (TvShowEpisode) -> Unit = { item ->
        if (item.id != viewModel.tvSHowModel.selectedEpisodeItem?.id) {
            restorePosition = item.latestPosition?.toInt() ?: 0
        }
        switchSelectedEpisode(item)
    }

    /**
     * Called with the first loaded season. Delegates to onBoundaryCallbAck, then logs.
     */
    private val onBoundaryLambda: (TvShowSeason) -> Unit = { item ->
        onBoundaryCallbAck(item)
        SPlog.d("TvShows seasons", "has item: ${item.name}")
    }
    /**
     * Called when the season source loads nothing.
     */
    private val onBoundaryZeroLambda: () -> Unit = {
        onBoundaryCallbackZeroItems()
        SPlog.d("TvShows seasons", "no item: ")
    }

    /**
     * Called with the first loaded episode.
     */
    private val onEpisodesBoundaryLambda: (TvShowEpisode) -> Unit = { item ->
        onEpisodesBoundaryCallbAck(
            item
        )
    }
    private val onEpisodesBoundaryZeroLambda: () -> Unit = { onEpisodesBoundaryCallbackZeroItems() }

    /**
     * Shows the episode info dialog with the length formatted using the hour and minute tags. It
     * returns true even when no item is found, so the long press is always consumed.
     */
    private val episodeLongClick: View.OnLongClickListener = View.OnLongClickListener { view ->
        val position = episodeRecycle?.findContainingViewHolder(view)?.adapterPosition ?: -1
        var item: TvShowEpisode? = null
        if (position != -1 && position <= episodeAdapter!!.itemCount) {
            item = episodeAdapter?.currentList?.get(position)
        }
        if (item != null) {
            val dialog = DialogFactory.createTvShowEpisodeInfoDialog(
                context!!,
                layoutInflater,
                item.name,
                item.stars,
                item.directors,
                item.description,
                DateFormatUtils.formServerVodLengthToDoganStyle(
                    item.length,
                    context!!.getString(R.string.stb_vod_length_hour_tag),
                    context!!.getString(R.string.stb_vod_length_minutes_tag)
                )
            )
            dialog.show()
            dialog.window?.setBackgroundDrawable(ColorDrawable(dialog.context.getColorFromAttr(R.attr.custom_theme_background_color)))
        }
        true
    }

    /**
     * Same pattern as episodeLongClick, for seasons, without a length line.
     */
    private val seasonLongClick: View.OnLongClickListener = View.OnLongClickListener { view ->
        val position = seasonRecycle?.findContainingViewHolder(view)?.adapterPosition ?: -1
        var item: TvShowSeason? = null
        if (position != -1 && position <= seasonAdapter!!.itemCount) {
            item = seasonAdapter?.currentList?.get(position)
        }
        if (item != null) {
            val dialog = DialogFactory.createTvShowSeasonInfoDialog(
                context!!,
                layoutInflater,
                item.name,
                item.stars,
                item.directors,
                item.description
            )
            dialog.show()
            dialog.window?.setBackgroundDrawable(ColorDrawable(dialog.context.getColorFromAttr(R.attr.custom_theme_background_color)))
        }
        true
    }

    private val switchSeasonLambda: (TvShowSeason) -> Unit = { item -> switchSelectedSeason(item) }

    /**
     * toList makes a standalone list from the adapter's current items, so index lookups run on one
     * consistent list. It returns null when there is no adapter or no list yet.
     */
    private fun getCurrentListFromRecyclerAdapter(): List<TvShowEpisode>? {
        return episodeAdapter?.currentList?.run { toList() }
    }

    /**
     * Builds the horizontal season strip. Left padding with clipToPadding false insets the first
     * item while letting the row scroll into the padding.
     */
    private fun setUpSeasonGrid() {
        if (seasonAdapter == null) {
            seasonAdapter = MobileTvShowSeasonAdapter(
                switchSeasonLambda,
                isSeasonItemSelected
            )
        }
        seasonAdapter?.setPainter(viewFabric.mobBaseViewPainter)
        seasonAdapter?.setLongClick(seasonLongClick)

        seasonRecycle = view?.findViewById(R.id.mob_tv_show_preview_season_recycle)
        seasonRecycle?.layoutManager = LinearLayoutManager(activity?.baseContext, LinearLayoutManager.HORIZONTAL, false)
        seasonRecycle?.setPadding(resources.getDimensionPixelSize(R.dimen.margin_10dp), 0, 0, 0)
        seasonRecycle?.clipToPadding = false
        tvShowProgressView?.visibility = View.VISIBLE
        seasonRecycle!!.adapter = seasonAdapter
        viewModel.seasonsPagedList?.observe(viewLifecycleOwner, Observer {
            seasonAdapter!!.submitList(it)
        })

        if (viewModel.tvSHowModel.selectedSeasonItem != null) {
            // This runs right after the observer is attached. currentList may still be null or
            // lack the item, which gives -1 and no scroll.
            val position =
                seasonAdapter!!.currentList?.indexOfFirst { viewModel.tvSHowModel.selectedSeasonItem?.id == it.id }
                    ?: -1
            if (position != -1) {
                seasonRecycle?.scrollToPosition(position)
            }
        } else {
            seasonRecycle?.scrollToPosition(0)
        }
    }

    /**
     * Builds the vertical episode list with 60dp of bottom padding that items can scroll into.
     * Shows with seasons link the paged list later, in onBoundaryCallbAck, once a season is
     * chosen.
     */
    private fun setUpEpisodeGrid(isWithSeason: Boolean) {
        if (episodeAdapter == null) {
            episodeAdapter = MobileTvShowEpisodeAdapter(
                switchEpisode
            )
        }
        episodeAdapter?.setPainter(viewFabric.mobBaseViewPainter)
        episodeAdapter?.setPosterUrl(tvShow?.landscapeImageUrl)
        episodeAdapter?.setLongClick(episodeLongClick)

        episodeRecycle = view?.findViewById(R.id.mob_tv_show_preview_episode_recycle)
        episodeRecycle?.layoutManager = LinearLayoutManager(activity?.baseContext, LinearLayoutManager.VERTICAL, false)
        episodeRecycle?.setPadding(
            0,
            resources.getDimensionPixelSize(R.dimen.margin_10dp),
            0,
            resources.getDimensionPixelSize(R.dimen.margin_60dp)
        )
        episodeRecycle?.clipToPadding = false
        episodeRecycle!!.adapter = episodeAdapter

        if (!isWithSeason) {
            linkEpisodeGridWithPagedList()
        }
    }

    /**
     * Every emission replaces the adapter's list and scrolls to the selected episode, or to the
     * top when none is selected.
     */
    private fun linkEpisodeGridWithPagedList() {
        viewModel.episodesPagedList?.observe(viewLifecycleOwner, Observer {
            episodeAdapter?.submitList(it)
            if (viewModel.tvSHowModel.selectedEpisodeItem != null) {
                val position =
                    episodeAdapter!!.currentList?.indexOfFirst { viewModel.tvSHowModel.selectedEpisodeItem?.id == it.id }
                        ?: -1
                if (position != -1) {
                    episodeRecycle?.scrollToPosition(position)
                }
            } else {
                episodeRecycle?.scrollToPosition(0)
            }
        })
    }

    /**
     * Runs for the first loaded season. It counts seasons, reveals the strip, keeps an already
     * selected season or else picks the front one with a full invalidate, and only then links
     * episodes to the new season's list.
     */
    private fun onBoundaryCallbAck(itemAtFront: TvShowSeason) {
        setupSeasonCount()
        tvShowProgressView?.visibility = View.GONE
        setSeasonsVisibility(true)

        switchSelectedSeason(
            viewModel.tvSHowModel.selectedSeasonItem ?: itemAtFront,
            true
        )
        linkEpisodeGridWithPagedList()
    }

    /**
     * Ends the play-from-beginning flow. Once the switched season delivers its first episode, that
     * episode starts and the flag is cleared so later loads do not autoplay.
     */
    private fun onBoundaryCallback(itemAtFront: TvShowEpisode) {
        tvShowProgressView?.visibility = View.GONE
        if (isNeededPlayFromBegin) {
            switchSelectedEpisode(itemAtFront)
            isNeededPlayFromBegin = false
        }
    }

    /**
     * Audio and subtitle choices and the drawer settings are reset, so a new episode does not
     * inherit the last one's tracks. The player state is then entered.
     */
    private fun switchSelectedEpisode(episode: TvShowEpisode) {
        viewModel.switchSelectedEpisode(episode)
        mediaFragment?.clearTrackSelectionValues()
        mediaControlDrawer?.setDefaultValuesForSettings()
        moveToPlay()
    }

    /**
     * The old selection must be read and unhighlighted before the view model changes it. After the
     * switch, the new season is highlighted. Holders that are not laid out are skipped.
     */
    private fun switchSelectedSeason(
        season: TvShowSeason,
        needFullInvalidate: Boolean = false
    ) {
        if (viewModel.tvSHowModel.selectedSeasonItem != null && getSeasonHolderByItem(viewModel.tvSHowModel.selectedSeasonItem!!) != null) {
            getSeasonHolderByItem(viewModel.tvSHowModel.selectedSeasonItem!!)?.itemView?.isSelected =
                false
            (getSeasonHolderByItem(viewModel.tvSHowModel.selectedSeasonItem!!) as MobileTvShowSeasonHolder).setupSelectedTextView()
        }
        // Empties the episode list at once, so the old season's episodes do not show while the new
        // season loads.
        episodeAdapter?.submitList(null)
        viewModel.switchSelectedSeason(season, needFullInvalidate)
        if (viewModel.tvSHowModel.selectedSeasonItem != null && getSeasonHolderByItem(viewModel.tvSHowModel.selectedSeasonItem!!) != null) {
            getSeasonHolderByItem(viewModel.tvSHowModel.selectedSeasonItem!!)?.itemView?.isSelected =
                true
            (getSeasonHolderByItem(viewModel.tvSHowModel.selectedSeasonItem!!) as MobileTvShowSeasonHolder).setupSelectedTextView()
        }
    }

    /**
     * With no seasons the strip is hidden. For a show flagged as having seasons, no episodes can
     * load either, so the no-content state is shown.
     */
    private fun onBoundaryCallbackZeroItems() {
        setSeasonsVisibility(false)
        if (viewModel.tvSHowModel.selectedTvShowItem?.isWithSeason == true) {
            onEpisodesBoundaryCallbackZeroItems()
        }
    }

    /**
     * Runs for the first loaded episode. It counts episodes, hides the spinner, shows the list and
     * hides no-content, then continues any pending play-from-beginning.
     */
    private fun onEpisodesBoundaryCallbAck(itemAtFront: TvShowEpisode) {
        SPlog.d("TvShows episode", "has item: ${itemAtFront.name}")
        setupEpisodesCount()
        tvShowProgressView?.visibility = View.GONE
        setEpisodesVisibility(true)
        showNoContent(false)
        onBoundaryCallback(itemAtFront)
    }

    /**
     * Hides the spinner and the episode list and shows the no-content message.
     */
    private fun onEpisodesBoundaryCallbackZeroItems() {
        SPlog.d("TvShows episode", "no item: ")
        tvShowProgressView?.visibility = View.GONE
        setEpisodesVisibility(false)
        showNoContent(true)
    }

    /**
     * NO_POSITION (-1) or a missing holder gives false. Otherwise the item at that position is
     * matched to the selected season by id.
     */
    private fun isSeasonHolderSelectionLambda(item: RecyclerView.ViewHolder?): Boolean {
        val position = item?.adapterPosition ?: -1
        if (position != -1) {
            val holderItem = seasonAdapter?.currentList?.get(position)
            return holderItem?.id == viewModel.tvSHowModel.selectedSeasonItem?.id
        }

        return false
    }

    /**
     * indexOfFirst gives -1 for an unknown season. The result is null whenever the item's holder
     * is not currently laid out.
     */
    private fun getSeasonHolderByItem(item: TvShowSeason): RecyclerView.ViewHolder? {
        val index = seasonAdapter?.currentList?.indexOfFirst { item.id == it?.id }
        return index?.let { seasonRecycle?.findViewHolderForAdapterPosition(it) }
    }

    /**
     * Seasons use GONE so an empty strip takes no space.
     */
    private fun setSeasonsVisibility(isVisible: Boolean) {
        if (isVisible) {
            seasonRecycle?.visibility = View.VISIBLE
            seasonsHeaderView?.visibility = View.VISIBLE
        } else {
            seasonRecycle?.visibility = View.GONE
            seasonsHeaderView?.visibility = View.GONE
        }
    }

    /**
     * Episodes use INVISIBLE, so the list keeps its layout space while empty.
     */
    private fun setEpisodesVisibility(isVisible: Boolean) {
        if (isVisible) {
            episodeRecycle?.visibility = View.VISIBLE
            episodesHeaderView?.visibility = View.VISIBLE
        } else {
            episodeRecycle?.visibility = View.INVISIBLE
            episodesHeaderView?.visibility = View.INVISIBLE
        }
    }

    private fun showNoContent(isVisible: Boolean) {
        if (isVisible) {
            tvShowNoContentView?.visibility = View.VISIBLE
        } else {
            tvShowNoContentView?.visibility = View.GONE
        }
    }

    /**
     * Everything hidden here is revealed only by the boundary callbacks, once paging reports a
     * first item.
     */
    private fun setAllViewsInvisible() {
        seasonRecycle?.visibility = View.INVISIBLE
        seasonsHeaderView?.visibility = View.INVISIBLE
        episodeRecycle?.visibility = View.INVISIBLE
        episodesHeaderView?.visibility = View.INVISIBLE
    }

    /**
     * Fills the tablet info block. Empty stars hide their view, while empty directors or
     * description leave the layout's text as it is.
     */
    private fun setupTabletInfo() {
        if (!tvShow?.stars.isNullOrEmpty()) {
            tvShowStarsView?.text = context?.getString(
                com.tordanor.android.base_ui.R.string.movie_info_dialog_stars,
                tvShow?.stars
            )
        } else {
            tvShowStarsView?.visibility = View.GONE
        }

        if (!tvShow?.directors.isNullOrEmpty()) {
            tvShowDirectorsView?.text = context?.getString(
                com.tordanor.android.base_ui.R.string.movie_info_dialog_directors,
                tvShow?.directors
            )
        }

        if (!tvShow?.description.isNullOrEmpty()) {
            tvShowDescriptionView?.text = tvShow?.description
        }

        // the type container is shown when either the year or the age rating is shown
        var isTypeContainerVisible: Boolean
        // Year 0 counts as absent. Example: year 0 with rating "12+" hides the year but still
        // shows the container for the rating.
        if (tvShow?.year != null && tvShow?.year != 0) {
            tvShowReleaseYearView?.text = tvShow?.year.toString()
            tvShowReleaseYearView?.visibility = View.VISIBLE
            isTypeContainerVisible = true
        } else {
            tvShowReleaseYearView?.visibility = View.GONE
            isTypeContainerVisible = false
        }

        if (!tvShow?.ageRatings.isNullOrEmpty()) {
            tvShowAgeRatingView?.text = tvShow?.ageRatings
            tvShowAgeRatingView?.visibility = View.VISIBLE
            isTypeContainerVisible = true
        } else {
            tvShowAgeRatingView?.visibility = View.GONE
        }

        if (isTypeContainerVisible) {
            tvShowTypeContainerView?.visibility = View.VISIBLE
        } else {
            tvShowTypeContainerView?.visibility = View.GONE
        }
    }

    /**
     * The plural form follows the count. Example: 3 seasons selects the "other" form with 3 as its
     * argument. A null or zero count leaves the text untouched.
     */
    private fun setupSeasonCount() {
        seasonsCount = seasonAdapter?.currentList?.size
        if (seasonsCount != null && seasonsCount != 0) {
            tvShowSeasonCountView?.text = context?.resources?.getQuantityString(
                com.tordanor.android.base_ui.R.plurals.tv_show_info_dialog_seasons_count,
                seasonsCount!!,
                seasonsCount
            )
        }
    }

    /**
     * Only shows without seasons reuse the season-count view for an episode count. For shows with
     * seasons, episodesCount only feeds the info dialog.
     */
    private fun setupEpisodesCount() {
        episodesCount = episodeAdapter?.currentList?.size
        if (tvShow?.isWithSeason == false) {
            if (episodesCount != null && episodesCount != 0) {
                tvShowSeasonCountView?.text = context?.resources?.getQuantityString(
                    com.tordanor.android.base_ui.R.plurals.tv_show_info_dialog_episodes_count,
                    episodesCount!!,
                    episodesCount
                )
            }
        }
    }

    /**
     * Routes through the drawer's listener so both the icon and the player are updated. With no
     * media fragment, isMute == false is not true, so the mute branch runs.
     */
    fun refreshMute() {
        if (mediaFragment?.isMute == false) {
            mediaControlDrawer?.controlEventListener?.onVolumeEnable()
        } else {
            mediaControlDrawer?.controlEventListener?.onVolumeDisable()
        }
    }

    /**
     * The poster is center-cropped and rounded on all corners. When the URL is null, or fails to
     * load, the theme's no-logo drawable is used. The gradient overlay gets the same corner radius
     * so the two stay aligned.
     */
    private fun setupPosterView() {
        val url = tvShow?.backgroundImageUrl
        val poserTransformations = MultiTransformation(
            CenterCrop(),
            RoundedCornersTransformation(
                resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp),
                0,
                RoundedCornersTransformation.CornerType.ALL
            )
        )
        if (url != null) GlideApp
            .with(context!!)
            .load(url)
            .apply(bitmapTransform(poserTransformations))
            .error(context!!.getResIdFromAttribute(R.attr.tv_no_logo_vod_horizontal))
            .placeholder(context!!.getResIdFromAttribute(R.attr.tv_no_logo_vod_horizontal))
            .into(tvShowPoster!!)
        else GlideApp
            .with(context!!)
            .load(context!!.getResIdFromAttribute(R.attr.tv_no_logo_vod_horizontal))
            .apply(bitmapTransform(poserTransformations)).centerCrop().into(tvShowPoster!!)

        GlideApp
            .with(tvShowPosterGradient!!)
            .load(R.drawable.mob_tv_show_preview_poster_bg)
            .apply(
                bitmapTransform(
                    RoundedCornersTransformation(
                        resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp),
                        0,
                        RoundedCornersTransformation.CornerType.ALL
                    )
                )
            )
            .into(tvShowPosterGradient!!)
    }

    // RECONNECT

    fun restoreVideo() {
        // Re-requests a URL only when there is something to play: a selected episode, or a trailer
        // as the last request. The result arrives through the observer in setUpPlayerScreen.
        if (viewModel.tvSHowModel.selectedEpisodeItem != null || viewModel.tvSHowModel.isLastRequestetUrlTrailer) {
            viewModel.loadTVShowUrl()
        }
    }

    /**
     * After a stop, if still in PLAYER, the controller is set to start paused and the stream is
     * reloaded. The window mode is then synced with the drawer.
     */
    override fun onStart() {
        super.onStart()
        if (onStopped && viewModel.tvSHowModel.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PLAYER) {
            mediaFragment?.controller?.setStartPausedMode()
            restoreVideo()
        }

        onStopped = false

        // Full-screen window mode is applied only when the drawer reports that it is not in normal
        // screen. A missing drawer clears it.
        if (mediaControlDrawer?.mediaControlDrawerState?.isNormalScreen == false) {
            (activity as? FullScreenSetter)?.setFullScreen()
        } else {
            (activity as? FullScreenSetter)?.clearFullScreen()
        }
    }

    /**
     * On every resume, the drawer's playback location is set from whether a Cast session exists.
     */
    override fun onResume() {
        super.onResume()
        refreshMute()
        if (mediaControlDrawer != null) {
            mediaControlDrawer?.changePlaybackState(if (getCurrentCastSession(context, (context?.applicationContext as AppTordanor).appSystemProvider) == null) MobileMediaControlDrawer.PlaybackLocation.LOCAL else MobileMediaControlDrawer.PlaybackLocation.REMOTE)
        }
    }

    /**
     * Keeps the current playback position for onSaveInstanceState, the URL observer and re-tapping
     * the same episode. It is 0 when there is no controller or media condition.
     */
    override fun onPause() {
        super.onPause()
        restorePosition =
            if (mediaFragment == null || mediaFragment?.controller == null || mediaFragment?.controller?.getCurrentMediaCondition() == null) 0 else mediaFragment?.controller?.getCurrentMediaCondition()!!.currentPosition.toInt()
    }

    override fun onStop() {
        super.onStop()
        onStopped = true
    }

    /**
     * Read back under the same key in setUpPlayerScreen, where it overrides the episode's
     * latestPosition.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        SPlog.d("MobileShowPlayerFr", "position $restorePosition")
        outState.putInt("KEY_SAVE_INSTANCE_VIDEO_PROGRESS", restorePosition)
        super.onSaveInstanceState(outState)
    }

    private fun moveToPlay() {
        viewModel.moveOnTvShowPlayer(false)
    }

    /**
     * The trailer always starts at 0. switchTrailer runs before entering the player, so the
     * following URL request targets the trailer.
     */
    private fun moveToPlayTrailer() {
        restorePosition = 0
        viewModel.switchTrailer()
        viewModel.moveOnTvShowPlayer(false)
    }

    /**
     * The screen is shrunk (portrait on phones) before leaving. It goes back to HOME if that was
     * the previous item, and otherwise to the movie main screen.
     */
    private fun onBackPressUp() {
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            setSmallScreenForPhone()
        } else {
            drawSmallScreenSize()
        }

        when (router?.getPreviousNavItem()) {
            NavigationItems.HOME -> router!!.moveTo(NavigationItems.HOME, true)
            else -> router!!.moveTo(NavigationItems.MOVIE_MAIN, true)
        }
    }

    /**
     * Wires key handling, the media child fragment, the control drawer and the URL observer. It
     * then draws the layout that matches the current state.
     */
    private fun setUpPlayerScreen(view: View, savedInstanceState: Bundle?) {
        onStopped = false

        (view as? HandlerKeyByConstraintLayout)?.setGlobalDispatchKeyListener(onHandlerKeyListener)
        (view as? HandlerKeyByConstraintLayout)?.requestFocus()
        fullScreenMediaContainer =
            view.findViewById(R.id.mobile_tv_show_play_full_screen_container)
        // The media fragment is looked up by tag among the child fragments and may be null. All
        // later uses go through null checks or safe calls.
        mediaFragment = childFragmentManager.findFragmentByTag("MEDIA_STB") as? StbMediaFragment
        mediaFragment?.setMediaPlayerStateListener(mediaPlayerStateListener)
        shutter = view.findViewById(R.id.mobile_tv_show_player_video_shutter)

        // The default start is the selected episode's latestPosition, or 0. Saved state from a
        // recreated view takes precedence.
        restorePosition = (viewModel.tvSHowModel.selectedEpisodeItem?.latestPosition
            ?: 0).toInt()
        if (savedInstanceState != null) {
            restorePosition =
                savedInstanceState.getInt("KEY_SAVE_INSTANCE_VIDEO_PROGRESS", 0)
        }

        // The drawer must exist before drawing, since the draw methods change its mode and
        // drawPlayerScreen writes the episode-name view it inflates.
        initMediaControl(view)
        if (viewModel.tvSHowModel.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PLAYER) {
            drawPlayerScreen()
        } else {
            drawPreviewScreen()
        }

        // Each emitted URL goes to the router's Cast session when both the session and its client
        // exist. Otherwise it goes to the local player.
        viewModel.linkTVShowPlayerLiveData().observe(viewLifecycleOwner, Observer {
            val client: RemoteMediaClient?
            val session: CastSession?
            session = router?.getRemoteSession()
            client = session?.remoteMediaClient
            if (session != null && client != null) {
                SPlog.d("SetplCast", "session $session client$client")
                val playUrl = it?.playbackUrl
                mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.REMOTE)
                // A null or blank URL only switches the drawer to remote mode; nothing is loaded.
                if (!playUrl.isNullOrBlank()) {
                    loadMediaToCastClient(
                        playUrl,
                        restorePosition.toLong(),
                        client,
                        session.castDevice.friendlyName
                    )
                }
            } else {
                mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.LOCAL)
                shutter?.visibility = View.GONE
                // Local playback starts only while the drawer is in full screen and its container
                // is visible, so URLs that arrive in the preview are ignored.
                if (mediaControlDrawer?.mediaControlDrawerState != null && !mediaControlDrawer?.mediaControlDrawerState!!.isNormalScreen) {
                    if (fullScreenMediaContainer?.visibility == View.VISIBLE) {
                        SPlog.d("MobileTVShowPlayerFr", " MobileTVShowPlayerFr url receive position $restorePosition")
                        if (mediaFragment != null) {
                            // A null URL is replaced by an empty MediaUrl object. After launch,
                            // restorePosition falls back to the episode's latestPosition for the
                            // next launch.
                            mediaFragment!!.controller!!.firstPlayerLaunch(it ?: MobileTvShowPreviewMediaUrl(), restorePosition)
                            restorePosition = (viewModel.tvSHowModel.selectedEpisodeItem?.latestPosition ?: 0).toInt()
                        }
                    }
                }
                refreshMute()
            }
        })
    }

    /**
     * The data holder reads the controller lazily, so the drawer gets null conditions until the
     * media fragment and its controller exist.
     */
    private fun initMediaControl(view: View) {
        mediaControlDrawer = MobileMediaControlDrawer(
            fullScreenMediaContainer!!,
            object : MediaDataHolder {
                override fun getCurrentMediaCondition(): MediaDataCondition? {
                    return if (mediaFragment != null && mediaFragment!!.controller != null) {
                        mediaFragment!!.controller!!.getCurrentMediaCondition()
                    } else {
                        null
                    }
                }
            })
        // Adds the drawer's frame to the full-screen container, which therefore toggles the
        // controls along with its own visibility.
        if (fullScreenMediaContainer != null) fullScreenMediaContainer!!.addView(
            mediaControlDrawer?.controllerFrame as View
        )
        mediaControlDrawer?.setControlEventListener(controlEventListener)
        // Touches on the player view go to the drawer's gesture detector. Without one they are not
        // consumed.
        if (mediaFragment != null) mediaFragment!!.view?.setOnTouchListener(object :
                                                                                View.OnTouchListener {
            override fun onTouch(
                view: View,
                event: MotionEvent
            ): Boolean {
                return if (mediaControlDrawer != null && mediaControlDrawer!!.gestureDetector != null) mediaControlDrawer!!.gestureDetector!!.onTouchEvent(
                    event
                ) else false
            }
        })

        // The episode-name view exists only when the drawer provides a description container. The
        // constraint change then anchors that container's start to the back button's end.
        val descriptionContainer = mediaControlDrawer?.descriptionContainer
        if (descriptionContainer != null) {
            val v = LayoutInflater.from(view.context)
                .inflate(R.layout.mobile_tv_show_player_control_info, descriptionContainer, false)

            descriptionControlShowEpisodeName =
                v.findViewById(R.id.mobile_tv_show_play_fragment_episode_name)
            descriptionContainer.addView(v)

            val url = viewModel.tvSHowModel.selectedTvShowItem?.portraitImageUrl

            if (mediaControlDrawer != null) {
                val set = ConstraintSet()
                set.clone(mediaControlDrawer!!.controllerFrame)
                set.clear(mediaControlDrawer!!.descriptionContainer.id, ConstraintSet.START)
                set.connect(
                    mediaControlDrawer!!.descriptionContainer.id,
                    ConstraintSet.START,
                    mediaControlDrawer!!.backBtn.id,
                    ConstraintSet.END
                )
                set.applyTo(mediaControlDrawer!!.controllerFrame)
            }
        }
    }

    /**
     * Builds Cast metadata and loads the stream on the remote client, pausing local playback
     * first. The season and episode numbers parse displayNumber: "3" gives 3, and "3a" or null
     * gives 0.
     */
    fun loadMediaToCastClient(
        mediaUrl: String,
        currentPosition: Long,
        client: RemoteMediaClient,
        deviceName: String
    ) {
        val movieName = viewModel.tvSHowModel.selectedTvShowItem?.name ?: ""
        val mMediaMetadata = MediaMetadata(MediaMetadata.MEDIA_TYPE_TV_SHOW)
        mMediaMetadata.putString(MediaMetadata.KEY_TITLE, movieName)

        if (viewModel.tvSHowModel.isLastRequestetUrlTrailer) {
            // For a trailer, the series title is the episode name, or only trailerNote when there
            // is none. No season or episode number is set.
            mMediaMetadata.putString(
                MediaMetadata.KEY_SERIES_TITLE,
                if (viewModel.tvSHowModel.selectedEpisodeItem == null ||
                    viewModel.tvSHowModel.selectedEpisodeItem?.name == null
                ) "" + trailerNote else viewModel.tvSHowModel.selectedEpisodeItem?.name
            )
        } else {
            mMediaMetadata.putString(
                MediaMetadata.KEY_SERIES_TITLE,
                if (viewModel.tvSHowModel.selectedEpisodeItem?.name == null) "" else viewModel.tvSHowModel.selectedEpisodeItem?.name
            )
            mMediaMetadata.putInt(
                MediaMetadata.KEY_SEASON_NUMBER,
                if (viewModel.tvSHowModel.selectedSeasonItem == null) 0 else viewModel.tvSHowModel.selectedSeasonItem?.displayNumber?.toIntOrNull()
                    ?: 0
            )
            mMediaMetadata.putInt(
                MediaMetadata.KEY_EPISODE_NUMBER,
                if (viewModel.tvSHowModel.selectedEpisodeItem == null) 0 else viewModel.tvSHowModel.selectedEpisodeItem?.displayNumber?.toIntOrNull()
                    ?: 0
            )
        }

        mediaFragment?.controller?.pausePlaying()
        mediaControlDrawer?.setupCastDeviceName(deviceName)
        mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.REMOTE)

        // The portrait image is attached only while attached to a context, since getImgUrl needs
        // one.
        if (context != null) {
            val url = viewModel.tvSHowModel.selectedTvShowItem?.portraitImageUrl
            mMediaMetadata.addImage(
                WebImage(
                    Uri.parse(getImgUrl(url, context!!))
                )
            )
        }

        // Declares a buffered (non-live) HLS playlist stream, keyed by its URL.
        val mediaInfo = MediaInfo.Builder(mediaUrl)
            .setStreamType(MediaInfo.STREAM_TYPE_BUFFERED)
            .setContentType("application/x-mpegurl")
            .setMetadata(mMediaMetadata)
            .build()

        // Remote playback starts automatically at currentPosition.
        val options = MediaLoadOptions.Builder()
            .setPlayPosition(currentPosition)
            .setAutoplay(true)
            .build()

        // If the receiver is already playing the same URL, the load is skipped so the stream does
        // not restart.
        if (client.currentItem?.media?.contentId == mediaInfo.contentId) { // same video
            return
        }
        client.load(mediaInfo, options)
    }

    /**
     * Set in initMediaControl only when the drawer has a description container. Otherwise the
     * player title is never shown.
     */
    private var descriptionControlShowEpisodeName: TextView? = null

    /**
     * Shows the error text over the video. ERROR makes it visible; PLAYING, STOPPED and local URL
     * delivery hide it.
     */
    private var shutter: TextView? = null
}
