/*
 * Callback through which a player screen hears each new MediaModel from its media fragment.
 */
package com.tordanor.media_core

interface MediaPlayerStateListener {
    fun onMediaPlayerStateChange(newMediaModel: MediaModel)
}
