/*
 * Shows the cast receiver's player state on the fragment's media control drawer each time the
 * remote media client reports a status change. Nothing happens while the drawer is absent.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import com.google.android.gms.cast.framework.media.RemoteMediaClient

class MobileTvPlayerCastStatusCallback(private val manager: MobileTvPlayerOutSideEventManager) : RemoteMediaClient.Callback() {

    override fun onStatusUpdated() {
        super.onStatusUpdated()

        manager.fragment.mediaControlDrawer?.let { controlDrawer ->
            val mediaRouter = manager.fragment.router
            val remoteSession = mediaRouter?.getRemoteSession()
            val remoteMediaClient = remoteSession?.remoteMediaClient
            // This is null when the router, session or client is missing, and the drawer is then
            // given null.
            val castStatus = mediaRouter?.let {
                remoteSession?.let {
                    remoteMediaClient?.let {
                        remoteMediaClient.playerState
                    }
                }
            }
            controlDrawer.setupCastStatusName(castStatus)
        }
    }
}
