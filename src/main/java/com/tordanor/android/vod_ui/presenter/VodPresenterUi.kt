/*
 * Declares the calls the VOD screens make on their presenter: start loading in a given coroutine
 * scope, read and switch the global VodModel state, and register the single state listener. It
 * also runs and filters searches, whose results arrive through the linked live data.
 */
package com.tordanor.android.vod_ui.presenter

import androidx.lifecycle.MutableLiveData
import com.tordanor.android.VodModel
import com.tordanor.android.vod_core.Vod
import kotlinx.coroutines.CoroutineScope

interface VodPresenterUi {
    fun initMainData(viewModelScope: CoroutineScope)
    fun getVodModel(): VodModel
    fun moveToScreenState(state: VodModel.GlobalVodModelState)
    fun setGlobalViewStateListener(onChangeGlobalVodScreen: VodPresenterImpl.OnChangeGlobalVodScreen)
    fun setGlobalVodModelState(state: VodModel.GlobalVodModelState)
    fun linkSearchResultLivedata(): MutableLiveData<List<Vod>>
    fun doSearch(q: String)
    fun clearData()
    fun setIsMoviesResultNeedShow(needShow: Boolean)
    fun setIsTvShowNeedShow(needShow: Boolean)
    fun updateSearchResult()
    fun setIsInternalNavigation(value: Boolean)
}
