/*
 * Holds the EPG screen state: the current UI mode, the selected channel item and the selected day.
 * The uiState field can be changed only through setUIState. Reading
 * programmsWithDatesForSelectedItem recomputes the day grouping from selectedEpgItem, and it also
 * rewrites selectedDate. Callers should therefore read selectedDate after that getter.
 */
package com.tordanor.android.epg_core

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.epg_core.entity.EpgItem

class EpgModel {

    var uiState: UI_STATE = UI_STATE.CHANNELS
        private set
    var selectedEpgItem: EpgItem? = null
        internal set
    var selectedDate: Long? = null
        internal set

    internal fun setUIState(uiState: UI_STATE) {
        this.uiState = uiState
    }

    /**
     * Every access rebuilds the map and resets selectedDate, so the value is never cached. A later
     * setSelectedEpgItem takes effect on the next read.
     */
    val programmsWithDatesForSelectedItem: Map<Long, List<BaseEpgProgramme>>
        get() = formProgrammsWithDatesForSelectedItem()

    // Groups the selected item's programmes by start of day; selects today if present, otherwise the latest day
    private fun formProgrammsWithDatesForSelectedItem(): Map<Long, List<BaseEpgProgramme>> {
        // Clearing first stops a date from an earlier item surviving when the new item has no
        // programmes.
        selectedDate = null
        // LinkedHashMap keeps the days in the order their first programme appears in the list.
        val result: MutableMap<Long, MutableList<BaseEpgProgramme>> = java.util.LinkedHashMap()
        val currentDayStart: Long = DateFormatUtils.formatMillisToMillisOfStartDay(System.currentTimeMillis())
        if (selectedEpgItem != null) {
            val epgProgrammeList: List<BaseEpgProgramme>? = selectedEpgItem!!.epgProgrammeList
            if (epgProgrammeList != null) {
                for (programme in epgProgrammeList) {
                    val day: Long = DateFormatUtils.formatMillisToMillisOfStartDay(programme.startMillis)
                    if (!result.containsKey(day)) {
                        if (day == currentDayStart) {
                            selectedDate = day
                        }
                        result[day] = mutableListOf<BaseEpgProgramme>()
                        result[day]?.add(programme)
                    } else {
                        result[day]?.add(programme)
                    }
                }
            }
        }
        // For example, if the programmes cover only the two days before today, no key equals
        // currentDayStart. The sorted copy's lastKey then picks yesterday. The returned map keeps
        // its original order.
        if (selectedDate == null && !result.isEmpty()) {
            val sortedResult = result.toSortedMap()
            selectedDate = sortedResult.lastKey()
        }
        return result

    }

    enum class UI_STATE {
        CHANNELS, PROGRAMMS, ALL_CONTENT
    }
}
