/*
 * Keeps only channel items whose catchupItem is set, so the catchup mapper cannot hit null.
 */
package com.tordanor.android.repository

import com.tordanor.android.base_core.domain.tv_core.ChannelItem

object TVRepositoryImplCatchupFilter : (ChannelItem) -> Boolean {
    override fun invoke(item: ChannelItem): Boolean {
        return item.catchupItem != null
    }
}
