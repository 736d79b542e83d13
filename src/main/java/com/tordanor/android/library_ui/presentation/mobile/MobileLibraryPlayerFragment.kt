/*
 * Runs the mobile player screen for library recordings: an embedded StbMediaFragment plays the
 * selected record, and a side list shows the records that are ready to play. Picking a record from
 * the list, from next or previous, or from the saved selection stores it in the view model and
 * asks it for a URL. The URL LiveData then starts the player at restorePosition.
 * MobileMediaControlDrawer drives playback, and the fragment moves the player, shutter and control
 * frame between a small container and a full-screen container. Orientation, the system full-screen
 * flags and the navigation menu follow that choice. onPause, onStop, onStart and the saved state
 * carry the position and screen mode across interruptions.
 */
package com.tordanor.android.library_ui.presentation.mobile

import android.content.pm.ActivityInfo
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.FullScreenSetter
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MobileMediaControlDrawer
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseMvvmFragment
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.library_core.LibraryModel
import com.tordanor.android.library_core.entity.LibraryUrl
import com.tordanor.android.library_ui.R
import com.tordanor.android.library_ui.presentation.LibraryUiUtils
import com.tordanor.android.library_ui.presentation.mobile.di.MobileLibraryFragmentSubComponent
import com.tordanor.android.library_ui.presentation.mobile.player.MobileLibraryPlayerRecordHolder
import com.tordanor.android.library_ui.presentation.mobile.player.MobileLibraryPlayerRecordsAdapter
import com.tordanor.android.library_ui.presenter.LibraryPresenterImpl
import com.tordanor.android.library_ui.presenter.di.LibrarySubComponent
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

/**
 * Must be hosted by an activity whose application is AppTordanor, because injectComponents casts to
 * it. A host that implements FullScreenSetter gets system full-screen changes; any other host is
 * simply skipped by the safe casts.
 */
class MobileLibraryPlayerFragment: MobileBaseMvvmFragment<MobileLibraryViewModel>() {
    override fun getFragmentNavigationItemIdentification(): NavigationItems {
        return NavigationItems.LIBRARY_PLAYER
    }

    override fun provideLayoutId(): Int {
        return R.layout.mobile_library_play_fragment
    }

    /**
     * The cast chain fails unless the library sub-component provides a
     * MobileLibraryFragmentSubComponent. Injection has to fill viewModelFactory before
     * provideViewModel uses it.
     */
    override fun injectComponents() {
        (((activity?.application as AppTordanor)
            .getSubComponents()
            .getLibraryComponent() as LibrarySubComponent)
            .provideMobileComponent() as MobileLibraryFragmentSubComponent).inject(this)
    }

    override fun provideViewModel(): MobileLibraryViewModel {
        return ViewModelProvider(this, viewModelFactory).get(MobileLibraryViewModel::class.java)
    }

