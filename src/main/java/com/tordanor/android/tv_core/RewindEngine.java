/*
 * Tracks how far a live channel has been pushed back in whole 30-second steps and turns that count
 * into a stream position in epoch seconds or a negative mode code. Rewind, fast-forward and resume
 * change countRewindCurrentChannel. onContinueRewindStream then checks the count against programme
 * bounds from setRewindPeriodBounds and a one-day window. After a rewind URL loads, the path's
 * last segment and prefix are kept, and a single-thread scheduler calls the ContinueUrlSender
 * every 20 seconds until the channel changes or realizeRewindScheduler shuts it down.
 */
package com.tordanor.android.tv_core;

import android.text.TextUtils;

import com.tordanor.android.base_core.domain.tv_core.live.BaseChannel;

import java.util.Arrays;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public class RewindEngine {

    interface ContinueUrlSender {
        void sendContinueUrl(String baseUrl, String liveRewindId);
    }

    BaseChannel getCurrentMediaObject() {
        return currentMediaObject;
    }

    /**
     * Starts at one day in ms and becomes end minus start whenever bounds are set.
     */
    private long maxRewindingLength = MAX_REWIND_DELAY_MLS;
    private int countRewindCurrentChannel;
    private BaseChannel currentMediaObject;
    private long pausedTime;

    /**
     * -1 (REWIND_BOUND_IS_ABSENT) means no bounds; both must be set before any rewind position can
     * be computed.
     */
    private long end = REWIND_BOUND_IS_ABSENT;
    private long start = REWIND_BOUND_IS_ABSENT;

    /**
     * Ms shift set after a rewind URL loads; reset to 0 when the count falls to zero or the
     * channel changes.
     */
    private long realTimeCorrectionOffset;

    private String baseUrl;
    private String currentLiveRewindId;

    /**
     * startRewindPlay consumes this once and resets it to 0.
     */
    public void pause() {
        this.pausedTime = System.currentTimeMillis();
    }


    /**
     * ONLINE_MODE equals REWIND_BOUND_IS_ABSENT, so the -1 from onContinueRewindStream reads as
     * live playback; positive results are epoch seconds.
     */
    public static final int ONLINE_MODE = -1;
    public static final int REWIND_STEP_MLS = 30000;
    static final int CATCH_UP_MODE = -2;
    static final int NEXT_PROGRAMME = -3;

    private static final int MAX_REWIND_DELAY_MLS = 86400000;

    private final ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
    private ScheduledFuture<?> sendContinueScheduledFuture;
    private Runnable scheduledRunnable = new Runnable() {
        @Override
        public void run() {
            if (continueUrlSender != null) {
                continueUrlSender.sendContinueUrl(baseUrl, currentLiveRewindId);
            }
        }
    };
    private ContinueUrlSender continueUrlSender;
    private static final int REWIND_BOUND_IS_ABSENT = -1;

    long getMaxRewindingLength() {
        return maxRewindingLength;
    }

    /**
     * Times in ms; 10:00 to 11:00 gives maxRewindingLength 3,600,000.
     */
    void setRewindPeriodBounds(long startT, long endT) {
        maxRewindingLength = endT - startT;
        end = endT;
        start = startT;
    }


    /**
     * Turns a pause into steps. With 2 steps already counted and offset 0, pausedTime becomes
     * T-60,000; resuming at T+95,000 gives 155,000/30,000 = 5 steps.
     */
    long startRewindPlay() {
        long pausedTime = 0;
        if (this.pausedTime > 0) {
            pausedTime = this.pausedTime - countRewindCurrentChannel * REWIND_STEP_MLS - realTimeCorrectionOffset;
            this.pausedTime = 0;
        }
        countRewindCurrentChannel = ((int) ((System.currentTimeMillis() - pausedTime))) / REWIND_STEP_MLS;
        return onContinueRewindStream();
    }

    long onFastForwardStream() {
        countRewindCurrentChannel--;
        return onContinueRewindStream();
    }

    /**
     * Missing bounds or a count of zero or less return to live. Older than one day gives
     * CATCH_UP_MODE, before start snaps to start, after end gives NEXT_PROGRAMME. Otherwise 4
     * steps yields now minus 120 s.
     */
    long onContinueRewindStream() {
        if (end == REWIND_BOUND_IS_ABSENT || start == REWIND_BOUND_IS_ABSENT) {
            countRewindCurrentChannel = 0;
            realTimeCorrectionOffset = 0;
            return REWIND_BOUND_IS_ABSENT;
        }

        if (countRewindCurrentChannel <= 0) {
            countRewindCurrentChannel = 0;
            realTimeCorrectionOffset = 0;
            return REWIND_BOUND_IS_ABSENT;
        }

        long neededRewindedTimeInSEC = calculateNeededRewindedTimeInSEC();
        long rewindingStartTimeInSec = (System.currentTimeMillis() - MAX_REWIND_DELAY_MLS) / 1000;
        if (neededRewindedTimeInSEC < rewindingStartTimeInSec) {
            return CATCH_UP_MODE;
        }

        if (isProgrammeTimeStarted()) {
            // Recomputing the count keeps further rewinds relative to the programme start.
            countRewindCurrentChannel = ((int) ((System.currentTimeMillis() - start))) / REWIND_STEP_MLS;
            return start / 1000;
        }

        if (isProgrammeTimeFinished()) {
            return NEXT_PROGRAMME;
        }

        return neededRewindedTimeInSEC;
    }

    boolean isProgrammeTimeFinished() {
        return calculateNeededRewindedTimeInSEC() > end / 1000;
    }

    /**
     * Start 10:00:00, now 10:01:40: 100,000 % 30,000 gives 10 s of tolerance past start.
     */
    boolean isProgrammeTimeStarted() {
        // seconds elapsed since the last whole rewind step counted from the programme start
        long nextTenthSec = (System.currentTimeMillis() - start) % REWIND_STEP_MLS / 1000;
        return calculateNeededRewindedTimeInSEC() <= start / 1000 + nextTenthSec;
    }

    long onRewindStream() {
        countRewindCurrentChannel++;
        return onContinueRewindStream();
    }

    int getCountRewindCurrentChannel() {
        return countRewindCurrentChannel;
    }

    void setCountRewindCurrentChannel(int countRewindCurrentChannel) {
        this.countRewindCurrentChannel = countRewindCurrentChannel;
    }

    /**
     * correctionTimeOffset is in seconds. Path "/live/ch/123" gives id "123" and base "/live/ch/";
     * under two segments, sending stays stopped.
     */
    void onUrlRewindLoadFinished(String absoluteUrl, String path, long correctionTimeOffset) {
        // Each start stores a new future, so the old one is cancelled first.
        stopContinueSending();
        if (correctionTimeOffset != 0) {
            realTimeCorrectionOffset = System.currentTimeMillis() - countRewindCurrentChannel * REWIND_STEP_MLS - correctionTimeOffset * 1000;
        } else {
            realTimeCorrectionOffset = 0;
        }

        if (path == null) return;
        String[] baseUrlPaths = TextUtils.split(path, "/");
        if (baseUrlPaths.length < 2) return;

        currentLiveRewindId = baseUrlPaths[baseUrlPaths.length - 1];
        baseUrl = getBaseUrl("/", baseUrlPaths);
        startContinueSending();
    }

    /**
     * Bounds are kept; only rewind state and sending are cleared.
     */
    void onSelectChannelRealTime(BaseChannel channel) {
        currentMediaObject = channel;
        stopContinueSending();
        countRewindCurrentChannel = 0;
        currentLiveRewindId = null;
        realTimeCorrectionOffset = 0;
    }

    boolean isRewindPossible() {
        return currentMediaObject != null && currentMediaObject.getLiveRewind();
    }

    /**
     * End 11:00, position 10:58 gives 120,000 ms plus the offset.
     */
    long getEndProgrammePlayingOffset() {
        if (end == REWIND_BOUND_IS_ABSENT) {
            return 0;
        }
        return end - calculateNeededRewindedTimeInMils() + realTimeCorrectionOffset;
    }

    private long calculateNeededRewindedTimeInSEC() {
        return calculateNeededRewindedTimeInMils() / 1000;
    }

    long calculateNeededRewindedTimeInMils() {
        final long delayPositionTime = System.currentTimeMillis();
        return delayPositionTime - countRewindCurrentChannel * REWIND_STEP_MLS;
    }

    private String getBaseUrl(String regex, String[] baseUrlPaths) {
        StringBuilder sb = new StringBuilder();
        // Drops the last segment and rejoins the rest; two segments skip the join.
        sb.append(baseUrlPaths.length == 2 ? baseUrlPaths[0] : TextUtils.join(regex, Arrays.copyOf(baseUrlPaths, baseUrlPaths.length - 1)));
        sb.append("/");
        return sb.toString();
    }

    private void startContinueSending() {
        // Fires at once, then every 20 seconds.
        sendContinueScheduledFuture = scheduledExecutorService.scheduleAtFixedRate(scheduledRunnable, 0, 20, TimeUnit.SECONDS);
    }

    public void stopContinueSending() {
        if (sendContinueScheduledFuture != null) {
            // Does nothing when nothing was scheduled; cancel(true) may interrupt a send in
            // progress.
            sendContinueScheduledFuture.cancel(true);
        }
    }

    void realizeRewindScheduler() {
        stopContinueSending();
        // After shutdown the executor rejects new schedules, so startContinueSending must not run
        // again.
        scheduledExecutorService.shutdown();
    }

    public void setContinueUrlSender(ContinueUrlSender continueUrlSender) {
        this.continueUrlSender = continueUrlSender;
    }

    public long getRealTimeCorrectionOffset() {
        return realTimeCorrectionOffset;
    }
}
