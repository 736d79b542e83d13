/*
 * Runs the set-top-box live TV player screen and handles quick channel selection by number. On
 * resume, a locked channel stops playback and shows the PIN screen. Otherwise it either reloads
 * the channel URL, if the fragment was marked stopped, or continues the stream, then shows the
 * media controls. Digits typed by the user build up in quickChannelNumber, up to four of them, and
 * each one appears in its own TextView slot. Every digit restarts a countdown, and when that
 * countdown finishes the view model is asked to switch to the channel with that number.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_player

import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.media.MediaControlDrawer
import com.tordanor.android.base_ui.media.TVMediaServant
import com.tordanor.android.base_ui.stb.base_controls.StbBaseMvvmFragment
import com.tordanor.android.tv_core.TvModel
import com.tordanor.android.tv_ui.presentation.stb.TvLiveViewModel
import com.tordanor.media_ui.presentation.stb.StbMediaFragment

class StbTvPlayerFragment : StbBaseMvvmFragment<TvLiveViewModel>() {
    /**
     * Read by onResume to choose between reloading the channel URL and continuing playback, and
     * cleared at the end of every onResume.
     */
    private var onStopped: Boolean = false
    private lateinit var mediaControlDrawer: MediaControlDrawer

    private lateinit var mediaFragment: StbMediaFragment
    private var mediaTvHolder: TVMediaServant? = null
    private var currentPaintedProgramm: BaseEpgProgramme? = null

    /**
     * Only one countdown is pending at a time, because each new digit cancels the old timer before
     * replacing it, so the number is sent only once typing pauses.
     */
    private var timer: CountDownTimer? = null
    /**
     * Its length decides which slot the next digit or a back press affects. For example, "12"
     * followed by 5 becomes "125", shown in the third slot.
     */
    private var quickChannelNumber = ""
    private lateinit var quickChannelSelectionNum1: TextView
    private lateinit var quickChannelSelectionNum2: TextView
    private lateinit var quickChannelSelectionNum3: TextView
    private lateinit var quickChannelSelectionNum4: TextView

    private val delayForInputNum: Long
    private val tickStepForChannelInput: Long
    private val delayForNotification: Long
    private lateinit var notificationView: ViewGroup
    /**
     * Kept as a single instance so that the runnable passed to postDelayed is always the same one,
     * and it only hides the notification view.
     */
    private val notificationRunnable: () -> Unit = { notificationView.visibility = View.GONE }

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

        // The as? cast gives null for any other global state, so online mode is selected on start
        // only when the player is in live rewind.
        val state = viewModel.getModel().globalTvState as? TvModel.GlobalTvModelState.PLAYER
        if (state?.getPlayerModState() is TvModel.PlayerModState.LIVE_REWIND) {
            viewModel.selectOnlineMode()
        }
    }

    override fun onDestroyView() {
        SPlog.d("DestroyView", " onDestroyView ")
        // These references are dropped with the view, and the drawer is told before the base class
        // tears the view down.
        currentPaintedProgramm = null
        mediaTvHolder = null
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
        mediaControlDrawer.getQuickChannelSelectionContainer().visibility = View.GONE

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
