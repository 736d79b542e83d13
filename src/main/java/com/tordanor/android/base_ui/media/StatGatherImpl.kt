/*
 * Gathers playback statistics: every stretch of actual playing (from a start or resume to the
 * next pause, stop or end) becomes one Stat with the media id, its statistics type and the start
 * and stop times. When the media stops or ends, and sending is started, the stats gathered so far
 * are sent through the StatisticHandler under a new request id; the handler answers through
 * responseCallback, and stats whose sending failed wait for the next send. Stats not yet confirmed
 * are kept in the handler's storage, so a later session sends what an earlier one left.
 */
package com.tordanor.android.base_ui.media

import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.Stat
import com.tordanor.android.base_core.domain.media.StatisticGather
import java.util.UUID

class StatGatherImpl(private val statisticHandler: StatisticHandler) : StatisticGather {

    interface StatisticHandler {
        fun saveStatistic(stats: List<Stat>)
        fun getOldSessionData(): Collection<Stat>
        fun clearOldSessionDataStorage()
        fun sendStatistic(collection: Collection<Stat>, headerRequestId: String)
    }

    interface ResponseCallback {
        fun success(headerRequestId: String)
        fun failure(headerRequestId: String)
    }

    private val lock = Any()
    private val pendingStats = mutableListOf<Stat>()
    private val sentStats = HashMap<String, List<Stat>>()
    private var isSending = false
    private var oldSessionDataLoaded = false

    private var mediaId: Int? = null
    private var mediaType: MediaStatisticsType? = null
    private var playingSince: Long? = null

    val responseCallback = object : ResponseCallback {
        override fun success(headerRequestId: String) {
            synchronized(lock) {
                sentStats.remove(headerRequestId)
                storeUnconfirmed()
            }
        }

        override fun failure(headerRequestId: String) {
            synchronized(lock) {
                sentStats.remove(headerRequestId)?.let { pendingStats.addAll(0, it) }
                storeUnconfirmed()
            }
        }
    }

    /**
     * Stats left by an earlier session join the ones to send; nothing is sent until the next
     * media stops or ends.
     */
    override fun startStatSending() {
        synchronized(lock) {
            isSending = true
            if (!oldSessionDataLoaded) {
                oldSessionDataLoaded = true
                pendingStats.addAll(0, statisticHandler.getOldSessionData())
            }
        }
    }

    override fun stopStatSending() {
        synchronized(lock) { isSending = false }
    }

    override fun onGetUrl(mediaId: Int, mediaType: MediaStatisticsType) {
        synchronized(lock) {
            closePlayingStretch()
            this.mediaId = mediaId
            this.mediaType = mediaType
        }
    }

    override fun onMediaPlayUrl() = onMediaStart()

    override fun onMediaStart() {
        synchronized(lock) {
            if (mediaId != null && playingSince == null) playingSince = System.currentTimeMillis()
        }
    }

    override fun onMediaPause() {
        synchronized(lock) {
            closePlayingStretch()
            storeUnconfirmed()
        }
    }

    override fun onMediaStop() = finishMedia()

    override fun onEnded() = finishMedia()

    private fun closePlayingStretch() {
        val since = playingSince ?: return
        val id = mediaId ?: return
        val type = mediaType ?: return
        pendingStats.add(Stat(id, type, since, System.currentTimeMillis()))
        playingSince = null
    }

    private fun finishMedia() {
        var toSend: List<Stat> = emptyList()
        val requestId = UUID.randomUUID().toString()
        synchronized(lock) {
            closePlayingStretch()
            mediaId = null
            mediaType = null
            if (isSending && pendingStats.isNotEmpty()) {
                toSend = pendingStats.toList()
                pendingStats.clear()
                sentStats[requestId] = toSend
            }
            storeUnconfirmed()
        }
        if (toSend.isNotEmpty()) statisticHandler.sendStatistic(toSend, requestId)
    }

    private fun storeUnconfirmed() {
        // Until the earlier session's stats are loaded, writing would overwrite them.
        if (!oldSessionDataLoaded) return
        val unconfirmed = pendingStats + sentStats.values.flatten()
        if (unconfirmed.isEmpty()) statisticHandler.clearOldSessionDataStorage()
        else statisticHandler.saveStatistic(unconfirmed)
    }
}
