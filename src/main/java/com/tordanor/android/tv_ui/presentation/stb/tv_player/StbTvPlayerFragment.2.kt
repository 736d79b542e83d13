/*
 * Drives the set-top-box live TV player screen by turning remote key presses, on-screen control
 * events and media player state changes into TvLiveViewModel calls and view updates. A paged
 * channel list arrives through an observer that stores it and re-applies the view model's selected
 * channel. A runnable keeps deferring channel selection until the list holds an item at the
 * model's position. Key handling branches on the player mode inside the model's global TV state
 * (LIVE, LIVE_REWIND, SMART_CATCH_UP_LIST), and the media control drawer gets the first chance at
 * most keys. Player state changes update the drawer and a shutter text view, and in live mode,
 * when isNotLocked() holds, they start the controller's restarter.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player

import android.util.Log
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.Presenter
import androidx.leanback.widget.RowPresenter
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.Track
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.checkOKBtn
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.stb.base_controls.HandlerKeyFrameLayout
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.stb.TvLiveViewModel
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbCatchupProgrammePresenterForPlayer
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaPlayerStateListener

class StbTvPlayerFragment : StbBaseMvvmFragment<TvLiveViewModel>() {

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
            if (event.keyCode == KeyEvent.KEYCODE_BACK && router?.previousNavItem == NavigationItems.EPG) {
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
                if (keycode == KeyEvent.KEYCODE_DPAD_UP && mediaControlDrawer.isUpDownCanBePressed) {
                    if (event.action == KeyEvent.ACTION_DOWN) return true
                    moveChannelUp()
                }
                if (keycode == KeyEvent.KEYCODE_DPAD_DOWN && mediaControlDrawer.isUpDownCanBePressed) {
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

}
