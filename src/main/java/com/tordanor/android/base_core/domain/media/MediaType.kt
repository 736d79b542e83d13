/*
 * What a playable media item is: a live channel or a video on demand.
 */
package com.tordanor.android.base_core.domain.media

enum class MediaType {
    Chanel, Vod
}
