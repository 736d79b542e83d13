/*
 * Builds and shows an alert dialog whose bold title and message depend on an InfoMessageType and
 * the given subscriber.
 */
package com.tordanor.android.login_ui.presentation.mobile

import android.content.Context
import android.graphics.Typeface
import android.text.Spanned
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import com.tordanor.android.base_core.domain.Subscriber
import com.tordanor.android.base_core.toSpanned
import com.tordanor.android.login_ui.R

class MobileLoginInfoMessageHelper {

    fun showInfoMessageDialog(context: Context?, messageType: InfoMessageType, subscriber: Subscriber) {
        val title: String?
        val message: Spanned?
        when (messageType) {
            InfoMessageType.SUBSCRIBER_CREATED -> {
                title = context?.getString(R.string.mobile_create_subscriber_title, subscriber.firstName, subscriber.lastName)
                // The email is wrapped in <b> tags and two <br/> tags are passed as the second
                // argument before toSpanned converts the text.
                message = context?.getString(R.string.mobile_create_subscriber_message, "<b>" + subscriber.email + "</b>", "<br/><br/>")
                        ?.toSpanned()
            }
            // Both stay null, so the dialog gets an empty title view and no message.
            InfoMessageType.SUBSCRIBER_ERROR -> {
                title = null
                message = null
            }
        }
        // A non-null context is required here; !! throws otherwise.
        val titleView = AppCompatTextView(context!!).apply {
            text = title
            setTypeface(null, Typeface.BOLD)
            val padding = context.resources?.getDimensionPixelOffset(R.dimen.padding_22dp)!!
            setPadding(padding, padding, padding, padding)
        }
        // The OK button has a null listener, yet pressing it still dismisses the dialog.
        AlertDialog.Builder(context)
                .setCustomTitle(titleView)
                .setMessage(message)
                .setPositiveButton(com.tordanor.android.base_ui.R.string.stb_custom_dialog_ok, null)
                .show()
    }
}
