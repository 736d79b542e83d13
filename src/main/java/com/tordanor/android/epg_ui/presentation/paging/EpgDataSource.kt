/*
 * Supplies the Android paging library with positional EPG items for one fixed category. It hands
 * every load, together with the paging callback, to the presenter, which is left to fill the
 * callback.
 */
package com.tordanor.android.epg_ui.presentation.paging

import androidx.paging.PositionalDataSource

import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.epg_core.entity.EpgItem
import com.tordanor.android.epg_ui.presenter.epg.EpgPresenterImpl

class EpgDataSource(private val presenter: EpgPresenterImpl, private val category: TvCategory) : PositionalDataSource<EpgItem>() {
    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<EpgItem>) {
        val start = params.startPosition
        presenter.getEpgItemLoadRange(start, category, callback)
    }

    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<EpgItem>) {
        // The initial load always asks for position 0 and ignores the position requested in
        // params, so a new or refreshed list starts at the top.
        val requestedStartPosition = 0
        presenter.getEpgItemLoadInitial(requestedStartPosition, category, callback)
    }
}
