/*
 * TV shows on the set-top box, against the server stand-in: the main list, the preview with its
 * seasons and episodes, and playing an episode, which is then marked watched.
 */
package com.tordanor.android.vod

import com.tordanor.android.AppTestSupport
import com.tordanor.android.all
import com.tordanor.android.onScreen
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.AppTestSupport.idle
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.RequestStatus
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.android.data_db.db.AppDataBase
import com.tordanor.android.vod_core.VodRepository
import com.tordanor.android.vod_core.tv_show.TvShowPresenter
import com.tordanor.android.vod_core.tv_show.TvShowRequestModel
import com.tordanor.android.vod_core.tv_show.TvShowUseCase
import com.tordanor.android.vod_core.tv_show.entity.TvShowSort
import com.tordanor.android.vod_ui.presentation.stb.tv_shows.preview.StbTvShowPreviewFragment
import com.tordanor.media_core.MediaModel
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import java.lang.reflect.Proxy

/**
 * Runs on Robolectric as a 960 by 540 dp landscape screen with the TV_BOX qualifier added; native
 * graphics mode renders views with real drawing instead of Robolectric's legacy shadows, and the
 * lazy application is created only when first asked for.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w960dp-h540dp-land-$TV_BOX")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StbTvShowsTest {
    @Test
    fun mainListOpensThePreviewWhoseEpisodePlaysAndIsMarkedWatched() {
        val activity = AppTestSupport.start()
        val server = AppTestSupport.server
        // The activity is logged in before it is asked to navigate, and the router is the activity
        // itself, hence the cast on the next line.
        AppTestSupport.login(activity)
        (activity as StbRouter).moveTo(NavigationItems.TV_SHOW, false)
        idle(3000)
        // Screens are compared by simple class name, so renaming a fragment class breaks this
        // check and the ones below.
        assertEquals("StbTvShowMainFragment", activity.currentScreen()?.javaClass?.simpleName)
        AppTestSupport.screenshot(activity, "stb-tvshows.png")
        // The title must be visible on screen, not just present in the view tree, before it is
        // clicked.
        assertTrue(activity.currentScreen()!!.requireView().withText("Space Patrol")!!.onScreen())
        activity.currentScreen()!!.requireView().clickText("Space Patrol")
        assertEquals("StbTvShowPreviewFragment", activity.currentScreen()?.javaClass?.simpleName)
        AppTestSupport.screenshot(activity, "stb-tvshow-preview.png")
        // Opening the preview must have asked for the seasons of show 302, the same id the
        // favourite test expects; on failure the message lists every recorded request.
        assertTrue(server.requests.toString(), server.requests.any { it.startsWith("GET /api/v3/tvshows/302/seasons") })
        val preview = activity.currentScreen()!!.requireView()
        assertTrue(preview.withText("Space Patrol")!!.onScreen())
        assertTrue(preview.withText("Season 3", contains = true)!!.onScreen())
        // another season's episode list, handed to the row that shows the first season's, replaces it
        val model = (activity.currentScreen() as StbTvShowPreviewFragment).viewModel
        // Items of a paged list can be null, so the list and each season picked from it are
        // asserted non-null with !!.
        val seasons = model.seasonsPagedList!!.value!!
        model.switchSelectedSeason(seasons[1]!!, false)
        idle(2000)
        // After switching to the second season, only its episodes are shown: S2E1 is present and
        // S1E1 is gone.
        assertNotNull(preview.withText("Space Patrol S2E1", contains = true))
        assertNull(preview.withText("Space Patrol S1E1", contains = true))
        // Switches back to the first season so that its episode S1E2 can be clicked.
        model.switchSelectedSeason(seasons[0]!!, false)
        idle(2000)
        preview.clickText("Space Patrol S1E2", contains = true)
        assertEquals("StbTvShowPlayerFragment", activity.currentScreen()?.javaClass?.simpleName)
        // single() fails if the player screen holds no StbMediaFragment or more than one.
        val player = activity.currentScreen()!!.childFragmentManager.fragments.filterIsInstance<StbMediaFragment>().single()
        // The player's URL names episode 5201, the id that the watched request below must carry.
        assertTrue(player.requireView().find<TordanorVideo>()!!.getUrl()!!.endsWith("item=episode-5201"))
        // Reports the end of playback directly instead of playing the video through; the check
        // below expects this to send the watched mark.
        player.viewModel.refreshMediaModel(MediaModel.PlayerState.ENDED)
        idle(2000)
        // Only the start and the end of the path are fixed, so the mark passes whether or not a
        // season segment sits between them.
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
        // all() walks the whole preview tree, and isShown skips any hidden view that carries the
        // same id.
        val favourite = activity.currentScreen()!!.requireView().all().first { it.id == R.id.stb_tv_show_preview_add_to_favorite && it.isShown }
        favourite.performClick()
        idle(1000)
        // One click stores exactly show 302 in the local favourites.
        assertEquals(listOf(302), dao.getAllFavoritesTvShowsFromDb().map { it.id })
        // A second click on the same view removes the show again, which leaves no favourites.
        favourite.performClick()
        idle(1000)
        assertTrue(dao.getAllFavoritesTvShowsFromDb().isEmpty())
    }

    /** A season or episode request that throws (the stand-in answers neither so) reaches the error screen as an ERROR result. */
    @Test
    fun seasonAndEpisodeRequestsThatThrowGiveTheErrorResult() {
        // The same instance is thrown everywhere, so the assertion can compare each reported
        // throwable against it.
        val failure = IllegalStateException("unreadable answer")
        // Every method of this repository throws, so whichever call the use case makes for seasons
        // or episodes fails.
        val repository = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(VodRepository::class.java)) { _, _, _ -> throw failure } as VodRepository
        val errors = mutableListOf<DataResult<*>>()
        // Records the DataResult passed to showErrorScreen and answers every presenter call with
        // null.
        val presenter = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(TvShowPresenter::class.java)) { _, method, args ->
            if (method.name == "showErrorScreen") errors += args[0] as DataResult<*>
            null
        } as TvShowPresenter
        // The use case is given its coroutine scope and its presenter before any request is made.
        val useCase = TvShowUseCase(repository).apply { initData(CoroutineScope(Dispatchers.Main), presenter) }
        val request = TvShowRequestModel(10, 1, "", TvShowSort("name", "asc"))
        // The success callbacks do nothing, because only the error path is checked.
        useCase.getTvShowSeasons(302, request) { _, _, _, _, _ -> }
        useCase.getTvShowEpisodes(302, 3021, request) { _, _, _, _, _ -> }
        idle(1000)
        // Exactly two errors must arrive, each with status ERROR carrying the thrown exception;
        // any other status fails the cast.
        assertEquals(listOf(failure, failure), errors.map { (it.requestStatus as RequestStatus.ERROR).throwable })
    }
}
