/*
 * Keeps the state of a set-top-box TV player screen that extends StbBaseMvvmFragment with
 * TvLiveViewModel as its view model. It holds the player holder and its control views, labels for
 * the current channel and programme, a single-row catch-up programme list with its adapter, back
 * and feature buttons, quick channel number entry, a paged channel list with its observer, and the
 * callbacks for a PIN code dialog. Most members are lateinit, so each must be assigned before it
 * is first read, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player

import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.TV_GROUP
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.Utils
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.GlobalTimer
import com.tordanor.android.base_ui.checkOKBtn
import com.tordanor.android.base_ui.common.OutSideEventManager
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.di.AppTordanor
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.media.MediaControlDrawer.MediaControlFeatureMode
import com.tordanor.android.base_ui.media.TVMediaServant
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.TvModel.GlobalTvModelState
import com.tordanor.android.tv_core.TvModel.PlayerModState
import com.tordanor.android.tv_core.TvModel.PlayerModState.LIVE
import com.tordanor.android.tv_core.TvModel.PlayerModState.LIVE_REWIND
import com.tordanor.android.tv_core.TvModel.PlayerModState.SMART_CATCH_UP_LIST
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.mobile.EmptyTvMediaUrl
import com.tordanor.android.tv_ui.presentation.stb.TvLiveViewModel
import com.tordanor.android.tv_ui.presentation.stb.buildHorizontalGridFragment
import com.tordanor.android.tv_ui.presentation.stb.di.StbLiveFragmentSubComponent
import com.tordanor.android.tv_ui.presentation.stb.tv_list.PinCodeDialog
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbCatchupPlayerSingleRowLayout
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbCatchupProgrammePresenterForPlayer
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbSmartCatchUpProgrammsAdapter
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl
import com.tordanor.android.tv_ui.presenter.di.LIveSubComponent
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import javax.inject.Inject
import kotlinx.coroutines.cancelChildren

@Suppress("NAME_SHADOWING")
class StbTvPlayerFragment : StbBaseMvvmFragment<TvLiveViewModel>() {

    @Inject
    lateinit var globalTimer: GlobalTimer

    /**
     * The TVMediaServant given to the drawer forwards every call here. While this is null, both
     * condition getters return null and updateInfoIfNeeded does nothing. It is set to null each
     * time a single-channel result arrives.
     */
    private var mediaTvHolder: TVMediaServant? = null
    /**
     * Nullable, but it is dereferenced with !! when the drawer is built, so the layout must
     * contain stb_tv_player_control_container.
     */
    private var controlContainer: ViewGroup? = null
    private lateinit var shutter: AppCompatTextView
    private var infoCurrentProgrammeTv: TextView? = null
    private var infoChannelNameTv: TextView? = null
    private var infoCurrentProgrammeDescTv: TextView? = null
    private var infoChannelLogo: ImageView? = null
    private lateinit var handlerKeyLayout: HandlerKeyFrameLayout
    /**
     * Nullable, and every use is a safe call. With no adapter, mode changes skip the scroll step
     * and the catch-up search does nothing.
     */
    private var catchupProgrammeAdapter: StbSmartCatchUpProgrammsAdapter? = null
    private var catchupProgrammeGrid: StbCatchupPlayerSingleRowLayout? = null

    private var bckBtn: TextView? = null
    private var nPvrBtn: TextView? = null
    private var smartCatchUpBtn: TextView? = null

    private lateinit var notificationView: ViewGroup

    /**
     * Filled from string resources in onViewCreated, so they are null before that point.
     */
    private var noProgrammeDataText: String? = null
    private var noProgrammeDescriptionText: String? = null

    /**
     * Its length decides which slot the next digit or a back press affects. For example, "12"
     * followed by 5 becomes "125", shown in the third slot.
     */
    private var quickChannelNumber = ""

    /**
     * Only one countdown is pending at a time, because each new digit cancels the old timer before
     * replacing it, so the number is sent only once typing pauses.
     */
    private var timer: CountDownTimer? = null

    /**
     * Placeholder drawn for locked channels without PIN access; setChannelInfo force-unwraps it in
     * that case, so it must be set beforehand.
     */
    private var imageNoLogoRedId: Int? = null

    private lateinit var multipleTransformation: MultiTransformation<Bitmap>

    private lateinit var painter: ViewsFabric.BaseStbViewPainter

    private lateinit var quickChannelSelectionNum1: TextView
    private lateinit var quickChannelSelectionNum2: TextView
    private lateinit var quickChannelSelectionNum3: TextView
    private lateinit var quickChannelSelectionNum4: TextView

    /**
     * Set back to false every time the view is created, set to true as the last step of onStop,
     * and read by onResume to choose between reloading the channel URL and continuing playback.
     */
    private var onStopped: Boolean = false

    /**
     * Built in onViewCreated; used from router callbacks and on every mode change.
     */
    private lateinit var mediaControlDrawer: MediaControlDrawer
    /**
     * Taken from childFragmentManager by id; the cast throws if that fragment is absent or of
     * another type.
     */
    private lateinit var mediaFragment: StbMediaFragment

    /**
     * Reused across switches: it is shown for locked channels and dismissed on every move and on
     * every unlocked switch.
     */
    private lateinit var pinCodeDialog: PinCodeDialog

    /**
     * Latest paged channel list from mainChannelsPagingObserver. It is null until the first
     * emission, and refreshControlsVisibility treats null and empty the same way.
     */
    private var pagingList: PagedList<ChannelItem>? = null

    /**
     * Anchor for seeking: onUserSeekNavigationFinished adds the seek progress to this programme's
     * startMillis, or to 0 when it is null.
     */
    private var currentPaintedProgramm: BaseEpgProgramme? = null
    /**
     * Kept so that leaving live rewind with Back can give focus back to this button while the
     * controls are visible.
     */
    private var rewindBtn: TextView? = null

    private val delayForInputNum = 2000L
    private val delayForNotification = 2000L
    private val tickStepForChannelInput: Long = 100
    private val notificationRunnable: () -> Unit = {
        notificationView.visibility = View.GONE
    }

    /**
     * Every new list replaces pagingList before initData runs, so changeChannel works against the
     * fresh list. Without a selected channel in the model, only initData runs.
     */
    private var mainChannelsPagingObserver: Observer<PagedList<ChannelItem>> =
        Observer { list ->
            pagingList = list
            initData()
            viewModel.model.selectedChannelItem?.let {
                changeChannel(it)
            }
        }

    /**
     * Every override has an empty body, so change, insert and remove notifications on the list
     * trigger nothing here.
     */
    private val pagingListCallback = object : PagedList.Callback() {
        override fun onChanged(position: Int, count: Int) {
        }

        override fun onInserted(position: Int, count: Int) {
        }

        override fun onRemoved(position: Int, count: Int) {
        }
    }
    /**
     * Wraps the boundary handlers as function values, so one instance can be passed wherever a
     * lambda is expected.
     */
    private val onBoundaryLambda = { item: ChannelItem -> onBoundaryCallbAck(item) }
    private val onBoundaryZeroLambda = { onBoundaryCallbackZeroItems() }

    /**
     * Resolves the current channel from the paged list, or defers through
     * postDelayFuncForControlContainer while the needed item is not there yet. Example with size
     * 10: position 12 loads around index 9 and defers; position 4 with an unloaded slot calls
     * loadAround(4) and defers; a loaded position 4 is selected and shown.
     */
    private val refreshControlsVisibility = Runnable {
        // With no list, or an empty one, there is nothing to pick from yet, so the work is
        // deferred.
        if (pagingList.isNullOrEmpty()) {
            postDelayFuncForControlContainer()
        } else {
            val channelItem: ChannelItem? = viewModel.model.currentSelectedChannel
            // Selection only happens when no channel is current; otherwise the runnable does
            // nothing.
            if (channelItem == null) {
                val selectedChannelItem = viewModel.model.selectedChannelItem
                initData()
                selectedChannelItem?.let {
                    changeChannel(it)
                }

                val position = viewModel.model.position
                val selectedItem: ChannelItem? =
                    if (position >= 0 && position < pagingList!!.size) pagingList!![position] else null
                // An out-of-range position asks the list to load near its end, hoping the range
                // grows before the deferred retry.
                if (selectedItem == null && (position >= pagingList!!.size || position < 0)) {
                    pagingList!!.loadAround(pagingList!!.lastIndex)
                    postDelayFuncForControlContainer()
                } else {
                    // In range but null means a placeholder, so a load is requested exactly at
                    // that position before retrying.
                    if (selectedItem == null) {
                        pagingList!!.loadAround(position)
                        postDelayFuncForControlContainer()
                    } else {
                        // Once the item exists, it becomes the model's selection, and then channel
                        // info and programme times are pushed to the controls.
                        viewModel.setSelectedChannel(selectedItem)
                        viewModel.model.selectedChannelItem?.let {
                            setChannelInfo(it)
                        }

                        setCurrentProgrammeTimeToMediaControl(viewModel.model)
                    }
                }
            }
        }
    }

    /**
     * Returning false lets a key continue to other handlers, and true consumes it. The checks run
     * in a fixed order, so earlier branches take precedence over later ones.
     */
    private var tvKeyListener = object :
        HandlerKeyFrameLayout.OnDispatchKeyListener {
        override fun onDispatchKey(event: KeyEvent): Boolean {
            // Volume keys are never handled here, so system volume keeps working.
            if (KeyEvent.KEYCODE_VOLUME_UP == event.keyCode
                || KeyEvent.KEYCODE_VOLUME_DOWN == event.keyCode
                || KeyEvent.KEYCODE_VOLUME_MUTE == event.keyCode
            ) {
                return false
            }

            // The TV key is consumed on both down and up but acts only on up, so a single press
            // switches to live once.
            if (KeyEvent.KEYCODE_TV == event.keyCode) {
                if (event.action == KeyEvent.ACTION_UP) {
                    moveToLiveTV()
                }
                return true
            }

            // The visibility is captured before any branch below can open the controls.
            val isMediaControlVisibility: Boolean =
                mediaControlDrawer.mediaControlDrawerState.isControlVisibility
            // In the smart catch-up list, media-previous steps back to the previous catch-up
            // playback.
            if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.SMART_CATCH_UP_LIST &&
                event.keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS
            ) {
                if (event.action == KeyEvent.ACTION_UP) {
                    moveToPreviousCatchupPlaying()
                }
                return true
            }

            // Outside live rewind, pressing rewind enters rewind mode on key down when the button
            // is available. The event is not consumed and keeps flowing through the checks below.
            if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState !is TvModel.PlayerModState.LIVE_REWIND) {
                if (event.keyCode == KeyEvent.KEYCODE_MEDIA_REWIND && isLiveRewindBtnAvailable()) {
                    when (event.action) {
                        KeyEvent.ACTION_DOWN -> viewModel.selectRewindMode()
                    }
                }
            }

            // When the screen was reached from EPG, Back first marks the return as EPG-driven and
            // then calls onBack.
            if (event.keyCode == KeyEvent.KEYCODE_BACK && router?.getPreviousNavItem() == NavigationItems.EPG) {
                if (event.action == KeyEvent.ACTION_UP) {
                    viewModel.setBackByEpgButton(true)
                    onBack()
                }
                return true
            }

            // The drawer's own listener sees the key before channel switching and digit input. If
            // it consumes the key, nothing below runs.
            if (mediaControlDrawer.defaultParentDispatchKeyListener.onDispatchKey(event)) return true
            // While the pin dialog is open, keys are left for the dialog.
            if (pinCodeDialog.isShowing) {
                return false
            }

            // Channel up/down, quick number entry and OK handling apply only in LIVE mode.
            if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE) {
                val keycode: Int = event.keyCode
                // Up and down consume key down and act on key up, and only while the drawer allows
                // up/down presses.
                if (keycode == KeyEvent.KEYCODE_DPAD_UP && mediaControlDrawer.isUpDownCanBePressed()) {
                    if (event.action == KeyEvent.ACTION_DOWN) return true
                    moveChannelUp()
                }
                if (keycode == KeyEvent.KEYCODE_DPAD_DOWN && mediaControlDrawer.isUpDownCanBePressed()) {
                    if (event.action == KeyEvent.ACTION_DOWN) return true
                    moveChannelDown()
                }

                // Digit keys and DEL build a channel number. They show the quick-selection
                // container and the controls, then append the digit, or remove the last one for
                // DEL.
                if (keycode == KeyEvent.KEYCODE_0 || keycode == KeyEvent.KEYCODE_1 || keycode == KeyEvent.KEYCODE_2 || keycode == KeyEvent.KEYCODE_3 || keycode == KeyEvent.KEYCODE_4 || keycode == KeyEvent.KEYCODE_5 || keycode == KeyEvent.KEYCODE_6 || keycode == KeyEvent.KEYCODE_7 || keycode == KeyEvent.KEYCODE_8 || keycode == KeyEvent.KEYCODE_9 || keycode == KeyEvent.KEYCODE_DEL) {
                    if (!pinCodeDialog.isShowing) {
                        if (event.action == KeyEvent.ACTION_DOWN) return true
                        mediaControlDrawer.quickChannelSelectionContainer.visibility = View.VISIBLE
                        mediaControlDrawer.showMediaControl()
                        when (keycode) {
                            KeyEvent.KEYCODE_0 -> quickNumActionPlus(0)
                            KeyEvent.KEYCODE_1 -> quickNumActionPlus(1)
                            KeyEvent.KEYCODE_2 -> quickNumActionPlus(2)
                            KeyEvent.KEYCODE_3 -> quickNumActionPlus(3)
                            KeyEvent.KEYCODE_4 -> quickNumActionPlus(4)
                            KeyEvent.KEYCODE_5 -> quickNumActionPlus(5)
                            KeyEvent.KEYCODE_6 -> quickNumActionPlus(6)
                            KeyEvent.KEYCODE_7 -> quickNumActionPlus(7)
                            KeyEvent.KEYCODE_8 -> quickNumActionPlus(8)
                            KeyEvent.KEYCODE_9 -> quickNumActionPlus(9)
                            KeyEvent.KEYCODE_DEL -> quickNumActionBack()
                        }
                        return true
                    }
                }

                // OK opens hidden controls. When the controls are already visible, OK is not
                // handled in this branch.
                if (checkOKBtn(keycode) && !mediaControlDrawer.mediaControlDrawerState.isControlVisibility) {
                    if (event.action == KeyEvent.ACTION_DOWN) return true
                    if (!mediaControlDrawer.mediaControlDrawerState.isControlVisibility) {
                        mediaControlDrawer.showMediaControl()
                        return true
                    }
                }
            } else {
                // Outside LIVE mode, OK also only opens hidden controls and is consumed either
                // way.
                if (checkOKBtn(event.keyCode) && !isMediaControlVisibility) {
                    if (event.action == KeyEvent.ACTION_DOWN) return true

                    if (!mediaControlDrawer.mediaControlDrawerState.isControlVisibility) {
                        mediaControlDrawer.showMediaControl()
                    }
                    return true
                }

                // Any other key wakes hidden controls, and the keycode is passed along.
                if (!mediaControlDrawer.mediaControlDrawerState.isControlVisibility) {
                    mediaControlDrawer.showMediaControl(event.keyCode)
                }

                // Back returns to live from the smart catch-up list and from live rewind. In any
                // other mode it disables the rewind stream and is not consumed.
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.SMART_CATCH_UP_LIST) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            moveToLiveTV()
                        }
                        return true
                    }

                    // After returning to live from rewind, focus goes back to the rewind button if
                    // the controls are showing.
                    if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE_REWIND) {
                        if (event.action == KeyEvent.ACTION_UP) {
                            moveToLiveTV()
                            if (mediaControlDrawer.currentState.isControlVisibility) {
                                rewindBtn?.requestFocus()
                            }
                        }
                        return true
                    } else {
                        viewModel.disableRewindStream()
                    }
                }
            }
            return false
        }
    }

    /**
     * Receives actions from the on-screen media controls. Channel up/down work only in LIVE mode.
     */
    private val controlEventListener =
        object : MediaControlDrawer.ControlEventListener {
            override fun onChannelUp() {
                if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE) {
                    moveChannelUp()
                }
            }

            override fun onChannelDown() {
                if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE) {
                    moveChannelDown()
                }
            }

            // Previous opens smart catch-up mode unless that list is already active, and only when
            // its button is available.
            override fun onPrevious() {
                if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.SMART_CATCH_UP_LIST) {
                    return
                }

                if (isSmartCathupsBtnAvailable()) {
                    viewModel.selectSmartCatchUpMode()
                }
            }

            override fun onNext() {
            }

            override fun onPlayPause(isOnPlayClick: Boolean) {
            }

            // Progress is an offset from the start of the painted programme. Example: a start of S
            // and progress 600000 target S+600000; if that is at least 30000 ms before now,
            // rewindTo runs, otherwise the rewind stream is dropped and the live URL is reloaded.
            // currentProgram is only logged.
            override fun onUserSeekNavigationFinished(progress: Long) {
                val currentProgram = findCurrentEpgProgramme(viewModel.model)
                SPlog.d(
                    "StbTVPlayerFr",
                    "onUserSeekNavigationFinished progress =$progress\n(currentProgram?.startMillis ?: 0L =${currentProgram?.startMillis ?: 0L}\n" +
                            "currentPaintedProgramm?.startMillis ?: 0L = ${currentPaintedProgramm?.startMillis ?: 0L}"
                )

                var timeForRewind: Long = progress
                timeForRewind += currentPaintedProgramm?.startMillis ?: 0L
                val delta = System.currentTimeMillis() - timeForRewind

                if (delta >= 30000) {
                    viewModel.rewindTo(timeForRewind)
                } else {
                    viewModel.disableRewindStream()
                    viewModel.loadTVChannelUrl()
                }
            }

            // When the rewind progress fills up, playback has caught up, so it switches to live.
            override fun onShowingLRewindTimeProgressIsFull() {
                moveToLiveTV()
            }

            override fun onAudioTrackSelected(track: Track?) {
                mediaFragment.controller.selectAudioTrack(track)
            }

            override fun onSubtitlesTrackSelected(track: Track?) {
                mediaFragment.controller.selectSubtitlesTrack(track)
            }
        }

    /**
     * Maps each MediaModel player state onto a drawer state and onto the shutter view, always
     * passing the current tracks map.
     */
    private val mediaPlayerStateListener =
        object : MediaPlayerStateListener {
            override fun onMediaPlayerStateChange(newMediaModel: MediaModel) {
                SPlog.d(
                    "StbTVPlayerFr",
                    "onMediaPlayerStateChange " + newMediaModel.playerState.name + " message " + newMediaModel.errorMessage
                )
                when (newMediaModel.playerState) {
                    // An idle player in LIVE mode restarts through the controller, but only when
                    // isNotLocked() holds.
                    MediaModel.PlayerState.IDLE -> {
                        val isLiveState =
                            (viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE
                        if (isLiveState && isNotLocked()) {
                            mediaFragment.controller.startRestarter()
                        }
                        mediaControlDrawer.changeMediaState(
                            MediaControlDrawer.MediaControlsState.IDLE, newMediaModel.tracksMap
                        )
                    }
                    MediaModel.PlayerState.PREPEARING -> {
                        mediaControlDrawer.changeMediaState(
                            MediaControlDrawer.MediaControlsState.PREPARING, newMediaModel.tracksMap
                        )
                    }
                    // The !! requires selectedChannelItem to be set whenever
                    // currentSelectedChannel is non-null.
                    MediaModel.PlayerState.PLAYING -> {
                        mediaControlDrawer.changeMediaState(
                            MediaControlDrawer.MediaControlsState.PLAYING, newMediaModel.tracksMap
                        )
                        if (viewModel.model.currentSelectedChannel != null) {
                            setupChannelInternalNavigationBlock(viewModel.model.selectedChannelItem!!)
                        }
                        shutter.visibility = View.GONE
                    }
                    // Stopping hides the shutter. A restart is only considered for channels that
                    // pass the lock condition below.
                    MediaModel.PlayerState.STOPPED -> {
                        shutter.visibility = View.GONE
                        mediaControlDrawer.changeMediaState(
                            MediaControlDrawer.MediaControlsState.STOPPED, newMediaModel.tracksMap
                        )

                        // Restart only for an unlocked channel or a locked one passing the pin check
                        if (viewModel.model.currentSelectedChannel?.channel?.locked == true && featureChecker!!.isLockedChannelEnableWithThisPin(null)
                            || viewModel.model.currentSelectedChannel?.channel?.locked == false
                        ) {
                            val isLiveState =
                                (viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE
                            if (isLiveState && isNotLocked()) {
                                mediaFragment.controller.startRestarter()
                            }
                        }
                    }
                    // An explicit error message is always shown on the shutter. Without one, live
                    // rewind shows a message naming the channel (or an empty name), and other
                    // modes reset the default text but keep the shutter hidden.
                    MediaModel.PlayerState.ERROR -> {
                        if (newMediaModel.errorMessage != null) {
                            shutter.visibility = View.VISIBLE
                            shutter.text = newMediaModel.errorMessage
                        } else {
                            if ((viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE_REWIND) {
                                val msg = getString(
                                    R.string.live_rewind_error,
                                    viewModel.model.currentSelectedChannel?.channel?.name ?: ""
                                )
                                shutter.text = msg
                                shutter.visibility = View.VISIBLE
                            } else {
                                shutter.text = getString(R.string.default_video_shutter)
                                shutter.visibility = View.GONE
                            }
                        }

                        val isLiveState =
                            (viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE
                        if (isLiveState && isNotLocked()) {
                            mediaFragment.controller.startRestarter()
                        }
                        mediaControlDrawer.changeMediaState(
                            MediaControlDrawer.MediaControlsState.ERROR, newMediaModel.tracksMap
                        )
                    }
                    // An ended stream hides the shutter and, in LIVE mode when isNotLocked()
                    // holds, restarts.
                    MediaModel.PlayerState.ENDED -> {
                        shutter.visibility = View.GONE
                        mediaControlDrawer.changeMediaState(
                            MediaControlDrawer.MediaControlsState.ENDED, newMediaModel.tracksMap
                        )

                        val isLiveState =
                            (viewModel.model.globalTvState as? TvModel.GlobalTvModelState.PLAYER)?.playerModState is TvModel.PlayerModState.LIVE
                        if (isLiveState && isNotLocked()) {
                            mediaFragment.controller.startRestarter()
                        }
                    }
                }
            }
        }

    // pin code dialog actions
    private var successPinCodeAction: () -> Unit = {
        submitLockedAction()
    }

    /**
     * Validates an entered PIN through featureChecker, which must be non-null when the dialog
     * calls this.
     */
    private var checkPinCodeAction: (String) -> Boolean = { pinCode ->
        featureChecker!!.isLockedChannelEnableWithThisPin(pinCode)
    }

    private var cancelPinCodeAction: () -> Unit = {
        cancelLockedAction()
    }

    /**
     * Up and down keys in the pin dialog switch channels the same way the D-pad does in live mode.
     */
    private var upKeyAction: () -> Unit = {
        moveChannelUp()
    }

    private var downKeyAction: () -> Unit = {
        moveChannelDown()
    }

    /**
     * Maps navigation event codes to destinations. EPG and movie screens open only when the
     * feature checker enables them, unknown codes are ignored, and a null router does nothing.
     */
    private var navigationEvent: (Int) -> Unit = { eventCode ->
        when (eventCode) {
            136 -> {
                router?.moveTo(NavigationItems.ACCOUNT_INFO, false)
            }
            134 -> {
                router?.showWifiSettings()
            }
            132 -> {
                if (featureChecker?.isEpgEnable() == true) {
                    router?.moveTo(NavigationItems.EPG, false)
                }
            }
            131 -> {
                if (featureChecker?.isVodEnable() == true) {
                    router?.moveTo(NavigationItems.MOVIE_MAIN, false)
                }
            }
        }
    }

    /**
     * True only when the holder is a PlayerProgrammeViewHolder whose programme's EPG entry equals
     * the model's current EPG programme. A null programme or a different holder type gives false.
     */
    private var checkIsProgrammSelected: (Presenter.ViewHolder?) -> Boolean = { holder ->
        val currentTime: Long = System.currentTimeMillis()
        val programmHolder =
            (holder as? StbCatchupProgrammePresenterForPlayer.PlayerProgrammeViewHolder)
        val currentProgramm: SmartCatchUpProgrammeItem? = programmHolder?.currentProgramm

        if (currentProgramm?.epgProgramme != null) {
            val currentEpgProgramme = viewModel.model.currentEpgProgramme
            Log.d("Live", "isNowProgramme $currentEpgProgramme ${currentProgramm.epgProgramme?.equals(currentEpgProgramme)} ")
            currentProgramm.epgProgramme?.equals(currentEpgProgramme) ?: false
        } else {
            false
        }
    }

    /**
     * Opens the catch-up player for a clicked programme. The item must be a
     * SmartCatchUpProgrammeItem, because the cast throws for any other type.
     */
    private val catchUpItemViewClickedListener: BaseOnItemViewClickedListener<Any> = object : BaseOnItemViewClickedListener<Any> {
        override fun onItemClicked(
            itemViewHolder: Presenter.ViewHolder?,
            item: Any?,
            rowViewHolder: RowPresenter.ViewHolder?,
            row: Any?
        ) {
            item as SmartCatchUpProgrammeItem
            val catchupItem: CatchupItem? = viewModel.model.selectedChannelItem?.catchupItem
            val catchup: Catchup? = catchupItem?.catchup
            val catchupProgramme: CatchupProgramme? = item.catchupProgramme

            SPlog.d(
                "StbCatchUpPlayerFr",
                "catchUpItemViewClickedListener ${item.catchupProgramme}"
            )

            // Nothing happens unless the selected channel has a catch-up and the item carries a
            // catch-up programme.
            if (catchup != null && catchupProgramme != null) {
                // Coming from the catch-up player again, the last state entry is removed instead
                // of pushing TV_PLAYER, so repeated picks do not add another return entry.
                if (viewModel.model.previousGlobalLiveState == NavigationItems.CATCH_UP_PLAYER) {
                    viewModel.removeLastStateItemFromStack()
                } else {
                    viewModel.addPreviousGlobalLiveState(NavigationItems.TV_PLAYER)
                }
                viewModel.setSelectedCatchUpProgramme(catchup, item.date, catchupProgramme)
                router?.moveTo(NavigationItems.CATCH_UP_PLAYER, true)
            }
        }
    }

    override fun provideViewModel(): TvLiveViewModel {
        // Scoped to this fragment, so the same TvLiveViewModel instance is returned for as long as
        // the fragment's view model store lives.
        return ViewModelProvider(this, viewModelFactory).get(TvLiveViewModel::class.java)
    }

    override fun provideLayoutId() = R.layout.stb_tv_player_fragment

    override fun getFragmentNavigationItemIdentification(): NavigationItems = NavigationItems.TV_PLAYER

    override fun provideOutSideEventManager() {
        outSideEventManager = object : OutSideEventManager {
            override fun onStopLogicForExternalMoving() {
                super.onStopLogicForExternalMoving()
                viewModel.setStubStrategy()
                // Cancels every coroutine launched in the view model scope while leaving the scope
                // itself active, so the view model can launch new work later.
                viewModel.viewModelScope.coroutineContext.cancelChildren()
            }

            override fun onNavigationMenuIsHided() {
                super.onNavigationMenuIsHided()
                mediaControlDrawer.showMediaControl()
                // Controls are shown first so focus is requested on a visible control.
                mediaControlDrawer.requestFocusAfterMenu()
            }

            override fun onInFeatureStopLogic() {
                super.onInFeatureStopLogic()
                // Detaches the control listener so control events after the stop are no longer
                // delivered to this screen.
                mediaControlDrawer.controlEventListener = null
            }

            override fun getCurrentNavItemFromFragment(): NavigationItems {
                return this@StbTvPlayerFragment.getFragmentNavigationItemIdentification()
            }

            override fun getPreviousNavItemFromFeatureStack(): NavigationItems? {
                var previousItem = viewModel.model.previousGlobalLiveState

                // List and empty search states are resolved against the current category size
                when (previousItem) {
                    NavigationItems.TV_LIST -> {
                        previousItem = getPreviousItemForCatWithSizeLessAcceptableForGrid()
                    }
                    // A non-empty search string keeps TV_SEARCH as the result; only a null or
                    // empty one is re-resolved.
                    NavigationItems.TV_SEARCH -> {
                        val searchStr = viewModel.model.searchString
                        if (searchStr == null || searchStr.isEmpty()) {
                            previousItem = getPreviousItemForCatWithSizeLessAcceptableForGrid()
                        }
                    }
                    else -> {}
                }

                // The stack entry is removed only after previousGlobalLiveState has been read, and
                // each call removes one entry, so calling this twice goes back two states.
                viewModel.removeLastStateItemFromStack()

                return previousItem
            }

            override fun onResetLastSelectionLogic() {
                // Category, selected channel and saved channel id are all reset together, so a
                // later return starts without the last selection.
                viewModel.resetCategoryToDefault()
                viewModel.clearSelectedChannel()
                viewModel.saveLatestChannelId(-1)
            }

            // Key events are deliberately ignored on this screen.
            override fun onKeyEvent(event: KeyEvent, keyCode: Int) {
            }

        }
        // With no router, nothing is registered and none of these callbacks run.
        router?.setOutSideEventListener(outSideEventManager)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        (((activity?.application as AppTordanor).subComponents.tvComponent as LIveSubComponent).provideStbComponent() as StbLiveFragmentSubComponent).inject(this)
        // Injection has to come before super.onCreate so injected fields are set before the base
        // class uses them.
        super.onCreate(savedInstanceState)
    }

    /**
     * The order matters here. Model state and data sources are set up first, then views and
     * observers are wired, and only at the end is the earlier channel re-selected and played.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        noProgrammeDataText = getString(R.string.no_program_data)
        noProgrammeDescriptionText = getString(R.string.no_program_description_text)
        viewModel.setBoundaryValues(onBoundaryLambda, onBoundaryZeroLambda)
        multipleTransformation = GlideHelper.getMultipleTransforamtion(resources.getDimensionPixelSize(R.dimen.radius_card_buttons_rows_10px_10dp))

        imageNoLogoRedId = R.drawable.ic_atb_no_logo_inside_player

        onStopped = false
        painter = viewFabric.stbBaseViewPainter

        // Captured here because clearSelectedChannel further down wipes the model's selection; it
        // is restored near the end of this method.
        var lastSelectedChannel: ChannelItem? = null

        // Each entry starts in LIVE player mode with the back-by-EPG flag cleared. Only the back
        // button sets that flag to true.
        viewModel.setBackByEpgButton(false)
        viewModel.initMainData()
        viewModel.setGlobalTvState(TvModel.GlobalTvModelState.PLAYER(TvModel.PlayerModState.LIVE))

        // A latest channel means the user is returning to the player, so existing channel lists
        // may be reused. Without one, the recent channel is fetched from scratch.
        if (viewModel.model.latestTVChannel != null) {
            lastSelectedChannel = viewModel.model.selectedChannelItem
            when (router?.getPreviousNavItem()) {
                NavigationItems.TV_SEARCH -> {
                    // Reload search results only when they are missing or the paged list is detached
                    if (viewModel.linkSearchChannelPagingLiveData()?.value.isNullOrEmpty() || viewModel.linkSearchChannelPagingLiveData()?.value?.isDetached == true) {
                        viewModel.clearChannelsData(true)
                        viewModel.invalidateSearchDataSource()
                    }
                }
                // Coming back from EPG, a non-empty search string means the search source is
                // reloaded instead of the main channel source.
                NavigationItems.EPG -> {
                    if (viewModel.model.searchString.isNullOrEmpty()) {
                        viewModel.clearChannelsData(false)
                        viewModel.invalidateDataSource()
                    } else {
                        viewModel.clearChannelsData(true)
                        viewModel.invalidateSearchDataSource()
                    }
                }
                NavigationItems.TV_LIST,
                NavigationItems.LIVE_MAIN_SCREEN -> {
                    // From the list or the live main screen, the main paged list is reloaded only
                    // when it is empty or detached; otherwise it is kept as is.
                    if (viewModel.linkChannelItemsPagingList()?.value.isNullOrEmpty() || viewModel.linkChannelItemsPagingList()?.value?.isDetached == true) {
                        viewModel.clearChannelsData(false)
                        viewModel.invalidateDataSource()
                    }
                }
                // After catch-up, the category is reset and the selected channel is refreshed by
                // its number converted to Int.
                NavigationItems.CATCH_UP_PLAYER -> {
                    viewModel.resetCategoryToDefault()
                    viewModel.clearChannelsData(false)
                    viewModel.model.selectedChannelItem?.channel?.channelNumber?.let {
                        viewModel.refreshChannelByNumber(it.toInt(), false)
                    }
                }
                // From home, the live stack is cleared and the all-channels category is selected
                // before the data source is invalidated.
                NavigationItems.HOME -> {
                    viewModel.clearLiveStack()
                    viewModel.clearChannelsData(false)
                    viewModel.setSelectedCategory(viewModel.model.allCategory)
                    viewModel.invalidateDataSource()
                }
                else -> {
                    viewModel.clearLiveStack()
                    viewModel.resetCategoryToDefault()
                    viewModel.clearChannelsData(false)

                    viewModel.getRecentlyChannel()
                }
            }
        } else {
            viewModel.resetCategoryToDefault()
            viewModel.clearChannelsData(false)

            viewModel.getRecentlyChannel()
        }

        // Built once per view. The URL observer dismisses it whenever playback proceeds.
        pinCodeDialog = PinCodeDialog(requireContext(), true, null, cancelPinCodeAction, successPinCodeAction, upKeyAction, downKeyAction, checkPinCodeAction, navigationEvent)

        handlerKeyLayout = view.findViewById(R.id.stb_tv_player_handler_key)
        handlerKeyLayout.setGlobalFragmentDispatchKeyListener(tvKeyListener)
        notificationView = view.findViewById(R.id.stb_main_notification_container)
        controlContainer = view.findViewById(R.id.stb_tv_player_control_container)
        shutter = view.findViewById(R.id.stb_tv_player_video_shutter)

        mediaFragment = childFragmentManager.findFragmentById(R.id.stb_media_fragment) as StbMediaFragment
        // The child player is stopped before the URL observer is registered, so playback only
        // starts through startPlaying in that observer.
        mediaFragment.controller.systemStop()

        // Each emitted URL hides the shutter and then either asks for a pin, only dismisses the
        // dialog, or starts playback.
        viewModel.linkTVUrlLiveData().observe(viewLifecycleOwner, Observer { mediaUrl ->
            shutter.visibility = View.GONE
            viewModel.model.selectedChannelItem?.let { channelItem ->
                channelItem.channel?.let {
                    // For a locked channel without an accepted pin, the pin screen is shown and
                    // the observer returns, so startPlaying is never reached for that URL.
                    if (it.locked && !featureChecker!!.isLockedChannelEnableWithThisPin(null)) {
                        showPinCodeScreen(mediaFragment, channelItem)
                        return@Observer
                    }
                }
            }

            // With no current channel, nothing is played and only the dialog is dismissed.
            if (viewModel.model.currentSelectedChannel == null) {
                pinCodeDialog.dismiss()

            } else {
                viewModel.setWatchedData()
                pinCodeDialog.dismiss()

                controlContainer?.isFocusable = true
                // A null URL is replaced with EmptyTvMediaUrl(), so startPlaying always receives an
                // object.
                mediaFragment.controller.startPlaying(mediaUrl ?: EmptyTvMediaUrl())
                viewModel.setStartPlaying()
            }
        })

        viewModel.setGlobalViewStateListener(object : LivePresenterImpl.OnChangeGlobalTvScreen {
            override fun onChangeGlobalTvScreen(tvModel: TvModel) {
                // A LIST state leaves the player through onBack. Any other state only switches the
                // drawer's feature mode.
                when (tvModel.globalTvState) {
                    is GlobalTvModelState.LIST -> {
                        isGoingAnotherFeature = false
                        onBack()
                    }
                    else -> {
                        changeMediaControlFeatureMode(tvModel)
                    }
                }
            }
        })

        viewModel.linkCatchUpProgrammeListLiveData().observe(viewLifecycleOwner, Observer {
            it?.let {
                // A null list is ignored, so the adapter keeps its previous items.
                catchupProgrammeAdapter?.setItems(it, null)
            }
        })

        // The servant passed here delegates to mediaTvHolder at call time rather than capturing
        // it, so later changes to that field take effect.
        mediaControlDrawer = MediaControlDrawer(controlContainer!!, object : TVMediaServant {
            override fun getLiveMediaCondition(): MediaDataCondition? {
                return mediaTvHolder?.getLiveMediaCondition()
            }

            override fun getCurrentMediaCondition(): MediaDataCondition? {
                return mediaTvHolder?.getCurrentMediaCondition()
            }

            override fun updateInfoIfNeeded() {
                mediaTvHolder?.updateInfoIfNeeded()
            }

        }, MediaControlFeatureMode.LIVE, painter)
        controlContainer?.addView(mediaControlDrawer.controllerFrame)
        // The layout is inflated with attachToRoot false and then added explicitly, so the four
        // digit views can be looked up on quickMenuView.
        val quickMenuView = LayoutInflater.from(view.context).inflate(R.layout.stb_quick_channel_layout, mediaControlDrawer.quickChannelSelectionContainer, false)
        mediaControlDrawer.quickChannelSelectionContainer.addView(quickMenuView)
        quickChannelSelectionNum1 = quickMenuView.findViewById(R.id.stb_player_quick_channel_selection_num_1)
        quickChannelSelectionNum2 = quickMenuView.findViewById(R.id.stb_player_quick_channel_selection_num_2)
        quickChannelSelectionNum3 = quickMenuView.findViewById(R.id.stb_player_quick_channel_selection_num_3)
        quickChannelSelectionNum4 = quickMenuView.findViewById(R.id.stb_player_quick_channel_selection_num_4)

        mediaControlDrawer.descriptionContainer.visibility = View.VISIBLE
        val descView = LayoutInflater.from(view.context).inflate(R.layout.stb_info_block, mediaControlDrawer.descriptionContainer, false)
        mediaControlDrawer.descriptionContainer.addView(descView)

        bckBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.back_button)).apply {
            setOnClickListener {
                // When quick selection is hidden, back returns to live mode from any other mode.
                // In live mode it marks the exit as EPG-initiated and leaves. When quick selection
                // is visible, back instead jumps to the typed channel number. If the state is not
                // PLAYER, the as? cast yields null and null !is LIVE is true, so moveToLiveTV is
                // called.
                if (mediaControlDrawer.quickChannelSelectionContainer.visibility == View.GONE) {
                    if ((viewModel.model.globalTvState as? GlobalTvModelState.PLAYER)?.playerModState !is PlayerModState.LIVE)
                        moveToLiveTV()
                    else {
                        viewModel.setBackByEpgButton(true)
                        onBack()
                    }
                } else moveToByChannelNumber()
            }
        }

        rewindBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.rewind_button)).apply {
            setOnClickListener {
                // Clicking has no effect when the mode is already LIVE_REWIND; from a non-PLAYER
                // state the null cast still selects rewind mode.
                if ((viewModel.model.globalTvState as? GlobalTvModelState.PLAYER)?.playerModState !is PlayerModState.LIVE_REWIND)
                    viewModel.selectRewindMode()
            }
        }
        rewindBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_rewind_selector, 0, 0, 0)

        smartCatchUpBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.stb_tv_smart_catchup_button_caption)).apply {
            setOnClickListener {
                // Clicking has no effect when the smart catch-up list is already showing.
                if ((viewModel.model.globalTvState as? GlobalTvModelState.PLAYER)?.playerModState !is PlayerModState.SMART_CATCH_UP_LIST)
                    viewModel.selectSmartCatchUpMode()
            }
        }
        smartCatchUpBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_catchup_selector, 0, 0, 0)

        nPvrBtn = mediaControlDrawer.addInternalNavigationBtn(getString(R.string.stb_tv_npvr_button_caption)).apply {
            // Starts hidden; other code must make it visible.
            visibility = View.GONE
            setOnClickListener {
                // A click sends an add command only when the current programme is not yet recorded
                // and a programme exists. setNpvrRecorded runs whenever a current programme
                // exists, whether or not a selected channel was found.
                if (!viewModel.model.isNowProgrammeRecorded()) {
                    viewModel.model.currentEpgProgramme?.let {
                        viewModel.model.selectedChannelItem?.let { newRecord ->
                            viewModel.sendCommandToAddNpvrItem(it, newRecord.id)
                        }
                        setNpvrRecorded()
                    }
                }
            }
        }

        mediaControlDrawer.controlEventListener = controlEventListener

        infoChannelLogo = mediaControlDrawer.descriptionLeftImgView.apply {
            visibility = View.VISIBLE
        }

        infoChannelNameTv = descView.findViewById(R.id.stb_tv_player_info_bar_channel_name)
        infoCurrentProgrammeTv = descView.findViewById(R.id.stb_tv_player_info_bar_current_programme)
        infoCurrentProgrammeDescTv = descView.findViewById<TextView>(R.id.stb_tv_player_info_bar_current_programme_description)

        // Must run after lastSelectedChannel has been captured at the top of this method.
        viewModel.clearSelectedChannel()

        mediaFragment.setMediaPlayerStateListener(mediaPlayerStateListener)

        submitPaging()
        programmesBlockInit()

        // Called once with the current model so the drawer matches the LIVE state set earlier,
        // before any global state change is reported.
        changeMediaControlFeatureMode(viewModel.model)

        // Re-selects the channel saved at the top, initialises data and plays it, so returning to
        // the player resumes the same channel.
        if (lastSelectedChannel != null) {
            viewModel.setSelectedChannel(lastSelectedChannel!!)
            initData()
            changeChannel(lastSelectedChannel!!)
        }

        // The delayed controls refresh is skipped when arriving from the channel list.
        if (router!!.getPreviousNavItem() != NavigationItems.TV_LIST) controlContainer?.postDelayed(refreshControlsVisibility, 500)

        globalTimer.provideTimerObserver().observe(viewLifecycleOwner, Observer {
            SPlog.d("NOTIFY", " epg time refresh ")
            val playerModel = viewModel.model
            val newProgrammeFromEpg = viewModel.model.currentEpgProgramme
            if (currentPaintedProgramm != newProgrammeFromEpg) {
                // Ticks outside LIVE mode, or when the state is not PLAYER at all, change nothing.
                if ((playerModel.globalTvState as? GlobalTvModelState.PLAYER)?.playerModState is PlayerModState.LIVE) {
                    // A missing or locked channel needs an accepted pin before the programme info is shown
                    if (viewModel.model.currentSelectedChannel?.channel?.locked != false && !featureChecker!!.isLockedChannelEnableWithThisPin(null)) return@Observer
                    setCurrentProgrammTimeAndInfo(newProgrammeFromEpg)
                }
            }
        })

        // The value is a pair of an optional category and a channel; null means the lookup failed.
        viewModel.linkSingleChannelLiveData().observe(viewLifecycleOwner, Observer {
            if (it == null) {
                // A failed lookup is only reported while quick channel selection is on screen.
                if (mediaControlDrawer.quickChannelSelectionContainer.visibility == View.VISIBLE) failedActionForFoundChannelForQCS()

            } else {
                viewModel.saveLatestChannelId(it.second.id)
                mediaTvHolder = null

                if (mediaControlDrawer.quickChannelSelectionContainer.visibility == View.VISIBLE) {
                    // Quick selection from search leaves search: the search string is cleared, the
                    // found category is loaded, and the list observer moves from the search list
                    // to the main list.
                    when (viewModel.model.previousGlobalLiveState) {
                        NavigationItems.TV_SEARCH -> {
                            if (it.first != null) {
                                viewModel.model.searchString = ""
                                viewModel.setSelectedCategory(it.first!!)
                                viewModel.invalidateDataSource()
                                viewModel.linkSearchChannelPagingLiveData()?.removeObservers(viewLifecycleOwner)
                                viewModel.linkChannelItemsPagingList()?.observe(viewLifecycleOwner, mainChannelsPagingObserver!!)
                                changeChannel(it.second)
                            } else changeChannel(it.second)
                        }
                        else -> {
                            // The category is reloaded only when it differs. For example, found id
                            // 3 with selected id 3 goes straight to changeChannel, while found id
                            // 4 first switches category and resubmits paging.
                            if (it.first != null && it.first?.id != viewModel.model.selectedCategory?.id) {
                                viewModel.setSelectedCategory(it.first!!)
                                viewModel.invalidateDataSource()
                                submitPaging()
                                changeChannel(it.second)
                            } else {
                                changeChannel(it.second)
                            }
                        }
                    }

                    // After a quick selection, the controls refresh after 500 ms and the entered
                    // digits are reset.
                    controlContainer?.postDelayed(refreshControlsVisibility, 500)
                    setQuickChannelValuesDefault()

                } else {
                    // Outside quick selection the category is dereferenced with !!, so this path
                    // requires a non-null first element.
                    viewModel.setSelectedCategory(it.first!!)
                    viewModel.invalidateDataSource()
                    submitPaging()
                    changeChannel(it.second)
                }
            }
        })
    }

    private fun postDelayFuncForControlContainer() {
        // Shows the container 500 ms later. When the container is null, nothing is posted.
        controlContainer?.postDelayed(refreshControlsVisibility, 500)
    }

    /**
     * Picks the record or recorded label and icon from whether the model says the programme now
     * airing is recorded.
     */
    private fun refreshNpvrButtonState() {
        if (viewModel.model.isNowProgrammeRecorded()) {
            setNpvrRecorded()
        } else {
            setNpvrNotRecorded()
        }
    }

    private fun setNpvrNotRecorded() {
        nPvrBtn?.text = getString(R.string.stb_tv_record_npvr)
        nPvrBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_dvr_pending_player_selector, 0, 0, 0)
    }

    private fun setNpvrRecorded() {
        nPvrBtn?.text = getString(R.string.stb_tv_added_record)
        nPvrBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_dvr_ready_selector, 0, 0, 0)
    }

    /**
     * The dialog gets the neighbouring channels for up/down. Playback is stopped through the media
     * fragment's controller, and the container stops taking focus while the dialog is shown.
     */
    private fun showPinCodeScreen(media: StbMediaFragment, channelItem: ChannelItem) {
        PinCodeDialog.showDialog(pinCodeDialog, channelItem, getChannelUp(), getChannelDown())
        media.controller.systemStop()
        controlContainer?.isFocusable = false
    }

    private fun submitPaging() {
        SPlog.d("StbTvPlayer", "submitPaging() ")
        // Search results are used when coming from search, or from EPG with a non-empty search query
        if (viewModel.model.previousGlobalLiveState == NavigationItems.TV_SEARCH || (router?.getPreviousNavItem() == NavigationItems.EPG && viewModel.model.searchString?.isNotEmpty() == true)) {
            // Every emission stores the list, reruns `initData` and switches back to the selected
            // channel, so search results keep the same channel playing.
            viewModel.linkSearchChannelPagingLiveData()?.removeObservers(viewLifecycleOwner)
            viewModel.linkSearchChannelPagingLiveData()?.observe(viewLifecycleOwner, object : Observer<PagedList<ChannelItem>> {
                override fun onChanged(t: PagedList<ChannelItem>) {
                    pagingList = t
                    initData()
                    val selectedChannelItem = viewModel.model.selectedChannelItem
                    selectedChannelItem?.let { changeChannel(it) }
                }
            })
        } else {
            // Both branches observe with `viewLifecycleOwner`, so updates stop once the fragment's
            // view is destroyed.
            viewModel.linkChannelItemsPagingList()?.observe(viewLifecycleOwner, mainChannelsPagingObserver)
        }
    }

    private fun initData() {
        // The servant is created only on the first call. Later calls only refresh the control mode
        // below.
        if (mediaTvHolder == null) {
            mediaTvHolder = object : TVMediaServant {

                override fun getLiveMediaCondition(): MediaDataCondition {
                    return viewModel.getLiveMediaCondition()
                }

                override fun getCurrentMediaCondition(): MediaDataCondition {
                    return viewModel.getCurrentMediaCondition()
                }

                override fun updateInfoIfNeeded() {
                    val tvModelState = viewModel.model
                    // Nothing is repainted while the painted programme still matches the model.
                    if (currentPaintedProgramm != tvModelState.currentEpgProgramme) {
                        // Programme info is painted only in LIVE mode. Rewind and catch-up-list
                        // modes are left alone.
                        if ((tvModelState.globalTvState as? GlobalTvModelState.PLAYER)?.playerModState is LIVE) {
                            val channel = viewModel.model.currentSelectedChannel?.channel
                            // Locked or unknown channels show programme info only when the pin allows it
                            if (channel == null || channel.locked) {
                                // `featureChecker!!` throws if the checker is null. Passing a null
                                // pin asks whether locked channels are allowed without one, and if
                                // not, info stays hidden.
                                if (!featureChecker!!.isLockedChannelEnableWithThisPin(null)) {
                                    return
                                }
                            }
                            val programme = tvModelState.currentEpgProgramme
                            setCurrentProgrammTimeAndInfo(programme)
                        }
                    }
                }
            }
        }
        // Runs on every call, even when the servant already existed, so each new paged list
        // reapplies the mode.
        changeMediaControlFeatureMode(viewModel.model)
    }

    private fun changeMediaControlFeatureMode(tvModel: TvModel) {
        // The safe cast gives null when the global state is not PLAYER. That case falls into the
        // else branch, the same as LIVE.
        when ((tvModel.globalTvState as? GlobalTvModelState.PLAYER)?.playerModState) {
            is LIVE_REWIND -> {
                bckBtn?.setText(R.string.stb_tv_internal_navigation_btn_live_text)
                bckBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_live_selector, 0, 0, 0)
                mediaControlDrawer.setProgrammesContainerVisibility(false)
                mediaControlDrawer.changeMediaControlFeatureMode(MediaControlDrawer.MediaControlFeatureMode.LIVE_REWIND)
                mediaControlDrawer.showMediaControl()
                rewindBtn?.isActivated = true
                smartCatchUpBtn?.isActivated = false
            }
            is SMART_CATCH_UP_LIST -> {
                bckBtn?.setText(R.string.stb_tv_internal_navigation_btn_live_text)
                bckBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_live_selector, 0, 0, 0)
                mediaControlDrawer.setProgrammesContainerVisibility(true)
                mediaControlDrawer.changeMediaControlFeatureMode(MediaControlDrawer.MediaControlFeatureMode.LIVE)
                viewModel.model.currentEpgProgramme?.let { currentProgramm ->
                    val index: Int = catchupProgrammeAdapter?.getItemPosition(currentProgramm) ?: 0
                    catchupProgrammeGrid?.listRowPresenter?.firstSelectedPosition = if (index == -1) 0 else index
                    catchupProgrammeGrid?.listRowPresenter?.runScrollToFirstSelectionPosition()
                }
                mediaControlDrawer.showMediaControl(20)
                rewindBtn?.isActivated = false
                smartCatchUpBtn?.isActivated = true
            }
            else -> {
                drawInternalNavigationBackBtnAsBackToTVBtn()
                mediaControlDrawer.setProgrammesContainerVisibility(false)
                mediaControlDrawer.changeMediaControlFeatureMode(MediaControlDrawer.MediaControlFeatureMode.LIVE)
                rewindBtn?.isActivated = false
                smartCatchUpBtn?.isActivated = false
            }
        }
        // Runs after every branch, so the drawer's programme time always matches the model at the
        // end.
        setCurrentProgrammeTimeToMediaControl(tvModel)
        SPlog.d("StbTVPlayerFr", " changeMediaControlFeatureMode $tvModel ")
    }

    /**
     * First tries the programme just before the current one. For example, current at 5 tries 4. If
     * the current programme is at 0, is not found, or the earlier one has no catch-up, it scans
     * from the last item down to 0 and takes the first playable one.
     */
    private fun moveToPreviousCatchupPlaying() {
        val currentProgramme = viewModel.model.currentEpgProgramme
        val catchup = viewModel.model.selectedChannelItem?.catchupItem?.catchup

        if (currentProgramme != null) {
            val index = catchupProgrammeAdapter?.getItemPosition(currentProgramme) ?: -1
            if (index != -1 && index > 0 && moveToLatestCatchupIfPossible(index - 1, catchup)) {
                return
            }
        }

        catchupProgrammeAdapter?.let {
            // An empty adapter leaves playback and navigation unchanged.
            if (it.size() <= 0) return

            for (index in it.size() - 1 downTo 0) {
                if (moveToLatestCatchupIfPossible(index, catchup)) {
                    return
                }
            }
        }
    }

    private fun moveToLatestCatchupIfPossible(nextProgrammeIndex: Int, catchup: Catchup?): Boolean {
        // Items that are not `SmartCatchUpProgrammeItem` become null here, so they are skipped and
        // the method returns false.
        val previousProg = catchupProgrammeAdapter?.get(nextProgrammeIndex) as? SmartCatchUpProgrammeItem

        val nextCatchupProgramme = previousProg?.catchupProgramme
        if (nextCatchupProgramme != null && catchup != null) {
            // The selection is stored on the view model before navigating, so the catch-up player
            // opens with this programme and date already set.
            viewModel.setSelectedCatchUpProgramme(catchup, previousProg.date, nextCatchupProgramme)
            router?.moveTo(NavigationItems.CATCH_UP_PLAYER, true)
            return true
        }
        return false
    }

    /**
     * Returns the first programme of the selected channel whose inclusive start..stop range holds
     * the current time; at 10:30, a 10:00–11:00 programme matches. Returns null when the channel,
     * its list or a match is missing.
     */
    private fun findCurrentEpgProgramme(tvModel: TvModel): BaseEpgProgramme? {
        val currentTime = System.currentTimeMillis()
        val programmeList = tvModel.selectedChannelItem?.programmeList
        return programmeList?.firstOrNull { currentTime >= it.startMillis && currentTime <= it.stopMillis }
    }

    /**
     * Labels the back button by the previous live state: EPG and catch-up player each get their
     * own text, a state outside TV_GROUP gets back-home, and any other gets back-to-TV. The left
     * chevron is set in every case.
     */
    private fun drawInternalNavigationBackBtnAsBackToTVBtn() {
        bckBtn?.let {
            it.text = when (viewModel.model.previousGlobalLiveState) {
                NavigationItems.EPG -> getString(R.string.back_to_epg_button)
                NavigationItems.CATCH_UP_PLAYER -> getString(R.string.back_to_catchup_button)
                !in TV_GROUP -> getString(R.string.back_home)
                else -> getString(R.string.back_to_tv_button)
            }
        }
        bckBtn?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tv_ic_chevorn_left_semibold_selector, 0, 0, 0)
    }

    /**
     * Bounds are reset to 0,0 when no programme covers the current time.
     */
    private fun setCurrentProgrammeTimeToMediaControl(tvModel: TvModel) {
        currentPaintedProgramm = findCurrentEpgProgramme(tvModel)
        currentPaintedProgramm?.let {
            mediaControlDrawer.setProgressBounds(it.startMillis, it.stopMillis)
        } ?: mediaControlDrawer.setProgressBounds(0, 0)
    }

    private fun moveToLiveTV() {
        viewModel.selectOnlineMode()
    }

    /**
     * True for an unlocked channel, or a locked one the feature checker allows with a null PIN.
     * False when no channel is selected, since both comparisons with the locked flag fail on null.
     */
    private fun isNotLocked(): Boolean {
        return (viewModel.model.currentSelectedChannel?.channel?.locked == true && featureChecker!!.isLockedChannelEnableWithThisPin(null))
                || viewModel.model.currentSelectedChannel?.channel?.locked == false
    }

    private fun isLiveRewindBtnAvailable(): Boolean {
        return rewindBtn?.visibility == View.VISIBLE
    }

    private fun isSmartCathupsBtnAvailable(): Boolean {
        return smartCatchUpBtn?.visibility == View.VISIBLE
    }

    /**
     * Any open PIN dialog is closed before switching; changeChannel reopens it if the new channel
     * is locked too.
     */
    private fun moveChannelDown() {
        val channel = actionDown()
        channel?.let {
            pinCodeDialog.dismiss()
            changeChannel(it)
        }
    }

    private fun moveChannelUp() {
        val channel = actionUp()
        channel?.let {
            pinCodeDialog.dismiss()
            changeChannel(it)
        }
    }

    /**
     * Peeks at the next channel without moving the position, wrapping from the category's last
     * index to 0; used to give the PIN dialog its neighbours.
     */
    private fun getChannelUp(): ChannelItem? {
        return if (pagingList.isNullOrEmpty()) {
            null
        } else if (viewModel.model.position != viewModel.getLastIndexForCurrentCategory()) {
            viewModel.getChannelByPosition(viewModel.model.position + 1)
        } else {
            viewModel.getChannelByPosition(0)
        }
    }

    /**
     * Peeks at the previous channel; at index 0 it wraps to the last index only when a category is
     * selected, otherwise it returns null.
     */
    private fun getChannelDown(): ChannelItem? {
        return if (pagingList.isNullOrEmpty()) {
            null
        } else if (viewModel.model.position != 0) {
            viewModel.getChannelByPosition(viewModel.model.position - 1)
        } else if (viewModel.model.selectedCategory != null) {
            viewModel.getChannelByPosition(viewModel.getLastIndexForCurrentCategory())
        } else null
    }

    /**
     * Same lookup as getChannelDown; the view model position is not changed here.
     */
    private fun actionDown(): ChannelItem? {
        return if (pagingList.isNullOrEmpty()) {
            null
        } else if (viewModel.model.position != 0) {
            viewModel.getChannelByPosition(viewModel.model.position - 1)
        } else if (viewModel.model.selectedCategory != null) {
            viewModel.getChannelByPosition(viewModel.getLastIndexForCurrentCategory())
        } else null
    }

    /**
     * Unlike actionDown, this advances the view model position itself and loads the paged list
     * around it before reading the channel. For example, position 4 with last index 9 becomes 5,
     * while position 9 wraps to 0.
     */
    private fun actionUp(): ChannelItem? {
        return if (pagingList.isNullOrEmpty()) {
            null
        } else if (viewModel.model.position != viewModel.getLastIndexForCurrentCategory()) {
            var position = viewModel.model.position + 1
            // The position is stored only when it lies within the list's current size; otherwise
            // the lookup reads the unchanged position.
            if (position in 0 until pagingList!!.size) {
                viewModel.setPosition(position)
                pagingList?.loadAround(position)
            }
            viewModel.getChannelByPosition(viewModel.model.position)
        } else {
            viewModel.setPosition(0)
            pagingList!!.loadAround(0)
            viewModel.getChannelByPosition(viewModel.model.position)
        }
    }

    private fun changeChannel(channelItem: ChannelItem) {
        mediaFragment.clearTrackSelectionValues()
        mediaControlDrawer.setUpDefaultSettingsValues()

        // The old selection must be saved before the new assignment replaces it.
        viewModel.setPreviousSelectedChannel(viewModel.model.selectedChannelItem)
        viewModel.setSelectedChannel(channelItem)

        mediaFragment.controller.systemStop()

        // Focus is taken off the controls while the PIN dialog is up and is given back on an
        // unlocked switch.
        if (channelItem.channel.locked && featureChecker!!.isLockedChannelEnableWithThisPin(null).not()) {
            controlContainer?.isFocusable = false
            PinCodeDialog.showDialog(pinCodeDialog, channelItem, getChannelUp(), getChannelDown())
        } else {
            pinCodeDialog.dismiss()
            controlContainer?.isFocusable = true
            viewModel.loadTVChannelUrl()
            // Bounds are set only for playable channels; a locked channel leaves the previous
            // bounds in place.
            setCurrentProgrammeTimeToMediaControl(viewModel.model)
        }
        setChannelInfo(channelItem)
        // Shown as if DPAD up were pressed, so the control overlay appears after each switch.
        mediaControlDrawer.showMediaControl((KeyEvent.KEYCODE_DPAD_UP))
    }

    private fun setChannelInfo(channelItem: ChannelItem) {
        SPlog.d("Smart", " channelItem ${channelItem.channel.name} ${channelItem.catchupItem?.catchup?.id}" +
                " isLibraryEnabled ${featureChecker?.isLibraryEnable()}")
        setupChannelInternalNavigationBlock(channelItem)

        // A locked channel without PIN access gets the placeholder image instead of its own logo.
        if (featureChecker!!.isLockedChannelEnableWithThisPin(null).not() && channelItem.channel.locked) {
            GlideApp.with(infoChannelLogo!!).load(imageNoLogoRedId)
                    .apply(RequestOptions.bitmapTransform(multipleTransformation))
                    .error(imageNoLogoRedId!!)
                    .into(infoChannelLogo!!)
        } else {
            setLogo(channelItem)
        }

        infoChannelNameTv?.text = context?.getString(R.string.atb_item_channel_number2, channelItem.channel.channelNumber.toString(), channelItem.channel.name)

        // The current programme is looked up only for a non-empty list; otherwise the title and
        // description are built from null.
        var programme: BaseEpgProgramme? = null
        channelItem.programmeList?.let {
            if (it.isNotEmpty())
                programme = Utils.getCurrentProgramme(it)
        }

        infoCurrentProgrammeTv?.text = formCurrentProgrammeTitle(programme)
        infoCurrentProgrammeDescTv?.text = formCurrentProgrammeDescription(programme)
    }

    /**
     * The buttons can appear only in the PLAYING state. Any other state hides all three but leaves
     * their focusability as it was.
     */
    private fun setupChannelInternalNavigationBlock(channelItem: ChannelItem) {

        when (mediaControlDrawer.currentState.mediaControlsState) {

            MediaControlDrawer.MediaControlsState.PLAYING -> {
                SPlog.d("StbTvPlayerFragment", "setupChannelInternalNavigationBlock ")
                // Catch-up needs the feature flag, a catchup item, liveRewind exactly true (null
                // counts as false) and a current programme. A missing feature checker counts as
                // disabled.
                val isCatchupEnabled: Boolean = (getFeatureChecker()?.isCatchupEnable() ?: false)
                        && channelItem.catchupItem != null
                        && channelItem.channel.liveRewind == true
                        && Utils.getCurrentProgramme(channelItem.programmeList) != null
                // nPVR needs only a catchup item and the library flag. A missing item or checker
                // gives false.
                val isNpvrEnabled = channelItem.catchupItem?.let { getFeatureChecker()?.isLibraryEnable() } ?: false

                smartCatchUpBtn?.apply {
                    if (isCatchupEnabled) {
                        isFocusable = true
                        visibility = View.VISIBLE
                    } else {
                        isFocusable = false
                        visibility = View.GONE
                    }
                }
                nPvrBtn?.apply {
                    if (isNpvrEnabled) {
                        isFocusable = true
                        refreshNpvrButtonState()
                        visibility = View.VISIBLE
                    } else {
                        isFocusable = false
                        visibility = View.GONE
                    }
                }
                // Smart catch-ups are requested only when the catch-up button is shown.
                if (isCatchupEnabled) {
                    viewModel.getSmartCatchUps()
                }

                rewindBtn?.apply {
                    // Rewind needs liveRewind true and a non-empty programme list with a current
                    // programme. Unlike catch-up, it does not check a feature flag or a catchup
                    // item.
                    if (channelItem.channel.liveRewind == true && !channelItem.programmeList.isNullOrEmpty()
                            && Utils.getCurrentProgramme(channelItem.programmeList) != null) {
                        isFocusable = true
                        visibility = View.VISIBLE
                    } else {
                        isFocusable = false
                        visibility = View.GONE
                    }
                }
            }
            else -> {
                rewindBtn?.visibility = View.GONE
                smartCatchUpBtn?.visibility = View.GONE
                nPvrBtn?.visibility = View.GONE
            }
        }
    }

    private fun setLogo(channelItem: ChannelItem) {
        GlideHelper.loadImage(DrawableImageViewTarget(infoChannelLogo), channelItem.channel.logoUrl, channelItem.channel.locked,
                RequestOptions.bitmapTransform(multipleTransformation), imageNoLogoRedId ?: throw NullPointerException(), null, "170x100", "53x31", null)
    }

    /**
     * Runs after a correct PIN. It makes the controls focusable, requests the stream URL,
     * refreshes programme time and logo from the model, and then shows the controls.
     */
    private fun submitLockedAction() {
        controlContainer?.isFocusable = true
        viewModel.loadTVChannelUrl()

        setCurrentProgrammeTimeToMediaControl(viewModel.getModel())
        viewModel.getModel().selectedChannelItem?.let { setLogo(it) }
        mediaControlDrawer.showMediaControl()
    }

    /**
     * Cancelling the PIN leaves the player exactly as Back does.
     */
    private fun cancelLockedAction() {
        onBack()
    }

    private fun onBack() {
        // The rewind stream is disabled on every call, even when no navigation follows.
        viewModel.disableRewindStream()
        // Navigation happens only while the quick channel selection container is GONE. Otherwise
        // the method does nothing more.
        if (mediaControlDrawer.quickChannelSelectionContainer.visibility == View.GONE) {
            // Each listed previous state pops the last stack item and moves there. A null or
            // unlisted state falls through to clearing the stack and going HOME.
            if (viewModel.getModel().previousGlobalLiveState != null) {
                when (viewModel.getModel().previousGlobalLiveState) {
                    NavigationItems.LIVE_MAIN_SCREEN -> {
                        viewModel.removeLastStateItemFromStack()
                        router?.moveTo(NavigationItems.LIVE_MAIN_SCREEN, false)
                        return
                    }

                    NavigationItems.TV_SEARCH -> {
                        viewModel.removeLastStateItemFromStack()
                        // Coming from search with an empty query goes back to the category screen
                        // instead of the search screen.
                        if (viewModel.getModel().searchString.isNullOrEmpty())
                            router?.moveTo(getPreviousItemForCatWithSizeLessAcceptableForGrid(), false)
                        else router?.moveTo(NavigationItems.TV_SEARCH, false)
                        return
                    }

                    NavigationItems.TV_LIST -> {
                        viewModel.removeLastStateItemFromStack()
                        router?.moveTo(getPreviousItemForCatWithSizeLessAcceptableForGrid(), false)
                        return
                    }

                    NavigationItems.EPG -> {
                        viewModel.removeLastStateItemFromStack()
                        router?.moveTo(NavigationItems.EPG, false)
                        return
                    }

                    NavigationItems.CATCH_UP_PLAYER -> {
                        viewModel.removeLastStateItemFromStack()

                        router?.moveTo(NavigationItems.CATCH_UP_PLAYER, false)
                        return
                    }
                    else -> {}
                }
            }
            viewModel.clearLiveStack()
            router?.moveTo(NavigationItems.HOME, false)
        }
    }

    /**
     * A category of up to 36 channels returns to LIVE_MAIN_SCREEN, and a larger one clears channel
     * data and returns to TV_LIST. For example, a size of 36 gives the main screen and 37 gives
     * TV_LIST. A null category counts as size 0.
     */
    private fun getPreviousItemForCatWithSizeLessAcceptableForGrid(): NavigationItems {
        val currentCat = viewModel.getModel().selectedCategory
        var result = if ((currentCat?.let { viewModel.getCategorySize(it) } ?: 0) <= 36) NavigationItems.LIVE_MAIN_SCREEN
        else {
            viewModel.clearChannelsData()
            NavigationItems.TV_LIST
        }
        return result
    }

    override fun onStop() {
        mediaControlDrawer.onStopFragmentView()
        if (viewModel.getModel().currentSelectedChannel != null) {
            viewModel.setWatchedData()
        }
        // The safe cast yields null for any global state other than PLAYER, so the rewind stream
        // is disabled only in PLAYER with LIVE_REWIND.
        val plablbeMode = ((viewModel.getModel().globalTvState as? TvModel.GlobalTvModelState.PLAYER))?.playerModState
        if (plablbeMode is TvModel.PlayerModState.LIVE_REWIND) {
            viewModel.disableRewindStream()
        }
        // These steps clear the previous channel, close the PIN dialog and reset the locked
        // default before the base onStop runs.
        viewModel.setPreviousSelectedChannel(null)
        pinCodeDialog.dismiss()
        getFeatureChecker()?.setDefaultLockedValue()
        super.onStop()
        onStopped = true
    }

    /**
     * The adapter must exist before the grid is built, because the !! below depends on
     * createCatchupProgrammeAdapter having assigned it. The grid is added to the drawer and then
     * hidden.
     */
    private fun programmesBlockInit() {
        createCatchupProgrammeAdapter()
        catchupProgrammeGrid = buildHorizontalGridFragment(
                catchupProgrammeAdapter!!,
                0,
                catchUpItemViewClickedListener)
        mediaControlDrawer.addViewToProgrammesContainer(catchupProgrammeGrid!!)
        mediaControlDrawer.setProgrammesContainerVisibility(false)
    }

    private fun createCatchupProgrammeAdapter() {

        this.catchupProgrammeAdapter = StbSmartCatchUpProgrammsAdapter(StbCatchupProgrammePresenterForPlayer(
                viewFabric,
                checkIsProgrammSelected)
        )
    }

    /**
     * The media control time comes from the model, not from the programme passed in.
     */
    private fun setCurrentProgrammTimeAndInfo(programme: BaseEpgProgramme?) {
        infoCurrentProgrammeTv?.text = formCurrentProgrammeTitle(programme)
        infoCurrentProgrammeDescTv?.text = formCurrentProgrammeDescription(programme)

        setCurrentProgrammeTimeToMediaControl(viewModel.getModel())
    }

    /**
     * A null programme, a null title and an empty title all yield noProgrammeDataText. For
     * example, a title of "" shows the fallback text.
     */
    private fun formCurrentProgrammeTitle(programme: BaseEpgProgramme?): String? {
        return programme?.title?.let {
            (if (it.isNullOrEmpty()) noProgrammeDataText
            else {
                programme?.title
            })
        } ?: noProgrammeDataText
    }

    /**
     * There is no fallback here, so a missing description leaves the text view's text null.
     */
    private fun formCurrentProgrammeDescription(programme: BaseEpgProgramme?): String? {
        return programme?.description
    }

    override fun onResume() {
        val channelItem = viewModel.getModel().selectedChannelItem
        val channel = channelItem?.channel
        // A locked channel takes precedence: the stream is stopped and the PIN screen is shown,
        // and media controls appear only on the unlocked path.
        if (channelItem != null && channel != null && channel.locked == true) {
            mediaFragment.controller.systemStop()
            showPinCodeScreen(mediaFragment, channelItem)
        } else {
            if (onStopped) {
                viewModel.loadTVChannelUrl()
            } else {
                mediaFragment.controller.systemContinue()
            }
            mediaControlDrawer.showMediaControl(19)
        }
        super.onResume()
        // Reset after super.onResume, so a later resume continues playback unless the flag is set
        // again.
        onStopped = false
    }

    override fun onStart() {
        super.onStart()
        mediaControlDrawer.onStartFragmentView()

        // The as? cast gives null for any other global state, so online mode is selected on start
        // only when the player is in live rewind.
        val state = viewModel.getModel().globalTvState as? TvModel.GlobalTvModelState.PLAYER
        if (state?.playerModState is TvModel.PlayerModState.LIVE_REWIND) {
            viewModel.selectOnlineMode()
        }
    }

    override fun onDestroyView() {
        SPlog.d("DestroyView", " onDestroyView ")
        // These references are dropped with the view, and the drawer is told before the base class
        // tears the view down.
        currentPaintedProgramm = null
        mediaTvHolder = null
        timer?.cancel()
        timer = null
        mediaControlDrawer.onDestroyFragmentView()
        super.onDestroyView()
    }

    private fun moveToByChannelNumber() {
        // Empty input sends nothing. Otherwise the digits are parsed as decimal, so "007" requests
        // channel 7.
        if (quickChannelNumber.isNotEmpty()) {
            viewModel.refreshChannelByNumber(quickChannelNumber.toInt(), false)
        }
    }

    /**
     * Clears all four slots and the buffer, then shows the notification for delayForNotification.
     * Unlike setQuickChannelValuesDefault, it leaves the selection container visible.
     */
    private fun failedActionForFoundChannelForQCS() {
        quickChannelSelectionNum1.text = "_"
        quickChannelSelectionNum2.text = "_"
        quickChannelSelectionNum3.text = "_"
        quickChannelSelectionNum4.text = "_"

        quickChannelNumber = ""

        notificationView.visibility = View.VISIBLE
        notificationView.postDelayed(notificationRunnable, delayForNotification)
    }

    private fun setQuickChannelValuesDefault() {
        mediaControlDrawer.quickChannelSelectionContainer.visibility = View.GONE

        quickChannelSelectionNum1.text = "_"
        quickChannelSelectionNum2.text = "_"
        quickChannelSelectionNum3.text = "_"
        quickChannelSelectionNum4.text = "_"

        quickChannelNumber = ""
    }

    private fun quickChannelSelectionTimer(millisInFuture: Long, countDownInterval: Long): CountDownTimer {
        return object : CountDownTimer(millisInFuture, countDownInterval) {
            /**
             * onTick does nothing, so only the finish counts, and it sends whatever number has
             * built up by then.
             */
            override fun onFinish() {
                moveToByChannelNumber()
            }

            override fun onTick(millisUntilFinished: Long) {}
        }
    }

    private fun quickNumActionPlus(num: Int) {
        // A length of 4 matches no branch, so a fifth digit is ignored and the timer is not
        // restarted.
        when (quickChannelNumber.length) {
            0 -> {
                quickChannelNumber = quickChannelNumber + num
                quickChannelSelectionNum1.text = num.toString()

                timer?.cancel()
                timer = quickChannelSelectionTimer(delayForInputNum, tickStepForChannelInput)
                timer?.start()
            }
            1 -> {
                quickChannelNumber = quickChannelNumber + num
                quickChannelSelectionNum2.text = num.toString()

                timer?.cancel()
                timer = quickChannelSelectionTimer(delayForInputNum, tickStepForChannelInput)
                timer?.start()
            }
            2 -> {
                quickChannelNumber = quickChannelNumber + num
                quickChannelSelectionNum3.text = num.toString()

                timer?.cancel()
                timer = quickChannelSelectionTimer(delayForInputNum, tickStepForChannelInput)
                timer?.start()
            }
            3 -> {
                quickChannelNumber = quickChannelNumber + num
                quickChannelSelectionNum4.text = num.toString()

                timer?.cancel()
                timer = quickChannelSelectionTimer(delayForInputNum, tickStepForChannelInput)
                timer?.start()
            }
        }
    }

    private fun quickNumActionBack() {
        // An empty buffer is left as it is. The timer is not touched, so a running countdown still
        // sends the shortened number, or nothing if the buffer was emptied.
        when (quickChannelNumber.length) {
            1 -> {
                quickChannelNumber = ""
                quickChannelSelectionNum1.text = "_"
            }
            2 -> {
                quickChannelNumber = quickChannelNumber.substring(0, 1)
                quickChannelSelectionNum2.text = "_"
            }
            3 -> {
                quickChannelNumber = quickChannelNumber.substring(0, 2)
                quickChannelSelectionNum3.text = "_"
            }
            4 -> {
                quickChannelNumber = quickChannelNumber.substring(0, 3)
                quickChannelSelectionNum4.text = "_"
            }
        }
    }
    private fun onBoundaryCallbAck(itemAtFront: ChannelItem) {
    }

    private fun onBoundaryCallbackZeroItems() {

    }
}
