/*
 * Attaches EPG programmes to channel items, builds a library request for recordings in a time
 * window around now, and compares stored categories and channels with freshly fetched ones. The
 * comparison functions return id lists for insert, update and delete, and the channel filters then
 * pick the channels with those ids. formIdsListForUpdateChannels takes the delete and insert lists
 * so that an id lands in only one of them, which means those lists must be computed first. Most
 * functions read DataResult.data with !! and throw if it is null.
 */
package com.tordanor.android.repository

import com.tordanor.android.base_core.DateFormatUtils
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.LoadingState
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgramme
import com.tordanor.android.base_core.domain.tv_core.epg.BaseEpgProgrammeListWrapper
import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel
import com.tordanor.android.library_core.LibraryRequestModel
import com.tordanor.android.library_core.LibraryRequestOperator
import com.tordanor.android.library_core.createSortParamForLibraryFilterRequest
import com.tordanor.android.library_core.filters.LibraryDataFilter
import com.tordanor.android.library_core.filters.LibraryTimeFilter
import com.tordanor.android.repository.tv.TvChannelsDTO
import com.tordanor.android.tv_core.entity.TvChannelsWithUpdateTime
import java.util.concurrent.TimeUnit

/**
 * Mutates the given channel items in place. Each channel takes the programmes of the first wrapper
 * whose epgId matches its own, copied into new BaseEpgProgramme objects.
 */
internal fun setUpEpgProgramms(channels: List<ChannelItem>, programms: List<BaseEpgProgrammeListWrapper>) {
    channels.forEach { channelItem ->
        channelItem.programmeList = programms.firstOrNull { channelItem.channel.epgId == it.epgId }
            ?.programmeList?.map {
                BaseEpgProgramme(
                    it.stop,
                    it.start,
                    it.startMillis,
                    it.stopMillis,
                    it.description,
                    it.title,
                    it.recordStatus,
                )
            }

        // Both outcomes are stamped with the current time. No matching wrapper (null list) and an
        // empty list both give EMPTY, and only a non-empty list gives LOADED.
        channelItem.epgProgrammeState = channelItem.programmeList?.run {
            if (this.isEmpty()) LoadingState.EMPTY(System.currentTimeMillis())
            else LoadingState.LOADED(System.currentTimeMillis())
        } ?: kotlin.run { LoadingState.EMPTY(System.currentTimeMillis()) }
    }
}

/**
 * Every item starts in the LOADING state with its two other fields null, to be filled in later,
 * for example by setUpEpgProgramms.
 */
internal fun mapBaseChannelToChannelItem(channels: List<BaseChannel>): List<ChannelItem> {
    return channels.map {
        ChannelItem(
            LoadingState.LOADING,
            null,
            it,
            null
        )
    }
}

/**
 * rangeBefore and rangeAfter are millisecond offsets from now, and each becomes a bound in
 * seconds. For example, rangeBefore 3_600_000 gives a GTE bound of now minus one hour. A null
 * offset leaves that bound out.
 */
internal fun createRequestModelForRecords(
    channelIds: List<Int>,
    rangeBefore: Long?,
    rangeAfter: Long?,
): LibraryRequestModel {
    val filters = LibraryDataFilter(
        channelIds,
        rangeBefore?.run {
            LibraryTimeFilter(
                TimeUnit.MILLISECONDS.toSeconds(DateFormatUtils.currentTimeMillis - this),
                LibraryRequestOperator.GTE.paramValue
            )
        },
        rangeAfter?.run {
            LibraryTimeFilter(
                TimeUnit.MILLISECONDS.toSeconds(DateFormatUtils.currentTimeMillis + this),
                LibraryRequestOperator.LTE.paramValue
            )
        },
        null,
        null,
        null,
        null,
        null,
    )

    val requestModel = LibraryRequestModel(
        0,
        100,
        createSortParamForLibraryFilterRequest(null, null),
        filters,
    )

    return requestModel
}

/**
 * Keeps only the channel–category links whose categoryId matches a category in categoryList, in
 * their original order. Links to unknown categories are dropped.
 */
internal fun formChannelsAndCategoryIdsDTOToDb(categoryList: List<TvCategory>, channelsIdsAndCategoryIdsDtoList: List<TvChannelsDTO.ChannelAndCategoryIdsDTO>): List<TvChannelsDTO.ChannelAndCategoryIdsDTO> {
    return channelsIdsAndCategoryIdsDtoList.filter { channelAndCategoryIdsDTO ->
        categoryList.any { category -> channelAndCategoryIdsDTO.categoryId == category.id }
    }
}

