/*
 * Derives a seven-digit time-based code from a device's serial number and MAC address. The joined
 * pair is SHA-1 hashed into a hex key, and the current 30-second frame is HMAC-SHA1 signed with
 * it. The result is re-signed a number of times set by its own last digit, and an eight-hex-digit
 * slice, reduced to six decimal digits, gets a check digit appended.
 */
package com.tordanor.android.login_core.utils

import org.apache.commons.codec.binary.Hex
import org.apache.commons.codec.digest.DigestUtils
import org.apache.commons.codec.digest.HmacUtils
import org.apache.commons.lang3.Conversion

object AuthUtils {

    private val TIME_FRAME_DURATION_SEC = 30L
    private val TIME_FRAME_OFFSET_SEC = 3L
    private val MINIMAL_KEY_LENGTH = 20
    private val LAST_CHAR_POSITION_IN_SHA_1_HASH = 39
    private val TRUNC_LENGTH_CHARS = 8
    private val AUTH_CODE_DIVISOR = 1000000
    private val HEX_RADIX = 16
    private val FRAME_COUNT_TEXT_FORMAT = "%1\$016x"
    private val AUTH_CODE_TEXT_FORMAT = "%1\$06d"
    private val AUTH_CODE_WITHOUT_CONTROL_LENGTH = 6

    fun getAuthCode(serialNumber: String, macAddress: String, miliSec: Long): String {
        val time = miliSec / 1000
        val buffer = StringBuilder(serialNumber).append(macAddress)
        // Doubles the buffer until it reaches 20 chars, e.g. a 12-char key becomes 24.
        while (buffer.length < MINIMAL_KEY_LENGTH) {
            buffer.append(buffer)
        }

        val hashedKey: String = String(Hex.encodeHex(DigestUtils.sha1(buffer.toString())))

        // Offset by 3 s: at 1,000,000 ms, (1000 + 3) / 30 = 33, which is formatted as 16
        // zero-padded hex digits.
        val timeFrameCount = (time + TIME_FRAME_OFFSET_SEC) / TIME_FRAME_DURATION_SEC
        val dataBase = String.format(FRAME_COUNT_TEXT_FORMAT, timeFrameCount)
        var result: String = String(Hex.encodeHex(HmacUtils.hmacSha1(hashedKey, dataBase)))

        // Re-hash (last hex digit + 1) times, always keyed with the hashed key
        for (i in 0 .. Conversion.hexDigitToInt(result[LAST_CHAR_POSITION_IN_SHA_1_HASH])) {
            result = String(Hex.encodeHex(HmacUtils.hmacSha1(hashedKey, result)))
        }

        // The last hex digit picks an even start from 0 to 30, so the 8-char slice always ends
        // within the 40-char digest.
        val truncStart = Conversion.hexDigitToInt(result[LAST_CHAR_POSITION_IN_SHA_1_HASH]) * 2
        val truncated = result.substring(truncStart, truncStart + TRUNC_LENGTH_CHARS)
        val truncInt = (truncated.toLong(HEX_RADIX) % AUTH_CODE_DIVISOR).toInt()
        val truncatedString = String.format(AUTH_CODE_TEXT_FORMAT, truncInt)
        return truncatedString + controlNumber(truncInt)
    }

    /**
     * Luhn-style check digit: starting from the rightmost digit, every other digit is doubled and
     * reduced by 9 when above 9. For 123456 the sum is 24, so the result is (100 - 24) % 10 = 6,
     * giving the code 1234566.
     */
    private fun controlNumber(aValue: Int): Int {
        var value = aValue
        var result = 0
        for (i in 0 until AUTH_CODE_WITHOUT_CONTROL_LENGTH) {
            var digit = value % 10
            if (i % 2 == 0) {
                digit = digit shl 1
            }
            if (digit > 9) {
                digit -= 9
            }
            result += digit
            value /= 10
        }
        return (100 - result) % 10
    }
}
