/*
 * What the app's tests share: the server stand-in on this machine with the app's addresses pointed at it,
 * and the start as StartActivity does it, as a TV box (D-pad, no telephony) or as a phone.
 */
package com.tordanor.android

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.media.MediaCrypto
import android.media.MediaFormat
import android.provider.Settings
import android.view.KeyEvent
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.google.android.exoplayer2.mediacodec.MediaCodecUtil
import com.tordanor.stubserver.StubServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowMediaCodec
import org.robolectric.shadows.ShadowMediaCodecList
import java.io.File
import java.nio.ByteBuffer
import java.util.concurrent.TimeUnit

/** The configuration of a TV box: D-pad navigation in a television UI mode. */
const val TV_BOX = "television-dpad"

/** This view and every view under it, in layout order. */
fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

/** Whether this view is shown with a size and lies wholly within the window, where a user sees it. */
fun View.onScreen(): Boolean {
    val at = IntArray(2).also { getLocationInWindow(it) }
    return isShown && width > 0 && height > 0 && at[0] >= 0 && at[1] >= 0 &&
        at[0] + width <= rootView.width && at[1] + height <= rootView.height
}

/** Whether this view's top lies at or below [other]'s bottom in the window, as a screen's content below its bar. */
fun View.liesBelow(other: View): Boolean {
    fun top(v: View) = IntArray(2).also { v.getLocationInWindow(it) }[1]
    return top(this) >= top(other) + other.height
}

object AppTestSupport {
    private var current: StubServer? = null

    /** This test's server stand-in: each start begins with a new one, with the data files' state. */
    val server: StubServer get() = current!!

    private fun newServer() {
        current?.stop()
        current = StubServer().start().also {
            System.setProperty("tordanor.server.url", it.baseUrl + "wbs/")
            System.setProperty("tordanor.update.url", it.baseUrl + "update")
            System.setProperty("tordanor.ip.url", it.baseUrl + "ip")
        }
    }

    /**
     * Starts the app as StartActivity does, and returns the single activity that it opened. The test
     * class runs with @LazyApplication(ON), so the device is set up before the application starts:
     * a device id; a TV box (a test with @Config(qualifiers = TV_BOX)) has no telephony (TvBoxTelephony); with
     * [aacDecoder], the device decodes AAC audio (addAacDecoder).
     */
    fun start(aacDecoder: Boolean = false): FragmentActivity {
        newServer()
        Settings.Secure.putString(null, Settings.Secure.ANDROID_ID, "5a1e7b0c3d9f2468")
        // ExoPlayer keeps the decoders it found in a static cache that would outlive this device
        MediaCodecUtil.clearDecoderInfoCache()
        if (aacDecoder) addAacDecoder()
        // as a device does at process start: install Picasso's content provider, which hands it the context
        Robolectric.setupContentProvider(com.squareup.picasso.PicassoProvider::class.java)
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        val next = shadowOf(start).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(next.component!!.className) as Class<FragmentActivity>
        return Robolectric.buildActivity(activityClass, next).setup().get().also { idle(2000) }
    }

    /** Lets the main looper and the app's background work run for [millis] of virtual time. */
    fun idle(millis: Long = 500) {
        repeat((millis / 100).toInt()) {
            Thread.sleep(20)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
    }

    /**
     * An AAC audio decoder, as boxes and phones have: Robolectric's device lists no media decoders, so ExoPlayer
     * selects no audio track and fails on one chosen for it. Each frame of the stream comes out as its 1024 samples
     * of 16-bit silence.
     */
    private fun addAacDecoder() {
        ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("device.aac.decoder").setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder
            .newBuilder().setMediaFormat(MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 48000, 2)).build()).build())
        ShadowMediaCodec.addDecoder("device.aac.decoder", ShadowMediaCodec.CodecConfig(8192, 8192, object : ShadowMediaCodec.CodecConfig.Codec {
            var frameBytes = 0
            override fun onConfigured(format: MediaFormat, surface: Surface?, crypto: MediaCrypto?, flags: Int) {
                frameBytes = 1024 * 2 * format.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
            }
            override fun process(input: ByteBuffer, output: ByteBuffer) {
                if (input.hasRemaining()) output.put(ByteArray(frameBytes))
                input.position(input.limit())
            }
        }))
    }

    /**
     * Logs in through the login screen that the start shows (on the box, after its theme choice), with username
     * and password, and picks the first profile when the app asks for one; returns the screen the app then moved to.
     */
    fun login(activity: FragmentActivity, user: String = "demo", password: String = "demo123"): Fragment? {
        val stb = activity is com.tordanor.android.ui_stb.mainframe.StbSingleActivity
        val root = activity.currentScreen()!!.requireView()
        fun id(stbId: Int, mobileId: Int) = if (stb) stbId else mobileId
        if (stb) {
            // after the theme, OK on the credential type that the next step focuses: username and password
            chooseTheme(activity)
            press(activity, KeyEvent.KEYCODE_DPAD_CENTER, 500)
        } else {
            root.findViewById<View>(R.id.mob_login_select_credential_usr_psw_btn).performClick()
            idle()
        }
        val username = root.findViewById<EditText>(id(R.id.stb_login_setup_username, R.id.mob_login_setup_username))
        check(username.isShown) { "the login screen shows no username field" }
        username.setText(user)
        root.findViewById<EditText>(id(R.id.stb_login_setup_password, R.id.mob_login_setup_password)).setText(password)
        root.findViewById<View>(id(R.id.stb_login_setup_submit_btn, R.id.mob_login_setup_submit_btn)).performClick()
        idle(3000)
        val profile = activity.currentScreen()?.view?.findViewById<View>(id(R.id.stb_login_first_profile_btn, R.id.mobile_login_first_profile_btn))
        if (profile != null && profile.isShown) {
            profile.performClick()
            idle(3000)
        }
        return activity.currentScreen()
    }

    /**
     * The box's first login step, the theme choice with the focus on the dark theme: leaves touch mode there as
     * the remote does, and presses OK.
     */
    fun chooseTheme(activity: Activity) {
        activity.findViewById<View>(R.id.stb_login_welcome_dark_theme_btn).requestFocusFromTouch()
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER, 500)
    }

    /** Presses and releases the remote's [key] on the activity, then lets [millis] of the app's time pass. */
    fun press(activity: Activity, key: Int, millis: Long = 1000) {
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, key))
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, key))
        idle(millis)
    }

    /** A D-pad move as the box makes it: a key the screen leaves unhandled moves the focus (Robolectric doesn't). */
    fun move(activity: Activity, code: Int, direction: Int, millis: Long = 500) {
        val focused = activity.window.decorView.findFocus()
        if (!activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))) focused?.focusSearch(direction)?.requestFocus(direction)
        activity.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
        idle(millis)
    }

    /** The fragment that the activity's navigation host shows now. */
    fun Activity.currentScreen(): Fragment? = (this as FragmentActivity).supportFragmentManager.fragments
        .flatMap { it.childFragmentManager.fragments }.lastOrNull { it.isAdded && !it.isDetached && !it.isHidden }

    /** With -Dscreenshots=DIR (and @GraphicsMode NATIVE), saves what the activity shows now as DIR/[name]. */
    fun screenshot(activity: Activity, name: String) {
        val dir = System.getProperty("screenshots") ?: return
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File(dir).mkdirs()
        File(dir, name).outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
