/*
 * Wraps a catch-up programme or an EPG programme, both nullable, with a date and a separate sort
 * key.
 */
package com.tordanor.android.base_core.domain.tv_core.catchup

import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme

data class SmartCatchUpProgrammeItem(
        val date: Long,
        val catchupProgramme: CatchupProgramme?,
        val epgProgramme: BaseEpgProgramme?,
        val timeForSort: Long,
)
