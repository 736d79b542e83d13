/*
 * Connects the STB catchup screens to the catchup presenter. Every method forwards to
 * CatchupPresenterUI, so selection, navigation, URL loading and clearing all run in the presenter.
 * The screens observe results through the LiveData it returns. The only logic of its own is in
 * setSelectedCatchup, and initData passes viewModelScope so the presenter's coroutines there end
 * when this ViewModel is cleared.
 */
package com.tordanor.android.catchup_ui.presentation.stb

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterImpl
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI

import javax.inject.Inject

class StbCatchupViewModel @Inject constructor(private val catchupPresenter: CatchupPresenterUI) : StbBaseViewModel() {

    /**
     * Link methods return the presenter's LiveData instead of holding their own, so observers see
     * whatever the presenter posts.
     */
    fun linkCatchupsLiveData(): LiveData<List<Catchup>> = catchupPresenter.linkCatchupList()
    fun linkCatchupDateLiveData(): LiveData<List<Long>> = catchupPresenter.linkDateLiveData()
    fun linkCatchupProgrammesLiveData(): LiveData<List<CatchupProgramme>> = catchupPresenter.linkProgrammeLiveData()

    /**
     * The strategy overrides of StbBaseViewModel pass straight through to the presenter.
     */
    override fun setDefaultStrategy() {
        catchupPresenter.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        catchupPresenter.setStubStrategy()
    }

    /**
     * By default this asks the presenter to clear its selected values; pass false to keep them.
     */
    fun switchSelectedCatchup(catchup: Catchup, isNeedClearSelectedValues: Boolean = true) {
        catchupPresenter.switchSelectedCatchup(catchup, isNeedClearSelectedValues)
    }

    fun switchSelectedDate(day: Long) {
        catchupPresenter.switchSelectedDate(day)
    }

    fun switchSelectedProgramme(catchupProgramme: CatchupProgramme) {
        catchupPresenter.switchSelectedProgramme(catchupProgramme)
    }

    fun setGlobalViewStateListener(onChangeGlobalCatchupScreen: CatchupPresenterImpl.OnChangeGlobalCatchupScreen) {
        catchupPresenter.setGlobalViewStateListener(onChangeGlobalCatchupScreen)
    }

    fun sendCommandToAddNpvrItem(programme: CatchupProgramme) {
        catchupPresenter.sendCommandToAddNpvrItem(programme)
    }

    fun insertRecentlyWatchedCatchup(catchupId: Int, channel: CatchupChannel, catchupProgramme: CatchupProgramme) {
        catchupPresenter.insertRecentlyWatchedCatchupProgramme(catchupId, channel, catchupProgramme)
    }

    fun moveOnProgrammePlay() {
        catchupPresenter.gotoProgrammePlay()
    }

    fun getModel(): CatchupModel = catchupPresenter.model!!
    val model: CatchupModel @JvmName("modelProperty") get() = getModel()

    fun getAvailableCatchups() {
        catchupPresenter.getAvailableCatchupsForPackage()
    }

    fun setGlobalState(state: CatchupModel.GlobalCatchupModelState) {
        catchupPresenter.setGlobalState(state)
    }

    /**
     * Each value is a programme whose record state has just changed.
     */
    fun linkCatchupProgrammeRecordStateRefreshingLiveData(): LiveData<CatchupProgramme> {
        return catchupPresenter.linkProgrammeRecordRefreshingLiveData()
    }

    fun linkCatchupProgrammesRecentlyLiveData(): LiveData<List<CatchupDashboardItem>> {
        return catchupPresenter.linkRecentlyProgrammLiveData()
    }

    fun moveOnList(){
        catchupPresenter.gotoList()
    }

    fun linkCatchUpPlayerUrlLiveData(): LiveData<MediaUrl> = catchupPresenter.linkCatchUpPlayerUrlLiveData()

    /**
     * Arguments are forwarded in the order programme id, catchup id, channel id. The resulting URL
     * arrives through linkCatchUpPlayerUrlLiveData.
     */
    fun loadCatchUpProgrammeUrl(catchUpProgrammeId: Int,catchupId:Int,channelId:Int){
        catchupPresenter.loadCatchUpProgrammeUrl(catchUpProgrammeId,catchupId,channelId)
    }

    fun refreshDateListForCatchup(catchupId:Int){
        catchupPresenter.refreshDateList(catchupId)
    }

    /**
     * viewModelScope ties any coroutines the presenter launches here to this ViewModel's lifetime.
     */
    fun initData(libraryEnable:Boolean){
        catchupPresenter.initData(viewModelScope,libraryEnable)
    }

    /**
     * Null clears the selection. Otherwise the presenter receives its own item, found by the
     * passed catchup's channel id, rather than the passed instance.
     */
    fun setSelectedCatchup(selectedCatchup:Catchup?){
        if(selectedCatchup == null){
            catchupPresenter.setSelectedCatchup(null)
        }else{
            catchupPresenter.setSelectedCatchup(catchupPresenter.getCatchupItemByChannelId(selectedCatchup.catchupChannel.id))
        }
    }

    fun clearTvData() {
        catchupPresenter.clearTvData()
    }

    fun setSelectedDate(selectedDateForCurrentCatchup:Long?){
        catchupPresenter.setSelectedCatchupDate(selectedDateForCurrentCatchup)
    }

    fun setSelectedProgramm(selectedProgramme:CatchupProgramme?){
        catchupPresenter.setSelectedProgramme(selectedProgramme)
    }

    fun clearDateLiveData(){
        catchupPresenter.clearDateLiveData()
    }

    fun clearProgrammeLiveData(){
        catchupPresenter.clearProgrammeLiveData()
    }

    fun clearChannelLiveData(){
        catchupPresenter.clearChannelLiveData()
    }

    /**
     * These stack methods keep the TV navigation history in the presenter, not in this ViewModel.
     */
    fun addTvToBackStack(catchUpPlayer: NavigationItems){
        catchupPresenter.addToTVBackStack(catchUpPlayer)
    }

    fun removeLastItemFromTvScreenStack(){
        catchupPresenter.removeLastItemFromTvScreenStack()
    }

    fun clearTvScreensStack(){
        catchupPresenter.clearTvScreensStack()
    }

    fun getPreviousGlobalLiveState() : NavigationItems? = catchupPresenter.previousGlobalLiveState
}
