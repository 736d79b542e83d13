/*
 * The EPG on both UIs after login, against the server stand-in: the grid and the phone's day list with the
 * stand-in's programmes over the configured days, a programme's info, playing what is on now, recording a
 * programme to come, and a locked channel that opens only with the subscriber's PIN.
 */
package com.tordanor.android.epg

import android.graphics.drawable.ColorDrawable
import android.view.KeyEvent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import android.view.inputmethod.EditorInfo
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.AppTestSupport
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.AppTestSupport.press
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.epg_ui.presentation.stb.grid.StbEpgGrid
import com.tordanor.android.epg_ui.presentation.stb.grid.StbEpgListAdapter
import com.tordanor.android.epg_ui.presentation.stb.grid.StbEpgMainLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import java.time.Instant
import java.time.LocalDate
import java.time.ZoneId

/**
 * Each test starts a fresh app and stub server, logs in, and routes straight to the EPG.
 * Set-top-box tests drive the grid with key presses that go through press(), each followed by
 * virtual idle time.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class EpgTest {
    /**
     * Every programme in the first channel's list must carry one of these titles; the phone test
     * also checks its first row against this set.
     */
    private val newsTitles = setOf("Night Bulletin", "Morning News", "Business Today", "Midday News", "World Report", "Evening News", "Late Debate")

    /**
     * Mirrors the catch-up opener: log in, route to the EPG, then give the guide 4000 ms to load
     * the stub server's programmes.
     */
    private fun openEpg(tvBox: Boolean): FragmentActivity {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        if (tvBox) (activity as StbRouter).moveTo(NavigationItems.EPG, false) else (activity as MobileRouter).moveTo(NavigationItems.EPG, false)
        AppTestSupport.idle(4000)
        return activity
    }

    /**
     * Row 0 is the grid's first laid-out child. Focus is requested only if the row lacks it, so
     * the later D-pad presses act on this row.
     */
    private fun stbFirstRow(activity: FragmentActivity): Pair<StbEpgGrid, View> {
        val grid = activity.currentScreen()!!.requireView().findViewById<StbEpgGrid>(R.id.stb_epg_list_grid)
        val row = grid.getChildAt(0)
        if (!row.hasFocus()) row.requestFocus()
        return grid to row
    }

    /**
     * Throws if the view has no TextView with that id, which fails the test at the lookup.
     */
    private fun text(view: View, id: Int) = view.findViewById<TextView>(id).text.toString()

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-$TV_BOX")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun setTopBoxGridShowsTheStandInsProgrammesOverTheConfiguredDaysAndTheInfoOfTheSelectedOne() {
        val activity = openEpg(tvBox = true)
        val (grid, row) = stbFirstRow(activity)
        // The row label joins the channel number and name with a dot, so the first channel reads
        // "1.World News 24".
        assertEquals("1.World News 24", text(row, R.id.stb_epg_item_channel))
        // Reads the programmes from the adapter rather than from the views, since the grid lays
        // out only the visible time window, not every day.
        val programmes = (grid.adapter as StbEpgListAdapter).getItemByPosition(0)!!.epgProgrammeList!!
        assertTrue(programmes.all { it.title in newsTitles })
        // the grid opens on the window holding now and selects the stand-in's programme at the window's start
        val window = StbEpgMainLayout.epgTimeOffsetGlobal
        // The window start must lie at or before now and within one period plus a minute of it.
        // For example, if the window starts at 10:00, a clock of 10:05 passes as long as the
        // period is at least five minutes.
        assertTrue(System.currentTimeMillis() - window in 0 until StbEpgMainLayout.EPG_TIME_LINE_PERIOD + 60_000)
        // The set of local calendar days on which some programme starts, in the device's default
        // zone.
        val days = programmes.map { LocalDate.ofInstant(Instant.ofEpochMilli(it.startMillis), ZoneId.systemDefault()) }.toSet()
        val today = LocalDate.ofInstant(Instant.ofEpochMilli(window), ZoneId.systemDefault())
        val res = activity.resources
        // Both range ends must carry programmes. With 2 days before and 1 after and a window on
        // the 10th, the 8th and the 11th must both appear.
        assertTrue(today.minusDays(res.getInteger(R.integer.EPG_RANGE_BEFORE_IN_DAYS).toLong()) in days)
        assertTrue(today.plusDays(res.getInteger(R.integer.EPG_RANGE_AFTER_IN_DAYS).toLong()) in days)

        // OK on the focused row opens its info strip for the selected programme.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        // This is the earliest-starting programme that spans the window start, bounds included. If
        // one programme ends exactly where the next begins, sorting picks the earlier one; if none
        // spans the start, first() throws.
        val selected = programmes.sortedBy { it.startMillis }.first { it.startMillis <= window && window <= it.stopMillis }
        assertTrue(row.findViewById<View>(R.id.stb_epg_item_programmes_extra).isShown)
        assertEquals(selected.title, text(row, R.id.stb_epg_item_programmes_extra_name))
        AppTestSupport.screenshot(activity, "stb-epg.png")
    }

    /**
     * The record request must reach the stub server, and the box's notification must name the
     * programme that was recorded.
     */
    @Test
    @Config(qualifiers = TV_BOX)
    fun setTopBoxRecordsAProgrammeToComeIntoTheStandInsLibrary() {
        val activity = openEpg(tvBox = true)
        val (_, row) = stbFirstRow(activity)
        // OK opens the info strip and RIGHT moves to the next programme. Its name is read before
        // the record step so it can be compared with the notification.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT)
        val next = text(row, R.id.stb_epg_item_programmes_extra_name)
        // DOWN then OK is the key path the test expects to trigger a recording; the POST check
        // below confirms the request for channel 1.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        AppTestSupport.idle(2000)
        assertTrue(AppTestSupport.server.requests.contains("POST /api/v3/channels/tv/1/record"))
        // The notification lives in the main screen's container; its message must equal the
        // programme name read above.
        val notification = activity.currentScreen()!!.requireView().findViewById<View>(R.id.stb_main_notification_container_for_records)
        assertEquals(next, text(notification, R.id.stb_notification_message))
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun setTopBoxPlaysTheChannelOnNow() {
        val activity = openEpg(tvBox = true)
        val (grid, _) = stbFirstRow(activity)
        // opened on the second channel, the up key returns to the first
        grid.setSelectedPosition(1)
        AppTestSupport.idle()
        grid.findViewHolderForAdapterPosition(1)!!.itemView.requestFocus()
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        // The grid must move focus up to row 0 itself; the assertion checks that the view holder
        // at adapter position 0 holds focus.
        press(activity, KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(grid.findViewHolderForAdapterPosition(0)!!.itemView.hasFocus())
        // Two OK presses on the first row must open the TV player and fetch channel 1's stream
        // URL, which the two assertions below check.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        AppTestSupport.idle(3000)
        assertEquals("StbTvPlayerFragment", activity.currentScreen()?.javaClass?.simpleName)
        // server.requests holds each request as "METHOD path", so the check needs an exact method
        // and path.
        assertTrue(AppTestSupport.server.requests.contains("GET /api/v3/channels/tv/1/url"))
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun setTopBoxHidesALockedChannelsProgrammesAndPlaysItOnlyWithThePin() {
        val activity = openEpg(tvBox = true)
        val (grid, _) = stbFirstRow(activity)
        // the remote's down key moves the grid's selection (focus search is the window's, not the activity's)
        grid.setSelectedPosition(7)
        AppTestSupport.idle(1000)
        // The view holder at position 7 exists only after the grid has laid it out, hence the idle
        // before the lookup.
        val row = grid.findViewHolderForAdapterPosition(7)!!.itemView
        if (!row.hasFocus()) row.requestFocus()
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals("8.Night Movies", text(row, R.id.stb_epg_item_channel))
        // The locked label replaces the programme name in the info strip.
        assertEquals(activity.getString(R.string.epg_guide_locked_const), text(row, R.id.stb_epg_item_programmes_extra_name))
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        AppTestSupport.idle(3000)
        // The player screen opens but must not yet have asked for channel 8's URL.
        assertEquals("StbTvPlayerFragment", activity.currentScreen()?.javaClass?.simpleName)
        assertFalse(AppTestSupport.server.requests.contains("GET /api/v3/channels/tv/8/url"))
        // The latest dialog is the PIN keypad. Clicking stb_locked_key_1 through stb_locked_key_4
        // in order must lead to the URL request.
        val keys = ShadowDialog.getLatestDialog().window!!.decorView
        for (id in listOf(R.id.stb_locked_key_1, R.id.stb_locked_key_2, R.id.stb_locked_key_3, R.id.stb_locked_key_4)) keys.findViewById<View>(id).performClick()
        AppTestSupport.idle(3000)
        assertTrue(AppTestSupport.server.requests.contains("GET /api/v3/channels/tv/8/url"))
    }

    /**
     * The phone guide lists channels. Tapping one opens its programmes with a day list covering
     * the configured range, and the day list must have one row per day.
     */
    @Test
    fun phoneShowsAChannelsProgrammesByDay() {
        val activity = openEpg(tvBox = false)
        val root = activity.currentScreen()!!.requireView()
        // the guide lies on the theme's background, which its names (the theme's text colour) read on
        val name = root.findViewById<RecyclerView>(R.id.mobile_epg_channel_recycle).getChildAt(0).findViewById<TextView>(R.id.mobile_epg_channel_item_name)
        // The root's background must be a ColorDrawable, or the cast throws; the name's text
        // colour must differ from that background colour.
        assertNotEquals((root.background as ColorDrawable).color, name.currentTextColor)
        root.findViewById<RecyclerView>(R.id.mobile_epg_channel_recycle).getChildAt(0).performClick()
        AppTestSupport.idle(2000)
        val dates = root.findViewById<RecyclerView>(R.id.mobile_epg_programmes_fragment_date_recycle)
        val res = activity.resources
        // The day list has one row per day before today, one per day after, and one for today. For
        // example, 2 days before and 1 after give 4 rows.
        assertEquals(res.getInteger(R.integer.EPG_RANGE_BEFORE_IN_DAYS) + res.getInteger(R.integer.EPG_RANGE_AFTER_IN_DAYS) + 1, dates.adapter!!.itemCount)
        val programmes = root.findViewById<RecyclerView>(R.id.mobile_epg_programmes_fragment_programme_recycle)
        assertTrue(programmes.isShown)
        val first = programmes.getChildAt(0)
        // Only the first laid-out programme row is checked: its name must be a news title and its
        // time text must not be empty.
        assertTrue(text(first, R.id.mobile_epg_programme_name) in newsTitles)
        assertTrue(text(first, R.id.mobile_epg_programme_time).isNotEmpty())
    }

    /**
     * A wrong PIN must leave the programme list hidden; the second PIN must open it.
     */
    @Test
    fun phoneOpensALockedChannelOnlyWithThePin() {
        val activity = openEpg(tvBox = false)
        val root = activity.currentScreen()!!.requireView()
        val channels = root.findViewById<RecyclerView>(R.id.mobile_epg_channel_recycle)
        // scrollToPosition plus idle lays out position 7, so findViewHolderForAdapterPosition can
        // return it.
        channels.scrollToPosition(7)
        AppTestSupport.idle()
        val locked = channels.findViewHolderForAdapterPosition(7)!!.itemView
        assertEquals("Night Movies", text(locked, R.id.mobile_epg_channel_item_name))
        locked.performClick()
        AppTestSupport.idle()
        val pin = ShadowDialog.getLatestDialog().findViewById<EditText>(R.id.mobile_tv_locked_channel_pin_etv)
        pin.setText("9999")
        // onEditorAction with IME_ACTION_GO submits the PIN the way the keyboard's Go key does.
        pin.onEditorAction(EditorInfo.IME_ACTION_GO)
        AppTestSupport.idle()
        assertFalse(root.findViewById<View>(R.id.mobile_epg_programmes_fragment_programme_recycle).isShown)
        pin.setText("1234")
        pin.onEditorAction(EditorInfo.IME_ACTION_GO)
        AppTestSupport.idle(2000)
        // After the accepted PIN, the programmes of the locked channel are shown.
        assertTrue(root.findViewById<View>(R.id.mobile_epg_programmes_fragment_programme_recycle).isShown)
    }
}
