/*
 * Stand-in for Google Cast (play-services-cast-framework), which is not served here. No cast
 * device is ever found, so no session exists and the app plays locally.
 */
package com.google.android.gms.cast;

public class MediaQueueItem {
    private final MediaInfo media;

    public MediaQueueItem(MediaInfo media) {
        this.media = media;
    }

    public MediaInfo getMedia() {
        return media;
    }
}
