/*
 * Declares how a screen shows a custom keyboard, configured by style, title, default text and
 * password mode, and hides it.
 */
package com.tordanor.android.base_ui.stb

interface KeyboardControl {
    fun showKeyboard(
        keyEventListener: BigKeyboardView.BigKeyboardKeyEventListener,
        defaultValue: String,
        keyboardType: CustomKeyboard.KeyBoardStyle,
        isNeedShowSpacebar: Boolean,
        title: String,
        isPasswordType: Boolean
    )

    fun hideKeyboard()
}
