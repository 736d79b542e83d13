/*
 * Sealed loading states in which LOADED and EMPTY carry a loadedTime.
 */
package com.tordanor.android.base_core.domain

sealed class LoadingState {
    object LOADING : LoadingState()
    data class LOADED(var loadedTime: Long) : LoadingState()
    data class EMPTY(var loadedTime: Long) : LoadingState()
    object READY_FOR_LOADING : LoadingState()

    /**
     * Yields loadedTime for LOADED or EMPTY, and 0L for LOADING and READY_FOR_LOADING.
     */
    val lastLoadingTime: Long get() {
        return when (this) {
            is EMPTY -> this.loadedTime
            is LOADED -> this.loadedTime
            else -> 0L
        }
    }
}
