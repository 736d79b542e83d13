/*
 * Holds one catch-up entry's channel, schedule type, optional sort order and day count.
 */
package com.tordanor.android.base_core.domain.tv_core.catchup

data class Catchup(
        val scheduleType: CatchUpScheduleType,
        val sortOrder: Int?,
        val catchupChannel: CatchupChannel,
        val days: Int?,
        val id: Int,
)
