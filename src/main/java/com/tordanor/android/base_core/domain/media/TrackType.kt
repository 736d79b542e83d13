/*
 * The kinds of media track the players report.
 */
package com.tordanor.android.base_core.domain.media

enum class TrackType {
    VIDEO, AUDIO, TEXT, UNSUPPORTED
}
