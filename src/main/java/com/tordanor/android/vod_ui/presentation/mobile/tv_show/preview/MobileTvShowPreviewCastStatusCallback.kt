/*
 * On each remote player status update, passes the player state of the router's remote session to
 * the fragment's control drawer, or null if any link in that chain is missing.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview

import com.google.android.gms.cast.framework.media.RemoteMediaClient

class MobileTvShowPreviewCastStatusCallback(private val outer: MobileTvShowPreviewOutSideEventManager) : RemoteMediaClient.Callback() {

    override fun onStatusUpdated() {
        super.onStatusUpdated()
        outer.fragment.mediaControlDrawer?.setupCastStatusName(outer.fragment.getRouter()?.getRemoteSession()?.remoteMediaClient?.playerState)
    }
}
