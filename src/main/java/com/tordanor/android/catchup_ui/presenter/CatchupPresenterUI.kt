/*
 * Lists what the catchup screens can ask of the presenter: selection and navigation commands,
 * clearing of held data, and link methods that return LiveData streams. The streams carry
 * channels, dates, programmes, record state, recently watched items and the player URL. Request
 * methods such as getAvailableCatchupsForPackage or loadCatchUpProgrammeUrl return nothing. In
 * CatchupPresenterImpl their results come back from the use case onto those streams.
 */
package com.tordanor.android.catchup_ui.presenter

import androidx.lifecycle.LiveData

import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_core.entity.CatchupModel.GlobalCatchupModelState

import kotlinx.coroutines.CoroutineScope

interface CatchupPresenterUI {

    fun addToTVBackStack(catchUpPlayer: NavigationItems)
    fun clearAll()
    fun clearChannelLiveData()
    fun clearDateLiveData()
    fun clearProgrammeLiveData()
    fun clearTvData()
    fun clearTvScreensStack()
    fun getAvailableCatchupsForPackage()
    fun getCatchupItemByChannelId(id: Int): CatchupItem?
    val model: CatchupModel?
    val previousGlobalLiveState: NavigationItems?
    fun getRecentlyWatchedProgramme()

    fun gotoList()
    fun gotoProgrammePlay()
    /**
     * Must be called before the other methods, since it hands the scope to both use cases.
     */
    fun initData(viewModelScope: CoroutineScope, libraryEnable: Boolean)
    fun insertRecentlyWatchedCatchupProgramme(catchupId: Int, catchupChannel: CatchupChannel, catchupProgramme: CatchupProgramme)
    fun linkCatchUpPlayerUrlLiveData(): LiveData<MediaUrl>
    fun linkCatchupList(): LiveData<List<Catchup>>
    fun linkDateLiveData(): LiveData<List<Long>>
    fun linkProgrammeLiveData(): LiveData<List<CatchupProgramme>>
    fun linkProgrammeRecordRefreshingLiveData(): LiveData<CatchupProgramme>
    fun linkRecentlyProgrammLiveData(): LiveData<List<CatchupDashboardItem>>

    fun loadCatchUpProgrammeUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int)

    /**
     * Rebuilds the dates from the selected catchup item's programmes map instead of fetching them.
     */
    fun refreshDateList(catchupId: Int)
    fun removeLastItemFromTvScreenStack()
    fun sendCommandToAddNpvrItem(programme: CatchupProgramme)

    fun setDefaultStrategy()
    fun setGlobalState(state: GlobalCatchupModelState)
    fun setGlobalStateForCatchup(state: GlobalCatchupModelState)
    /**
     * Only one listener is kept; setting another replaces it.
     */
    fun setGlobalViewStateListener(onChangeGlobalCatchupScreen: CatchupPresenterImpl.OnChangeGlobalCatchupScreen)
    fun setSelectedCatchup(catchup: CatchupItem?)
    fun setSelectedCatchupDate(date: Long?)
    fun setSelectedProgramme(catchupProgramme: CatchupProgramme?)
    fun setSelectedTvChannelbyId(id: Int)
    fun setStubStrategy()
    /**
     * By default the selected date and programme are cleared; callers keep them only by passing
     * false.
     */
    fun switchSelectedCatchup(catchup: Catchup, isNeedClearSelectedValues: Boolean = true)
    fun switchSelectedDate(date: Long)
    fun switchSelectedProgramme(catchupProgramme: CatchupProgramme)

}
