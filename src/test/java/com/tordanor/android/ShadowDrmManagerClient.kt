/*
 * Stand-in for the device's DRM framework under Robolectric, whose DrmManagerClient has no native
 * engine list: this device reports no DRM engines.
 */
package com.tordanor.android

import android.drm.DrmManagerClient
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

@Implements(DrmManagerClient::class)
class ShadowDrmManagerClient {
    @Implementation
    fun getAvailableDrmEngines(): Array<String> = emptyArray()
}
