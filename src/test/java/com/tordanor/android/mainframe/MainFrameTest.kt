/*
 * The main frame on both UIs after login, against the server stand-in: moving between sections with the
 * set-top box's keys and bar and the phone's menu, the exit dialog, maintenance and the update check.
 */
package com.tordanor.android.mainframe

import android.Manifest
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Environment
import android.util.TypedValue
import android.view.KeyEvent
import android.widget.EditText
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.tordanor.android.AppTestSupport
import com.tordanor.android.all
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import com.tordanor.android.base_core.domain.AppTheme
import com.tordanor.android.base_core.domain.main_frame.MainFrameDomainModel
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.ui_stb.mainframe.StbMainFrameViewModel
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import com.tordanor.stubserver.StubServer
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL
import java.io.File

/**
 * The TvBoxTelephony shadow makes the TV_BOX qualifiers report no phone from the first call. The
 * application reads the phone type while it is being created, which happens before a test could
 * set it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [TvBoxTelephony::class])
class MainFrameTest {
    /**
     * Each key press is followed by up to 1500 ms of idling, so the new screen is in place when
     * the next assertion runs.
     */
    private fun FragmentActivity.key(code: Int) = AppTestSupport.press(this, code, 1500)

    /**
     * This is the simple class name of the fragment now shown, or null when no screen is shown.
     */
    private fun FragmentActivity.screen() = currentScreen()?.javaClass?.simpleName

    @Test
    @Config(qualifiers = TV_BOX)
    fun setTopBoxKeysAndBarReachTheirSections() {
        val activity = AppTestSupport.start()
        assertEquals("StbMainFragment", AppTestSupport.login(activity)?.javaClass?.simpleName)
        // On the box, F6 opens settings, F1 movies and F2 the EPG, as the assertions after each
        // press show.
        activity.key(KeyEvent.KEYCODE_F6)
        assertEquals("StbSettingsFragment", activity.screen())
        activity.key(KeyEvent.KEYCODE_F1)
        assertEquals("StbMoviesMainFragment", activity.screen())
        activity.key(KeyEvent.KEYCODE_F2)
        assertEquals("StbEpgFragment", activity.screen())
        // Each pair is a bar item and the screen it must open. The clicks run in list order from
        // wherever the previous one left off, and the last one returns to home.
        val bar = listOf(
            R.id.stb_navigation_tv_view to "TvLiveMainFragment", R.id.stb_navigation_catchup_view to "StbCatchupFragment",
            R.id.stb_navigation_ndvr_view to "StbLibraryFragment", R.id.stb_navigation_tv_shows_view to "StbTvShowMainFragment",
            R.id.stb_navigation_apps_view to "StbAppsFragment", R.id.stb_navigation_home_view to "StbMainFragment"
        )
        for ((id, screen) in bar) {
            activity.findViewById<View>(id).performClick()
            AppTestSupport.idle(1500)
            assertEquals(screen, activity.screen())
        }
    }

    @Test
    fun phoneMenuReachesItsSections() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        // The expected names are prefixes. For example, "Mobile" accepts any phone screen for the
        // VOD item, while the TV item must reach MobileTvMainFragment exactly.
        val menu = listOf(
            R.id.mobile_navigation_settings_view to "MobileSettingsFragment", R.id.mobile_navigation_vod_view to "Mobile",
            R.id.mobile_navigation_epg_view to "MobileEpg", R.id.mobile_navigation_catchup_view to "MobileCatchup",
            R.id.mobile_navigation_library_view to "MobileLibrary", R.id.mobile_navigation_tv_view to "MobileTvMainFragment"
        )
        for ((id, screen) in menu) {
            activity.findViewById<View>(id).performClick()
            AppTestSupport.idle(1500)
            assertTrue("${activity.screen()} for $screen", activity.screen()!!.startsWith(screen))
        }
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun backOnHomeAsksBeforeLeaving() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        // BACK is pressed at most three times, stopping as soon as a dialog shows, so a later
        // press cannot dismiss the exit dialog. Home must still be the screen behind it.
        repeat(3) { if (ShadowDialog.getLatestDialog()?.isShowing != true) activity.key(KeyEvent.KEYCODE_BACK) }
        val dialog = ShadowDialog.getLatestDialog()
        assertTrue("$dialog", dialog != null && dialog.isShowing)
        assertEquals("StbMainFragment", activity.screen())
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun startChecksForUpdateAndLoginRefreshesContent() {
        val activity = AppTestSupport.start()
        // the stand-in offers the app's own version (198), so the check asks and no install prompt shows
        assertTrue(AppTestSupport.server.requests.toString(), AppTestSupport.server.requests.any { it.endsWith("version.json") })
        // With no dialog at all, the safe call yields null and the check passes too.
        assertFalse(ShadowDialog.getLatestDialog()?.javaClass?.simpleName == "UpdateApkDialog")
        // Only requests sent by the login are searched. They must include both a channel request
        // and a VOD request.
        val before = AppTestSupport.server.requests.size
        AppTestSupport.login(activity)
        val after = AppTestSupport.server.requests.drop(before)
        assertTrue(after.toString(), after.any { it.contains("api/media/channels") } && after.any { it.contains("api/media/vods") })
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun themeChosenInSettingsRepaintsTheFrame() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        activity.key(KeyEvent.KEYCODE_F6)
        // F6 has opened settings, so the bar's home item shows the starting theme's color here.
        val before = activity.findViewById<TextView>(R.id.stb_navigation_home_view).currentTextColor
        activity.currentScreen()!!.requireView().findViewById<View>(R.id.stb_theme_item_mountain_light).performClick()
        AppTestSupport.idle(1500)
        // The cast reaches the box activity's themeObservable, which holds the theme now applied.
        assertEquals(AppTheme.ATB_MIDDAY_MOUNTAIN_THEME, (activity as StbSingleActivity).themeObservable.themeDataForObserve.value)
        assertNotEquals(before, activity.findViewById<TextView>(R.id.stb_navigation_home_view).currentTextColor)
        // the current section's name, focused on the bar, stands out from the bar (it was white on the light themes' white bar)
        val bar = TypedValue().also { activity.theme.resolveAttribute(R.attr.tv_theme_card_body_main_color, it, true) }.data
        val current = activity.findViewById<TextView>(R.id.stb_navigation_settings_view).textColors
        // This is the settings item's color in the focused state, with 0 when the state list has
        // no match. It must differ from the bar's color.
        assertNotEquals(bar, current.getColorForState(intArrayOf(android.R.attr.state_focused), 0))
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun announcementFromTheServerIsShownAfterLogin() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity, "newuser", "welcome1")
        assertTrue(AppTestSupport.server.requests.toString(), AppTestSupport.server.requests.any { it.contains("api/device/announcements") })
        val fragments = activity.supportFragmentManager.fragments
        // The announcement is found by class name among the activity's fragments and must be a
        // DialogFragment, so its view can be searched.
        val dialog = fragments.firstOrNull { it.javaClass.simpleName == "AnnouncementsDialog" } as? DialogFragment
        assertTrue("$fragments ${activity.screen()}", dialog != null)
        // This collects the text of every TextView under the view. Searching all of them avoids
        // tying the test to one id in the dialog's layout.
        fun texts(v: View): List<String> = v.all().filterIsInstance<TextView>().map { it.text.toString() }
        assertTrue(texts(dialog!!.requireView()).toString(), texts(dialog.requireView()).any { "New channels were added" in it })
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun lostSessionLogsInAgainInTheBackground() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        val server = AppTestSupport.server
        // the subscriber logs in on a phone and logs out there: the server ends each of the account's sessions
        fun post(path: String, body: String, cookie: String? = null) = (URL(server.baseUrl + "wbs/" + path).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            cookie?.let { setRequestProperty("Cookie", it) }
            outputStream.use { it.write(body.toByteArray()) }
            assertEquals(200, responseCode)
        }
        post("logout", "", post("android/auth", """{"userName":"demo","password":"demo123"}""").getHeaderField("Set-Cookie").substringBefore(';'))
        val before = server.requests.size
        // Opening movies sends requests that meet the lost session. The app must send a new auth
        // POST and still reach the movies screen.
        activity.key(KeyEvent.KEYCODE_F1)
        AppTestSupport.idle(4000)
        val after = server.requests.drop(before)
        assertTrue(after.toString(), after.any { it.startsWith("POST") && it.endsWith("/auth") })
        assertEquals("StbMoviesMainFragment", activity.screen())
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun lostNetworkShowsTheOverlayWithItsCountdownAndDiagnostics() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        // the box loses its network and the server: the movies' requests fail
        val manager = activity.getSystemService(ConnectivityManager::class.java)
        // The network info is saved so it can be restored when the network comes back.
        val connected = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(null)
        val port = AppTestSupport.server.port
        AppTestSupport.server.stop()
        activity.key(KeyEvent.KEYCODE_F1)
        val retry = activity.findViewById<TextView>(R.id.stb_wifi_retrying_message)
        // This waits up to 40 seconds for the retry message, stopping as soon as it shows.
        repeat(40) { if (!retry.isShown) AppTestSupport.idle(1000) }
        assertTrue(activity.findViewById<View>(R.id.stb_delay_connection_screen).isShown)
        assertTrue(retry.text.toString(), retry.text.startsWith("Retrying in"))
        // RIGHT then ENTER presses the overlay's second option. The assertions that follow expect
        // the diagnostics screen.
        activity.key(KeyEvent.KEYCODE_DPAD_RIGHT)
        activity.key(KeyEvent.KEYCODE_ENTER)
        AppTestSupport.idle(4000)
        assertTrue(activity.findViewById<TextView>(R.id.stb_network_diagnostic_device_caption).text.isNotBlank())
        assertTrue(activity.findViewById<View>(R.id.stb_network_diagnostic_connection_indicator_description).isShown)
        // both come back: the diagnostics run again, reach the server's API and offer to continue
        val server = StubServer(port).start()
        shadowOf(manager).setActiveNetworkInfo(connected)
        activity.findViewById<View>(R.id.stb_settings_network_diagnostic_button_refresh).performClick()
        AppTestSupport.idle(6000)
        server.stop()
        assertTrue(server.requests.toString(), server.requests.any { it.endsWith("session/refresh") })
        assertTrue(activity.findViewById<View>(R.id.stb_settings_network_diagnostic_button_continue).isShown)
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun newerVersionIsOfferedWhenTheLanguageChangeRestartsTheFrameAndInstalledOnYes() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        // the server publishes a build newer than the app's 198
        AppTestSupport.server.update.getAsJsonObject("apkInfo").run { addProperty("versionCode", 199); addProperty("versionName", "2.8.199.0") }
        (activity as StbRouter).changeLanguage("en")
        AppTestSupport.idle(3000)
        assertTrue(activity.isDestroyed)
        val prompt = ShadowDialog.getLatestDialog()
        assertEquals("UpdateApkDialog", prompt?.javaClass?.simpleName)
        assertTrue(prompt.isShowing)
        // the user has allowed storage and installs from this app (and the device has its Download folder);
        // Yes downloads the build and hands it to the installer
        val app = RuntimeEnvironment.getApplication()
        // The Download folder is created, because Robolectric's external storage starts without
        // it.
        File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).mkdirs()
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        prompt.findViewById<View>(R.id.stb_update_yes_button).performClick()
        AppTestSupport.idle(3000)
        // This drains the activities the app started until none remain and keeps the first install
        // intent.
        val install = generateSequence { shadowOf(app).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_INSTALL_PACKAGE }
        assertEquals("content", install?.data?.scheme)
        val served = File(StubServer.defaultDataDir(), "update/app-release.apk").readBytes()
        assertArrayEquals(served, app.contentResolver.openInputStream(install!!.data!!)!!.use { it.readBytes() })
        // the build waits for the installer in the app's own storage, not in the shared Download folder
        assertFalse(File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS + "/app-release.apk").exists())
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun onScreenKeyboardTypesIntoTheLoginField() {
        val activity = AppTestSupport.start()
        AppTestSupport.chooseTheme(activity)
        val root = activity.currentScreen()!!.requireView()
        root.findViewById<View>(R.id.stb_login_select_credential_usr_psw_btn).performClick()
        AppTestSupport.idle()
        val user = root.findViewById<EditText>(R.id.stb_login_setup_username)
        user.performClick()
        AppTestSupport.idle()
        val keyboard = activity.findViewById<ViewGroup>(R.id.atb_keyboard_container)
        assertTrue(keyboard.isShown)
        // This is a depth-first search for a TextView whose text matches c, ignoring case. It
        // returns the first match or null.
        fun keyFor(v: View, c: String): View? = if (v is TextView && v.text.toString().equals(c, true)) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { keyFor(g.getChildAt(it), c) } }
        for (c in "demo") {
            var key = keyFor(keyboard, c.toString())!!
            // The label may sit inside the clickable key, so the search climbs parents until it
            // finds a view with a click listener.
            while (!key.hasOnClickListeners() && key.parent is View) key = key.parent as View
            key.performClick()
        }
        activity.findViewById<View>(R.id.atb_keyboard_submit_btn).performClick()
        AppTestSupport.idle()
        // Case is ignored because the keyboard's keys may type upper-case letters.
        assertTrue(user.text.toString(), user.text.toString().equals("demo", ignoreCase = true))
        // back on the login's profile choice, where the bar may not open, tells the frame to hide it
        user.setText("demo")
        root.findViewById<EditText>(R.id.stb_login_setup_password).setText("demo123")
        root.findViewById<View>(R.id.stb_login_setup_submit_btn).performClick()
        AppTestSupport.idle(3000)
        assertTrue(root.findViewById<View>(R.id.stb_login_first_profile_btn).isShown)
        activity.key(KeyEvent.KEYCODE_BACK)
        // The activity-scoped view model holds the frame's latest model. The !! requires that BACK
        // has posted one.
        val frame = ViewModelProvider(activity)[StbMainFrameViewModel::class.java].mainFrameModel.value!!
        assertEquals(MainFrameDomainModel.MainFrameChange.HIDE_NAVIGATION_BAR, frame.mainFrameAction)
    }
}
