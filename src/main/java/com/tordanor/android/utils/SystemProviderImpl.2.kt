/*
 * Shared constants for device identity: ping timing limits, names of the three serial-number
 * strategies, text describing how serial-number derivation is versioned, and the label for a MAC
 * address built from a serial.
 */
package com.tordanor.android.utils

const val DELAY_TIME_BETWEEN_PINGS = 1000L
const val MAX_AWAIT_TIME_FOR_STB_PING = 10000

// serial Number
const val GET_SERIAL_NUMBER_BASED_ON_HARDWARE_PARAMS = "getSerialNumberBasedOnHardwareParams"
const val GENERATE_RANDOM_SERIAL_NUMBER = "generateRandomSerialNumber"
const val GET_SERIAL_NUMBER_FOR_LAUNCHER = "getSerialNumberForLauncher"
/**
 * This is a val rather than a const because arrayOf cannot produce a compile-time constant; it
 * holds the descriptions of earlier derivation versions, while the current one is kept separately
 * below.
 */
val OLD_TYPE_GET_THE_SERIAL_NUMBER_TYPE_VERSIONS = arrayOf("1.1 hardwareInfo to encryptMD5 or RandomGenerate",
    "1.2  hardwareInfo or serial Number+\"Launcher\"(for launchers versions) to encryptMD5 or RandomGenerate")
const val VERSION_TYPE_GET_THE_SERIAL_NUMBER_TYPE = "1.3  hardwareInfo or simple serial Number (for launchers versions) to encryptMD5 or RandomGenerate"


// MAC gen method
const val GENERATED_MAC_ADDRESS_TYPE = "MacIsGeneratedFromSerial"
