/*
 * Stand-in for Google Cast (play-services-cast-framework), which is not served here. No cast
 * device is ever found, so no session exists and the app plays locally.
 */
package com.google.android.gms.cast;

public class CastDevice {
    private final String friendlyName;

    public CastDevice(String friendlyName) {
        this.friendlyName = friendlyName;
    }

    public String getFriendlyName() {
        return friendlyName;
    }
}
