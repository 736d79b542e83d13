/*
 * Exposes the EPG screen's data and actions by forwarding each call to the injected
 * EpgPresenterImpl, and keeps no state of its own. The LiveData streams it hands out are the
 * presenter's objects, returned unchanged, so observers see exactly what the presenter emits.
 * These cover paged EPG items, categories, channels, the channel count for the current category
 * and record-refresh messages. initMainData passes viewModelScope, which ties any coroutines the
 * presenter starts in that scope to this view model's lifetime. Call order and any preconditions
 * are therefore those of the presenter.
 */
package com.tordanor.android.epg_ui.presentation.stb

import androidx.lifecycle.LiveData
import androidx.lifecycle.viewModelScope
import androidx.paging.PagedList

import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.base_ui.stb.base_controls.StbBaseViewModel
import com.tordanor.android.epg_core.EpgModel
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl
import com.tordanor.android.tv_core.TvModel

import javax.inject.Inject

class StbEpgViewModel @Inject constructor(private val epgPresenter: EpgPresenterImpl) : StbBaseViewModel() {

    fun linkEpgLiveData(): LiveData<PagedList<EpgItem>>? {
        return epgPresenter.linkEpgPagedLiveData()
    }

    fun linkEpgCategoryLiveData(): LiveData<List<TvCategory>> {
        return epgPresenter.linkEpgCategoryLiveData()
    }

    override fun setDefaultStrategy() {
        epgPresenter.setDefaultStrategy()
    }

    override fun setStubStrategy() {
        epgPresenter.setStubStrategy()
    }

    fun linkChannelLiveData(): LiveData<List<BaseChannel>> {
        return epgPresenter.linkChannelsLiveData()
    }

    fun getModel(): TvModel {
        return epgPresenter.getModel()
    }

    fun switchCategory(category: TvCategory) {
        epgPresenter.switchCategory(category)
    }

    fun addTvToBackStack(navigationItems: NavigationItems) {
        epgPresenter.addToTVBackStack(navigationItems)
    }

    fun setSelectedChannel(selectedChannel: BaseChannel) {
        epgPresenter.setSelectedChannel(selectedChannel)
    }

    /**
     * The argument order differs from the presenter's method, so channelId and programme are
     * swapped when they are forwarded.
     */
    fun sendCommandToAddRecord(channelId: Int, programme: BaseEpgProgramme) {
        epgPresenter.sendCommandToAddNpvrItem(programme, channelId)
    }

    fun getEpgModel(): EpgModel {
        return epgPresenter.getEpgModel()
    }

    fun linkChannelsInCategoryLivedata(): LiveData<Int> {
        return epgPresenter.linkChannelsInCategorySize()
    }

    fun setSelectedCategory(tvCategory: TvCategory) {
        epgPresenter.setSelectedCategory(tvCategory)
    }

    fun searchChannel(searchString: String?) {
        epgPresenter.searchRequest(searchString)
    }

    /**
     * viewModelScope is cancelled when this view model is cleared, so work the presenter launches
     * with it stops then.
     */
    fun initMainData() {
        epgPresenter.initData(viewModelScope)
    }

    fun linkEpgProgrammeRecordStateRefreshingLiveData(): LiveData<String> {
        return epgPresenter.linkRefresRecordLiveData()
    }

    fun clearTvData() {
        epgPresenter.clearTvData()
    }

    fun removeLastItemFromTvScreenStack() {
        epgPresenter.removeLastItemFromTvScreenStack()
    }

    fun clearTvScreensStack() {
        epgPresenter.clearTvScreensStack()
    }

    fun getPreviousGlobalLiveState(): NavigationItems? {
        return epgPresenter.getPreviousGlobalLiveState()
    }

    /**
     * Either lambda may be null, and both are passed to the presenter as they are. The first
     * receives an EpgItem and the second takes no arguments.
     */
    fun setBoundaryValues(onBoundaryCallbAck: ((EpgItem) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?) {
        epgPresenter.setBoundaryListener(onBoundaryCallbAck, onBoundaryZeroLambda)
    }

    fun invalidateDataSource() {
        epgPresenter.invalidateDataSource()
    }

    fun getCategories() {
        epgPresenter.getCategories()
    }

    fun isBackByEpgButton(): Boolean {
        return epgPresenter.isByBackToEpgButton()
    }
}
