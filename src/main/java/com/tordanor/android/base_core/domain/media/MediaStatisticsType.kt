/*
 * The kind of playback that a statistics record counts.
 */
package com.tordanor.android.base_core.domain.media

enum class MediaStatisticsType {
    TV, VOD, CATCHUP
}
