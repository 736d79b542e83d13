/*
 * Pairs a channel with its programme list, which may be null, plus mutable view state. Because
 * this is a data class, equality also compares state, expanded and channelItemState, which can
 * change in place.
 */
package com.tordanor.android.epg_core.entity

import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.epg_core.EpgProgrammesState

data class EpgItem(
    val tvChannel: BaseChannel,
    val epgProgrammeList: List<BaseEpgProgramme>?,
    var state: EpgProgrammesState,
    var expanded: Boolean = false,
    var channelItemState: LoadingState
)
