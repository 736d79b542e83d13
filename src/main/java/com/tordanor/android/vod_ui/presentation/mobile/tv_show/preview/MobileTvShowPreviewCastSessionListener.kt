/*
 * Reacts to cast session lifecycle changes for the TV show preview. Started and resumed sessions
 * switch the control drawer to remote playback and hand the current stream and position to the
 * fragment to load on the cast client. Ended and failed sessions switch the drawer back to local
 * playback. The transitional callbacks (ending, resuming, starting, suspended) do nothing.
 */
package com.tordanor.android.vod_ui.presentation.mobile.tv_show.preview

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.tordanor.android.base_ui.media.MobileMediaControlDrawer

class MobileTvShowPreviewCastSessionListener(private val outer: MobileTvShowPreviewOutSideEventManager) : SessionManagerListener<CastSession> {

    override fun onSessionEnded(session: CastSession, error: Int) {
        onApplicationDisconnected(session, error)
    }

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        onApplicationConnected(session)
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        onApplicationDisconnected(session, error)
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        onApplicationConnected(session)
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        onApplicationDisconnected(session, error)
    }

    override fun onSessionEnding(session: CastSession) {
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {
    }

    override fun onSessionStarting(session: CastSession) {
    }

    override fun onSessionSuspended(session: CastSession, reason: Int) {
    }

    private fun onApplicationConnected(castSession: CastSession) {
        // The position comes from the local player; with no media fragment, controller or
        // condition it is 0, so casting starts from the beginning.
        val currentPos: Long = outer.fragment.mediaFragment?.controller?.currentMediaCondition?.currentPosition ?: 0L
        val mediaUrl = outer.fragment.viewModel.linkTVShowPlayerLiveData().value

        val remoteMediaClient = castSession.remoteMediaClient
        outer.fragment.mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.REMOTE)

        // Nothing is loaded when there is no link yet or the link has no playback URL, although
        // the drawer has already been switched to remote.
        mediaUrl?.playbackUrl?.let {
            outer.fragment.loadMediaToCastClient(it, currentPos, remoteMediaClient, castSession.castDevice.friendlyName)
        }
    }

    private fun onApplicationDisconnected(session: CastSession, error: Int) {
        outer.fragment.mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.LOCAL)
    }
}
