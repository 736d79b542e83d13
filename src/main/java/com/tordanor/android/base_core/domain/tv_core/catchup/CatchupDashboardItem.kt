/*
 * Pairs a channel with one programme for a dashboard; name is copied from the programme once, at
 * construction.
 */
package com.tordanor.android.base_core.domain.tv_core.catchup

import com.tordanor.android.base_core.domain.BaseNameEntity

data class CatchupDashboardItem(
        override val id: Int,
        var catchupChannel: CatchupChannel,
        val programme: CatchupProgramme,
        override val name: String? = programme.name,
) : BaseNameEntity
