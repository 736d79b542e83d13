/*
 * Orders programmes by ascending startMillis; both arguments must be BaseEpgProgramme instances or
 * the casts throw.
 */
package com.tordanor.android.epg_ui.presentation.mobile

import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme

internal class ProgrammeStartComparator<T> : Comparator<T> {
    override fun compare(o: T, o1: T) = compareValues((o as BaseEpgProgramme).startMillis, (o1 as BaseEpgProgramme).startMillis)
}
