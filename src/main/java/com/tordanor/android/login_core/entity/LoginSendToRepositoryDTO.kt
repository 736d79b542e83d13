/*
 * Holds optional login, device and subscriber details as mutable nullable properties that all
 * default to null, and reports whether any of them was set. isEmpty checks every declared field by
 * reflection, so a property added later is included without changing it.
 */
package com.tordanor.android.login_core.entity

data class LoginSendToRepositoryDTO(
        var timezone: String? = null,
        var deviceISP: String? = null,
        var deviceIdentifier: String? = null,
        var apiVersion: String? = null,
        var deviceFirmware: String? = null,
        var packageName: String? = null,
        var deviceExternalIP: String? = null,
        var devices: String? = null,
        var accountNumber: String? = null,
        var version: String? = null,
        var expirationTime: String? = null,
        var profileId: String? = null,
        var subscriberName: String? = null,
        var deviceModel: String? = null,
        var location: String? = null,
        var subscriberPin: String? = null,
        var defaultProfileId: String? = null,
        var screenSaverTime: Long? = null,
        var logoUrl: String? = null
) {
    fun isEmpty() : Boolean {
        // Loop over the instance fields in this class
        javaClass.declaredFields.forEach { field ->
            try {
                // Backing fields are private, so without this get would throw and the field would
                // never count as set.
                field.isAccessible = true
                if (field.get(this) != null) {
                    if (field.get(this) is Long) {
                        // A Long of -1 counts as unset like null, so screenSaverTime = 0 makes the
                        // object non-empty.
                        if(field.get(this) as Long != -1L) return false
                    } else return false
                }
            } catch (exception: Exception) {
                // A field that fails to read is skipped and does not make the object non-empty.
                println("Exception occured in processing")
            }
        }
        // Reached only when every field was null or -1L, as with the default constructor.
        return true
    }
}
