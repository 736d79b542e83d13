/*
 * Exposes the mobile EPG screen's operations to the UI by forwarding every call to one injected
 * EpgPresenterImpl, which holds the actual state and logic. The view model keeps no data of its
 * own. Its only added role is supplying its own coroutine scope when data loading starts, so that
 * work follows the view model's lifecycle. The LiveData getters hand back the presenter's streams
 * for channels, categories and paged EPG items, which the screen observes.
 */
package com.tordanor.android.epg_ui.presentation.mobile

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.epg_core.EpgModel
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl
import com.tordanor.android.tv_core.TvModel
import javax.inject.Inject

class MobileEpgViewModel @Inject constructor(private val epgPresenter: EpgPresenterImpl) : MobileBaseViewModel() {
    override fun setDefaultStrategy() {
        epgPresenter.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        epgPresenter.setStubStrategy()
    }

    fun switchCategory(category: TvCategory) {
        epgPresenter.switchCategory(category)
    }

    /**
     * The presenter takes its arguments in the reverse order (programme first, then channel id),
     * so keep this swap if either signature changes.
     */
    fun sendCommandToAddRecord(channelId: Int, programme: BaseEpgProgramme) {
        epgPresenter.sendCommandToAddNpvrItem(programme, channelId)
    }

    /**
     * Passes viewModelScope, so coroutines the presenter starts for loading are cancelled when
     * this view model is cleared.
     */
    fun initMainData() {
        epgPresenter.initData(viewModelScope)
    }

    fun invalidateDataSource() {
        epgPresenter.invalidateDataSource()
    }

    fun getCategories() {
        epgPresenter.getCategories()
    }

    fun getEpgModel() = epgPresenter.getEpgModel()

    fun searchChannel(searchString: String?) {
        epgPresenter.searchRequest(searchString)
    }

    fun getModel(): TvModel {
        return epgPresenter.getModel()
    }
    val model: TvModel @JvmName("modelProperty") get() = getModel()

    /**
     * Returns whatever the presenter exposes for the size of the channel list in the current
     * category.
     */
    fun linkChannelsInCategoryLivedata() = epgPresenter.linkChannelsInCategorySize()

    fun setSelectedCategory(tvCategory: TvCategory) {
        epgPresenter.setSelectedCategory(tvCategory)
    }

    /**
     * Paged EPG items. The boundary callbacks set in setBoundaryValues are handed to the same
     * presenter that serves this list.
     */
    fun linkEpgLiveData(): LiveData<PagedList<EpgItem>>? {
        return epgPresenter.linkEpgPagedLiveData()
    }

    fun linkChannelLiveData(): LiveData<List<BaseChannel>> {
        return epgPresenter.linkChannelsLiveData()
    }

    fun linkEpgCategoryLiveData(): LiveData<List<TvCategory>> {
        return epgPresenter.linkEpgCategoryLiveData()
    }

    fun clearTvData() {
        return epgPresenter.clearTvData()
    }

    fun setUiState(uiState: EpgModel.UI_STATE) {
        epgPresenter.setUiState(uiState)
    }

    fun setSelectedEpgItem(epgItem: EpgItem?) {
        epgPresenter.setSelectedEpgItem(epgItem)
    }

    fun setSelectedDate(date: Long?) {
        epgPresenter.setSelectedDate(date)
    }

    /**
     * Both callbacks may be null. The first receives an EpgItem and the second takes no argument,
     * and both are passed through unchanged.
     */
    fun setBoundaryValues(onBoundaryCallbAck: ((EpgItem) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        epgPresenter.setBoundaryListener(onBoundaryCallbAck, onBoundaryZeroLambda)
    }

    fun setSelectedTVChannel(tvChannel: BaseChannel) {
        epgPresenter.setSelectedChannel(tvChannel)
    }

    fun clearUITvData() {
        epgPresenter.clearUITvData()
    }
}
