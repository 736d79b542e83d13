/*
 * Gives mobile VOD fragments a lifecycle-aware entry point to VodPresenterUi. Every method
 * forwards straight to the injected presenter, so screen state, the global screen listener, search
 * filters and search results all live in the presenter. Fragments that share this ViewModel
 * therefore see one state.
 */
package com.tordanor.android.vod_ui.presentation.mobile

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.tordanor.android.VodModel
import com.tordanor.android.base_ui.mobile.base_controls.MobileBaseViewModel
import com.tordanor.android.vod_core.Vod
import com.tordanor.android.vod_ui.presenter.VodPresenterImpl
import com.tordanor.android.vod_ui.presenter.VodPresenterUi
import javax.inject.Inject

class MobileVodViewModel @Inject constructor(
    var presenterUi: VodPresenterUi
) : MobileBaseViewModel() {

    /**
     * Both strategy hooks required by MobileBaseViewModel are left empty here.
     */
    override fun setDefaultStrategy() {}

    override fun setStubStrategy() {}

    fun moveToScreenState(state: VodModel.GlobalVodModelState) {
        presenterUi.moveToScreenState(state)
    }

    fun getVodModel(): VodModel = presenterUi.getVodModel()

    fun setGlobalViewStateListener(onChangeGlobalVodScreen: VodPresenterImpl.OnChangeGlobalVodScreen) {
        presenterUi.setGlobalViewStateListener(onChangeGlobalVodScreen)
    }

    fun initMainData() {
        // Passing viewModelScope ties the presenter's loading coroutines to this ViewModel, so
        // they are cancelled when it is cleared.
        presenterUi.initMainData(viewModelScope)
    }

    fun linkSearchResultLiveData(): MutableLiveData<List<Vod>> {
        // Returns the presenter's own LiveData instance, so observers get every result the
        // presenter posts.
        return presenterUi.linkSearchResultLivedata()
    }

    fun setIsNeedShowMoviesResult(needShow: Boolean) {
        presenterUi.setIsMoviesResultNeedShow(needShow)
    }

    fun setIsNeedShowTvShowResult(needShow: Boolean) {
        presenterUi.setIsTvShowNeedShow(needShow)
    }

    fun updateSearchResult() {
        presenterUi.updateSearchResult()
    }

    fun doSearch(value: String) {
        presenterUi.doSearch(value)
    }

    fun clearData() {
        presenterUi.clearData()
    }

    fun setIsInternalNavigation(value: Boolean) {
        presenterUi.setIsInternalNavigation(value)
    }
}
