/*
 * Links a MobileVodPreviewFragment to the shared outside-media-event handling. It answers for the
 * fragment's navigation item and restores the player in start-paused mode. It also holds the cast
 * status and session callbacks, each of which reaches the fragment back through this manager.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.preview

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.MediaOutSideEventManager

class MobileVodPreviewOutsideEventManager(
    val fragment: MobileVodPreviewFragment
) :
    MediaOutSideEventManager {

    /**
     * Only acts when the fragment currently has a media fragment with a controller.
     */
    override fun onRestored() {
        fragment.mediaFragment?.controller?.setStartPausedMode()
    }

    override fun getCurrentNavItemFromFragment(): NavigationItems {
        return fragment.getFragmentNavigationItemIdentification()
    }

    /**
     * Passing this lets the callback read manager.fragment on every status update.
     */
    override var castRemoteMediaClientStatusCallback: RemoteMediaClient.Callback? = CastRemoteMediaClientStatusCallback(this)

    override var castSessionManagerListener: SessionManagerListener<CastSession>? = CastSessionManagerListener(this)
}
