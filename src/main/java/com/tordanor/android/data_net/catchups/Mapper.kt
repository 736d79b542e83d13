/*
 * Converts catch-up network payloads into domain objects: a single Catchup, or programmes grouped
 * into lists keyed by the millisecond start of their day. Both conversions throw
 * NullPointerException when a field they need (channel, startSec or endSec) is null.
 */
package com.tordanor.android.data_net.catchups

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpScheduleType
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme

fun CatchupPayload.transform(): Catchup {
    return Catchup(
            when (scheduleType) {
                // The match is case-sensitive, so "epg" or an empty string falls back to HOURLY.
                CatchUpScheduleType.EPG.name -> CatchUpScheduleType.EPG
                else -> CatchUpScheduleType.HOURLY
            },
            sortOrder,
            CatchupChannel(
                    simpleChannel?.name,
                    simpleChannel?.id!!,
                    simpleChannel.logoUrl
            ),
            days,
            id
    )
}

/**
 * Every programme starts with ABSENT record status, and programmes keep their response order
 * within each day.
 */
fun transformToProgrammeMap(programmesResponse: List<CatchupProgrammePayloadResponse>): Map<Long, MutableList<CatchupProgramme>> {
    val toReturn = mutableMapOf<Long, MutableList<CatchupProgramme>>()
    programmesResponse.map { response ->
        CatchupProgramme(InternalRecordStatus.ABSENT,
                DateFormatUtils.formatSecondsToMillis(response.endSec!!),
                DateFormatUtils.formatSecondsToMillis(response.startSec!!),
                response.name,
                response.id)
    }.forEach { programme: CatchupProgramme ->
        // group programmes by the start of their day
        val dayStartMillis = DateFormatUtils.formatMillisToMillisOfStartDay(programme.startMillis)
        // A day's list is created only when its first programme appears, so days without
        // programmes get no key.
        if (!toReturn.containsKey(dayStartMillis)) {
            toReturn[dayStartMillis] = mutableListOf()
        }
        toReturn[dayStartMillis]?.add(programme)
    }
    return toReturn
}

/**
 * The range is inclusive, so daysCount 7 asks for eight day keys, 0 through 7.
 */
private fun formMapForProgrammes(daysCount: Int): Map<Long, MutableList<CatchupProgramme>> {
    val toReturn = mutableMapOf<Long, MutableList<CatchupProgramme>>()
    // The time is read once, so every day key is computed from the same instant.
    val currentTime = DateFormatUtils.currentTimeMillis
    for (day in 0..daysCount) {
        toReturn[DateFormatUtils.formDayForCatchupsInterval(day, currentTime)] = mutableListOf()
    }
    return toReturn
}
