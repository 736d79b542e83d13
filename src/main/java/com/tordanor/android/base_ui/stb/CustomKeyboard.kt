/*
 * Builds a D-pad on-screen keyboard as a LinearLayout holding two flexbox containers, one for
 * letter keys and one for digit keys, and fills them according to the chosen style. Keys never
 * edit text themselves: every key, spacebar, backspace and hardware digit is forwarded to the
 * EventListener as an add-text or delete call. Long pressing a letter that has variants records
 * that key as active, marks it selected and passes its variants and screen position to the
 * listener. Moving left or right, clearing or changing language drops that record, and changing
 * language or style removes every key and rebuilds through setUpKeyboard.
 */
package com.tordanor.android.base_ui.stb

import android.annotation.SuppressLint
import android.content.Context
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import com.google.android.flexbox.FlexboxLayout
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.common.getAlphabetByLocale
import com.tordanor.android.base_ui.common.makeBasicKeyboardKeys
import com.tordanor.android.base_ui.common.makeKeyboardBackspaceKey
import com.tordanor.android.base_ui.common.makeKeyboardSpacebarKey
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import java.util.Locale

/**
 * The constructor takes a listener, painter and style rather than the standard view constructors,
 * so it can only be created in code.
 */
@SuppressLint("ViewConstructor")
class CustomKeyboard(private var eventListener: EventListener?,
                     private var painter: ViewsFabric.BaseStbViewPainter?,
                     private var viewContext: Context,
                     private var keyBoardStyle: KeyBoardStyle,
                     private var language: String,
                     private var isNeedShowSpacebar: Boolean = true) : LinearLayout(viewContext) {

    /**
     * Filled from the inflated layout in init; the setup methods add keys into these two
     * containers and show or hide them per style.
     */
    private var keyboardLettersContainer: FlexboxLayout? = null
    private var keyboardNumsContainer: FlexboxLayout? = null

    /**
     * Maps each letter shown on a key to its list of variants; the keys become the letter keys and
     * the values feed the long-press popup.
     */
    private var alphabet: Map<String, List<String>?>? = null
    private var numsStr: Array<String>? = null
    /**
     * Resolved once at construction, so every space key sends this same text through onKeyPlus.
     */
    private val spaceEventTextValue: String = viewContext.getString(R.string.stb_keyboard_displayed_in_window_space)

    /**
     * The letter and key view of the last long press; shared by the long-click listener, the D-pad
     * listener, doFocusLastActiveLetter and clearActiveView.
     */
    private var additionalLetterData: Pair<String, View>? = null

    /**
     * Sends the tapped key's own label as the text to add, so letter and digit keys share this
     * listener.
     */
    private val onClickListenerPlus = object : OnClickListener {
        override fun onClick(v: View?) {
            eventListener?.onKeyPlus((v as AppCompatTextView).text.toString())
        }
    }

    private val onClickListenerSpace = object : OnClickListener {
        override fun onClick(v: View?) {
            eventListener?.onKeyPlus(spaceEventTextValue)
        }
    }

    /**
     * Always returns true, which consumes the long press so the key's normal click does not also
     * add the letter.
     */
    private val onClickLongListenerBasic = object : OnLongClickListener {
        override fun onLongClick(v: View?): Boolean {
            val letter = (v as TextView).text.toString()
            // The key is recorded before the variant check, so a letter without variants is still
            // stored but is not marked selected.
            additionalLetterData = Pair(letter, v)
            val translations = alphabet?.get(additionalLetterData!!.first)
            if (!translations.isNullOrEmpty()) {
                // getLocationOnScreen fills this pair with the key's x and y so the listener can
                // place the variant popup next to the key.
                val location = IntArray(2)
                additionalLetterData?.second?.isSelected = true
                additionalLetterData?.second?.getLocationOnScreen(location)
                eventListener?.onKeyLong(translations, location,
                        additionalLetterData!!.second.height, additionalLetterData!!.second.width)
            }
            return true
        }
    }

    private val onClickListenerMinus = object : OnClickListener {
        override fun onClick(v: View?) {
            eventListener?.onKeyMinus()
        }
    }

    /**
     * Returns false so left and right still move focus normally; the listener only uses them to
     * drop the active letter and close the variant popup first.
     */
    private val onBasicKeyListener = object : OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                additionalLetterData?.second?.isSelected = false
                additionalLetterData = null
                eventListener?.onHideAdditionalKeyboard()
            }
            return false
        }
    }

    /**
     * Consumes both down and up of the center button but acts only on up, so one press deletes
     * exactly once and the key's click is not also fired.
     */
    private val onMinusKeyListener = object : OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyMinus()
                }
                return true
            }
            return false
        }
    }

    /**
     * Same pattern as the backspace listener: one center press adds exactly one space, sent on key
     * up.
     */
    private val onSpaceKeyListener = object : OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus(spaceEventTextValue)
                }
                return true
            }
            return false
        }
    }

    enum class KeyBoardStyle {
        NORMAL,
        NUMS,
        LETTERS
    }

    /**
     * Inflation attaches the layout to this view, so both containers must be looked up here before
     * the first setUpKeyboard call.
     */
    init {
        val rootView = LayoutInflater.from(viewContext).inflate(R.layout.stb_custom_keyboard, this, true)
        keyboardLettersContainer = rootView.findViewById(R.id.stb_keyboard_letters)
        // Sets the up-focus target of the letters container to the container itself, so an upward
        // focus search from it stays on it.
        keyboardLettersContainer?.nextFocusUpId = keyboardLettersContainer!!.id
        keyboardNumsContainer = rootView.findViewById(R.id.stb_keyboard_nums)
        setUpKeyboard()
    }

    private fun setUpKeyboard() {
        // Clearing both containers first lets a style or language change rebuild without leaving
        // duplicate keys behind.
        keyboardNumsContainer?.removeAllViews()
        keyboardLettersContainer?.removeAllViews()
        when (keyBoardStyle) {
            KeyBoardStyle.NORMAL -> setUpSearchKeyboard()
            KeyBoardStyle.NUMS -> setUpNumKeyboard()
            KeyBoardStyle.LETTERS -> setUpLettersKeyboard()
        }
    }

    private fun setUpSearchKeyboard() {
        alphabet = getAlphabetByLocale(language)
        numsStr = resources.getStringArray(R.array.nums_alphabet)
        keyboardLettersContainer?.visibility = VISIBLE
        keyboardNumsContainer?.visibility = VISIBLE
        // The last-key index is passed so the helper can treat the final key specially for right
        // focus; with 26 letters that is index 25.
        alphabet?.let { makeBasicKeyboardKeys(alphanumericArray = it.keys.toList(), container = keyboardLettersContainer,
                keyListener = onBasicKeyListener, lastKeyNeedNextFocusRight = alphabet!!.size - 1, context = viewContext,
                clickListener = onClickListenerPlus,
                keyPagePainter = painter!!, clickLongListener = onClickLongListenerBasic, layout = R.layout.tv_keyboard_key_item) }
        // Digit keys get no long-click listener because digits have no variant list.
        makeBasicKeyboardKeys(alphanumericArray = numsStr!!.toList(), container = keyboardNumsContainer,
                keyListener = onBasicKeyListener, lastKeyNeedNextFocusRight = numsStr!!.size - 1, context = viewContext,
                clickListener = onClickListenerPlus,
                keyPagePainter = painter!!, clickLongListener = null, layout = R.layout.tv_keyboard_key_item)
        if(isNeedShowSpacebar){
            keyboardNumsContainer?.let { makeKeyboardSpacebarKey(container = it, context = context,
                    eventClickListener = onClickListenerSpace, eventKeyListener = onSpaceKeyListener,
                    keyPagePainter = painter, layout = R.layout.tv_keyboard_key_item) }
        }
        // Backspace goes into the letters container here, after the letter keys, while the
        // spacebar goes after the digits.
        keyboardLettersContainer?.let { makeKeyboardBackspaceKey(container = it, context = context,
                eventClickListener = onClickListenerMinus, eventKeyListener = onMinusKeyListener) }
        // Focus is requested last so it lands in a container that already holds its keys.
        keyboardLettersContainer?.requestFocus()
    }

    /**
     * Digits only: the letter container is hidden and the digit keys, spacebar and backspace all
     * go into the digit container.
     */
    private fun setUpNumKeyboard() {
        numsStr = resources.getStringArray(R.array.nums_alphabet)
        keyboardLettersContainer?.visibility = GONE
        keyboardNumsContainer?.visibility = VISIBLE
        // The long-click listener is attached here, but numsStr is not a key of alphabet, so the
        // lookup finds no variants unless alphabet was filled by an earlier style.
        numsStr?.let { makeBasicKeyboardKeys(alphanumericArray = it.toList(), container = keyboardNumsContainer,
                keyListener = onBasicKeyListener, lastKeyNeedNextFocusRight = numsStr!!.size - 1, context = viewContext,
                clickListener = onClickListenerPlus, keyPagePainter = painter!!,
                clickLongListener = onClickLongListenerBasic, layout = R.layout.tv_keyboard_key_item)
        }
        if(isNeedShowSpacebar){
            keyboardNumsContainer?.let { makeKeyboardSpacebarKey(container = it, context = context,
                    eventClickListener = onClickListenerSpace, eventKeyListener = onSpaceKeyListener,
                    keyPagePainter = painter, layout = R.layout.tv_keyboard_key_item) }
        }
        keyboardNumsContainer?.let { makeKeyboardBackspaceKey(container = it, context = context,
                eventClickListener = onClickListenerMinus, eventKeyListener = onMinusKeyListener) }
        keyboardNumsContainer?.requestFocus()
    }

    /**
     * Letters only: the digit container is hidden and backspace is added after the letter keys.
     */
    private fun setUpLettersKeyboard() {
        alphabet = getAlphabetByLocale(language)
        keyboardNumsContainer?.visibility = GONE
        keyboardLettersContainer?.visibility = VISIBLE
        alphabet?.let { makeBasicKeyboardKeys(alphanumericArray = it.keys.toList(), container = keyboardLettersContainer,
                keyListener = onBasicKeyListener, lastKeyNeedNextFocusRight = alphabet!!.size - 1, context = viewContext,
                clickListener = onClickListenerPlus,
                keyPagePainter = painter!!, clickLongListener = onClickLongListenerBasic, layout = R.layout.tv_keyboard_key_item) }
        if(isNeedShowSpacebar){
            keyboardLettersContainer?.let { makeKeyboardSpacebarKey(container = it, context = context,
                    eventClickListener = onClickListenerSpace, eventKeyListener = onSpaceKeyListener,
                    keyPagePainter = painter, layout = R.layout.tv_keyboard_key_item) }
        }
        keyboardLettersContainer?.let { makeKeyboardBackspaceKey(container = it, context = context,
                eventClickListener = onClickListenerMinus, eventKeyListener = onMinusKeyListener) }
        keyboardLettersContainer?.requestFocus()
    }

    // Hardware digit keys and delete are typed directly into the input.
    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // A null event or key code is passed to the default dispatch untouched.
        val code = event?.keyCode
        if (event == null || code == null) {
            return super.dispatchKeyEvent(event)
        }
        // Digit and delete keys are consumed on both down and up and never reach the focused
        // child; text is sent only on key up, so pressing 5 gives one onKeyPlus("5").
        when (code) {
            KeyEvent.KEYCODE_1 -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("1")
                }
                return true
            }
            KeyEvent.KEYCODE_2 -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("2")
                }
                return true
            }
            KeyEvent.KEYCODE_3 -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("3")
                }
                return true
            }
            KeyEvent.KEYCODE_4 -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("4")
                }
                return true
            }
            KeyEvent.KEYCODE_5 -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("5")
                }
                return true
            }
            KeyEvent.KEYCODE_6 -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("6")
                }
                return true
            }
            KeyEvent.KEYCODE_7 -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("7")
                }
                return true
            }
            KeyEvent.KEYCODE_8 -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("8")
                }
                return true
            }
            KeyEvent.KEYCODE_9 -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("9")
                }
                return true
            }
            KeyEvent.KEYCODE_0 -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyPlus("0")
                }
                return true
            }
            KeyEvent.KEYCODE_DEL -> {
                if (event.action == KeyEvent.ACTION_UP) {
                    eventListener?.onKeyMinus()
                }
                return true
            }
            else -> {
                // Every other key, including the D-pad, goes through normal dispatch so focus
                // moves and the key listeners above still run.
                return super.dispatchKeyEvent(event)
            }
        }
    }

    /**
     * Returns focus to the key whose long press opened the variant popup; with the flag set, that
     * key is then cleared as the active letter.
     */
    fun doFocusLastActiveLetter(isNeedClearActiveView :Boolean) {
        additionalLetterData?.second?.requestFocus()
        if(isNeedClearActiveView){
            clearActiveView()
        }
    }

    /**
     * Unselects the stored key and forgets it, so later left or right presses and focus requests
     * have no key to act on.
     */
    fun clearActiveView() {
        additionalLetterData?.second?.isSelected = false
        additionalLetterData = null
    }

    /**
     * The active letter is cleared before the rebuild because its key view is removed by
     * setUpKeyboard; the code is lowercased with the default locale before the alphabet lookup.
     */
    fun changeLang(locale: String){
        clearActiveView()
        language = locale.lowercase(Locale.getDefault())
        setUpKeyboard()
    }

    /**
     * Rebuilds only if the style or the spacebar flag differs, so repeating the same call keeps
     * the current keys and focus; the second argument is stored as isNeedShowSpacebar.
     */
    fun setKeyboardType(keyboardType: KeyBoardStyle, isNeedShowBackspace: Boolean) {
        if(keyBoardStyle != keyboardType || isNeedShowBackspace != isNeedShowSpacebar){
            isNeedShowSpacebar = isNeedShowBackspace
            keyBoardStyle = keyboardType
            setUpKeyboard()
        }
    }

    /**
     * Callbacks through which the keyboard reports input: text to add, a delete, a long press with
     * variants and the key's screen position and size, and closing the variant popup.
     */
    interface EventListener {
        fun onKeyPlus(stringValue: String)
        fun onKeyMinus()
        fun onKeyLong(additionalLetters: List<String>, location: IntArray, height: Int, width: Int)
        fun onHideAdditionalKeyboard()
        fun showLangsLayout(location: IntArray, height: Int, width: Int)
        fun doFocusAdditionalKeyboard()
    }
}
