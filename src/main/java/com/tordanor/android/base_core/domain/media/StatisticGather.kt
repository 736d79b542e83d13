/*
 * Collects playback statistics from the player's events and sends them to the server while
 * sending is started.
 */
package com.tordanor.android.base_core.domain.media

interface StatisticGather {
    fun startStatSending()
    fun stopStatSending()
    fun onGetUrl(mediaId: Int, mediaType: MediaStatisticsType)
    fun onMediaPlayUrl()
    fun onMediaStart()
    fun onMediaPause()
    fun onMediaStop()
    fun onEnded()
}
