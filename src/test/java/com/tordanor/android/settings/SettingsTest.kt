/*
 * Settings on both UIs after login, against the server stand-in: account information, profiles
 * (switch, add, rename, delete, an empty name refused), stored choices, the network diagnostic and logout
 * back to the login screen.
 */
package com.tordanor.android.settings

import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.AppTestSupport
import com.tordanor.android.all
import com.tordanor.android.liesBelow
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.base_ui.stb.StbRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/**
 * Runs each test on Robolectric with the application loaded lazily. Every test starts its own
 * activity through AppTestSupport and logs in before it reaches settings.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SettingsTest {
    /**
     * A getter, not a stored field: it reads AppTestSupport.server on every access. Tests take
     * `requests.size` as a mark and use `drop(mark)` so that their checks see only the "METHOD
     * /path" strings sent after that point.
     */
    private val server get() = AppTestSupport.server

    /**
     * Resolves the view of whichever fragment is current right now. After every navigation or
     * rebuild it therefore returns the new screen. It throws if no screen is current.
     */
    private fun FragmentActivity.screen(): View = currentScreen()!!.requireView()

    /**
     * Finds the view by id on the current screen, not on the whole activity, so an id must exist
     * there. It then lets the looper and server run for `millis`, one second by default, before
     * the test reads the result.
     */
    private fun FragmentActivity.click(id: Int, millis: Long = 1000) {
        screen().findViewById<View>(id).performClick()
        AppTestSupport.idle(millis)
    }

    /**
     * Every phone test starts from the same state: the default login, the settings destination,
     * and a check that MobileSettingsFragment is really shown before any settings view is touched.
     */
    private fun phoneSettings(): FragmentActivity {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        (activity as MobileRouter).moveTo(NavigationItems.SETTINGS, false)
        AppTestSupport.idle(2000)
        assertEquals("MobileSettingsFragment", activity.currentScreen()?.javaClass?.simpleName)
        return activity
    }

    /** The list's row at [position], laid out as a screen would show it. */
    private fun RecyclerView.row(position: Int): View {
        // Forces one exact 1080×1920 pass of measuring and layout so that the RecyclerView binds
        // view holders. Without a layout pass `findViewHolderForAdapterPosition` finds no holder
        // and returns null.
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        // A row that was not laid out fails with the asked position and the adapter's item count.
        // For example, "no row 2 of 2" means the new profile was never added.
        return findViewHolderForAdapterPosition(position)?.itemView ?: throw AssertionError("no row $position of ${adapter?.itemCount}")
    }

    /**
     * Both UIs confirm through the most recently shown dialog. The set-top box's custom dialog is
     * tried first by its positive-button id. Otherwise the dialog is cast to AlertDialog, and the
     * cast throws if it is neither kind.
     */
    private fun confirmDialog() {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        (dialog.findViewById<View?>(R.id.stb_custom_dialog_positive_btn) ?: (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick()
        // Three seconds, so that the request the confirmation sends, a delete or a logout, and the
        // screen change that follows have completed before any assertion.
        AppTestSupport.idle(3000)
    }

    @Test
    fun phoneShowsAccountAndManagesProfiles() {
        val activity = phoneSettings()
        activity.click(R.id.mobile_settings_account_information_card_view)
        assertEquals("Family", activity.screen().findViewById<TextView>(R.id.mobile_settings_account_information_package_view).text.toString())

        activity.click(R.id.mobile_settings_account_info_fragment_back_button)
        activity.click(R.id.mobile_settings_device_information_card_view)
        assertTrue(activity.screen().findViewById<TextView>(R.id.mobile_settings_device_information_serial_content_view).text.isNotBlank())
        activity.click(R.id.mobile_settings_device_info_fragment_back_button)
        activity.click(R.id.mobile_settings_profile_card_view, 2000)
        val list = activity.screen().findViewById<RecyclerView>(R.id.mobile_settings_profile_list)
        // The guest account starts with two profiles. A new one is therefore expected at adapter
        // position 2, which is what `row(2)` reads below.
        assertEquals(2, list.adapter!!.itemCount)
        // The mark is taken after the list loaded, so the checks below see only the requests made
        // by creating, renaming and deleting.
        val mark = server.requests.size
        activity.click(R.id.mobile_settings_create_profile_button)
        // Submitting with the name left empty must show a visible, non-blank error and must not
        // post a profile.
        activity.click(R.id.mobile_create_profile_submit_button)
        assertTrue(activity.screen().findViewById<TextView>(R.id.mobile_create_profile_name_error_content_view).run { isShown && text.isNotBlank() })
        assertFalse(server.requests.drop(mark).contains("POST /api/v3/profiles"))
        activity.screen().findViewById<EditText>(R.id.mobile_create_profile_edit_name_view).setText("Kitchen1")
        activity.click(R.id.mobile_create_profile_submit_button, 3000)
        assertTrue(server.requests.drop(mark).contains("POST /api/v3/profiles"))

        // A local function rather than a value: each call looks the list up again on the current
        // screen and lays it out, so it reads the list as it stands after each round trip to the
        // server.
        fun row() = activity.screen().findViewById<RecyclerView>(R.id.mobile_settings_profile_list).row(2)
        assertEquals("Kitchen1", row().findViewById<TextView>(R.id.mobile_settings_list_profile_name_content_view).text.toString())
        // Edit reuses the create screen's name field and submit button. The rename is therefore
        // typed into the same ids as the creation.
        row().findViewById<View>(R.id.mobile_settings_edit_profile).performClick()
        AppTestSupport.idle()
        activity.screen().findViewById<EditText>(R.id.mobile_create_profile_edit_name_view).setText("Kitchen2")
        activity.click(R.id.mobile_create_profile_submit_button, 3000)
        assertEquals("Kitchen2", row().findViewById<TextView>(R.id.mobile_settings_list_profile_name_content_view).text.toString())
        row().findViewById<View>(R.id.mobile_settings_delete_profile).performClick()
        AppTestSupport.idle()
        confirmDialog()
        // Deleting the third profile sends a DELETE for some profile id and brings the list back
        // to its starting count of two.
        assertTrue(server.requests.drop(mark).any { it.startsWith("DELETE /api/v3/profiles/") })
        assertEquals(2, activity.screen().findViewById<RecyclerView>(R.id.mobile_settings_profile_list).adapter!!.itemCount)
    }

    @Test
    fun phoneStoresTimeFormatPlayerAndThemeThenLogsOut() {
        val activity = phoneSettings()
        activity.click(R.id.mobile_settings_global_settings_card_view)
        activity.click(R.id.mobile_setting_system_time_format_header_closed)
        val formats = activity.screen().findViewById<RecyclerView>(R.id.mobile_settings_global_recycler)
        // Row 1 of the time-format list is the choice that the next assertions expect to read
        // "12-hour".
        formats.row(1).performClick()
        val player = activity.screen().findViewById<CompoundButton>(R.id.mobile_settings_global_settings_default_player_switcher)
        // The switch's state before the click is kept, because only its flip is checked later and
        // the starting value may differ.
        val usedDefault = player.isChecked
        player.performClick()
        AppTestSupport.idle()
        val chosenFormat = activity.screen().findViewById<TextView>(R.id.mobile_setting_system_time_format_header_value).text.toString()
        assertEquals("12-hour", chosenFormat)
        // Today's date at 13:00. Under the 12-hour choice `formTimeString` must contain "01:00
        // PM". The actual string is the failure message, so a mismatch shows what was formatted.
        val onePm = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 13); set(Calendar.MINUTE, 0) }.timeInMillis
        assertTrue(DateFormatUtils.formTimeString(activity, onePm), DateFormatUtils.formTimeString(activity, onePm).contains("01:00 PM"))

        (activity as MobileRouter).moveTo(NavigationItems.SETTINGS, true)
        AppTestSupport.idle()
        activity.click(R.id.mobile_settings_global_settings_card_view)
        // Once settings are reached again, the reopened global settings must show the stored
        // format and the flipped player switch.
        assertEquals(chosenFormat, activity.screen().findViewById<TextView>(R.id.mobile_setting_system_time_format_header_value).text.toString())
        assertEquals(!usedDefault, activity.screen().findViewById<CompoundButton>(R.id.mobile_settings_global_settings_default_player_switcher).isChecked)

        activity.moveTo(NavigationItems.SETTINGS, true)
        AppTestSupport.idle()
        activity.click(R.id.mobile_settings_themes_card_view)
        val systemDefault = activity.screen().findViewById<CompoundButton>(R.id.mobile_settings_default_theme_switcher)
        val wasSystemDefault = systemDefault.isChecked
        systemDefault.performClick()
        // The fallback for a missing key is the old value. A missing key therefore fails the check
        // just as an unchanged one would.
        assertEquals(!wasSystemDefault, activity.getSharedPreferences("Shared_Pref", 0).getBoolean("PREFS_DEFAULT_THEME_CHECKED", wasSystemDefault))
        activity.click(R.id.mobile_settings_dark_theme_container_view)
        // Choosing the dark container stores this theme name under the main theme key. Mode 0 is
        // MODE_PRIVATE for the "Shared_Pref" file.
        assertEquals("MOBILE_DARK_DEFAULT_THEME", activity.getSharedPreferences("Shared_Pref", 0).getString("PREFS_MAIN_FRAME_APP_THEME", null))
        // the themes screen is built again in the new theme
        assertTrue(activity.screen().findViewById<View>(R.id.mobile_settings_dark_theme_container_view).isShown)

        activity.moveTo(NavigationItems.SETTINGS, true)
        AppTestSupport.idle()
        val mark = server.requests.size
        activity.click(R.id.mobile_settings_logout_button)
        confirmDialog()
        // Only requests after the mark count, so the logout must come from this click and its
        // confirmation.
        assertTrue(server.requests.drop(mark).any { it.endsWith("/logout") })
        // Logout ends on the phone's login fragment, judged by the class's simple name.
        assertEquals("MobileLoginFragment", activity.currentScreen()?.javaClass?.simpleName)
    }

    @Test
    fun phoneLanguageChoiceIsStoredAndRecreatesTheActivity() {
        val activity = phoneSettings()
        activity.click(R.id.mobile_settings_global_settings_card_view)
        activity.click(R.id.mobile_settings_app_langs_bg)
        // this build offers English alone (AppConfigImpl)
        activity.screen().findViewById<RecyclerView>(R.id.mobile_settings_global_recycler).row(0).performClick()
        AppTestSupport.idle(2000)
        assertEquals("en", activity.getSharedPreferences("Shared_Pref", 0).getString("PREFS_SETTINGS_DEFAULT_APP_LANGUAGE", null))
        // Choosing a language stores its code and recreates the activity. The old activity
        // instance is then destroyed.
        assertTrue(activity.isDestroyed)
    }

    /**
     * The set-top box counterpart of `phoneSettings`, checked against StbSettingsFragment.
     */
    private fun stbSettings(): FragmentActivity {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        (activity as StbRouter).moveTo(NavigationItems.SETTINGS, false)
        AppTestSupport.idle(2000)
        assertEquals("StbSettingsFragment", activity.currentScreen()?.javaClass?.simpleName)
        return activity
    }

    /** Types [text] on the set-top box's on-screen keyboard, opened by clicking [field], and submits it. */
    private fun FragmentActivity.typeOnKeyboard(field: Int, text: String) {
        click(field)
        val keyboard = findViewById<ViewGroup>(R.id.atb_keyboard_container)
        for (c in text) {
            // Matches a key by its label ignoring case, so "a" and "A" find the same key. `first`
            // throws if no key shows that character.
            var key = keyboard.all().first { it is TextView && it.text.toString().equals("$c", true) }
            // The label may not take clicks itself. The loop climbs to the nearest ancestor with a
            // click listener and stops at a parent that is not a View.
            while (!key.hasOnClickListeners() && key.parent is View) key = key.parent as View
            key.performClick()
        }
        // Submitting closes the keyboard and hands the typed text to the clicked field.
        findViewById<View>(R.id.atb_keyboard_submit_btn).performClick()
        AppTestSupport.idle()
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun setTopBoxSwitchesAddsRenamesAndDeletesProfiles() {
        val activity = stbSettings()
        fun button(id: Int) = activity.screen().findViewById<TextView>(id)
        val mark = server.requests.size
        // Selecting the second profile sends a PATCH for a profile and waits three seconds for the
        // buttons to refresh.
        activity.click(R.id.stb_settings_second_profile_button_content_view, 3000)
        assertTrue(server.requests.drop(mark).any { it.startsWith("PATCH /api/v3/profiles/") })
        // `compoundDrawables` is ordered left, top, right, bottom. Index 2 is the right-hand
        // drawable, which only the selected profile's button carries.
        assertNotNull(button(R.id.stb_settings_second_profile_button_content_view).compoundDrawables[2])
        assertNull(button(R.id.stb_settings_first_profile_button_content_view).compoundDrawables[2])

        activity.click(R.id.stb_settings_create_profile_button_content_view)
        activity.click(R.id.stb_add_profile_button)
        // As on the phone, adding with no name shows an error and sends no POST.
        assertTrue(activity.screen().findViewById<TextView>(R.id.stb_profile_name_error_content_view).run { isShown && text.isNotBlank() })
        assertFalse(server.requests.drop(mark).contains("POST /api/v3/profiles"))
        activity.typeOnKeyboard(R.id.stb_profile_name_button, "Attic")
        activity.click(R.id.stb_add_profile_button, 3000)
        assertTrue(server.requests.drop(mark).contains("POST /api/v3/profiles"))
        // the on-screen keyboard types capitals
        assertEquals("ATTIC", button(R.id.stb_settings_third_profile_button_content_view).text.toString())

        activity.click(R.id.stb_settings_third_profile_edit_button_content_view)
        // The field keeps the current name, so typing "s" appends to it. "ATTIC" becomes "ATTICS",
        // and the change is sent as a PUT.
        activity.typeOnKeyboard(R.id.stb_profile_name_button, "s")
        activity.click(R.id.stb_add_profile_button, 3000)
        assertTrue(server.requests.drop(mark).any { it.startsWith("PUT /api/v3/profiles/") })
        assertEquals("ATTICS", button(R.id.stb_settings_third_profile_button_content_view).text.toString())

        activity.click(R.id.stb_settings_third_profile_edit_button_content_view)
        activity.click(R.id.stb_delete_profile_button)
        confirmDialog()
        assertTrue(server.requests.drop(mark).any { it.startsWith("DELETE /api/v3/profiles/") })
        // After the delete the third profile button is no longer shown.
        assertFalse(button(R.id.stb_settings_third_profile_button_content_view).isShown)
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun setTopBoxStoresTrackLanguagesTimeFormatAndAppLanguage() {
        val activity = stbSettings()
        val prefs = activity.getSharedPreferences("Shared_Pref", 0)
        /** Moves focus to the setting [button], then clicks the row after the checked one in its list; returns the row's text. */
        fun pickNext(button: Int, content: Int, value: Int): String {
            // Focusing a setting's button, as the remote does, opens its list. A click is not
            // needed to fill the content view.
            activity.screen().findViewById<View>(button).requestFocus()
            AppTestSupport.idle()
            // Only focusable, shown TextViews are rows. Labels and hidden views inside the content
            // are left out.
            val rows = activity.screen().findViewById<View>(content).all().filter { it is TextView && it.isFocusable && it.isShown }.map { it as TextView }
            // The checked row is the one with a right-hand drawable. If none is checked,
            // `indexOfFirst` gives -1 and the pick is row 0. If the last row is checked, the index
            // runs past the end and throws.
            val row = rows[rows.indexOfFirst { it.compoundDrawables[2] != null } + 1]
            row.performClick()
            AppTestSupport.idle()
            // The chosen row's text must reappear as the button's value text.
            assertEquals(row.text.toString(), activity.screen().findViewById<TextView>(value).text.toString())
            return row.text.toString()
        }
        val audio = pickNext(R.id.stb_settings_audio_btn, R.id.stb_settings_audio_content, R.id.stb_settings_audio_btn_value)
        // The preference holds a language code, and the list shows its display name. For example,
        // a stored "fr" reads "French" under an English default locale.
        assertEquals(audio, java.util.Locale(prefs.getString("PREFS_SETTINGS_DEFAULT_AUDIO", null)!!).displayLanguage)
        val subs = pickNext(R.id.stb_settings_subtitles_btn, R.id.stb_settings_subtitles_content, R.id.stb_settings_subtitles_btn_value)
        assertEquals(subs, java.util.Locale(prefs.getString("PREFS_SETTINGS_DEFAULT_SUBS", null)!!).displayLanguage)
        assertEquals("12-hour", pickNext(R.id.stb_settings_time_format_btn, R.id.stb_settings_time_format_content, R.id.stb_settings_time_format_btn_value))
        // The 12-hour choice is stored as the integer 1. The default of 0 keeps a missing key from
        // passing.
        assertEquals(1, prefs.getInt("PREFS_SETTINGS_DEFAULT_TIME_FORMAT", 0))
        // Joins every TextView under the clock and looks for AM or PM as a whole word, so the
        // clock's own text shows which format is active.
        fun clockIn12Hours() = Regex("\\b[AP]M\\b").containsMatchIn(activity.screen().findViewById<View>(R.id.stb_settings_clock).all().filterIsInstance<TextView>().joinToString { it.text })
        assertTrue(clockIn12Hours())
        // The row after the now-checked 12-hour row is 24-hour. The clock must then drop its AM/PM
        // marker.
        assertEquals("24-hour", pickNext(R.id.stb_settings_time_format_btn, R.id.stb_settings_time_format_content, R.id.stb_settings_time_format_btn_value))
        assertFalse(clockIn12Hours())

        activity.screen().findViewById<View>(R.id.stb_settings_app_lang_btn).requestFocus()
        AppTestSupport.idle()
        // this build offers English alone (AppConfigImpl)
        activity.screen().findViewById<View>(R.id.stb_settings_app_lang_content).all().first { it is TextView && it.text == "English" }.performClick()
        AppTestSupport.idle(2000)
        assertEquals("en", prefs.getString("PREFS_SETTINGS_DEFAULT_APP_LANGUAGE", null))
        // As on the phone, storing the language recreates the activity and destroys this instance.
        assertTrue(activity.isDestroyed)
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun setTopBoxRunsTheNetworkDiagnostic() {
        val activity = stbSettings()
        activity.screen().findViewById<View>(R.id.stb_settings_network_button_content_view).requestFocus()
        AppTestSupport.idle()
        val panel = activity.screen().findViewById<View>(R.id.stb_settings_network_ui)
        assertTrue(panel.isShown)
        // the check waits a second of real time before it reaches the server stand-in
        val passed = panel.findViewById<View>(R.id.stb_network_diagnostic_successful_settings_description)
        // Polls up to thirty times one second, and idles only while the success text is hidden.
        // The loop does no further work once the check has passed.
        repeat(30) { if (!passed.isShown) AppTestSupport.idle(1000) }
        assertTrue(passed.isShown)
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun setTopBoxShowsAccountAndLogsOutToLogin() {
        val activity = stbSettings()
        assertEquals("Family", activity.screen().findViewById<TextView>(R.id.stb_settings_account_information_package_content_view).text.toString())
        assertTrue(activity.screen().findViewById<TextView>(R.id.stb_settings_device_information_serial_content_view).text.isNotBlank())
        val player = activity.screen().findViewById<TextView>(R.id.stb_settings_player_btn)
        activity.click(R.id.stb_settings_default_player_btn)
        // The text of the player button follows whichever of the default and custom player buttons
        // was clicked last.
        assertEquals(activity.getString(R.string.stb_settings_player_default_text), player.text.toString())
        activity.click(R.id.stb_settings_custom_player_btn)
        assertEquals(activity.getString(R.string.stb_settings_player_custom_text), player.text.toString())
        activity.click(R.id.stb_theme_item_mountain_dark)
        // The mountain theme item stores its own theme name under the same key the phone uses.
        assertEquals("ATB_MIDNIGHT_MOUNTAIN_THEME", activity.getSharedPreferences("Shared_Pref", 0).getString("PREFS_MAIN_FRAME_APP_THEME", null))
        // the screen is built again in the new theme, whose name its themes button now shows
        assertEquals(activity.getString(R.string.mountain_dark_header), activity.screen().findViewById<TextView>(R.id.stb_settings_themes_button_content_view).text.toString())
        val mark = server.requests.size
        activity.click(R.id.stb_settings_logout_button_content_view)
        confirmDialog()
        assertTrue(server.requests.drop(mark).any { it.endsWith("/logout") })
        // Logout on the box lands on StbLoginFragment.
        assertEquals("StbLoginFragment", activity.currentScreen()?.javaClass?.simpleName)
    }

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-$TV_BOX")
    fun setTopBoxThemeListScrollsToTheFocusedTheme() {
        val activity = stbSettings()
        // the header's clock lies below the navigation bar
        val bar = activity.findViewById<View>(R.id.stb_navigation_home_view)
        // The check uses the view's position on screen, which depends on the landscape 960×540 dp
        // configuration of this test.
        assertTrue(activity.screen().findViewById<View>(R.id.stb_settings_clock).liesBelow(bar))
        activity.screen().findViewById<View>(R.id.stb_settings_themes_button_content_view).requestFocus()
        AppTestSupport.idle()
        val list = activity.screen().findViewById<ViewGroup>(R.id.stb_settings_themes_ui_scrollview)
        val items = activity.screen().findViewById<ViewGroup>(R.id.stb_settings_themes_items_container)
        val decor = activity.window.decorView
        // down through the themes as the remote does, a frame drawn after each move as the box draws them
        for (i in 1..2) {
            // Children 1 and 2 of the container are focused in order. The first child is
            // presumably focused when the themes button opens the list.
            items.getChildAt(i).requestFocus()
            AppTestSupport.idle(1000)
            // Draws the whole window into an off-screen ARGB_8888 bitmap the size of the decor
            // view. This runs the tree's draw pass, so anything that reacts during drawing takes
            // effect before the next move.
            decor.draw(Canvas(Bitmap.createBitmap(decor.width, decor.height, Bitmap.Config.ARGB_8888)))
        }
        // the list is brought to the focused theme's top, past where the focus alone would leave it
        assertEquals(items.getChildAt(2).top - items.paddingTop, list.scrollY)
    }
}
