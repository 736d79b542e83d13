/*
 * A single shared factory that returns a new UdpDataSource on every call, so each load reads from
 * its own source.
 */
package com.tordanor.media_ui.players.exo

import com.google.android.exoplayer2.upstream.DataSource
import com.google.android.exoplayer2.upstream.UdpDataSource

internal object Exo2PlayerUdpDataSourceFactory : DataSource.Factory {

    override fun createDataSource(): UdpDataSource = UdpDataSource()

}
