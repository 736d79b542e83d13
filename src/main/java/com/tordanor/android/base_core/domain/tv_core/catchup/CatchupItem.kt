/*
 * Holds a catch-up, its programmes grouped by Long key in insertion order, and their loading
 * state.
 */
package com.tordanor.android.base_core.domain.tv_core.catchup

import com.tordanor.android.base_core.domain.LoadingState

data class CatchupItem(
        var catchup: Catchup,
        var programmesMap: MutableMap<Long, List<CatchupProgramme>> = linkedMapOf(),
        var programmeState: LoadingState = LoadingState.READY_FOR_LOADING
)
