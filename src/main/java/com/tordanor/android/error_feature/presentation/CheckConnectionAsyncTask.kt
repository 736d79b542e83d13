/*
 * Runs a server reachability check off the main thread and passes the boolean outcome to a
 * ConnectionResult callback when it finishes. The HttpUrl arguments given to execute are not read.
 * The host and URL come from ErrorUseCase, and the check itself is done by SystemProvider.
 */
package com.tordanor.android.error_feature.presentation

import android.os.AsyncTask

import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.error_core.ErrorUseCase

import okhttp3.HttpUrl

class CheckConnectionAsyncTask(private val connectionResult: ConnectionResult, private val systemProvider: SystemProvider, private val errorUseCase: ErrorUseCase) : AsyncTask<HttpUrl, Void, Boolean>() {

    interface ConnectionResult {
        fun onConnectionResult(result: Boolean)
    }

    override fun doInBackground(vararg httpUrls: HttpUrl): Boolean {
        val serverHost = errorUseCase.getCurrentServerHost()
        val serverUrl = errorUseCase.getCurrentServerUrl()
        var isConnectedSuccessfully = true
        // If either the host or the URL is unknown, the check is skipped and the result stays
        // true, so the caller treats the connection as fine.
        if (serverHost != null && serverUrl != null) isConnectedSuccessfully = systemProvider.isServerConnectionCheck(serverUrl, serverHost!!)
        return isConnectedSuccessfully
    }

    override fun onPostExecute(isConnectedSuccessfully: Boolean?) {
        super.onPostExecute(isConnectedSuccessfully)
        // The `!!` holds because doInBackground always returns a non-null Boolean.
        connectionResult.onConnectionResult(isConnectedSuccessfully!!)
    }
}
