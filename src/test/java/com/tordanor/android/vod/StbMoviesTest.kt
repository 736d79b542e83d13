/*
 * Movies on the set-top box, against the server stand-in: the main page by category, a category's
 * grid, search, the preview with favourite, and playing the movie and its trailer.
 */
package com.tordanor.android.vod

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.tordanor.android.AppTestSupport
import com.tordanor.android.all
import com.tordanor.android.onScreen
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.AppTestSupport.idle
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.data_db.db.AppDataBase
import com.tordanor.android.vod_ui.presentation.stb.movies.StbMoviesListFragment
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import com.tordanor.media_core.MediaModel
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

/**
 * The qualifiers give a 960 × 540 dp landscape box screen. NATIVE graphics mode makes Robolectric
 * draw views natively for the screenshots taken below.
 */
@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = "w960dp-h540dp-land-$TV_BOX")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StbMoviesTest {
    /**
     * This is a getter, so each read goes back to AppTestSupport.server.
     */
    private val server get() = AppTestSupport.server

    private fun openMovies(): FragmentActivity {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity)
        (activity as StbRouter).moveTo(NavigationItems.MOVIE_MAIN, false)
        idle(3000)
        return activity
    }

    private fun FragmentActivity.screenName() = currentScreen()?.javaClass?.simpleName

    @Test
    fun mainPageShowsRowsByCategoryAndAMovieOpensItsPreview() {
        val activity = openMovies()
        assertEquals("StbMoviesMainFragment", activity.screenName())
        // in uses the list's contains, so the categories request must match this exact string.
        assertTrue(server.requests.toString(), "GET /api/media/vods/categories" in server.requests)
        val root = activity.currentScreen()!!.requireView()
        AppTestSupport.screenshot(activity, "stb-movies.png")
        assertNotNull(root.withText("Action"))
        assertTrue(root.withText("Harbor Lights")!!.onScreen())
        root.clickText("Harbor Lights")
        assertEquals("StbMoviesPreviewFragment", activity.screenName())
        AppTestSupport.screenshot(activity, "stb-movie-preview.png")
        val preview = activity.currentScreen()!!.requireView()
        // Title and cast must both be found on the preview. withText returning null fails through
        // !! with a NullPointerException.
        for (text in listOf("Harbor Lights", "B. Actor, C. Actor")) assertTrue(text, preview.withText(text)!!.onScreen())
    }

    @Test
    fun aCategoryOpensItsGridOfOnlyItsMovies() {
        val activity = openMovies()
        activity.currentScreen()!!.requireView().clickText("Comedy")
        assertEquals("StbMoviesListFragment", activity.screenName())
        val root = activity.currentScreen()!!.requireView()
        assertNotNull(root.withText("The Last Signal"))
        // The Comedy grid must hold its own movie and not a movie from Action.
        assertNull(root.withText("Harbor Lights"))
        // switched to another category, the list hands the grid a new paged list, which it then shows
        val model = (activity.currentScreen() as StbMoviesListFragment).viewModel
        model.switchSelectedSubCategory(model.linkCategoryListLiveData().value!!.first { it.name == "Action" })
        idle(3000)
        // root is the view captured before the switch, so these checks prove that the same grid
        // updated in place rather than a new screen opening.
        assertNotNull(root.withText("Harbor Lights"))
        assertNull(root.withText("The Last Signal"))
    }

    @Test
    fun aCategoryWithSubCategoriesOpensItsContentByRow() {
        val activity = openMovies()
        activity.currentScreen()!!.requireView().clickText("Family")
        // Family has subcategories, so it opens the category content screen and not the plain
        // grid.
        assertEquals("StbMoviesCategoryContentFragment", activity.screenName())
        val root = activity.currentScreen()!!.requireView()
        assertNotNull(root.withText("Animation"))
        assertNotNull(root.withText("Blue Orchard"))
    }

    @Test
    fun searchTypedOnTheKeyboardShowsTheMoviesFound() {
        val activity = openMovies()
        activity.currentScreen()!!.requireView().findViewById<View>(R.id.stb_movies_main_search_btn).performClick()
        idle()
        // The keyboard is searched from the window's decor view, and the !! fails if no
        // BigKeyboardView is attached.
        val keyboard = activity.window.decorView.find<com.tordanor.android.base_ui.stb.BigKeyboardView>()!!
        // Each letter of "kites" is clicked as the first key whose text equals it ignoring case.
        for (c in "kites") keyboard.all().first { it is android.widget.TextView && it.text.toString().equals("$c", true) }.performClick()
        keyboard.findViewById<View>(R.id.atb_keyboard_submit_btn).performClick()
        idle(3000)
        assertEquals("StbMoviesSearchFragment", activity.screenName())
        assertNotNull(activity.currentScreen()!!.requireView().withText("Paper Kites"))
        // The results must hold the matching movie and not an unrelated one.
        assertNull(activity.currentScreen()!!.requireView().withText("Harbor Lights"))
    }

    @Test
    fun previewPlaysTheMovieWhichIsThenMarkedWatched() {
        val activity = openMovies()
        activity.currentScreen()!!.requireView().clickText("Harbor Lights")
        activity.currentScreen()!!.requireView().findViewById<View>(R.id.stb_vod_details_play).performClick()
        idle(3000)
        assertEquals("StbMoviesPlayerFragment", activity.screenName())
        val player = activity.currentScreen()!!.childFragmentManager.fragments.filterIsInstance<StbMediaFragment>().single()
        assertTrue(player.requireView().find<TordanorVideo>()!!.getUrl()!!.endsWith("item=movie-200"))
        // Playback end is forced through the view model rather than waited for. This is what
        // triggers the watched request checked below.
        player.viewModel.refreshMediaModel(MediaModel.PlayerState.ENDED)
        idle(2000)
        assertTrue(server.requests.toString(), "POST /api/media/vods/200/watched" in server.requests)
        // The local database row for movie 200 must exist and carry a watched date.
        assertNotNull(AppDataBase.getInstance(activity).getVodDao().getVodFromDB(200)!!.watched_date)
    }

    @Test
    fun previewPlaysTheTrailerAndKeepsTheFavourite() {
        val activity = openMovies()
        activity.currentScreen()!!.requireView().clickText("Harbor Lights")
        val preview = activity.currentScreen()!!.requireView()
        // Adds the movie to favourites first, and the check at the end shows the flag is still set
        // in the database after the trailer opens.
        preview.findViewById<View>(R.id.stb_vod_details_add_to_favorite).performClick()
        idle(1000)
        preview.findViewById<View>(R.id.stb_vod_details_trailer).performClick()
        idle(3000)
        assertEquals("StbMoviesPlayerFragment", activity.screenName())
        val player = activity.currentScreen()!!.childFragmentManager.fragments.filterIsInstance<StbMediaFragment>().single()
        // The trailer plays in the same player screen, under its own URL ending in item=trailer.
        assertTrue(player.requireView().find<TordanorVideo>()!!.getUrl()!!.endsWith("item=trailer"))
        assertTrue(AppDataBase.getInstance(activity).getVodDao().getVodFromDB(200)!!.isFavorite)
    }
}

