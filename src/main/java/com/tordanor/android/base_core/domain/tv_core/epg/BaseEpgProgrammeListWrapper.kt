/*
 * Pairs a list of guide programmes with a guide id that can be reassigned.
 */
package com.tordanor.android.base_core.domain.tv_core.epg

class BaseEpgProgrammeListWrapper(
    val programmeList: List<BaseEpgProgramme>,
    var epgId: String
)
