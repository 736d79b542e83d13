/*
 * Holds a drmPsshKid string, raw key id bytes and an expiration time for a persisted license.
 */
package com.tordanor.android.base_core.domain

data class DrmPersistentLicense(val drmPsshKid: String, val keyId: ByteArray, val expirationTime: Long)
