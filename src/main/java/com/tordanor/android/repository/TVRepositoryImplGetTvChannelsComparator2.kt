/*
 * Compares two ChannelItem elements by channel number, lower first; the unchecked casts reject
 * other types.
 */
package com.tordanor.android.repository

import com.tordanor.android.base_core.domain.tv_core.ChannelItem

class TVRepositoryImplGetTvChannelsComparator2<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as ChannelItem).channel.channelNumber, (b as ChannelItem).channel.channelNumber)
}