/**
 * Example: old ids {1,2} and fetched ids {2,3} give [3] here, [1] for delete, and [2] for update
 * only if the two category 2 objects are not equal.
 */
internal fun formIdsListForInsertCategories(categoryResult: DataResult<List<TvCategory>>, oldCategories: List<TvCategory>): List<Int> {
    val result = mutableListOf<Int>()
    categoryResult.data!!.forEach { tvCategory ->
        if (!oldCategories.any { tvCategory.id == it.id }) {
            result.add(tvCategory.id)
        }
    }
    return result
}

internal fun formIdsListForUpdateCategories(
    categoryResult: DataResult<List<TvCategory>>,
    oldCategories: List<TvCategory>,
): List<Int> {
    val result = mutableListOf<Int>()
    oldCategories.forEach { tvCategory ->
        val newCat = categoryResult.data!!.firstOrNull { it.id == tvCategory.id }
        // A change is detected through TvCategory equality. Ids that exist only on one side are
        // never reported as updates.
        if (newCat != null && newCat != tvCategory) {
            result.add(newCat.id)
        }
    }
    return result
}

internal fun formIdsListForDeleteCategories(
    categoryResult: DataResult<List<TvCategory>>,
    oldCategories: List<TvCategory>,
): List<Int> {
    val idsForDelete = mutableListOf<Int>()
    oldCategories.forEach { tvCategory ->
        if (!categoryResult.data!!.any { it.id == tvCategory.id }) {
            idsForDelete.add(tvCategory.id)
        }
    }
    return idsForDelete
}

/**
 * This is the same filter as formChannelsListForInsert: keep the channels whose id is in the list,
 * in newChannelsList order.
 */
internal fun formChannelsListForUpdate(newChannelsList: List<BaseChannel>, needUpdateList: List<Int>): List<BaseChannel> {
    return newChannelsList.filter { baseChannel ->
        needUpdateList.any { id -> baseChannel.id == id }
    }
}

internal fun formChannelsListForInsert(newChannelsList: List<BaseChannel>, needToInserList: List<Int>): List<BaseChannel> {
    return newChannelsList.filter { baseChannel ->
        needToInserList.any { id -> baseChannel.id == id }
    }
}

/**
 * Ids present in the update-time info but absent from the stored channels. If such an entry has a
 * null id, it.id!! throws.
 */
internal fun formChannelsIdsListForInsert(oldChannelsList: List<BaseChannel>, channelsUpdateTimeInfoResult: DataResult<List<TvChannelsWithUpdateTime>>): List<Int> {
    val result = mutableListOf<Int>()
    channelsUpdateTimeInfoResult.data!!.forEach {
        if (!oldChannelsList.any { channel -> it.id == channel.id }) {
            result.add(it.id!!)
        }
    }
    return result
}

internal fun formIdsListForUpdateChannels(
    channelsUpdateTimeInfoResult: DataResult<List<TvChannelsWithUpdateTime>>,
    tvContentLastUpdateTime: Long,
    channelsIdsForDelete: List<Int>,
    channelsIdsForInsert: List<Int>,
): List<Int> {
    val result = mutableListOf<Int>()

    // Unlike the other functions, null data yields an empty list here. A channel counts as changed
    // only when updated is strictly later: with a last update time of 1000, an updated value of
    // 1000 is skipped and 1001 is taken, unless that id is already set for insert or delete.
    channelsUpdateTimeInfoResult.data?.forEach {
        if (tvContentLastUpdateTime < it.updated) {
            if ((it.id !in channelsIdsForDelete) && (it.id !in channelsIdsForInsert)) {
                result.add(it.id!!)
            }
        }
    }

    return result
}

/**
 * A stored channel is deleted when its id is missing from the update-time info. An empty info list
 * therefore deletes every stored channel.
 */
internal fun formIdsListForDeleteChannels(
    oldChannelsList: List<BaseChannel>,
    updateInfoForChannels: List<TvChannelsWithUpdateTime>,
): List<Int> {
    val result = mutableListOf<Int>()
    oldChannelsList.forEach { nextChannel ->
        if (!updateInfoForChannels.any { it.id == nextChannel.id }) {
            result.add(nextChannel.id)
        }
    }
    return result
}
