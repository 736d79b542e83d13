/*
 * Loading state of a VOD request or of one category's content: LOADING while a request runs,
 * DONE once data came back, EMPTY when nothing came back, ERROR when the request failed.
 */
package com.tordanor.android.vod_core

enum class VodLoadingState {
    LOADING, DONE, EMPTY, ERROR
}
