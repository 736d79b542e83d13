/*
 * Compares the device clock, in epoch milliseconds, against retry and programme end times.
 */
package com.tordanor.android.library_core

import java.util.concurrent.TimeUnit

const val NO_SHOWING_RETRY_STATUS_PERIOD_IN_HOURS = 4
const val REFRESH_DELAY_TIME_IN_MIN = 3

/**
 * A null time gives false. Otherwise the result is true only strictly after lastRetryTime plus 4
 * hours, so exactly 4 hours later is still false.
 */
fun isRetryStatusNeededToShow(lastRetryTime: Long?): Boolean {
    return lastRetryTime?.let {
        val currentTime = System.currentTimeMillis()
        return@let currentTime > lastRetryTime + TimeUnit.HOURS.toMillis(NO_SHOWING_RETRY_STATUS_PERIOD_IN_HOURS.toLong())
    } ?: false
}

fun isCurrentTimeMoreThanProgrammTimeEnd(stopTime: Long): Boolean {
    return System.currentTimeMillis() > stopTime
}

/**
 * Like the check above, but allows 30 minutes of grace after stopTime.
 */
fun isCurrentTimeMoreThanProgrammTimeEndOn30(stopTime: Long): Boolean {
    return System.currentTimeMillis() > stopTime + TimeUnit.MINUTES.toMillis(30)
}
