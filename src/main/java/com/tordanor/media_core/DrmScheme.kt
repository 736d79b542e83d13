/*
 * Lists the DRM schemes that playback can be allowed to use.
 */
package com.tordanor.media_core

enum class DrmScheme{
    WIDEVINE, PLAYREADY,
}
