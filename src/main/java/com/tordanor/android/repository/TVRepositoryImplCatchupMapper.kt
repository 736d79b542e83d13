/*
 * Returns a channel item's catchup. It throws NullPointerException when catchupItem is null, so
 * run the catchup filter first.
 */
package com.tordanor.android.repository

import com.tordanor.android.base_core.domain.tv_core.ChannelItem
import com.tordanor.android.base_core.domain.tv_core.catchup.Catchup

object TVRepositoryImplCatchupMapper : (ChannelItem) -> Catchup {
    override fun invoke(item: ChannelItem): Catchup {
        return item.catchupItem!!.catchup
    }
}
