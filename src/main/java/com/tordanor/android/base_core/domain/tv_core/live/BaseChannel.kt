/*
 * Holds a live TV channel's descriptive data as a MediaEntity, with media and statistics types
 * defaulting to Chanel and TV.
 */
package com.tordanor.android.base_core.domain.tv_core.live

import com.tordanor.android.base_core.domain.media.MediaEntity
import com.tordanor.android.base_core.domain.media.MediaStatisticsType
import com.tordanor.android.base_core.domain.media.MediaType

/**
 * Only id and locked must be given; liveRewind is a var and takes part in the generated equals and
 * hashCode, so setting it changes both.
 */
data class BaseChannel(
    val orderType: String? = null,
    val epgId: String? = null,
    val channelNumber: Int? = null,
    var liveRewind: Boolean? = null,
    override val name: String? = null,
    override val id: Int,
    val locked: Boolean,
    val resolution: String? = null,
    val logoUrl: String? = null,
    override val mediaType: MediaType = MediaType.Chanel,
    override val mediaStatisticsType: MediaStatisticsType = MediaStatisticsType.TV
) : MediaEntity
