/*
 * Runs the set-top-box TV show player screen. It hosts a child media fragment found by tag and
 * wraps that fragment's controls in a MediaControlDrawer. Inside the drawer's programmes container
 * it places a season row, only for shows with seasons, and an episode row. Selection lives in the
 * view model's tvSHowModel. Clicks, next/previous controls and paging boundary callbacks change it
 * through switchSelectedSeason or switchSelectedEpisode, and then
 * playCurrentEpisodeOrTrailerWithPlayerRefresh asks the view model for a URL. The URL LiveData
 * observer starts playback at currentPosition, which onPause captures and the saved-state bundle
 * carries across recreation. Player state changes come back through mediaPlayerStateListener,
 * which updates the drawer, the shutter and the replay/next buttons.
 */
package com.tordanor.android.vod_ui.presentation.stb.tv_shows

import android.graphics.Bitmap
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.FitCenter
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_core.tv_show.entity.TvShowEpisode
import com.tordanor.android.vod_core.tv_show.entity.TvShowSeason
import com.tordanor.android.vod_ui.R
import com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview.MobileTvShowPreviewMediaUrl
import com.tordanor.android.vod_ui.presentation.stb.di.StbVodFragmentSubcomponent
import com.tordanor.android.vod_ui.presentation.stb.movies.buildEpisodeRowGrid
import com.tordanor.android.vod_ui.presentation.stb.movies.buildSeasonsRowGridWithoutShadow
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTVShowSingleRowLayout
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowEpisodeItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowEpisodePagingAdapter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowSeasonItemPresenter
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.tv_shows_list_lean.StbTvShowSeasonsPagingAdapter
import com.tordanor.android.vod_ui.presenter.di.VodSubcomponent
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

import jp.wasabeef.glide.transformations.RoundedCornersTransformation

