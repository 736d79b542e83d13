/*
 * Handles channel switching on a set-top-box TV player screen. Up and down moves pick a
 * neighbouring channel from the view model's paged list, wrapping at category ends, and pass it to
 * changeChannel. changeChannel resets the media settings, records the previous and new selection,
 * and stops playback. It then either raises the PIN dialog for a locked channel, or loads the
 * stream URL and bounds the progress bar to the current programme. The info views are then
 * refreshed and the media control is shown. mediaFragment, mediaControlDrawer,
 * multipleTransformation and pinCodeDialog are lateinit and must be set before any channel move.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player

import android.graphics.Bitmap
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.paging.PagedList
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.request.RequestOptions
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.TV_GROUP
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.Utils
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.glidemodule.GlideApp
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.R
import com.tordanor.android.tv_ui.presentation.stb.TvLiveViewModel
import com.tordanor.android.tv_ui.presentation.stb.tv_list.PinCodeDialog
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

@Suppress("NAME_SHADOWING")
class StbTvPlayerFragment : StbBaseMvvmFragment<TvLiveViewModel>() {

    private lateinit var mediaFragment: StbMediaFragment
    private lateinit var mediaControlDrawer: MediaControlDrawer
    private lateinit var multipleTransformation: MultiTransformation<Bitmap>

    /**
     * When this is null or empty, every neighbour lookup returns null, so no channel move happens.
     */
    private var pagingList: PagedList<ChannelItem>? = null

    private var controlContainer: ViewGroup? = null
    private var infoChannelLogo: ImageView? = null
    private var infoChannelNameTv: TextView? = null
    private var rewindBtn: TextView? = null
    private var smartCatchUpBtn: TextView? = null
    private var bckBtn: TextView? = null
    private var infoCurrentProgrammeTv: TextView? = null
    private var infoCurrentProgrammeDescTv: TextView? = null

    /**
     * Placeholder drawn for locked channels without PIN access; setChannelInfo force-unwraps it in
     * that case, so it must be set beforehand.
     */
    private var imageNoLogoRedId: Int? = null
    /**
     * Programme whose start and stop bound the progress bar; null when none matched and the bounds
     * were reset to 0,0.
     */
    private var currentPaintedProgramm: BaseEpgProgramme? = null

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
        } else if (viewModel.model.position != viewModel.lastIndexForCurrentCategory) {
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
            viewModel.getChannelByPosition(viewModel.lastIndexForCurrentCategory)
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
            viewModel.getChannelByPosition(viewModel.lastIndexForCurrentCategory)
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
        } else if (viewModel.model.position != viewModel.lastIndexForCurrentCategory) {
            var position = viewModel.model.position + 1
            // The position is stored only when it lies within the list's current size; otherwise
            // the lookup reads the unchanged position.
            if (position in 0 until pagingList!!.size) {
                viewModel.position = position
                pagingList?.loadAround(position)
            }
            viewModel.getChannelByPosition(viewModel.model.position)
        } else {
            viewModel.position = 0
            pagingList!!.loadAround(0)
            viewModel.getChannelByPosition(viewModel.model.position)
        }
    }

    /**
     * Reused across switches: it is shown for locked channels and dismissed on every move and on
     * every unlocked switch.
     */
    private lateinit var pinCodeDialog: PinCodeDialog

    private fun changeChannel(channelItem: ChannelItem) {
        mediaFragment.clearTrackSelectionValues()
        mediaControlDrawer.setUpDefaultSettingsValues()

        // The old selection must be saved before the new assignment replaces it.
        viewModel.previousSelectedChannel = viewModel.model.selectedChannelItem
        viewModel.selectedChannel = channelItem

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
                " isLibraryEnabled ${featureChecker?.isLibraryEnable}")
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

}
