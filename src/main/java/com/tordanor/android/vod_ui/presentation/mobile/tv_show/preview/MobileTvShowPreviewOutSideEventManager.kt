/*
 * Connects outside media events on the TV show preview screen to its fragment. Restoring puts the
 * player controller into start-paused mode. Both cast handlers are built with this manager, so
 * they reach the fragment's player, drawer and view model through it.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.google.android.gms.cast.framework.media.RemoteMediaClient
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_ui.common.MediaOutSideEventManager

class MobileTvShowPreviewOutSideEventManager(val fragment: MobileTvShowPreviewFragment) : MediaOutSideEventManager {

    /**
     * Does nothing when the fragment has no media fragment or controller.
     */
    override fun onRestored() {
        fragment.mediaFragment?.controller?.setStartPausedMode()
    }

    override var castRemoteMediaClientStatusCallback: RemoteMediaClient.Callback? = MobileTvShowPreviewCastStatusCallback(this)
    override var castSessionManagerListener: SessionManagerListener<CastSession>? = MobileTvShowPreviewCastSessionListener(this)

    /**
     * The navigation item comes straight from the fragment.
     */
    override fun getCurrentNavItemFromFragment(): NavigationItems {
        return fragment.getFragmentNavigationItemIdentification()
    }
}
