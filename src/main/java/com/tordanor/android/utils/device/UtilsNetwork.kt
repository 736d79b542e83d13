/*
 * Network checks for the device. It checks the active connection state, probes a server over HTTP
 * or by running the system ping binary, looks up the public IP from an external echo service, and
 * describes the connection type. The HTTP and ping calls block until they finish. Android forbids
 * network I/O on the main thread, so the URL-based calls must run on a background thread.
 */
package com.tordanor.android.utils.device

import android.content.Context
import android.net.ConnectivityManager

import com.tordanor.android.base_core.qa.SPlog

import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL

/**
 * Positional format: %1$s is the host and %2$s the timeout option, so arguments may be passed in
 * host-first order even though the option appears first.
 */
private val HOST_PING_COMAND = "/system/bin/ping -c 1 %2\$s %1\$s " // 1 = host, 2 = timeout option
private const val WAIT_TIME_FOR_CHECK_SERVER_CONNECTION = 1000
private val WAIT_TIME = "-W $WAIT_TIME_FOR_CHECK_SERVER_CONNECTION"

/**
 * Returns false when there is no active network or it is not yet connected; connecting does not
 * count.
 */
private fun isNetworkConnectionAvailable(context: Context): Boolean {
    val systemService = context.applicationContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
    val info = systemService!!.activeNetworkInfo
    return info != null && info.isConnected
}

fun isNetworkAvailable(context: Context) = isNetworkConnectionAvailable(context.applicationContext)

/**
 * Any real HTTP status, including 404 or 500, counts as reachable; -1 means no valid HTTP
 * response. Any IOException yields false.
 */
fun isServerConnection(url: URL): Boolean {
    try {
        SPlog.d("UtilsCore", "connection  url == $url")
        val urlc = url.openConnection() as HttpURLConnection
        try {
            urlc.connect()
            if (urlc.responseCode != -1) {
                SPlog.d("UtilsCore", "connection urlc.getResponseCode() == ${urlc.responseCode}")
                return true
            }
        } finally {
            urlc.disconnect()
        }
    } catch (e: IOException) {
        e.printStackTrace()
        SPlog.d("UtilsCore", " connection server error")
    }

    return false
}

/**
 * Returns the first line of the echo service's reply, which is the public IP. Any exception,
 * including an empty body, gives an empty string, so callers must treat an empty string as
 * unknown.
 */
fun getExternalIP(): String {
    val runtime = Runtime.getRuntime()
    try {
        val url = URL(System.getProperty("tordanor.ip.url") ?: "https://ifconfig.me/ip")
        val urlConnection = url.openConnection() as HttpURLConnection
        try {
            urlConnection.connect()
            BufferedReader(InputStreamReader(urlConnection.inputStream)).use { rd ->
                val externalIP: String = rd.readLine()
                return externalIP
            }
        } finally {
            urlConnection.disconnect()
        }
    } catch (ex: Exception) {
        ex.printStackTrace()
    }

    return ""
}

fun isSuccessfulServerPing(host: String): Boolean {
    val runtime = Runtime.getRuntime()
    try {
        // The option slot is filled with an empty string, so the command runs a single ping with
        // ping's own default timeout. Runtime.exec splits on whitespace, so the extra spaces are
        // harmless.
        val command = String.format(HOST_PING_COMAND, host, "")
        SPlog.d("UtilsCore", "command == $command")
        val mIpAddrProcess = runtime.exec(command)
        try {
            // waitFor blocks until ping exits; exit code 0 means a reply arrived, and any other code
            // means the host is unreachable or the name could not be resolved.
            val exitVa = mIpAddrProcess.waitFor()
            SPlog.d("UtilsCore", "exitVa == $exitVa$host")
            return exitVa == 0
        } finally {
            mIpAddrProcess.destroy()
        }
    } catch (e: IOException) {
        e.printStackTrace()
        SPlog.d("UtilsCore", " ping server error")
    } catch (e: InterruptedException) {
        e.printStackTrace()
        SPlog.d("UtilsCore", " ping server error")
    }

    return false
}

/**
 * Unlike isNetworkConnectionAvailable, a connecting network also counts here. A connected network
 * gives its type and subtype on two lines, for example MOBILE, then LTE; a missing name becomes
 * empty.
 */
fun getConnectionType(context: Context): String {
    val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager

    val info = cm.activeNetworkInfo
    if (info == null) {
        return "NO_DEFAULT_NETWORK"
    } else if (!info.isConnectedOrConnecting) {
        return "NOT_CONNECTED_AND_NOT_CONNECTING"
    } else {
        val typeString = info.typeName ?: ""
        val subTypeString = info.subtypeName ?: ""

        return String.format("%1\$s \n %2\$s", typeString, subTypeString)
    }
}
