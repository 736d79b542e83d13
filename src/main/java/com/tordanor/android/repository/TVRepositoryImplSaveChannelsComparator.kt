/*
 * Orders ChannelItem elements by ascending channel number; passing any other element type fails
 * the cast.
 */
package com.tordanor.android.repository

import com.tordanor.android.base_core.domain.tv_core.ChannelItem

class TVRepositoryImplSaveChannelsComparator<T> : Comparator<T> {
    override fun compare(a: T, b: T): Int = compareValues((a as ChannelItem).channel.channelNumber, (b as ChannelItem).channel.channelNumber)
}
