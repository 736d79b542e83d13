/*
 * Movies and TV shows on the phone, against the server stand-in, from the bottom menu's VOD item: the
 * hub's Movies, TV shows and Search tabs, the movie preview with its player, the TV show preview with
 * seasons, episodes and player.
 */
package com.tordanor.android.vod

import android.app.Activity
import android.app.Application
import android.graphics.Rect
import android.os.Bundle
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.tordanor.android.AppTestSupport
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.AppTestSupport.idle
import com.tordanor.android.R
import com.tordanor.android.all
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.vod_core.VodLoadingState
import com.tordanor.android.vod_ui.presentation.mobile.movies.MobileMoviesListFragment
import com.tordanor.media_core.MediaModel
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MobileVodTest {
    private val server get() = AppTestSupport.server

    /** Logs in, taps the bottom menu's VOD item and then the hub's tab [tab]. */
    private fun openTab(tab: Int): FragmentActivity {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        activity.findViewById<View>(R.id.mobile_navigation_vod_view).performClick()
        idle(2000)
        activity.currentScreen()!!.requireView().findViewById<View>(tab).performClick()
        idle(3000)
        return activity
    }

    private fun FragmentActivity.screenName() = currentScreen()?.javaClass?.simpleName
    private fun FragmentActivity.root() = currentScreen()!!.requireView()
    private fun View.screenRect() = IntArray(2).also { getLocationOnScreen(it) }.let { Rect(it[0], it[1], it[0] + width, it[1] + height) }

    private fun Fragment.playedUrl(): String? =
        childFragmentManager.fragments.filterIsInstance<StbMediaFragment>().single().requireView().find<TordanorVideo>()!!.getUrl()

    private fun Fragment.endPlayback() {
        childFragmentManager.fragments.filterIsInstance<StbMediaFragment>().single().viewModel.refreshMediaModel(MediaModel.PlayerState.ENDED)
        idle(2000)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun moviesTabOpensAPreviewThatPlaysTheMovieAndMarksItWatched() {
        val activity = openTab(R.id.mob_vod_movies_tab)
        activity.root().clickText("Mountain Run")
        AppTestSupport.screenshot(activity, "phone-movie-preview.png")
        // the preview's texts are each seen on their own, none drawn over another
        val texts = activity.root().all().filter { it is TextView && it.isShown && it.text.isNotEmpty() }
            .mapNotNull { v -> Rect().takeIf { v.getGlobalVisibleRect(it) } }
        texts.forEachIndexed { i, a -> texts.drop(i + 1).forEach { b -> assertTrue("$a over $b", !Rect.intersects(a, b)) } }
        activity.root().clickText("Play")
        AppTestSupport.screenshot(activity, "phone-movie-playing.png")
        val preview = activity.currentScreen()!!
        assertTrue(preview.playedUrl()!!.endsWith("item=movie-203"))
        // the player fills the screen, above the preview
        val video = preview.childFragmentManager.fragments.filterIsInstance<StbMediaFragment>().single().requireView()
        assertTrue(video.isShown)
        assertEquals(activity.root().screenRect(), video.screenRect())
        preview.endPlayback()
        assertTrue(server.requests.toString(), "POST /api/media/vods/203/watched" in server.requests)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun aMoviePlayedToItsEndShowsInHomesWatchedRowAndOpensItsPreview() {
        val activity = openTab(R.id.mob_vod_movies_tab)
        activity.root().clickText("Blue Orchard")
        activity.root().clickText("Play")
        // the stand-in's file plays to its end
        val player = activity.currentScreen()!!.childFragmentManager.fragments.filterIsInstance<StbMediaFragment>().single()
        val state = player.viewModel.linkMediaModelLiveData()
        repeat(100) { if (state.value?.playerState != MediaModel.PlayerState.ENDED) idle(200) }
        assertEquals(MediaModel.PlayerState.ENDED, state.value?.playerState)
        (activity as MobileRouter).moveTo(NavigationItems.HOME, false) // the phone's bar has no Home item
        idle(3000)
        AppTestSupport.screenshot(activity, "phone-home-movies-watched.png")
        val header = activity.root().withText(activity.getString(R.string.mainscreen_vod_part_movie_watched_header))
        assertNotNull("no watched row", header)
        (header!!.parent.parent as View).find<RecyclerView>()!!.getChildAt(0).performClick()
        idle(3000)
        assertEquals("MobileVodPreviewFragment", activity.screenName())
        assertNotNull(activity.root().withText("Blue Orchard"))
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
        // a new search replaces the one still running
        for (q in listOf("harbor", "kites")) {
            edit.setText(q)
            edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        }
        idle(3000)
        // hiding the TV shows lists the movies kept from the search
        activity.root().findViewById<View>(R.id.mob_vod_search_top_menu_tv_shows_tab).performClick()
        idle()
        assertNotNull(activity.root().withText("Paper Kites"))
        assertNull(activity.root().withText("Harbor Lights"))
    }

    @Test
    fun aSubcategoryListAndTheCategoryScreenComeBackToTheChosenMovie() {
        val activity = openTab(R.id.mob_vod_movies_tab)
        // the Family row's Animation tile lists that subcategory; its page has come, so loading is over
        activity.root().clickText("Animation")
        val list = activity.currentScreen() as MobileMoviesListFragment
        assertEquals(VodLoadingState.DONE, list.viewModel.linkVodRequestStateLiveData().value)
        // back from a movie's preview to the list as it was kept
        activity.root().clickText("Laughing Lane")
        activity.root().findViewById<View>(R.id.mobile_vod_preview_fragment_back_button).performClick()
        idle(3000)
        // the stand-in's rows are too short for a See all, so the category screen is opened as a row's See all does
        (activity as MobileRouter).moveTo(NavigationItems.MOVIE_CATEGORY_CONTENT, false)
        idle(3000)
        activity.root().findViewById<RecyclerView>(R.id.mobile_movies_category_content_recycler).scrollToPosition(1)
        idle()
        activity.root().clickText("Iron Bridge")
        // the phone turns on the preview, so the screens are made anew; back shows the Family row again
        var now: Activity = activity
        activity.application.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityCreated(a: Activity, b: Bundle?) { now = a }
            override fun onActivityStarted(a: Activity) {}
            override fun onActivityResumed(a: Activity) {}
            override fun onActivityPaused(a: Activity) {}
            override fun onActivityStopped(a: Activity) {}
            override fun onActivitySaveInstanceState(a: Activity, b: Bundle) {}
            override fun onActivityDestroyed(a: Activity) {}
        })
        activity.recreate()
        idle(3000)
        val turned = now as FragmentActivity
        turned.root().findViewById<View>(R.id.mobile_vod_preview_fragment_back_button).performClick()
        idle(3000)
        assertEquals("MobileMoviesCategoryContentFragment", turned.screenName())
        assertNotNull(turned.root().withText("Iron Bridge"))
    }
}
