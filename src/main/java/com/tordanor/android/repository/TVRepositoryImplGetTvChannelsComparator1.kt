/*
 * Sorts ChannelItem elements by ascending channel number; any other element type throws
 * ClassCastException.
 */
package com.tordanor.android.repository

import com.tordanor.android.base_core.domain.tv_core.ChannelItem

class TVRepositoryImplGetTvChannelsComparator1<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as ChannelItem).channel.channelNumber, (b as ChannelItem).channel.channelNumber)
}
