/*
 * Builds the set-top-box home screen. It has a TV part with a live preview player and up to ten
 * most-watched channel cards, a Leanback grid of rows (recently watched channels, catch-ups,
 * favorite and continue-watching movies, favorite TV shows), and a numeric quick channel selection
 * overlay. Each section observes a LiveData from StbMainViewModel, fills its views or grid row,
 * sets its own loaded flag and calls configureScreen, which reveals content once any section has
 * reported. Clicks and the view model's global-state listeners both end in a router move to the
 * matching player. initData must run after the views are bound, and it is deferred while
 * maintenance is in progress.
 */
package com.tordanor.android.ui_stb.mainscreen.presentation.stb

import android.graphics.Bitmap
import android.os.Bundle
import android.util.DisplayMetrics
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.leanback.widget.ArrayObjectAdapter
import androidx.leanback.widget.ClassPresenterSelector
import androidx.leanback.widget.HeaderItem
import androidx.leanback.widget.ListRow
import androidx.leanback.widget.OnItemViewClickedListener
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.MainPageRowType
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.AppPainter
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.checkOKBtn
import com.tordanor.android.base_ui.isValidKeyForNumberKeyboard
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.stb.AtbQCSSystem
import com.tordanor.android.base_ui.stb.QCSEventListener
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.stb.base_lean_back.ListRowsFragment
import com.tordanor.android.base_ui.stb.base_lean_back.TvListRow
import com.tordanor.android.base_ui.stb.base_lean_back.TvListRowsFragmentPresenter
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterImpl
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_ui.presentation.LibraryUiUtils
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl
import com.tordanor.android.mainscreen_ui.di.MainSubComponent
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.android.ui_stb.R
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.di.StbMainFragmentSubComponent
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_presenter.StbHomeCatchupItemPresenter
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_presenter.StbHomeMoviewItemPresenter
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_presenter.StbHomeRecentlyWatchedItemPresenter
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_presenter.StbHomeTvShowItemPresenter
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.tvblock.StbMainScreenLibraryGridItemPresenter
import com.tordanor.android.vod_core.movies.MoviesModel
import com.tordanor.android.vod_core.movies.entity.Movie
import com.tordanor.android.vod_core.tv_show.TvShowModel
import com.tordanor.android.vod_core.tv_show.entity.TvShow
import com.tordanor.android.vod_ui.presentation.stb.movies.movie_list_lean.StbVodHeaderPresenter
import com.tordanor.android.vod_ui.presenter.movies.MoviesPresenterImpl
import com.tordanor.android.vod_ui.presenter.tv_shows.TvShowPresenterImpl
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

import javax.inject.Inject

/**
 * Assigns the distinct indexes 0 to 5 to main-screen rows, from movie continue through library
 * recently added.
 */
const val MOVIE_CONTINUE_ROW_NUMBER = 0
const val MOVIE_FAVORITE_ROW_NUMBER = 1
const val TV_SHOW_FAVORITE_ROW_NUMBER = 2
const val TV_RECENTLY_ROW_NUMBER = 3
const val CATCHUP_RECENTLY_ROW_NUMBER = 4
const val LIBRARY_RECENTLY_ADDED_ROW_NUMBER = 5

/**
 * Home fragment whose flags and views are rebuilt in onViewCreated, because the fragment instance
 * outlives its view and keeps field values across view recreation.
 */
class StbMainFragment : StbBaseMvvmFragment<StbMainViewModel>() {

    /**
     * Each of the seven "Loaded" flags turns true once its section's LiveData has emitted, or
     * right away in initData when that feature is disabled, so configureScreen can tell when every
     * section is settled.
     */
    private var recordsRecentlyLoaded: Boolean = false
    private var vodsFavoriteLoaded: Boolean = false
    private var tvShowFavoriteLoaded: Boolean = false
    private var tvRecentlyLoaded: Boolean = false
    private var vodsRecentlyWatchedLoaded: Boolean = false
    private var catchupsRecentlyLoaded: Boolean = false
    private var tvMostWachedLoaded: Boolean = false
    /**
     * True once a channel has been sent to the preview player, so the most-watched fallback
     * requests a URL only once per view.
     */
    private var isLinkForTvBoxSet: Boolean = false
    /**
     * Set in onStop and read in onStart to restart preview playback only when coming back from a
     * stop, not on the first start.
     */
    private var isStopped: Boolean = false
    /**
     * These two emptiness flags decide where the preview comes from and where the UP key goes from
     * the first grid row.
     */
    private var isTvRecentlyWatchedEmpty: Boolean = false
    private var isMostWatchedChannelEmpty: Boolean = false

    @Inject
    lateinit var globalTimer: GlobalTimer
    private var homeGrid: FrameLayout? = null
    /**
     * Created by buildHomeGrid. Its fragment transaction is committed asynchronously, so its view
     * can still be null shortly after creation; callers reach it through safe calls.
     */
    private var listRowsFragment: ListRowsFragment? = null
    /**
     * Outer adapter holding one TvListRow per non-empty section, kept in the order given by
     * getRowIndex.
     */
    private lateinit var browseAdapter: ArrayObjectAdapter
    private lateinit var rowsPresenterSelector: ClassPresenterSelector
    private var tvRecentlyGridAdapter: ArrayObjectAdapter? = null

    private lateinit var mainScrollingContainer: ViewGroup
    private lateinit var mainTVContainer: ViewGroup
    private lateinit var scrollView: ScrollView
    private lateinit var progressBar: ProgressBar
    private lateinit var appLogo: AppCompatImageView

