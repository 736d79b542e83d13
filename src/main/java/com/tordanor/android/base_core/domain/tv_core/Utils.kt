/*
 * Live TV helpers shared by the channel views: the programme that is on air now.
 */
package com.tordanor.android.base_core.domain.tv_core

import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme

object Utils {
    fun getCurrentProgramme(programmeList: List<BaseEpgProgramme>?): BaseEpgProgramme? {
        val now = System.currentTimeMillis()
        return programmeList?.firstOrNull { it.startMillis <= now && now < it.stopMillis }
    }
}
