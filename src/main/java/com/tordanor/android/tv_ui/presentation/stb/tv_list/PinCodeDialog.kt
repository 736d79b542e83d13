/*
 * Shows a full-screen set-top-box PIN entry dialog that collects four digits, from remote keys or
 * from on-screen number keys, and hands the code to a caller-supplied check. Remote key events
 * reach onKeyEvent through the HandlerKeyByConstraintLayout root. Both those events and clicks on
 * the number views go through lockedAction, which appends or removes a digit in pinCode and
 * updates the four pin cells and their floor highlights. After the fourth digit, a delayed
 * runnable calls submit, which either resets entry and shows the wrong-PIN hint, or dismisses the
 * dialog and runs submitAction. Channel, back and function keys are forwarded to caller lambdas,
 * and callers open the dialog through showDialog so that resetting happens after the views are
 * bound.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_list

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_ui.common.HandlerKeyByConstraintLayout
import com.tordanor.android.tv_ui.R

/**
 * The callbacks are the dialog's only outputs. cancelAction runs on Back release, upKeyAction and
 * downKeyAction run on channel or D-pad up and down, and navigationEvent receives the keycode of
 * F1, F2, F4 or F6. checkPinCodeAction receives the four-digit string and returns whether it is
 * accepted, and submitAction runs only after it returns true. All of them are vars, so the owner
 * can replace them after construction.
 */
