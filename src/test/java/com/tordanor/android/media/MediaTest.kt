/*
 * The player host (tag MEDIA_STB) on the set-top box, against the server stand-in: a movie played from its
 * screen to the ready state on the stand-in's file with the overlay's keys (the overlay hiding itself again after
 * a stop), the player chosen in settings (and it keeping a pause and a mute),
 * errors shown on the screen, audio and subtitles chosen in the overlay's settings with the remote (the audio kept
 * for the next play), the DRM rules that run without a device, and statistics.
 */
package com.tordanor.android.media

import android.media.MediaPlayer
import android.os.Bundle
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.test.platform.app.InstrumentationRegistry
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.util.MimeTypes
import com.tordanor.android.AppTestSupport
import com.tordanor.android.all
import com.tordanor.android.onScreen
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.AppTestSupport.idle
import com.tordanor.android.R
import com.tordanor.android.TV_BOX
import com.tordanor.android.base_core.domain.DrmEntity
import com.tordanor.android.base_core.domain.DrmList
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.TrackType
import com.tordanor.android.base_ui.stb.StbRouter
import com.tordanor.media_core.MediaModel
import com.tordanor.media_core.MediaModel.PlayerState
import com.tordanor.media_ui.players.TordanorVideo
import com.tordanor.media_ui.players.def.DefPlayerView
import com.tordanor.media_ui.presentation.stb.StbMediaFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import org.robolectric.shadows.ShadowMediaPlayer

/** The format that the player host's ExoPlayer has selected for the track type (C.TRACK_TYPE_...), or null when it selected none. */
internal fun StbMediaFragment.selected(type: Int) = requireView().all().filterIsInstance<PlayerView>().single().player!!.currentTrackSelections.all
    .mapNotNull { it?.getFormat(0) }.firstOrNull { MimeTypes.getTrackType(it.sampleMimeType) == type }

@RunWith(RobolectricTestRunner::class)
@LazyApplication(LazyApplication.LazyLoad.ON)
@Config(qualifiers = TV_BOX)
class MediaTest {
    private val server get() = AppTestSupport.server
    private val models = mutableListOf<MediaModel>()
    private val states get() = models.map { it.playerState }

    private fun started() = AppTestSupport.start().also { AppTestSupport.login(it) }

