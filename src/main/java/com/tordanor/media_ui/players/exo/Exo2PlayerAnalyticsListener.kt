/*
 * Writes ExoPlayer analytics events to SPlog debug output, one override per event, each logging a
 * header line with the event name and then lines with selected fields from its arguments. The
 * class keeps no fields and never changes playback, so it only affects what appears in the debug
 * log. The player calls these methods as events happen once the listener is registered. Events not
 * overridden here fall back to the interface's default empty methods and log nothing.
 */
package com.tordanor.media_ui.players.exo

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Format
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.analytics.AnalyticsListener
import com.google.android.exoplayer2.audio.AudioAttributes
import com.google.android.exoplayer2.decoder.DecoderCounters
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.LoadEventInfo
import com.google.android.exoplayer2.source.MediaLoadData
import com.tordanor.android.base_core.qa.SPlog

import java.io.IOException

/**
 * Every override only logs and returns Unit, so adding, removing or reordering overrides changes
 * debug output and nothing else.
 */
class Exo2PlayerAnalyticsListener : AnalyticsListener {
    override fun onLoadCompleted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        // onLoadStarted, onLoadCompleted and onLoadCanceled use the same layout, so one load can
        // be followed through its life by matching loadTaskId across entries.
        SPlog.d("Exo2PlayerLog ", "onLoadCompleted")
        // mediaPeriodId is nullable on EventTime, and string concatenation prints "null" for it
        // rather than throwing.
        SPlog.d("Exo2PlayerLog mediaLoadData", "\n windowIndex " + eventTime.windowIndex + "\n mediaPeriodId " + eventTime.mediaPeriodId + " ")
        // dataSpec.customData is a nullable object, so entries without custom data show "null".
        SPlog.d("Exo2PlayerLog loadEventInfo", "\n loadTaskId " + loadEventInfo.loadTaskId + "\n dataSpec.customData " + loadEventInfo.dataSpec.customData + " \n uri " + loadEventInfo.uri)
        // trackFormat is null for loads not tied to one track, such as a manifest; the safe calls
        // then print "null" for all three fields instead of throwing.
        SPlog.d("Exo2PlayerLog mediaLoadData", "\n codecs " + mediaLoadData.trackFormat?.codecs + "\n sampleMimeType "+ mediaLoadData.trackFormat?.sampleMimeType + " " + "\n containerMimeType "+ mediaLoadData.trackFormat?.containerMimeType)
    }

    override fun onPlayerError(eventTime: AnalyticsListener.EventTime, error: ExoPlaybackException) {
        SPlog.d("Exo2PlayerLog ", "onPlayerError")
        // These getters throw unless the error has the matching type
        val outOfMemoryError = error.cause as? OutOfMemoryError
        val rendererMessage = if (error.type == ExoPlaybackException.TYPE_RENDERER) error.rendererException.message else null
        // For other error types, such as source errors, both values stay null and print as "null",
        // so the cause of those errors is not in this entry.
        SPlog.d("Exo2PlayerLog error", "\n outOfMemoryError " + outOfMemoryError + "\n rendererException.message " + rendererMessage + " ")

    }

    override fun onPlaybackSuppressionReasonChanged(
        eventTime: AnalyticsListener.EventTime,
        playbackSuppressionReason: Int
    ) {
        SPlog.d("Exo2PlayerLog ", "onPlaybackSuppressionReasonChanged")
        // The reason is logged as its raw Int; 0 is Player.PLAYBACK_SUPPRESSION_REASON_NONE,
        // meaning playback is no longer suppressed.
        SPlog.d("Exo2PlayerLog playbackSuppressionReason", "\n playbackSuppressionReason " + playbackSuppressionReason)
    }

    override fun onDrmKeysRestored(eventTime: AnalyticsListener.EventTime) {
        SPlog.d("Exo2PlayerLog ", "onDrmKeysRestored")
        // The EventTime object is concatenated directly, so the output is whatever its toString
        // returns.
        SPlog.d("Exo2PlayerLog eventTime", "\n eventTime " + eventTime)
    }

    override fun onDecoderDisabled(
        eventTime: AnalyticsListener.EventTime,
        trackType: Int,
        decoderCounters: DecoderCounters
    ) {
        SPlog.d("Exo2PlayerLog ", "onDecoderDisabled")
        // trackType is a raw C.TRACK_TYPE_* constant; decoderCounters is received but not read.
        SPlog.d("Exo2PlayerLog trackType", "\n trackType " + trackType)
    }

    override fun onDecoderInputFormatChanged(
        eventTime: AnalyticsListener.EventTime,
        trackType: Int,
        format: Format
    ) {
        SPlog.d("Exo2PlayerLog ", "onDecoderInputFormatChanged")
        // Only the track type is logged; the new format itself is not printed.
        SPlog.d("Exo2PlayerLog trackType", "\n trackType " + trackType)
    }

    override fun onVideoInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format) {
        SPlog.d("Exo2PlayerLog ", "onVideoInputFormatChanged")
        // label is nullable, so unlabeled video tracks show "null".
        SPlog.d("Exo2PlayerLog format", "\n label " + format.label)
    }

    override fun onSurfaceSizeChanged(eventTime: AnalyticsListener.EventTime, width: Int, height: Int) {
        SPlog.d("Exo2PlayerLog ", "onSurfaceSizeChanged")
        // Width and height are logged exactly as received.
        SPlog.d("Exo2PlayerLog format", "\n width " + width + " \n height " + height + " ")
    }

    override fun onUpstreamDiscarded(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
        SPlog.d("Exo2PlayerLog ", "onUpstreamDiscarded")
        // Both trackFormat and trackSelectionData may be null; each one prints "null" on its own
        // without stopping the entry.
        SPlog.d("Exo2PlayerLog trackFormat", "\n label " + mediaLoadData.trackFormat?.label + " " + "\n trackSelectionData "+ mediaLoadData.trackSelectionData + " ",)
    }

    override fun onAudioDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializationDurationMs: Long
    ) {
        SPlog.d("Exo2PlayerLog ", "onAudioDecoderInitialized")
        // This audio-only callback carries the same data as onDecoderInitialized but has no track
        // type.
        SPlog.d("Exo2PlayerLog decoderName" , "\n decoderName " + decoderName + " ")
        SPlog.d("Exo2PlayerLog initializationDurationMs" , "\n decoderName " + initializationDurationMs + " ")
    }

    override fun onLoadCanceled(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        SPlog.d("Exo2PlayerLog ", "onLoadCanceled")
        // Same layout as onLoadCompleted, so a load that ends early can be matched to its
        // onLoadStarted entry by loadTaskId.
        SPlog.d("Exo2PlayerLog mediaLoadData", "\n windowIndex " + eventTime.windowIndex + "\n mediaPeriodId " + eventTime.mediaPeriodId + " ")
        SPlog.d("Exo2PlayerLog loadEventInfo", "\n loadTaskId " + loadEventInfo.loadTaskId + "\n dataSpec.customData " + loadEventInfo.dataSpec.customData + " \n uri " + loadEventInfo.uri)
        SPlog.d("Exo2PlayerLog mediaLoadData", "\n codecs " + mediaLoadData.trackFormat?.codecs + "\n sampleMimeType "+ mediaLoadData.trackFormat?.sampleMimeType + " " + "\n containerMimeType "+ mediaLoadData.trackFormat?.containerMimeType)
    }

    override fun onDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        trackType: Int,
        decoderName: String,
        initializationDurationMs: Long
    ) {
        SPlog.d("Exo2PlayerLog ", "onDecoderInitialized")
        // The track type tells audio, video and text decoders apart in this general callback.
        SPlog.d("Exo2PlayerLog trackType", "\n trackType " + trackType)
        SPlog.d("Exo2PlayerLog decoderName", "\n decoderName " + decoderName)
        SPlog.d("Exo2PlayerLog initializationDurationMs", "\n initializationDurationMs " + initializationDurationMs)
    }

    override fun onDroppedVideoFrames(eventTime: AnalyticsListener.EventTime, droppedFrames: Int, elapsedMs: Long) {
        SPlog.d("Exo2PlayerLog ", "onDroppedVideoFrames")
        // The rate comes from dividing the two values, for example 12 dropped frames over 2000 ms
        // is 6 frames per second.
        SPlog.d("Exo2PlayerLog droppedFrames", "\n droppedFrames " + droppedFrames)
        SPlog.d("Exo2PlayerLog elapsedMs", "\n elapsedMs " + elapsedMs)
    }

    override fun onAudioUnderrun(
        eventTime: AnalyticsListener.EventTime,
        bufferSize: Int,
        bufferSizeMs: Long,
        elapsedSinceLastFeedMs: Long
    ) {
        SPlog.d("Exo2PlayerLog ", "onAudioUnderrun")
        // bufferSize is in bytes and bufferSizeMs is the same buffer in playback time, so both
        // describe the audio buffer that ran empty.
        SPlog.d("Exo2PlayerLog bufferSize", "\n bufferSize " + bufferSize)
        SPlog.d("Exo2PlayerLog bufferSizeMs", "\n bufferSizeMs " + bufferSizeMs)
        // A large value here means the audio sink went that long without new data before the
        // underrun.
        SPlog.d("Exo2PlayerLog elapsedSinceLastFeedMs" , "\n elapsedSinceLastFeedMs " + elapsedSinceLastFeedMs)
    }

    override fun onMediaItemTransition(
        eventTime: AnalyticsListener.EventTime,
        mediaItem: MediaItem?,
        reason: Int
    ) {
        SPlog.d("Exo2PlayerLog ", "onMediaItemTransition")
        // mediaItem is null when the timeline becomes empty; the safe calls then print "null", and
        // the title is null too when no metadata was set.
        SPlog.d("Exo2PlayerLog mediaItem", "\n mediaMetadata.title " + mediaItem?.mediaMetadata?.title )
        // reason is a raw Player.MEDIA_ITEM_TRANSITION_REASON_* constant, such as auto advance,
        // seek or repeat.
        SPlog.d("Exo2PlayerLog reason", "\n reason " + reason)
    }

    override fun onDrmKeysRemoved(eventTime: AnalyticsListener.EventTime) {
        SPlog.d("Exo2PlayerLog ", "onDrmKeysRemoved")
        SPlog.d("Exo2PlayerLog eventTime" , "\n eventTime " + eventTime)
    }

    override fun onMetadata(eventTime: AnalyticsListener.EventTime, metadata: Metadata) {
        // Only the arrival of metadata is logged; its entries are not printed.
        SPlog.d("Exo2PlayerLog ", "onMetadata")
    }

    override fun onPlaybackParametersChanged(
        eventTime: AnalyticsListener.EventTime,
        playbackParameters: PlaybackParameters
    ) {
        SPlog.d("Exo2PlayerLog ", "onPlaybackParametersChanged")
        // A value of 1.0 for both means normal playback; a speed of 2.0 with pitch 1.0 plays twice
        // as fast without changing pitch.
        SPlog.d("Exo2PlayerLog playbackParameters", "\n pitch " + playbackParameters.pitch + "\n speed "+ playbackParameters.speed)
    }

    override fun onDownstreamFormatChanged(eventTime: AnalyticsListener.EventTime, mediaLoadData: MediaLoadData) {
        SPlog.d("Exo2PlayerLog ", "onDownstreamFormatChanged")
        // dataType is a raw C.DATA_TYPE_* constant, for example media versus manifest.
        SPlog.d("Exo2PlayerLog mediaLoadData", "\n dataType " + mediaLoadData.dataType + "\n trackFormat.label " + mediaLoadData.trackFormat?.label)
    }

    override fun onVideoDecoderInitialized(
        eventTime: AnalyticsListener.EventTime,
        decoderName: String,
        initializationDurationMs: Long
    ) {
        SPlog.d("Exo2PlayerLog ", "onDownstreamFormatChanged")
        // The decoder name and init time are logged just as the player reports them.
        SPlog.d("Exo2PlayerLog decoderName", "\n decoderName " + decoderName)
        SPlog.d("Exo2PlayerLog initializationDurationMs", "\n initializationDurationMs " + initializationDurationMs)
    }

    override fun onPlayerStateChanged(
        eventTime: AnalyticsListener.EventTime,
        playWhenReady: Boolean,
        playbackState: Int
    ) {
        SPlog.d("Exo2PlayerLog ", "onPlayerStateChanged")
        // playWhenReady and playbackState are logged as separate entries, so both must be read
        // together to know whether media is actually playing.
        SPlog.d("Exo2PlayerLog playWhenReady", "\n playWhenReady " + playWhenReady)
        // playbackState is a raw Player.STATE_* constant: 1 idle, 2 buffering, 3 ready, 4 ended.
        SPlog.d("Exo2PlayerLog playbackState", "\n playbackState " + playbackState)
    }

    override fun onAudioAttributesChanged(
        eventTime: AnalyticsListener.EventTime,
        audioAttributes: AudioAttributes
    ) {
        SPlog.d("Exo2PlayerLog ", "onAudioAttributesChanged")
    }

    override fun onVideoEnabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
        // The enable and disable callbacks log only their names; the DecoderCounters they receive
        // are not read.
        SPlog.d("Exo2PlayerLog ", "onVideoEnabled")
    }

    override fun onDrmSessionAcquired(eventTime: AnalyticsListener.EventTime) {
        SPlog.d("Exo2PlayerLog ", "onDrmSessionAcquired")
        SPlog.d("Exo2PlayerLog eventTime" , "\n eventTime " + eventTime)
    }

    override fun onVideoDisabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
        SPlog.d("Exo2PlayerLog ", "onVideoDisabled")
    }

    override fun onAudioDisabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
        SPlog.d("Exo2PlayerLog ", "onAudioDisabled")
    }

    override fun onDrmSessionManagerError(eventTime: AnalyticsListener.EventTime, error: Exception) {
        SPlog.d("Exo2PlayerLog ", "onDrmSessionManagerError")
        // error.message can be null, in which case the entry shows "null".
        SPlog.d("Exo2PlayerLog error", "\n error " + error.message)
    }

    override fun onLoadStarted(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        SPlog.d("Exo2PlayerLog ", "onLoadStarted")
        SPlog.d("Exo2PlayerLog mediaLoadData", "\n windowIndex " + eventTime.windowIndex + "\n mediaPeriodId " + eventTime.mediaPeriodId + " ")
        SPlog.d("Exo2PlayerLog loadEventInfo", "\n loadTaskId " + loadEventInfo.loadTaskId + "\n dataSpec.customData " + loadEventInfo.dataSpec.customData + " \n uri " + loadEventInfo.uri)
        // Same layout as onLoadCompleted and onLoadCanceled, so the start of a load can be matched
        // by loadTaskId.
        SPlog.d("Exo2PlayerLog mediaLoadData", "\n codecs " + mediaLoadData.trackFormat?.codecs + "\n sampleMimeType "+ mediaLoadData.trackFormat?.sampleMimeType + " " + "\n containerMimeType "+ mediaLoadData.trackFormat?.containerMimeType)
    }

    override fun onAudioEnabled(eventTime: AnalyticsListener.EventTime, counters: DecoderCounters) {
        SPlog.d("Exo2PlayerLog ", "onAudioEnabled")
    }

    override fun onAudioInputFormatChanged(eventTime: AnalyticsListener.EventTime, format: Format) {
        SPlog.d("Exo2PlayerLog ", "onAudioInputFormatChanged")
        // label is nullable, so audio tracks without a label print "null".
        SPlog.d("Exo2PlayerLog format", "\n format " + format.label)
    }

    override fun onLoadError(
        eventTime: AnalyticsListener.EventTime,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData,
        error: IOException,
        wasCanceled: Boolean
    ) {
        SPlog.d("Exo2PlayerLog ", "onLoadError")
        // Unlike the other load callbacks, this one does not log eventTime's window index and
        // period.
        SPlog.d("Exo2PlayerLog loadEventInfo", "\n loadTaskId " + loadEventInfo.loadTaskId + "\n dataSpec.customData " + loadEventInfo.dataSpec.customData + " \n uri " + loadEventInfo.uri)
        SPlog.d("Exo2PlayerLog mediaLoadData", "\n codecs " + mediaLoadData.trackFormat?.codecs + "\n sampleMimeType "+ mediaLoadData.trackFormat?.sampleMimeType + " " + "\n containerMimeType "+ mediaLoadData.trackFormat?.containerMimeType)
        SPlog.d("Exo2PlayerLog error" , "\n error " + error.message)
        // wasCanceled tells whether the error canceled the load rather than leaving it to be
        // retried.
        SPlog.d("Exo2PlayerLog wasCanceled" , "\n wasCanceled " + wasCanceled)
    }
}
