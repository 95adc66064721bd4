/*
 * Process-wide switch that makes DnsUtil.lookup take its fixed IP list.
 */
package com.belletec.sdk.network

object Constants {
    var dnsIpFlag = false
}
