/*
 * A D-pad driven on-screen keyboard panel for TV boxes: it inflates stb_search_view into itself,
 * hosts a CustomKeyboard and keeps the typed text in inputString, copying it into the input field.
 * Key presses come back through keyboardKeyEventListener, and the final text goes out through
 * BigKeyboardKeyEventListener as submit or cancel. Long-pressed letters and the language button
 * share one popup container, placed under its anchor by moving guidelines to a percentage of the
 * screen. dispatchKeyEvent routes up/down moves between the letter grid, the number row, the
 * popup, the language button and the submit key. Hiding the view wipes the text and drops the
 * listener, so prepareKeyboard (or setListener) must run again before each use.
 */
package com.tordanor.android.base_ui.stb

import android.content.Context
import android.content.res.Resources
import android.text.InputType
import android.util.DisplayMetrics
import android.view.FocusFinder
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline
import androidx.core.view.children
import com.tordanor.android.base_core.domain.AppConfig
import com.tordanor.android.base_ui.R
import com.tordanor.android.base_ui.common.TextAndImage_ver2
import com.tordanor.android.base_ui.common.makeBasicKeyboardKeys
import com.tordanor.android.base_ui.common.makeLangContainerViews
import com.tordanor.android.base_ui.common.setUpLangKeyboardKey
import com.tordanor.android.base_ui.picture_cache.PictureCacheManager
import com.tordanor.android.base_ui.utils.getResIdFromAttribute
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import java.util.Locale

/**
 * The layout params are applied to the inflated root, and appConfig supplies the language list
 * shown in the language popup.
 */