    /**
     * When the router reports a restore, the player is switched to its start-paused mode, so
     * playback does not resume on its own.
     */
    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onRestored() {
                mediaFragment?.controller?.setStartPausedMode()
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return getFragmentNavigationItemIdentification()
            }
        }
        router?.setOutSideEventListener(outSideEventManager)
    }

    /**
     * The five current-record views are bound in setUpCurrentRecordVies and must be bound before
     * setUpCurrentRecordData writes to them.
     */
    internal lateinit var currentRecordChannelLogo: AppCompatImageView
    private lateinit var currentRecordChannelName: AppCompatTextView
    private lateinit var currentRecordProgrammPlayedDate: AppCompatTextView
    private lateinit var currentRecordProgrammTime: AppCompatTextView
    private lateinit var currentRecordProgrammName: AppCompatTextView
    private lateinit var backButton: AppCompatTextView
    /**
     * Rounded-corner Glide transform, shared by every logo load on this screen. It is built at the
     * start of onViewCreated.
     */
    lateinit var requestOptions: RequestOptions

    private lateinit var recordsRecyclerView: RecyclerView
    private var recordsAdapter: MobileLibraryPlayerRecordsAdapter? = null

    /**
     * Set in onStop and checked in onStart, so the record is reloaded only when returning from a
     * stopped state, not on the first start.
     */
    private var onStopped = false

    /**
     * Both containers are looked up before initMediaControl, which asserts smallMediaContainer is
     * non-null.
     */
    private var smallMediaContainer: ViewGroup? = null
    private var fullScreenMediaContainer: ViewGroup? = null
    private var mediaFragment: StbMediaFragment? = null
    private var shutter: TextView? = null
    internal var mediaControlDrawer: MobileMediaControlDrawer? = null
    /**
     * Milliseconds handed to firstPlayerLaunch. It is captured in onPause, written to and read
     * from the saved state, kept by restore loads, and cleared when a new record is picked.
     */
    var restorePosition: Int = 0
    /**
     * Bound only on phones narrower than 600dp; tablets never initialise it.
     */
    private lateinit var backGroundShapeView: View

    private var descriptionControlProgrammeName: TextView? = null
    private var descriptionControlProgrammeTime: TextView? = null
    private var channelLogoTarget: CustomTarget<Drawable>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requestOptions = RequestOptions.bitmapTransform(
            GlideHelper.getMultipleCenterCropTransforamtion((context?.resources?.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp)!!))
        )

        // Reset because the same instance may get a new view after onStop, and the flag must not
        // trigger a reload in the following onStart.
        onStopped = false
        val painter = viewFabric.mobBaseViewPainter
        // Key events reach onHandlerKeyListener only when the root layout is a
        // HandlerKeyByConstraintLayout. Focus is requested so that the root receives them.
        if (view is HandlerKeyByConstraintLayout) view.setGlobalDispatchKeyListener(onHandlerKeyListener)
        view.requestFocus()
        viewModel.setGlobalViewStateForLibrary(LibraryModel.GlobalLibraryModelState.PLAYER)
        viewModel.setDefaultStrategy()

        viewModel.initMainData()
        // Header views are bound before the media control and the record load, because both write
        // into them.
        setUpCurrentRecordVies(painter)
        setUpControlsButton(painter)

        setUpRecordsRecycle()
        smallMediaContainer = view.findViewById(R.id.mobile_library_player_media_container)
        fullScreenMediaContainer = view.findViewById(R.id.mobile_library_play_full_screen_container)

        // The media fragment is found by tag before initMediaControl runs, since that method
        // attaches a touch listener to the media fragment's view. If no fragment has that tag, the
        // lookup gives null and every player call below is skipped.
        mediaFragment = childFragmentManager.findFragmentByTag("MEDIA_STB") as? StbMediaFragment
        mediaFragment?.setMediaPlayerStateListener(mediaPlayerStateListener)
        shutter = view.findViewById(R.id.mobile_library_player_video_shutter)
        // The control frame must exist before drawSmallScreenSize or drawFullScreenSize moves it
        // between containers.
        initMediaControl(view)

        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) {
            backGroundShapeView = view.findViewById(R.id.mobile_library_player_top_shape_view)
            // On phones the activity orientation alone decides the mode: portrait gives the small
            // player and any other value gives full screen.
            if (activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                drawSmallScreenSize()
            } else {
                drawFullScreenSize()
            }
        } else {
            // The saved boolean holds the drawer's isNormalScreen value, so true or a missing
            // state means the small layout and false means full screen.
            if (savedInstanceState == null || savedInstanceState.getBoolean("KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN", true)) {
                drawSmallScreenSize()
            } else {
                drawFullScreenSize()
            }
        }

        viewModel.setGlobalViewStateListenerForLibrary(object : LibraryPresenterImpl.OnChangeGlobalLibraryScreen {
            override fun onChangeGlobalLibraryScreen(libraryModel: LibraryModel) {
            }
        })

        // Restored before the URL observer is registered, so a value already held by the LiveData
        // starts playback at the saved position.
        if (savedInstanceState != null) {
            restorePosition = savedInstanceState.getInt("KEY_SAVE_INSTANCE_VIDEO_PROGRESS", 0)
            SPlog.d("MobileCatchUpPlayerFr", "savedInstanceState restore $restorePosition")
        }

        viewModel.linkLibraryUrlLiveData().observe(viewLifecycleOwner, object : Observer<LibraryUrl?> {
            override fun onChanged(url: LibraryUrl?) {
                shutter?.visibility = View.GONE
                // A null URL is replaced by an empty CatchupMediaUrl, so the controller is always
                // called. The mute state is reapplied after each launch.
                mediaFragment?.controller?.firstPlayerLaunch(url ?: CatchupMediaUrl(), restorePosition)
                refreshMute()
            }
        })

        // Reopens the record that was selected before the view was created. It passes false so the
        // restored position is kept.
        viewModel.getModel().lastSelectedRecord?.let {
            loadRecordUrlWithInfoRefresh(it, false)
        }
    }

    override fun onStart() {
        super.onStart()
        SPlog.d("MobileCatchUpPlayerFr", "onStart")
        // Returning from onStop reloads the last record at the position captured in onPause.
        // Start-paused mode is set first, so the reloaded record does not start playing by itself.
        if (onStopped) {
            SPlog.d("MobileCatchUpPlayerFr", "onStopped $onStopped")
            val catchUpProgramme = viewModel.getModel().lastSelectedRecord
            SPlog.d("MobileCatchUpPlayerFr", "onStart catchUpProgramme $catchUpProgramme")
            catchUpProgramme?.let {
                SPlog.d("MobileCatchUpPlayerFr", "onStart $catchUpProgramme")
                mediaFragment?.controller?.setStartPausedMode()
                loadRecordUrlWithInfoRefresh(it, false)
            }
            onStopped = false
        }

        // onStop can reset the system full-screen flags. They are restored from the drawer's
        // screen mode, and a missing drawer counts as normal screen.
        val state = mediaControlDrawer?.getMediaControlDrawerState()
        if (state != null && !state.isNormalScreen()) (activity as? FullScreenSetter)?.setFullScreen() else (activity as? FullScreenSetter)?.clearFullScreen()

    }

    override fun onResume() {
        super.onResume()
        // The player's mute state is mirrored into the drawer every time the fragment resumes.
        refreshMute()
    }

    override fun onPause() {
        super.onPause()
        // Captured here rather than in onSaveInstanceState, so both the saved bundle and the
        // onStart reload use the same value. With no controller or condition it falls back to 0.
        restorePosition = mediaFragment?.controller?.getCurrentMediaCondition()?.getCurrentPosition()?.toInt() ?: 0
    }

    fun refreshMute() {
        // A null result (no media fragment) counts as muted. Only an explicit false enables sound,
        // and the listener updates both the drawer icon and the controller.
        if(mediaFragment?.isMute() != false) {
            mediaControlDrawer?.controlEventListener?.onVolumeDisable()
        } else {
            mediaControlDrawer?.controlEventListener?.onVolumeEnable()
        }
    }

    override fun onStop() {
        super.onStop()
        onStopped = true
    }

    override fun onSaveInstanceState(outState: Bundle) {
        SPlog.d("MobileCatchUpPlayerFr", " onSaveInstanceState position ${mediaFragment?.controller?.getCurrentMediaCondition()?.getCurrentPosition()?.toInt()} restorePosition $restorePosition")
        // Writes the value captured in onPause, not the live position that is only logged above.
        outState.putInt("KEY_SAVE_INSTANCE_VIDEO_PROGRESS", restorePosition)
        // Stores isNormalScreen, defaulting to true, which onViewCreated reads back on tablets to
        // choose the layout.
        outState.putBoolean("KEY_SAVE_INSTANCE_IS_VIDEO_FULL_SCREEN", mediaControlDrawer?.getMediaControlDrawerState()?.isNormalScreen() ?: true)

        super.onSaveInstanceState(outState)
    }

    /**
     * Shows the record's header data, then asks the view model for its URL, and the URL observer
     * starts playback. The default resetPosition of true makes a newly chosen record start at 0.
     * Restore paths pass false to keep restorePosition.
     */
    private fun loadRecordUrlWithInfoRefresh(selectedRecord: LibraryRecord, resetPosition: Boolean = true) {
        val programmeId = selectedRecord.id
        SPlog.d("MobileCatchUpPlayerFr", "loadRecordUrlWithInfoRefresh  $programmeId")
        setUpCurrentRecordData(selectedRecord)
        viewModel.loadRecordUrl(programmeId)

        if (resetPosition) restorePosition = 0
    }

    private fun setUpControlsButton(painter: ViewsFabric.BaseMobViewPainter) {
        backButton = requireView().findViewById(R.id.mobile_library_player_back_button)
        backButton.setOnClickListener(View.OnClickListener { onBackPressUp() })

        // The chevron is set as the start compound drawable, so it appears on the leading side in
        // both layout directions.
        val backIcon = requireView().context.getDrawable(R.drawable.ic_chevron_left_mob)
        backButton.setCompoundDrawablesRelativeWithIntrinsicBounds(backIcon, null, null, null)
    }

    /**
     * Tells the view model to leave the player state, then routes back to the library list. The
     * router must be set, or the assertion throws.
     */
    private fun onBackPressUp() {
        SPlog.d("Back", " moveToLibraryList ")
        viewModel.moveToLibraryList()
        isGoingAnotherFeature = false
        router!!.moveTo(NavigationItems.LIBRARY, true)
    }

    private fun setUpCurrentRecordVies(painter: ViewsFabric.BaseMobViewPainter) {
        currentRecordChannelLogo =
            requireView().findViewById(R.id.mobile_library_player_current_record_info_container_channel_logo)

        currentRecordChannelName =
            requireView().findViewById(R.id.mobile_library_player_current_record_info_container_channel_name)

        currentRecordProgrammPlayedDate =
            requireView().findViewById(R.id.mobile_library_player_current_record_info_container_programme_added_date)

        currentRecordProgrammTime =
            requireView().findViewById(R.id.mobile_library_player_current_record_info_container_programme_time)

        currentRecordProgrammName =
            requireView().findViewById(R.id.mobile_library_player_current_record_info_programme_name)
    }

    /**
     * Requires the record to have a channel because of the assertion. The "{{size}}" token in the
     * logo URL is filled with 170x100, for example ".../{{size}}/a.png" becomes
     * ".../170x100/a.png".
     */
    private fun setUpCurrentRecordData(record: LibraryRecord) {
        val iconUrl =
            record.channel!!.logoUrl?.replace("{{size}}", "170x100")

        channelLogoTarget?.let { GlideApp.with(currentRecordChannelLogo).clear(it) }
        if (iconUrl != null) {
            // Loads into a CustomTarget so the drawable is set by hand. On failure the theme's
            // no-logo drawable is loaded again with the same rounded transform.
            channelLogoTarget = GlideApp.with(currentRecordChannelLogo).load(iconUrl)
                .apply(requestOptions)
                .error(currentRecordChannelLogo.context.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo)!!)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        currentRecordChannelLogo.setImageDrawable(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        GlideApp.with(currentRecordChannelLogo)
                            .load(errorDrawable)
                            .apply(requestOptions)
                            .into(currentRecordChannelLogo)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                })

            // The control drawer's logo is loaded through post, on that view's message queue, and
            // the view is looked up again inside the callback.
            mediaControlDrawer?.descriptionLeftImgView?.post {
                mediaControlDrawer?.descriptionLeftImgView?.let { logoView ->
                    GlideApp.with(logoView).load(iconUrl).apply(requestOptions).into(logoView)
                }
            }
        } else {
            // With no logo URL, the theme's no-logo drawable is shown in both the header and the
            // control drawer. The attribute must resolve, because of the assertion.
            channelLogoTarget = GlideApp.with(currentRecordChannelLogo).load(currentRecordChannelLogo.context.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo)!!)
                .apply(requestOptions)
                .into(object : CustomTarget<Drawable>() {
                    override fun onResourceReady(
                        resource: Drawable,
                        transition: Transition<in Drawable>?
                    ) {
                        currentRecordChannelLogo.setImageDrawable(resource)
                    }

                    override fun onLoadFailed(errorDrawable: Drawable?) {
                        GlideApp.with(currentRecordChannelLogo)
                            .load(errorDrawable)
                            .apply(requestOptions)
                            .into(currentRecordChannelLogo)
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })

            mediaControlDrawer?.descriptionLeftImgView?.post {
                mediaControlDrawer?.descriptionLeftImgView?.let { logoView ->
                    GlideApp.with(logoView)
                        .load(logoView.context.getResIdFromAttribute(R.attr.custom_theme_no_tv_logo))
                        .apply(requestOptions)
                        .into(logoView)
                }
            }
        }

        currentRecordChannelName.text = record.channel?.name
        currentRecordProgrammName.text = record.name
        currentRecordProgrammTime.text = DateFormatUtils.formProgrammeTimeString(requireView().context, record.start, record.stop)
        currentRecordProgrammPlayedDate.text = DateFormatUtils.formPlayedNpvrDateString(requireView().context, record.start)
        // The description fields exist only when initMediaControl found a description container.
        // Otherwise these updates are skipped.
        descriptionControlProgrammeName?.text = record.name
        descriptionControlProgrammeTime?.text = DateFormatUtils.formProgrammeTimeString(requireView().context, record.start, record.stop)
    }

    private fun setUpRecordsRecycle() {
        // The adapter asks isRecordSelectedLambda to highlight rows, reports clicks to
        // recordRecycleItemClick, and calls needNextPage with a position so that more pages can be
        // requested.
        recordsAdapter = MobileLibraryPlayerRecordsAdapter(
            LibraryUiUtils(),
            isRecordSelectedLambda,
            recordRecycleItemClick,
            needNextPage
        )
        recordsAdapter?.initData(viewFabric.mobBaseViewPainter)
        recordsRecyclerView =
            requireView().findViewById(R.id.mobile_library_player_records_recycle)
        recordsRecyclerView.layoutManager = LinearLayoutManager(activity?.baseContext, RecyclerView.VERTICAL, false)
        recordsRecyclerView.adapter = recordsAdapter
        // Pagination starts only when there is no records LiveData, or its value is unset or empty
        // (the check passes for null and for an empty list). This avoids restarting paging when
        // the view is recreated over loaded data.
        if (viewModel.linkRecordsLiveData() == null || viewModel.linkRecordsLiveData()!!.value?.isEmpty() != false) {
            viewModel.initPagination()
        }

        // Keeps the paged records live data active
        viewModel.linkRecordsLiveData()?.observe(viewLifecycleOwner, Observer { })

        // Each emission refreshes the list with READY records only.
        viewModel.linkNonRecordsLiveData()?.observe(viewLifecycleOwner, object : Observer<List<LibraryRecord>> {
            override fun onChanged(newRecordList: List<LibraryRecord>) {
                // When paged records are already loaded but the adapter is still empty (for
                // example on a recreated view), it shows the READY entries of the paged list
                // instead of the emitted list and scrolls to the last selection. For example, 3
                // paged records with 2 READY submit those 2.
                if (viewModel.linkRecordsLiveData()?.value?.isNotEmpty() == true && recordsAdapter != null && recordsAdapter!!.itemCount == 0) {
                    var selectedInList = viewModel.linkRecordsLiveData()?.value!!.filter { record ->
                        record.status == LibraryRecordStatus.READY
                    }
                    recordsAdapter?.submit(selectedInList)
                    val selectedPosition = selectedInList.indexOfFirst { record ->
                        viewModel.getModel().lastSelectedRecord?.id == record.id
                    }
                    // indexOfFirst gives -1 when the last selection is not among the READY
                    // records; in that case no scroll happens.
                    if (selectedPosition != -1) recordsRecyclerView.scrollToPosition(selectedPosition)
                    return
                }
                var selectedInList = newRecordList.filter { record ->
                    record.status == LibraryRecordStatus.READY
                }
                recordsAdapter?.submit(selectedInList)
            }
        })
    }

    /**
     * Clears the highlight on the previous row, which works only if that row is currently
     * attached, and highlights the clicked row. It then reads the record at the clicked holder's
     * adapter position.
     */
    private val recordRecycleItemClick = View.OnClickListener {
        val previousItemView = viewModel.getModel().lastSelectedRecord?.let {
            getViewHolderForItem(it)
        }
        previousItemView?.view?.isSelected = false
        previousItemView?.statusImage?.visibility = View.GONE

        val selectedHolder = recordsRecyclerView.findContainingViewHolder(it) as? MobileLibraryPlayerRecordHolder
        selectedHolder?.view?.isSelected = true
        selectedHolder?.statusImage?.visibility = View.VISIBLE

        val selectedRecord = recordsAdapter?.getCurrentList()?.getOrNull(selectedHolder?.getAdapterPosition() ?: -1)

        // Track choices and drawer settings are reset so the new record starts with default audio,
        // subtitles and settings.
        mediaFragment?.clearTrackSelectionValues()
        mediaControlDrawer?.setDefaultValuesForSettings()

        // The selection is stored before the load, so isRecordSelectedLambda and next or previous
        // see the new record.
        viewModel.setLastSelectedRecord(selectedRecord)

        selectedRecord?.let {
            loadRecordUrlWithInfoRefresh(it)
        }
    }

    private fun scrollToSelectRecordUps() {
    }

    private fun setUpCurrentRecordUnselected(previousHolder: MobileLibraryPlayerRecordHolder?) {
        previousHolder?.view?.isSelected = false
        previousHolder?.statusImage?.visibility = View.GONE
    }

    /**
     * If the new row is not attached, its holder is null, so there is no highlight or scroll, but
     * the record is still stored and loaded.
     */
    private fun setUpNewRecordSelected(newRecord: LibraryRecord?, newPosition: Int) {
        val selectedHolder = recordsRecyclerView.findViewHolderForAdapterPosition(newPosition) as? MobileLibraryPlayerRecordHolder
        selectedHolder?.view?.isSelected = true
        selectedHolder?.statusImage?.visibility = View.VISIBLE
        selectedHolder?.let {
            recordsRecyclerView.scrollToPosition(it.getAdapterPosition())
        }
        viewModel.setLastSelectedRecord(newRecord)
        newRecord?.let {
            loadRecordUrlWithInfoRefresh(it)
        }
    }

    /**
     * The adapter passes its highest position. At the last adapter row it calls loadAround on the
     * last loaded item so the paged list fetches the next page. Otherwise it calls loadAround at
     * that position. For example, with 20 items, position 19 calls loadAround(loadedCount - 1).
     */
    private val needNextPage: (Int) -> Unit = { maxPosition: Int ->
        var isNeedNextPage = maxPosition

        var pagedList = viewModel.linkRecordsLiveData()?.value
        if (recordsAdapter!!.itemCount - 1 == maxPosition) {
            pagedList?.loadAround(pagedList.loadedCount - 1)
        } else {
            pagedList?.loadAround(isNeedNextPage)
        }
    }

    /**
     * Matches by id, so a row stays highlighted even when the list holds a different object for
     * the same record.
     */
    private val isRecordSelectedLambda = { record: LibraryRecord ->
        record.id == (viewModel.getModel().lastSelectedRecord?.id)
    }
    /**
     * Routes the drawer's controls to this fragment. Channel up and down behave like next and
     * previous, and the volume callbacks change both the drawer icon and the player.
     */
    private val controlEventListener: MobileMediaControlDrawer.ControlEventListener =
        object :
            MobileMediaControlDrawer.ControlEventListener {
            override fun onNext() {
                playNext()
            }

            override fun onPrevious() {
                playPrevious()
            }

            override fun onUserSeekNavigationFinished(progress: Long) {
                // The drawer reports the seek target as a Long, which is narrowed to Int for the
                // controller.
                mediaFragment?.controller?.seekToPosition(progress.toInt())
            }

            override fun onPlayPause(isOnPlayClick: Boolean) {
                SPlog.d("StbCatchUpPlayerFr", "onPlayPause $isOnPlayClick\n${mediaFragment?.controller}")
                if (isOnPlayClick) {
                    mediaFragment?.controller?.continuePlaying()
                } else {
                    mediaFragment?.controller?.pausePlaying()
                }
            }

            override fun onFullScreen() {
                drawFullScreenWithDeviceSizeCheck()
            }

            override fun onSmallScreen() {
                drawSmallScreenWithDeviceSizeCheck()
            }

            override fun onChannelUp() {
                playNext()
            }

            override fun onChannelDown() {
                playPrevious()
            }

            override fun onAudioTrackSelected(track: Track?) {
                mediaFragment?.controller?.selectAudioTrack(track)
            }

            override fun onSubtitlesTrackSelected(track: Track?) {
                mediaFragment?.controller?.selectSubtitlesTrack(track)
            }

            override fun onVolumeEnable() {
                mediaControlDrawer?.changeSoundMode(true)
                mediaFragment?.controller?.unMute()
            }

            override fun onVolumeDisable() {
                mediaControlDrawer?.changeSoundMode(false)
                mediaFragment?.controller?.mute()
            }

            // Enabled when the current record's row is attached and not first. For example,
            // position 3 checks 2 >= 0, which is true. The -10 fallback makes a missing row or
            // selection give false.
            override fun isPrevEnabled() = (viewModel.getModel().lastSelectedRecord
                ?.let { getViewHolderForItem(it) }?.getAdapterPosition()?.minus(
                1
            ) ?: -10) >= 0

            // Enabled when the next index is still inside the adapter. For example, with 5 items,
            // position 3 checks 4 <= 4, which is true, while position 4 checks 5 <= 4, which is
            // false. A missing holder gives false.
            override fun isNextEnabled() =
                (viewModel.getModel().lastSelectedRecord?.let { getViewHolderForItem(it) }
                    ?.getAdapterPosition()?.plus(1)
                    ?.let { it <= recordsAdapter!!.itemCount - 1 }) == true


        }

    /**
     * Finds the record's index by id in the adapter's current list (-1 when absent or with no
     * adapter). It returns a holder only for a row currently laid out, so next, previous and the
     * highlight logic depend on the row being attached.
     */
    private fun getViewHolderForItem(record: LibraryRecord): MobileLibraryPlayerRecordHolder? {
        var position = recordsAdapter?.getCurrentList()?.indexOfFirst { recordItem ->
            record.id == recordItem.id
        } ?: -1

        return recordsRecyclerView.findViewHolderForAdapterPosition(position) as? MobileLibraryPlayerRecordHolder
    }

    private fun initMediaControl(view: View) {
        // The drawer reads the playback condition live from the media fragment's controller each
        // time it asks, rather than from a stored snapshot.
        mediaControlDrawer = MobileMediaControlDrawer(smallMediaContainer!!, object : MediaDataHolder {
            override fun getCurrentMediaCondition() = mediaFragment?.controller?.getCurrentMediaCondition()
        })

        smallMediaContainer?.addView(mediaControlDrawer?.controllerFrame)
        mediaControlDrawer?.controlEventListener = controlEventListener

        // Touches on the player view go to the drawer's gesture detector. The touch counts as
        // unhandled when there is no detector.
        mediaFragment?.view?.setOnTouchListener { v, event ->
            return@setOnTouchListener mediaControlDrawer?.gestureDetector?.onTouchEvent(event) ?: false
        }

        var descriptionView = mediaControlDrawer?.descriptionContainer
        if (descriptionView != null) {
            // Inflated with attachToRoot false and then added explicitly, which keeps the
            // container's layout params on the new view.
            val controlInfoView: View =
                LayoutInflater.from(view.context).inflate(
                    R.layout.mobile_library_player_control_info,
                    descriptionView,
                    false
                )
            descriptionView.addView(controlInfoView)

            descriptionControlProgrammeName =
                controlInfoView.findViewById(R.id.mobile_library_play_fragment_programme_description_control_name)

            descriptionControlProgrammeTime =
                controlInfoView.findViewById(R.id.mobile_library_play_fragment_description_control_programme_time)
        }


    }

    /**
     * Maps player states to drawer states, always passing the current track map so the track menus
     * stay in step.
     */
    private val mediaPlayerStateListener = object : MediaPlayerStateListener {
        override fun onMediaPlayerStateChange(newMediaModel: MediaModel) {
            SPlog.d("StbCatchUpPlayerFr", "onMediaPlayerStateChange" + newMediaModel.playerState.name)
            when (newMediaModel.playerState) {
                MediaModel.PlayerState.PREPEARING -> mediaControlDrawer?.changeMediaState(
                    MobileMediaControlDrawer.MediaControlsState.PREPARING,
                    newMediaModel.tracksMap
                )
                MediaModel.PlayerState.PLAYING -> {
                    mediaControlDrawer?.changeMediaState(
                        MobileMediaControlDrawer.MediaControlsState.PLAYING,
                        newMediaModel.tracksMap
                    )
                    shutter?.visibility = View.GONE
                }
                MediaModel.PlayerState.STOPPED -> {
                    shutter?.visibility = View.GONE
                    mediaControlDrawer?.changeMediaState(
                        MobileMediaControlDrawer.MediaControlsState.STOPPED,
                        newMediaModel.tracksMap
                    )
                }
                // Only ERROR shows the shutter, with the player's message or a default string.
                // ERROR and ENDED also force the controls into view so the user can act.
                MediaModel.PlayerState.ERROR -> {
                    shutter?.visibility = View.VISIBLE
                    mediaControlDrawer?.changeMediaState(
                        MobileMediaControlDrawer.MediaControlsState.ERROR,
                        newMediaModel.tracksMap
                    )
                    shutter?.text =
                        newMediaModel.errorMessage
                            ?: getString(R.string.default_video_shutter)
                    mediaControlDrawer?.showMediaControl()
                }
                MediaModel.PlayerState.ENDED -> {
                    mediaControlDrawer?.changeMediaState(
                        MobileMediaControlDrawer.MediaControlsState.ENDED,
                        newMediaModel.tracksMap
                    )
                    mediaControlDrawer?.showMediaControl()
                }
                MediaModel.PlayerState.IDLE -> mediaControlDrawer?.changeMediaState(
                    MobileMediaControlDrawer.MediaControlsState.IDLE,
                    newMediaModel.tracksMap
                )
            }
        }
    }

    /**
     * Works only when the current record's row is attached. The next row must exist in the
     * adapter, where position + 1 <= itemCount - 1.
     */
    private fun playNext() {
        var previousItemView = viewModel.getModel().lastSelectedRecord?.let {
            getViewHolderForItem(it)
        }

        val positionLastItem = previousItemView?.getAdapterPosition()

        val position = positionLastItem?.plus(1)
        position?.let {
            if (it <= recordsAdapter!!.itemCount - 1) {
                setUpCurrentRecordUnselected(previousItemView)
                setUpNewRecordSelected(recordsAdapter!!.getItem(position), position)
            }
        }
    }

    /**
     * Mirrors playNext: it needs an attached current row and an index of at least 0 after stepping
     * back.
     */
    private fun playPrevious() {
        var previousItemView = viewModel.getModel().lastSelectedRecord?.let {
            getViewHolderForItem(it)
        }
        val position = previousItemView?.getAdapterPosition()?.minus(1)
        position?.let {
            if (it >= 0) {
                setUpCurrentRecordUnselected(previousItemView)
                setUpNewRecordSelected(recordsAdapter!!.getItem(position), position)
            }
        }
    }

    /**
     * The orientation is assigned only when it differs, so an orientation request is not repeated.
     */
    private fun setFullScreenForPhone() {
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) activity?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
        drawFullScreenSize()
    }

    private fun setSmallScreenForPhone() {
        if (activity?.requestedOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) activity?.requestedOrientation =
            ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        drawSmallScreenSize()
    }

    /**
     * Player, shutter and control frame are moved in this order, so by child order the shutter and
     * controls are drawn above the video. If the player is already in the full-screen container
     * the move is skipped. The drawer mode, menu and system flags are still applied on every call.
     */
    private fun drawFullScreenSize() {
        var playerView = mediaFragment?.view
        var parentPlayerVies = playerView?.parent as? ViewGroup
        if (playerView != null && parentPlayerVies != fullScreenMediaContainer) {
            (playerView.parent as? ViewGroup)?.removeView(playerView)
            fullScreenMediaContainer?.addView(playerView)

            fullScreenMediaContainer?.visibility = View.VISIBLE
            // INVISIBLE keeps the small container's layout space while it is hidden.
            smallMediaContainer?.visibility = View.INVISIBLE

            (shutter?.parent as? ViewGroup)?.removeView(shutter)
            fullScreenMediaContainer?.addView(shutter)

            (mediaControlDrawer?.controllerFrame?.parent as? ViewGroup)?.removeView(
                mediaControlDrawer?.controllerFrame
            )
            fullScreenMediaContainer?.addView(mediaControlDrawer?.controllerFrame)
        }

        mediaControlDrawer?.changeScreenSizeMode(false)
        router?.hideNavigationMenu()
        (activity as? FullScreenSetter)?.setFullScreen()
    }

    /**
     * The same move in reverse. It applies normal-screen mode, shows the navigation menu and
     * clears the system full-screen flags.
     */
    private fun drawSmallScreenSize() {
        var playerView = mediaFragment?.view
        var parentPlayerVies = playerView?.parent as? ViewGroup
        if (playerView != null && parentPlayerVies != smallMediaContainer) {
            (playerView.parent as? ViewGroup)?.removeView(playerView)
            smallMediaContainer?.addView(playerView)

            // GONE removes the full-screen container from layout entirely while the small player
            // is shown.
            fullScreenMediaContainer?.visibility = View.GONE
            smallMediaContainer?.visibility = View.VISIBLE

            (shutter?.parent as? ViewGroup)?.removeView(shutter)
            smallMediaContainer?.addView(shutter)

            (mediaControlDrawer?.controllerFrame?.parent as? ViewGroup)?.removeView(
                mediaControlDrawer?.controllerFrame
            )
            smallMediaContainer?.addView(mediaControlDrawer?.controllerFrame)
        }
        mediaControlDrawer?.changeScreenSizeMode(true)
        router?.showNavigationMenu()
        (activity as? FullScreenSetter)?.clearFullScreen()
    }

    /**
     * Phones narrower than 600dp also force portrait when shrinking and landscape when enlarging.
     * Larger devices only move views.
     */
    private fun drawSmallScreenWithDeviceSizeCheck() {
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) setSmallScreenForPhone()
        else drawSmallScreenSize()
    }

    private fun drawFullScreenWithDeviceSizeCheck() {
        if (resources.getBoolean(R.bool.is_phone_less_then_600dp)) setFullScreenForPhone()
        else drawFullScreenSize()
    }

    /**
     * Consumes every BACK event, both down and up, so the default back handling never runs, and
     * acts only on ACTION_UP.
     */
    private val onHandlerKeyListener = object :
        HandlerKeyByConstraintLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            var eventHasProcessed = false
            if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                eventHasProcessed = true
                if (event.action == KeyEvent.ACTION_UP) {
                    val resBollIsPhoneLess600dp =
                        resources.getBoolean(R.bool.is_phone_less_then_600dp)

                    var mediaControlDrawerCheckNormalScreen: Boolean =
                        (mediaControlDrawer?.getMediaControlDrawerState()?.isNormalScreen() == true)

                    // Leaves the player only from the normal-size player: on a phone it must also
                    // be in portrait, on a tablet the size check alone decides. Otherwise back
                    // shrinks the player. For example, a phone in landscape full screen returns to
                    // the portrait small player.
                    if (
                        (resBollIsPhoneLess600dp
                                && mediaControlDrawerCheckNormalScreen
                                && activity?.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                        || (!resBollIsPhoneLess600dp && mediaControlDrawerCheckNormalScreen)
                    ) {
                        onBackPressUp()
                    } else {
                        drawSmallScreenWithDeviceSizeCheck()
                    }
                }
            }
            return eventHasProcessed
        }
    }
}
