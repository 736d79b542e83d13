/*
 * Wraps a live channel together with its EPG loading state, programme list and catch-up item. The
 * channel's id and name serve as this item's BaseNameEntity identity.
 */
package com.tordanor.android.base_core.domain.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel

/**
 * As a data class, equals and hashCode include the mutable EPG state, programme list and catch-up
 * item, so updating them changes equality.
 */
data class ChannelItem(
    var epgProgrammeState: LoadingState = LoadingState.LOADING,
    var programmeList: List<BaseEpgProgramme>?,
    val channel: BaseChannel,
    var catchupItem: CatchupItem?,
) : BaseNameEntity {
    override val id: Int
        get() = channel.id
    override val name: String
        get() = channel.name ?: ""
}
