/*
 * The request check of NetworkCheckingPresenter, declared in Kotlin because it suspends: a Java
 * interface can't declare a suspend method, so NetworkCheckingPresenter extends this one.
 */
package com.tordanor.android.base_ui.main_frame

interface NetworkConnectionRequest {
    suspend fun runCheckNetworkConnectionByRequest(): Boolean
}
