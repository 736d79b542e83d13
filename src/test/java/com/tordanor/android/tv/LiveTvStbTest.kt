/*
 * Live TV on the set-top box after login, against the server stand-in: the live home by category, channel
 * search typed on the on-screen keyboard, playing
 * a channel (the URL the player host receives), channel keys, the PIN of a locked channel, rewind with its
 * keep-alive, recording from the player and the smart catch-up row.
 */
package com.tordanor.android.tv

import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tordanor.android.AppTestSupport
import com.tordanor.android.all
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.stb.BigKeyboardView
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.media_core.MediaModel
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog

/**
 * The class runs under Robolectric with the TV_BOX qualifier, so resources and layouts resolve as
 * on the set-top box. Every test builds its own activity through AppTestSupport.start and then
 * checks the request strings that the shared server has recorded.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV_BOX)
class LiveTvStbTest {
    /**
     * This is a getter rather than a stored value, so each read goes back to AppTestSupport.server
     * instead of keeping the reference it saw when the test instance was built.
     */
    private val server get() = AppTestSupport.server

    /**
     * Walks the tree from all() and returns the first TextView whose whole text equals the
     * argument. If none matches, first throws NoSuchElementException, so a renamed player button
     * fails the test at this lookup.
     */
    private fun View.text(text: String) = all().first { it is TextView && it.text.toString() == text }

    /**
     * Every key press in this class goes through this helper with the same 1500 argument to
     * AppTestSupport.press, so changing the number here changes it for all the DPAD, digit and PIN
     * tests at once.
     */
    private fun key(activity: FragmentActivity, code: Int) = AppTestSupport.press(activity, code, 1500)

    /** Logs in and opens the live home from the menu, as the TV menu item does. */
    private fun liveHome(activity: FragmentActivity): Fragment {
        AppTestSupport.login(activity)
        (activity as StbRouter).moveTo(NavigationItems.LIVE_MAIN_SCREEN, false)
        AppTestSupport.idle(3000)
        // The screen is matched by its simple class name, so renaming the fragment class breaks
        // this check. If no screen is current, the !! fails with a NullPointerException before the
        // assertion runs.
        return activity.currentScreen()!!.also { assertEquals("TvLiveMainFragment", it.javaClass.simpleName) }
    }

    /** Logs in, opens the live home and plays its first tile; returns the player screen. */
    private fun playFirstChannel(activity: FragmentActivity): Fragment {
        val home = liveHome(activity)
        // findViewById returns the first matching view in the hierarchy, which is the first tile
        // of the first row. The tests that use this helper expect that tile to be channel 1.
        home.requireView().findViewById<View>(R.id.stb_tv_card_view).performClick()
        AppTestSupport.idle(3000)
        // The helper returns whatever screen is current after the wait and does not check its
        // type. playsTheChosenChannelAndSwitchesByKeys asserts that it is the player.
        return activity.currentScreen()!!
    }

    /**
     * The unsafe cast throws when no child fragment carries the tag. The helper therefore only
     * works on a screen that hosts the media fragment.
     */
    private fun Fragment.media() = childFragmentManager.findFragmentByTag(StbMediaFragment.FRAGMENT_TAG) as StbMediaFragment

    private fun Fragment.playedUrl(): String? {
        val media = media()
        // Only the first child of the video container is read. The hard cast fails if the
        // container is empty or holds a different view, so null comes back only when getUrl itself
        // returns null.
        return (media.requireView().findViewById<ViewGroup>(com.tordanor.media_ui.R.id.tordanor_video_container).getChildAt(0) as TordanorVideo).getUrl()
    }

    @Test
    fun liveHomeShowsCategoryRowsWithNowPlaying() {
        val home = liveHome(AppTestSupport.start()).requireView()
        // Collects the text of every row header label on the home. containsAll lets extra
        // categories and any order pass, and the list is used as the failure message.
        val labels = home.all().filter { it.id == R.id.tv_list_row_header_label }.map { (it as TextView).text.toString() }
        assertTrue(labels.toString(), labels.containsAll(listOf("News", "Sports")))
        val tile = home.findViewById<View>(R.id.stb_tv_card_view)
        // The tile's name joins number and title, so channel 1 must read "1. World News 24".
        assertEquals("1. World News 24", tile.findViewById<TextView>(R.id.stb_tv_channel_item_name).text.toString())
        assertTrue(tile.findViewById<TextView>(R.id.stb_tv_channel_item_programme_name).text.isNotEmpty())
    }

    @Test
    fun searchTypedOnTheKeyboardListsOnlyMatchingChannels() {
        val activity = AppTestSupport.start()
        liveHome(activity).requireView().findViewById<View>(R.id.tv_live_main_screen_top_menu_search_btn).performClick()
        AppTestSupport.idle()
        val keyboard = activity.window.decorView.all().first { it is BigKeyboardView }
        // For each letter of "sport", clicks the first key whose text equals that letter ignoring
        // case, so the keyboard may show either case. A missing key throws.
        for (c in "sport") keyboard.all().first { it is TextView && it.text.toString().equals("$c", true) }.performClick()
        keyboard.findViewById<View>(R.id.atb_keyboard_submit_btn).performClick()
        AppTestSupport.idle(3000)
        val search = activity.currentScreen()!!
        assertEquals("TvLiveSearchFragment", search.javaClass.simpleName)
        // Only shown name views count, so tiles left in the tree but hidden are ignored. The exact
        // list demands a single match.
        val names = search.requireView().all().filter { it.id == R.id.stb_tv_channel_item_name && it.isShown }.map { (it as TextView).text.toString() }
        assertEquals(listOf("3. Sport One"), names)
    }

    @Test
    fun playsTheChosenChannelAndSwitchesByKeys() {
        val activity = AppTestSupport.start()
        val player = playFirstChannel(activity)
        assertEquals("StbTvPlayerFragment", player.javaClass.simpleName)
        // Requests are stored as "METHOD path" strings, and contains needs an exact match, so a
        // query string added to this call would fail the check.
        assertTrue(server.requests.contains("GET /api/v3/channels/tv/1/url"))
        assertTrue(player.playedUrl()!!.endsWith("item=channel-1"))
        // the stand-in's file is short: under the virtual clock it has played through by now
        val state = player.media().viewModel.linkMediaModelLiveData().value?.playerState
        assertTrue("$state", state == MediaModel.PlayerState.PLAYING || state == MediaModel.PlayerState.ENDED)
        // The URL checks follow each press with no extra idle, so the switch must already be
        // visible when key returns. UP goes from channel 1 to 2, and DOWN returns to 1.
        key(activity, KeyEvent.KEYCODE_DPAD_UP)
        assertTrue(player.playedUrl()!!.endsWith("item=channel-2"))
        key(activity, KeyEvent.KEYCODE_DPAD_DOWN)
        assertTrue(player.playedUrl()!!.endsWith("item=channel-1"))
        key(activity, KeyEvent.KEYCODE_5)
        // A digit key tunes by number. The test waits a further 5000 before expecting channel 5.
        AppTestSupport.idle(5000)
        assertTrue(player.playedUrl()!!.endsWith("item=channel-5"))
    }

    @Test
    fun homeOffersFirstTheChannelWatchedLongest() {
        val activity = AppTestSupport.start()
        playFirstChannel(activity)
        // Channel 1 plays through the 3000 wait in playFirstChannel, while channel 2 plays through
        // the press and another 6000. Channel 2 has therefore been watched longer, and the first
        // most-watched slot must play it.
        key(activity, KeyEvent.KEYCODE_DPAD_UP)
        AppTestSupport.idle(6000)
        (activity as StbRouter).moveTo(NavigationItems.HOME, false)
        AppTestSupport.idle(3000)
        activity.findViewById<View>(R.id.stb_main_screen_tv_part_most_watched_channel_1).performClick()
        AppTestSupport.idle(3000)
        assertTrue(activity.currentScreen()!!.playedUrl()!!.endsWith("item=channel-2"))
    }

    @Test
    fun lockedChannelPlaysOnlyAfterThePin() {
        val activity = AppTestSupport.start()
        val player = playFirstChannel(activity)
        key(activity, KeyEvent.KEYCODE_8)
        AppTestSupport.idle(5000)
        // The dialog is the last one shown. The failure message lists every shown dialog and the
        // current URL.
        val dialog = ShadowDialog.getShownDialogs().lastOrNull()
        assertTrue("${ShadowDialog.getShownDialogs()} ${player.playedUrl()}", dialog?.isShowing == true)
        // The check is written with != true, so a null URL also passes while the PIN dialog is
        // open.
        assertTrue(player.playedUrl()?.endsWith("item=channel-8") != true)
        val keys = dialog!!.window!!.decorView
        // Enters the PIN as keys 1, 2, 3 and 4, with 300 ms idle after each, before the longer
        // wait.
        for (id in listOf(R.id.stb_locked_key_1, R.id.stb_locked_key_2, R.id.stb_locked_key_3, R.id.stb_locked_key_4)) {
            keys.findViewById<View>(id).performClick()
            AppTestSupport.idle(300)
        }
        AppTestSupport.idle(3000)
        assertTrue(!dialog.isShowing)
        assertTrue(player.playedUrl()!!.endsWith("item=channel-8"))
    }

    @Test
    fun rewindPlaysTheRewindStreamAndKeepsItAlive() {
        val activity = AppTestSupport.start()
        val player = playFirstChannel(activity)
        player.requireView().text("Rewind").performClick()
        AppTestSupport.idle(1000)
        key(activity, KeyEvent.KEYCODE_DPAD_LEFT)
        // Polls up to 40 times at 500 ms each, so at most 20000 ms. Once both the rewind POST and
        // a URL with "&from=" are present, the remaining rounds do nothing.
        repeat(40) { if (!server.requests.contains("POST /api/media/channels/1/rewind") || player.playedUrl()?.contains("&from=") != true) AppTestSupport.idle(500) }
        assertTrue(server.requests.contains("POST /api/media/channels/1/rewind"))
        assertTrue(player.playedUrl()!!, player.playedUrl()!!.contains("channel=1&from="))
        // Polls up to 50 × 500 = 25000 ms for a keep-alive request whose path contains
        // "/rewind/continue".
        repeat(50) { if (server.requests.none { it.contains("/rewind/continue") }) AppTestSupport.idle(500) }
        assertTrue(server.requests.toString(), server.requests.any { it.contains("/rewind/continue") })
    }

    @Test
    fun recordsTheCurrentProgrammeFromThePlayer() {
        val activity = AppTestSupport.start()
        val player = playFirstChannel(activity)
        player.requireView().text("Record").performClick()
        AppTestSupport.idle(3000)
        // startsWith lets the record request carry more after the channel path.
        assertTrue(server.requests.any { it.startsWith("POST /api/v3/channels/tv/1/record") })
        // text() throws if no view reads "Recorded", so the assertion only checks that the found
        // view is visible.
        assertEquals(View.VISIBLE, player.requireView().text("Recorded").visibility)
    }

    @Test
    fun smartCatchUpRowListsEarlierProgrammesOfTheChannel() {
        val activity = AppTestSupport.start()
        val player = playFirstChannel(activity)
        player.requireView().text("Catch-up").performClick()
        AppTestSupport.idle(3000)
        // The prefix ends in a slash, so the catch-up request must carry something after
        // "catchups/".
        assertTrue(server.requests.toString(), server.requests.any { it.startsWith("GET /api/v3/channels/tv/1/catchups/") })
        val names = player.requireView().all().filter { it.id == R.id.stb_smart_catchup_programme_name && it.isShown }.map { (it as TextView).text.toString() }
        // At least one catch-up programme name must be shown, and every shown name must be
        // non-blank.
        assertTrue(names.toString(), names.isNotEmpty() && names.all { it.isNotBlank() })
    }
}
