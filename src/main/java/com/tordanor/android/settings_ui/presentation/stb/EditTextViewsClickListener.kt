/*
 * Opens the on-screen keyboard when the profile-name field is clicked and writes the typed name
 * back into the settings fragment's profile state. The add/save button's current label picks the
 * mode: if it reads the localized "add" string, a new Profile is built; otherwise the fragment's
 * oldProfile is copied with the new name. The result is stored in fragment.newProfile, and the
 * name button, avatar letter and focus are updated before the keyboard hides.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tordanor.android.base_core.domain.Profile
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.CustomKeyboard
import com.tordanor.android.settings_ui.R

internal class EditTextViewsClickListener(private val fragment: StbSettingsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val editText = view as TextView
        // The keyboard is prefilled with newProfile's name in add mode, or "" if there is none
        // yet, and with oldProfile's name in edit mode.
        fragment.keyboardControl?.showKeyboard(keyEventListener = object : BigKeyboardView.BigKeyboardKeyEventListener {
            override fun onBigKeyboardSubmit(string: String) {
                // For example, a button reading the "add" text gives Profile("", string). Any
                // other label needs oldProfile to be set, or the !! throws.
                val newOrOldProfile =
                    if (fragment.stbAddSaveProfileButton.text == fragment.resources.getString(R.string.add)) {
                        Profile("", string)
                    } else fragment.oldProfile!!.copy(name = string)
                fragment.newProfile = newOrOldProfile
                fragment.stbProfileNameButton.text = string
                fragment.showEditProfileLayout()
                // String.first() throws on an empty string, so the avatar letter is only refreshed
                // when a name was typed.
                if (string.isNotEmpty()) {
                    fragment.setUserAvatarLatter(firstLatter = "${string.first()}", profileIndex = 5)
                }
                // Focus moves to the add/save button before the keyboard is hidden.
                fragment.stbAddSaveProfileButton.requestFocus()
                (editText as? EditText)?.setSelection(editText.text.length)
                fragment.keyboardControl?.hideKeyboard()
            }

            // Cancel leaves the profile untouched and only puts focus and the cursor back at the
            // end of the field.
            override fun onBigKeyboardCancel() {
                (editText as? EditText)?.setSelection(editText.text.length)
                editText.requestFocus()
                fragment.keyboardControl?.hideKeyboard()
            }
        },
            defaultValue = if (fragment.stbAddSaveProfileButton.text == fragment.resources.getString(R.string.add)) fragment.newProfile?.name
                ?: ""
            else fragment.oldProfile!!.name,
            keyboardType = CustomKeyboard.KeyBoardStyle.NORMAL,
            isNeedShowSpacebar = true,
            title = fragment.context?.getString(R.string.enter_your_profile_name) ?: "",
            isPasswordType = false
        )
    }
}
