/*
 * Shows an overlay that gathers up to four digits from remote keys and reports them as a channel
 * number. onKeyEvent sends digit keys to quickNumActionPlus and DEL to quickNumActionBack; both
 * edit the shared quickChannelNumber string and copy it into the text view. Each digit restarts a
 * 2-second countdown, and when it runs out, or stopTimer is called, the listener gets the
 * collected string. If the caller then calls failedActionForFoundChannelForQCS, the subtitle shows
 * a warning and a separate 2-second timer clears and hides the overlay. quickChannelNumber is
 * emptied by that failure and by clearAndHideQuickChannelSelectionLayout, not by
 * showQuickChannelSelectionLayout, so digits typed after a failure start a new number.
 */
package com.tordanor.android.base_ui.stb

import android.content.Context
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.utils.getColorIdFromAttr

class AtbQCSSystem : FrameLayout {

    private var quickChannelSelectionContainer: ConstraintLayout? = null
    private var channelNumberTextView: AppCompatTextView? = null
    private var channelNumberSubtitle: AppCompatTextView? = null
    private var progressBar: ProgressBar? = null
    /**
     * Read from the QCSLayout_isWithProgress attribute; when true, the progress bar is shown as
     * the input countdown finishes.
     */
    private var isWithProgress: Boolean = false
    /**
     * Formatted into the go_to_channel subtitle; stays 0 until setCategorySize is called.
     */
    private var categorySize: Int = 0

