/*
 * Defines the presenter operations the EPG screen calls. They cover refreshing channels and
 * categories, back-stack navigation, changing the EpgModel UI state, the selected date and item,
 * and refreshing record state for programmes.
 */
package com.tordanor.android.epg_core

import com.tordanor.android.base_core.domain.BasePresenter
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.epg_core.entity.EpgItem

interface EpgPresenter : BasePresenter {

    fun refreshChannels(channels: List<BaseChannel>)

    fun refreshCategoryList(categories: List<TvCategory>)

    fun addToTVBackStack(currentDestination: NavigationItems)

    fun setUiState(uiState: EpgModel.UI_STATE)

    /**
     * The parameter is nullable, which mirrors EpgModel.selectedDate, where null means no day is
     * chosen.
     */
    fun setSelectedDate(date: Long?)

    fun setSelectedEpgItem(selectedItem: EpgItem?)

    fun refreshProgrammesRecordState(channelId: Int, epgId: Int)

    fun refreshProgrammeRecord(programmeName: String)
}
