/*
 * Live TV on the phone after login, against the server stand-in: the live home by category.
 */
package com.tordanor.android.tv

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.tordanor.android.AppTestSupport
import com.tordanor.android.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MobileLiveTvTest {
    private fun View.all(): List<View> = listOf(this) + ((this as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { g.getChildAt(it).all() } } ?: emptyList())

    @Test
    fun liveHomeShowsChannelsByCategory() {
        val home = AppTestSupport.login(AppTestSupport.start(tvBox = false))!!
        assertEquals("MobileTvMainFragment", home.javaClass.simpleName)
        val rows = home.requireView().findViewById<ViewGroup>(R.id.mobile_tv_main_fragment_recycler)
        val news = (0 until rows.childCount).map { rows.getChildAt(it) }
            .first { row -> row.all().any { it is TextView && it.text.toString() == "News" } }
        val names = news.all().filter { it.id == R.id.mobile_tv_image_holder_name }.map { (it as TextView).text.toString() }
        assertEquals(listOf("1. World News 24", "2. City Report"), names)
        assertTrue(AppTestSupport.server.requests.contains("POST /api/media/tv/epg"))
    }
}
