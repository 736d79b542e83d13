/*
 * Supplies channel items page by page to the Paging library, for one category and optional search
 * text. It keeps no data of its own: every load is passed to the live presenter, which is expected
 * to fill the callback.
 */
package com.tordanor.android.tv_ui.presentation.stb.tv_list.paging

import androidx.paging.PositionalDataSource

import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.TvCategory
import com.tordanor.android.tv_ui.presenter.LivePresenterImpl

class TvDataSource(private val presenter: LivePresenterImpl,
                   private val category: TvCategory,
                   private val searchString: String?
) : PositionalDataSource<ChannelItem>() {

    override fun loadRange(params: LoadRangeParams, callback: LoadRangeCallback<ChannelItem>) {
        // Only the start position is passed on; the presenter decides how many items to deliver.
        presenter.getChannelItemLoadRange(params.startPosition, callback, category, searchString)
    }

    override fun loadInitial(params: LoadInitialParams, callback: LoadInitialCallback<ChannelItem>) {
        // The first page always starts at position 0, whatever the requested start position is.
        presenter.getChannelItemLoadInitial(0, callback, category, searchString)
    }

}