    private lateinit var tvPartChannelPreview: FrameLayout
    private lateinit var mediaFragment: StbMediaFragment
    private lateinit var textViewPainter: ViewsFabric.StbTextViewPainter
    private lateinit var tvPainter: ViewsFabric.BaseStbViewPainter
    private lateinit var cardViewPainter: ViewsFabric.CardViewPainter
    private var libraryUiUtils: LibraryUiUtils? = null

    private lateinit var multipleTransformation: MultiTransformation<Bitmap>
    /**
     * Resolved from a theme attribute in onViewCreated and force-unwrapped in
     * setUpMostWatchedChannel, so it must be set before any most-watched card is loaded.
     */
    private var noLogoResId: Int? = null

    private lateinit var mostWatchedChannelN1: CardView
    private lateinit var mostWatchedChannelN2: CardView
    private lateinit var mostWatchedChannelN3: CardView
    private lateinit var mostWatchedChannelN4: CardView
    private lateinit var mostWatchedChannelN5: CardView
    private lateinit var mostWatchedChannelN6: CardView
    private lateinit var mostWatchedChannelN7: CardView
    private lateinit var mostWatchedChannelN8: CardView
    private lateinit var mostWatchedChannelN9: CardView
    private lateinit var mostWatchedChannelN10: CardView

    private lateinit var playerNoVideo: TextView

    private lateinit var mostWatchedChannelImageN1: ImageView
    private lateinit var mostWatchedChannelImageN2: ImageView
    private lateinit var mostWatchedChannelImageN3: ImageView
    private lateinit var mostWatchedChannelImageN4: ImageView
    private lateinit var mostWatchedChannelImageN5: ImageView
    private lateinit var mostWatchedChannelImageN6: ImageView
    private lateinit var mostWatchedChannelImageN7: ImageView
    private lateinit var mostWatchedChannelImageN8: ImageView
    private lateinit var mostWatchedChannelImageN9: ImageView
    private lateinit var mostWatchedChannelImageN10: ImageView

    private var qcsSystem: AtbQCSSystem? = null

    /**
     * Index-aligned lists: card i, image i and channel i of the most-watched list belong together.
     * They are cleared before refilling so a recreated view does not append a second set of ten.
     */
    private val mostChannelImageViews = mutableListOf<ImageView>()
    private val mostChannelParentViews = mutableListOf<CardView>()

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.HOME

    override fun provideViewModel(): StbMainViewModel {
        return ViewModelProvider(this, viewModelFactory).get(StbMainViewModel::class.java)
    }

    override fun provideLayoutId(): Int {
        return R.layout.stb_main_fragment
    }

