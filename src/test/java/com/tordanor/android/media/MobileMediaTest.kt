/*
 * The player host on the phone, against the server stand-in: a recording played from the library to the
 * ready state on the stand-in's file, the touch overlay (MobileMediaControlDrawer) and its cast route button
 * through the Google Cast stand-in.
 */
package com.tordanor.android.media

import android.view.View
import androidx.mediarouter.app.MediaRouteButton
import com.tordanor.android.AppTestSupport
import com.tordanor.android.AppTestSupport.currentScreen
import com.tordanor.android.AppTestSupport.idle
import com.tordanor.android.R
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
}
