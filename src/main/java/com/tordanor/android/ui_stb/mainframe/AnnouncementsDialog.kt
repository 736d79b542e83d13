/*
 * Shows a non-cancelable dialog that lists announcements. newInstance puts the full-screen flag,
 * the announcement list and the token map into the arguments bundle, and onCreate reads them back,
 * switching to a full-screen theme when asked. After the dialog_announcements layout is inflated,
 * onViewCreateDescendent binds its views into the base class's properties and tints the buttons
 * with painters supplied by the host activity. If no painter was available, painting is tried
 * again on each resume.
 */
package com.tordanor.android.ui_stb.mainframe

import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.tordanor.android.base_core.domain.announcement.Announcement
import com.tordanor.android.base_ui.common.views_helps.AbsAnnouncementsDialog
import com.tordanor.android.base_ui.views_fabric.ViewsFabric
import com.tordanor.android.ui_stb.R

class AnnouncementsDialog : AbsAnnouncementsDialog() {

    /**
     * Set in onAttach only when the host context implements StbPainterHolder. Otherwise it stays
     * null and the buttons are left unpainted.
     */
    private var stbPainterHolder: StbPainterHolder? = null

    override var announcemetsList: ArrayList<Announcement>? = null

    override var tokens: HashMap<String, String>? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        stbPainterHolder = context as? StbPainterHolder
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        Log.d(TAG, "onCreate")

        val args = arguments
        var isFullScreen = false

        if (args != null) {
            isFullScreen = args.getBoolean(KEY_DIALOG_ARGS_FULLSCREEN)
            // A missing announcement list counts as a fatal argument error. newInstance always
            // puts one in the bundle.
            announcemetsList = args.getParcelableArrayList(KEY_DIALOG_ARGS_ANNOUNCEMENTS)
                    ?: throw IllegalArgumentException("Required value was null.")
            tokens = args.getSerializable(KEY_DIALOG_ARGS_TOKENS) as HashMap<String, String>?
        }

        // setStyle has to run here, before the dialog is created, for the full-screen theme to
        // take effect.
        if (isFullScreen) {
            setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_DeviceDefault_Light_NoActionBar)
        }
    }

    override var announcementTypeText: String? = null

    override var reminderTypeText: String? = null

    override var disabledTypeText: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Makes the dialog window slightly translucent. The window already exists at this point
        // because DialogFragment creates its dialog before onCreateView.
        dialog?.window?.attributes?.alpha = 0.95f
        return inflater.inflate(R.layout.dialog_announcements, container, false)
    }

    override var dialogAnnouncementsTitle: TextView? = null

    override var dialogAnnouncementsSubtitle: TextView? = null

    override var dialogAnnouncementsContentText: TextView? = null

    override var dialogAnnouncementsSubmitButton: AppCompatButton? = null

    override var dialogAnnouncementsDismissButton: AppCompatButton? = null

    override var dialogAnnouncementsCounter: TextView? = null

    override var dialogAnnouncementsCounterFormat = R.string.dialog_announcements_counter

    /**
     * Receives the inflated root view. The views must be bound before paintViews runs, because
     * paintViews reads the submit and dismiss buttons.
     */
    override fun onViewCreateDescendent(view: View, savedInstanceState: Bundle?) {
        dialogAnnouncementsTitle = view.findViewById(R.id.dialog_announcements_title)
        dialogAnnouncementsSubtitle = view.findViewById(R.id.dialog_announcements_subtitle)
        dialogAnnouncementsContentText = view.findViewById(R.id.dialog_announcements_content_text)
        dialogAnnouncementsSubmitButton = view.findViewById(R.id.dialog_announcements_submit_button)
        dialogAnnouncementsDismissButton = view.findViewById(R.id.dialog_announcements_dismiss_button)
        dialogAnnouncementsCounter = view.findViewById(R.id.dialog_announcements_counter)
        // Lets long announcement text scroll inside its TextView so it is not clipped.
        dialogAnnouncementsContentText?.movementMethod = ScrollingMovementMethod()

        paintViews()
    }

    /**
     * Uses the holder's base painter to apply the accent focus and unfocus text colors to the
     * submit and dismiss buttons. isViewsPainted is set along the way so that onResume can try
     * again when a painter was missing.
     */
    private fun paintViews() {
        val baseStbViewPainter = stbPainterHolder?.getBaseStbViewPainter()
        val stbTextViewPainter = stbPainterHolder?.getStbTextViewPainter()

        if (baseStbViewPainter != null) {
            baseStbViewPainter.paintTextColorFocusUnfocusAccentInButtons(dialogAnnouncementsSubmitButton)
            baseStbViewPainter.paintTextColorFocusUnfocusAccentInButtons(dialogAnnouncementsDismissButton)
            isViewsPainted = true
        } else {
            isViewsPainted = false
        }


        if (stbTextViewPainter != null) {
            isViewsPainted = baseStbViewPainter != null
        } else {
            isViewsPainted = false
        }
    }

    private var isViewsPainted = false

    /**
     * Calls paintViews on every resume until isViewsPainted is true, for example when the holder
     * returned no painter while the view was being created.
     */
    override fun onResume() {
        super.onResume()
        if (!isViewsPainted) {
            paintViews()
        }
    }

    override var dialogAnnouncementTypeText: TextView? = null

    companion object {

        private val KEY_DIALOG_ARGS_ANNOUNCEMENTS = "announcements"
        private val KEY_DIALOG_ARGS_FULLSCREEN = "fullScreen"
        private val KEY_DIALOG_ARGS_TOKENS = "KEY_DIALOG_ARGS_TOKENS"

        /**
         * Builds the dialog with its arguments and marks it non-cancelable, so neither the back
         * key nor an outside touch dismisses it.
         */
        fun newInstance(isFullScreen: Boolean, announcementsList: List<Announcement>, tokens: HashMap<String, String>?): AnnouncementsDialog {
            val fm = AnnouncementsDialog()
            val args = Bundle()
            args.putBoolean(KEY_DIALOG_ARGS_FULLSCREEN, isFullScreen)
            args.putParcelableArrayList(KEY_DIALOG_ARGS_ANNOUNCEMENTS, ArrayList(announcementsList))
            args.putSerializable(KEY_DIALOG_ARGS_TOKENS, tokens)
            fm.arguments = args
            fm.isCancelable = false
            return fm
        }
    }

    /**
     * Implemented by the host activity to share its painters. Either getter may return null, and
     * then painting waits for a later resume.
     */
    interface StbPainterHolder {
        fun getBaseStbViewPainter(): ViewsFabric.BaseStbViewPainter?
        fun getStbTextViewPainter(): ViewsFabric.StbTextViewPainter?
    }
}
