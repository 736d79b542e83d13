/*
 * Gson model of a playback URL; drm has no annotation, so its JSON key is the field name.
 */
package com.tordanor.android.data_net.base.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.base_core.domain.DrmList

data class UrlResponse(@SerializedName("playbackUrl") val playbackUrl: String? = null, val drm: DrmList?)