/**
 * Returns the first view of type T that all() yields, or null if there is none.
 */
internal inline fun <reified T : View> View.find(): T? = all().filterIsInstance<T>().firstOrNull()

/** The text view showing exactly [text], or null. */
internal fun View.withText(text: String, contains: Boolean = false): View? = all().firstOrNull {
    // Hidden text views never match. When contains is true, a substring of the text also matches.
    it is android.widget.TextView && it.isShown && (it.text.toString() == text || contains && it.text.contains(text))
}

/** Clicks the list item that shows [text], as a tap or a press on the remote's OK does. */
internal fun View.clickText(text: String, contains: Boolean = false) {
    // On a miss, the error lists every shown text, to make the failure readable.
    var v = withText(text, contains) ?: throw AssertionError("no \"$text\" in " +
        all().filter { it is android.widget.TextView && it.isShown }.map { (it as android.widget.TextView).text }.toList())
    // Climbs until a clickable view or a direct child of a RecyclerView, so a list item is clicked
    // even when it is not itself clickable. If neither is found, the cast fails at the root.
    while (v.parent !is androidx.recyclerview.widget.RecyclerView && !v.isClickable) v = v.parent as View
    v.performClick()
    // Waits 3000 after the click, so callers can read the next screen without their own idle.
    idle(3000)
}
