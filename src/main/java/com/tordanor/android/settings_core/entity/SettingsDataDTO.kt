/*
 * Holds device, account, subscriber and network details as nullable strings, and derives a
 * shortened location from the comma-separated location text.
 */
package com.tordanor.android.settings_core.entity

data class SettingsDataDTO(
    val profileId: String?,
    val serial: String?,
    val mac: String?,
    val deviceId: String?,
    val deviceModel: String?,
    val externalIp: String?,
    val isp: String?,
    val timezone: String?,
    val tordanorNoraVersion: String?,
    val expirationTime: String?,
    val accountId: String?,
    val packageName: String?,
    val devices: String?,
    val location: String?,
    val version: String?,
    val subscriberName: String?,
    val deviceFirmware: String?,
    val defaultProfileId: String?,
    val defaultProfileName: String?
) {
    private val LOCATION_FIELDS_DIVIDER = ","

    // Location cut before its second divider, without a leading divider
    fun getLocationShort() : String {
        var locationRes = ""
        // A null or empty location leaves the result as an empty string.
        if (location != null && location.isNotEmpty()) {
            var locationShortStartIdx = 0
            if (location.startsWith(LOCATION_FIELDS_DIVIDER)) locationShortStartIdx = 1

            var locationShortEndIdx = location.indexOf(LOCATION_FIELDS_DIVIDER)
            // The second search starts just past the first divider to find the second one; with no
            // divider at all, both searches return -1.
            locationShortEndIdx = location.indexOf(LOCATION_FIELDS_DIVIDER, locationShortEndIdx + 1)

            // With no second divider, the end is -1 and the whole text is kept. For example,
            // "Kyiv,UA,EU" gives "Kyiv,UA" and ",Kyiv" gives "Kyiv".
            if (locationShortEndIdx < locationShortStartIdx) locationShortEndIdx = location.length
            locationRes = if (location == LOCATION_FIELDS_DIVIDER) ""
            else location.substring(startIndex = locationShortStartIdx, endIndex = locationShortEndIdx)
        }
        return locationRes
    }
}