    /**
     * onMaintenanceFinished runs initData, which covers the case where onViewCreated skipped it
     * because maintenance was in progress.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

            override fun onMaintenanceFinished() {
                initData()
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems? {
                return getFragmentNavigationItemIdentification()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * Injects the fields (such as globalTimer) before the base class inflates and configures the
     * view, since later lifecycle steps use them.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        (((activity?.application as AppTordanor).subComponents.mainComponent as MainSubComponent)
            .provideStbComponent() as StbMainFragmentSubComponent).inject(this)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Every flag is reset here because a fragment reused after its view was destroyed would
        // otherwise keep values from the previous view.
        isStopped = false
        multipleTransformation = GlideHelper.getMultipleTransforamtion(resources.getDimensionPixelSize(com.tordanor.android.vod_ui.R.dimen.stb_8px_dp))
        noLogoResId = context?.let { ctx -> getResIdFromAttribute(ctx, R.attr.tv_no_logo_tv) }

        (view as? HandlerKeyByConstraintLayout)?.setGlobalDispatchKeyListener(keyListener)

        recordsRecentlyLoaded = false
        vodsFavoriteLoaded = false
        tvShowFavoriteLoaded = false
        tvRecentlyLoaded = false
        vodsRecentlyWatchedLoaded = false
        catchupsRecentlyLoaded = false
        tvMostWachedLoaded = false
        isLinkForTvBoxSet = false
        isTvRecentlyWatchedEmpty = false
        isMostWatchedChannelEmpty = false

        // Starts the view model with the library switch first, before any LiveData is observed
        // below.
        viewModel.initData(featureChecker!!.isLibraryEnable())

        mainScrollingContainer = view.findViewById(R.id.stb_main_screen_main_container)
        mainTVContainer = view.findViewById(R.id.stb_main_screen_tv_part_container)

        // Both lookups above must come first. With every flag false, configureScreen takes its
        // hide branch, which touches only these two containers; the show branch needs progressBar
        // and scrollView, which are not assigned until the lines below.
        setupQcs(view)
        configureScreen()

        scrollView = view.findViewById(R.id.stb_main_screen_scroll_view)
        scrollView.setSmoothScrollingEnabled(true)
        progressBar = view.findViewById(R.id.stb_main_screen__progress_bar)
        appLogo = view.findViewById(R.id.app_logo_view)
        homeGrid = view.findViewById(R.id.stb_home_grid)
        // The grid fragment is added before setUpGridRows creates browseAdapter; setupRowsData
        // later hands the adapter to it on each update.
        listRowsFragment = buildHomeGrid()
        setUpGridRows()

        AppPainter.refreshLogo(
            viewModel.getPackageAppIconUrl(),
            appLogo,
            viewModel.getAppLogoId(themeObservable?.themeDataForObserve?.value),
        )

        mostChannelParentViews.clear()
        mostChannelImageViews.clear()

        textViewPainter = viewFabric.getStbTextViewPainter()

        tvPartChannelPreview = view.findViewById(R.id.stb_main_screen_tv_preview_container)
        tvPartChannelPreview.setOnKeyListener(topItemKeyListener)
        tvPartChannelPreview.setOnClickListener(tvPreviewClickListener)
        // The preview player is stopped at once so nothing plays until a channel URL arrives
        // through linkUrlLiveData.
        mediaFragment = childFragmentManager.findFragmentById(R.id.stb_main_screen_tv_preview_media) as StbMediaFragment
        mediaFragment.controller.systemStop()
        playerNoVideo = view.findViewById(R.id.stb_main_screen_player_video_shutter)

        tvPainter = viewFabric.getStbBaseViewPainter()
        cardViewPainter = viewFabric.getCardViewPainter()

        // Only the first row of channel cards hands the UP key to the navigation bar
        mostWatchedChannelN1 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_1)
        mostWatchedChannelN1.setOnKeyListener(topItemKeyListener)
        mostChannelParentViews.add(mostWatchedChannelN1)
        mostWatchedChannelN2 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_2)
        mostWatchedChannelN2.setOnKeyListener(topItemKeyListener)
        mostChannelParentViews.add(mostWatchedChannelN2)
        mostWatchedChannelN3 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_3)
        mostWatchedChannelN3.setOnKeyListener(topItemKeyListener)
        mostChannelParentViews.add(mostWatchedChannelN3)
        mostWatchedChannelN4 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_4)
        mostWatchedChannelN4.setOnKeyListener(topItemKeyListener)
        mostChannelParentViews.add(mostWatchedChannelN4)
        mostWatchedChannelN5 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_5)
        mostWatchedChannelN5.setOnKeyListener(topItemKeyListener)
        mostChannelParentViews.add(mostWatchedChannelN5)
        mostWatchedChannelN6 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_6)
        // Cards 6 to 10 have no key listener, so UP from them uses default focus search toward the
        // cards above.
        mostChannelParentViews.add(mostWatchedChannelN6)
        mostWatchedChannelN7 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_7)
        mostChannelParentViews.add(mostWatchedChannelN7)
        mostWatchedChannelN8 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_8)
        mostChannelParentViews.add(mostWatchedChannelN8)
        mostWatchedChannelN9 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_9)
        mostChannelParentViews.add(mostWatchedChannelN9)
        mostWatchedChannelN10 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_10)
        mostChannelParentViews.add(mostWatchedChannelN10)

        mostWatchedChannelImageN1 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_image_1)
        mostChannelImageViews.add(mostWatchedChannelImageN1)
        mostWatchedChannelImageN2 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_image_2)
        mostChannelImageViews.add(mostWatchedChannelImageN2)
        mostWatchedChannelImageN3 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_image_3)
        mostChannelImageViews.add(mostWatchedChannelImageN3)
        mostWatchedChannelImageN4 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_image_4)
        mostChannelImageViews.add(mostWatchedChannelImageN4)
        mostWatchedChannelImageN5 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_image_5)
        mostChannelImageViews.add(mostWatchedChannelImageN5)
        mostWatchedChannelImageN6 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_image_6)
        mostChannelImageViews.add(mostWatchedChannelImageN6)
        mostWatchedChannelImageN7 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_image_7)
        mostChannelImageViews.add(mostWatchedChannelImageN7)
        mostWatchedChannelImageN8 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_image_8)
        mostChannelImageViews.add(mostWatchedChannelImageN8)
        mostWatchedChannelImageN9 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_image_9)
        mostChannelImageViews.add(mostWatchedChannelImageN9)
        mostWatchedChannelImageN10 = view.findViewById(R.id.stb_main_screen_tv_part_most_watched_channel_image_10)
        mostChannelImageViews.add(mostWatchedChannelImageN10)

        // Painting needs the complete list, so it runs only after all ten cards have been added.
        for (cardView in mostChannelParentViews) {
            cardViewPainter.paintCardView(cardView)
        }

        // The helper is kept across view recreation and only invalidated, not rebuilt.
        if (libraryUiUtils == null) libraryUiUtils = LibraryUiUtils()
        else libraryUiUtils!!.invalidate()

        progressBar.visibility = View.VISIBLE

        // With no router, initData is never called here. Under maintenance it is postponed until
        // onMaintenanceFinished.
        router?.let {
            if (!it.isMaintenanceInProgress()) initData()
        }

        configureScreen()
    }

    /**
     * Binds the quick channel selection overlay and observes the result of a channel-number
     * lookup. The observed pair holds an optional category and the found channel; null means no
     * channel matched.
     */
    private fun setupQcs(view: View?) {
        qcsSystem = view?.findViewById(R.id.atb_main_fragment_quick_channel_selection_container)
        qcsSystem?.setEventListener(qcsEventListener)
        qcsSystem?.setCategorySize(0)

        viewModel.linkSingleChannelLiveData().observe(viewLifecycleOwner, Observer {
            // The lookup has finished either way, so the progress state is cleared before the
            // result is handled.
            qcsSystem?.setUpProgressState(false)
            if (it == null) {
                qcsSystem?.failedActionForFoundChannelForQCS()
            } else {
                // A channel found without its own category falls back to the currently selected
                // category. If both are null the result is dropped.
                val category = it.first
                    ?: viewModel.getTvModel().selectedCategory

                if (category != null) {
                    // Order matters here: the channel id is stored and the cached channel data
                    // dropped before the category switch, so the player opens in the new category
                    // on the saved channel.
                    viewModel.saveLatestChannelId(it.second.id)
                    viewModel.clearChannelsData(false)
                    viewModel.switchCategory(category)
                    viewModel.moveOnTvPlayer(it.second)
                }
            }
        })
    }

    /**
     * Called when the overlay's entry timer ends, with the digits typed so far. An empty entry
     * just closes the overlay; otherwise, for example, "15" becomes 15 and is looked up with false
     * passed through.
     */
    private fun moveToByChannelNumber(last: String) {
        if (last.isEmpty()) {
            qcsSystem?.clearAndHideQuickChannelSelectionLayout()
            return
        }
        val number = last.toInt()
        viewModel.refreshChannelByNumber(number, false)
    }

