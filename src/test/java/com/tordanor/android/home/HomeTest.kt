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
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.AppTestSupport
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.mainframe.TvBoxTelephony
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.base_ui.stb.StbRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(shadows = [TvBoxTelephony::class])
class HomeTest {
    private fun FragmentActivity.screen() = currentScreen()?.javaClass?.simpleName

    /** A key as the screen gets it when the focus is inside it. */
    private fun FragmentActivity.key(code: Int) {
        val view = currentScreen()!!.requireView()
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, code))
        view.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, code))
    }

    @Test
    @Config(qualifiers = TV_BOX)
    fun setTopBoxHomePicksAChannelByDigitsAndOffersItAgain() {
        val activity = AppTestSupport.start(tvBox = true)
        AppTestSupport.login(activity)
        activity.key(KeyEvent.KEYCODE_2)
        AppTestSupport.idle(6000)
        assertEquals("StbTvPlayerFragment", activity.screen())
        AppTestSupport.idle(3000)
        (activity as StbRouter).moveTo(NavigationItems.HOME, false)
        AppTestSupport.idle(3000)
        assertEquals("StbMainFragment", activity.screen())
        val card = activity.findViewById<View>(R.id.stb_main_screen_tv_part_most_watched_channel_1)
        assertTrue(card.isShown)
        card.performClick()
        AppTestSupport.idle(2000)
        assertEquals("StbTvPlayerFragment", activity.screen())
    }

    @Test
    fun phoneHomeShowsRowsFromTheServerAndOpensAnItem() {
        val activity = AppTestSupport.start(tvBox = false)
        AppTestSupport.login(activity)
        (activity as MobileRouter).moveTo(NavigationItems.HOME, false)
        AppTestSupport.idle(3000)
        assertEquals("MobileMainFragment", activity.screen())
        val rows = activity.findViewById<RecyclerView>(R.id.mobile_main_rows_recycler)
        assertTrue("${rows.adapter?.itemCount}", (rows.adapter?.itemCount ?: 0) > 0)
        fun innerItem(v: View): View? = if (v is RecyclerView && v !== rows && v.childCount > 0) v.getChildAt(0)
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { innerItem(g.getChildAt(it)) } }
        innerItem(rows)!!.performClick()
        AppTestSupport.idle(2000)
        assertTrue("${activity.screen()}", activity.screen() != "MobileMainFragment")
    }
}
