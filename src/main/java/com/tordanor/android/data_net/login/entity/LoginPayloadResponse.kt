/*
 * Holds the payload of a login response as Gson reads it from JSON, with each property bound to
 * its JSON key by @SerializedName. Every property is nullable and defaults to null, so a key that
 * is absent from the response, or sent as JSON null, leaves its property null rather than failing
 * the parse. Callers therefore have to null-check every value before use. Most keys match the
 * property names, but "libEnabled" fills libraryEnabled.
 */
package com.tordanor.android.data_net.login.entity

import com.google.gson.annotations.SerializedName
import com.tordanor.android.base_core.domain.announcement.Announcement

/**
 * Because this is a data class, equals, hashCode, toString and copy cover every property,
 * including the tokens map and the announcements list. timeDelta is typed Any, so Gson stores
 * whatever JSON type arrives: a number becomes a Double, text a String, and an object a map.
 * Readers must check its runtime type before use. Gson fills tokens as a map of string to string
 * and announcements as a list of Announcement.
 */
data class LoginPayloadResponse(
    @SerializedName("backgroundUrl")
    val backgroundUrl: String? = null,
    @SerializedName("subTheme")
    val subTheme: String? = null,
    @SerializedName("startPage")
    val startPage: String? = null,
    @SerializedName("themeVideoType")
    val themeVideoType: String? = null,
    @SerializedName("timezone")
    val timezone: String? = null,
    @SerializedName("toa")
    val toa: Boolean? = null,
    @SerializedName("timeDelta")
    val timeDelta: Any? = null,
    @SerializedName("catchupEnabled")
    val catchupEnabled: Boolean? = null,
    @SerializedName("tvEnabled")
    val tvEnabled: Boolean? = null,
    @SerializedName("subscriberPin")
    val subscriberPin: String? = null,
    @SerializedName("customVideoUrl")
    val customVideoUrl: String? = null,
    @SerializedName("epgEnabled")
    val epgEnabled: Boolean? = null,
    @SerializedName("deviceISP")
    val deviceISP: String? = null,
    @SerializedName("deviceIdentifier")
    val deviceIdentifier: String? = null,
    @SerializedName("apiVersion")
    val apiVersion: String? = null,
    @SerializedName("deviceFirmware")
    val deviceFirmware: String? = null,
    @SerializedName("packageName")
    val packageName: String? = null,
    @SerializedName("deviceExternalIP")
    val deviceExternalIP: String? = null,
    @SerializedName("backgroundColor")
    val backgroundColor: String? = null,
    @SerializedName("offset")
    val offset: String? = null,
    @SerializedName("devices")
    val devices: String? = null,
    @SerializedName("screensaver")
    val screensaver: Int? = null,
    @SerializedName("radioEnabled")
    val radioEnabled: Boolean? = null,
    @SerializedName("sessionId")
    val sessionId: String? = null,
    @SerializedName("accountNumber")
    val accountNumber: String? = null,
    @SerializedName("version")
    val version: String? = null,
    @SerializedName("logoUrl")
    val logoUrl: String? = null,
    @SerializedName("menuTheme")
    val menuTheme: String? = null,
    @SerializedName("deviceThemes")
    val deviceThemes: String? = null,
    @SerializedName("vodEnabled")
    val vodEnabled: Boolean? = null,
    @SerializedName("expirationTime")
    val expirationTime: String? = null,
    @SerializedName("profileId")
    val profileId: String? = null,
    @SerializedName("subscriberName")
    val subscriberName: String? = null,
    @SerializedName("deviceModel")
    val deviceModel: String? = null,
    @SerializedName("location")
    val location: String? = null,
    @SerializedName("redirectUrl")
    val redirectUrl: String? = null,
    @SerializedName("libEnabled")
    val libraryEnabled: Boolean? = null,
    @SerializedName("remainsLockSeconds")
    val remainsLockSeconds: String? = null,
    @SerializedName("announcements")
    val announcements: List<Announcement>? = null,
    @SerializedName("tokens")
    val tokens: HashMap<String, String>? = null,
)
