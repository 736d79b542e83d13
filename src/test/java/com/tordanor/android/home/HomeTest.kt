/*
 * The home screens after login, against the server stand-in: the set-top box's home with digits picking a
 * channel and its watched channel shown and opened again; the phone's home rows; the apps launcher grid.
 */
package com.tordanor.android.home

import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ApplicationInfo
import android.content.pm.PackageInfo
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.AppTestSupport
import com.tordanor.android.all
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.mainframe.TvBoxTelephony
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.ui_stb.mainscreen.presentation.stb.item_view.StbHomeMovieItemView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Each test starts the app through AppTestSupport.start, logs in, moves to a screen, waits with
 * AppTestSupport.idle and then checks the current screen by its class's simple name. The
 * TvBoxTelephony shadow is set for every test in the class.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [TvBoxTelephony::class])
class HomeTest {
    /**
     * Gives null when no screen is shown. The tests compare it with plain strings, so renaming a
     * fragment class breaks those assertions without a compile error.
     */
    private fun FragmentActivity.screen() = currentScreen()?.javaClass?.simpleName

    /** A key as the screen gets it when the focus is inside it. */
    private fun FragmentActivity.key(code: Int) {
        // Both `!!` and requireView throw when no screen or no screen view exists, which stops the
        // test at once.
        val view = currentScreen()!!.requireView()
        // A down event and then an up event are sent, so handlers that act on either half see a
        // whole key press.
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    /** Clicks the view or the nearest one above it that takes clicks, as a tap does. */
    private fun View.clickUp() {
        // Walks up the parents until one has a click listener. If none has one up to the root, the
        // cast of the top parent fails with an exception instead of clicking nothing.
        var v = this
        while (!v.hasOnClickListeners()) v = v.parent as View
        v.performClick()
    }

    /**
     * The key code and the matching View.FOCUS_ constant are passed as a pair, as in the D-pad
     * right move below.
     */
    private fun FragmentActivity.move(code: Int, direction: Int) = AppTestSupport.move(this, code, direction)

    /**
     * Native graphics mode makes drawing into a Bitmap give real pixels, which the logo colour
     * check and the screenshot need. The qualifiers pick the box layout at 960x540 dp.
     */
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-$TV_BOX")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun setTopBoxHomePicksAChannelByDigitsAndOffersItAgain() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        // The lone 9 starts a digit entry that finds no channel.
        activity.key(KeyEvent.KEYCODE_9)
        // the entry ends and no channel 9 is found: the warning shows for two seconds, and the digits typed then count
        AppTestSupport.idle(3000)
        activity.key(KeyEvent.KEYCODE_2)
        // Waiting 6000 ms lets the entry of the single digit 2 end and its channel open in the
        // player.
        AppTestSupport.idle(6000)
        assertEquals("StbTvPlayerFragment", activity.screen())
        AppTestSupport.idle(3000)
        (activity as StbRouter).moveTo(NavigationItems.HOME, false)
        AppTestSupport.idle(3000)
        assertEquals("StbMainFragment", activity.screen())
        // This card is expected on the home screen only after a channel has been watched, which
        // the steps above did.
        val card = activity.findViewById<View>(R.id.stb_main_screen_tv_part_most_watched_channel_1)
        assertTrue(card.isShown)
        // at rest no quick-channel panel shows, and the remote's D-pad moves from the preview to a card
        AppTestSupport.screenshot(activity, "stb-home.png")
        // each card shows its channel's own logo, not one placeholder for all
        fun logoColour(n: Int) = activity.findViewById<View>(n).run { Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).also { draw(Canvas(it)) }.getPixel(width / 2, height / 2) }
        assertNotEquals(logoColour(R.id.stb_main_screen_tv_part_most_watched_channel_image_1), logoColour(R.id.stb_main_screen_tv_part_most_watched_channel_image_2))
        assertTrue(!activity.findViewById<View>(R.id.atb_main_fragment_quick_channel_selection_container).isShown)
        // requestFocusFromTouch gives the preview focus even in touch mode, so the D-pad move
        // starts from it.
        activity.findViewById<View>(R.id.stb_main_screen_tv_preview_container).requestFocusFromTouch()
        activity.move(KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT)
        // The message prints the focused view when the check fails. A focused CardView means the
        // right move left the preview for a card.
        assertTrue("${activity.window.decorView.findFocus()}", activity.window.decorView.findFocus() is CardView)
        // The same card opens the player again after 2000 ms.
        card.performClick()
        AppTestSupport.idle(2000)
        assertEquals("StbTvPlayerFragment", activity.screen())
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun setTopBoxHomeRowsShowARecordingAndAFavouriteMovieThatPlays() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity, "guest", "guest1") // the guest has a ready recording
        (activity as StbRouter).moveTo(NavigationItems.MOVIE_MAIN, false)
        AppTestSupport.idle(3000)
        activity.currentScreen()!!.requireView().all().first { (it as? TextView)?.text?.toString() == "Harbor Lights" && it.isShown }.clickUp()
        AppTestSupport.idle(3000)
        // Adding the movie to favourites here is what makes the favourite row appear on home
        // below.
        activity.currentScreen()!!.requireView().findViewById<View>(R.id.stb_vod_details_add_to_favorite).performClick()
        AppTestSupport.idle(1000)
        // activity is already smart-cast to StbRouter by the earlier `as`, so no second cast is
        // needed.
        activity.moveTo(NavigationItems.HOME, false)
        AppTestSupport.idle(3000)
        assertEquals("StbMainFragment", activity.screen())
        val grid = activity.findViewById<View>(R.id.stb_home_grid)
        // Headers come from string resources, so the check follows the app's own text in any
        // locale.
        val header = activity.getString(R.string.mainscreen_vod_part_movies_favorite_header)
        assertTrue(grid.all().any { (it as? TextView)?.text?.toString() == header && it.isShown })
        val recordings = activity.getString(R.string.mainscreen_tv_part_library_header)
        assertTrue(grid.all().any { (it as? TextView)?.text?.toString() == recordings && it.isShown })
        // Clicks the first movie item in the grid, whichever row it sits in.
        grid.all().first { it is StbHomeMovieItemView }.clickUp()
        AppTestSupport.idle(3000)
        assertEquals("StbMoviesPlayerFragment", activity.screen())
    }

    /**
     * With no qualifiers the default device config applies, so the phone layouts and MobileRouter
     * are in use.
     */
    @Test
    fun phoneHomeShowsRowsFromTheServerAndOpensAnItem() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        (activity as MobileRouter).moveTo(NavigationItems.HOME, false)
        AppTestSupport.idle(3000)
        assertEquals("MobileMainFragment", activity.screen())
        val rows = activity.findViewById<RecyclerView>(R.id.mobile_main_rows_recycler)
        // A missing adapter counts as zero items, and the message shows the count on failure.
        assertTrue("${rows.adapter?.itemCount}", (rows.adapter?.itemCount ?: 0) > 0)
        // Depth-first search for the first RecyclerView nested inside the rows list that has
        // children; it returns that list's first child. So the click lands on an item inside a
        // row, not on the row itself. It returns null when no row is filled, and `!!` below then
        // throws.
        fun innerItem(v: View): View? = if (v is RecyclerView && v !== rows && v.childCount > 0) v.getChildAt(0)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { innerItem(g.getChildAt(it)) } }
        innerItem(rows)!!.performClick()
        AppTestSupport.idle(2000)
        assertTrue("${activity.screen()}", activity.screen() != "MobileMainFragment")
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun appsLauncherListsALaunchableAppAndStartsIt() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        // Registers a package with a label and the platform's default icon in Robolectric's
        // package manager, so the launcher has an app to list.
        val app = RuntimeEnvironment.getApplication()
        val pm = shadowOf(app.packageManager)
        pm.installPackage(PackageInfo().apply {
            packageName = "org.example.player"
            applicationInfo = ApplicationInfo().apply { packageName = "org.example.player"; nonLocalizedLabel = "Player"
                icon = android.R.drawable.sym_def_app_icon }
        })
        val main = ComponentName("org.example.player", "org.example.player.Main")
        // The activity plus a MAIN/LAUNCHER filter makes the package launchable. The end of the
        // test removes this filter again.
        pm.addActivityIfNotPresent(main)
        pm.addIntentFilterForActivity(main, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        activity.findViewById<View>(R.id.stb_navigation_apps_view).performClick()
        AppTestSupport.idle(2000)
        assertEquals("StbAppsFragment", activity.screen())
        val grid = activity.findViewById<ViewGroup>(R.id.stb_apps_screen_apps_list)
        // Returns the first clickable view under the grid, depth-first, but never the grid itself.
        fun clickable(v: View): View? = if (v !== grid && v.hasOnClickListeners()) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clickable(g.getChildAt(it)) } }
        val item = clickable(grid)
        assertTrue("no app item in the grid", item != null)
        item!!.performClick()
        // nextStartedActivity takes the next recorded intent off the queue and gives null when
        // nothing was started.
        val started = shadowOf(app).nextStartedActivity
        // Takes either the intent's package or its component's package, whichever the launch
        // intent sets.
        assertEquals("org.example.player", started?.`package` ?: started?.component?.packageName)
        // a tile whose app no longer has a launcher entry starts nothing, and the screen stays
        pm.clearIntentFilterForActivity(main)
        item.performClick()
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
