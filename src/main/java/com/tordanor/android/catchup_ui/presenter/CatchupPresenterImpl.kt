/*
 * Connects the catchup screens to the catchup and TV use cases. Screen calls are forwarded to
 * CatchupUseCase or TvUseCase. The catchup use case receives this object in initData and sends
 * results back through the refresh and run methods. Those results land in LiveData fields, which
 * screens observe through the link methods; selection state stays in the use case model and is
 * read through model. Global screen changes go to one optional listener, and initData must run
 * first so both use cases get the view model scope.
 */
package com.tordanor.android.catchup_ui.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchUpUrl
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupDashboardItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupItem
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.catchup_core.CatchupPresenter
import com.tordanor.android.catchup_core.CatchupUseCase
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_core.entity.CatchupModel.GlobalCatchupModelState
import com.tordanor.android.tv_core.TvUseCase

import javax.inject.Inject

import kotlinx.coroutines.CoroutineScope

/**
 * Implements two sides: CatchupPresenter, which the use case calls back, and CatchupPresenterUI,
 * which the screens call.
 */
class CatchupPresenterImpl @Inject constructor(private val catchupUseCase: CatchupUseCase,
                                               private val errorProcessing: ErrorProcessing,
                                               systemProvider: SystemProvider,
                                               private val tvUseCase: TvUseCase
) : CatchupPresenter, CatchupPresenterUI {
    /**
     * Channel list for the screens; refreshCatchupList fills it, and clearAll and
     * clearChannelLiveData reset it to null.
     */
    private val catchupsLiveData: MutableLiveData<List<Catchup>> = MutableLiveData<List<Catchup>>()
    /**
     * Only initData sets this; as a lateinit property it throws if read before then.
     */
    private lateinit var scope: CoroutineScope

    /**
     * The single listener for global state changes; it stays null until
     * setGlobalViewStateListener, so changes reported earlier are dropped.
     */
    private var onChangeGlobalCatchupScreen: OnChangeGlobalCatchupScreen? = null
    /**
     * A TV box gets a plain MutableLiveData and other devices a SingleLiveData; the programme list
     * below follows the same choice.
     */
    private var programmeDateLiveData: MutableLiveData<List<Long>> = if (systemProvider.isDeviceTVBox()) MutableLiveData() else SingleLiveData()
    private var catchupProgrammeLiveData: MutableLiveData<List<CatchupProgramme>> = if (systemProvider.isDeviceTVBox()) MutableLiveData() else SingleLiveData()
    private val catchupRecentlyProgrammeLiveData: SingleLiveData<List<CatchupDashboardItem>> = SingleLiveData()
    private val catchupProgrammeRecordRefreshingLiveData: SingleLiveData<CatchupProgramme> = SingleLiveData()
    private val catchupMediaUrlLiveData: SingleLiveData<MediaUrl> = SingleLiveData()

    /**
     * A null item saves -1 as the latest TV channel id, the same value clearTvData writes.
     */
    override fun setSelectedCatchup(catchup: CatchupItem?) {
        catchupUseCase.switchSelectedCatchupItem(catchup)
        val id = catchup?.catchup?.catchupChannel?.id ?: -1
        tvUseCase.saveLatestChannelId(id)
    }

    /**
     * The scope is stored before it is passed on, and the catchup use case is given this presenter
     * so it can post results back.
     */
    override fun initData(viewModelScope: CoroutineScope, libraryEnable: Boolean) {
        scope = viewModelScope
        tvUseCase.initData(scope,null)
        catchupUseCase.initData(scope, this)
    }

    /**
     * These assign values directly instead of posting them, so the call must run on the main
     * thread, as LiveData requires for value assignment.
     */
    override fun clearAll() {
        catchupUseCase.clearAll()

        catchupsLiveData.value = null

        clearDateLiveData()
        clearProgrammeLiveData()
    }

    override fun clearDateLiveData() {
        programmeDateLiveData.value = null
    }
    override fun clearProgrammeLiveData() {
        catchupProgrammeLiveData.value = null
    }

    override fun clearChannelLiveData() {
        catchupsLiveData.value = null
    }

    override fun getCatchupItemByChannelId(id: Int): CatchupItem? {
        return  catchupUseCase.getCatchupByChannelId(id)
    }



    override fun setDefaultStrategy() {
        catchupUseCase.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        catchupUseCase.setStubStrategy()
    }

    /**
     * The error goes to the shared error LiveData from ErrorProcessing; because postValue is used,
     * callers may report from any thread.
     */
    override fun showErrorScreen(dataResult: DataResult<*>) {
        errorProcessing.getErrorDataForPost().postValue(dataResult)
    }

    /**
     * Each read fetches the model from the use case again, so repeated reads see its latest state.
     */
    override val model: CatchupModel
        get() =  catchupUseCase.getModel()

    /**
     * The use case calls this back; it does nothing while no listener is set.
     */
    override fun globalCatchupStateChanged(catchupModel: CatchupModel) {
        onChangeGlobalCatchupScreen?.onChangeGlobalCatchupScreen(catchupModel)
    }

    /**
     * A later call replaces the earlier listener.
     */
    override fun setGlobalViewStateListener(onChangeGlobalCatchupScreen: OnChangeGlobalCatchupScreen) {
        this.onChangeGlobalCatchupScreen = onChangeGlobalCatchupScreen
    }

    override fun setGlobalStateForCatchup(state: GlobalCatchupModelState) {
        catchupUseCase.setGlobalStateForCatchupModel(state)
    }


    override fun addToTVBackStack(navigationItems: NavigationItems) {
        tvUseCase.addPreviousGlobalLiveState(navigationItems)
    }

    override fun removeLastItemFromTvScreenStack() {
        tvUseCase.removeLastStateFromStack()
    }

    override fun clearTvScreensStack() {
        tvUseCase.clearLiveStack()
    }

    override val previousGlobalLiveState: NavigationItems?
        get() = tvUseCase.model.previousGlobalLiveState

    /**
     * The order of steps is: select the catchup item found by channel id, sync the TV channel,
     * optionally clear the date and programme, then ask the use case to initialize programmes.
     * Clearing first means that a date list arriving later through refreshDateList finds no
     * selection and falls back to its first date.
     */
    override fun switchSelectedCatchup(catchup: Catchup, isNeedClearSelectedValues: Boolean) {
        catchupUseCase.switchSelectedCatchupItem(catchupUseCase.getCatchupByChannelId(catchup.catchupChannel.id))
        setSelectedTvChannelbyId(catchup.catchupChannel.id)
        if (isNeedClearSelectedValues) {
            catchupUseCase.switchSelectedDate(null)
            catchupUseCase.switchSelectedProgramme(null)
        }
        catchupUseCase.inizializeProgrammesForCatchup(catchup.catchupChannel.id, catchup.id)
    }

    /**
     * This does not store the date; it only requests programmes for that date under the selected
     * catchup, which must be non-null or the !! throws.
     */
    override fun switchSelectedDate(date: Long) {
        getProgrammesForDate(catchupUseCase.getModel().selectedCatchup!!.id, date)
    }

    override fun switchSelectedProgramme(catchupProgramme: CatchupProgramme) {
        catchupUseCase.switchSelectedProgramme(catchupProgramme)
    }
    override fun gotoProgrammePlay() {
        catchupUseCase.gotoProgrammePlay()
    }

    override fun gotoList() {
        catchupUseCase.gotoList()
    }

    override fun setGlobalState(state: GlobalCatchupModelState) {
        catchupUseCase.setGlobalState(state)
    }

    /**
     * Clears the TV back stack, resets the saved channel id to -1, then clears the remaining TV
     * data.
     */
    override fun clearTvData() {
        tvUseCase.clearLiveStack()
        tvUseCase.saveLatestChannelId(-1)
        tvUseCase.clearAll()
    }

    override fun getAvailableCatchupsForPackage() {
       catchupUseCase.getAvailableCatchupsForPackage()
    }
    /**
     * postValue lets the use case deliver the list from a background thread; observers receive it
     * on the main thread.
     */
    override fun refreshCatchupList(data: List<Catchup>) {
        catchupsLiveData.postValue(data)
    }
    override fun linkCatchupList(): LiveData<List<Catchup>> {
        return catchupsLiveData
    }
    override fun insertRecentlyWatchedCatchupProgramme(catchupId: Int, catchupChannel: CatchupChannel, catchupProgramme: CatchupProgramme) {
        catchupUseCase.insertRecentlyWatchedCatchup(catchupId, catchupProgramme, catchupChannel)
    }


    private fun getProgrammesForDate(cathupId: Int, date: Long) {
        catchupUseCase.getProgrammesForDate(cathupId, date)
    }

    override fun refreshProgrammesList(catchupProgrammesList: List<CatchupProgramme>, cathupId: Int) {
        catchupProgrammeLiveData.postValue(catchupProgrammesList)
    }

    /**
     * The CatchUpUrl is posted to the player stream as a MediaUrl.
     */
    override fun runVideo(data: CatchUpUrl) {
        catchupMediaUrlLiveData.postValue(data)
    }

    /**
     * Clears the player URL synchronously, so this must be called on the main thread.
     */
    override fun runNoVideoInput() {
        catchupMediaUrlLiveData.value = null
    }

    override fun linkProgrammeLiveData(): LiveData<List<CatchupProgramme>> {
        return catchupProgrammeLiveData
    }

    /**
     * Each posted programme tells observers its record state changed; postValue keeps only the
     * latest value, so a second post before delivery replaces the first.
     */
    override fun refreshProgrammesRecordState(programme: CatchupProgramme) {
        catchupProgrammeRecordRefreshingLiveData.postValue(programme)
    }

    override fun sendCommandToAddNpvrItem(programme: CatchupProgramme) {
        catchupUseCase.sendCommandToAddNpvrItem(programme)
    }

    override fun linkProgrammeRecordRefreshingLiveData(): LiveData<CatchupProgramme> {
        return catchupProgrammeRecordRefreshingLiveData
    }

    override fun linkCatchUpPlayerUrlLiveData(): LiveData<MediaUrl> {
        return catchupMediaUrlLiveData
    }

    override fun loadCatchUpProgrammeUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int) {
        catchupUseCase.loadCatchUpProgrammeUrl(catchUpProgrammeId, catchupId, channelId)
    }


    /**
     * Example: dates [300, 200, 100] with 150 selected. Because 150 is missing, 300 becomes
     * selected and its programmes are requested. With 200 selected, nothing switches and
     * programmes for 200 are requested. An empty list changes no selection and requests nothing,
     * but it is still posted.
     */
    override fun refreshDateList(catchupDateList: List<Long>, cathupId: Int) {
        if (catchupDateList.isNotEmpty()){
            // keep the selected date if it is still in the list, otherwise fall back to the first one
            if(model.selectedDateForCurrentCatchup == null || !catchupDateList.contains(model.selectedDateForCurrentCatchup)){
                catchupUseCase.switchSelectedDate(catchupDateList[0])
            }
            // The selection is read back from the model after the switch; the !! relies on the
            // model holding a date at this point.
            getProgrammesForDate(cathupId, model.selectedDateForCurrentCatchup!!)
        }
        programmeDateLiveData.postValue(catchupDateList)
    }

    override fun linkDateLiveData(): LiveData<List<Long>> {
        return programmeDateLiveData
    }

    /**
     * Builds the date list from the keys of the selected item's programmesMap, newest first: keys
     * {100, 300, 200} give [300, 200, 100]. If there is no selected item or no map, null is
     * posted.
     */
    override fun refreshDateList(catchupId: Int) {
        val selectedCatchupItem = catchupUseCase.getModel().selectedCatchupItem
        programmeDateLiveData.postValue(selectedCatchupItem?.programmesMap?.keys?.toList()?.sortedDescending() ?: null)
    }


    override fun getRecentlyWatchedProgramme() {
        catchupUseCase.getRecentlyWatchedProgrammes()
    }
    /**
     * A null list is posted unchanged and reaches observers as null.
     */
    override fun refreshRecentlyWatched(map: List<CatchupDashboardItem>?) {
        catchupRecentlyProgrammeLiveData.postValue(map)
    }
    override fun linkRecentlyProgrammLiveData(): LiveData<List<CatchupDashboardItem>> {
        return catchupRecentlyProgrammeLiveData
    }

    /**
     * Unlike switchSelectedDate, this passes the date, which may be null, straight to the use case
     * and loads nothing.
     */
    override fun setSelectedCatchupDate(date: Long?) {
        catchupUseCase.setSelectedCatchupDate(date)
    }

    override fun setSelectedProgramme(catchupProgramme: CatchupProgramme?) {
        catchupUseCase.setSelectedCatchupProgramme(catchupProgramme)
    }
    override fun setSelectedTvChannelbyId(id: Int) {
        tvUseCase.setSelectedTvChannelById(id)
    }


    /**
     * Callback for screens that react to changes of the whole CatchupModel.
     */
    interface OnChangeGlobalCatchupScreen {
        fun onChangeGlobalCatchupScreen(catchupModel: CatchupModel)
    }
}