    /**
     * Global key handler for the fragment view. Returning true consumes the key. Everything passes
     * through untouched when TV is disabled or featureChecker is null.
     */
    private fun onKeyEvent(event: KeyEvent, keyCode: Int): Boolean {
        if (featureChecker != null && featureChecker!!.isTvEnable()) {

            // While quick channel selection is shown, only digits, OK and BACK get through
            if (qcsSystem?.visibility == View.VISIBLE && !isValidKeyForNumberKeyboard(keyCode) && !checkOKBtn(keyCode) && keyCode != KeyEvent.KEYCODE_BACK) {
                return true
            }

            if (isValidKeyForNumberKeyboard(keyCode)) {

                // Digits act on key release only; the press is consumed so it is not handled
                // twice.
                if (event.action == KeyEvent.ACTION_DOWN) return true

                // DEL opens the overlay only when it is already visible; otherwise it is consumed
                // with no effect. Any other digit opens the overlay and is forwarded to it.
                if (qcsSystem?.visibility == View.VISIBLE || keyCode != KeyEvent.KEYCODE_DEL) {
                    qcsSystem?.showQuickChannelSelectionLayout()
                    qcsSystem?.onKeyEvent(event)
                    return true
                } else
                    return true
            }

            // BACK is consumed on press. On release it first closes the overlay, otherwise it
            // moves focus to the navigation bar when the bar is not focused. If the bar is already
            // focused, BACK falls through unconsumed.
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    return true
                }

                if (qcsSystem?.visibility == View.VISIBLE) {
                    qcsSystem?.clearAndHideQuickChannelSelectionLayout()
                    return true
                } else if (KeyEvent.ACTION_UP == event.action) {
                    if (router?.isNavBarFocused() == false) {
                        router?.showNavigationBar()
                        return true
                    }
                }
            }

