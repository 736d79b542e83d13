/*
 * Drives the info and control block of a set-top-box live TV player. It shows or hides the rewind,
 * catch-up and network-recording buttons from the player state, feature flags and channel data,
 * and it loads the channel logo and fills in the programme title and description. Back navigation
 * reads the previous live screen from the view model's model and routes there after popping the
 * state stack, or clears the stack and goes home. A catch-up programme row is built into the media
 * control drawer's programmes container and starts hidden. onStop saves watched data, stops a
 * rewind stream and dismisses the PIN dialog before the base class stops.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player

import android.graphics.Bitmap
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.leanback.widget.BaseOnItemViewClickedListener
import androidx.leanback.widget.Presenter

import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.DrawableImageViewTarget
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.Utils
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.helpers.GlideHelper
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.presentation.stb.TvLiveViewModel
import com.tordanor.android.tv_ui.presentation.stb.buildHorizontalGridFragment
import com.tordanor.android.tv_ui.presentation.stb.tv_list.PinCodeDialog
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbCatchupPlayerSingleRowLayout
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbCatchupProgrammePresenterForPlayer
import com.tordanor.android.tv_ui.presentation.stb.tv_player.catchup_player_lean.StbSmartCatchUpProgrammsAdapter

class StbTvPlayerFragment : StbBaseMvvmFragment<TvLiveViewModel>() {

    private lateinit var mediaControlDrawer: MediaControlDrawer
    private var controlContainer: ViewGroup? = null
    /**
     * Set to true as the last step of onStop.
     */
    private var onStopped: Boolean = false

    private lateinit var pinCodeDialog: PinCodeDialog

    /**
     * Title shown when a programme is missing or has no title.
     */
    private var noProgrammeDataText: String? = null
    /**
     * Placeholder passed to the logo loader, which throws NullPointerException if this is still
     * null, so it must be assigned before any logo load.
     */
    private var imageNoLogoRedId: Int? = null
    private lateinit var multipleTransformation: MultiTransformation<Bitmap>

    private var infoChannelLogo: ImageView? = null
    private var infoCurrentProgrammeTv: TextView? = null
    private var infoCurrentProgrammeDescTv: TextView? = null
    private var nPvrBtn: TextView? = null
    private var rewindBtn: TextView? = null
    private var smartCatchUpBtn: TextView? = null

    /**
     * These callbacks are lateinit, so reading one before it is assigned throws
     * UninitializedPropertyAccessException.
     */
    lateinit var successPinCodeAction: () -> Unit
    lateinit var checkPinCodeAction: (String) -> Boolean
    lateinit var cancelPinCodeAction: () -> Unit

    lateinit var upKeyAction: () -> Unit
    lateinit var downKeyAction: () -> Unit

    lateinit var navigationEvent: (Int) -> Unit

    private var catchupProgrammeAdapter: StbSmartCatchUpProgrammsAdapter? = null
    private var catchupProgrammeGrid: StbCatchupPlayerSingleRowLayout? = null
    /**
     * Both of these are read when the catch-up adapter and grid are built, so they must be
     * assigned before programmesBlockInit runs.
     */
    private lateinit var checkIsProgrammSelected: (Presenter.ViewHolder) -> Boolean
    private lateinit var catchUpItemViewClickedListener: BaseOnItemViewClickedListener<Any>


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
        if (mediaControlDrawer.getQuickChannelSelectionContainer().visibility == View.GONE) {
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
        catchupProgrammeGrid = buildHorizontalGridFragment(this@StbTvPlayerFragment,
                catchupProgrammeAdapter!!,
                0,
                catchUpItemViewClickedListener)
        mediaControlDrawer.addViewToProgrammesContainer(catchupProgrammeGrid)
        mediaControlDrawer.setProgrammesContainerVisibility(false)
    }

    private fun createCatchupProgrammeAdapter() {

        this.catchupProgrammeAdapter = StbSmartCatchUpProgrammsAdapter(StbCatchupProgrammePresenterForPlayer(
                getViewFabric(),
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
}
