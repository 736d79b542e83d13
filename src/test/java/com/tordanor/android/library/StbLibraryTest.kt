/*
 * The recorded library on the set-top box: the guest's recordings on the server stand-in (two pages), with one
 * made from the live player and one from the TV guide, are shown as tiles with their status, sorted by name and
 * filtered by status; a failed one is retried, one is deleted through its delete tile and the confirm dialog,
 * and a ready one is played in the library player through the player host.
 */
package com.tordanor.android.library

import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.leanback.widget.VerticalGridView
import com.tordanor.android.AppTestSupport
import com.tordanor.android.all
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.AppTestSupport.press
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.epg_ui.presentation.stb.grid.StbEpgGrid
import com.tordanor.android.epg_ui.presentation.stb.grid.StbEpgListAdapter
import com.tordanor.android.library_ui.presentation.stb.library_list_lean.StbLibraryVerticalGridFragment
import com.tordanor.android.library_ui.presentation.stb.player.StbLibraryPlayerFragment
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV_BOX)
class StbLibraryTest {
    private fun findGrid(v: View): VerticalGridView = v.all().filterIsInstance<VerticalGridView>().first()
    private fun records(grid: VerticalGridView) = (0 until grid.childCount).map { grid.getChildAt(it) }
        .mapNotNull { (grid.getChildViewHolder(it) as androidx.leanback.widget.ItemBridgeAdapter.ViewHolder).item as? LibraryRecord }

    /** Clicks a filter label and then its chip at [position] (the chip's text), as the D-pad centre key does. */
    private fun pick(root: View, label: Int, chips: Int, position: Int) {
        root.findViewById<View>(label).performClick()
        AppTestSupport.idle()
        root.findViewById<RecyclerView>(chips).findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(R.id.filter_name).performClick()
        AppTestSupport.idle(3000)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w960dp-h540dp-land-$TV_BOX")
    fun recordingsFromThePlayerAndTheGuideAreListedWithStatusPagedSortedAndFiltered() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity, "guest", "guest1") // 31 recordings on the stand-in
        (activity as StbRouter).moveTo(NavigationItems.LIBRARY, false)
        AppTestSupport.idle(3000)
        // the programme on now, recorded from the live player
        activity.moveTo(NavigationItems.LIVE_MAIN_SCREEN, false)
        AppTestSupport.idle(3000)
        activity.currentScreen()!!.requireView().findViewById<View>(R.id.stb_tv_card_view).performClick()
        AppTestSupport.idle(3000)
        activity.currentScreen()!!.requireView().all().first { it is TextView && it.text.toString() == "Record" }.performClick()
        AppTestSupport.idle(2000)
        // the next programme on the first channel, recorded from the TV guide
        activity.moveTo(NavigationItems.EPG, false)
        AppTestSupport.idle(4000)
        val guide = activity.currentScreen()!!.requireView().findViewById<StbEpgGrid>(R.id.stb_epg_list_grid)
        val next = (guide.adapter as StbEpgListAdapter).getItemByPosition(0)!!.epgProgrammeList!!
            .sortedBy { it.startMillis }.first { it.startMillis > System.currentTimeMillis() }
        guide.getChildAt(0).requestFocus()
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        // the guide opens on the programme at the window's start, one or two moves before the next one
        repeat(2) {
            if (guide.getChildAt(0).findViewById<TextView>(R.id.stb_epg_item_programmes_extra_name).text.toString() != next.title) press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        }
        for (key in listOf(KeyEvent.KEYCODE_DPAD_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)) press(activity, key)
        assertEquals(2, AppTestSupport.server.requests.count { it == "POST /api/v3/channels/tv/1/record" })

        activity.moveTo(NavigationItems.LIBRARY, false)
        AppTestSupport.idle(3000)
        val screen = activity.currentScreen()!!
        val root = screen.requireView()
        val grid = findGrid(root)
        AppTestSupport.screenshot(activity, "stb_library.png")
        val tiles = screen.childFragmentManager.fragments.filterIsInstance<StbLibraryVerticalGridFragment>().single().adapter
        val all = (0 until tiles.size() step 2).map { tiles.get(it) as LibraryRecord }
        assertEquals(33, all.map { it.id }.toSet().size) // two pages of 25, in one grid
        val live = all.single { it.channel!!.id == 1 && it.status == LibraryRecordStatus.PENDING }
        assertTrue(all.any { it.channel!!.id == 1 && it.status == LibraryRecordStatus.SCHEDULED && it.start == live.stop })
        pick(root, R.id.stb_library_current_name_filter, R.id.stb_library_name_filter_recycle, 2) // Z-A
        val names = records(grid).map { it.name }
        assertTrue(names.size > 1)
        assertEquals(names.sortedDescending(), names)
        pick(root, R.id.stb_library_current_status_filter, R.id.stb_library_status_filter_recycle, 1) // Ready
        assertEquals(2, grid.adapter!!.itemCount)
        assertEquals(listOf(LibraryRecordStatus.READY), records(grid).map { it.status })
    }

    @Test
    fun recordsAreRetriedDeletedAndPlayed() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity, "guest", "guest1")
        (activity as StbRouter).moveTo(NavigationItems.LIBRARY, false)
        AppTestSupport.idle(3000)
        val grid = findGrid(activity.currentScreen()!!.requireView())
        fun tile(status: LibraryRecordStatus, delete: Boolean = false): View {
            val index = (0 until grid.childCount).map { grid.getChildAt(it) }.indexOfFirst {
                (grid.getChildViewHolder(it) as androidx.leanback.widget.ItemBridgeAdapter.ViewHolder).item.let { item -> item is LibraryRecord && item.status == status }
            }
            return grid.getChildAt(if (delete) index + 1 else index)
        }

        val ready = records(grid).first { it.status == LibraryRecordStatus.READY }.id
        tile(LibraryRecordStatus.RETRY).performClick()
        AppTestSupport.idle()
        assertEquals(1, AppTestSupport.server.requests.count { it == "POST /api/v3/channels/tv/2/record" })

        tile(LibraryRecordStatus.PENDING, delete = true).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.stb_custom_dialog_positive_btn).performClick()
        AppTestSupport.idle(2000)
        assertTrue(AppTestSupport.server.requests.any { it.matches(Regex("DELETE /api/v3/library/records/\\d+")) })

        tile(LibraryRecordStatus.READY).performClick()
        AppTestSupport.idle(3000)
        val player = activity.currentScreen()!!
        assertTrue(player is StbLibraryPlayerFragment)
        // the player host plays the record's URL from the stand-in and reports statistics
        val media = player.childFragmentManager.fragments.filterIsInstance<StbMediaFragment>().single()
        assertTrue(media.requireView().all().filterIsInstance<TordanorVideo>().single().getUrl()!!.endsWith("item=record-$ready"))
        assertTrue(AppTestSupport.server.requests.contains("GET /media/sample.mp4"))
        assertTrue(AppTestSupport.server.requests.contains("POST /api/v2/stats"))
    }
}
