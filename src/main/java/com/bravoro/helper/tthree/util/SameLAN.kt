/*
 * Reads the device's Wi-Fi DHCP address, gateway and netmask, and tests whether another host
 * shares the local network, either by comparing masked addresses or by pinging it once. The Int
 * getters return the packed values from WifiManager.dhcpInfo. toIP turns a packed value into
 * dotted text lowest byte first, while toInt packs dotted text with the first octet in the high
 * byte.
 */
package com.bravoro.helper.tthree.util

import android.content.Context
import android.net.wifi.WifiManager
import java.io.IOException
import java.io.InputStreamReader
import java.io.LineNumberReader
import java.util.StringTokenizer

object SameLAN {

    fun getWifiManager(context: Context): WifiManager {
        val appContext: Context = context.applicationContext
        return appContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
    }

    fun getIpAddress(context: Context): String {
        return toIP(getIpAddressInt(context))
    }

    fun getIpAddressInt(context: Context): Int {
        return getWifiManager(context).dhcpInfo.ipAddress
    }

    fun getGateway(context: Context): String {
        return toIP(getGatewayInt(context))

    }

    fun getGatewayInt(context: Context): Int {
        return getWifiManager(context).dhcpInfo.gateway
    }

    fun getNetmask(context: Context): String {
        return toIP(getNetmaskInt(context))
    }

    fun getNetmaskInt(context: Context): Int {
        return getWifiManager(context).dhcpInfo.netmask
    }

    fun isInSameLAN(localAddress: String, localMask: String, otherAddress: String, otherMask: String): Boolean {
        return isInSameLAN(toInt(localAddress), toInt(localMask), toInt(otherAddress), toInt(otherMask))
    }

    fun isInSameLAN(ipAddress: String): Boolean {
        var isReachable = false
        try {
            // Address passed as a single argument so it cannot add further ping options
            val p: Process = Runtime.getRuntime().exec(arrayOf("ping", "-c", "1", "-w", "1", ipAddress))
            // readLine blocks until ping closes its output, so the caller waits for up to about
            // the one-second deadline. The lines are joined without separators.
            val ret: String =
                LineNumberReader(InputStreamReader(p.inputStream)).use {
                    val sb = StringBuilder()
                    var line: String?
                    while (it.readLine().also { line = it } != null) {
                        sb.append(line)
                    }
                    sb.toString()
                }
            p.destroy()
            // A reply token such as ttl=64 sets the result when it holds "ttl" and one of these
            // substrings. Otherwise the result stays false, and it is also false when an
            // IOException is caught.
            for (res in ret.split(" ".toRegex()).dropLastWhile { it.isEmpty() }) {
                if (res.contains("ttl")) {
                    if (res.contains("32") || res.contains("64") || res.contains("128") || res.contains("255")) {
                        isReachable = true
                    }
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return isReachable
    }

    fun isInSameLAN(localAddress: Int, localMask: Int, otherAddress: Int, otherMask: Int): Boolean {
        return ((localAddress and localMask) == (otherAddress and otherMask))
    }

    fun toIP(ip: Int): String {
        // Example: 0x0101A8C0 gives 192.168.1.1.
        return StringBuffer().append(ip and 0xff).append('.').append(ip shr 8 and 0xff).append('.').append(ip shr 16 and 0xff).append('.').append(ip shr 24 and 0xff).toString()
    }

    fun toInt(ip: String): Int {
        // Needs four numeric, dot-separated parts, or nextToken or toInt throws. 192 shl 24 wraps
        // to a negative Int, and the bitwise masking still works with it.
        val t = StringTokenizer(ip, ".")
        return (t.nextToken()
            .toInt() shl 24) + (t.nextToken()
            .toInt() shl 16) + (t.nextToken()
            .toInt() shl 8) + t.nextToken().toInt()
    }

}
