/*
 * The start: StartActivity opens the set-top-box UI on a TV box and the mobile UI on a phone, and each
 * shows its login screen. With -Dscreenshots=DIR each first screen is also saved as a PNG there.
 */
package com.tordanor.android

import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.login_ui.presentation.mobile.MobileLoginFragment
import com.tordanor.android.login_ui.presentation.stb.StbLoginFragment
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.android.ui_stb.mainframe.StbSingleActivity
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LazyApplication(LazyApplication.LazyLoad.ON)
class StartTest {
    @Test
    @Config(qualifiers = "w960dp-h540dp-land-$TV_BOX")
    fun tvBoxOpensTheSetTopBoxLoginScreen() {
        val activity = AppTestSupport.start()
        assertTrue(activity is StbSingleActivity)
        val screen = activity.currentScreen()
        assertTrue("$screen", screen is StbLoginFragment)
        assertTrue(screen!!.requireView().isShown)
        AppTestSupport.screenshot(activity, "stb-login.png")
    }

    @Test
    fun phoneOpensTheMobileLoginScreen() {
        val activity = AppTestSupport.start()
        assertTrue(activity is MobileSingleActivity)
        val screen = activity.currentScreen()
        assertTrue("$screen", screen is MobileLoginFragment)
        assertTrue(screen!!.requireView().isShown)
        AppTestSupport.screenshot(activity, "mobile-login.png")
    }
}
