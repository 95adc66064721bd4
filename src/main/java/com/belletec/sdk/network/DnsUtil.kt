/*
 * Resolves host names for OkHttp and can fall back to a fixed list of server IPs for each region,
 * chosen by isMainland. Extra IPs given to any constructor are added to both companion lists, so
 * every instance sees them. lookup uses the fixed IPs when Constants.dnsIpFlag is set, when system
 * DNS maps the host to loopback, or when resolution fails; otherwise it returns the system answer.
 */
package com.belletec.sdk.network

import com.belletec.sdk.network.utils.Logger
import java.net.InetAddress
import java.net.UnknownHostException
import okhttp3.Dns

class DnsUtil(
        private val isMainland: Boolean, ipList: List<String> = emptyList()) : Dns {

    init {
        if (!ipList.isNullOrEmpty()) {
            // Locks on the companion, the same monitor getIp uses, so getIp does not copy a list
            // while it is being extended.
            synchronized(Companion) {
                sOverseasServerIps.addAll(ipList)
                sMainLandServerIps.addAll(ipList)
            }
        }
    }

    companion object {

        private var dnsUtilInstance: DnsUtil? = null

        val sOverseasServerIps = mutableListOf("203.0.113.1", "203.0.113.2", "203.0.113.3")

        val sMainLandServerIps = mutableListOf("203.0.113.4", "203.0.113.5", "203.0.113.6")

        /**
         * isMainland counts only on the first call. Later calls return that first instance
         * whatever flag they pass.
         */
        fun getInstance(isMainland: Boolean): DnsUtil {
            return dnsUtilInstance ?: synchronized(this) {
                dnsUtilInstance ?: DnsUtil(isMainland).also {
                    dnsUtilInstance = it
                }
            }
        }
    }

    @Throws(UnknownHostException::class)
    override fun lookup(hostname: String): List<InetAddress> {
        val inetAddresses = mutableListOf<InetAddress>()
        try {
            // This result is only logged; the returned addresses come from the branches below.
            val addresses = InetAddress.getAllByName(hostname)
            Logger.logInfo("DnsUtil=>lookup - hostname: $hostname")
            if (addresses.isNotEmpty()) {
                for (it in addresses) {
                    Logger.logInfo("DnsUtil=>lookup - inetAddresses: $it")
                }
            }
            val systemLookup = Dns.SYSTEM.lookup(hostname)
            var isLocalIpExist = false
            for (it in systemLookup) {
                if (it.hostAddress?.contains("127.0.0.1") == true) {
                    isLocalIpExist = true
                }
            }
            if (Constants.dnsIpFlag) {
                // The entries are literal IP strings, so getByName parses them without a DNS
                // query. Shuffling changes which server comes first on each lookup.
                inetAddresses.addAll(getIp().toList().shuffled().map { InetAddress.getByName(it) })
            } else {
                if (isLocalIpExist) {
                    inetAddresses.addAll(getIp().toList().shuffled().map { InetAddress.getByName(it) })
                    if (inetAddresses.isEmpty()) {
                        inetAddresses.addAll(Dns.SYSTEM.lookup(hostname))
                    }
                } else {
                    inetAddresses.addAll(Dns.SYSTEM.lookup(hostname))
                }
            }

        } catch (e: UnknownHostException) {
            // Reached when any resolution above fails. The system lookup here runs only for an
            // empty list and can throw UnknownHostException out of lookup.
            inetAddresses.addAll(getIp().toList().shuffled().map { InetAddress.getByName(it) })
            if (inetAddresses.isEmpty()) {
                inetAddresses.addAll(Dns.SYSTEM.lookup(hostname))
            }
        }
        return inetAddresses
    }

    private fun getIp(): List<String> {
        // Returns a copy of the shared list.
        return synchronized(Companion) {
            (if (isMainland) sMainLandServerIps else sOverseasServerIps).toList()
        }
    }

    private fun checkDnsStatus(domain: String, localIps: Array<String>): Boolean {
        val addresses = InetAddress.getAllByName(domain)
        val remoteIpList = mutableListOf<String>()
        try {
            for (item in addresses) {
                val hostAddress = item.hostAddress
                if (!hostAddress.isNullOrEmpty()) {
                    remoteIpList.add(hostAddress)
                }
            }
            if (remoteIpList.isEmpty()) {
                return false
            }
            for (item in remoteIpList) {
                if (localIps.contains(item)) {
                    return true
                }
            }
        } catch (e: Exception) {
            return false
        }

        return false
    }
}
