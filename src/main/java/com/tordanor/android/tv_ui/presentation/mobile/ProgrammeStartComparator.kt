/*
 * Orders EPG programmes by start time, earliest first.
 */
package com.tordanor.android.tv_ui.presentation.mobile

import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme

import java.util.Comparator

import kotlin.comparisons.compareValues

class ProgrammeStartComparator<T> : Comparator<T> {

    override fun compare(prog1: T, prog2: T): Int {
        // Both arguments are cast to BaseEpgProgramme, so any other element type throws
        // ClassCastException.
        val prog1Start = (prog1 as BaseEpgProgramme).startMillis
        val prog2Start = (prog2 as BaseEpgProgramme).startMillis
        return compareValues(prog1Start, prog2Start)
    }
}
