/*
 * TV shows on the set-top box, against the server stand-in: the main list, the preview with its
 * seasons and episodes, and playing an episode, which is then marked watched.
 */
package com.tordanor.android.vod

import com.tordanor.android.AppTestSupport
import com.tordanor.android.all
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.AppTestSupport.idle
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.data_db.db.AppDataBase
import com.tordanor.media_core.MediaModel
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV_BOX)
class StbTvShowsTest {
    @Test
    fun mainListOpensThePreviewWhoseEpisodePlaysAndIsMarkedWatched() {
        val activity = AppTestSupport.start()
        val server = AppTestSupport.server
        AppTestSupport.login(activity)
        (activity as StbRouter).moveTo(NavigationItems.TV_SHOW, false)
        idle(3000)
        assertEquals("StbTvShowMainFragment", activity.currentScreen()?.javaClass?.simpleName)
        activity.currentScreen()!!.requireView().clickText("Space Patrol")
        assertEquals("StbTvShowPreviewFragment", activity.currentScreen()?.javaClass?.simpleName)
        assertTrue(server.requests.toString(), server.requests.any { it.startsWith("GET /api/v3/tvshows/302/seasons") })
        val preview = activity.currentScreen()!!.requireView()
        assertNotNull(preview.withText("Season 3", contains = true))
        preview.clickText("Space Patrol S1E2", contains = true)
        assertEquals("StbTvShowPlayerFragment", activity.currentScreen()?.javaClass?.simpleName)
        val player = activity.currentScreen()!!.childFragmentManager.fragments.filterIsInstance<StbMediaFragment>().single()
        assertTrue(player.requireView().find<TordanorVideo>()!!.getUrl()!!.endsWith("item=episode-5201"))
        player.viewModel.refreshMediaModel(MediaModel.PlayerState.ENDED)
        idle(2000)
        assertTrue(server.requests.toString(), server.requests.any { it.startsWith("GET /api/v3/tvshows/302/") && it.endsWith("/episodes/5201/watched") })
    }

    /** Favourites are kept in the local database (watched marks go to the server: test above, StbMoviesTest). */
    @Test
    fun favouriteShowIsKeptInTheLocalDatabaseAndRemovedAgain() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        (activity as StbRouter).moveTo(NavigationItems.TV_SHOW, false)
        idle(3000)
        activity.currentScreen()!!.requireView().clickText("Space Patrol")
        val dao = AppDataBase.getInstance(activity).getVodDao()
        val favourite = activity.currentScreen()!!.requireView().all().first { it.id == R.id.stb_tv_show_preview_add_to_favorite && it.isShown }
        favourite.performClick()
        idle(1000)
        assertEquals(listOf(302), dao.getAllFavoritesTvShowsFromDb().map { it.id })
        favourite.performClick()
        idle(1000)
        assertTrue(dao.getAllFavoritesTvShowsFromDb().isEmpty())
    }
}
