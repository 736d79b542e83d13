/*
 * Provides a TvResultStrategy whose handlers all do nothing, so any result passed to it is
 * dropped.
 */
package com.tordanor.android.tv_core

import com.tordanor.android.base_core.domain.BaseNameEntity
import com.tordanor.android.base_core.domain.DataResult
import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup
import com.tordanor.android.base_core.domain.tv_core.library.LibraryContent
import com.tordanor.android.base_core.domain.tv_core.live.RewindTVUrlContainer
import com.tordanor.android.base_core.domain.tv_core.live.TVUrl

/**
 * Every override ignores its arguments, so URL, rewind, category, channel-page and main-screen
 * results have no effect while this strategy is in use.
 */
internal class StubStrategy : TvResultStrategy {

    override fun manageTvUrl(dataResult: DataResult<TVUrl>) {
    }

    override fun manageRewindTvUrl(dataResult: DataResult<RewindTVUrlContainer>) {
    }

    override fun manageTvCategoryResult(dataResult: DataResult<List<TvCategory>>) {
    }

    /**
     * The paging callback is never invoked here, so no page reaches the caller through it.
     */
    override fun manageEpgForChannelITemResult(dataResult: DataResult<List<ChannelItem>>?, pagingCallbackLambda: (List<ChannelItem>, Int, Int) -> Unit, dataResultCatchupList: DataResult<List<Catchup>>?, startPosition: Int, recordsResult: DataResult<LibraryContent>?, tvCategory: TvCategory) {
    }

    override fun manageLiveMainScreenResult(category: TvCategory, result: DataResult<List<BaseNameEntity>>) {
    }
}