            // OK while the overlay is shown ends the entry timer on release, which leads to
            // onFinishTimer and the channel lookup.
            if (checkOKBtn(keyCode)) {
                if (qcsSystem?.visibility == View.VISIBLE) {
                    if (event.action == KeyEvent.ACTION_DOWN) return true
                    if (qcsSystem?.visibility == View.VISIBLE) {
                        qcsSystem?.stopTimer()
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Sets up each feature section that is enabled and marks disabled ones as loaded, then
     * re-evaluates the screen. Runs from onViewCreated or after maintenance ends. TV counts as
     * enabled when featureChecker is null; VOD, catch-up and library count as disabled.
     */
    private fun initData() {

        val isTvEnable = featureChecker?.isTvEnable() ?: true
        setEnableDisableStateForTvViews(isTvEnable)

        if (isTvEnable) {
            // Recently watched is observed before most watched so that, when both lists are
            // already cached, the recently watched list gets the first chance to feed the preview.
            setUpTvRecentlyWatchedGrid()

            viewModel.linkTvMostWatched().observe(viewLifecycleOwner, Observer {

                // An empty most-watched list hides the preview and all cards and makes the TV
                // container unfocusable, so rowItemKeyListener sends UP to the navigation bar
                // instead.
                if (it == null || it.isEmpty()) {
                    isMostWatchedChannelEmpty = true
                    mainTVContainer.isFocusable = false
                    tvPartChannelPreview.visibility = View.GONE

                    for (parentView in mostChannelParentViews) {
                        parentView.visibility = View.GONE
                    }

                } else {
                    setUpTvMostWatchedChannels(it)
                    tvPartChannelPreview.visibility = View.VISIBLE
                    isMostWatchedChannelEmpty = false
                    mainTVContainer.isFocusable = true

                    // Without recently watched channels the preview plays the most watched one
                    if (tvRecentlyLoaded) {
                        if (isTvRecentlyWatchedEmpty && !isLinkForTvBoxSet) {
                            isLinkForTvBoxSet = true
                            viewModel.switchSelectedChannel(it[0])
                            viewModel.getUrlForMainScreen(it[0])
                        }
                    }

                }
                tvMostWachedLoaded = true
                configureScreen()
            })

            // Observers are attached before the TV part is initialised, so the first values it
            // posts are delivered to them.
            viewModel.initTvPart()

            // Playing a channel from any home entry flips the TV global state to PLAYER, and this
            // listener then performs the actual navigation.
            viewModel.setGlobalViewStateListenerForTv(object : LivePresenterImpl.OnChangeGlobalTvScreen {
                override fun onChangeGlobalTvScreen(tvModel: TvModel) {
                    if (tvModel.globalTvState is TvModel.GlobalTvModelState.PLAYER) {
                        setGoingAnotherFeature(false)
                        router?.moveTo(NavigationItems.TV_PLAYER, false)
                    }
                }
            })

            globalTimer.provideTimerObserver().observe(this, timeObserver)

            // Feeds the preview player. A null or empty playback URL shows the no-video shutter
            // instead of playing.
            viewModel.linkUrlLiveData().observe(viewLifecycleOwner, Observer {
                val url = it?.playbackUrl
                if (url.isNullOrEmpty()) {
                    playerNoVideo.visibility = View.VISIBLE
                } else {
                    playerNoVideo.visibility = View.INVISIBLE
                    mediaFragment.controller.startPlaying(it!!)
                }
            })
        } else {
            // A disabled TV part counts as loaded and empty so the all-loaded check and the UP-key
            // routing behave as if no channels exist.
            tvRecentlyLoaded = true
            isMostWatchedChannelEmpty = true
            tvMostWachedLoaded = true

            mainTVContainer.isFocusable = false
            for (parentView in mostChannelParentViews) {
                parentView.visibility = View.GONE
            }
        }

        val isVodEnable = featureChecker?.isVodEnable() ?: false
        if (isVodEnable) {

            setUpVodFavoriteGrid()
            setUpVodLastWatchedGrid()
            setUpTvShowFavoriteGrid()

            viewModel.initialVodPart()
            viewModel.initialTvShowPart()

            viewModel.setGlobalViewStateListenerForVod(object : MoviesPresenterImpl.OnChangeGlobalMoviesScreen {
                override fun onChangeGlobalMoviesScreen(moviesModel: MoviesModel) {
                    // Only the two player states opened from the home rows trigger navigation;
                    // other movie states are ignored here.
                    if ((moviesModel.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_LAST_WATCHED) || (moviesModel.movieGlobalState == MoviesModel.GlobalMoviesModelState.PLAYER_FAVORITE)) {
                        setGoingAnotherFeature(false)

                        router?.moveTo(NavigationItems.MOVIE_PLAYER, false)
                    }
                }
            })

            viewModel.setGlobalViewStateListenerForTvShow(object : TvShowPresenterImpl.OnChangeGlobalTvShowScreen {
                override fun onChangeGlobalTvShowScreen(model: TvShowModel) {
                    if (model.tvShowGlobalState is TvShowModel.GlobalTvShowModelState.PLAYER) {
                        setGoingAnotherFeature(false)
                        router?.moveTo(NavigationItems.TV_SHOW_PLAYER, false)
                    }
                }
            })
        } else {
            // With VOD disabled, all three VOD-related sections are marked loaded so
            // configureScreen's all-loaded check can still pass.
            tvShowFavoriteLoaded = true
            vodsRecentlyWatchedLoaded = true
            vodsFavoriteLoaded = true
        }

        val isCatchupEnable = featureChecker?.isCatchupEnable() ?: false
        if (isCatchupEnable) {
            setUpCatchupProgrammeRecentlyWatchedGrid()
            viewModel.initialCatchupPart()
            viewModel.setGlobalViewStateListenerForCatchup(object : CatchupPresenterImpl.OnChangeGlobalCatchupScreen {
                override fun onChangeGlobalCatchupScreen(catchupModel: CatchupModel) {
                    if (catchupModel.globalState == CatchupModel.GlobalCatchupModelState.PLAYER) {
                        setGoingAnotherFeature(false)
                        router?.moveTo(NavigationItems.CATCH_UP_PLAYER, false)
                    }
                }
            })
        } else {
            catchupsRecentlyLoaded = true
        }

        val isLibraryEnable = featureChecker?.isLibraryEnable() ?: false
        if (isLibraryEnable) {
            viewModel.initRecordsPart()
            setUpRecordsRecentlyAddedGrid()

            viewModel.setGlobalViewStateListenerForLibrary(object : LibraryPresenterImpl.OnChangeGlobalLibraryScreen {
                override fun onChangeGlobalLibraryScreen(libraryModel: LibraryModel) {
                    if (libraryModel.libraryModelState == LibraryModel.GlobalLibraryModelState.PLAYER) {
                        setGoingAnotherFeature(false)
                        router?.moveTo(NavigationItems.LIBRARY_PLAYER, false)
                    }
                }
            })
        } else {
            recordsRecentlyLoaded = true
        }

        configureScreen()
    }

    /**
     * Creates the Leanback rows fragment in the stb_home_grid container with the grid click
     * listener attached; the alignment value is passed as given.
     */
    private fun buildHomeGrid(): ListRowsFragment {
        val transaction = childFragmentManager.beginTransaction()
        val listRowsFragment = ListRowsFragment()
        listRowsFragment.setAlignment(45)
        listRowsFragment.setOnItemViewClickedListener(rowClickedListener)

        transaction.replace(R.id.stb_home_grid, listRowsFragment as Fragment)
        transaction.commit()
        return listRowsFragment
    }

    /**
     * Maps each item class to its card presenter, all sharing rowItemKeyListener. Row heights come
     * from the screen height: at 1080 px, a row is 1080 / 5 = 216 px and an expanded row 246 px.
     */
    private fun setUpGridRows() {
        rowsPresenterSelector = ClassPresenterSelector().apply {
            addClassPresenter(Movie::class.java, StbHomeMoviewItemPresenter(rowItemKeyListener))
            addClassPresenter(CatchupDashboardItem::class.java, StbHomeCatchupItemPresenter(rowItemKeyListener))
            addClassPresenter(ChannelItem::class.java, StbHomeRecentlyWatchedItemPresenter(rowItemKeyListener))
            addClassPresenter(TvShow::class.java, StbHomeTvShowItemPresenter(rowItemKeyListener))
        }

        val metrics = DisplayMetrics()
        activity?.windowManager?.defaultDisplay?.getMetrics(metrics)
        val height = metrics.heightPixels

        val presenter = TvListRowsFragmentPresenter(25)
        presenter.rowHeight = height / 5
        presenter.expandedRowHeight = height / 5 + 30
        presenter.setHeaderPresenter(StbVodHeaderPresenter())

        browseAdapter = ArrayObjectAdapter(presenter)
    }

    // Refills an existing row or removes it when the list is empty; otherwise inserts a new row in category order
    private fun setupRowsData(categoryType: MainPageRowType, it: List<Any>) {
        // Rows are identified by header text, so each section's header string must be distinct.
        // Removing inside the loop is safe only because the loop breaks immediately afterwards.
        var updated = false

        for (index in 0 until browseAdapter.size()) {
            if ((browseAdapter.get(index) as TvListRow).headerItem.name != getCategoryName(categoryType)) continue
            // An existing row has its items replaced by the new list.
            if (it.isNotEmpty()) ((browseAdapter.get(index) as TvListRow).adapter as ArrayObjectAdapter).apply { clear(); addAll(0, it) }
            if (it.isEmpty()) browseAdapter.remove(browseAdapter.get(index))
            updated = true
            break
        }

        if (!updated) {
            if (it.isNotEmpty()) {
                val arrayObjectAdapter = ArrayObjectAdapter(rowsPresenterSelector)
                arrayObjectAdapter.addAll(0, it)
                if (categoryType == MainPageRowType.TV_RECENTLY_WATCHED) tvRecentlyGridAdapter = arrayObjectAdapter

                val positionFinal = getCurrentRowPosition(categoryType)
                // Example: with rows for favorite movies (rank 1) and catch-ups (rank 4), a TV
                // recently watched row (rank 3) is inserted at index 1, between them.
                browseAdapter.add(positionFinal, TvListRow(HeaderItem(getCategoryName(categoryType)), arrayObjectAdapter))
            }
        }
        // The adapter is reassigned after every update so the grid fragment always shows the
        // current row set.
        listRowsFragment?.setAdapter(browseAdapter)
    }

    /**
     * Returns the index of the first row whose rank is greater than the new row's rank, or the end
     * of the list when none is.
     */
    private fun getCurrentRowPosition(categoryType: MainPageRowType): Int {

        for (index in 0 until browseAdapter.size()) {
            val tvRow = browseAdapter.get(index) as TvListRow
            val rowPosition = getCategoryPositionByName(tvRow.headerItem.name)
            val selectedRowPosition = getRowIndex(categoryType)

            if (rowPosition > selectedRowPosition) return index
        }

        return browseAdapter.size()
    }

    /**
     * Rank of each section in the grid. Continue-watching and any unlisted type rank 0, so they
     * sort before all others.
     */
    private fun getRowIndex(categoryType: MainPageRowType): Int {
        return when (categoryType) {
            MainPageRowType.TV_RECENTLY_WATCHED -> 3
            MainPageRowType.CATCHUPS_RECENTLY_WATCHED -> 4
            MainPageRowType.LIBRARY -> 5
            MainPageRowType.MOVIES_FAVORITE -> 1
            MainPageRowType.TV_SHOW_FAVORITE -> 2
            else -> 0
        }
    }

    /**
     * Header text per row type, which also serves as the row's key. Unlisted types get an empty
     * name.
     */
    private fun getCategoryName(categoryType: MainPageRowType): String {
        return when (categoryType) {
            MainPageRowType.CATCHUPS_RECENTLY_WATCHED -> resources.getString(R.string.mainscreen_tv_part_catchups_header)
            MainPageRowType.MOVIES_CONTINUE_WATCHING -> resources.getString(R.string.mainscreen_vod_part_continue_watching_header)
            MainPageRowType.MOVIES_FAVORITE -> resources.getString(R.string.mainscreen_vod_part_movies_favorite_header)
            MainPageRowType.TV_SHOW_FAVORITE -> resources.getString(R.string.mainscreen_vod_part_tv_show_favorite_header)
            MainPageRowType.LIBRARY -> resources.getString(R.string.mainscreen_tv_part_library_header)
            MainPageRowType.TV_RECENTLY_WATCHED -> resources.getString(R.string.mainscreen_tv_part_recently_watched_header)
            else -> ""
        }
    }

    /**
     * Reverse of getCategoryName, mapped onto the same ranks as getRowIndex; the three mappings
     * have to change together. The continue-watching header is not listed, so it resolves to 0,
     * matching its rank.
     */
    private fun getCategoryPositionByName(categoryName: String): Int {
        return when (categoryName) {
            resources.getString(R.string.mainscreen_tv_part_recently_watched_header) -> 3
            resources.getString(R.string.mainscreen_tv_part_catchups_header) -> 4
            resources.getString(R.string.mainscreen_tv_part_library_header) -> 5
            resources.getString(R.string.mainscreen_vod_part_movies_favorite_header) -> 1
            resources.getString(R.string.mainscreen_vod_part_tv_show_favorite_header) -> 2
            else -> 0
        }
    }

    private fun configureScreen() {
        // Content is revealed and navigation enabled as soon as any one section has reported;
        // until then the containers stay invisible and unfocusable.
        if (recordsRecentlyLoaded
            || vodsFavoriteLoaded
            || vodsRecentlyWatchedLoaded
            || tvMostWachedLoaded
            || tvRecentlyLoaded
            || catchupsRecentlyLoaded
            || tvShowFavoriteLoaded
        ) {
            router?.enableNavigation(true)
            progressBar.visibility = View.GONE
            setContentContainersVisibility(true)
            mainScrollingContainer.isFocusable = true
            // Called on every section update, so the grid selection returns to its first row each
            // time.
            listRowsFragment?.setSelectedPosition(0, false)

            if (!mainTVContainer.hasFocus() && listRowsFragment?.view?.hasFocus() == false && router?.isNavBarFocused() == false) {
                if ((featureChecker?.isTvEnable() == false)
                    || isMostWatchedChannelEmpty
                ) {

                }
            }
            setupMainScrollingContainerFocusability()
            if (recordsRecentlyLoaded
                && vodsFavoriteLoaded
                && vodsRecentlyWatchedLoaded
                && tvMostWachedLoaded
                && tvRecentlyLoaded
                && catchupsRecentlyLoaded
                && tvShowFavoriteLoaded
            ) {
                // The bar is shown only after every section has reported, and posted so it runs
                // after the current layout pass has applied the visibility and focus changes
                // above.
                mainScrollingContainer.post {
                    router?.showNavigationBar()
                }
            }

        } else {
            router?.enableNavigation(false)
            setContentContainersVisibility(false)
            mainScrollingContainer.isFocusable = false
        }
    }

    /**
     * An empty grid makes the scroll area and its grid view unfocusable, so D-pad focus cannot
     * land on it.
     */
    private fun setupMainScrollingContainerFocusability() {
        val isFocusable = browseAdapter.size() > 0
        mainScrollingContainer.isFocusable = isFocusable
        scrollView.isFocusable = isFocusable
        listRowsFragment?.verticalGridView?.isFocusable = isFocusable
    }

    private fun setContentContainersVisibility(setVisibility: Boolean) {
        if (setVisibility) {
            mainScrollingContainer.visibility = View.VISIBLE
            mainTVContainer.visibility = View.VISIBLE
        } else {
            mainScrollingContainer.visibility = View.INVISIBLE
            mainTVContainer.visibility = View.INVISIBLE
        }
    }

    private fun setUpRecordsRecentlyAddedGrid() {
        rowsPresenterSelector.addClassPresenter(LibraryRecord::class.java, StbMainScreenLibraryGridItemPresenter(tvPainter, libraryUiUtils!!))
        viewModel.linkRecordsForMainScreen().observe(viewLifecycleOwner, Observer {
            setupRowsData(MainPageRowType.LIBRARY, it)
            recordsRecentlyLoaded = true
            configureScreen()
        })
    }

    private fun setUpCatchupProgrammeRecentlyWatchedGrid() {
        viewModel.linkRecentlyProgrammes().observe(viewLifecycleOwner, Observer<List<CatchupDashboardItem>> {
            setupRowsData(MainPageRowType.CATCHUPS_RECENTLY_WATCHED, it)
            catchupsRecentlyLoaded = true
            configureScreen()
        })
    }

    /**
     * Only the preview container is toggled here; the most-watched cards are hidden separately in
     * initData.
     */
    private fun setEnableDisableStateForTvViews(isEnable: Boolean) {
        if (isEnable) {
            tvPartChannelPreview.visibility = View.VISIBLE
        } else {
            tvPartChannelPreview.visibility = View.GONE
        }
    }

    /**
     * Example with 3 channels: cards 0 to 2 become visible, focusable and clickable with their
     * logos; cards 3 to 9 become INVISIBLE, which keeps their layout space, and unfocusable.
     */
    private fun setUpTvMostWatchedChannels(channels: List<ChannelItem>) {
        for (i in mostChannelParentViews.indices) {
            val parentView = mostChannelParentViews[i]
            if (i > channels.lastIndex) {
                parentView.visibility = View.INVISIBLE
                parentView.isFocusable = false
                parentView.isFocusableInTouchMode = false
            } else {
                parentView.visibility = View.VISIBLE
                parentView.isFocusable = true
                parentView.isFocusableInTouchMode = true
                parentView.setOnClickListener(tvMostWatchedClickListener)
                setUpMostWatchedChannel(channels[i], mostChannelImageViews[i])
            }
        }
    }

    /**
     * Loads the channel logo through GlideHelper with the rounded-corner transformation, the
     * channel's locked state and the themed no-logo drawable as fallback.
     */
    private fun setUpMostWatchedChannel(item: ChannelItem, imageView: ImageView) {
        GlideHelper.loadImage(
            DrawableImageViewTarget(imageView),
            item.channel.logoUrl,
            item.channel.locked,
            RequestOptions.bitmapTransform(multipleTransformation),
            noLogoResId!!,
            null,
            "170x100",
            "53x31",
            null,
        )
    }

    private fun setUpTvRecentlyWatchedGrid() {
        viewModel.linkTvRecentlyWatched().observe(viewLifecycleOwner, Observer {

            // A null emission is ignored and leaves tvRecentlyLoaded false.
            if (it == null) return@Observer

            setupRowsData(MainPageRowType.TV_RECENTLY_WATCHED, it)

            // A non-empty list always drives the preview with its first channel and marks the
            // preview as set, which stops the most-watched fallback from replacing it.
            if (it.isNotEmpty()) {
                isTvRecentlyWatchedEmpty = false
                isLinkForTvBoxSet = true
                viewModel.switchSelectedChannel(it[0])
                viewModel.getUrlForMainScreen(it[0])
            } else {
                isTvRecentlyWatchedEmpty = true
                // Falls back to the first most-watched channel only if that list has already
                // arrived, is non-empty, and no channel was sent to the preview yet.
                if (tvMostWachedLoaded) {
                    if (!isMostWatchedChannelEmpty) {
                        if (!isLinkForTvBoxSet) {
                            isLinkForTvBoxSet = true
                            viewModel.linkTvMostWatched().value?.let {
                                viewModel.switchSelectedChannel(it[0])
                                viewModel.getUrlForMainScreen(it[0])
                            }
                        }
                    }
                }
            }
            tvRecentlyLoaded = true
            configureScreen()
        })
    }

    private fun setUpVodFavoriteGrid() {
        viewModel.linkFavoriteLiveData().observe(viewLifecycleOwner, Observer<List<Movie>> {
            setupRowsData(MainPageRowType.MOVIES_FAVORITE, it)
            vodsFavoriteLoaded = true
            configureScreen()
        })
    }

    private fun setUpVodLastWatchedGrid() {
        viewModel.linkLastWatchedLiveData().observe(viewLifecycleOwner, Observer<List<Movie>> {
            setupRowsData(MainPageRowType.MOVIES_CONTINUE_WATCHING, it)
            vodsRecentlyWatchedLoaded = true
            configureScreen()
        })
    }

    private fun setUpTvShowFavoriteGrid() {
        viewModel.linkTvShowFavoriteLiveData().observe(viewLifecycleOwner, Observer {
            // A null emission leaves tvShowFavoriteLoaded false until a list arrives.
            if (it == null) return@Observer
            setupRowsData(MainPageRowType.TV_SHOW_FAVORITE, it)
            tvShowFavoriteLoaded = true
            configureScreen()
        })
    }

    private val timeObserver = Observer<GlobalTimer.TimeEvent> {
        SPlog.d("NOTIFY", " main screen time refresh ")
        if (tvRecentlyGridAdapter != null) {
            val gridSize = tvRecentlyGridAdapter?.size() ?: 0
            tvRecentlyGridAdapter?.notifyItemRangeChanged(0, gridSize)
        }
    }

    /**
     * Installed on the root HandlerKeyByConstraintLayout in onViewCreated, so every key dispatched
     * through the fragment view reaches onKeyEvent first.
     */
    private val keyListener = object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            return onKeyEvent(event, event.keyCode)
        }
    }

    private val qcsEventListener = object : QCSEventListener {
        override fun onFinishTimer(last: String) {
            moveToByChannelNumber(last)
        }
    }

    /**
     * Grid click handler; the item's class selects the player route.
     */
    private val rowClickedListener = OnItemViewClickedListener { _, item, _, _ ->
        if (item == null) return@OnItemViewClickedListener

        when (item) {
            is ChannelItem -> {
                // A channel from the grid opens in the all-channels category after being selected.
                viewModel.setAllCategory()
                viewModel.switchSelectedChannel(item)
                viewModel.moveOnTvPlayer(item)
            }
            is CatchupDashboardItem -> {
                viewModel.switchSelectedCatchupProgramme(item)
                viewModel.insertRecentlyWatchedCatchup(item.id, item.catchupChannel, item.programme)
                viewModel.moveOnCatchupPlayer()
            }
            is Movie -> {
                viewModel.switchSelectedVod(item)
                // The row under the current grid selection tells which of the two movie rows was
                // clicked.
                val selectedPos = listRowsFragment?.let { it.getSelectedPosition() }
                val rowSelected = (if (selectedPos != null) browseAdapter.get(selectedPos) else null) as? ListRow

                // Movies opened from the favorite row play in the favorite context
                if (rowSelected != null && rowSelected.headerItem.name == getCategoryName(MainPageRowType.MOVIES_FAVORITE)) {
                    viewModel.moveOnVodPlayerFavorite(item)
                } else {
                    viewModel.moveOnVodPlayerLastWatched(item)
                }
            }
            is TvShow -> {
                viewModel.setSelectedTvShow(item)
                viewModel.moveOnTvShowPlayer()
            }
            is LibraryRecord -> {
                // Library records open only when their status is READY; other records ignore the
                // click.
                if (item.status == LibraryRecordStatus.READY) {
                    viewModel.moveOnLibraryPlayerRecently(item)
                }
            }
        }
    }

    // UP from the first grid row moves focus to the TV part or, when it is empty, to the navigation bar
    private val rowItemKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            when (keyCode) {
                // Releases of LEFT, RIGHT and DOWN are consumed; their presses fall through so the
                // grid still moves focus.
                KeyEvent.KEYCODE_DPAD_LEFT, KeyEvent.KEYCODE_DPAD_RIGHT, KeyEvent.KEYCODE_DPAD_DOWN -> if (KeyEvent.ACTION_UP == event.action) {
                    return true
                }
                KeyEvent.KEYCODE_DPAD_UP -> {
                    if (KeyEvent.ACTION_UP == event.action) {
                        // UP acts on press only, so its release is consumed. UP from rows below
                        // the first returns false and the grid moves up normally.
                        return true
                    }
                    if (listRowsFragment?.getSelectedPosition() == 0) {
                        if (isMostWatchedChannelEmpty) router?.showNavigationBar()
                        else mainTVContainer.requestFocus()
                        return true
                    }
                }
            }
            return false
        }
    }

    /**
     * Attached to the preview and cards 1 to 5. Any UP press from them opens the navigation bar.
     */
    private val topItemKeyListener = View.OnKeyListener { _, keyCode, event ->
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP && event.action == KeyEvent.ACTION_DOWN) {
            router?.showNavigationBar()
            true
        } else
            false
    }

    private val tvMostWatchedClickListener = object : View.OnClickListener {

        override fun onClick(clickedChannelView: View?) {
            // The card's position in mostChannelParentViews is the channel's index. Only cards
            // with a matching channel are clickable, so the lookup stays within the list; for
            // example, the third card opens channel 2.
            val clickedIndex = mostChannelParentViews.indexOf(clickedChannelView)
            val channel = viewModel.linkTvMostWatched().value?.get(clickedIndex)
            if (channel != null) {
                viewModel.setAllCategory()
                viewModel.switchSelectedChannel(channel)
                viewModel.moveOnTvPlayer(channel)
            }
        }
    }

    private val tvPreviewClickListener = object : View.OnClickListener {
        override fun onClick(v: View?) {
            // Uses the same priority as the preview setup: the first recently watched channel,
            // otherwise the first most-watched channel, otherwise nothing happens.
            val channel: ChannelItem? =
                if (tvRecentlyLoaded && !isTvRecentlyWatchedEmpty)
                    viewModel.linkTvRecentlyWatched().value?.get(0)
                else if (tvMostWachedLoaded && !isMostWatchedChannelEmpty)
                    viewModel.linkTvMostWatched().value?.get(0)
                else null

            if (channel != null) {
                viewModel.switchSelectedChannel(channel)
                viewModel.moveOnTvPlayer(channel)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // Playback is restarted with the last known URL only after a stop, only when most-watched
        // channels exist and TV is enabled.
        mediaFragment.controller.continuePlaying()
        if (isStopped && !isMostWatchedChannelEmpty && (featureChecker?.isTvEnable() == true)) viewModel.linkUrlLiveData().value?.let { mediaFragment.controller.startPlaying(it) }
        isStopped = false
    }

    override fun onStop() {
        super.onStop()
        isStopped = true
    }
}
