/*
 * Maps cast session events onto two outcomes for the preview fragment. Started and resumed
 * sessions count as connected, and ended or failed sessions count as disconnected. A connection
 * switches the media control drawer to remote playback and hands the current movie to the cast
 * client. A disconnection switches the drawer back to local playback.
 */
package com.tordanor.android.vod_ui.presentation.mobile.movies.preview

import com.google.android.gms.cast.framework.CastSession
import com.google.android.gms.cast.framework.SessionManagerListener
import com.tordanor.android.base_ui.media.MobileMediaControlDrawer

class CastSessionManagerListener(private val manager: MobileVodPreviewOutsideEventManager) :
    SessionManagerListener<CastSession> {

    /**
     * A session ending normally is handled the same as a failure to start or resume.
     */
    override fun onSessionEnded(session: CastSession, error: Int) {
        this.onApplicationDisconnected(session, error)
    }

    override fun onSessionResumed(session: CastSession, wasSuspended: Boolean) {
        this.onApplicationConnected(session)
    }

    override fun onSessionResumeFailed(session: CastSession, error: Int) {
        this.onApplicationDisconnected(session, error)
    }

    override fun onSessionStarted(session: CastSession, sessionId: String) {
        this.onApplicationConnected(session)
    }

    override fun onSessionStartFailed(session: CastSession, error: Int) {
        this.onApplicationDisconnected(session, error)
    }

    /**
     * The in-between states change nothing, so the drawer only switches once a session has fully
     * started, resumed, ended or failed.
     */
    override fun onSessionStarting(session: CastSession) {
        // Nothing
    }

    override fun onSessionEnding(session: CastSession) {
        // Nothing
    }

    override fun onSessionResuming(session: CastSession, sessionId: String) {
        // Nothing
    }

    override fun onSessionSuspended(session: CastSession, reason: Int) {
        // Nothing
    }

    /**
     * The drawer switches to REMOTE even when nothing can be loaded. Loading happens only when
     * both a selected movie and a playback URL from the view model's live data exist. The local
     * position carries over, or 0L when there is no controller or media condition, so casting
     * starts where local playback stood.
     */
    private fun onApplicationConnected(castSession: CastSession) {
        val mediaFragment = manager.fragment.mediaFragment
        val currentPositiom = mediaFragment?.controller?.currentMediaCondition?.currentPosition ?: 0L
        val selectedMovie = manager.fragment.viewModel.model.selectedMovie
        val playbackUrl = manager.fragment.viewModel.linkVodPlayerLiveData().value?.playbackUrl
        val remoteMediaClient = castSession.remoteMediaClient
        manager.fragment.mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.REMOTE)
        if (selectedMovie != null && playbackUrl != null) {
            manager.fragment.loadMediaToCastClient(
                selectedMovie,
                playbackUrl,
                currentPositiom,
                remoteMediaClient,
                castSession.castDevice.friendlyName
            )
        }
    }

    /**
     * The drawer returns to LOCAL whatever the error code.
     */
    private fun onApplicationDisconnected(session: CastSession, error: Int) {
        manager.fragment.mediaControlDrawer?.changePlaybackState(MobileMediaControlDrawer.PlaybackLocation.LOCAL)
    }
}
