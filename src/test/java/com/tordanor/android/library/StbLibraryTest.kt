/*
 * The recorded library on the set-top box: recordings made on the server stand-in are shown as tiles,
 * a failed one is retried, one is deleted through its delete tile and the confirm dialog, and a ready
 * one is played in the library player through the player host.
 */
package com.tordanor.android.library

import android.view.View
import android.view.ViewGroup
import androidx.leanback.widget.VerticalGridView
import com.tordanor.android.AppTestSupport
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.library_ui.presentation.stb.player.StbLibraryPlayerFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV_BOX)
class StbLibraryTest {
    private fun findGrid(v: View): VerticalGridView? = v as? VerticalGridView
        ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findGrid(g.getChildAt(it)) } }

    @Test
    fun recordsAreRetriedDeletedAndPlayed() {
        val activity = AppTestSupport.start(tvBox = true)
        AppTestSupport.login(activity)
        val now = System.currentTimeMillis() / 1000
        LibraryRecordings.clear()
        LibraryRecordings.record(1, now - 7200, now - 3600)
        LibraryRecordings.record(2, now - 7200, now - 3600)
        LibraryRecordings.record(3, now + 3600, now + 7200)
        (activity as StbRouter).moveTo(NavigationItems.LIBRARY, false)
        AppTestSupport.idle(3000)
        val grid = findGrid(activity.currentScreen()!!.requireView())!!
        fun tile(status: LibraryRecordStatus, delete: Boolean = false): View {
            val index = (0 until grid.childCount).map { grid.getChildAt(it) }.indexOfFirst {
                (grid.getChildViewHolder(it) as androidx.leanback.widget.ItemBridgeAdapter.ViewHolder).item.let { item -> item is LibraryRecord && item.status == status }
            }
            return grid.getChildAt(if (delete) index + 1 else index)
        }

        tile(LibraryRecordStatus.RETRY).performClick()
        AppTestSupport.idle()
        assertEquals(2, AppTestSupport.server.requests.count { it == "POST /api/v3/channels/tv/2/record" })

        tile(LibraryRecordStatus.SCHEDULED, delete = true).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.stb_custom_dialog_positive_btn).performClick()
        AppTestSupport.idle(2000)
        assertTrue(AppTestSupport.server.requests.any { it.matches(Regex("DELETE /api/v3/library/records/\\d+")) })

        tile(LibraryRecordStatus.READY).performClick()
        AppTestSupport.idle(3000)
        assertTrue(activity.currentScreen() is StbLibraryPlayerFragment)
        assertTrue(AppTestSupport.server.requests.any { it.matches(Regex("GET /api/v3/library/records/\\d+/url")) })
        // the player host (tag MEDIA_STB) plays the record's URL from the stand-in and reports statistics
        assertTrue(activity.supportFragmentManager.findFragmentByTag("MEDIA_STB") != null || activity.currentScreen()!!.childFragmentManager.findFragmentByTag("MEDIA_STB") != null)
        assertTrue(AppTestSupport.server.requests.contains("GET /media/sample.mp4"))
        assertTrue(AppTestSupport.server.requests.contains("POST /api/v2/stats"))
    }
}
