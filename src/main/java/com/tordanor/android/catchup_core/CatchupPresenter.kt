/*
 * Declares the callbacks that push catchup data into a presenter: the catchup list, recently
 * watched items, programmes and dates for one catchup, one programme's record state, the whole
 * CatchupModel after a global state change, and either a playback url or the no-video case.
 */
package com.tordanor.android.catchup_core

import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.catchup_core.entity.CatchupModel

interface CatchupPresenter : BasePresenter {
    fun refreshCatchupList(data: List<Catchup>)
    fun refreshRecentlyWatched(map: List<CatchupDashboardItem>?)
    /**
     * The catchup id tells which catchup the programmes belong to, as it does for the dates in
     * refreshDateList.
     */
    fun refreshProgrammesList(catchupProgrammesList: List<CatchupProgramme>, cathupId: Int)
    fun refreshProgrammesRecordState(programme: CatchupProgramme)
    fun refreshDateList(catchupDateList: List<Long>, cathupId: Int)
    fun globalCatchupStateChanged(catchupModel: CatchupModel)
    fun runVideo(data: CatchUpUrl)
    fun runNoVideoInput()
}
