/*
 * Login on both UIs, against the server stand-in: username and password with its error paths,
 * link code with a security code, terms of agreement, the first profile, and what this build leaves out.
 */
package com.tordanor.android.login

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.tordanor.android.AppTestSupport
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

/**
 * Each test starts the app with AppTestSupport.start and drives it against AppTestSupport.server.
 * Request checks search server.requests, a list of strings such as "PATCH
 * /api/v3/profiles/1/active". The lazy-application setting delays creating the application until
 * the test first needs it.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class LoginTest {
    /**
     * This is a getter and not a stored field, so every use reads AppTestSupport.server as it is
     * at that moment.
     */
    private val server get() = AppTestSupport.server

    /**
     * This counts login attempts: POST requests whose path ends in /auth. The list also holds
     * requests from startup and earlier steps, so tests take a count before and after and compare
     * the two.
     */
    private fun authCalls() = server.requests.count { it.startsWith("POST") && it.endsWith("/auth") }

    @Test
    @Config(qualifiers = TV_BOX)
    fun setTopBoxLogsInAndMovesHome() {
        val activity = AppTestSupport.start()
        val screen = AppTestSupport.login(activity)
        // the login code moves to HOME; the box shows live TV there today (the main frame's part)
        assertEquals("StbMainFragment", screen?.javaClass?.simpleName)
    }

    @Test
    fun phoneLogsInPicksAProfileAndMovesToItsFirstSection() {
        val activity = AppTestSupport.start()
        // Requests made before login are set aside by size, so drop(mark) searches only what the
        // login itself sent.
        val mark = server.requests.size
        val screen = AppTestSupport.login(activity)
        assertEquals("MobileTvMainFragment", screen?.javaClass?.simpleName)
        assertTrue(server.requests.drop(mark).contains("PATCH /api/v3/profiles/1/active"))
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun setTopBoxRefusesEmptyFieldsShowsServerErrorsAndBlocksRepeatedFailures() {
        val activity = AppTestSupport.start()
        // A theme is chosen before the login screen's credential buttons are looked up.
        AppTestSupport.chooseTheme(activity)
        // The fragment's view is read once. Every later lookup in this test relies on the same
        // login view staying on screen while the panels change inside it.
        val root = activity.currentScreen()!!.requireView()
        root.findViewById<View>(R.id.stb_login_select_credential_usr_psw_btn).performClick()
        AppTestSupport.idle()
        val submit = root.findViewById<View>(R.id.stb_login_setup_submit_btn)
        val error = root.findViewById<TextView>(R.id.stb_login_setup_error_tv)
        // This is the baseline for the empty-field check. Submitting with empty fields must not
        // add an auth POST, which the next assertion checks.
        val calls = authCalls()
        submit.performClick()
        AppTestSupport.idle()
        assertEquals(calls, authCalls())
        // Both fields are empty, and the username message is the one shown.
        assertEquals(activity.getString(R.string.login_not_valid_username_message), error.text.toString())

        root.findViewById<EditText>(R.id.stb_login_setup_username).setText("guest")
        root.findViewById<EditText>(R.id.stb_login_setup_password).setText("wrong")
        submit.performClick()
        AppTestSupport.idle(2000)
        // the stand-in refuses with EC10 and no text of its own: the app shows its error_text_ec10
        assertTrue(error.text.toString(), error.text.startsWith(activity.getString(R.string.error_text_ec10)))
        // These are the second and third wrong submissions with the same credentials.
        repeat(2) {
            submit.performClick()
            AppTestSupport.idle(2000)
        }
        // The count rises by exactly 3, so all three wrong submissions reached the server. The
        // block appears only after the third.
        assertEquals(calls + 3, authCalls())
        val spam = root.findViewById<TextView>(R.id.stb_login_setup_spam_tv)
        assertEquals(View.VISIBLE, spam.visibility)
        // The block message is a format string with the remaining seconds, so only its fixed part
        // before the first '%' is compared.
        assertTrue(spam.text.toString(), spam.text.startsWith(activity.getString(R.string.login_spam_block_error_text_with_seconds).substringBefore('%')))
        // The submit button is hidden as INVISIBLE, not GONE, while the block is shown.
        assertEquals(View.INVISIBLE, submit.visibility)
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun setTopBoxLogsInWithLinkCodeAndTheSecurityCodeTheServerAsksFor() {
        val activity = AppTestSupport.start()
        AppTestSupport.chooseTheme(activity)
        val root = activity.currentScreen()!!.requireView()
        root.findViewById<View>(R.id.stb_login_select_credential_pin_code_btn).performClick()
        AppTestSupport.idle()
        root.findViewById<EditText>(R.id.stb_login_setup_pincode).setText("LINK44")
        root.findViewById<View>(R.id.stb_login_setup_submit_btn).performClick()
        AppTestSupport.idle(2000)
        assertTrue(root.findViewById<View>(R.id.stb_login_security_group).isShown)
        val asked = root.findViewById<TextView>(R.id.stb_login_security_error_tv).text
        // The check uses startsWith, which lets the shown text carry more after the description.
        assertTrue(asked.toString(), asked.startsWith(activity.getString(R.string.stb_login_security_description_tv_ec15)))
        // a remote has no keys for text: OK on the field opens the app's own keyboard, titled for the code
        root.findViewById<View>(R.id.stb_login_security_code).performClick()
        AppTestSupport.idle()
        // The keyboard is looked up on the activity, not the login view, because it sits outside
        // the fragment. The nullable type lets the assertion fail instead of throwing when it is
        // missing.
        val header = activity.findViewById<TextView?>(R.id.atb_keyboard_title)
        assertTrue(header?.isShown == true)
        assertEquals(activity.getString(R.string.atb_security_code_keyboard_title), header!!.text.toString())
        root.findViewById<EditText>(R.id.stb_login_security_code).setText("777777")
        root.findViewById<View>(R.id.stb_login_security_submit_btn).performClick()
        AppTestSupport.idle(3000)
        // The account behind the link code has profile 3, and logging in makes that profile
        // active.
        assertTrue(server.requests.contains("PATCH /api/v3/profiles/3/active"))
        assertFalse(activity.currentScreen()?.javaClass?.simpleName == "StbLoginFragment")
    }

    @Test
    fun phoneShowsTermsThenCreatesTheFirstProfile() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity, "newuser", "welcome1")
        var root = activity.currentScreen()!!.requireView()
        assertTrue(root.findViewById<View>(R.id.mob_login_toa_group).isShown)
        assertEquals("Terms of agreement", root.findViewById<TextView>(R.id.mob_login_toa_subject).text.toString())
        val mark = server.requests.size
        root.findViewById<View>(R.id.mob_login_toa_submit_btn).performClick()
        AppTestSupport.idle(3000)
        assertEquals("MobileLoginChooseProfileFragment", activity.currentScreen()?.javaClass?.simpleName)
        // The current screen is read again because accepting the terms replaced the fragment.
        activity.currentScreen()!!.requireView().findViewById<View>(R.id.mobile_login_first_row_add_profile).performClick()
        AppTestSupport.idle()
        root = activity.currentScreen()!!.requireView()
        // There is no idle after this click: the empty name is rejected at once and never reaches
        // the server.
        root.findViewById<View>(R.id.mobile_create_profile_submit_button).performClick()
        assertTrue(root.findViewById<TextView>(R.id.mobile_create_profile_name_error_content_view).run { isShown && text.isNotBlank() })
        assertFalse(server.requests.drop(mark).contains("POST /api/v3/profiles"))
        root.findViewById<EditText>(R.id.mobile_create_profile_edit_name_view).setText("Anna")
        root.findViewById<View>(R.id.mobile_create_profile_submit_button).performClick()
        AppTestSupport.idle(2000)
        assertTrue(server.requests.drop(mark).contains("POST /api/v3/profiles"))
        // The new profile's id is 1 followed by three digits. For example, "PATCH
        // /api/v3/profiles/1042/active" matches, but "/profiles/1/active" does not.
        assertTrue(server.requests.drop(mark).any { it.matches(Regex("PATCH /api/v3/profiles/1\\d{3}/active")) })
        assertEquals("MobileTvMainFragment", activity.currentScreen()?.javaClass?.simpleName)
    }

    /** This build has IN_APP_REGISTRATION and NORA_GO off: no account to create, no provider id to enter. */
    @Test
    fun phoneOffersNoRegistrationAndNoProviderIdInThisBuild() {
        val activity = AppTestSupport.start()
        val root = activity.currentScreen()!!.requireView()
        assertTrue(root.findViewById<View>(R.id.mob_login_select_credential_usr_psw_btn).isShown)
        assertFalse(root.findViewById<View>(R.id.mob_login_select_credential_create_account).isShown)
        root.findViewById<View>(R.id.mob_login_select_credential_usr_psw_btn).performClick()
        AppTestSupport.idle()
        // The username-and-password panel opens inside the same fragment view, so root still finds
        // the provider id field.
        assertFalse(root.findViewById<View>(R.id.mob_login_setup_pid).isShown)
    }
}
