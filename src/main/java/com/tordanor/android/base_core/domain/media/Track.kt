/*
 * One video, audio or subtitle track of the playing media, as the track lists show and select it.
 */
package com.tordanor.android.base_core.domain.media

interface Track {
    val caption: String?
    val language: String?
    var isSelected: Boolean
    val trackType: TrackType?
    val uniqueIndex: String
}
