/*
 * The recorded library on the phone: recordings made on the server stand-in are listed with their
 * status, paged, filtered by status and sorted by name; a failed one is retried and its retry mark
 * hidden after; several are deleted in edit mode; a ready one is played in the library player.
 */
package com.tordanor.android.library

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.AppTestSupport
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.R
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryPlayerFragment
import com.tordanor.android.library_ui.presentation.mobile.list.MobileRecordsAdapter
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MobileLibraryTest {
    private lateinit var root: View
    private lateinit var list: RecyclerView
    private val adapter get() = list.adapter as MobileRecordsAdapter

    /** Starts the app, logs in, makes the recordings (epoch seconds now) and opens the library from the menu. */
    private fun openLibrary(makeRecords: (now: Long) -> Unit): FragmentActivity {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        makeRecords(System.currentTimeMillis() / 1000)
        (activity as MobileRouter).moveTo(NavigationItems.LIBRARY, false)
        AppTestSupport.idle(3000)
        root = activity.currentScreen()!!.requireView()
        list = root.findViewById(R.id.mobile_library_records_recycle)
        return activity
    }

    private fun statuses() = adapter.currentList!!.map { it.status }
    private fun row(status: LibraryRecordStatus): View = list.findViewHolderForAdapterPosition(statuses().indexOf(status))!!.itemView
    private fun pick(header: Int, item: Int) {
        root.findViewById<View>(header).performClick()
        root.findViewById<View>(item).performClick()
        AppTestSupport.idle(3000)
    }

    @Test
    fun recordsAreListedWithStatusPagedFilteredAndSorted() {
        openLibrary { now ->
            LibraryRecordings.record(1, now - 7200, now - 3600)
            LibraryRecordings.record(3, now - 600, now + 600)
            repeat(25) { LibraryRecordings.record(it % 8 + 1, now + 3600L * (it + 1), now + 3600L * (it + 1) + 1800) }
        }
        assertEquals(27, adapter.itemCount) // two pages of 25
        assertEquals(setOf(LibraryRecordStatus.READY, LibraryRecordStatus.PENDING, LibraryRecordStatus.SCHEDULED), statuses().toSet())
        pick(R.id.library_status_filter, R.id.mobile_library_status_items_ready)
        assertEquals(listOf(LibraryRecordStatus.READY), statuses())
        pick(R.id.library_name_filter, R.id.mobile_library_name_items_desc)
        val names = adapter.currentList!!.map { it.name }
        assertEquals(27, names.size)
        assertEquals(names.sortedDescending(), names)
    }

    @Test
    fun aFailedRecordIsRetriedAndSeveralAreDeletedInEditMode() {
        openLibrary { now ->
            LibraryRecordings.record(1, now - 7200, now - 3600)
            LibraryRecordings.record(2, now - 6 * 3600, now - 5 * 3600) // failed five hours ago
            LibraryRecordings.record(5, now + 3600, now + 7200)
        }
        val tryAgain = R.id.mobile_library_item_programme_try_again_hint
        assertEquals(View.VISIBLE, row(LibraryRecordStatus.RETRY).findViewById<View>(tryAgain).visibility)
        row(LibraryRecordStatus.RETRY).findViewById<View>(R.id.mobile_library_item_record_info).performClick()
        AppTestSupport.idle(2000)
        assertEquals(2, AppTestSupport.server.requests.count { it == "POST /api/v3/channels/tv/2/record" })
        // reloaded from the stand-in, the retried record has no retry mark for four hours
        pick(R.id.library_status_filter, R.id.mobile_library_status_items_none)
        assertEquals(View.GONE, row(LibraryRecordStatus.RETRY).findViewById<View>(tryAgain).visibility)

        root.findViewById<View>(R.id.mobile_library_edit_button).performClick()
        AppTestSupport.idle()
        for (status in listOf(LibraryRecordStatus.RETRY, LibraryRecordStatus.SCHEDULED)) {
            list.scrollToPosition(statuses().indexOf(status))
            AppTestSupport.idle()
            row(status).findViewById<View>(R.id.mobile_library_item_remove_checkbox_layout).performClick()
        }
        root.findViewById<View>(R.id.mobile_library_remove_button).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppTestSupport.idle(5000)
        assertTrue(AppTestSupport.server.requests.contains("DELETE /api/v3/library/records"))
        assertEquals(listOf(LibraryRecordStatus.READY), statuses())
    }

    @Test
    fun aReadyRecordIsPlayedWithTheStandInsUrl() {
        var id = 0
        val activity = openLibrary { now -> id = LibraryRecordings.record(1, now - 7200, now - 3600) }
        row(LibraryRecordStatus.READY).findViewById<View>(R.id.mobile_library_item_record_info).performClick()
        AppTestSupport.idle(3000)
        val player: Fragment = activity.currentScreen()!!
        assertTrue(player is MobileLibraryPlayerFragment)
        val media = player.childFragmentManager.fragments.filterIsInstance<StbMediaFragment>().single()
        val video = media.requireView().findViewById<android.view.ViewGroup>(com.tordanor.media_ui.R.id.tordanor_video_container).getChildAt(0) as TordanorVideo
        assertTrue(video.getUrl()!!, video.getUrl()!!.endsWith("item=record-$id"))
    }
}
