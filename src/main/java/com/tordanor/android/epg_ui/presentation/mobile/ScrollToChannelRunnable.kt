/*
 * A Runnable that scrolls the fragment's channel list to a fixed position. When channelsRecycle is
 * null, the safe call makes run do nothing.
 */
package com.tordanor.android.epg_ui.presentation.mobile

import com.tordanor.android.epg_ui.presentation.mobile.channels.MobileEpgChannelsAdapter

import kotlin.jvm.internal.Ref

internal class ScrollToChannelRunnable(
    private val channelPosition: Int,
    private val adapter: MobileEpgChannelsAdapter,
    private val fragment: MobileEpgFragment,
    private val needSelectEpgItem: Ref.ObjectRef<*>
) : Runnable {
    override fun run() {
        fragment.channelsRecycle?.scrollToPosition(channelPosition)
    }
}
