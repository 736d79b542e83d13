/*
 * Exposes build flags and the server base URL, which gets the /wbs path unless the NORA_GO flag is
 * set; the tordanor.server.url system property, when set, replaces the URL.
 */
package com.tordanor.android

private val WBS = "/wbs"

fun getServerUrl(): String = System.getProperty("tordanor.server.url") ?: "https://middleware.example${if (isNoraGo()) "" else WBS}/"

fun isNoraGo(): Boolean = BuildConfig.NORA_GO

fun isLauncher(): Boolean = BuildConfig.STB_LAUNCHER

fun isInAppRegistration(): Boolean = BuildConfig.IN_APP_REGISTRATION

fun isDebug(): Boolean = false
