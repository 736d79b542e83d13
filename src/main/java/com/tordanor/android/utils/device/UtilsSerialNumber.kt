/*
 * Builds device identifiers. They are the platform serial, the Android ID (reported to the crash
 * logger when blank), and a serial derived by MD5-hashing a text dump of build properties, the
 * Android ID and the eth0 MAC. A random UUID serves as an alternative identifier. The
 * hardware-based serial stays stable only while every input and the exact layout of the dump stay
 * unchanged.
 */
package com.tordanor.android.utils.device

import android.content.Context
import android.os.Build
import android.provider.Settings

import com.tordanor.android.base_core.qa.QAUtils
import com.tordanor.android.utils.encrypt.encryptMD5

import java.util.UUID

fun getSerialNumberForSPA210(): String = Build.SERIAL

/**
 * A null or blank ID is logged and sent as a non-fatal report, but it is still returned unchanged
 * rather than replaced.
 */
fun getAndroidId(context: Context): String {
    val aId = Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
    if (aId == null || aId.isBlank()) {
        QAUtils.CrashLoggerUtils.log("-->  AndroidId is _$aId!!!")
        QAUtils.CrashLoggerUtils.sendNonFatalThrowable(QAUtils.TordanorNULLAndroidIdThrowable(" AndroidId is _$aId!!!"))
    }

    return aId
}

/**
 * The text is meant for hashing, so any change to a label, separator, field order or input value
 * changes the derived serial. Null build fields and a null MAC become empty strings, so a missing
 * value hashes the same as an empty one.
 */
fun getHardwareInfo(androidID: String, eth0MacAddress: String?): String {
    val hardwareInfo = StringBuilder()
    return hardwareInfo.append("\n").append(" Build.BOARD ").append(Build.BOARD ?: "").append("\n")
        .append(" Build.BRAND ").append(Build.BRAND ?: "").append("\n")
        .append(" Build.DEVICE ").append(Build.DEVICE ?: "").append("\n")
        .append(" Build.DISPLAY ").append(Build.DISPLAY ?: "").append("\n")
        .append(" Build.HARDWARE ").append(Build.HARDWARE ?: "").append("\n")
        .append(" Build.MANUFACTURER ").append(Build.MANUFACTURER ?: "").append("\n")
        .append(" Build.MODEL ").append(Build.MODEL ?: "").append("\n")
        .append(" Build.PRODUCT ").append(Build.PRODUCT ?: "").append("\n")
        .append(" Build.SERIAL ").append(Build.SERIAL ?: "").append("\n")
        .append(" Build.TYPE ").append(Build.TYPE ?: "").append("\n")
        .append(" Build.USER ").append(Build.USER ?: "").append("\n")
        .append(" androidID ").append(androidID).append("\n")
        .append(" eth0MacAddress ").append(eth0MacAddress ?: "").append("\n")
        .append(" Build.SUPPORTED_ABIS").append(if (Build.SUPPORTED_ABIS != null) java.util.Arrays.toString(Build.SUPPORTED_ABIS) else "")
        .toString()
}

/**
 * The result may be null because encryptMD5 returns a nullable value.
 */
fun getSerialNumberBasedOnHardware(androidId: String, eth0MacAddress: String?): String? {
    val hardwareInfo = getHardwareInfo(androidId, eth0MacAddress)
    return encryptMD5(hardwareInfo)
}

/**
 * Gives a new value on each call, so it only acts as a lasting identifier if it is stored after
 * the first call.
 */
fun generateRandomSerialNumber(): String = UUID.randomUUID().toString()
