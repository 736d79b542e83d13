/*
 * Movies and TV shows on the phone, against the server stand-in: the VOD hub's Movies, TV shows and
 * Search tabs, the movie preview with its player, the TV show preview with seasons, episodes and
 * player, and the routing of the player items to the screens that play on the phone.
 */
package com.tordanor.android.vod

import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tordanor.android.AppTestSupport
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.AppTestSupport.idle
import com.tordanor.android.R
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.media_core.MediaModel
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MobileVodTest {
    private val server get() = AppTestSupport.server

    /** Logs in, opens the VOD hub from the bottom menu and clicks the tab [tab]. */
    private fun openTab(tab: Int): FragmentActivity {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        (activity as MobileRouter).moveTo(NavigationItems.MOVIE_MAIN, false)
        idle(2000)
        assertEquals("MobileVodFragment", activity.screenName())
        activity.currentScreen()!!.requireView().findViewById<View>(tab).performClick()
        idle(3000)
        return activity
    }

    private fun FragmentActivity.screenName() = currentScreen()?.javaClass?.simpleName
    private fun FragmentActivity.root() = currentScreen()!!.requireView()

    private fun Fragment.playedUrl(): String? =
        childFragmentManager.fragments.filterIsInstance<StbMediaFragment>().single().requireView().find<TordanorVideo>()!!.getUrl()

    private fun Fragment.endPlayback() {
        childFragmentManager.fragments.filterIsInstance<StbMediaFragment>().single().viewModel.refreshMediaModel(MediaModel.PlayerState.ENDED)
        idle(2000)
    }

    @Test
    fun moviesTabOpensAPreviewThatPlaysTheMovieAndMarksItWatched() {
        val activity = openTab(R.id.mob_vod_movies_tab)
        activity.root().clickText("Mountain Run")
        assertEquals("MobileVodPreviewFragment", activity.screenName())
        activity.root().findViewById<View>(R.id.mob_vod_preview_play_button).performClick()
        idle(3000)
        val preview = activity.currentScreen()!!
        assertTrue(preview.playedUrl()!!.endsWith("item=movie-203"))
        preview.endPlayback()
        assertTrue(server.requests.toString(), "POST /api/media/vods/203/watched" in server.requests)
        // on the phone the player is part of the preview
        (activity as MobileRouter).moveTo(NavigationItems.MOVIE_PLAYER, false)
        idle()
        assertEquals("MobileVodPreviewFragment", activity.screenName())
    }

    @Test
    fun tvShowsTabOpensAPreviewWithSeasonsWhoseEpisodePlaysAndIsMarkedWatched() {
        val activity = openTab(R.id.mob_vod_tv_show_tab)
        activity.root().clickText("Kitchen Heroes")
        assertEquals("MobileTvShowPreviewFragment", activity.screenName())
        activity.root().clickText("Kitchen Heroes S1E2", contains = true)
        val preview = activity.currentScreen()!!
        assertTrue(preview.playedUrl()!!.endsWith("item=episode-5101"))
        preview.endPlayback()
        assertTrue(server.requests.toString(), server.requests.any { it.startsWith("GET /api/v3/tvshows/301/") && it.endsWith("/5101/watched") })
        // on the phone the player is part of the preview
        (activity as MobileRouter).moveTo(NavigationItems.TV_SHOW_PLAYER, false)
        idle()
        assertEquals("MobileTvShowPreviewFragment", activity.screenName())
    }

    @Test
    fun searchTabFindsMoviesAndTvShowsTogether() {
        val activity = openTab(R.id.mob_vod_search_tab)
        val edit = activity.root().find<EditText>()!!
        edit.setText("harbor")
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        idle(3000)
        assertNotNull(activity.root().withText("Harbor Lights"))
        assertNotNull(activity.root().withText("Harbor Street"))
    }

    @Test
    fun tvShowItemOpensTheVodHub() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        (activity as MobileRouter).moveTo(NavigationItems.TV_SHOW, false)
        idle(2000)
        assertEquals("MobileVodFragment", activity.screenName())
    }
}
