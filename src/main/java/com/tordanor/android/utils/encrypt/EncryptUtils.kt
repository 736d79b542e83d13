/*
 * Hashing and hex helpers for device identifiers: the MD5 hash of a string and the hex form of a
 * byte array.
 */
package com.tordanor.android.utils.encrypt

import java.security.MessageDigest

/**
 * Lowercase hex of the bytes, two digits each; null for a null array.
 */
fun getHexNumberFromByteArray(bytes: ByteArray?): String? =
        bytes?.joinToString("") { String.format("%02x", it) }

/**
 * The MD5 hash of the string's UTF-8 bytes as 32 lowercase hex digits; null if MD5 is unavailable.
 */
fun encryptMD5(data: String): String? = try {
    getHexNumberFromByteArray(MessageDigest.getInstance("MD5").digest(data.toByteArray(Charsets.UTF_8)))
} catch (e: Exception) {
    null
}
