/*
 * A playable item with an id and name, its media type and the statistics type of its playback.
 */
package com.tordanor.android.base_core.domain.media

import com.tordanor.android.base_core.domain.BaseNameEntity

interface MediaEntity : BaseNameEntity {
    val mediaType: MediaType
    val mediaStatisticsType: MediaStatisticsType
}
