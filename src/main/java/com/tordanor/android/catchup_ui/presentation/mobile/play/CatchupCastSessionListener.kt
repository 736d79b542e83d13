/*
 * Turns cast session lifecycle events into changes on the catchup fragment. A started or resumed
 * session switches the control drawer to remote playback and sends the current catchup URL and
 * local position to the cast device. A failed start, failed resume or ended session switches the
 * drawer back to local. Starting, ending, resuming and suspended events do nothing.
 */
package com.tordanor.android.catchup_ui.presentation.mobile.play

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.tordanor.android.base_ui.media.MobileMediaControlDrawer

internal class CatchupCastSessionListener(private val manager: CatchupOutSideEventManager) : SessionManagerListener<CastSession> {
    override fun onSessionStarting(session: CastSession?) {}

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        onApplicationConnected(session)
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        onApplicationDisconnected(session, error)
    }

    override fun onSessionEnding(session: CastSession?) {}

    override fun onSessionEnded(session: CastSession, error: Int) {
        onApplicationDisconnected(session, error)
    }

    override fun onSessionResuming(session: CastSession?, sessionId: String?) {}

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        onApplicationConnected(session)
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        onApplicationDisconnected(session, error)
    }

    override fun onSessionSuspended(session: CastSession?, reason: Int) {}

    private fun onApplicationConnected(castSession: CastSession) {
        val mediaFragment = manager.fragment.mediaFragment
        // Position falls back to 0 when the media fragment, controller or media condition is null,
        // so casting then starts from the beginning.
        val currentPosition = if (mediaFragment != null && mediaFragment.controller != null && mediaFragment.controller?.getCurrentMediaCondition() != null) {
            mediaFragment.controller?.getCurrentMediaCondition()?.currentPosition ?: 0L
        } else {
            0L
        }

        // The URL is the LiveData's latest value; if nothing was posted it is null.
        val url = manager.fragment.viewModel.linkCatchUpPlayerUrlLiveData().value?.playbackUrl
        val remoteMediaClient = castSession.remoteMediaClient

        // The drawer goes remote before the null URL check, so it switches even when no media is
        // loaded.
        manager.fragment.mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.REMOTE)
        url?.let {
            manager.fragment.loadMediaToCastClient(it, currentPosition, remoteMediaClient, castSession.castDevice.friendlyName)
        }
    }

    private fun onApplicationDisconnected(session: CastSession, error: Int) {
        // Session and error code are not read; every disconnect path just returns the drawer to
        // local playback.
        manager.fragment.mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.LOCAL)
    }
}
