/*
 * Turns D-pad presses and playback updates into seek-bar movement for a media player, using either
 * a plain bar or a live-rewind bar; the bar in use is held in `seekBar`. Key presses and
 * `rewind`/`fastForward` go through `changeSeekProgress`, which steps by 10000, adds a speed that
 * grows with repeated presses in one direction, clamps the result and restarts a one-second timer.
 * When the timer fires, the seek ends and the final position goes to
 * `OnSeekBarChangeListener.onProgressChanged`. Playback updates come in through
 * `changeProgressValue`. It first switches the visible bar and then copies duration and positions
 * into it, leaving the thumb alone while a seek is in progress.
 */
package com.tordanor.android.base_ui.media

import android.view.KeyEvent
import android.view.View
import android.view.View.MeasureSpec
import android.view.View.MeasureSpec.makeMeasureSpec
import android.widget.SeekBar
import android.widget.TextView
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.media.MediaDataHolder
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.base_ui.common.shimmer.ShimmerFrameLayout
import com.tordanor.android.base_ui.media.MediaControlDrawer.MediaControlFeatureMode

/**
 * Holds the seek state across calls. The acceleration counter and speed persist between presses
 * until `resetWindSpeed` clears them.
 */
internal class ProgressBehaviorHandler(private val liveRewindSeekingProgressBar: SeekBar,
                                       private val simpleSeekingProgressBar: SeekBar,
                                       private val forwardIndicator: View? = null,
                                       private val backwardIndicator: View? = null,
                                       private val liveShimmer: ShimmerFrameLayout,
                                       private val simpleShimmer: ShimmerFrameLayout,
                                       private val onSeekBarChangeListener: OnSeekBarChangeListener,
                                       private val changePlayPauseState: () -> (Unit),
                                       private val hintSeekBar: TextView) {

    /**
     * Offset added to bar progress before it is formatted into the rewind hint text, so the hint
     * shows an absolute time rather than a position within the bar.
     */
    var startTimeValue = 0L

    private var counterForSpeedRiseCalculate = 0
    private var seekBarShowingDelay = 1000L
    private var riseSeekingSpeed = 0
    /**
     * Whichever bar is currently shown. `isRewindMode` compares this reference by identity, so
     * reassigning it changes the clamping rules in `changeSeekProgress`.
     */
    var seekBar = simpleSeekingProgressBar

    private val seekBarOnClickListener = object : View.OnClickListener {
        override fun onClick(view: View) {
            changePlayPauseState()
        }
    }

    /**
     * Holding a D-pad key sends repeated ACTION_DOWN events, each of which steps the bar and
     * builds up speed. The ACTION_UP event drops the speed back to zero, so a new press starts
     * slow.
     */
    private val onKeyListener = object : View.OnKeyListener {
        override fun onKey(v: View, keyCode: Int, event: KeyEvent): Boolean {
            if (event.action == KeyEvent.ACTION_DOWN) {
                if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    changeSeekProgress(seekBar.progress - 10000)
                    activateBackwardIndicator()
                    return true
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    changeSeekProgress(seekBar.progress + 10000)
                    activateForwardIndicator()
                    return true
                }
            } else if (event.action == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_DPAD_LEFT || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT)) {
                resetWindSpeed()
                return true
            }

            return false
        }
    }

    /**
     * Only the simple bar gets the click listener that toggles play/pause; both bars share the key
     * listener.
     */
    init {
        simpleSeekingProgressBar.setOnClickListener(seekBarOnClickListener)
        simpleSeekingProgressBar.setOnKeyListener(onKeyListener)
        liveRewindSeekingProgressBar.setOnKeyListener(onKeyListener)
    }

    /**
     * Fires once no seek step has happened for `seekBarShowingDelay`. Clearing `isActivated` ends
     * `isSeeking`, which lets `changeProgressValue` move the thumb again. Outside rewind mode the
     * buffered mark is snapped to the chosen position before the listener is told.
     */
    private val actionAfterUserSeekingFinish = object : Runnable {
        override fun run() {
            resetWindSpeed()

            seekBar.isActivated = false
            deactivateRewindIndicators()

            if (!isRewindMode()) {
                seekBar.secondaryProgress = seekBar.progress
            }

            onSeekBarChangeListener.onProgressChanged(seekBar, seekBar.progress.toLong())
        }
    }

    fun rewind() {
        activateBackwardIndicator()
        changeSeekProgress(seekBar.progress - 10000)
    }

    fun fastForward() {
        activateForwardIndicator()
        changeSeekProgress(seekBar.progress + 10000)
    }

    fun requestFocus() = seekBar.requestFocus()

    fun isSeekBarFocusable() = seekBar.isFocusable

    fun disableFocus() {
        seekBar.isFocusable = false
        liveRewindSeekingProgressBar.isFocusable = false
    }

    fun changeSeekProgress(needProgress: Int) {
        var progress = 0
        // Cancelling the pending finish action means it only runs one delay after the last step,
        // so a burst of presses produces a single `onProgressChanged`.
        seekBar.removeCallbacks(actionAfterUserSeekingFinish)

        onSeekBarChangeListener.onSeeking()

        // A target equal to the current progress counts as not rising and goes down the backward
        // branch.
        val isProgressRising = (needProgress > seekBar.progress)

        seekBar.isActivated = true

        // Repeated seeks in the same direction speed up, up to 60 steps; a direction change resets the speed
        if (isProgressRising) {
            if (riseSeekingSpeed >= 0) {
                riseSeekingSpeed = counterForSpeedRiseCalculate * 2000

                if (counterForSpeedRiseCalculate < 60) ++counterForSpeedRiseCalculate
                else counterForSpeedRiseCalculate = 60
            } else resetWindSpeed()
        } else {
            if (riseSeekingSpeed <= 0) {
                riseSeekingSpeed = counterForSpeedRiseCalculate * -2000

                if (counterForSpeedRiseCalculate < 60) ++counterForSpeedRiseCalculate
                else counterForSpeedRiseCalculate = 60

            } else resetWindSpeed()
        }

        progress = needProgress + riseSeekingSpeed

        // In rewind mode the upper limit is `secondaryProgress`, the live edge, rather than `max`.
        // Hitting either limit also resets the speed, so the next press starts slow again.
        if (isRewindMode()) {
            if (progress > seekBar.secondaryProgress) {
                progress = seekBar.secondaryProgress
                resetWindSpeed()
            } else if (progress < 0) {
                resetWindSpeed()
                progress = 0
            }

            seekBar.progress = progress
            // The hint text and position are refreshed only in rewind mode; in the other modes the
            // hint stays hidden.
            drawSeekBarHint(startTimeValue + progress)
        } else {
            if (progress > seekBar.max) {
                progress = seekBar.max
                resetWindSpeed()
            } else if (progress < 0) {
                resetWindSpeed()
                progress = 0
            }
        }
        seekBar.progress = progress

        // `seekBarShowingDelay` is 1000 ms, so the seek is committed one second after the last
        // step.
        seekBar.postDelayed(actionAfterUserSeekingFinish, seekBarShowingDelay)
    }

    private fun resetWindSpeed() {
        riseSeekingSpeed = 0
        counterForSpeedRiseCalculate = 0
        onSeekBarChangeListener.onResetWind()
    }

    private fun isRewindMode() = seekBar === liveRewindSeekingProgressBar

    /**
     * LIVE mode makes both bars unfocusable and clears the seeking flag directly, so an unfinished
     * seek no longer counts as seeking. The other two modes make the shown bar focusable again.
     */
    fun switchMediaControlFeatureMode(drawingControlState: MediaControlFeatureMode) {
        SPlog.d("Player", "switchMediaControlFeatureMode $drawingControlState")
        when (drawingControlState) {
            MediaControlFeatureMode.LIVE -> {
                liveRewindSeekingProgressBar.visibility = View.INVISIBLE
                liveShimmer.visibility = View.INVISIBLE

                simpleSeekingProgressBar.visibility = View.VISIBLE
                simpleShimmer.visibility = View.VISIBLE

                seekBar = simpleSeekingProgressBar

                hintSeekBar.visibility = View.GONE
                disableFocus()
                seekBar.isSelected = false
                seekBar.isActivated = false
            }
            MediaControlFeatureMode.ON_DEMAND -> {
                liveRewindSeekingProgressBar.visibility = View.INVISIBLE
                liveShimmer.visibility = View.INVISIBLE

                simpleSeekingProgressBar.visibility = View.VISIBLE
                simpleShimmer.visibility = View.VISIBLE

                seekBar = simpleSeekingProgressBar

                hintSeekBar.visibility = View.GONE
                seekBar.isFocusable = true
            }
            MediaControlFeatureMode.LIVE_REWIND -> {
                liveRewindSeekingProgressBar.visibility = View.VISIBLE
                liveShimmer.visibility = View.VISIBLE

                simpleSeekingProgressBar.visibility = View.INVISIBLE
                simpleShimmer.visibility = View.INVISIBLE

                seekBar = liveRewindSeekingProgressBar

                hintSeekBar.visibility = View.VISIBLE
                seekBar.isFocusable = true
            }
            else -> {

            }
        }
    }

    private fun deactivateRewindIndicators() {
        backwardIndicator?.visibility = View.INVISIBLE
        forwardIndicator?.visibility = View.INVISIBLE
    }

    private fun activateForwardIndicator() {
        backwardIndicator?.visibility = View.INVISIBLE
        forwardIndicator?.visibility = View.VISIBLE
    }

    private fun activateBackwardIndicator() {
        backwardIndicator?.visibility = View.VISIBLE
        forwardIndicator?.visibility = View.INVISIBLE
    }

    /**
     * The mode switch always runs, even when the holder or its condition is null and the method
     * returns early.
     */
    fun changeProgressValue(mediaControlFeatureMode: MediaControlFeatureMode, mediaDataHolder: MediaDataHolder?) {
        this.switchMediaControlFeatureMode(mediaControlFeatureMode)

        val currentMediaCondition = mediaDataHolder?.currentMediaCondition ?: return

        when (mediaControlFeatureMode) {
            // Live mode has no seeking guard, so the thumb always follows the playback position.
            MediaControlFeatureMode.LIVE -> {
                seekBar.max = currentMediaCondition.duration.toInt()
                seekBar.secondaryProgress = currentMediaCondition.currentPosition.toInt()
                seekBar.progress = (seekBar.secondaryProgress)
            }

            MediaControlFeatureMode.ON_DEMAND -> {
                seekBar.isFocusable = true
                seekBar.max = currentMediaCondition.duration.toInt()
                seekBar.secondaryProgress = currentMediaCondition.currentPosition.toInt()

                if (!isSeeking())
                    seekBar.progress = seekBar.secondaryProgress
            }

            MediaControlFeatureMode.LIVE_REWIND -> {
                seekBar.isFocusable = true
                seekBar.isSelected = true

                // The live edge comes from `liveMediaCondition` when the holder is a
                // `TVMediaServant`. If both of its values are 0 the edge is set to `max`. If the
                // cast fails, the null condition does not equal 0L, so the edge falls to 0.
                val mediaDataHolderForLive = mediaDataHolder as? TVMediaServant
                val enabledMediaCondition = mediaDataHolderForLive?.liveMediaCondition

                seekBar.max = currentMediaCondition.duration.toInt()

                if (enabledMediaCondition?.currentPosition == 0L && enabledMediaCondition?.duration == 0L) {
                    seekBar.secondaryProgress = seekBar.max
                } else {
                    seekBar.secondaryProgress = enabledMediaCondition?.currentPosition?.toInt() ?: 0
                }

                if (!isSeeking()) {
                    seekBar.progress = currentMediaCondition.currentPosition.toInt()
                    drawSeekBarHint(startTimeValue + seekBar.progress)
                }
            }

            else -> {

            }
        }


    }

    /**
     * True from the first seek step until the finish action runs or LIVE mode is selected.
     */
    fun isSeeking(): Boolean {
        return seekBar.isActivated
    }

    /**
     * During a seek, `onSeeking` is called on every step and `onResetWind` on every speed reset.
     * `onProgressChanged` is called once, after the delay.
     */
    interface OnSeekBarChangeListener {
        fun onProgressChanged(progressBar: SeekBar, progress: Long)
        fun onSeeking()
        fun onResetWind()
    }

    /**
     * The hint is measured with UNSPECIFIED specs to get its natural width, then centred over the
     * thumb. For example, a shimmer at x 100, a hint 80 wide and a thumb centre of 200 give x =
     * 100 − 40 + 200 = 260.
     */
    private fun drawSeekBarHint(time: Long) {
        val text = DateFormatUtils.formVideoTimeStringWithoutOffsetHandling(hintSeekBar.context, time)
        hintSeekBar.text = text
        hintSeekBar.measure(makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))

        val xPosition = (if (liveShimmer.visibility == View.VISIBLE) liveShimmer.x else simpleShimmer.x) - hintSeekBar.measuredWidth / 2f
        hintSeekBar.x = xPosition + seekBar.thumb.bounds.centerX()

        hintSeekBar.visibility = View.VISIBLE
    }
}