    /**
     * This constructor skips initRes, so isWithProgress stays false for views built in code.
     */
    constructor(context: Context) : super(context) {
        val root = LayoutInflater.from(context).inflate(R.layout.atb_qcs_system_layout, this, true)
        initViews(root)
        // Property initializers run before this body, so delayForInputNum is already 2000 ms here
        // and the null initializer of errorTimer does not overwrite this assignment.
        errorTimer = errorChannelSelectionTimer(delayForInputNum, tickStepForChannelInput)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val root = LayoutInflater.from(context).inflate(R.layout.atb_qcs_system_layout, this, true)
        initViews(root)
        errorTimer = errorChannelSelectionTimer(delayForInputNum, tickStepForChannelInput)

        initRes(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val root = LayoutInflater.from(context).inflate(R.layout.atb_qcs_system_layout, this, true)
        initViews(root)
        errorTimer = errorChannelSelectionTimer(delayForInputNum, tickStepForChannelInput)

        initRes(context, attrs)
    }

    private fun initRes(context: Context?, attrs: AttributeSet?) {
        // A null context leaves typedArray null, and the elvis below then falls back to false.
        val typedArray = context?.obtainStyledAttributes(attrs, R.styleable.QCSLayout)

        isWithProgress = typedArray?.getBoolean(R.styleable.QCSLayout_isWithProgress, false) ?: false

        typedArray?.recycle()
    }

    private var eventListener: QCSEventListener? = null

    fun setEventListener(eventListener: QCSEventListener?) {
        this.eventListener = eventListener
    }

    fun setCategorySize(size: Int) {
        this.categorySize = size
    }

    private fun initViews(root: View) {
        quickChannelSelectionContainer = root.findViewById(R.id.tv_quick_channel_selection_container)
        channelNumberTextView = quickChannelSelectionContainer?.findViewById(R.id.channel_number_text_view)
        channelNumberSubtitle = quickChannelSelectionContainer?.findViewById(R.id.quick_channel_selection_subtitle_text_view)
        progressBar = quickChannelSelectionContainer?.findViewById(R.id.quick_channel_selection_progress_bar)
    }

    /**
     * Only onFinish does work; it reads quickChannelNumber when the countdown ends, so digits
     * typed after the timer was built are included.
     */
    private fun quickChannelSelectionTimer(timerDelay: Long, timerStep: Long): CountDownTimer {
        return object : CountDownTimer(timerDelay, timerStep) {
            override fun onFinish() {
                if (isWithProgress) setUpProgressState(true)
                eventListener?.onFinishTimer(quickChannelNumber)
            }

            override fun onTick(millisUntilFinished: Long) {}
        }
    }

    private var errorTimer: CountDownTimer? = null

    /**
     * Built once in the constructor and reused for every failed lookup.
     */
    private fun errorChannelSelectionTimer(timerDelay: Long, timerStep: Long): CountDownTimer {
        return object : CountDownTimer(timerDelay, timerStep) {
            override fun onFinish() {
                clearAndHideQuickChannelSelectionLayout()
            }

            override fun onTick(millisUntilFinished: Long) {}
        }
    }

    /**
     * Called after the listener's channel lookup fails; the digits stay visible in the warning
     * color until errorTimer fires 2 seconds later and hides the overlay.
     */
    fun failedActionForFoundChannelForQCS() {
        channelNumberSubtitle?.setText(R.string.no_channels_found)
        channelNumberTextView?.setTextColor(
            ContextCompat.getColor(context!!,
                context?.let { getColorIdFromAttr(it, R.attr.tv_theme_warning_text_color) }!!
            )
        )
        quickChannelNumber = ""
        errorTimer?.start()
    }

    private val delayForInputNum = 2000L
    private val tickStepForChannelInput = 100L
    /**
     * Resets text, stored digits, subtitle and color together, so the next show starts from an
     * empty number.
     */
    fun clearAndHideQuickChannelSelectionLayout() {
        channelNumberTextView?.setText("")
        quickChannelNumber = ""
        visibility = View.GONE
        // The subtitle is rebuilt with the current categorySize, replacing the no_channels_found
        // text set on failure.
        channelNumberSubtitle?.text = resources.getString(R.string.go_to_channel, categorySize)
        channelNumberTextView?.setTextColor(
            ContextCompat.getColor(
                context!!,
                context?.let { getColorIdFromAttr(it, R.attr.tv_theme_main_text_color) }!!
            )
        )
    }

    fun setUpProgressState(isProccesing: Boolean) {
        if (isProccesing) progressBar?.visibility = View.VISIBLE
        else progressBar?.visibility = View.GONE
    }

    /**
     * Clears only the displayed text and restores the subtitle and main text color before making
     * the overlay visible.
     */
    fun showQuickChannelSelectionLayout() {
        errorTimer?.cancel()
        channelNumberTextView?.setText("")
        visibility = View.VISIBLE
        channelNumberSubtitle?.text = resources.getString(R.string.go_to_channel, categorySize)
        channelNumberTextView?.setTextColor(
            ContextCompat.getColor(
                context!!,
                context?.let { getColorIdFromAttr(it, R.attr.tv_theme_main_text_color) }!!
            )
        )
    }

    /**
     * Keys other than DEL and 0–9 fall through the when and are ignored.
     */
    fun onKeyEvent(keyEvent: KeyEvent) {

        when (keyEvent.keyCode) {
            KeyEvent.KEYCODE_DEL -> {
                quickNumActionBack()
            }
            KeyEvent.KEYCODE_0 -> {
                quickNumActionPlus(0)
            }

            KeyEvent.KEYCODE_1 -> {
                quickNumActionPlus(1)
            }

            KeyEvent.KEYCODE_2 -> {
                quickNumActionPlus(2)
            }

            KeyEvent.KEYCODE_3 -> {
                quickNumActionPlus(3)
            }

            KeyEvent.KEYCODE_4 -> {
                quickNumActionPlus(4)
            }

            KeyEvent.KEYCODE_5 -> {
                quickNumActionPlus(5)
            }

            KeyEvent.KEYCODE_6 -> {
                quickNumActionPlus(6)
            }

            KeyEvent.KEYCODE_7 -> {
                quickNumActionPlus(7)
            }

            KeyEvent.KEYCODE_8 -> {
                quickNumActionPlus(8)
            }

            KeyEvent.KEYCODE_9 -> {
                quickNumActionPlus(9)
            }
        }
    }

    /**
     * Holds 0 to 4 digit characters; leading zeros are kept, so 0 then 7 gives "07".
     */
    private var quickChannelNumber: String = ""

    private fun quickNumActionPlus(digit: Int) {
        // Lengths 0 to 3 append; at length 4 no branch matches, so the fifth digit is dropped and
        // the timer is not restarted.
        when (quickChannelNumber.length) {
            0 -> {
                // Appending an Int converts it to its decimal text, e.g. "12" plus 5 gives "125".
                quickChannelNumber += digit
                resetTimer()
            }
            1 -> {
                quickChannelNumber += digit
                resetTimer()
            }
            2 -> {
                quickChannelNumber += digit
                resetTimer()
            }
            3 -> {
                quickChannelNumber += digit
                resetTimer()
            }
        }
        // Runs even when the digit was dropped, leaving the text unchanged.
        channelNumberTextView?.text = quickChannelNumber
    }

    private var timer: CountDownTimer? = null

    /**
     * Cancelling first means only the countdown from the latest digit fires; digits at 0 s and 1.5
     * s report once, at 3.5 s.
     */
    private fun resetTimer() {
        timer?.cancel()
        timer = quickChannelSelectionTimer(delayForInputNum, tickStepForChannelInput)
        timer?.start()
    }

    private fun quickNumActionBack() {
        // Removes the last digit; at length 0 nothing changes. The running countdown is not
        // touched, so it may later report a shorter or empty string.
        when (quickChannelNumber.length) {
            1 -> {
                quickChannelNumber = ""
            }
            2 -> {
                quickChannelNumber = quickChannelNumber.substring(0, quickChannelNumber.length - 1)
            }
            3 -> {
                quickChannelNumber = quickChannelNumber.substring(0, quickChannelNumber.length - 1)
            }
            4 -> {
                quickChannelNumber = quickChannelNumber.substring(0, quickChannelNumber.length - 1)
            }
        }
        channelNumberTextView?.text = quickChannelNumber
    }

    /**
     * Submits at once instead of waiting out the countdown; the listener may receive an empty
     * string.
     */
    fun stopTimer() {
        timer?.cancel()
        eventListener?.onFinishTimer(quickChannelNumber)
    }
}
