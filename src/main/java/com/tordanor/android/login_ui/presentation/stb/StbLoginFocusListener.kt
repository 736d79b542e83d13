/*
 * Hides the soft keyboard whenever a view using this shared listener gains focus; losing focus, or
 * a null view, does nothing.
 */
package com.tordanor.android.login_ui.presentation.stb

import android.view.View
import com.tordanor.android.base_ui.hideKeyboard

object StbLoginFocusListener : View.OnFocusChangeListener {
    override fun onFocusChange(focusedView: View?, hasFocus: Boolean) {
        if (hasFocus) {
            focusedView?.hideKeyboard()
        }
    }

}
