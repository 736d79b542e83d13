/*
 * Polls about once per second until the network, and optionally a given server, can be reached,
 * giving up after a fixed time budget. It also checks whether a URL answers with an HTTP code in
 * the accepted range. Both wait functions suspend on delay, so they must run inside a coroutine,
 * while urlValidation blocks its caller.
 */
package com.tordanor.android.base_core

import com.tordanor.android.base_core.domain.SystemProvider
import com.tordanor.android.base_core.qa.SPlog
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext

object LauncherUtils {
    val MAX_AWAIT_TIME_FOR_PING = 27000
    /**
     * Works out to 35000 ms, the wait budget plus an 8000 ms margin.
     */
    val MAX_BREAK_TIME_FOR_PING = MAX_AWAIT_TIME_FOR_PING + 8000
    val DELAY_TIME_BETWEEN_PINGS = 1000L

    suspend fun delayWhileNoConnection(systemProvider: SystemProvider) {
        // The delay comes before each check, so even with the network up this waits at least 1000
        // ms. It returns nothing, so the caller cannot tell whether it ended on success or on
        // timeout.
        val endTime = System.currentTimeMillis() + MAX_AWAIT_TIME_FOR_PING
        while (System.currentTimeMillis() < endTime) {
            delay(DELAY_TIME_BETWEEN_PINGS)
            if (systemProvider.isNetworkAvailable()) {
                break
            }
        }
    }

    /**
     * Returns true once the network is up and the server check passes, and false after about 27 s.
     * A failed server check just waits another second.
     */
    suspend fun delayWhileNoConnection(systemProvider: SystemProvider, currentServerHost: String, currentServerUrl: URL): Boolean {
        val endTime = System.currentTimeMillis() + MAX_AWAIT_TIME_FOR_PING
        while (System.currentTimeMillis() < endTime) {
            SPlog.d("UtilsCore", " System.currentTimeMillis() " + System.currentTimeMillis() + " endSecond " + endTime)
            delay(DELAY_TIME_BETWEEN_PINGS)
            if (systemProvider.isNetworkAvailable()) {
                if (systemProvider.isServerConnectionCheck(currentServerUrl, currentServerHost)) {
                    return true
                }
            } else {
                continue
            }
        }
        return false
    }

    /**
     * Blocks the calling thread until the connection attempt on the IO dispatcher finishes.
     */
    fun urlValidation(url: String): Boolean = runBlocking {
        return@runBlocking withContext(Dispatchers.IO) {
            var urlConnection: HttpURLConnection? = null
            try {
                val url = URL(url)
                urlConnection = url.openConnection() as HttpURLConnection
                urlConnection.connect()
                SPlog.d("SetplCast", "" + urlConnection.responseCode)
                // Codes 200 through 300 inclusive count as valid. Any exception, such as a
                // malformed URL or an IO failure, gives false.
                urlConnection.responseCode in 200..300
            } catch (e: Exception) {
                SPlog.d("SetplCast", "$e")
                false
            } finally {
                // Runs on both the success and failure paths.
                urlConnection?.disconnect()
            }
        }
    }
}
