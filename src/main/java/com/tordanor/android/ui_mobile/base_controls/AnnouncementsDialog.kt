/*
 * Shows a mobile announcements dialog by filling the views and texts that AbsAnnouncementsDialog
 * declares from this module's layout and string resources. Callers build it through newInstance,
 * which packs a fullscreen flag, the announcement list and the tokens into the arguments bundle.
 * onCreate unpacks them, switches to a full-screen theme when asked, and loads the three type
 * header strings. onCreateView then inflates the layout, and onViewCreateDescendent looks up the
 * widgets from that view and stores them in the inherited fields.
 */
package com.tordanor.android.ui_mobile.base_controls

import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.tordanor.android.base_core.domain.announcement.Announcement
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.ui_mobile.R

class AnnouncementsDialog : AbsAnnouncementsDialog() {
    override var dialogAnnouncementsTitle: TextView? = null
    override var dialogAnnouncementsSubtitle: TextView? = null
    override var dialogAnnouncementsDismissButton: androidx.appcompat.widget.AppCompatButton? = null
    override var dialogAnnouncementsSubmitButton: androidx.appcompat.widget.AppCompatButton? = null
    override var dialogAnnouncementsContentText: TextView? = null
    override var dialogAnnouncementTypeText: TextView? = null
    override var dialogAnnouncementsCounter: TextView? = null
    override var announcementTypeText: String? = null
    override var reminderTypeText: String? = null
    override var disabledTypeText: String? = null

    /**
     * Holds a string resource id rather than formatted text.
     */
    override var dialogAnnouncementsCounterFormat = R.string.mob_dialog_announcements_counter

    override var announcemetsList: ArrayList<Announcement>? = null
    override var tokens: HashMap<String, String>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Log.d(TAG, "onCreate")

        // Without arguments, the list and tokens stay null and the default dialog style is kept.
        if (arguments != null) {
            val isFullscreen = arguments!!.getBoolean(KEY_DIALOG_ARGS_FULLSCREEN)

            // A bundle with no announcement list makes creation fail with
            // IllegalArgumentException.
            announcemetsList = arguments!!.getParcelableArrayList(KEY_DIALOG_ARGS_ANNOUNCEMENTS)
                    ?: throw IllegalArgumentException("Required value was null.")
            tokens = arguments!!.getSerializable(KEY_DIALOG_ARGS_TOKENS) as HashMap<String, String>?
            // setStyle only takes effect before the dialog window is created, which is why it runs
            // here and not once the view exists.
            if (isFullscreen) {
                setStyle(androidx.fragment.app.DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
            }
        }
        // Resolved at creation, so the headers follow the current locale and configuration.
        announcementTypeText = resources.getString(R.string.mob_announcement_text_header)
        reminderTypeText = resources.getString(R.string.mob_reminder_announcement_text_header)
        disabledTypeText = resources.getString(R.string.mob_disabled_announcement_text_header)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the dialog attaches the returned view itself.
        return inflater.inflate(R.layout.mobile_dialog_announcements, container, false)
    }

    override fun onViewCreateDescendent(view: View, savedInstanceState: Bundle?) {
        dialogAnnouncementsTitle = view.findViewById(R.id.dialog_announcements_title) as TextView
        dialogAnnouncementsSubtitle = view.findViewById(R.id.dialog_announcements_subtitle) as TextView
        dialogAnnouncementsContentText = view.findViewById(R.id.dialog_announcements_content_text)
        dialogAnnouncementsSubmitButton = view.findViewById(R.id.dialog_announcements_submit_button)
        dialogAnnouncementsDismissButton = view.findViewById(R.id.dialog_announcements_dismiss_button)
        dialogAnnouncementsCounter = view.findViewById(R.id.dialog_announcements_counter)

        // Lets long announcement text scroll inside its TextView without a surrounding ScrollView.
        dialogAnnouncementsContentText?.movementMethod = ScrollingMovementMethod()

        dialogAnnouncementTypeText = view.findViewById(R.id.dialog_announcements_dialog_title)

        paintViews()
    }

    private fun paintViews() {

    }

    companion object {

        private const val KEY_DIALOG_ARGS_FULLSCREEN = "fullScreen"
        private const val KEY_DIALOG_ARGS_ANNOUNCEMENTS = "announcements"
        private const val KEY_DIALOG_ARGS_TOKENS = "KEY_DIALOG_ARGS_TOKENS"

        /**
         * The argument keys are private, so this is the way to build a dialog that onCreate can
         * read back.
         */
        fun newInstance(isFullScreen: Boolean, announcementsList: List<Announcement>, tokens: HashMap<String, String>?): AnnouncementsDialog {
            val dialog = AnnouncementsDialog()
            val args = Bundle()
            args.putBoolean(KEY_DIALOG_ARGS_FULLSCREEN, isFullScreen)
            args.putParcelableArrayList(KEY_DIALOG_ARGS_ANNOUNCEMENTS, ArrayList(announcementsList))
            args.putSerializable(KEY_DIALOG_ARGS_TOKENS, tokens)
            dialog.arguments = args
            // With cancelable off, back presses and touches outside the dialog do not close it, so
            // it has to be dismissed from code.
            dialog.isCancelable = false
            return dialog
        }
    }
}
