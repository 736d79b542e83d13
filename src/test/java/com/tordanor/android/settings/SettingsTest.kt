/*
 * Settings on both UIs after login, against the server stand-in: account information, profiles
 * (add, rename, delete, an empty name refused), stored choices, and logout back to the login screen.
 */
package com.tordanor.android.settings

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.widget.EditText
import android.widget.CompoundButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.AppTestSupport
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.base_ui.stb.StbRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class SettingsTest {
    private val server get() = AppTestSupport.server

    private fun FragmentActivity.screen(): View = currentScreen()!!.requireView()

    private fun FragmentActivity.click(id: Int, millis: Long = 1000) {
        screen().findViewById<View>(id).performClick()
        AppTestSupport.idle(millis)
    }

    private fun phoneSettings(): FragmentActivity {
        val activity = AppTestSupport.start(tvBox = false)
        AppTestSupport.login(activity)
        (activity as MobileRouter).moveTo(NavigationItems.SETTINGS, false)
        AppTestSupport.idle(2000)
        assertEquals("MobileSettingsFragment", activity.currentScreen()?.javaClass?.simpleName)
        return activity
    }

    /** The list's row at [position], laid out as a screen would show it. */
    private fun RecyclerView.row(position: Int): View {
        measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY))
        layout(0, 0, 1080, 1920)
        return findViewHolderForAdapterPosition(position)?.itemView ?: throw AssertionError("no row $position of ${adapter?.itemCount}")
    }

    private fun confirmDialog() {
        val dialog: Dialog = ShadowDialog.getLatestDialog()
        (dialog.findViewById<View?>(R.id.stb_custom_dialog_positive_btn) ?: (dialog as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE)).performClick()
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
        assertEquals(2, list.adapter!!.itemCount)
        val mark = server.requests.size
        activity.click(R.id.mobile_settings_create_profile_button)
        activity.click(R.id.mobile_create_profile_submit_button)
        assertTrue(activity.screen().findViewById<View>(R.id.mobile_create_profile_name_error_content_view).isShown)
        assertFalse(server.requests.drop(mark).contains("POST /api/v3/profiles"))
        activity.screen().findViewById<EditText>(R.id.mobile_create_profile_edit_name_view).setText("Kitchen1")
        activity.click(R.id.mobile_create_profile_submit_button, 3000)
        assertTrue(server.requests.drop(mark).contains("POST /api/v3/profiles"))

        fun row() = activity.screen().findViewById<RecyclerView>(R.id.mobile_settings_profile_list).row(2)
        assertEquals("Kitchen1", row().findViewById<TextView>(R.id.mobile_settings_list_profile_name_content_view).text.toString())
        row().findViewById<View>(R.id.mobile_settings_edit_profile).performClick()
        AppTestSupport.idle()
        activity.screen().findViewById<EditText>(R.id.mobile_create_profile_edit_name_view).setText("Kitchen2")
        activity.click(R.id.mobile_create_profile_submit_button, 3000)
        assertEquals("Kitchen2", row().findViewById<TextView>(R.id.mobile_settings_list_profile_name_content_view).text.toString())
        row().findViewById<View>(R.id.mobile_settings_delete_profile).performClick()
        AppTestSupport.idle()
        confirmDialog()
        assertTrue(server.requests.drop(mark).any { it.startsWith("DELETE /api/v3/profiles/") })
        assertEquals(2, activity.screen().findViewById<RecyclerView>(R.id.mobile_settings_profile_list).adapter!!.itemCount)
    }

    @Test
    fun phoneStoresTimeFormatPlayerAndThemeThenLogsOut() {
        val activity = phoneSettings()
        activity.click(R.id.mobile_settings_global_settings_card_view)
        activity.click(R.id.mobile_setting_system_time_format_header_closed)
        val formats = activity.screen().findViewById<RecyclerView>(R.id.mobile_settings_global_recycler)
        formats.row(1).performClick()
        val player = activity.screen().findViewById<CompoundButton>(R.id.mobile_settings_global_settings_default_player_switcher)
        val usedDefault = player.isChecked
        player.performClick()
        AppTestSupport.idle()
        val chosenFormat = activity.screen().findViewById<TextView>(R.id.mobile_setting_system_time_format_header_value).text.toString()
        assertEquals("12-hour", chosenFormat)
        val onePm = Calendar.getInstance().apply { set(Calendar.HOUR_OF_DAY, 13); set(Calendar.MINUTE, 0) }.timeInMillis
        assertTrue(DateFormatUtils.formTimeString(activity, onePm), DateFormatUtils.formTimeString(activity, onePm).contains("01:00 PM"))

        (activity as MobileRouter).moveTo(NavigationItems.SETTINGS, true)
        AppTestSupport.idle()
        activity.click(R.id.mobile_settings_global_settings_card_view)
        assertEquals(chosenFormat, activity.screen().findViewById<TextView>(R.id.mobile_setting_system_time_format_header_value).text.toString())
        assertEquals(!usedDefault, activity.screen().findViewById<CompoundButton>(R.id.mobile_settings_global_settings_default_player_switcher).isChecked)

        activity.moveTo(NavigationItems.SETTINGS, true)
        AppTestSupport.idle()
        activity.click(R.id.mobile_settings_themes_card_view)
        activity.click(R.id.mobile_settings_dark_theme_container_view)
        assertEquals("MOBILE_DARK_DEFAULT_THEME", activity.getSharedPreferences("Shared_Pref", 0).getString("PREFS_MAIN_FRAME_APP_THEME", null))

        activity.moveTo(NavigationItems.SETTINGS, true)
        AppTestSupport.idle()
        val mark = server.requests.size
        activity.click(R.id.mobile_settings_logout_button)
        confirmDialog()
        assertTrue(server.requests.drop(mark).any { it.endsWith("/logout") })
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
        assertTrue(activity.isDestroyed)
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun setTopBoxShowsAccountAndLogsOutToLogin() {
        val activity = AppTestSupport.start(tvBox = true)
        AppTestSupport.login(activity)
        (activity as StbRouter).moveTo(NavigationItems.SETTINGS, false)
        AppTestSupport.idle(2000)
        assertEquals("StbSettingsFragment", activity.currentScreen()?.javaClass?.simpleName)
        assertEquals("Family", activity.screen().findViewById<TextView>(R.id.stb_settings_account_information_package_content_view).text.toString())
        assertTrue(activity.screen().findViewById<TextView>(R.id.stb_settings_device_information_serial_content_view).text.isNotBlank())
        val player = activity.screen().findViewById<TextView>(R.id.stb_settings_player_btn)
        activity.click(R.id.stb_settings_default_player_btn)
        assertEquals(activity.getString(R.string.stb_settings_player_default_text), player.text.toString())
        activity.click(R.id.stb_settings_custom_player_btn)
        assertEquals(activity.getString(R.string.stb_settings_player_custom_text), player.text.toString())
        activity.click(R.id.stb_theme_item_mountain_dark)
        assertEquals("ATB_MIDNIGHT_MOUNTAIN_THEME", activity.getSharedPreferences("Shared_Pref", 0).getString("PREFS_MAIN_FRAME_APP_THEME", null))
        val mark = server.requests.size
        activity.click(R.id.stb_settings_logout_button_content_view)
        confirmDialog()
        assertTrue(server.requests.drop(mark).any { it.endsWith("/logout") })
        assertEquals("StbLoginFragment", activity.currentScreen()?.javaClass?.simpleName)
    }
}
