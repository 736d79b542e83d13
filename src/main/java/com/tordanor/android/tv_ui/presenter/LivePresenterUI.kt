/*
 * Declares the contract between the live TV screens and their presenter. Screens read state
 * through the link and get methods, which hand back LiveData, SingleLiveData and paged lists. They
 * drive the presenter through the set, goto, select and clear calls. Paging goes through the
 * presenter itself, because the load methods take PositionalDataSource callbacks together with a
 * category and optional search text. getTvModel exposes the underlying TvModel directly.
 */
package com.tordanor.android.tv_ui.presenter

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.paging.PagedList
import androidx.paging.PositionalDataSource

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.MediaUrl
import com.tordanor.android.base_core.domain.NavigationItems
import com.tordanor.android.base_core.domain.media.MediaDataCondition
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.catchup.CatchupProgramme
import com.tordanor.android.base_core.domain.tv_core.catchup.SmartCatchUpProgrammeItem
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_ui.SingleLiveData
import com.tordanor.android.tv_core.TvModel

import kotlinx.coroutines.CoroutineScope

interface LivePresenterUI {
    /**
     * The scope comes from the caller, for example a view model's viewModelScope.
     */
    fun initData(viewModelScope: CoroutineScope)
    fun linkChannelItemsPagingList(): LiveData<PagedList<ChannelItem>>?
    fun linkTvCategoryLiveData(): LiveData<List<TvCategory>?>
    fun linkTotalItemsInCategoryLiveData(): LiveData<Int?>
    /**
     * Unlike most link methods, this one returns MutableLiveData, so callers can set it directly.
     * The pair holds an Int alongside a mutable map from Int keys to lists of BaseNameEntity, and
     * clearMainContentLiveData is its reset counterpart.
     */
    fun linkLiveMainScreenContentLiveData(): MutableLiveData<Pair<Int, MutableMap<Int, List<BaseNameEntity>>>?>
    fun clearMainContentLiveData()
    fun linkSingleChannelLiveData(): SingleLiveData<Pair<TvCategory?, ChannelItem>?>
    fun clearSingleChannelLiveData()
    fun linkProgrammeLiveData(): LiveData<List<SmartCatchUpProgrammeItem>?>
    fun linkUpdaterLiveData(): SingleLiveData<Unit>
    fun linkTvChannelsLiveData(): LiveData<List<ChannelItem>?>
    fun linkRecentlyWatched(): LiveData<List<ChannelItem>?>
    fun linkMostWatchedLiveData(): LiveData<List<ChannelItem>?>
    /**
     * Also returned as MutableLiveData, in contrast to the paged search list that
     * linkSearchPagingLiveData returns.
     */
    fun linkSearchChannelsLiveData(): MutableLiveData<List<ChannelItem>?>
    fun linkSearchPagingLiveData(): LiveData<PagedList<ChannelItem>>?
    fun clearChannelsData(isSearch: Boolean)
    /**
     * The listener type is nested in LivePresenterImpl, so this interface depends on that
     * implementation class.
     */
    fun setGlobalViewStateListener(onChangeGlobalLiveScreen: LivePresenterImpl.OnChangeGlobalTvScreen)
    fun setPreviousSelectedChannel(channelItem: ChannelItem?)
    fun removeLastStateItemFromStack()
    fun clearLiveStack()
    fun clearSelectedChannel()
    fun disableRewindStream()
    /**
     * Takes two callbacks, one given a ChannelItem and one taking no argument;
     * setSearchBoundaryValues takes the same pair for the search list.
     */
    fun setBoundaryValues(onBoundaryLambda: ((ChannelItem) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?)
    fun setSearchBoundaryValues(onBoundaryLambda: ((ChannelItem) -> Unit)?, onBoundaryZeroLambda: (() -> Unit)?)
    fun invalidateDataSource()
    fun invalidateSearchDataSource()
    fun getCurrentMediaCondition(): MediaDataCondition
    fun getTVUrlLiveData(): LiveData<MediaUrl?>
    fun setTvGlobalState(state: TvModel.GlobalTvModelState)
    fun setSelectedCategory(tvCategory: TvCategory)
    fun getCategoryList()
    fun setDefaultStrategy()
    fun setStubStrategy()
    fun setCatchupGlobalState()
    fun getTvModel(): TvModel
    /**
     * The PositionalDataSource callback lets a paging data source forward its initial load here
     * with the category. searchString defaults to null, and getChannelItemLoadRange follows the
     * same pattern for later ranges.
     */
    fun getChannelItemLoadInitial(startPosition: Int, callback: PositionalDataSource.LoadInitialCallback<ChannelItem>, category: TvCategory, searchString: String? = null)
    fun getChannelItemLoadRange(startPosition: Int, callback: PositionalDataSource.LoadRangeCallback<ChannelItem>, category: TvCategory, searchString: String? = null)
    /**
     * getChannelByPosition and getChannelItemPosition map between a list position and a
     * ChannelItem in opposite directions.
     */
    fun getChannelByPosition(position: Int): ChannelItem?
    fun getChannelItemPosition(channelItem: ChannelItem?): Int
    fun getCategorySize(category: TvCategory): Int
    fun getLastIndexForCurrentCategory(): Int
    fun addPreviousGlobalLiveState(state: NavigationItems)
    fun getLiveMainScreenContent(isNeedSeeAll: Boolean, startPosition: Int)
    fun getLiveMediaCondition(): MediaDataCondition
    fun getSmartCatchUps()
    fun loadTVChannelUrl()
    fun getUrlForMainScreen(channelItem: ChannelItem)
    fun setPosition(position: Int)
    /**
     * category is nullable, and isInvalidateNeeded defaults to true, so a call that passes only a
     * category takes the true path.
     */
    fun switchCategory(category: TvCategory, isInvalidateNeeded: Boolean = true)
    fun isByBackToEpgButton(): Boolean
    fun setByBackToEpgButton(byBackToEpgButton: Boolean)
    fun setSelectedChannel(channelItem: ChannelItem)
    fun resetCategoryToDefault()
    fun setWatchedData()
    fun refreshChannelByNumber(number: Int, isNeedDoOnlyInSelectedCategory: Boolean)
    fun saveLatestChannelId(id: Int)
    fun setStartPlaying()
    fun getRecentlyChannel()
    fun searchChannel(searchString: String?)
    /**
     * searchChannel and doSearch both accept nullable search text, and doSearch's
     * isNeedDoInvalidate defaults to true.
     */
    fun doSearch(searchString: String?, isNeedDoInvalidate: Boolean = true)
    fun gotoTvList()
    fun gotoTvPlay(channelItem: ChannelItem)
    fun gotoTvMainScreen()
    fun gotoTvPlayRecently(channelItem: ChannelItem)
    fun gotoTvSearch()
    fun gotoTvPlayMostWatched(channelItem: ChannelItem)
    fun selectOnlineMode()
    fun selectRewindMode()
    fun selectSmartCatchUpMode()
    fun refreshDashBoardContent()
    fun clearAll()
    /**
     * Takes the catch-up, a date as a Long and the chosen programme in one call.
     */
    fun setSelectedCatchUpProgramme(catchup: Catchup, date: Long, catchupProgramme: CatchupProgramme)
    fun rewindTo(rewindDestination: Long)
    fun sendCommandToAddNpvrItem(programme: BaseEpgProgramme, channelId: Int)
}