class BigKeyboardView(
    keyEventListener: BigKeyboardKeyEventListener?,
    painter: ViewsFabric.BaseStbViewPainter?,
    params: FrameLayout.LayoutParams,
    viewContext: Context,
    private val appConfig: AppConfig,
) : ConstraintLayout(viewContext) {
    /**
     * Gets submit and cancel; it is replaced by prepareKeyboard and setListener and set to null
     * when the view goes GONE, so presses made after hiding reach no one until a listener is set
     * again.
     */
    private var keyEventListener: BigKeyboardKeyEventListener? = null

    private var itemBg: ConstraintLayout? = null
    private lateinit var keySubmit: AppCompatButton
    private lateinit var backKey: AppCompatButton
    /**
     * Its isSelected flag marks an open language popup: onLangBtnClickListener sets it and
     * changeLang clears it.
     */
    private var langView: TextAndImage_ver2? =
        null
    private var headerView: TextView? = null
    /**
     * Display only: the value that is submitted is inputString, not this field's text.
     */
    private var inputFiled: AppCompatTextView? = null
    private var keyboardContainer: ViewGroup? =
        null
    private var keyboard: CustomKeyboard? = null
    private var painter: ViewsFabric.BaseStbViewPainter? = null
    /**
     * Its percent sets the top of the popup container, one arrow-image height below the anchor
     * key.
     */
    private var additionalContainerVeritcalGuideline: Guideline? = null
    private var lettersContainer: ViewGroup? = null
    private var numsContainer: ViewGroup? = null
    /**
     * One popup serves both uses: HORIZONTAL orientation means extra letters and VERTICAL means
     * the language list, and dispatchKeyEvent tells them apart by this.
     */
    private var keyboardAdditionalLettersContainer: LinearLayout? = null
    private var additionalLettersImage: AppCompatImageView? = null
    private var additionalLettersHorizontalGuideline: Guideline? =
        null
    private var additionalLettersVerticalGuideline: Guideline? = null

    /**
     * Maps the view id of each generated language row to its language code; makeLangContainerViews
     * fills it, onClickListenerLang reads it and clearAndHideAdditionalContainer empties it.
     */
    private var langsDataMap: MutableMap<Int, String> = mutableMapOf()
    /**
     * Null until the user picks a language, in which case the device language is passed as the
     * current choice.
     */
    private var selectedLang: String? = null

    /**
     * The text that is submitted; it stays empty when the keyboard is prepared in password mode.
     */
    private var inputString: String = ""

    /**
     * Turns CustomKeyboard callbacks into edits of inputString and into showing, hiding or
     * focusing the popup.
     */
    private val keyboardKeyEventListener: CustomKeyboard.EventListener =
        object : CustomKeyboard.EventListener {
            override fun onKeyPlus(string: String) {
                // The string and the field grow by the same text, so they stay equal as long as
                // they matched before.
                inputString += string
                inputFiled?.editableText?.append(string)
            }

            override fun onKeyMinus() {
                if (inputString.isNotEmpty()) {
                    // Drops the last character, e.g. "abc" has lastIndex 2, so substring(0, 2)
                    // gives "ab"; the field is then rewritten from the string, and an empty input
                    // is left alone.
                    inputString = inputString.substring(0, inputString.lastIndex)
                    inputFiled?.text = inputString
                }
            }

            override fun onKeyLong(
                additionalLetters: List<String>,
                location: IntArray,
                height: Int,
                width: Int,
            ) {
                showAdditionalLetters(additionalLetters, location, height, width)
            }

            override fun onHideAdditionalKeyboard() {
                additionalLettersImage?.visibility = View.INVISIBLE
                keyboardAdditionalLettersContainer?.visibility = View.GONE
                keyboardAdditionalLettersContainer?.removeAllViews()
            }

            override fun doFocusAdditionalKeyboard() {
                keyboardAdditionalLettersContainer?.requestFocus()
            }

            override fun showLangsLayout(
                location: IntArray,
                height: Int,
                width: Int,
            ) {
                showLangLayout(location, height, width)
            }
        }
    /**
     * Covers touch clicks; the D-pad centre key is handled by onKeyListenerSubmit instead.
     */
    private val onClickListenerSubmit: OnClickListener = object : OnClickListener {
        override fun onClick(p0: View?) {
            this@BigKeyboardView.keyEventListener?.onBigKeyboardSubmit(inputString)
        }
    }
    private val onKeyListenerSubmit: OnKeyListener = object : OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            // Centre is consumed on both down and up so the button's own click handling never runs
            // too, and submit fires once, on the release.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    this@BigKeyboardView.keyEventListener?.onBigKeyboardSubmit(inputString)
                }
                return true
            }
            return false
        }
    }
    private val onClickListenerBack: OnClickListener = object : OnClickListener {
        override fun onClick(p0: View?) {
            this@BigKeyboardView.keyEventListener?.onBigKeyboardCancel()
        }
    }

    private val onKeyListenerBack: OnKeyListener = object : OnKeyListener {
        override fun onKey(v: View?, keyCode: Int, event: KeyEvent): Boolean {
            // Same pattern as the submit key: both actions are consumed, and cancel fires only on
            // release.
            if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                if (event.action == KeyEvent.ACTION_UP) {
                    this@BigKeyboardView.keyEventListener?.onBigKeyboardCancel()
                }
                return true
            }
            return false
        }
    }
    /**
     * While the container itself holds focus, D-pad up is swallowed so focus cannot leave it
     * upward; every other key falls through.
     */
    private val keyboardContainerKeyListener: OnKeyListener = object : OnKeyListener {
        override fun onKey(p0: View?, keyCode: Int, p2: KeyEvent?): Boolean {
            if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
                return true
            }
            return false
        }
    }
    private val onLangBtnClickListener: OnClickListener = object : OnClickListener {
        // Works as a toggle: a selected button closes the popup, otherwise the button is marked
        // selected, measured on screen and the language list opens under it.
        override fun onClick(view: View) {
            if (view.isSelected) {
                langView?.isSelected = false
                clearAndHideAdditionalContainer()
            } else {
                val location = IntArray(2)
                view.isSelected = true
                view.getLocationOnScreen(location)
                showLangLayout(location, view.height, view.width)
            }
        }
    }

    init {
        this.keyEventListener = keyEventListener
        this.painter = painter
        // With attachToRoot true the inflate call returns this view, so the given params end up on
        // BigKeyboardView itself.
        val v = LayoutInflater.from(viewContext).inflate(R.layout.stb_search_view, this, true)
        v.layoutParams = params
        itemBg = v.findViewById(R.id.stb_main_search_container)
        keySubmit = v.findViewById(R.id.atb_keyboard_submit_btn)
        backKey = v.findViewById(R.id.atb_keyboard_back_btn)
        langView = v.findViewById(R.id.atb_keyboard_lang_btn)
        langView?.let {
            // The button starts labelled with the device language.
            setUpLangKeyboardKey(it, context, onLangBtnClickListener, Locale.getDefault().language, this.painter)
        }
        headerView = v.findViewById(R.id.atb_keyboard_title)
        inputFiled = v.findViewById(R.id.atb_keyboard_input_field)
        keyboardContainer = v.findViewById(R.id.atb_keyboard_container)

        // Starts in NORMAL style with the device language; prepareKeyboard later switches the
        // style.
        keyboard = CustomKeyboard(keyboardKeyEventListener, this.painter, context, CustomKeyboard.KeyBoardStyle.NORMAL, Locale.getDefault().language)
        additionalContainerVeritcalGuideline =
            v.findViewById(R.id.atb_keyboard_additinal_container_horizontal_guideline)
        keyboardContainer?.addView(keyboard)
        keyboardContainer?.setOnKeyListener(keyboardContainerKeyListener)
        // The letter and number groups are looked up inside the keyboard so dispatchKeyEvent can
        // tell which part holds focus.
        val keyboardLetters =
            keyboard?.findViewById<ViewGroup>(R.id.stb_main_keyboard_container)
        lettersContainer =
            keyboardLetters?.findViewById<ViewGroup>(R.id.stb_keyboard_letters)
        numsContainer =
            keyboardLetters?.findViewById<ViewGroup>(R.id.stb_keyboard_nums)
        keyboardAdditionalLettersContainer =
            v.findViewById(R.id.atb_keyboard_additional_letters_container)
        additionalLettersImage = v.findViewById(R.id.atb_keyboard_vector_image)
        // additionalLettersHorizontalGuideline takes the popup's x position and
        // additionalLettersVerticalGuideline its y position in setUpAdditionalContainerParams.
        additionalLettersHorizontalGuideline =
            v.findViewById(R.id.atb_keyboard_vertical_guideline)
        additionalLettersVerticalGuideline =
            v.findViewById(R.id.atb_keyboard_horizontal_guideline)

        keySubmit.setOnClickListener(onClickListenerSubmit)
        keySubmit.setOnKeyListener(onKeyListenerSubmit)
        backKey.setOnClickListener(onClickListenerBack)
        backKey.setOnKeyListener(onKeyListenerBack)
        paintTextColorFocusUnfocusAccentInButtons(keySubmit)
        paintTextColorFocusUnfocusAccentInButtons(backKey)
    }

    /**
     * Does nothing when no painter was supplied.
     */
    fun paintTextColorFocusUnfocusAccentInButtons(button: TextView) {
        painter?.paintTextColorFocusUnfocusAccentInButtons(button)
    }

    override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
        // Back is always consumed. On release it cancels, unless the popup holds focus, in which
        // case focus goes back to the last active letter; a missing popup gives null, which also
        // takes the refocus branch.
        if (event?.keyCode == KeyEvent.KEYCODE_BACK) {
            if (event.action == KeyEvent.ACTION_UP) {
                val isInsideAdditionalContainer = keyboardAdditionalLettersContainer?.hasFocus()
                if (isInsideAdditionalContainer == false) {
                    keyEventListener?.onBigKeyboardCancel()
                } else {
                    keyboard?.doFocusLastActiveLetter(true)
                }
            }
            return true
        }
        if (event?.keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            val isInsideAdditionalContainer = keyboardAdditionalLettersContainer?.hasFocus() == true

            if (isInsideAdditionalContainer) {
                // In the language list, up from any row but the first returns false unhandled, so
                // the move is left to the framework's default focus handling.
                if (keyboardAdditionalLettersContainer?.orientation == LinearLayout.VERTICAL) {
                    if (keyboardAdditionalLettersContainer!!.indexOfChild(keyboardAdditionalLettersContainer!!.focusedChild) != 0) return false
                }

                // Up from the first language row jumps to the language button; both actions are
                // consumed so only one move happens.
                if (keyboardAdditionalLettersContainer?.orientation == LinearLayout.VERTICAL) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        langView?.requestFocus()
                    }
                    return true
                }
            }

            // Relies on lettersContainer having been found in init; the !! throws otherwise.
            if (lettersContainer!!.hasFocus()) {
                // The search is limited to lettersContainer, so a null result or a view outside
                // the grid means the focused key is in the top row.
                val currentFocus =
                    FocusFinder.getInstance()
                        .findNextFocus(lettersContainer, lettersContainer!!.focusedChild, View.FOCUS_UP)

                // Any upward move in the grid closes an open popup and clears the active key, done
                // once on key down.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    keyboard?.clearActiveView()
                    clearAndHideAdditionalContainer()
                }

                // Moving up inside the letters grid is left to the default handling
                if (currentFocus != null && lettersContainer!!.indexOfChild(currentFocus) != -1) {
                    return super.dispatchKeyEvent(event)
                }

                // Leaving the top row moves focus to the language button or the submit key
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (langView?.visibility == View.VISIBLE) {
                        langView?.requestFocus()
                    } else {
                        keySubmit.requestFocus()
                    }
                }
                return true
            }

            // Only the horizontal letters popup can reach here, since the vertical case already
            // returned; up leaves it for the letter that opened it.
            if (keyboardAdditionalLettersContainer!!.hasFocus()) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    keyboard?.doFocusLastActiveLetter(false)
                }
                return true
            }

            // Up from the number row closes the popup but is not consumed, so the normal focus
            // move still happens below.
            if (numsContainer != null && numsContainer!!.hasFocus() && event.action == KeyEvent.ACTION_DOWN) {
                keyboard?.clearActiveView()
                clearAndHideAdditionalContainer()
            }
        }

        if (event?.keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (lettersContainer!!.hasFocus()) {
                // A focused key with isSelected set sends down into the popup container instead of
                // moving through the grid.
                if (lettersContainer?.focusedChild != null &&
                    lettersContainer!!.focusedChild!!.isSelected
                ) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        keyboardAdditionalLettersContainer?.requestFocus()
                    }
                    return true
                }

                // As with up, a target inside the grid gets default handling; from the bottom row
                // focus moves to the number row.
                val currentFocus = FocusFinder.getInstance().findNextFocus(
                    lettersContainer,
                    lettersContainer!!.focusedChild,
                    View.FOCUS_DOWN
                )

                if (currentFocus != null && lettersContainer!!.indexOfChild(currentFocus) != -1) {
                    return super.dispatchKeyEvent(event)
                }

                if (event.action == KeyEvent.ACTION_DOWN) {
                    numsContainer?.requestFocus()
                }
                return true
            }

            if (numsContainer!!.hasFocus()) {
                val currentFocus =
                    FocusFinder.getInstance()
                        .findNextFocus(numsContainer, numsContainer!!.focusedChild, View.FOCUS_DOWN)

                // Same rule as in the grid: a selected focused number key sends focus into the
                // popup.
                if (numsContainer?.focusedChild != null && numsContainer?.focusedChild!!.isSelected) {
                    if (event.action == KeyEvent.ACTION_DOWN) {
                        keyboardAdditionalLettersContainer?.requestFocus()
                    }
                    return true
                }

                if (currentFocus != null && lettersContainer!!.indexOfChild(currentFocus) != -1) {
                    return super.dispatchKeyEvent(event)
                }

                // With no target found, down from the number row goes to the submit key.
                if (event.action == KeyEvent.ACTION_DOWN) {
                    keySubmit.requestFocus()
                }
                return true
            }

            // Down from the language button enters the first row of a visible popup, or else the
            // keyboard's first child; the key is consumed either way.
            if (langView?.hasFocus() == true) {
                if (event.action == KeyEvent.ACTION_DOWN) {
                    if (keyboardAdditionalLettersContainer != null && keyboardAdditionalLettersContainer?.visibility == View.VISIBLE) {
                        keyboardAdditionalLettersContainer?.children?.first()?.requestFocus()
                    } else {
                        keyboard?.children?.first()?.requestFocus()
                    }
                }
                return true
            }
        }

        return super.dispatchKeyEvent(event)
    }

    /**
     * Call before each showing, since hiding clears the text and the listener. Password mode
     * ignores defaultValue and starts empty, with the field masked through its inputType;
     * otherwise defaultValue seeds both the field and inputString.
     */
    fun prepareKeyboard(
        keyEventListener: BigKeyboardKeyEventListener,
        defaultValue: String,
        keyboardType: CustomKeyboard.KeyBoardStyle,
        isNeedShowBackspace: Boolean,
        title: String,
        isPassword: Boolean,
    ) {
        if (isPassword) {
            inputFiled?.text = ""
            inputString = ""
            inputFiled?.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
        } else {
            inputFiled?.text = defaultValue
            inputString = defaultValue
            inputFiled?.inputType = InputType.TYPE_CLASS_TEXT
        }

        // Each of the three listed styles hides the language button; any other style leaves its
        // visibility as it was.
        when (keyboardType) {
            CustomKeyboard.KeyBoardStyle.NORMAL -> {
                langView?.visibility = View.GONE
            }
            CustomKeyboard.KeyBoardStyle.NUMS -> {
                langView?.visibility = View.GONE
            }
            CustomKeyboard.KeyBoardStyle.LETTERS -> {
                langView?.visibility = View.GONE
            }
            else -> {}
        }

        headerView?.text = title
        // The style and the backspace flag go to CustomKeyboard, which builds the matching keys.
        keyboard?.setKeyboardType(keyboardType, isNeedShowBackspace)
        this.keyEventListener = keyEventListener
    }

    private fun showAdditionalLetters(
        additionalLetters: List<String>,
        location: IntArray,
        height: Int,
        width: Int,
    ) {
        // The container is emptied and set horizontal before new keys are built, so earlier popup
        // keys never pile up.
        keyboardAdditionalLettersContainer?.removeAllViews()
        keyboardAdditionalLettersContainer?.orientation = LinearLayout.HORIZONTAL
        // Each letter becomes a key using tv_keyboard_key_item, and clicks go to
        // onClickListenerPlus.
        makeBasicKeyboardKeys(
            additionalLetters,
            keyboardAdditionalLettersContainer,
            null,
            additionalLetters.size - 1,
            context,
            onClickListenerPlus,
            painter!!,
            null,
            R.layout.tv_keyboard_key_item
        )
        if (additionalLetters.size > 3) {
            setUpAdditionalContainerParams(location, false, height, width, true)
        } else {
            setUpAdditionalContainerParams(location, false, height, width, true)
        }

        // The arrow and the container are shown only after positioning, so they appear at the new
        // place.
        additionalLettersImage?.visibility = View.VISIBLE
        keyboardAdditionalLettersContainer?.visibility = View.VISIBLE
    }

    private fun showLangLayout(location: IntArray, height: Int, width: Int) {
        // The same container is reused for languages, now vertical, which dispatchKeyEvent uses to
        // tell the popups apart.
        keyboardAdditionalLettersContainer?.removeAllViews()
        keyboardAdditionalLettersContainer?.orientation = LinearLayout.VERTICAL

        // Rows come from appConfig's language list, and langsDataMap is filled here so row clicks
        // can be turned back into language codes.
        makeLangContainerViews(
            appConfig.getAppLangsList(),
            keyboardAdditionalLettersContainer,
            onPlusKeyListenerForlang,
            appConfig.getAppLangsList().size - 1,
            context,
            onClickListenerLang,
            painter!!,
            null,
            R.layout.atb_key_lang_item,
            langsDataMap,
            selectedLang ?: Locale.getDefault().language,
        )

        setUpAdditionalContainerParams(location, false, height, width, isBasicKeys = false)

        additionalLettersImage?.visibility = View.VISIBLE
        keyboardAdditionalLettersContainer?.visibility = View.VISIBLE
    }

    /**
     * A popup letter is typed like a normal key: it is appended, focus goes back to the keyboard's
     * last active letter and the popup closes. The view must be an AppCompatTextView or the cast
     * throws.
     */
    private val onClickListenerPlus: OnClickListener = object : OnClickListener {
        override fun onClick(view: View) {
            keyboardKeyEventListener.onKeyPlus((view as AppCompatTextView).text.toString())
            keyboard?.doFocusLastActiveLetter(true)
            clearAndHideAdditionalContainer()
        }
    }

    private val onClickListenerLang: OnClickListener = object : OnClickListener {
        override fun onClick(view: View) {
            // An id missing from langsDataMap gives null, which leaves both the selection and the
            // keyboard unchanged.
            selectedLang = langsDataMap[view.id]
            selectedLang?.let {
                changeLang(it)
            }
        }
    }

    /**
     * location is the anchor's top-left on screen. The x guideline goes to the anchor's centre,
     * e.g. x 300 and width 100 give 350 px. The y guideline goes to the anchor's bottom, and the
     * container's top one arrow-image height lower. Language popups are lifted by stb_20px_dp.
     */
    private fun setUpAdditionalContainerParams(
        location: IntArray,
        isNeedCenter: Boolean,
        height: Int,
        width: Int,
        isBasicKeys: Boolean,
    ) {
        if (additionalLettersHorizontalGuideline != null) {
            setXOrYPosition(
                additionalLettersHorizontalGuideline!!,
                (location[0] + width / 2).toFloat(),
                isVertical = false
            )
        }
        if (additionalLettersVerticalGuideline != null) {
            val pixels = if (isBasicKeys) {
                location[1] + height
            } else {
                (
                    location[1] + height - context.resources.getDimensionPixelOffset(R.dimen.stb_20px_dp)
                    )
            }

            setXOrYPosition(additionalLettersVerticalGuideline!!, pixels.toFloat(), isVertical = true)
        }
        if (additionalContainerVeritcalGuideline != null) {
            // Reads the arrow image's measured height, so a view not yet laid out adds 0.
            val pixels = if (isBasicKeys) {
                (location[1] + height) + additionalLettersImage!!.height
            } else {
                ((location[1] + height) + additionalLettersImage!!.height) - context.resources.getDimensionPixelOffset(R.dimen.stb_20px_dp)
            }
            setXOrYPosition(
                additionalContainerVeritcalGuideline!!,
                pixels.toFloat(),
                isVertical = true
            )
        }

        val constraints =
            keyboardAdditionalLettersContainer?.layoutParams as ConstraintLayout.LayoutParams

        // Letter popups wrap their keys with bias 0.3; the language list takes 18% of the width
        // with bias 0.81, near the right edge.
        if (isBasicKeys) {
            constraints.width = LayoutParams.WRAP_CONTENT
            constraints.horizontalBias = 0.3f
        } else {
            constraints.width = LayoutParams.MATCH_CONSTRAINT
            constraints.matchConstraintPercentWidth = 0.18f
            constraints.horizontalBias = 0.81f
        }

        keyboardAdditionalLettersContainer?.layoutParams = constraints
    }

    // Places the guideline at the given screen pixel as a percentage of the screen size
    private fun setXOrYPosition(view: Guideline, finalPixelPosition: Float, isVertical: Boolean) {
        // Percentages come from the whole screen's size, so positions only line up when this
        // view's guidelines span the full screen; e.g. 350 px on a 1920 px wide screen gives 350 /
        // 1920 ≈ 0.182.
        val displayMetrics: DisplayMetrics = Resources.getSystem().displayMetrics
        val maxHeight = if (isVertical) {
            displayMetrics.heightPixels.toFloat()
        } else {
            displayMetrics.widthPixels.toFloat()
        }
        val params = view.layoutParams as ConstraintLayout.LayoutParams
        params.guidePercent = finalPixelPosition / maxHeight
        view.layoutParams = params
    }

    private fun changeLang(locale: String) {
        // Closes the popup state and shows the code in upper case, e.g. "en" becomes "EN", before
        // the keyboard switches its keys.
        langView?.isSelected = false
        langView?.mTextView?.text = locale.uppercase(Locale.getDefault())
        clearAndHideAdditionalContainer()
        keyboard?.changeLang(locale)
    }

    /**
     * Swaps the listener without touching text or style, unlike prepareKeyboard.
     */
    fun setListener(keyEventListener: BigKeyboardKeyEventListener) {
        this.keyEventListener = keyEventListener
    }

    /**
     * Runs when this view or an ancestor changes visibility. GONE resets the text, popup, active
     * key and listener and drops the background; any other state reloads the background from the
     * tv_theme_bg theme attribute through PictureCacheManager.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        if (visibility == GONE) {
            inputFiled?.text = ""
            inputString = ""
            itemBg?.background = null
            additionalLettersImage?.visibility = View.INVISIBLE
            keyboardAdditionalLettersContainer?.visibility = View.GONE
            keyboardAdditionalLettersContainer?.removeAllViews()
            keyEventListener = null
            keyboard?.clearActiveView()
        } else {
            if (itemBg != null && itemBg?.context != null) {
                itemBg?.background =
                    PictureCacheManager.get(itemBg?.context?.getResIdFromAttribute(R.attr.tv_theme_bg)!!)
            }
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    /**
     * Returns false for every key, so language rows keep their default key handling.
     */
    private val onPlusKeyListenerForlang: OnKeyListener = object : OnKeyListener {
        override fun onKey(p0: View?, keyCode: Int, p2: KeyEvent?): Boolean {
            return false
        }
    }

    /**
     * langsDataMap is emptied too, so ids from a closed language list no longer map to languages.
     */
    private fun clearAndHideAdditionalContainer() {
        additionalLettersImage?.visibility = View.INVISIBLE
        keyboardAdditionalLettersContainer?.visibility = View.GONE
        keyboardAdditionalLettersContainer?.removeAllViews()
        langsDataMap.clear()
    }

    /**
     * Implemented by the caller: submit gets the typed text, and cancel comes from back, the back
     * button or its centre key.
     */
    interface BigKeyboardKeyEventListener {
        fun onBigKeyboardSubmit(inputStr: String)

        fun onBigKeyboardCancel()
    }
}
