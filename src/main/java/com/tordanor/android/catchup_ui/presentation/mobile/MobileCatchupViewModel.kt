/*
 * Gives the mobile catchup screens a ViewModel that forwards every call to the injected
 * CatchupPresenterUI, which holds the catchup state. The link functions return the presenter's
 * live data for the UI to observe. Selection calls change the CatchupModel that getModel exposes.
 * initData hands over viewModelScope, so the presenter's coroutines end when this ViewModel is
 * cleared.
 */
package com.tordanor.android.catchup_ui.presentation.mobile

import androidx.lifecycle.viewModelScope

import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupChannel
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.catchup_core.entity.CatchupModel
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterImpl
import com.tordanor.android.catchup_ui.presenter.CatchupPresenterUI

import javax.inject.Inject

class MobileCatchupViewModel @Inject constructor(
    private var catchupPresenter: CatchupPresenterUI
) : MobileBaseViewModel() {

    fun linkCathupsLivedata() = catchupPresenter.linkCatchupList()
    fun linkCatchupDateLiveData() = catchupPresenter.linkDateLiveData()
    fun linkCatchupProgrammesLiveData() = catchupPresenter.linkProgrammeLiveData()
    /**
     * Both strategy overrides come from MobileBaseViewModel and only switch the presenter's
     * strategy.
     */
    override fun setDefaultStrategy() = catchupPresenter.setDefaultStrategy()
    override fun setStubStrategy() = catchupPresenter.setStubStrategy()

    fun switchSelectedCatchup(catchup: Catchup) {
        catchupPresenter.switchSelectedCatchup(catchup)
    }

    fun setGlobalState(state: CatchupModel.GlobalCatchupModelState) {
        catchupPresenter.setGlobalState(state)
    }

    fun switchSelectedDate(day: Long) {
        catchupPresenter.switchSelectedDate(day)
    }

    fun getAvailableCatchups() {
        catchupPresenter.getAvailableCatchupsForPackage()
    }

    fun switchSelectedProgramme(catchupProgramme: CatchupProgramme) {
        catchupPresenter.switchSelectedProgramme(catchupProgramme)
    }

    fun getModel(): CatchupModel {
        return catchupPresenter.model!!
    }
    val model: CatchupModel @JvmName("modelProperty") get() = getModel()

    /**
     * The listener type is nested in CatchupPresenterImpl, while the presenter is held as
     * CatchupPresenterUI.
     */
    fun setGlobalViewStateListener(onChangeGlobalCatchupScreen: CatchupPresenterImpl.OnChangeGlobalCatchupScreen) {
        catchupPresenter.setGlobalViewStateListener(onChangeGlobalCatchupScreen)
    }

    fun sendCommandToAddNpvrItem(programme: CatchupProgramme) {
        catchupPresenter.sendCommandToAddNpvrItem(programme)
    }

    fun linkCatchupProgrammeRecordStateRefreshingLiveData() = catchupPresenter.linkProgrammeRecordRefreshingLiveData()

    /**
     * Call this before relying on the linked live data. The libraryEnable flag is passed through
     * unchanged.
     */
    fun initData(libraryEnable: Boolean) {
        catchupPresenter.initData(viewModelScope, libraryEnable)
    }

    fun linkCatchUpPlayerUrlLiveData() = catchupPresenter.linkCatchUpPlayerUrlLiveData()

    /**
     * The url request needs the programme, catchup and channel ids together. Its result is
     * delivered through linkCatchUpPlayerUrlLiveData, not returned here.
     */
    fun loadCatchUpProgrammeUrl(catchUpProgrammeId: Int, catchupId: Int, channelId: Int) {
        catchupPresenter.loadCatchUpProgrammeUrl(catchUpProgrammeId, catchupId, channelId)
    }

    /**
     * The passed Catchup is not stored itself. Its channel id is used to look up the presenter's
     * own catchup item, and that item becomes the selection.
     */
    fun setSelectedCatchup(item: Catchup) {
        catchupPresenter.setSelectedCatchup(catchupPresenter.getCatchupItemByChannelId(item.catchupChannel.id))
    }

    /**
     * Forwards the catchup id, channel and programme as given, so the caller must pass a matching
     * set.
     */
    fun insertRecentlyWatchedCatchup(catchupId: Int, channel: CatchupChannel, catchupProgramme: CatchupProgramme) {
        catchupPresenter.insertRecentlyWatchedCatchupProgramme(catchupId, channel, catchupProgramme)
    }
}
