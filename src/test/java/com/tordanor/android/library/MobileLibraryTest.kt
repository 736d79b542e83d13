/*
 * The recorded library on the phone: the guest's recordings on the server stand-in (two pages), with one made
 * from the TV guide, are listed with their status, filtered by status and sorted by name; a failed one is
 * retried and its retry mark hidden after; several are deleted in edit mode; a ready one shows the date it
 * was added and is played in the library player.
 */
package com.tordanor.android.library

import android.content.DialogInterface
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.AppTestSupport
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.R
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.epg_ui.presentation.mobile.dates.MobileEpgDateViewHolder
import com.tordanor.android.epg_ui.presentation.mobile.programmes.MobileEpgProgrammAdapter
import com.tordanor.android.epg_ui.presentation.mobile.programmes.MobileEpgProgrammeViewHolder
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryPlayerFragment
import com.tordanor.android.library_ui.presentation.mobile.list.MobileRecordsAdapter
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/**
 * Every test opens the library as the guest and reads the records through the list adapter.
 * library() re-reads root and list on every visit, because each visit builds new views.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MobileLibraryTest {
    /**
     * Set by library(). Reading it before the first visit throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var root: View
    private lateinit var list: RecyclerView
    /**
     * Worked out on each read, so it follows list after library() assigns a new one.
     */
    private val adapter get() = list.adapter as MobileRecordsAdapter

    /** Opens the library from the menu. */
    private fun library(activity: FragmentActivity) {
        (activity as MobileRouter).moveTo(NavigationItems.LIBRARY, false)
        AppTestSupport.idle(3000)
        root = activity.currentScreen()!!.requireView()
        list = root.findViewById(R.id.mobile_library_records_recycle)
    }

    /** Starts the app, logs in as the guest (31 recordings on the stand-in) and opens the library. */
    private fun openLibrary(): FragmentActivity {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity, "guest", "guest1")
        library(activity)
        return activity
    }

    private fun statuses() = adapter.currentList!!.map { it.status }
    /**
     * Finds the first record with the status. It works only while that row's view holder is bound
     * on screen. When the status is missing or the row is off screen, `!!` throws, which is why
     * the edit-mode loop scrolls first.
     */
    private fun row(status: LibraryRecordStatus): View = list.findViewHolderForAdapterPosition(statuses().indexOf(status))!!.itemView
    /**
     * Opens the filter menu through its header, clicks the option, then waits 3000 ms for the list
     * to reload.
     */
    private fun pick(header: Int, item: Int) {
        root.findViewById<View>(header).performClick()
        root.findViewById<View>(item).performClick()
        AppTestSupport.idle(3000)
    }

    /**
     * Native graphics gives the screenshot real pixels.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aRecordingFromTheGuideIsListedWithStatusPagedFilteredAndSorted() {
        val activity = openLibrary()
        // the next programme on the first channel, recorded from the TV guide
        (activity as MobileRouter).moveTo(NavigationItems.EPG, false)
        AppTestSupport.idle(4000)
        val epg = activity.currentScreen()!!.requireView()
        // Clicking the first channel loads its programmes into the second list.
        epg.findViewById<RecyclerView>(R.id.mobile_epg_channel_recycle).getChildAt(0).performClick()
        AppTestSupport.idle(2000)
        val programmes = epg.findViewById<RecyclerView>(R.id.mobile_epg_programmes_fragment_programme_recycle)
        val guide = programmes.adapter as MobileEpgProgrammAdapter
        // Gives the first position whose item is a programme that starts after now. Items that are
        // not programmes count as starting at 0, so they are never picked, and null means nothing
        // is still to come.
        fun upcoming() = (0 until guide.itemCount).firstOrNull { ((guide.getItemByPosition(it) as? BaseEpgProgramme)?.startMillis ?: 0) > System.currentTimeMillis() }
        // late in the evening the day shown has no programme to come: the next day's tab shows it
        if (upcoming() == null) {
            val dates = epg.findViewById<RecyclerView>(R.id.mobile_epg_programmes_fragment_date_recycle)
            // Finds the selected date tab and clicks the child after it. `first` throws if no tab
            // is selected.
            val today = (0 until dates.childCount).first { (dates.getChildViewHolder(dates.getChildAt(it)) as MobileEpgDateViewHolder).dateNumberView!!.isSelected }
            dates.getChildAt(today + 1).performClick()
            AppTestSupport.idle()
        }
        val position = upcoming()!!
        // Scrolling first binds the view holder, so the lookup below is not null.
        programmes.scrollToPosition(position)
        AppTestSupport.idle()
        val next = programmes.findViewHolderForAdapterPosition(position) as MobileEpgProgrammeViewHolder
        next.programmeNpvr.performClick()
        AppTestSupport.idle(2000)
        // Opening the library again points root and list at the new screen.
        library(activity)
        AppTestSupport.screenshot(activity, "mobile_library.png")
        val records = adapter.currentList!!
        // Counting distinct ids catches rows repeated across pages: the guest's 31 plus the one
        // from the guide gives 32.
        assertEquals(32, records.map { it.id }.toSet().size) // two pages of 25
        // The new record is matched by channel 1 and by the start time of the programme clicked in
        // the guide.
        assertTrue(records.any { it.channel!!.id == 1 && it.start == (next.currentProgramme as BaseEpgProgramme).startMillis })
        assertEquals(setOf(LibraryRecordStatus.READY, LibraryRecordStatus.RETRY, LibraryRecordStatus.PENDING, LibraryRecordStatus.SCHEDULED), statuses().toSet())
        pick(R.id.library_status_filter, R.id.mobile_library_status_items_ready)
        assertEquals(listOf(LibraryRecordStatus.READY), statuses())
        // The count of 32 shows the name sort lists all records again, not only the ready ones.
        pick(R.id.library_name_filter, R.id.mobile_library_name_items_desc)
        val names = adapter.currentList!!.map { it.name }
        assertEquals(32, names.size)
        assertEquals(names.sortedDescending(), names)
    }

    @Test
    fun aFailedRecordIsRetriedAndSeveralAreDeletedInEditMode() {
        openLibrary() // the failed one on channel 2 five hours ago
        val tryAgain = R.id.mobile_library_item_programme_try_again_hint
        assertEquals(View.VISIBLE, row(LibraryRecordStatus.RETRY).findViewById<View>(tryAgain).visibility)
        // Clicking a failed row's info resends the recording, so exactly one record request for
        // channel 2 is expected.
        row(LibraryRecordStatus.RETRY).findViewById<View>(R.id.mobile_library_item_record_info).performClick()
        AppTestSupport.idle(2000)
        assertEquals(1, AppTestSupport.server.requests.count { it == "POST /api/v3/channels/tv/2/record" })
        // reloaded from the stand-in, the retried record has no retry mark for four hours
        pick(R.id.library_status_filter, R.id.mobile_library_status_items_none)
        assertEquals(View.GONE, row(LibraryRecordStatus.RETRY).findViewById<View>(tryAgain).visibility)

        root.findViewById<View>(R.id.mobile_library_edit_button).performClick()
        AppTestSupport.idle()
        // Each row is scrolled into view and bound before its checkbox is ticked.
        for (status in listOf(LibraryRecordStatus.RETRY, LibraryRecordStatus.PENDING)) {
            list.scrollToPosition(statuses().indexOf(status))
            AppTestSupport.idle()
            row(status).findViewById<View>(R.id.mobile_library_item_remove_checkbox_layout).performClick()
        }
        root.findViewById<View>(R.id.mobile_library_remove_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.idle(5000)
        assertTrue(AppTestSupport.server.requests.contains("DELETE /api/v3/library/records"))
        // This holds only if each of the two ticked statuses had a single record, the one that was
        // ticked.
        assertEquals(setOf(LibraryRecordStatus.READY, LibraryRecordStatus.SCHEDULED), statuses().toSet())
    }

    @Test
    fun aReadyRecordShowsItsDateAndIsPlayedWithTheStandInsUrl() {
        val activity = openLibrary()
        val ready = adapter.currentList!!.first { it.status == LibraryRecordStatus.READY }
        // The app's own formatter builds the expected date, so the check does not depend on locale
        // or time zone.
        val date = DateFormatUtils.formProgrammeTimeStringForRecord(activity, ready.addedTime)
        val added = row(LibraryRecordStatus.READY).findViewById<TextView>(R.id.mobile_library_item_programme_added_hint).text.toString()
        assertEquals(activity.getString(R.string.date_added, date), added)
        // Repeats the ending check with the shown text as the message when it fails.
        assertTrue(added, added.endsWith(date))
        row(LibraryRecordStatus.READY).findViewById<View>(R.id.mobile_library_item_record_info).performClick()
        AppTestSupport.idle(3000)
        val player: Fragment = activity.currentScreen()!!
        assertTrue(player is MobileLibraryPlayerFragment)
        // single() throws unless exactly one media fragment is hosted.
        val media = player.childFragmentManager.fragments.filterIsInstance<StbMediaFragment>().single()
        val video = media.requireView().findViewById<android.view.ViewGroup>(com.tordanor.media_ui.R.id.tordanor_video_container).getChildAt(0) as TordanorVideo
        assertTrue(video.getUrl()!!, video.getUrl()!!.endsWith("item=record-${ready.id}"))
    }
}
