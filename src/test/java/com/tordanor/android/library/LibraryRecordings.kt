/*
 * Makes recordings on the server stand-in as the app's record call does (POST api/v3/channels/tv/{id}/record
 * with start and stop in seconds), in a session of the same subscriber that the tests log in as.
 */
package com.tordanor.android.library

import com.tordanor.android.AppTestSupport
import java.net.HttpURLConnection
import java.net.URL

object LibraryRecordings {
    // a session of the current test's stand-in: each test starts a new one, which knows no earlier cookie
    private val cookie: String get() {
        val c = post("wbs/api/auth", "{\"userName\":\"demo\",\"password\":\"demo123\"}", null)
        return c.getHeaderField("Set-Cookie").substringBefore(';')
    }

    fun record(channelId: Int, start: Long, stop: Long): Int =
        post("wbs/api/v3/channels/tv/$channelId/record?start=$start&stop=$stop", "", cookie).let { c ->
            Regex("\"id\":(\\d+)").find(c.inputStream.bufferedReader().readText())!!.groupValues[1].toInt()
        }

    private fun post(path: String, body: String, cookie: String?): HttpURLConnection =
        (URL(AppTestSupport.server.baseUrl + path).openConnection() as HttpURLConnection).apply {
            requestMethod = "POST"
            doOutput = true
            cookie?.let { setRequestProperty("Cookie", it) }
            setRequestProperty("Content-Type", "application/json")
            outputStream.use { it.write(body.toByteArray()) }
            responseCode
        }
}
