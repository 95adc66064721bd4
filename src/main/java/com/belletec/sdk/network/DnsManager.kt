/*
 * Collects server IPs for DnsUtil. setRemoteIpList replaces the list unless given an empty one.
 * createDns appends to it and passes it to a new DnsUtil.
 */
package com.belletec.sdk.network

import okhttp3.Dns

object DnsManager {
    private val mRemoteIpList = mutableListOf<String>()

    fun setRemoteIpList(ipList: List<String>) {
        if (ipList.isEmpty()) {
            return
        }
        mRemoteIpList.clear()
        mRemoteIpList.addAll(ipList)
    }

    fun createDns(isMainland: Boolean, ipList: List<String>): Dns {
        if (!ipList.isNullOrEmpty()) {
            mRemoteIpList.addAll(ipList)
        }
        return DnsUtil(isMainland, mRemoteIpList)
    }
}
