/*
 * Stand-in for Google Cast (play-services-cast-framework), which is not served here. No cast
 * device is ever found, so no session exists and the app plays locally.
 */
package com.google.android.gms.cast.framework.media;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadOptions;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps what it was asked to load and tells its callbacks; nothing is sent to a receiver.
 */
public class RemoteMediaClient {
    private final List<Callback> callbacks = new ArrayList<>();
    private MediaQueueItem currentItem;
    private int playerState = MediaStatus.PLAYER_STATE_IDLE;

    public void load(MediaInfo mediaInfo, MediaLoadOptions options) {
        currentItem = new MediaQueueItem(mediaInfo);
        playerState = options.getAutoplay() ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        for (Callback callback : new ArrayList<>(callbacks)) callback.onStatusUpdated();
    }

    public MediaQueueItem getCurrentItem() {
        return currentItem;
    }

    public int getPlayerState() {
        return playerState;
    }

    public void registerCallback(Callback callback) {
        if (callback != null && !callbacks.contains(callback)) callbacks.add(callback);
    }

    public void unregisterCallback(Callback callback) {
        callbacks.remove(callback);
    }

    public abstract static class Callback {
        public void onStatusUpdated() {
        }

        public void onMetadataUpdated() {
        }

        public void onQueueStatusUpdated() {
        }

        public void onPreloadStatusUpdated() {
        }

        public void onSendingRemoteMediaRequest() {
        }

        public void onAdBreakStatusUpdated() {
        }

        public void onMediaError(MediaError error) {
        }

        public void zza(int[] itemIds) {
        }

        public void zza(int[] itemIds, int index) {
        }

        public void zza(MediaQueueItem[] items) {
        }

        public void zzb(int[] itemIds) {
        }

        public void zzc(int[] itemIds) {
        }
    }
}
