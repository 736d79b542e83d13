/*
 * Shows a list of announcements one at a time in a dialog whose views, texts and list come from a
 * subclass. After the subclass hook, the first item is shown and the two buttons are wired. Submit
 * steps forward through the list, and on the last item it hands off to the dismiss logic. Dismiss
 * looks for the first Disabled announcement. If it has already been reached, the host is asked to
 * relogin. If it lies further ahead, the dialog jumps to it.
 */
package com.tordanor.android.base_ui.common.views_helps

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.text.method.ScrollingMovementMethod
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.fragment.app.DialogFragment
import com.tordanor.android.base_core.domain.announcement.Announcement
import com.tordanor.android.base_core.domain.announcement.AnnouncementType
import com.tordanor.android.base_ui.formAnnouncementMessage

abstract class AbsAnnouncementsDialog : DialogFragment() {

    abstract var dialogAnnouncementTypeText : TextView?
    abstract var dialogAnnouncementsTitle : TextView?
    abstract var dialogAnnouncementsCounter : TextView?
    abstract var dialogAnnouncementsDismissButton : AppCompatButton?
    abstract var dialogAnnouncementsSubmitButton : AppCompatButton?
    abstract var dialogAnnouncementsContentText : TextView?
    abstract var dialogAnnouncementsSubtitle : TextView?

    abstract var announcemetsList: ArrayList<Announcement>?
    abstract var tokens: HashMap<String, String>?

    /**
     * Labels shown for each announcement type. Any type not matched falls back to
     * announcementTypeText.
     */
    abstract var reminderTypeText : String?
    abstract var announcementTypeText : String?
    abstract var disabledTypeText : String?

    abstract var dialogAnnouncementsCounterFormat: Int

    /**
     * Index of the announcement on screen. It starts at 0 and is changed only by the two click
     * handlers.
     */
    private var counter = 0

    private var reloginListener: ReloginListener? = null

    interface ReloginListener {
        fun onRelogin()
    }

    val TAG = "AbsAnnouncementsDialog"

    abstract fun onViewCreateDescendent(view: View, savedInstanceState: Bundle?)

    /**
     * The host context must implement ReloginListener, or attaching fails with a RuntimeException.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is ReloginListener) {
            reloginListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement ReloginListener")
        }
    }

    override fun onDestroy() {
        reloginListener = null
        super.onDestroy()
    }

    /**
     * The subclass hook runs before the first fill and the listener wiring, both of which read the
     * view fields and the list.
     */
    final override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialogAnnouncementsContentText?.movementMethod = ScrollingMovementMethod()
        onViewCreateDescendent(view, savedInstanceState)

        setupFirstInfo()
        setupListeners()
    }

    private fun setupFirstInfo() {
        setupInformation(counter)
    }

    private fun setupListeners() {
        dialogAnnouncementsSubmitButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Moves forward only while a next item exists. Example: with 3 items and counter
                // 2, it clicks dismiss instead, so a pending Disabled item is still enforced.
                if (announcemetsList?.isNotEmpty() == true && counter < (announcemetsList!!.size - 1)) {
                    counter += 1
                    setupInformation(counter)
                } else {
                    dialogAnnouncementsDismissButton?.performClick()
                }
            }
        })
        dialogAnnouncementsDismissButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                val disablingItem = disableItem()
                // Example: with the list [Announcement, Disabled, Reminder] and counter 0, the
                // Disabled index 1 is ahead, so the dialog jumps there. A second dismiss then
                // finds 1 <= 1 and triggers a relogin.
                if (announcemetsList?.isNotEmpty() == true && disablingItem != null) {
                    // A disabled announcement already shown forces a relogin; otherwise jump to it
                    if (announcemetsList!!.indexOf(disablingItem) <= counter) {
                        reloginListener!!.onRelogin()
                        dismiss()
                    } else {
                        counter = announcemetsList!!.indexOf(disablingItem)
                        setupInformation(counter)
                    }
                } else {
                    dismiss()
                }
            }
        })
    }

    @SuppressLint("StringFormatMatches")
    private fun setupInformation(position: Int) {
        // An empty or null list leaves every view unchanged.
        if (announcemetsList?.isNotEmpty() == true) {
            dialogAnnouncementsTitle?.text =
                formAnnouncementMessage(announcemetsList!![position].subject ?: "", tokens)
            // Scrolls the message back to the top so that a new item does not open at the previous
            // scroll offset.
            dialogAnnouncementsContentText?.scrollTo(0, 0)
            dialogAnnouncementsContentText?.text =
                formAnnouncementMessage(announcemetsList!![position].message ?: "", tokens)
            // The format gets a 1-based position and the total, for example 1 and 3 for the first
            // of three items.
            dialogAnnouncementsCounter?.text = String.format(
                resources.getString(dialogAnnouncementsCounterFormat),
                position + 1,
                announcemetsList!!.size
            )
            dialogAnnouncementTypeText?.text = when (announcemetsList!![position].type) {
                AnnouncementType.Announcement -> announcementTypeText
                AnnouncementType.Reminder -> reminderTypeText
                AnnouncementType.Disabled -> disabledTypeText
                else -> announcementTypeText
            }
        }
    }

    /**
     * Returns the first Disabled announcement in list order, or null when none exists.
     */
    private fun disableItem(): Announcement? {
        if (announcemetsList?.isNotEmpty() != null) {
            for (announcement: Announcement in announcemetsList!!) {
                if (announcement.type == AnnouncementType.Disabled) return announcement
            }
        }
        return null
    }
}
