/*
 * Shows a spam-block countdown in a TextView and reports when the block time has run out.
 * startTimer records the start time in whole seconds and schedules a task every 500 ms on a Timer
 * thread. That task only posts a message to h, whose callback runs on the Handler's looper thread,
 * rewrites the text through formMessage and, once the block time is exceeded, stops the timer and
 * calls onFinished. startTime and blockSpamTimeSeconds are shared by the callback and formMessage,
 * so startTimer must run before any tick.
 */
package com.tordanor.android.base_ui.common

import android.os.Handler
import android.os.Message
import android.widget.TextView
import com.tordanor.android.base_core.qa.SPlog
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.TimeUnit

class SpamTimeRefresher(private val text: TextView,
                        private val blockSpamMessageWithSeconds: String,
                        private val blockSpamMessageWithMinutes: String,
                        private val blockSpamMessageWithHours: String,
                        private val blockSpamMessageWithoutTime: String,
                        private val onBlockSpamTimeFinished: OnBlockSpamTimeFinished) {

    private val REFRESH_INTERVAL: Long = 500
    private var timer: Timer? = null
    private val DEFAULT_TIME: Long = 600000
    private var startTime: Long = 0
    private var blockSpamTimeSeconds: Long = 0

    /**
     * Runs on the Timer's background thread, so it never touches the TextView itself and only
     * posts to h.
     */
    inner class RefreshTimeTask : TimerTask() {

        override fun run() {
            h.sendEmptyMessage(0)
        }
    }

    interface OnBlockSpamTimeFinished {

        fun onFinished()
    }

    fun startTimer(blockSpamTimeSeconds: Long?) {
        timer = Timer()

        // A null argument falls back to DEFAULT_TIME, given in milliseconds and converted to
        // seconds, and from here on the value is treated as seconds.
        this.blockSpamTimeSeconds = if (blockSpamTimeSeconds != null) blockSpamTimeSeconds else TimeUnit.MILLISECONDS.toSeconds(DEFAULT_TIME)
        // Whole seconds, so the elapsed value computed in h is a count of seconds.
        startTime = System.currentTimeMillis() / 1000
        // Zero delay makes the first tick fill the text immediately, then every REFRESH_INTERVAL
        // milliseconds.
        timer?.schedule(RefreshTimeTask(), 0, REFRESH_INTERVAL)
    }

    fun stopTimer() {
        // A cancelled Timer cannot schedule again, which is why startTimer builds a new one; purge
        // drops the cancelled task from its queue.
        timer?.cancel()
        timer?.purge()
    }

    // Refreshes the countdown text and finishes once the block time has passed
    val h = Handler(Handler.Callback {

        val spentSeconds = (System.currentTimeMillis() / 1000) - startTime
        text.text = formMessage(spentSeconds)

        // Strict comparison: with a 10-second block, finishing happens at 11 elapsed seconds, so
        // that last tick shows timeForShow of -1.
        if (spentSeconds > blockSpamTimeSeconds) {
            stopTimer()
            onBlockSpamTimeFinished.onFinished()
        }

        false
    })

    private fun formMessage(spentTimeSeconds: Long): String {
        // Example: 3725 seconds left gives hourCount 1, minutesCount 62 - 60 = 2, secondsCount
        // 3725 - 3600 - 120 = 5.
        val timeForShow = blockSpamTimeSeconds - spentTimeSeconds

        val hourCount = TimeUnit.SECONDS.toHours(timeForShow)
        val minutesCount = TimeUnit.SECONDS.toMinutes(timeForShow) - TimeUnit.HOURS.toMinutes(hourCount)
        val secondsCount = timeForShow - TimeUnit.HOURS.toSeconds(hourCount) - TimeUnit.MINUTES.toSeconds(minutesCount)

        SPlog.d(
                SpamTimeRefresher::class.java.simpleName,
                " blockSpamTimeSeconds " + blockSpamTimeSeconds +
                                         " spentTimeSeconds " + spentTimeSeconds +
                                         " timeForShow " + timeForShow +
                                         " hourCount " + hourCount +
                                         " minutesCount " + minutesCount +
                                         " secondsCount " + secondsCount
                + " "
        )

        // The largest non-zero unit picks the template, and its arguments are passed in hours,
        // minutes, seconds order. Only a negative remainder, such as -1, reaches the message
        // without time.
        return if (hourCount > 0L) {
            String.format(blockSpamMessageWithHours, hourCount, minutesCount, secondsCount)
        } else if (minutesCount > 0L) {
            String.format(blockSpamMessageWithMinutes, minutesCount, secondsCount)
        } else if (secondsCount >= 0L) {
            String.format(blockSpamMessageWithSeconds, secondsCount)
        } else {
            blockSpamMessageWithoutTime
        }
    }
}