class StbTvShowPlayerFragment : StbBaseMvvmFragment<StbTvShowViewModel>() {
    /**
     * Passing the fragment itself as owner scopes the view model to this fragment instance, so
     * selection state survives view recreation while the fragment lives.
     */
    override fun provideViewModel(): StbTvShowViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbTvShowViewModel::class.java)
    }

    override fun provideLayoutId(): Int = R.layout.stb_tv_show_player_fragment
    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.TV_SHOW_PLAYER

    /**
     * Assigned in initMediaDrawer during onViewCreated; listeners, onStop and onDestroyView all
     * use it, so they rely on the view having been created first.
     */
    private lateinit var mediaControlDrawer: MediaControlDrawer
    /**
     * Season adapter and row are created only by setUpSeasonGrid, which runs only for shows with
     * seasons; otherwise they stay null.
     */
    private var seasonPagingAdapter: StbTvShowSeasonsPagingAdapter<StbTvShowSeasonItemPresenter>? = null
    private var episodesPagingAdapter: StbTvShowEpisodePagingAdapter<StbTvShowEpisodeItemPresenter>? = null
    /**
     * Row layouts are dropped in onDestroyView and rebuilt on the next onViewCreated.
     */
    private var rowTvShowSeasonSignleRowLayout: StbTVShowSingleRowLayout<TvShowSeason>? = null
    private var rowTvShowEpisodesSignleRowLayout: StbTVShowSingleRowLayout<TvShowEpisode>? = null

    private var onRestored: Boolean = false
    /**
     * Set in onStop and checked in onStart, so the URL is reloaded only when returning from a stop
     * and not on the first start; onViewCreated and onStart reset it.
     */
    private var onStopped: Boolean = false
    private lateinit var itemPainter: ViewsFabric.BaseStbViewPainter

    /**
     * Covers the video: shown with an error message on ERROR, hidden on PLAYING, STOPPED, a new
     * URL or a play press.
     */
    private var shutter: TextView? = null
    /**
     * Looked up by the tag "MEDIA_STB" in onViewCreated; every controller call goes through safe
     * calls because it may be null.
     */
    private var mediaFragment: StbMediaFragment? = null

    private var showNameTextView: TextView? = null
    private var showDescriptionTextView: TextView? = null

    private lateinit var retryBtn: TextView
    private lateinit var nextBtn: TextView

    /**
     * Replaced from resources in onViewCreated; filled with the show name by
     * changeShowNameNameOnControl when the last requested URL was a trailer.
     */
    private var trailerNoteFormat: String = "%s (Trailer)"
    /**
     * Fallback for a missing episode name or any missing description; onViewCreated replaces it
     * with the localized resource text.
     */
    var defaultDescriptionText: String = "Not Given"

    private lateinit var handlerKeyLayout: HandlerKeyFrameLayout

    /**
     * While true, the base class decides whether to check the refresh session time; a false value
     * suppresses exactly one check and then flips back to true.
     */
    private var checkLatestRefreshSessionTime: Boolean = true

    /**
     * Back returns to HOME only when the router's previous item is HOME; a null or any other
     * previous item falls through to TV_SHOW_PREVIEW.
     */
    private val onBackClickListener = View.OnClickListener {
        when (router?.getPreviousNavItem()) {
            null -> {}
            NavigationItems.HOME -> {
                router?.moveTo(NavigationItems.HOME, false)
                return@OnClickListener
            }
            else -> {}
        }

        router?.moveTo(NavigationItems.TV_SHOW_PREVIEW, false)
    }

    /**
     * Consumes D-pad down when the episode adapter is missing or empty, so focus cannot leave the
     * season row for an empty episode row; every other key passes through.
     */
    var seasonsItemKeyListener: View.OnKeyListener = object : View.OnKeyListener {
        override fun onKey(p0: View?, keyCode: Int, p2: KeyEvent?): Boolean {
            var keyNeedConsume = false
            when (keyCode) {
                KeyEvent.KEYCODE_DPAD_DOWN -> {
                    keyNeedConsume = (episodesPagingAdapter?.size() ?: 0) <= 0
                }
            }
            return keyNeedConsume
        }
    }

    /**
     * Episode items never consume keys, so default focus handling applies.
     */
    var episodesItemKeyListener: View.OnKeyListener = EpisodesItemKeyListener

    override fun onCreate(savedInstanceState: Bundle?) {
        ((((activity?.application as AppTordanor).subComponents.vodComponent as VodSubcomponent).provideStbComponent()) as StbVodFragmentSubcomponent).inject(this)
        super.onCreate(savedInstanceState)
    }

    /**
     * Maps each player state onto the drawer's control state. Every state except ENDED hides
     * replay/next. ENDED shows them, and both ENDED and ERROR force the controls visible so the
     * user can act.
     */
    private val mediaPlayerStateListener = object : MediaPlayerStateListener {
        override fun onMediaPlayerStateChange(newMediaModel: MediaModel) {
            when (newMediaModel.playerState) {
                MediaModel.PlayerState.IDLE -> {
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.IDLE, newMediaModel.tracksMap)
                    hideNextRetryNavigation()
                }
                MediaModel.PlayerState.PREPEARING -> {
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.PREPARING, newMediaModel.tracksMap)
                    hideNextRetryNavigation()
                }
                MediaModel.PlayerState.PLAYING -> {
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.PLAYING, newMediaModel.tracksMap)
                    shutter?.visibility = View.GONE
                    hideNextRetryNavigation()
                }
                MediaModel.PlayerState.STOPPED -> {
                    shutter?.visibility = View.GONE
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.STOPPED, newMediaModel.tracksMap)
                    hideNextRetryNavigation()
                }
                MediaModel.PlayerState.ERROR -> {
                    shutter?.visibility = View.VISIBLE
                    // Falls back to the default shutter string when the model carries no error
                    // message.
                    shutter?.text = newMediaModel.errorMessage ?: getString(R.string.default_video_shutter)

                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.ERROR, newMediaModel.tracksMap)
                    hideNextRetryNavigation()
                    mediaControlDrawer.showMediaControl()
                }
                MediaModel.PlayerState.ENDED -> {
                    // A finished episode (not a trailer) is marked watched.
                    if (!viewModel.tvSHowModel.isLastRequestetUrlTrailer) viewModel.tvSHowModel.selectedEpisodeItem?.let { viewModel.markTvShowAsWatched(it) }
                    mediaControlDrawer.changeMediaState(MediaControlDrawer.MediaControlsState.ENDED, newMediaModel.tracksMap)
                    showNextRetryNavigation()
                    mediaControlDrawer.showMediaControl()
                }
            }
        }
    }

    /**
     * Season click: finds the view holder of the currently selected season by its adapter position
     * to clear its hover, hovers the clicked one, then switches season without a full invalidate.
     */
    private val tvShowSeasonItemViewClickedListener = object : BaseOnItemViewClickedListener<Any> {
        override fun onItemClicked(
                itemViewHolder: Presenter.ViewHolder?,
                item: Any?,
                rowViewHolder: RowPresenter.ViewHolder?,
                row: Any?
        ) {
            val selectedSeasonItem: Presenter.ViewHolder? = viewModel.tvSHowModel.selectedSeasonItem?.let { tvShowSeason ->
                val index = seasonPagingAdapter!!.getItemPositioon(tvShowSeason)
                rowTvShowSeasonSignleRowLayout?.listRowPresenter?.viewHolder?.getItemViewHolder(index)
            }
            setHovered(selectedSeasonItem, itemViewHolder)
            switchSelectedSeason(item as TvShowSeason, false)
        }
    }

    /**
     * Episode click: swaps the hover from the old selection to the clicked item, then selects the
     * episode and requests its URL.
     */
    private val tvShowEpisodeItemViewSelectedListener = object : BaseOnItemViewClickedListener<Any> {
        override fun onItemClicked(
                itemViewHolder: Presenter.ViewHolder?,
                item: Any?,
                rowViewHolder: RowPresenter.ViewHolder?,
                row: Any?
        ) {
            val selectedEpisodeItem: Presenter.ViewHolder? = viewModel.tvSHowModel.selectedEpisodeItem?.let { tvShowEpisode ->
                val index = episodesPagingAdapter!!.getItemPositioon(tvShowEpisode)
                rowTvShowEpisodesSignleRowLayout?.listRowPresenter?.viewHolder?.getItemViewHolder(index)
            }

            // Track choices and drawer settings are reset before switching, so the previous
            // episode's audio and subtitle selections do not carry over.
            mediaFragment?.clearTrackSelectionValues()
            mediaControlDrawer.setUpDefaultSettingsValues()
            setHovered(selectedEpisodeItem, itemViewHolder)

            viewModel.switchSelectedEpisode(item as TvShowEpisode)
            playCurrentEpisodeOrTrailerWithPlayerRefresh()
        }
    }

    /**
     * Channel up/down and next/previous both step through the episode row, so either remote key
     * pair changes episodes.
     */
    private val controlEventListener = object : MediaControlDrawer.ControlEventListener {
        override fun onChannelUp() {
            moveToNext()
        }

        override fun onChannelDown() {
            moveToPrevious()
        }

        override fun onNext() {
            moveToNext()
        }

        override fun onPrevious() {
            moveToPrevious()
        }

        override fun onUserSeekNavigationFinished(progress: Long) = mediaFragment?.controller?.seekToPosition(progress.toInt()) ?: Unit

        override fun onPlayPause(isOnPlayClick: Boolean) {
            if (isOnPlayClick) {
                mediaFragment?.controller?.continuePlaying()
            } else {
                mediaFragment?.controller?.pausePlaying()
            }
        }

        // With a URL already in the LiveData, playback restarts from it at currentPosition.
        // Otherwise a URL is requested and the LiveData observer starts playback when it arrives.
        override fun onPlayPressedWhenNonPlayState() {
            super.onPlayPressedWhenNonPlayState()
            shutter?.visibility = View.GONE
            val urlToPlay: MediaUrl? = viewModel.linkTVShowPlayerLiveData().value
            if (urlToPlay == null) {
                viewModel.loadTVShowUrl()
            } else {
                mediaFragment?.controller?.startPlaying(urlToPlay, currentPosition.toInt())
            }
        }

        // Track selection is forwarded to the controller; without a controller the call does
        // nothing and returns Unit.
        override fun onAudioTrackSelected(track: Track?) = mediaFragment?.controller?.selectAudioTrack(track) ?: Unit

        override fun onSubtitlesTrackSelected(track: Track?) = mediaFragment?.controller?.selectSubtitlesTrack(track) ?: Unit
    }

    /**
     * Registers with the router a manager that brings the controls back and returns focus to them
     * when the navigation menu hides; key events and restore are ignored.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                mediaControlDrawer.showMediaControl()
                mediaControlDrawer.requestFocusAfterMenu()
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return this@StbTvShowPlayerFragment.getFragmentNavigationItemIdentification()
            }

            override fun onKeyEvent(event: KeyEvent, currentNavItem: Int) {}
            override fun onRestored() {}
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * The boundary lambdas are fields, so the same instances are handed to the view model each
     * time the view is created.
     */
    private val onSeasonBoundaryLambda: (TvShowSeason) -> Unit = {
        onSeasonBoundaryCallbAck(it)
    }
    private val onSeasonBoundaryZeroLambda: () -> Unit = {
        onSeasonBoundaryCallbackZeroItems()
    }

    private val onEpisodesBoundaryLambda: (TvShowEpisode) -> Unit = {
        onEpisodesBoundaryCallbAck(it)
    }

    private val onEpisodesBoundaryZeroLambda: () -> Unit = {
        onEpisodesBoundaryCallbackZeroItems()
    }

    /**
     * Tells the season presenter whether a holder shows the selected season. It converts the
     * holder's view to its adapter position in the horizontal grid and compares that item's id
     * with the selected season's id. Example: a holder at position 2 whose season id is 7, with
     * selected id 7, gives true. A position of -1 or an unresolved view gives false.
     */
    private val isSeasonSelected: (Presenter.ViewHolder?) -> Boolean = {
        val viewHolderIndex = it?.view?.let { itemView ->
            rowTvShowSeasonSignleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.findContainingItemView(itemView)
        }?.run {
            rowTvShowSeasonSignleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.getChildAdapterPosition(this)
        } ?: -1

        if (viewHolderIndex != -1 && viewHolderIndex != null) {
            seasonPagingAdapter?.get(viewHolderIndex)?.id == viewModel.tvSHowModel.selectedSeasonItem?.id
        } else {
            false
        }
    }

    /**
     * Same check for episodes: the grid position of the holder's view is looked up in the episode
     * adapter and matched by id against selectedEpisodeItem.
     */
    private val isEpisodeSelected: (Presenter.ViewHolder?) -> Boolean = {
        val viewHolderIndex = it?.view?.let { itemView ->
            rowTvShowEpisodesSignleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.findContainingItemView(itemView)
        }?.run {
            rowTvShowEpisodesSignleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.getChildAdapterPosition(this)
        } ?: -1

        if (viewHolderIndex != -1 && viewHolderIndex != null) {
            episodesPagingAdapter?.get(viewHolderIndex)?.id == viewModel.tvSHowModel.selectedEpisodeItem?.id
        } else {
            false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Restores the playback position written by onSaveInstanceState; a fresh creation starts
        // at 0.
        currentPosition = savedInstanceState?.getLong("KEY_CURRENT_POSITION") ?: 0L
        SPlog.d("Player", " onViewCreated currentPosition $currentPosition ")
        onStopped = false

        val mediaFragmentContainer = view.findViewById<ViewGroup>(R.id.stb_tv_show_player_control_container)

        // Boundary listeners are registered before initMainData so the first loaded item of each
        // list reaches onSeasonBoundaryCallbAck or onEpisodesBoundaryCallbAck.
        viewModel.setSeasonsBoundaryListeners(onSeasonBoundaryLambda, onSeasonBoundaryZeroLambda)
        viewModel.setEpisodesBoundaryListeners(onEpisodesBoundaryLambda, onEpisodesBoundaryZeroLambda)
        viewModel.setDefaultStrategy()
        viewModel.initMainData()

        itemPainter = viewFabric.getStbBaseViewPainter()
        shutter = view.findViewById(R.id.stb_tv_show_player_video_shutter)

        handlerKeyLayout = view.findViewById(R.id.stb_tv_show_player_handler_key)

        trailerNoteFormat = getString(R.string.stb_trailers_name_format)
        defaultDescriptionText = resources.getString(R.string.stb_tv_show_not_given)

        // Selection is read once here, before the branches below may clear or replace it.
        val tvShowItem: TvShow? = viewModel.tvSHowModel.selectedTvShowItem
        val tvShowEpisode: TvShowEpisode? = viewModel.tvSHowModel.selectedEpisodeItem
        val tvShowSeason: TvShowSeason? = viewModel.tvSHowModel.selectedSeasonItem

        // The drawer must exist before the grids, which are added into its programmes container.
        initMediaDrawer(mediaFragmentContainer)

        // Shows with seasons: an empty or detached season list clears the selection and reloads
        // seasons, after which the boundary callback picks the first season. Coming back from the
        // preview screen keeps the loaded data. Any other previous screen resets and reloads.
        when (tvShowItem?.isWithSeason == true) {
            true -> {
                if (viewModel.seasonsPagedList?.value.isNullOrEmpty()) {
                    viewModel.clearSelectedSeason()
                    viewModel.setSelectedEpisodeItem(null)
                    viewModel.invalidateSeasonsSource()
                } else if (viewModel.seasonsPagedList?.value?.isDetached == true) {
                    viewModel.clearSelectedSeason()
                    viewModel.setSelectedEpisodeItem(null)
                    viewModel.invalidateSeasonsSource()
                } else if (router!!.getPreviousNavItem() == NavigationItems.TV_SHOW_PREVIEW) {
                    // With no season or episode selected and no trailer pending, the first loaded
                    // season is chosen with a full invalidate. Otherwise the existing selection or
                    // trailer is replayed.
                    if ((tvShowSeason == null || tvShowEpisode == null) && !viewModel.tvSHowModel.isLastRequestetUrlTrailer) {
                        if (!viewModel.seasonsPagedList?.value.isNullOrEmpty()) {
                            viewModel.seasonsPagedList?.value?.get(0)?.let {
                                switchSelectedSeason(it, needFullInvalidate = true)
                            }
                            linkEpisodeGridWithPagedList()
                        }
                    } else {
                        linkEpisodeGridWithPagedList()
                        playCurrentEpisodeOrTrailerWithPlayerRefresh()
                    }
                } else {
                    viewModel.clearSelectedSeason()
                    viewModel.setSelectedEpisodeItem(null)
                    viewModel.invalidateSeasonsSource()
                }
            }
            else -> {
                // Shows without seasons never keep a season selection, and episodes load directly.
                viewModel.clearSelectedSeason()

                if (viewModel.episodesPagedList?.value.isNullOrEmpty()) {
                    viewModel.invalidateEpisodesSource(true)
                } else if (router!!.getPreviousNavItem() == NavigationItems.TV_SHOW_PREVIEW) {
                    // From the preview screen the first loaded episode is chosen when none is
                    // selected and no trailer is pending; an existing selection is simply
                    // replayed.
                    if (tvShowEpisode == null && !viewModel.tvSHowModel.isLastRequestetUrlTrailer) {
                        val firstEpisode = viewModel.episodesPagedList?.value?.get(0)
                        viewModel.setSelectedEpisodeItem(firstEpisode)
                        if (firstEpisode != null) {
                            playCurrentEpisodeOrTrailerWithPlayerRefresh()
                        }
                    } else if (tvShowEpisode != null) {
                        playCurrentEpisodeOrTrailerWithPlayerRefresh()
                    }
                } else {
                    viewModel.invalidateEpisodesSource(true)
                }
            }
        }

        // The container is inflated without attaching and then added explicitly. The season row is
        // added before the episode row, so it comes first in the container.
        val programmesContainer = mediaControlDrawer.inflateViewOnProgrammesContainer(R.layout.stb_tv_show_player_programmes_greed, false) as? ViewGroup
        mediaControlDrawer.addViewToProgrammesContainer(programmesContainer)
        when (tvShowItem?.isWithSeason == true) {
            true -> setUpSeasonGrid(programmesContainer)
            else -> {}
        }
        setUpEpisodesGrid(tvShowItem?.isWithSeason ?: false, programmesContainer)

        mediaFragment = (childFragmentManager.findFragmentByTag("MEDIA_STB") as? StbMediaFragment)
        // After an activity restore, the player is told to start paused instead of playing at
        // once.
        if (isActivityRestored) {
            mediaFragment?.controller?.setStartPausedMode()
        }

        // Each new URL starts at currentPosition, which is then reset to 0. The saved position
        // therefore applies only to the first URL after creation or resume, and later episodes
        // start from the beginning. A null URL is replaced by an empty MediaUrl.
        viewModel.linkTVShowPlayerLiveData().observe(viewLifecycleOwner, Observer<MediaUrl> { newUrlToPlay ->
            shutter?.visibility = View.GONE
            mediaFragment?.controller?.startPlaying(newUrlToPlay ?: MobileTvShowPreviewMediaUrl(), currentPosition.toInt())
            currentPosition = 0L
        })

        // Poster loads with fit-center plus rounded corners. A null URL loads the fallback
        // drawable directly; otherwise the same drawable serves as placeholder and error image.
        val urlString = viewModel.tvSHowModel.selectedTvShowItem?.portraitImageUrl
        val radius = context!!.resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_5px_5dp)
        val multi = MultiTransformation<Bitmap>(FitCenter(), RoundedCornersTransformation(radius, 0, RoundedCornersTransformation.CornerType.ALL))

        when (urlString) {
            null ->
                GlideApp.with(mediaControlDrawer.descriptionLeftImgView).load(R.drawable.no_logo_vod).apply(RequestOptions.bitmapTransform(multi)).into(mediaControlDrawer.descriptionLeftImgView)
            else ->
                GlideApp.with(mediaControlDrawer.descriptionLeftImgView).load(urlString).apply(RequestOptions.bitmapTransform(multi)).error(R.drawable.no_logo_vod).placeholder(R.drawable.no_logo_vod).into(mediaControlDrawer.descriptionLeftImgView)
        }
        mediaControlDrawer.descriptionLeftImgView.visibility = View.VISIBLE

        // The state listener is attached only after the drawer and buttons exist, because every
        // callback touches them.
        mediaFragment?.setMediaPlayerStateListener(mediaPlayerStateListener)

        mediaControlDrawer.showMediaControl()
    }

    override fun onDestroyView() {
        // The drawer is notified before super so it can release its views while they still exist.
        mediaControlDrawer.onDestroyFragmentView()
        super.onDestroyView()

        rowTvShowSeasonSignleRowLayout = null
        rowTvShowEpisodesSignleRowLayout = null
    }

    /**
     * The drawer reads the media condition lazily from whatever mediaFragment holds at call time,
     * so it works even though mediaFragment is assigned after this runs. Key dispatch from the
     * root handler layout is routed through the drawer.
     */
    private fun initMediaDrawer(controlContainer: ViewGroup) {
        mediaControlDrawer = MediaControlDrawer(controlContainer, object : MediaDataHolder {
            override fun getCurrentMediaCondition(): MediaDataCondition? {
                return mediaFragment?.controller?.getCurrentMediaCondition()
            }
        }, null, viewFabric.getStbBaseViewPainter())
        handlerKeyLayout.setGlobalFragmentDispatchKeyListener(mediaControlDrawer.defaultParentDispatchKeyListener)
        mediaControlDrawer.setProgrammesContainerVisibility(true)

        mediaControlDrawer.setControlEventListener(controlEventListener)
        controlContainer.addView(mediaControlDrawer.controllerFrame)

        // The back button's label mirrors onBackClickListener's target: home when the previous
        // item is HOME, otherwise the show.
        val backNav = mediaControlDrawer.addInternalNavigationBtn(if (router?.getPreviousNavItem() == NavigationItems.HOME) getString(R.string.back_home) else getString(R.string.stb_player_control_back_to_tv_show))
        backNav.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_chevorn_left_semibold_selector, 0, 0, 0)
        backNav.setOnClickListener(onBackClickListener)
        retryBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.stb_player_control_replay_vod))

        retryBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_replay_selector, 0, 0, 0)

        // Replay seeks to 0 on the current media instead of requesting a new URL.
        retryBtn.setOnClickListener {
            mediaFragment?.controller?.seekToPosition(0)
            mediaControlDrawer.showMediaControl()
        }
        nextBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.stb_player_control_play_next_vod))
        nextBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_play_next_selector, 0, 0, 0)
        nextBtn.setOnClickListener {
            moveToNext()
            mediaControlDrawer.showMediaControl()
        }
        // Replay and next start hidden; only the ENDED state shows them.
        hideNextRetryNavigation()

        // The episode name/description block is inflated into the drawer's description container,
        // and its two text views are kept for changeShowNameNameOnControl.
        val showNameDesc = LayoutInflater.from(controlContainer.context).inflate(R.layout.stb_tvshow_player_info_block, mediaControlDrawer.descriptionContainer, false)
        showNameTextView = showNameDesc.findViewById(R.id.stb_tv_show_player_info_bar_episode_name)

        showDescriptionTextView = showNameDesc.findViewById(R.id.stb_tv_show_player_info_bar_episode_description)

        mediaControlDrawer.descriptionContainer.addView(showNameDesc)
    }

    /**
     * Builds the season row with the season presenter and its key listener, hooks up click
     * handling and feeds every new season PagedList into the adapter.
     */
    private fun setUpSeasonGrid(gridsContainer: ViewGroup?) {
        seasonPagingAdapter = StbTvShowSeasonsPagingAdapter<StbTvShowSeasonItemPresenter>(
                StbTvShowSeasonItemPresenter(seasonsItemKeyListener, itemPainter, isSeasonSelected, true), TvShowSeason(name = "", id = 0))

        rowTvShowSeasonSignleRowLayout = buildSeasonsRowGridWithoutShadow(seasonPagingAdapter!!, firstSelectedPosition = 0, context = context!!)

        rowTvShowSeasonSignleRowLayout?.let {
            gridsContainer?.addView(it)
        }

        rowTvShowSeasonSignleRowLayout?.listRowPresenter?.setListRowItemViewClickedListener(tvShowSeasonItemViewClickedListener)

        viewModel.seasonsPagedList?.observe(viewLifecycleOwner, Observer<PagedList<TvShowSeason>> { newList ->
            seasonPagingAdapter?.submitList(newList)
        })
    }

    /**
     * Builds the episode row. It is linked to the episode PagedList immediately only for shows
     * without seasons; with seasons, linking waits until a season is chosen.
     */
    private fun setUpEpisodesGrid(isWithSeason: Boolean, gridsContainer: ViewGroup?) {
        val episodeItemPresenter = StbTvShowEpisodeItemPresenter(episodesItemKeyListener, itemPainter, isEpisodeSelected, true)

        episodesPagingAdapter = StbTvShowEpisodePagingAdapter(episodeItemPresenter, TvShowEpisode(name = "", id = 0))

        rowTvShowEpisodesSignleRowLayout = buildEpisodeRowGrid(episodesPagingAdapter!!, firstSelectedPosition = 0, context = context!!)

        rowTvShowEpisodesSignleRowLayout?.let {
            gridsContainer?.addView(it)
        }

        rowTvShowEpisodesSignleRowLayout?.listRowPresenter?.setListRowItemViewClickedListener(tvShowEpisodeItemViewSelectedListener)

        if (!isWithSeason) {
            linkEpisodeGridWithPagedList()
        }

        // A stub item is measured to fix the row height of the episodes grid
        val mockView = LayoutInflater.from(context).inflate(R.layout.stb_tv_show_player_episode_item, rowTvShowEpisodesSignleRowLayout?.listRowPresenter?.viewHolder?.gridView, false)
        // UNSPECIFIED measure specs let the stub take its natural height, which then becomes the
        // grid's row height.
        mockView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        rowTvShowEpisodesSignleRowLayout?.listRowPresenter?.viewHolder?.gridView?.setRowHeight(mockView.measuredHeight)
    }

    /**
     * Start offset for the next URL: captured in onPause, saved and restored through the bundle,
     * and reset to 0 once the URL observer has used it.
     */
    private var currentPosition = 0L

    /**
     * Advances to the episode after the selected one, but only when it is not the last loaded
     * item. Example: with 10 items, index 9 does nothing and index 4 plays item 5. It resets
     * tracks, plays, moves the grid selection and swaps the hover. With no selected episode both
     * holders stay null and the hover swap does nothing.
     */
    private fun moveToNext() {
        var curItemViewHolder: Presenter.ViewHolder? = null
        var nextItemViewHolder: Presenter.ViewHolder? = null
        viewModel.tvSHowModel.selectedEpisodeItem?.let {
            val index = episodesPagingAdapter!!.getItemPositioon(it)
            if (index < episodesPagingAdapter!!.size() - 1) {
                curItemViewHolder = rowTvShowEpisodesSignleRowLayout!!.listRowPresenter.viewHolder.getItemViewHolder(index)
                episodesPagingAdapter!!.get(index + 1)?.let {
                    mediaFragment?.clearTrackSelectionValues()
                    mediaControlDrawer.setUpDefaultSettingsValues()
                    viewModel.switchSelectedEpisode(it)
                    playCurrentEpisodeOrTrailerWithPlayerRefresh()
                    nextItemViewHolder = rowTvShowEpisodesSignleRowLayout!!.listRowPresenter.viewHolder.getItemViewHolder(index + 1)
                    rowTvShowEpisodesSignleRowLayout!!.listRowPresenter.singleRowHorizontalGrid?.selectedPosition = index + 1
                }
            }
        }
        setHovered(curItemViewHolder, nextItemViewHolder)
    }

    /**
     * Mirror of moveToNext: steps back one episode only when the index is above 0, so the first
     * item stays put.
     */
    private fun moveToPrevious() {
        var curItemViewHolder: Presenter.ViewHolder? = null
        var previousItemViewHolder: Presenter.ViewHolder? = null
        viewModel.tvSHowModel.selectedEpisodeItem?.let {
            val index = episodesPagingAdapter!!.getItemPositioon(it)
            if (index > 0) {
                curItemViewHolder = rowTvShowEpisodesSignleRowLayout!!.listRowPresenter.viewHolder.getItemViewHolder(index)
                episodesPagingAdapter!!.get(index - 1)?.let {
                    mediaFragment?.clearTrackSelectionValues()
                    mediaControlDrawer.setUpDefaultSettingsValues()
                    viewModel.switchSelectedEpisode(it)
                    playCurrentEpisodeOrTrailerWithPlayerRefresh()
                    previousItemViewHolder = rowTvShowEpisodesSignleRowLayout!!.listRowPresenter.viewHolder.getItemViewHolder(index - 1)
                    rowTvShowEpisodesSignleRowLayout!!.listRowPresenter.singleRowHorizontalGrid?.selectedPosition = index - 1
                }
            }
        }
        setHovered(curItemViewHolder, previousItemViewHolder)
    }

    /**
     * Clears the old hover before setting the new one; null holders are ignored by
     * setHoveredState.
     */
    private fun setHovered(prevHolder: Presenter.ViewHolder?, nextHolder: Presenter.ViewHolder?) {
        setHoveredState(false, prevHolder)
        setHoveredState(true, nextHolder)
    }

    /**
     * Runs only after a stop, and only while the model's global state is PLAYER and an episode or
     * trailer is selected. It sets paused-start mode, then reloads the URL unless the app reports
     * launcher mode; if the application is not an AppTordanor, it reloads anyway.
     */
    override fun onStart() {
        super.onStart()
        mediaControlDrawer.onStartFragmentView()
        if (onStopped) {
            if (viewModel.tvSHowModel.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PLAYER) {
                SPlog.d("PlayerFr", "onStart() onStopped $onStopped")

                val tvShowEpisode: TvShowEpisode? = viewModel.tvSHowModel.selectedEpisodeItem
                SPlog.d("PlayerFr", "onStart tvShowEpisode $tvShowEpisode ")
                if (tvShowEpisode != null || viewModel.tvSHowModel.isLastRequestetUrlTrailer) {
                    mediaFragment?.controller?.setStartPausedMode()
                    (context?.applicationContext as? AppTordanor)?.run {
                        if (this.appSystemProvider?.isLauncher() != true) {
                            viewModel.loadTVShowUrl()
                        }
                    } ?: viewModel.loadTVShowUrl()
                }
            }
        }

        onStopped = false
    }

    override fun onPause() {
        super.onPause()
        // Without a controller the position falls back to 0.
        currentPosition = mediaFragment?.controller?.getCurrentMediaCondition()?.currentPosition ?: 0L
    }

    override fun onStop() {
        mediaControlDrawer.onStopFragmentView()
        super.onStop()
        // The flag is set after super so onStart can tell a return from a stop apart from the
        // first start.
        onStopped = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        SPlog.d("Player", " onSaveInstanceState TVShow currentPosition $currentPosition ")
        // Written under the same key that onViewCreated reads.
        outState.putLong("KEY_CURRENT_POSITION", currentPosition)
        super.onSaveInstanceState(outState)
    }

    /**
     * Re-aligns both grids' selected positions with the model. Index -1 means the item is not in
     * the loaded adapter data, and that row is left untouched.
     */
    override fun onResume() {
        super.onResume()

        viewModel.tvSHowModel.selectedSeasonItem?.let {
            val index = seasonPagingAdapter!!.getItemPositioon(it)
            if (index != -1) {
                rowTvShowSeasonSignleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.selectedPosition = index
            }
        }

        viewModel.tvSHowModel.selectedEpisodeItem?.let {
            val index: Int = episodesPagingAdapter!!.getItemPositioon(it)
            if (index != -1) {
                rowTvShowEpisodesSignleRowLayout?.listRowPresenter?.singleRowHorizontalGrid?.selectedPosition = index
            }
        }
    }

    override fun onRefreshScreenData() {
        super.onRefreshScreenData()

        // In launcher mode after an activity restore, the player is switched to paused start once,
        // and the flag is cleared so this happens only once.
        when ((context?.applicationContext as AppTordanor).appSystemProvider.isLauncher() && isActivityRestored) {
            true -> {
                mediaFragment?.controller?.setStartPausedMode()
                isActivityRestored = false
            }
            else -> {}
        }
    }

    override fun isNeedToCheckLatestRefreshSessionTime(): Boolean {
        if (!checkLatestRefreshSessionTime) {
            checkLatestRefreshSessionTime = true
            return false
        }
        return super.isNeedToCheckLatestRefreshSessionTime()
    }

    /**
     * Updates the labels and clears the time label, then requests a URL. In launcher mode the
     * request is skipped unless the hosting context's lifecycle is RESUMED or STARTED. A context
     * that is not a LifecycleOwner yields a null state, which also skips the request there.
     */
    private fun playCurrentEpisodeOrTrailerWithPlayerRefresh() {
        SPlog.d("Player", " playCurrentEpisodeOrTrailerWithPlayerRefresh currentPosition $currentPosition ")
        changeShowNameNameOnControl()
        mediaControlDrawer.clearTimeLabel()
        var shouldLoadMedialFile = true
        (context?.applicationContext as? AppTordanor)?.run {
            if (this.appSystemProvider?.isLauncher() == true && (context as? LifecycleOwner)?.lifecycle?.currentState != Lifecycle.State.RESUMED &&
                    (context as? LifecycleOwner)?.lifecycle?.currentState != Lifecycle.State.STARTED) {
                shouldLoadMedialFile = false
            }
        }
        if (shouldLoadMedialFile) {
            loadUrlForSelectedEpisodOrTrailer()
        }
    }

    private fun loadUrlForSelectedEpisodOrTrailer() {
        // The result arrives through the linkTVShowPlayerLiveData observer set up in
        // onViewCreated.
        viewModel.loadTVShowUrl()
    }

    private fun changeShowNameNameOnControl() {
        // For a trailer, the show's name goes into the trailer format with the show description;
        // otherwise the episode's own name and description are used, each falling back to
        // defaultDescriptionText.
        when (viewModel.tvSHowModel.isLastRequestetUrlTrailer) {
            true -> {
                showNameTextView?.text = String.format(trailerNoteFormat, viewModel.tvSHowModel.selectedTvShowItem?.name)
                showDescriptionTextView?.text = viewModel.tvSHowModel.selectedTvShowItem?.description ?: defaultDescriptionText
            }
            else -> {
                showNameTextView?.text = viewModel.tvSHowModel.selectedEpisodeItem?.name ?: defaultDescriptionText
                showDescriptionTextView?.text = viewModel.tvSHowModel.selectedEpisodeItem?.description ?: defaultDescriptionText
            }
        }
    }

    private fun switchSelectedSeason(tvShowSeason: TvShowSeason, needFullInvalidate: Boolean) {
        // Old episodes are cleared first, so the previous season's items do not stay visible while
        // the new season loads.
        episodesPagingAdapter?.clearData()
        viewModel.switchSelectedSeason(tvShowSeason, needFullInvalidate)
    }

    /**
     * Replay is always shown. Next appears only when a later episode is loaded and no trailer is
     * playing. Example: 5 items with the current at 3 shows next, and current 4 hides it. With no
     * selected episode, next shows unless the last URL was a trailer.
     */
    fun showNextRetryNavigation() {
        when (viewModel.tvSHowModel.selectedEpisodeItem) {
            null -> {
                if (!viewModel.tvSHowModel.isLastRequestetUrlTrailer) {
                    nextBtn.visibility = View.VISIBLE
                }
            }
            else -> {
                val current = episodesPagingAdapter!!.getItemPositioon(viewModel.tvSHowModel.selectedEpisodeItem!!)
                if (rowTvShowEpisodesSignleRowLayout!!.objectsAdapter.size() - 1 > current &&
                        current != -1 &&
                        !viewModel.tvSHowModel.isLastRequestetUrlTrailer) {
                    nextBtn.visibility = View.VISIBLE
                } else {
                    nextBtn.visibility = View.GONE
                }
            }
        }
        retryBtn.visibility = View.VISIBLE
    }

    fun hideNextRetryNavigation() {
        nextBtn.visibility = View.GONE
        retryBtn.visibility = View.GONE
    }

    /**
     * The first loaded season becomes the selection with a full invalidate. Its view and name are
     * hovered, and the episode row is then linked to the new list.
     */
    private fun onSeasonBoundaryCallbAck(itemAtFront: TvShowSeason) {
        switchSelectedSeason(itemAtFront, true)
        val index = seasonPagingAdapter!!.getItemPositioon(itemAtFront)
        val holder = rowTvShowSeasonSignleRowLayout?.listRowPresenter?.viewHolder?.getItemViewHolder(index)
        (holder?.view as? View)?.isHovered = true
        ((holder as? StbTvShowSeasonItemPresenter.ViewHolder)?.nameView as? TextView)?.isHovered = true
        linkEpisodeGridWithPagedList()
    }

    /**
     * Each PagedList emitted by the view model replaces the episode adapter's contents.
     */
    private fun linkEpisodeGridWithPagedList() {
        viewModel.episodesPagedList?.observe(viewLifecycleOwner, Observer<PagedList<TvShowEpisode>> { newList ->
            episodesPagingAdapter?.submitList(newList)
        })
    }

    private fun onEpisodesBoundaryCallbAck(itemAtFront: TvShowEpisode) {
        // The first loaded episode is auto-selected and played only when nothing is selected and
        // no trailer is pending, so an existing choice is never overridden.
        if (viewModel.tvSHowModel.selectedEpisodeItem == null && !viewModel.tvSHowModel.isLastRequestetUrlTrailer) {
            viewModel.switchSelectedEpisode(itemAtFront)
            val index = episodesPagingAdapter!!.getItemPositioon(itemAtFront)
            val holder = rowTvShowEpisodesSignleRowLayout?.listRowPresenter?.viewHolder?.getItemViewHolder(index)
            setHoveredState(true, holder)
            playCurrentEpisodeOrTrailerWithPlayerRefresh()
        }
    }

    /**
     * Sets the hovered flag on the root view and on every text view of a season or episode holder;
     * holders of any other type are ignored.
     */
    private fun setHoveredState(isHovered: Boolean, holder: Presenter.ViewHolder?) {
        when (holder) {
            is StbTvShowSeasonItemPresenter.ViewHolder -> {
                holder.view?.isHovered = isHovered
                holder.nameView?.isHovered = isHovered
                holder.releaseDate?.isHovered = isHovered
            }
            is StbTvShowEpisodeItemPresenter.ViewHolder -> {
                holder.view?.isHovered = isHovered
                holder.nameView?.isHovered = isHovered
                holder.lengthView?.isHovered = isHovered
                holder.resolutionView?.isHovered = isHovered
                holder.releaseView?.isHovered = isHovered
            }
        }
    }

    private fun onEpisodesBoundaryCallbackZeroItems() {
    }

    private fun onSeasonBoundaryCallbackZeroItems() {
    }
}

private object EpisodesItemKeyListener : View.OnKeyListener {
    /**
     * Never consumes a key, so all episode-item keys get default handling.
     */
    override fun onKey(p0: View?, keyCode: Int, p2: KeyEvent?): Boolean {
        return false
    }
}