class PinCodeDialog(
    context: Context,
    cancelable: Boolean,
    cancelListener: DialogInterface.OnCancelListener?,
    var cancelAction: () -> Unit,
    var submitAction: () -> Unit,
    var upKeyAction: () -> Unit,
    var downKeyAction: () -> Unit,
    var checkPinCodeAction: (String) -> Boolean,
    var navigationEvent: (Int) -> Unit
) : Dialog(context, cancelable, cancelListener) {

    /**
     * Digits entered so far, zero to four characters long. Its length alone selects the branch in
     * lockedPlusAction and lockedBackAction. It is set to "" in onCreate and by
     * setDefaultLockedViewValues.
     */
    private lateinit var pinCode: String

    private lateinit var lockedView: HandlerKeyByConstraintLayout
    private lateinit var lockedViewContent: ConstraintLayout
    private lateinit var incorrectPinHint: TextView
    /**
     * The channel labels are nullable and read with safe calls, so setupChannels does nothing to
     * them, rather than throwing, when they are not yet bound.
     */
    private var channelUpTV: TextView? = null
    private var channelDownTV: TextView? = null
    private var channelCurrentTV: TextView? = null
    private lateinit var numContainer: ViewGroup
    /**
     * Setting isSelected on a floor marks the cell that will receive the next digit;
     * lockedPlusAction and lockedBackAction move that mark one cell at a time.
     */
    private lateinit var floor1: View
    private lateinit var floor2: View
    private lateinit var floor3: View
    private lateinit var floor4: View
    /**
     * Only the most recently typed digit is shown plainly, and earlier cells are masked. For
     * example, after typing 5 then 7, pin1 shows "*" and pin2 shows "7".
     */
    private lateinit var pin1: TextView
    private lateinit var pin2: TextView
    private lateinit var pin3: TextView
    private lateinit var pin4: TextView
    /**
     * The ids of these on-screen keys are what lockedAction matches on, so remote digit keys reuse
     * these views to share the click path.
     */
    private lateinit var num0: TextView
    private lateinit var num1: TextView
    private lateinit var num2: TextView
    private lateinit var num3: TextView
    private lateinit var num4: TextView
    private lateinit var num5: TextView
    private lateinit var num6: TextView
    private lateinit var num7: TextView
    private lateinit var num8: TextView
    private lateinit var num9: TextView
    private lateinit var backNum: TextView

    /**
     * Every handled key consumes ACTION_DOWN without effect and acts only on the other action, the
     * release, so a held key produces one action. Returning true stops the event there, while
     * unlisted keys return false and continue through normal dispatch.
     */
    private val onKeyEvent: HandlerKeyByConstraintLayout.OnDispatchKeyListener =
        object : HandlerKeyByConstraintLayout.OnDispatchKeyListener {
            override fun onDispatchKey(event: KeyEvent): Boolean {
                when (event.keyCode) {
                    KeyEvent.KEYCODE_0 -> {
                        when {
                            event.action == KeyEvent.ACTION_DOWN -> {
                                return true
                            }
                            else -> {
                                // Focusing the matching on-screen key before calling lockedAction
                                // makes a remote digit look and behave exactly like clicking that
                                // key.
                                num0.requestFocus()
                                lockedAction(num0)
                                return true
                            }
                        }
                    }
                    KeyEvent.KEYCODE_1 -> {
                        when {
                            event.action == KeyEvent.ACTION_DOWN -> {
                                return true
                            }
                            else -> {
                                num1.requestFocus()
                                lockedAction(num1)
                                return true
                            }
                        }
                    }
                    KeyEvent.KEYCODE_2 -> {
                        when {
                            event.action == KeyEvent.ACTION_DOWN -> {
                                return true
                            }
                            else -> {
                                num2.requestFocus()
                                lockedAction(num2)
                                return true
                            }
                        }
                    }
                    KeyEvent.KEYCODE_3 -> {
                        when {
                            event.action == KeyEvent.ACTION_DOWN -> {
                                return true
                            }
                            else -> {
                                num3.requestFocus()
                                lockedAction(num3)
                                return true
                            }
                        }
                    }
                    KeyEvent.KEYCODE_4 -> {
                        when {
                            event.action == KeyEvent.ACTION_DOWN -> {
                                return true
                            }
                            else -> {
                                num4.requestFocus()
                                lockedAction(num4)
                                return true
                            }
                        }
                    }
                    KeyEvent.KEYCODE_5 -> {
                        when {
                            event.action == KeyEvent.ACTION_DOWN -> {
                                return true
                            }
                            else -> {
                                num5.requestFocus()
                                lockedAction(num5)
                                return true
                            }
                        }
                    }
                    KeyEvent.KEYCODE_6 -> {
                        when {
                            event.action == KeyEvent.ACTION_DOWN -> {
                                return true
                            }
                            else -> {
                                num6.requestFocus()
                                lockedAction(num6)
                                return true
                            }
                        }
                    }
                    KeyEvent.KEYCODE_7 -> {
                        when {
                            event.action == KeyEvent.ACTION_DOWN -> {
                                return true
                            }
                            else -> {
                                num7.requestFocus()
                                lockedAction(num7)
                                return true
                            }
                        }
                    }
                    KeyEvent.KEYCODE_8 -> {
                        when {
                            event.action == KeyEvent.ACTION_DOWN -> {
                                return true
                            }
                            else -> {
                                num8.requestFocus()
                                lockedAction(num8)
                                return true
                            }
                        }
                    }
                    KeyEvent.KEYCODE_9 -> {
                        when {
                            event.action == KeyEvent.ACTION_DOWN -> {
                                return true
                            }
                            else -> {
                                num9.requestFocus()
                                lockedAction(num9)
                                return true
                            }
                        }
                    }
                    KeyEvent.KEYCODE_BACK -> {
                        when {
                            event.action == KeyEvent.ACTION_DOWN -> {
                                return true
                            }
                            else -> {
                                // Closing is left to cancelAction, since this branch does not call
                                // dismiss itself.
                                cancelAction()
                                return true
                            }
                        }
                    }
                    KeyEvent.KEYCODE_CHANNEL_UP, KeyEvent.KEYCODE_DPAD_UP -> {
                        when {
                            event.action == KeyEvent.ACTION_DOWN -> {
                                return true
                            }
                            else -> {
                                // Calling setupChannels with no arguments clears all three channel
                                // labels and hides the up and down labels before the owner's
                                // upKeyAction runs.
                                setupChannels()
                                upKeyAction()
                                return true
                            }
                        }
                    }
                    KeyEvent.KEYCODE_CHANNEL_DOWN, KeyEvent.KEYCODE_DPAD_DOWN -> {
                        when {
                            event.action == KeyEvent.ACTION_DOWN -> {
                                return true
                            }
                            else -> {
                                // Same as the up branch: the labels are cleared and hidden, then
                                // downKeyAction is called.
                                setupChannels()
                                downKeyAction()
                                return true
                            }
                        }
                    }
                    KeyEvent.KEYCODE_DEL -> {
                        when {
                            event.action == KeyEvent.ACTION_DOWN -> {
                                return true
                            }
                            else -> {
                                // DEL is routed through backNum, so it erases the last digit
                                // exactly as the on-screen cancel key does.
                                backNum.requestFocus()
                                lockedAction(backNum)
                                return true
                            }
                        }
                    }
                    else -> {
                        return when (event.keyCode) {
                            // These function keys are passed through with their keycode on
                            // release; any other key falls to false and is not consumed.
                            KeyEvent.KEYCODE_F4, KeyEvent.KEYCODE_F2, KeyEvent.KEYCODE_F1, KeyEvent.KEYCODE_F6 -> {
                                when {
                                    event.action == KeyEvent.ACTION_DOWN -> {
                                        true
                                    }
                                    else -> {
                                        navigationEvent(event.keyCode)
                                        true
                                    }
                                }
                            }
                            else -> false
                        }
                    }
                }
            }
        }

    /**
     * A single listener serves all eleven keys, and lockedAction tells them apart by view id.
     */
    private val lockedNumClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            lockedAction(v)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Android requires requestWindowFeature to be called before setContentView; after content
        // is added, requestFeature throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.stb_pin_code_view)

        // The window is sized to the display's full pixel width and height so that the dialog
        // covers the screen; showDialog also makes its background transparent.
        val window = window
        if (window != null) {
            val metrics = context.resources.displayMetrics
            val width = metrics.widthPixels
            val height = metrics.heightPixels
            window.setLayout(width, height)
        }

        // Starting with an empty code makes the first digit land in pin1 through the length-0
        // branch of lockedPlusAction.
        pinCode = ""

        lockedView = findViewById<HandlerKeyByConstraintLayout>(R.id.stb_locked_view_main_container)
        lockedViewContent = lockedView.findViewById<ConstraintLayout>(R.id.stb_locked_view_content)
        incorrectPinHint = lockedView.findViewById<TextView>(R.id.stb_locked_wrong_pin_hint)
        // The channel labels are looked up from the dialog root rather than from lockedView,
        // unlike the other views.
        channelUpTV = findViewById<TextView>(R.id.stb_locked_view_up_channel)
        channelDownTV = findViewById<TextView>(R.id.stb_locked_view_down_channel)
        channelCurrentTV = findViewById<TextView>(R.id.stb_locked_current_channel_name)
        numContainer = lockedView.findViewById<ViewGroup>(R.id.stb_locked_view_num_container)
        floor1 = lockedView.findViewById<View>(R.id.stb_locked_num_1_floor)
        floor2 = lockedView.findViewById<View>(R.id.stb_locked_num_2_floor)
        floor3 = lockedView.findViewById<View>(R.id.stb_locked_num_3_floor)
        floor4 = lockedView.findViewById<View>(R.id.stb_locked_num_4_floor)
        // Only the first cell is marked at start, matching the empty pinCode.
        floor1.isSelected = true

        num0 = lockedView.findViewById<TextView>(R.id.stb_locked_key_0).apply {
            setOnClickListener(lockedNumClickListener)
        }
        num1 = lockedView.findViewById<TextView>(R.id.stb_locked_key_1).apply {
            setOnClickListener(lockedNumClickListener)
        }
        num2 = lockedView.findViewById<TextView>(R.id.stb_locked_key_2).apply {
            setOnClickListener(lockedNumClickListener)
        }
        num3 = lockedView.findViewById<TextView>(R.id.stb_locked_key_3).apply {
            setOnClickListener(lockedNumClickListener)
        }
        num4 = lockedView.findViewById<TextView>(R.id.stb_locked_key_4).apply {
            setOnClickListener(lockedNumClickListener)
        }
        num5 = lockedView.findViewById<TextView>(R.id.stb_locked_key_5).apply {
            setOnClickListener(lockedNumClickListener)
        }
        num6 = lockedView.findViewById<TextView>(R.id.stb_locked_key_6).apply {
            setOnClickListener(lockedNumClickListener)
        }
        num7 = lockedView.findViewById<TextView>(R.id.stb_locked_key_7).apply {
            setOnClickListener(lockedNumClickListener)
        }
        num8 = lockedView.findViewById<TextView>(R.id.stb_locked_key_8).apply {
            setOnClickListener(lockedNumClickListener)
        }
        num9 = lockedView.findViewById<TextView>(R.id.stb_locked_key_9).apply {
            setOnClickListener(lockedNumClickListener)
        }
        backNum = lockedView.findViewById<TextView>(R.id.stb_locked_key_cancel).apply {
            setOnClickListener(lockedNumClickListener)
        }
        pin1 = lockedView.findViewById<TextView>(R.id.stb_locked_num_1)
        pin2 = lockedView.findViewById<TextView>(R.id.stb_locked_num_2)
        pin3 = lockedView.findViewById<TextView>(R.id.stb_locked_num_3)
        pin4 = lockedView.findViewById<TextView>(R.id.stb_locked_num_4)

        // Without this listener, remote keys would not reach onKeyEvent; only clicks on focused
        // on-screen keys would enter digits.
        lockedView.setGlobalDispatchKeyListener(onKeyEvent)
    }

    /**
     * A single instance is used so that the 200 ms post from lockedPlusAction always runs the same
     * submit.
     */
    private val runnable = object : Runnable {
        override fun run() {
            submit()
        }
    }

    /**
     * Maps the key view's id to an action. For example, the num7 view calls lockedPlusAction("7"),
     * and backNum removes a digit. Views with any other id are ignored.
     */
    private fun lockedAction(v: View) {
        when (v.id) {
            num0.id -> lockedPlusAction("0")
            num1.id -> lockedPlusAction("1")
            num2.id -> lockedPlusAction("2")
            num3.id -> lockedPlusAction("3")
            num4.id -> lockedPlusAction("4")
            num5.id -> lockedPlusAction("5")
            num6.id -> lockedPlusAction("6")
            num7.id -> lockedPlusAction("7")
            num8.id -> lockedPlusAction("8")
            num9.id -> lockedPlusAction("9")
            backNum.id -> lockedBackAction()
        }
    }

    /**
     * Removes the last digit, clears its cell, moves the floor mark back one cell and hides the
     * hint. For example, "123" becomes "12", pin3 is cleared and floor3 is selected again. There
     * is no branch for length 0 or 4, so erasing does nothing on an empty code or while a full
     * code waits for submit.
     */
    private fun lockedBackAction() {
        when (pinCode.length) {
            1 -> {
                pinCode = ""
                pin1.text = ""
                incorrectPinHint.visibility = View.INVISIBLE
                floor2.isSelected = false
                floor1.isSelected = true
            }
            2 -> {
                pinCode = pinCode.substring(0, 1)
                pin2.text = ""
                incorrectPinHint.visibility = View.INVISIBLE
                floor3.isSelected = false
                floor2.isSelected = true
            }
            3 -> {
                pinCode = pinCode.substring(0, 2)
                pin3.text = ""
                floor4.isSelected = false
                floor3.isSelected = true
                incorrectPinHint.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * Appends a digit according to the current length. For example, "12" plus "9" gives "129",
     * masks pin2 as "*", shows "9" in pin3 and moves the mark from floor3 to floor4. Length 4 has
     * no branch, so further digits are ignored until submit resets pinCode.
     */
    private fun lockedPlusAction(value: String) {
        when (pinCode.length) {
            0 -> {
                pinCode = pinCode + value
                pin1.text = value
                floor1.isSelected = false
                floor2.isSelected = true
                incorrectPinHint.visibility = View.INVISIBLE
            }
            1 -> {
                pinCode = pinCode + value
                pin2.text = value
                pin1.text = "*"
                floor2.isSelected = false
                floor3.isSelected = true
                incorrectPinHint.visibility = View.INVISIBLE
            }
            2 -> {
                pinCode = pinCode + value
                pin2.text = "*"
                pin3.text = value
                floor3.isSelected = false
                floor4.isSelected = true
                incorrectPinHint.visibility = View.INVISIBLE
            }
            3 -> {
                pinCode = pinCode + value
                floor3.isSelected = false
                pin3.text = "*"
                pin4.text = value
                // The full code is checked shortly after the fourth digit is shown
                pin4.postDelayed(runnable, 200)
            }
        }
    }

    /**
     * Passes the four-digit code to checkPinCodeAction and branches on its result.
     */
    private fun submit() {
        val correct = checkPinCodeAction(pinCode)
        if (!correct) {
            // The reset must come before showing the hint, because setDefaultLockedViewValues
            // hides the hint; in the reverse order, the hint would never appear.
            setDefaultLockedViewValues()
            incorrectPinHint.visibility = View.VISIBLE
        } else {
            // On success, the dialog is dismissed, then cleared so that a later show starts empty,
            // and only then is the owner notified.
            dismiss()
            setDefaultLockedViewValues()
            submitAction()
        }
    }

    /**
     * Returns entry to its starting state: empty code, blank cells, only floor1 selected and the
     * hint hidden. It runs after a wrong PIN, after a correct PIN and from showDialog. It touches
     * lateinit views, so it needs onCreate to have run.
     */
    private fun setDefaultLockedViewValues() {
        floor1.isSelected = true
        pinCode = ""
        floor2.isSelected = false
        floor3.isSelected = false
        floor4.isSelected = false
        pin1.text = ""
        pin2.text = ""
        pin3.text = ""
        pin4.text = ""
        incorrectPinHint.visibility = View.INVISIBLE
    }

    /**
     * Each label gets the formatted channel text, or null text when that channel is absent. The up
     * and down labels are set to GONE when their channel is null, while the current label is never
     * hidden, only emptied. All parameters default to null, so a call with no arguments clears
     * everything.
     */
    private fun setupChannels(
        currentChannel: ChannelItem? = null,
        uppChannel: ChannelItem? = null,
        downChannel: ChannelItem? = null
    ) {
        channelCurrentTV?.text = currentChannel?.let { formChannelViewString(it) }
        channelDownTV?.text = downChannel?.let { formChannelViewString(it) }
        channelUpTV?.text = uppChannel?.let { formChannelViewString(it) }
        channelDownTV?.let {
            it.visibility = if (downChannel != null) View.VISIBLE else View.GONE
        }
        channelUpTV?.let {
            it.visibility = if (uppChannel != null) View.VISIBLE else View.GONE
        }
    }

    /**
     * Builds the label from a string resource, passing the channel number as a string and the
     * channel name as format arguments.
     */
    private fun formChannelViewString(item: ChannelItem): String {
        return context.getString(
            R.string.atb_item_channel_number2,
            item.channel.channelNumber.toString(), item.channel.name
        )
    }

    companion object {
        /**
         * The order of steps matters here. Labels are set first, which is harmless before binding
         * because those views are nullable. show then triggers onCreate and binds the views.
         * setDefaultLockedViewValues runs last, because calling it before the first show would
         * access uninitialized lateinit views and throw UninitializedPropertyAccessException.
         */
        fun showDialog(
            pinCodeDialog: PinCodeDialog,
            currentChannel: ChannelItem,
            uppChannel: ChannelItem? = null,
            downChannel: ChannelItem? = null
        ) {
            pinCodeDialog.setupChannels(currentChannel, uppChannel, downChannel)
            pinCodeDialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            pinCodeDialog.show()
            pinCodeDialog.setDefaultLockedViewValues()
        }
    }
}
