/*
 * On each remote player status update, passes the cast session's player state to the fragment's
 * control drawer so it can set its cast status text.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.play

import com.google.android.gms.cast.framework.media.RemoteMediaClient

internal class CatchupCastStatusCallback(private val manager: CatchupOutSideEventManager) : RemoteMediaClient.Callback() {
    override fun onStatusUpdated() {
        super.onStatusUpdated()
        // Any null link, such as no router or remote session, passes null.
        manager.fragment.mediaControlDrawer?.setupCastStatusName(manager.fragment.router?.getRemoteSession()?.remoteMediaClient?.playerState)
    }
}
