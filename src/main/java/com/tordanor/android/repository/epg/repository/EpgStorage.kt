/*
 * Pairs a channel id with EPG programme wrappers keyed by Int, empty by default.
 */
package com.tordanor.android.repository.epg.repository

import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgrammeListWrapper

data class EpgStorage(
        val channelId: Int,
        val dataHolder: Map<Int, BaseEpgProgrammeListWrapper> = mutableMapOf()
)
