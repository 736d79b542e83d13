/*
 * Live TV on the phone after login, against the server stand-in: the live home by category, the search
 * inside it, the channel list of a category and the live player (its URL, channel switching, the PIN).
 */
package com.tordanor.android.tv

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tordanor.android.AppTestSupport
import com.tordanor.android.all
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.R
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Unlike the set-top box classes, this class sets no qualifiers, so it runs in Robolectric's
 * default device configuration.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MobileLiveTvTest {
    /**
     * Returns the text of shown views with the given id. A view with that id that is not a
     * TextView throws ClassCastException.
     */
    private fun View.names(id: Int) = all().filter { it.id == id && it.isShown }.map { (it as TextView).text.toString() }

    /**
     * login's result is asserted non-null and is used as the live home fragment.
     */
    private fun home(activity: FragmentActivity) = AppTestSupport.login(activity)!!

    /** Searches the live home for [text] and returns the home. */
    private fun search(activity: FragmentActivity, text: String): Fragment {
        val home = home(activity)
        // The search id belongs to a container, and the field is the first EditText inside it.
        val edit = home.requireView().findViewById<View>(R.id.mobile_tv_main_fragment_search_view_edit).all().first { it is EditText } as EditText
        edit.setText(text)
        // Fires the search editor action on the field, as the soft keyboard's search key would,
        // rather than relying on setText alone.
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        AppTestSupport.idle(3000)
        return home
    }

    /** The home's row of the category [label]. */
    private fun Fragment.row(label: String): View {
        val rows = requireView().findViewById<ViewGroup>(R.id.mobile_tv_main_fragment_recycler)
        // Only the recycler's attached children are searched, so a row scrolled out of view is not
        // found and first throws.
        return (0 until rows.childCount).map { rows.getChildAt(it) }.first { row -> row.all().any { it is TextView && it.text.toString() == label } }
    }

    /** Taps the channel tile showing [name] (in the home's row [row] if given) and returns the screen shown next. */
    private fun Fragment.play(name: String, row: String? = null): Fragment {
        val tile = (if (row == null) requireView() else row(row)).all().first { it.id == R.id.mobile_tv_image_holder_name && (it as TextView).text.toString() == name }
        var v = tile
        // Climbs from the name text to the nearest ancestor with a click listener. If none exists,
        // the cast of the root's parent to View throws.
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
        AppTestSupport.idle(3000)
        return requireActivity().currentScreen()!!
    }

    private fun Fragment.playedUrl(): String? {
        // The safe cast makes the result null when the container's first child is missing or not a
        // TordanorVideo. The locked channel tests rely on that before the PIN is entered.
        val media = childFragmentManager.findFragmentByTag("MEDIA_STB") as StbMediaFragment
        return (media.requireView().findViewById<ViewGroup>(com.tordanor.media_ui.R.id.tordanor_video_container).getChildAt(0) as? TordanorVideo)?.getUrl()
    }

    @Test
    fun liveHomeShowsChannelsByCategory() {
        val home = home(AppTestSupport.start())
        assertEquals("MobileTvMainFragment", home.javaClass.simpleName)
        // The exact list pins both the order and the count, so the News row holds channels 1 and 2
        // and nothing else.
        assertEquals(listOf("1. World News 24", "2. City Report"), home.row("News").names(R.id.mobile_tv_image_holder_name))
        assertTrue(AppTestSupport.server.requests.contains("POST /api/media/tv/epg"))
    }

    @Test
    fun searchInTheLiveHomeListsOnlyMatchingChannels() {
        val home = search(AppTestSupport.start(), "sport")
        assertEquals(listOf("3. Sport One"), home.requireView().names(R.id.mobile_tv_image_holder_name))
    }

    @Test
    fun categoryListShowsOnlyItsChannelsAndPlaysTheChosenOne() {
        val activity = AppTestSupport.start()
        // A channel from Sports is played first. The channel list opened next is expected to show
        // Sports, the category of that channel.
        home(activity).play("3. Sport One", "Sports")
        (activity as MobileRouter).moveTo(NavigationItems.TV_LIST, false)
        AppTestSupport.idle(3000)
        val list = activity.currentScreen()!!
        assertEquals("MobileTvListFragment", list.javaClass.simpleName)
        assertEquals(listOf("Sports"), list.requireView().names(R.id.mobile_tv_list_fragment_page_title))
        assertEquals(listOf("3. Sport One", "4. Arena Live"), list.requireView().names(R.id.mobile_tv_image_holder_name))
        // Tapping a tile in the list must open the player on channel 4.
        assertTrue(list.play("4. Arena Live").playedUrl()!!.endsWith("item=channel-4"))
    }

    @Test
    fun playerPlaysTheChosenChannelAndSwitchesWithinItsCategory() {
        val player = home(AppTestSupport.start()).play("2. City Report", "News")
        assertEquals("MobileTvPlayerFragment", player.javaClass.simpleName)
        assertTrue(AppTestSupport.server.requests.contains("GET /api/v3/channels/tv/2/url"))
        assertTrue(player.playedUrl()!!, player.playedUrl()!!.endsWith("item=channel-2"))
        // City Report is the last channel of News: the next one does not leave the category
        for ((chevron, channel) in listOf(R.id.mobile_media_chevron_right_btn to 2, R.id.mobile_media_chevron_left_btn to 1)) {
            player.requireView().findViewById<View>(chevron).performClick()
            AppTestSupport.idle(3000)
            assertTrue(player.playedUrl()!!, player.playedUrl()!!.endsWith("item=channel-$channel"))
        }
    }

    @Test
    fun lockedChannelPlaysOnlyAfterThePin() {
        // Searching "night" puts channel 8 on the home, so it is tapped without naming a row.
        val player = search(AppTestSupport.start(), "night").play("8. Night Movies")
        assertEquals("MobileTvPlayerFragment", player.javaClass.simpleName)
        // A null URL or one for another channel both pass this check while the channel is locked.
        assertTrue("${player.playedUrl()}", player.playedUrl()?.endsWith("item=channel-8") != true)
        val pin = player.requireView().findViewById<EditText>(R.id.mobile_tv_locked_channel_pin_etv)
        assertTrue(pin.isShown)
        // The wrong PIN 0000 must show the wrong-PIN view and start no playback. Only 1234 then
        // plays channel 8.
        pin.setText("0000")
        pin.onEditorAction(EditorInfo.IME_ACTION_GO)
        AppTestSupport.idle(1000)
        assertTrue(player.requireView().findViewById<View>(R.id.mobile_tv_locked_channel_wrong_pin).isShown)
        assertTrue("${player.playedUrl()}", player.playedUrl()?.endsWith("item=channel-8") != true)
        pin.setText("1234")
        pin.onEditorAction(EditorInfo.IME_ACTION_GO)
        AppTestSupport.idle(3000)
        assertTrue("${player.playedUrl()}", player.playedUrl()!!.endsWith("item=channel-8"))
    }
}
