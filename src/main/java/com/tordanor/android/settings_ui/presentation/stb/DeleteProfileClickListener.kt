/*
 * On click, shows a confirmation dialog. Its button deletes the profile being edited, by id
 * through the fragment's view model, and then closes the edit layout.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.view.View
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.settings_ui.R

internal class DeleteProfileClickListener(private val fragment: StbSettingsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // context!! needs the fragment to be attached when the click arrives.
        val fitCloseDialog = DialogFactory.createDialog(
            context = fragment.context!!,
            layoutInflater = fragment.layoutInflater,
            title = "${fragment.resources.getString(R.string.delete_profile_alert)}",
            positiveBtnText = R.string.delete_profile,
            positiveClickListener = View.OnClickListener {
                // oldProfile must be non-null when the user confirms, or the !! throws.
                fragment.viewModel.deleteProfile(fragment.oldProfile!!.id)
                fragment.hideEditProfileLayout()
            },
            painter = fragment.baseStbViewPainter
        )
        fitCloseDialog.show()
    }
}