    /** Plays "Harbor Lights" from its preview, as the remote does, and returns the player host. */
    private fun playMovie(activity: FragmentActivity = started()): StbMediaFragment {
        (activity as StbRouter).moveTo(NavigationItems.MOVIE_MAIN, false)
        idle(3000)
        val tile = activity.currentScreen()!!.requireView().all().first { it is TextView && it.text.toString() == "Harbor Lights" }
        generateSequence(tile) { it.parent as? View }.first { it.isClickable || it.parent is androidx.recyclerview.widget.RecyclerView }.performClick()
        idle(3000)
        models.clear()
        // every state the new player host publishes, from its start
        activity.supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentViewCreated(fm: FragmentManager, f: Fragment, v: View, savedInstanceState: Bundle?) {
                if (f is StbMediaFragment) f.viewModel.linkMediaModelLiveData().observeForever { models.add(it) }
            }
        }, true)
        activity.currentScreen()!!.requireView().findViewById<View>(R.id.stb_vod_details_play).performClick()
        idle(3000)
        return activity.currentScreen()!!.childFragmentManager.findFragmentByTag(StbMediaFragment.FRAGMENT_TAG) as StbMediaFragment
    }

    private fun StbMediaFragment.video() = requireView().all().filterIsInstance<TordanorVideo>().single()
    private fun StbMediaFragment.shutter() = requireParentFragment().requireView().findViewById<TextView>(R.id.stb_vod_player_video_shutter)

    private fun key(activity: FragmentActivity, code: Int) = AppTestSupport.press(activity, code, 300)

    private fun url(url: String, drm: DrmList? = null) = object : MediaUrl {
        override val id = 200
        override val playbackUrl = url
        override val drm = drm
        override val statisticsType = MediaStatisticsType.VOD
    }

    @Test
    fun aMoviePlaysToTheEndAndTheOverlayKeysRewindPauseAndResume() {
        val host = playMovie()
        assertTrue(server.requests.contains("GET /api/v3/vods/200/url"))
        assertTrue(host.video().getUrl()!!.endsWith("media/sample.mp4?item=movie-200"))
        assertEquals(listOf(PlayerState.PREPEARING, PlayerState.PLAYING, PlayerState.ENDED), states.distinct().dropWhile { it == PlayerState.IDLE })
        val activity = host.requireActivity()
        key(activity, KeyEvent.KEYCODE_MEDIA_REWIND)
        repeat(30) { if (states.last() != PlayerState.PLAYING) idle(100) }
        assertEquals(PlayerState.PLAYING, states.last())
        key(activity, KeyEvent.KEYCODE_MEDIA_PAUSE)
        assertEquals(PlayerState.STOPPED, states.last())
        key(activity, KeyEvent.KEYCODE_MEDIA_PLAY)
        assertEquals(PlayerState.PLAYING, states.last())
        idle(3000)
        assertEquals(PlayerState.ENDED, states.last())
    }

    @Test
    fun thePlayerChosenInSettingsIsTheOneThatPlays() {
        val activity = started()
        (activity as StbRouter).moveTo(NavigationItems.SETTINGS, false)
        idle(3000)
        activity.currentScreen()!!.requireView().findViewById<View>(R.id.stb_settings_default_player_btn).performClick()
        idle(1000)
        val host = playMovie(activity)
        val def = host.video().mediaView as DefPlayerView
        val video = def.all().filterIsInstance<VideoView>().single()
        assertTrue(shadowOf(video).videoURIString.endsWith("media/sample.mp4?item=movie-200"))
        assertEquals(PlayerState.PREPEARING, states.last())
        // the device's player has no media engine under Robolectric: it reports the stream prepared
        val player = MediaPlayer().also { shadowOf(it).setState(ShadowMediaPlayer.State.PREPARED) }
        shadowOf(video).onPreparedListener.onPrepared(player)
        idle(300)
        assertEquals(PlayerState.PLAYING, states.last())
        assertTrue(server.requests.toString(), "GET /media/sample.mp4" !in server.requests.drop(server.requests.indexOf("GET /api/v3/vods/200/url")))
        // the overlay's pause and the mute, then an info event from the player (buffering): it stays paused
        host.controller.pausePlaying()
        host.controller.mute()
        idle(300)
        def.onInfoListener.onInfo(player, MediaPlayer.MEDIA_INFO_BUFFERING_END, 0)
        assertEquals(ShadowMediaPlayer.State.PREPARED, shadowOf(player).state)
        assertEquals(PlayerState.STOPPED, states.last())
        // play: it plays on muted
        host.controller.continuePlaying()
        idle(300)
        assertEquals(PlayerState.PLAYING, states.last())
        assertEquals(0f, shadowOf(player).leftVolume)
    }

    @Test
    fun theOverlayHidesItselfAgainAfterTheAppIsStoppedAndStarted() {
        val host = playMovie()
        val activity = host.requireActivity()
        val overlay = host.requireParentFragment().requireView().findViewById<View>(R.id.media_controls_panel).parent as View
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(View.VISIBLE, overlay.visibility)
        // the app goes to the background and comes back: the overlay's five seconds run again
        InstrumentationRegistry.getInstrumentation().run { callActivityOnPause(activity); callActivityOnStop(activity) }
        idle(300)
        InstrumentationRegistry.getInstrumentation().run { callActivityOnRestart(activity); callActivityOnStart(activity); callActivityOnResume(activity) }
        idle(6000)
        assertEquals(View.INVISIBLE, overlay.visibility)
    }

    @Test
    fun playerErrorsAreShownOnTheScreen() {
        val host = playMovie()
        host.controller.startPlaying(url(server.baseUrl + "media/missing.mp4"), null)
        idle(3000)
        assertTrue("GET /media/missing.mp4" in server.requests)
        assertEquals(PlayerState.ERROR, states.first { it == PlayerState.ERROR })
        assertTrue(host.shutter().isShown)
        assertEquals(host.getString(R.string.default_video_shutter), host.shutter().text.toString())
    }

    @Test
    fun drmSchemeFollowsTheSystemFlags() {
        val host = playMovie()
        fun entity(name: String) = DrmEntity(server.baseUrl + "licence/$name", null, name)
        // the flags: Widevine on, PlayReady off
        host.controller.startPlaying(url(server.baseUrl + "media/sample.mp4", DrmList(mapOf("PLAYREADY" to entity("pr")))), null)
        idle(1000)
        assertEquals(host.getString(R.string.drm_not_supported_by_device), host.shutter().text.toString())
        host.controller.startPlaying(url(server.baseUrl + "media/sample.mp4", DrmList(mapOf("PLAYREADY" to entity("pr"), "WIDEVINE" to entity("wv")))), null)
        idle(3000)
        assertTrue(!host.shutter().isShown)
        assertEquals(PlayerState.ENDED, states.last())
        val drm = host.requireView().all().filterIsInstance<PlayerView>().single().player!!.currentMediaItem!!.playbackProperties!!.drmConfiguration!!
        assertEquals(C.WIDEVINE_UUID, drm.uuid)
        assertEquals(server.baseUrl + "licence/wv", drm.licenseUri.toString())
        host.controller.startPlaying(url("udp://127.0.0.1:1234", DrmList(mapOf("WIDEVINE" to entity("wv")))), null)
        idle(1000)
        assertEquals(host.getString(R.string.drm_error), host.shutter().text.toString())
    }

    private fun move(activity: FragmentActivity, code: Int, direction: Int) = AppTestSupport.move(activity, code, direction, 300)

    private fun focused(activity: FragmentActivity): View = activity.window.decorView.findFocus()

    @Test
    @Config(qualifiers = "w960dp-h540dp-land-$TV_BOX")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun audioAndSubtitlesAreChosenInTheOverlaysSettingsAndTheAudioIsKeptForTheNextPlay() {
        val host = playMovie(AppTestSupport.start(aacDecoder = true).also { AppTestSupport.login(it) })
        val activity = host.requireActivity()
        // the stand-in's file: English and French audio, one subtitle track; English plays, subtitles are off
        assertEquals("en", host.selected(C.TRACK_TYPE_AUDIO)!!.language)
        assertNull(host.selected(C.TRACK_TYPE_TEXT))
        // from the seek bar down to the buttons row, right to Settings, OK: the menu offers Subtitles and Audio
        move(activity, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN)
        while (focused(activity).id != R.id.tv_media_settings_btn) move(activity, KeyEvent.KEYCODE_DPAD_RIGHT, View.FOCUS_RIGHT)
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(R.id.tv_media_settings_subtitle_btn, focused(activity).id)
        move(activity, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN)
        assertEquals(R.id.tv_media_settings_audio_btn, focused(activity).id)
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        // the list holds both languages, the playing one focused; down to French and OK
        val list = host.requireParentFragment().requireView().findViewById<RecyclerView>(R.id.tv_media_settings_recycle_container_recycle)
        fun rows() = list.all().filterIsInstance<TextView>().filter { it.onScreen() }.map { it.text.toString() }
        assertEquals(listOf("2 (en)", "3 (fr)"), rows())
        AppTestSupport.screenshot(activity, "stb-player-audio.png")
        assertEquals("2 (en)", (focused(activity) as TextView).text.toString())
        move(activity, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN)
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        idle(500)
        assertEquals("fr", host.selected(C.TRACK_TYPE_AUDIO)!!.language)
        // back to the menu, Subtitles: Off and the track; the track turns them on, Off turns them off again
        key(activity, KeyEvent.KEYCODE_BACK)
        assertEquals(R.id.tv_media_settings_audio_btn, focused(activity).id)
        move(activity, KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP)
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        assertEquals(listOf("OFF", "4 (en)"), rows())
        AppTestSupport.screenshot(activity, "stb-player-subtitles.png")
        move(activity, KeyEvent.KEYCODE_DPAD_DOWN, View.FOCUS_DOWN)
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        idle(500)
        assertEquals(MimeTypes.APPLICATION_TX3G, host.selected(C.TRACK_TYPE_TEXT)!!.sampleMimeType)
        move(activity, KeyEvent.KEYCODE_DPAD_UP, View.FOCUS_UP)
        key(activity, KeyEvent.KEYCODE_DPAD_CENTER)
        idle(500)
        assertNull(host.selected(C.TRACK_TYPE_TEXT))
        // the next play starts in French
        activity.onBackPressed()
        idle(2000)
        val next = playMovie(activity)
        assertEquals("fr", next.selected(C.TRACK_TYPE_AUDIO)!!.language)
        assertEquals("fr", models.last { it.tracksMap != null }.tracksMap!![TrackType.AUDIO]!!.single { it.isSelected }.language)
    }

    @Test
    fun playbackStatisticsAreSentWhenTheMovieEnds() {
        playMovie()
        val fetched = server.requests.indexOf("GET /media/sample.mp4")
        assertTrue(server.requests.toString(), fetched >= 0 && server.requests.lastIndexOf("POST /api/v2/stats") > fetched)
        // the played stretch of the movie (200) is what the stand-in keeps for the subscriber
        val played = server.stats("demo").flatMap { it.asJsonArray }.map { it.asJsonObject }.filter { it["mediaId"].asInt == 200 }
        assertEquals(played.toString(), 1, played.size)
        assertTrue(played.toString(), played[0]["stop"].asLong > played[0]["start"].asLong)
    }
}
