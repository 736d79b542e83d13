/*
 * Carries a DRM session outcome to MediaListener: PSSH key id, key set bytes, expiry, removal flag
 * and error.
 */
package com.tordanor.media_ui.players

import com.google.android.exoplayer2.drm.DrmSession

data class DrmResult(var drmPsshKid : String? , var keyId: ByteArray? =null, var expirationTime : Long = 0,
                     var remove : Boolean = false,
                     var e : DrmSession.DrmSessionException? = null)
