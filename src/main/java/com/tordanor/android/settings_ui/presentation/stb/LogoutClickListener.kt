/*
 * On click, shows a logout confirmation dialog. Confirming locks the screen, shows a progress
 * indicator and calls viewModel.logout, whose completion callback hands control to the router to
 * clear everything.
 */
package com.tordanor.android.settings_ui.presentation.stb

import android.view.View
import com.tordanor.android.base_ui.utils.DialogFactory
import com.tordanor.android.settings_ui.R

internal class LogoutClickListener(private val fragment: StbSettingsFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        val fitCloseDialog = DialogFactory.createDialog(
            context = fragment.context!!,
            layoutInflater = fragment.layoutInflater,
            title = "${fragment.resources.getString(R.string.logout_alert)}",
            positiveBtnText = R.string.logout_btn,
            positiveClickListener = View.OnClickListener {
                // Navigation and the logout button are disabled before the request starts, so the
                // user can neither leave nor trigger logout again while it runs.
                fragment.router?.enableNavigation(false)
                fragment.stbSettingsLogoutButtonContentView.isEnabled = false
                fragment.stbSettingsLogoutButtonContentView.isClickable = false
                fragment.stbSettingsProgress.visibility = View.VISIBLE
                // Navigation is enabled again inside the callback, right before logoutAndClearAll,
                // so the router can move once logout finishes.
                fragment.viewModel.logout {
                    fragment.router?.enableNavigation(true)
                    fragment.router?.logoutAndClearAll()
                }
            },
            painter = fragment.baseStbViewPainter
        )
        fitCloseDialog.show()
    }
}
