/*
 * Retries playback after an error by replaying the stored media action on the player 3000 ms
 * later. restartVideo saves the action, posts the replay and counts the attempt, while
 * removeCallBacks cancels any pending replay and sets the count back to zero.
 */
package com.tordanor.media_ui.players

import android.os.Handler
import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.media_core.MediaAction

class VideoRestarter {
    var mediaAction: MediaAction? = null

    private var restartCount = 0
    var tordanorVideo: TordanorVideo? = null
    private val RESTART_VIDEO_ON_ERROR: Long = 3000
    private val MAX_RESTART_VIDEO_ON_ERROR_ATTEMPT: Int = 30
    private val restartVideoHandler: Handler = Handler()
    /**
     * Replays from position 0, and does nothing if either the action or the player is null.
     */
    var restartVideoRunnable: Runnable = Runnable {
        mediaAction?.let {
            tordanorVideo?.let { player ->
                player.playUrl(it.url, 0, it.mediaId, it.mediaStatisticsType, it.drm)
            }
        }
    }

    fun restartVideo(mediaAction: MediaAction) {
        this.mediaAction = mediaAction
        restartVideoHandler.postDelayed(restartVideoRunnable, RESTART_VIDEO_ON_ERROR)
        restartCount++
        SPlog.d("Restart", "restartVideo restartCount=$restartCount")
        // On the 30th call the replay that was just posted is cancelled and counting starts over
        // at zero.
        if (restartCount >= MAX_RESTART_VIDEO_ON_ERROR_ATTEMPT) {
            removeCallBacks()
        }
    }

    fun removeCallBacks() {
        SPlog.d("Restart", "removeCallBacks")
        restartVideoHandler.removeCallbacks(restartVideoRunnable)
        restartCount = 0
    }
}
