/*
 * Connects the VOD screens to VodUseCase: UI calls pass straight through to the use case, and the
 * use case reports back through this same object, which initMainData hands to it. Results come
 * back on three paths. Global state changes go to the one registered listener. Search results are
 * posted to a live data the UI links to. Errors go to the shared ErrorProcessing.
 */
package com.tordanor.android.vod_ui.presenter

import com.tordanor.android.VodModel
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_ui.ErrorProcessing
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_core.VodPresenter
import com.tordanor.android.vod_core.VodUseCase
import kotlinx.coroutines.CoroutineScope
import javax.inject.Inject

class VodPresenterImpl @Inject constructor(
        private var useCase: VodUseCase,
        private var errorProcessing: ErrorProcessing
) : VodPresenterUi, VodPresenter {
    /**
     * Only one listener is held, and setting another replaces it; state changes that arrive while
     * it is null are dropped.
     */
    private var onChangeGlobalVodScreen: OnChangeGlobalVodScreen? = null
    /**
     * Filled with postValue, so the use case may push results from any thread.
     */
    private val searchResultLivedata = SingleLiveData<List<Vod>>()

    override fun initMainData(viewModelScope: CoroutineScope) {
        useCase.initData(this, viewModelScope)
    }

    override fun getVodModel(): VodModel {
        return useCase.vodModel
    }

    override fun moveToScreenState(state: VodModel.GlobalVodModelState) {
        useCase.moveToScreenState(state)
    }

    override fun globalVodStateChanged(model: VodModel) {
        onChangeGlobalVodScreen?.also {
            it.onChangeGlobalVodScreen(model)
        }
    }

    override fun showErrorScreen(dataResult: DataResult<*>) {
        errorProcessing.errorDataForPost.postValue(dataResult)
    }

    override fun setGlobalViewStateListener(onChangeGlobalVodScreen: OnChangeGlobalVodScreen) {
        this.onChangeGlobalVodScreen = onChangeGlobalVodScreen
    }

    override fun setGlobalVodModelState(state: VodModel.GlobalVodModelState) {
        useCase.setScreenState(state)
    }

    override fun refreshSearchResult(items: List<Vod>) {
        searchResultLivedata.postValue(items)
    }

    override fun linkSearchResultLivedata(): SingleLiveData<List<Vod>> {
        return searchResultLivedata
    }

    override fun doSearch(q: String) {
        useCase.doSearch(q)
    }

    override fun clearData() {
        // Assigning value directly uses LiveData's main-thread setter, so clearData must run on
        // the main thread; observers receive null before the use case clears its own data.
        searchResultLivedata.value = null
        useCase.clearData()
    }

    override fun setIsMoviesResultNeedShow(needShow: Boolean) {
        useCase.setIsShowMoviesResult(needShow)
    }

    override fun setIsTvShowNeedShow(needShow: Boolean) {
        useCase.setIsShowTvShowsResult(needShow)
    }

    override fun updateSearchResult() {
        useCase.updateSearchResult()
    }

    override fun setIsInternalNavigation(value: Boolean) {
        useCase.setIsInternalNavigation(value)
    }

    interface OnChangeGlobalVodScreen {
        fun onChangeGlobalVodScreen(model: VodModel)
    }
}
