/*
 * Stand-in for Google Cast (play-services-cast-framework), which is not served here. No cast
 * device is ever found, so no session exists and the app plays locally.
 */
package com.google.android.gms.cast;

public class MediaError {
    private final String reason;

    public MediaError(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }
}
