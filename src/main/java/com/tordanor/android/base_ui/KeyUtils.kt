/*
 * Remote-control key checks shared by the STB screens (OK button, digits for quick channel
 * selection) and soft keyboard show/hide helpers. Each check exists as a plain function and as an
 * Int extension, since callers use both forms.
 */
package com.tordanor.android.base_ui

import android.content.Context
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.InputMethodManager

/**
 * OK on a remote arrives as DPAD_CENTER, and as ENTER on keyboards and some remotes.
 */
fun checkOKBtn(keyCode: Int): Boolean =
    keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER

@JvmName("checkOKBtnExt")
fun Int.checkOKBtn(): Boolean = checkOKBtn(this)

/**
 * The keys the quick channel selection overlay handles: the digits 0-9 and DEL.
 */
fun isValidKeyForNumberKeyboard(keyCode: Int): Boolean =
    keyCode in KeyEvent.KEYCODE_0..KeyEvent.KEYCODE_9 || keyCode == KeyEvent.KEYCODE_DEL

@JvmName("isValidKeyForNumberKeyboardExt")
fun Int.isValidKeyForNumberKeyboard(): Boolean = isValidKeyForNumberKeyboard(this)

fun hideKeyboard(view: View) {
    val inputMethodManager = view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.hideSoftInputFromWindow(view.windowToken, 0)
}

@JvmName("hideKeyboardExt")
fun View.hideKeyboard() = hideKeyboard(this)

fun showKeyBoard(context: Context, view: View) {
    val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputMethodManager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
}
