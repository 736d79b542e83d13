/*
 * The player host on the phone, against the server stand-in: a recording played from the library to the
 * ready state on the stand-in's file, the touch overlay (MobileMediaControlDrawer) and its cast route button
 * through the Google Cast stand-in, and a movie's audio and subtitles chosen in the player's settings.
 */
package com.tordanor.android.media

import android.view.View
import android.widget.TextView
import androidx.mediarouter.app.MediaRouteButton
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.util.MimeTypes
import com.tordanor.android.AppTestSupport
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.AppTestSupport.idle
import com.tordanor.android.R
import com.tordanor.android.all
import com.tordanor.android.onScreen
import com.tordanor.android.vod.clickText
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.mobile.MobileRouter
import com.tordanor.android.library_ui.presentation.mobile.MobileLibraryPlayerFragment
import com.tordanor.android.ui_mobile.MobileSingleActivity
import com.tordanor.media_core.MediaModel.PlayerState
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
class MobileMediaTest {
    @Test
    fun aRecordingPlaysWithTheTouchOverlayAndTheCastButtonAsConfigured() {
        val activity = AppTestSupport.start()
        AppTestSupport.login(activity, "guest", "guest1") // the guest's first recording (id 1001) is ready
        (activity as MobileRouter).moveTo(NavigationItems.LIBRARY, false)
        idle(3000)
        val list = activity.currentScreen()!!.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.mobile_library_records_recycle)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.mobile_library_item_record_info).performClick()
        idle(300)
        val player = activity.currentScreen() as MobileLibraryPlayerFragment
        val host = player.childFragmentManager.findFragmentByTag(StbMediaFragment.FRAGMENT_TAG) as StbMediaFragment
        val states = mutableListOf<PlayerState>()
        host.viewModel.linkMediaModelLiveData().observeForever { states.add(it.playerState) }
        repeat(30) { if (states.lastOrNull() != PlayerState.PLAYING) idle(100) }
        assertTrue(AppTestSupport.server.requests.contains("GET /api/v3/library/records/1001/url"))
        assertEquals(PlayerState.PLAYING, states.last())
        val root = player.requireView()
        root.findViewById<View>(R.id.mobile_media_pause_btn).performClick()
        idle(300)
        assertEquals(PlayerState.STOPPED, states.last())
        root.findViewById<View>(R.id.mobile_media_play_btn).performClick()
        idle(300)
        assertEquals(PlayerState.PLAYING, states.last())
        idle(3000)
        assertEquals(PlayerState.ENDED, states.last())
        // casting is on (R.bool.chrome_cast): the route button shows; the Google Cast stand-in finds no device, so no session
        assertEquals(View.VISIBLE, root.findViewById<MediaRouteButton>(R.id.media_route_button).visibility)
        assertNull((activity as MobileSingleActivity).getRemoteSession())
    }

    @Test
    @Config(qualifiers = "xxhdpi") // a phone's density
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun audioAndSubtitlesAreChosenInThePlayersSettingsAndTheAudioIsKeptForTheNextPlay() {
        val activity = AppTestSupport.start(aacDecoder = true)
        AppTestSupport.login(activity)
        activity.findViewById<View>(R.id.mobile_navigation_vod_view).performClick()
        idle(2000)
        activity.currentScreen()!!.requireView().findViewById<View>(R.id.mob_vod_movies_tab).performClick()
        idle(3000)
        activity.currentScreen()!!.requireView().clickText("Mountain Run")
        activity.currentScreen()!!.requireView().clickText("Play")
        val preview = activity.currentScreen()!!
        fun host() = preview.childFragmentManager.findFragmentByTag(StbMediaFragment.FRAGMENT_TAG) as StbMediaFragment
        val root = preview.requireView()
        assertEquals("en", host().selected(C.TRACK_TYPE_AUDIO)!!.language)
        // the player's settings, the Audio tab: both languages; French is tapped
        fun tap(id: Int) = root.findViewById<View>(id).also { assertTrue(it.onScreen()) }.performClick().also { idle(300) }
        tap(R.id.mobile_media_settings_enabled_btn)
        tap(R.id.mobile_media_settings_audio_btn)
        fun rows(list: Int) = root.findViewById<View>(list).all().filterIsInstance<TextView>().filter { it.onScreen() }.map { it.text.toString() }
        assertEquals(listOf("2 (en)", "3 (fr)"), rows(R.id.mobile_media_audio_list))
        AppTestSupport.screenshot(activity, "phone-player-audio.png")
        root.clickText("3 (fr)")
        assertEquals("fr", host().selected(C.TRACK_TYPE_AUDIO)!!.language)
        // the Subtitles tab: Off and the track; the track turns them on, Off turns them off again
        tap(R.id.mobile_media_settings_subtitles_btn)
        assertEquals(listOf("OFF", "4 (en)"), rows(R.id.mobile_media_subtitles_list))
        AppTestSupport.screenshot(activity, "phone-player-subtitles.png")
        root.clickText("4 (en)")
        assertEquals(MimeTypes.APPLICATION_TX3G, host().selected(C.TRACK_TYPE_TEXT)!!.sampleMimeType)
        root.clickText("OFF")
        assertNull(host().selected(C.TRACK_TYPE_TEXT))
        // the next play starts in French
        activity.onBackPressed()
        idle(2000)
        activity.currentScreen()!!.requireView().clickText("Play")
        assertEquals("fr", host().selected(C.TRACK_TYPE_AUDIO)!!.language)
    }
}
