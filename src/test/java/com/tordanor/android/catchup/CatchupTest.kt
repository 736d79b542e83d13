/*
 * Catch-up on both UIs after login, against the server stand-in: channels, then dates, then programmes,
 * and a programme played, with the player host handed the stand-in's catch-up URL.
 */
package com.tordanor.android.catchup

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.AppTestSupport
import com.tordanor.android.all
import com.tordanor.android.liesBelow
import com.tordanor.android.onScreen
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.utils.youbora.YouboraConfigManager
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.base_ui.stb.StbRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Each test builds the app from nothing: start() brings up a fresh stub server and device, then
 * logs in with the default demo user. The router then jumps straight to catch-up instead of
 * walking the menus.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class CatchupTest {
    /**
     * Programme clicks match any of these titles, so a test passes whichever one the chosen date
     * lists first.
     */
    private val sportTitles = setOf("Football Talk", "Live Match", "Morning Workout", "Replay Night", "Sports Tonight", "Tennis Highlights", "Weekend Derby")

    /**
     * The 4000 ms of virtual time after moveTo lets the catch-up screen load its channels from the
     * stub server before the test reads them.
     */
    private fun openCatchup(tvBox: Boolean): FragmentActivity {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        if (tvBox) (activity as StbRouter).moveTo(NavigationItems.CATCH_UP, false) else (activity as MobileRouter).moveTo(NavigationItems.CATCH_UP, false)
        AppTestSupport.idle(4000)
        return activity
    }

    /** The texts shown under [root], in order. */
    private fun texts(root: View): List<TextView> = root.all().filterIsInstance<TextView>()

    /** Clicks the item that shows [text] in [root], as a person would. */
    private fun click(root: View, text: (String) -> Boolean): String {
        // Takes the first shown TextView in layout order whose text passes the predicate; if none
        // does, first() throws NoSuchElementException and the test fails there.
        var view: View = texts(root).first { it.isShown && text(it.text.toString()) }
        val shown = (view as TextView).text.toString()
        // Walks up to the nearest clickable ancestor, where a tap on an item's label would land.
        // If no ancestor is clickable, the walk reaches the window root, whose parent is not a
        // View, and the cast throws.
        while (!view.isClickable) view = view.parent as View
        view.performClick()
        AppTestSupport.idle(2000)
        // Returns the text that was actually matched, since the predicate may accept several
        // values.
        return shown
    }

    /**
     * Reads the content URL the player handed to the Youbora options. A null becomes empty, so
     * contains() fails with a readable message instead of throwing.
     */
    private fun playedUrl() = YouboraConfigManager.youboraOption.contentResource.orEmpty()

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-$TV_BOX")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun setTopBoxBrowsesChannelsDatesAndProgrammesAndPlaysOne() {
        val activity = openCatchup(tvBox = true)
        val root = activity.currentScreen()!!.requireView()
        val channels = root.findViewById<View>(R.id.stb_catchup_channel_grid_container)
        // The channel grid must show exactly these four names in this order. Blank labels are
        // dropped first, so empty text views in a tile do not count.
        assertEquals(listOf("World News 24", "Sport One", "Toon Park", "Cinema Classic"), texts(channels).filter { it.isShown && it.text.isNotEmpty() }.map { it.text.toString() })
        click(channels) { it == "Sport One" }
        val dates = root.findViewById<View>(R.id.stb_catchup_date_grid_container)
        assertTrue(dates.isShown)
        // the column captions lie below the navigation bar; each date's day and month lie within their tile with room to spare,
        // not in a tile shrunk to the text, whose edges cut the glyphs
        val bar = activity.findViewById<View>(R.id.stb_navigation_home_view)
        // liesBelow compares window coordinates: the caption's top must be at or below the bar's
        // top plus its height.
        assertTrue(root.findViewById<View>(R.id.stb_catchup_date_caption).liesBelow(bar))
        // Each date label's text width, measured with its own Paint, must be strictly less than
        // its tile's width; a tile sized exactly to the text fails.
        for (t in texts(dates).filter { it.isShown && it.text.isNotEmpty() }) assertTrue("${t.text}", t.paint.measureText(t.text.toString()) < (t.parent as View).width)
        // Any non-empty shown text in the date grid will do; the first one in layout order is
        // clicked.
        click(dates) { it.isNotEmpty() }
        val programmes = root.findViewById<View>(R.id.stb_catchup_programmes_grid_container)
        click(programmes) { it in sportTitles }
        AppTestSupport.idle(3000)
        assertEquals("StbCatchupPlayerFragment", activity.currentScreen()?.javaClass?.simpleName)
        // The URL doubles as the failure message, so a mismatch shows what was actually played.
        assertTrue(playedUrl(), playedUrl().contains("item=catchup-3-"))
        // the remote's key leaves touch mode on the player's Live TV button: its controls are on the screen
        val player = activity.currentScreen()!!.requireView()
        val live = texts(player).first { it.text == activity.getString(R.string.stb_catchup_player_live_button) }
        // requestFocusFromTouch leaves touch mode the way a remote key press does, which is what
        // brings the player controls up for the check below.
        live.requestFocusFromTouch()
        AppTestSupport.idle(1000)
        AppTestSupport.screenshot(activity, "stb-catchup-player.png")
        // Both the Live TV button and the first shown sport title must lie wholly inside the
        // window; a failure reports the view's text and its top.
        for (view in listOf(live, texts(player).first { it.text.toString() in sportTitles && it.isShown })) {
            assertTrue("${(view as TextView).text} at y=${view.top}", view.onScreen())
        }
    }

    @Test
    fun phoneBrowsesChannelsDatesAndProgrammesAndPlaysOne() {
        val activity = openCatchup(tvBox = false)
        // On the phone the channel list is a RecyclerView, and click() climbs from the name text
        // to the clickable row.
        click(activity.currentScreen()!!.requireView().findViewById(R.id.mobile_catchup_channel_recycle)) { it == "Sport One" }
        assertEquals("MobileCatchupProgrammesFragment", activity.currentScreen()?.javaClass?.simpleName)
        val root = activity.currentScreen()!!.requireView()
        val dates = root.findViewById<RecyclerView>(R.id.mobile_catchup_programmes_fragment_date_recycle)
        // At least two dates are needed because the click below uses child index 1, a laid-out
        // child rather than an adapter position.
        assertTrue(dates.adapter!!.itemCount > 1)
        dates.getChildAt(1).performClick()
        AppTestSupport.idle(2000)
        val programmes = root.findViewById<RecyclerView>(R.id.mobile_catchup_programmes_fragment_programme_recycle)
        click(programmes) { it in sportTitles }
        AppTestSupport.idle(3000)
        assertEquals("MobileCatchupPlayFragment", activity.currentScreen()?.javaClass?.simpleName)
        // Both UIs must hand the player the same catch-up URL pattern.
        assertTrue(playedUrl(), playedUrl().contains("item=catchup-3-"))
    }
}
