/*
 * Maps cast session lifecycle events onto two actions. A started or resumed session sends the
 * selected channel to the cast device. A session end, a failed start or a failed resume switches
 * the control drawer back to local playback. Starting, ending, resuming and suspend events are
 * ignored.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_ui.media.MobileMediaControlDrawer

class MobileTvPlayerCastSessionListener(private val manager: MobileTvPlayerOutSideEventManager) : SessionManagerListener<CastSession> {

    override fun onSessionEnded(session: CastSession, error: Int) {
        onApplicationDisconnected(session, error)
    }

    override fun onSessionEnding(session: CastSession) {
        //Nothing
    }

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        onApplicationConnected(session)
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        onApplicationDisconnected(session, error)
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {
        //skip
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        onApplicationConnected(session)
    }

    override fun onSessionStarting(session: CastSession) {
        //Nothing
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        onApplicationDisconnected(session, error)
    }

    override fun onSessionSuspended(session: CastSession, reason: Int) {
        //skip
    }

    /**
     * Casting happens only when both a selected channel and a non-blank playback URL from the view
     * model's link LiveData exist. Otherwise connecting leaves the drawer unchanged.
     */
    private fun onApplicationConnected(castSession: CastSession) {
        val channelItem = manager.fragment.viewModel.model.selectedChannelItem
        val mediaUrl: MediaUrl? = manager.fragment.viewModel.linkTVUrlLiveData().value
        val playbackUrl = mediaUrl?.playbackUrl
        val remoteMediaClient = castSession.remoteMediaClient
        channelItem?.let {
            if (!playbackUrl.isNullOrBlank()) {
                // A locked channel must pass the PIN check first, called with a null PIN.
                // featureChecker must be set here, or the call throws.
                if (manager.fragment.viewModel.model.selectedChannelItem?.channel?.locked == true) {
                    manager.fragment.featureChecker!!.let {
                        val lockedChannelEnable = it.isLockedChannelEnableWithThisPin(null)
                        if (!lockedChannelEnable) {
                            manager.fragment.showPinCodeScreen()
                            // Returning here shows the PIN screen and keeps playback local instead
                            // of sending the stream.
                            return
                        }
                    }
                }
                // The drawer is switched to remote before the media is loaded. The device's
                // friendly name is passed to the load call.
                manager.fragment.mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.REMOTE)
                manager.fragment.loadMediaToCastClient(it, playbackUrl, remoteMediaClient, castSession.castDevice.friendlyName)
            }
        }
    }

    /**
     * The session and error code are not used; every failure or end just returns to local
     * playback.
     */
    private fun onApplicationDisconnected(session: CastSession, error: Int) {
        manager.fragment.mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.LOCAL)
    }
}
