/*
 * Drives the set-top-box TV player screen by keeping its buttons, pin dialog and media control
 * drawer in step with the player mode in `viewModel.model`. `submitPaging` chooses which channel
 * paged list to observe. Each list it delivers leads to `initData`, which builds a
 * `TVMediaServant` once and then calls `changeMediaControlFeatureMode` to set labels, icons and
 * activation for the current mode. `moveToPreviousCatchupPlaying` searches the catch-up adapter
 * for a playable programme, stores it on the view model and routes to the catch-up player. The
 * `lateinit` fields must be assigned before any method reads them, or Kotlin throws
 * `UninitializedPropertyAccessException`.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.paging.PagedList
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.media.TVMediaServant
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_core.TvModel.GlobalTvModelState
import com.tordanor.android.tv_core.TvModel.PlayerModState.LIVE
import com.tordanor.android.tv_core.TvModel.PlayerModState.LIVE_REWIND
import com.tordanor.android.tv_core.TvModel.PlayerModState.SMART_CATCH_UP_LIST
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.stb.TvLiveViewModel
import com.tordanor.android.tv_ui.presentation.stb.tv_list.PinCodeDialog
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbCatchupPlayerSingleRowLayout
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbSmartCatchUpProgrammsAdapter
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

class StbTvPlayerFragment : StbBaseMvvmFragment<TvLiveViewModel>() {

    /**
     * Read on every mode change. It has to be assigned before `initData` first runs.
     */
    private lateinit var mediaControlDrawer: MediaControlDrawer

    /**
     * Nullable, and every use is a safe call. With no adapter, mode changes skip the scroll step
     * and the catch-up search does nothing.
     */
    private var catchupProgrammeAdapter: StbSmartCatchUpProgrammsAdapter? = null
    private var catchupProgrammeGrid: StbCatchupPlayerSingleRowLayout? = null

    private lateinit var pinCodeDialog: PinCodeDialog
    private lateinit var mainChannelsPagingObserver: Observer<PagedList<ChannelItem>>
    private var pagingList: PagedList<ChannelItem>? = null
    /**
     * `updateInfoIfNeeded` compares this with the model's current EPG programme. Info is repainted
     * only when the two differ.
     */
    private var currentPaintedProgramm: BaseEpgProgramme? = null
    private var mediaTvHolder: TVMediaServant? = null
    private var bckBtn: TextView? = null
    private var nPvrBtn: TextView? = null
    private var rewindBtn: TextView? = null
    private var smartCatchUpBtn: TextView? = null
    private var controlContainer: ViewGroup? = null
    /**
     * One stored Runnable, reused by every delayed post, so the same instance is always the one
     * scheduled.
     */
    private val refreshControlsVisibility = Runnable { controlContainer?.visibility = View.VISIBLE }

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
        if (viewModel.model.previousGlobalLiveState == NavigationItems.TV_SEARCH || (router?.previousNavItem == NavigationItems.EPG && viewModel.model.searchString?.isNotEmpty() == true)) {
            // Every emission stores the list, reruns `initData` and switches back to the selected
            // channel, so search results keep the same channel playing.
            viewModel.linkSearchChannelPagingLiveData()?.observe(viewLifecycleOwner, object : Observer<PagedList<ChannelItem>> {
                override fun onChanged(t: PagedList<ChannelItem>?) {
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
            mediaTvHolder = object : TVMediaServant() {

                override fun getLiveMediaCondition(): MediaDataCondition {
                    return viewModel.liveMediaCondition
                }

                override fun getCurrentMediaCondition(): MediaDataCondition {
                    return viewModel.currentMediaCondition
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
                    catchupProgrammeGrid?.listRowPresenter?.setFirstSelectedPosition(if (index == -1) 0 else index)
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
}
