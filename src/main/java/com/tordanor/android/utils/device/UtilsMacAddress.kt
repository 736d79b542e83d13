/*
 * Provides a 12-character MAC address string. The real one is read from the eth0 interface, with
 * separators stripped, and rejected unless exactly 12 characters remain. When no usable hardware
 * address exists, generateMacAddress builds a fixed-length substitute from a serial-number hash.
 * The remaining helper only logs every interface for diagnostics.
 */
package com.tordanor.android.utils.device

import com.tordanor.android.base_core.qa.SPlog
import com.tordanor.android.utils.encrypt.getHexNumberFromByteArray

import java.net.NetworkInterface
import java.net.SocketException

const val HARDWARE_ETH0_MAC_ADDRESS_TYPE = "eth0"
/**
 * Four hex characters that pad the 8-character hash to a 12-character MAC.
 */
private const val FIRST_OCTETS_FOR_MAC_ADDRESS_GENERATED = "2000"

/**
 * Logs the name, raw bytes, display name and hex form of each network interface; socket errors
 * only print a stack trace.
 */
private fun showNetInterfaceFromDevice() {
    try {
        val allNetInterfaces = NetworkInterface.getNetworkInterfaces()
        val netInterface = allNetInterfaces.nextElement()
        val macAddressBurr = netInterface.hardwareAddress
        SPlog.d("NetworkInterface", " NI getName()= ${netInterface.name}")
        SPlog.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress() array= ${java.util.Arrays.toString(macAddressBurr)}")
        SPlog.d("NetworkInterface", " NI ni.nextElement().getDisplayName()= ${netInterface.displayName}")
        SPlog.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress()= ${getHexNumberFromByteArray(macAddressBurr)}")

        while (allNetInterfaces.hasMoreElements()) {
            val netInterface = allNetInterfaces.nextElement()
            val macAddressBurr = netInterface.hardwareAddress
            SPlog.d("NetworkInterface", " NI getName()= ${netInterface.name}")
            SPlog.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress() array= ${java.util.Arrays.toString(macAddressBurr)}")
            SPlog.d("NetworkInterface", " NI  ni.nextElement().getDisplayName()= ${netInterface.displayName}")
            SPlog.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress()= ${getHexNumberFromByteArray(macAddressBurr)}")
        }
    } catch (e: SocketException) {
        e.printStackTrace()
    }
}

/**
 * Returns the eth0 hardware address as uppercase hex, or null when eth0 is absent, its hex
 * conversion yields null, or a SocketException occurs.
 */
private fun getEth0MacAddress(): String? {
    try {
        val netInterface: NetworkInterface? = NetworkInterface.getByName("eth0")
        if (netInterface != null) {
            SPlog.d("NetworkInterface", " NI  getName()= ${netInterface.name}")
            SPlog.d("NetworkInterface", " NI  ni.nextElement().getDisplayName()= ${netInterface.displayName}")
            val macAddressBurr = netInterface.hardwareAddress
            SPlog.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress() byte[]= ${java.util.Arrays.toString(macAddressBurr)}")
            val mac = getHexNumberFromByteArray(macAddressBurr)?.uppercase()
            SPlog.d("NetworkInterface", " NI ni.nextElement().getHardwareAddress()= $mac")
            return mac
        }
    } catch (ex: SocketException) {
        ex.printStackTrace()
    }
    return null
}

//netIntarface
fun getMacAddress(): String? {
    // Colons and dashes are removed so that a form such as AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
    var macStr: String? = getEth0MacAddress()
    if (macStr != null) {
        macStr = macStr.replace(":", "")
        macStr = macStr.replace("-", "")
    }
    // Only exactly 12 characters (six bytes as hex) are accepted; any other length gives null,
    // just as a missing interface does.
    return if (macStr != null && macStr.length == 12) {
        macStr
    } else {
        null
    }
}

/**
 * Uses Integer.toHexString, which renders negative ints as two's complement, so the result is
 * always 8 hex digits after padding. Example: hash 255 gives ff, padded to 000000ff, giving
 * 2000000000ff; hash -1 gives 2000ffffffff.
 */
fun generateMacAddress(serialNumberHashCode: Int): String {
    val hexHardWareNumber = java.lang.StringBuilder(Integer.toHexString(serialNumberHashCode))
    // Left-pads with zeros so the hash part is always 8 characters and the whole string 12.
    while (hexHardWareNumber.length < 8) {
        hexHardWareNumber.insert(0, "0")
    }
    return "$FIRST_OCTETS_FOR_MAC_ADDRESS_GENERATED$hexHardWareNumber"
}
