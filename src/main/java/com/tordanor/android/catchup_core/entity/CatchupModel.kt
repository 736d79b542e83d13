/*
 * Holds the catchup screen's selection state: the global screen state, the chosen catchup item,
 * date and programme, and a dashboard item. Setters are internal, so only code in this module
 * changes the selection. Readers resolve the current channel and catchup id from whichever
 * selection the global state points at.
 */
package com.tordanor.android.catchup_core.entity

import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.qa.SPlog

class CatchupModel {
    enum class GlobalCatchupModelState {
        LIST, PLAYER, PLAYER_RECENTLY
    }

    var globalState: GlobalCatchupModelState = GlobalCatchupModelState.LIST
        internal set

    /**
     * LIST and PLAYER read the channel from the selected catchup item, and PLAYER_RECENTLY reads
     * it from the dashboard item. The result is null when that selection is missing.
     */
    fun getChannelForCurrentProgramme(): CatchupChannel? {
        return when (globalState) {
            GlobalCatchupModelState.LIST, GlobalCatchupModelState.PLAYER -> selectedCatchupItem?.catchup?.catchupChannel
            GlobalCatchupModelState.PLAYER_RECENTLY -> selectedDashboardItem?.catchupChannel
        }
    }

    /**
     * Uses the same state split as getChannelForCurrentProgramme, but the !! throws
     * NullPointerException when the matching selection is null. Callers must therefore select a
     * catchup item, or a dashboard item for PLAYER_RECENTLY, before calling this.
     */
    fun getCatchupIdForCurrentProgramme(): Int = when (globalState) {
        GlobalCatchupModelState.LIST, GlobalCatchupModelState.PLAYER -> {
            selectedCatchupItem?.catchup?.id!!
        }

        GlobalCatchupModelState.PLAYER_RECENTLY -> {
            SPlog.d("StbCatchUpPlayerFr", selectedDashboardItem.toString())
            selectedDashboardItem?.id!!
        }

    }

    var selectedCatchupItem: CatchupItem? = null
        internal set

    val selectedCatchup: Catchup?
        get() = selectedCatchupItem?.catchup

    /**
     * This field is private and changes only through setSelectedDate and clearCathupsData.
     */
    private var selectedDate: Long? = null

    var selectedProgramme: CatchupProgramme? = null
        internal set

    private var selectedDashboardItem: CatchupDashboardItem? = null

    internal fun setSelectedDate(date: Long?) {
        this.selectedDate = date
    }

    val selectedDateForCurrentCatchup: Long?
        get() = selectedDate

    /**
     * selectedProgramme is cleared only when a dashboard item was set. With no dashboard item, a
     * programme chosen from the catchup list survives this call.
     */
    fun clearDashBoardData() {
        if (selectedDashboardItem != null) {
            selectedDashboardItem = null
            selectedProgramme = null
        }
    }

    /**
     * selectedProgramme, selectedDashboardItem and globalState are left as they are.
     */
    internal fun clearCathupsData() {
        selectedCatchupItem = null
        selectedDate = null
    }
}
