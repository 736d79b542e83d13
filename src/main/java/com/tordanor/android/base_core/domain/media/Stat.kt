/*
 * One playback statistics record sent to the server: which media was watched, of which kind, and
 * from when to when (epoch milliseconds).
 */
package com.tordanor.android.base_core.domain.media

data class Stat(
        val mediaId: Int,
        val mediaType: MediaStatisticsType,
        val start: Long,
        var stop: Long
)
