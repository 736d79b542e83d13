/*
 * Keeps the fragment's media control drawer showing the current cast player state. The state is
 * read afresh from the router's remote session each time the cast status changes.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.preview

import com.google.android.gms.cast.framework.media.RemoteMediaClient

class CastRemoteMediaClientStatusCallback(private val manager: MobileVodPreviewOutsideEventManager) : RemoteMediaClient.Callback() {

    override fun onStatusUpdated() {
        super.onStatusUpdated()

        manager.fragment.mediaControlDrawer?.let {
            // The state can be null when there is no router, remote session or client.
            val castStatus = manager.fragment.getRouter()?.getRemoteSession()?.remoteMediaClient?.playerState
            it.setupCastStatusName(castStatus)
        }
    }
}
