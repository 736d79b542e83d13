/*
 * Helpers that join recordings, EPG and catch-up data for channels. Library records become
 * InternalRecordStatus values indexed per channel by a start-plus-stop hash key, which
 * setRecordStateForDashBoardProgrammes rebuilds to stamp dashboard programmes. Other helpers cut
 * programme lists to a window, fill EPG gaps with NoProgramme entries and merge catch-up with
 * upcoming programmes.
 */
package com.tordanor.android.base_core.domain.tv_core

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.InternalRecordStatus
import com.tordanor.android.base_core.domain.LibraryRecordStatus
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.EpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.NoProgramme
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.library.LibraryRecord

/**
 * ERROR and RETRY records must carry lastRetryTime or the non-null assertion throws; unlisted
 * statuses map to ABSENT.
 */
fun LibraryRecord.getInternalRecordStatus(): InternalRecordStatus {
    return when (this.status) {
        LibraryRecordStatus.PENDING -> InternalRecordStatus.PENDING(this.id)
        LibraryRecordStatus.ERROR -> InternalRecordStatus.ERROR(this.lastRetryTime!!, this.id)
        LibraryRecordStatus.READY -> InternalRecordStatus.READY(this.id)
        LibraryRecordStatus.RETRY -> InternalRecordStatus.RETRY(this.lastRetryTime!!, this.id)
        LibraryRecordStatus.SCHEDULED -> InternalRecordStatus.SCHEDULED(this.stop, this.id)
        else -> InternalRecordStatus.ABSENT
    }
}

// Records are grouped by channel id and keyed by the sum of the start and stop hash codes
fun LibraryContent.formRecordsMapForCatchup(): Map<Int, MutableMap<Long, InternalRecordStatus>> {
    // Linked maps keep channels and records in content order; null content gives an empty map.
    val result = linkedMapOf<Int, MutableMap<Long, InternalRecordStatus>>()
    content?.forEach {
        // Every record needs a channel; a later record with the same channel and key replaces the
        // earlier status.
        if (result.containsKey(it.channel!!.id)) {
            result[it.channel!!.id]?.put((it.start.hashCode() + it.stop.hashCode()).toLong(), it.getInternalRecordStatus())
        } else {
            result[it.channel!!.id] = linkedMapOf()
            result[it.channel!!.id]?.put((it.start.hashCode() + it.stop.hashCode()).toLong(), it.getInternalRecordStatus())
        }
    }
    return result
}

/**
 * Keeps overlapping programmes: one from 100 to 200 is dropped for a window starting at 200 but
 * kept for one ending at 100; a null programmeList gives an empty list.
 */
fun ChannelItem.getEpgByRange(rangeBefore: Long, rangeAfter: Long): List<BaseEpgProgramme> {
    return programmeList?.filter { it -> ((it.stopMillis > rangeBefore) && (it.startMillis <= rangeAfter)) } ?: emptyList()
}

/**
 * Expects programmes sorted by start. For 0–100 and 130–200, a hole of 10 and period 0–250, the
 * result is P1, NoProgramme 100–130, P2, NoProgramme 200–250; a 100–105 gap would stay open.
 */
fun createProgrammesListWithNoProgrammeItemsInsteadTimeHole(
        sortedProgrammesList: List<EpgProgramme>,
        allowedTimeHoleValue: Int,
        noProgrammeTitle: String,
        startPeriodMillis: Long?,
        stopPeriodMillis: Long?,
        correctPreviousProgrammeIfNeed: ((previous: EpgProgramme, next: EpgProgramme) -> EpgProgramme?)? = null
): List<EpgProgramme> {
    // An empty list yields no fillers even when a period is given.
    if (sortedProgrammesList.isEmpty()) return emptyList()

    val resultProgrammesList = mutableListOf<EpgProgramme>()
    var tempPrevious = sortedProgrammesList[0]

    if (startPeriodMillis != null && startPeriodMillis < tempPrevious.startMillis) {
        resultProgrammesList.add(
                NoProgramme(startPeriodMillis, tempPrevious.startMillis, noProgrammeTitle)
        )
    }

    resultProgrammesList.add(tempPrevious)

    for (i in 1 until sortedProgrammesList.size) {
        var next = sortedProgrammesList[i]

        // The last result element is always tempPrevious, so a replacement swaps it in place and
        // the gap to next is measured from the corrected stop.
        correctPreviousProgrammeIfNeed?.invoke(tempPrevious, next)?.let {
            resultProgrammesList.removeAt(resultProgrammesList.size - 1)
            resultProgrammesList.add(it)
            tempPrevious = it
        }

        if (next.startMillis > tempPrevious.stopMillis + allowedTimeHoleValue)
            resultProgrammesList.add(NoProgramme(tempPrevious.stopMillis, next.startMillis, noProgrammeTitle))

        resultProgrammesList.add(next)

        tempPrevious = next
    }

    if (stopPeriodMillis != null && stopPeriodMillis > tempPrevious.stopMillis)
        resultProgrammesList.add(
                NoProgramme(tempPrevious.stopMillis, stopPeriodMillis, noProgrammeTitle)
        )

    return resultProgrammesList
}

/**
 * Merges catch-up items stored under endDate and startDate with EPG programmes still running now
 * or starting before the time given for one day ahead, sorted by timeForSort.
 */
fun ChannelItem.getSmartCatchupsList(endDate: Long, startDate: Long): List<SmartCatchUpProgrammeItem> {
    val currentTime = System.currentTimeMillis()
    val catchups: MutableList<SmartCatchUpProgrammeItem> = mutableListOf()


    this.catchupItem?.programmesMap?.get(endDate)?.map { item -> SmartCatchUpProgrammeItem(endDate, item, null, item.startMillis) }?.toList()?.let { catchups.addAll(it) }
    this.catchupItem?.programmesMap?.get(startDate)?.map { item -> SmartCatchUpProgrammeItem(startDate, item, null, item.startMillis) }?.toList()?.let { catchups.addAll(it) }
    this.getEpgByRange(currentTime, DateFormatUtils.getEndOfCurrentDayTimePlusDaysInMillisWithOfset(1)).map { item -> SmartCatchUpProgrammeItem(endDate, null, item, item.startMillis) }.let { catchups.addAll(it) }

    return catchups.toList().sortedBy { it.timeForSort }.toList()

}

/**
 * Updates the given items in place; a null map changes nothing. Programmes on a channel present in
 * records get the status stored under the same hash-sum key formRecordsMapForCatchup builds, or
 * ABSENT; other channels keep theirs.
 */
fun setRecordStateForDashBoardProgrammes(recentlyCatchups: List<CatchupDashboardItem>, records: Map<Int, Map<Long, InternalRecordStatus>>?) {
    records ?: return

    records.entries.forEach { record ->
        recentlyCatchups.forEach {

            if (it.catchupChannel.id == record.key) {
                it.programme.internalRecordStatus =
                        record.value[(it.programme.endMillis.hashCode() + it.programme.startMillis.hashCode()).toLong()] ?: InternalRecordStatus.ABSENT
            }
        }
    }
}
