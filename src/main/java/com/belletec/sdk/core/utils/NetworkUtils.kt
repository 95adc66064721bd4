/*
 * Reports the device's connectivity state through ConnectivityManager, as small integer codes or a
 * boolean. isVpnEnabled reads the transports of the active network. The public isNetworkAvailable
 * checks the ACCESS_NETWORK_STATE permission first, then passes the manager to a private overload
 * that turns the active network's capabilities into a code with the help of isNetworkValid.
 * hasNetworkCapability instead scans every network the manager knows. Each entry point catches
 * exceptions and logs them through Logger, returning a fallback value instead of throwing, and no
 * state is shared between calls.
 */
package com.belletec.sdk.core.utils

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

/**
 * 网络工具类
 */
object NetworkUtils {

    private const val TAG = "NetworkUtils"


    /**
     * 检查 VPN=>  1 在使用   2 未使用   0 无活跃网络或出错
     */
    fun isVpnEnabled(activity: Activity):Int  {
        try {
            // The when has three outcomes: 0 when there is no active network or it has no
            // capabilities, 1 when the active network carries the VPN transport, and 2 otherwise.
            return when (val capability =
                (activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).run{
                    // activeNetwork can be null, for example when the device is offline, and the
                    // safe call then makes the whole run block null.
                    activeNetwork?.let { getNetworkCapabilities(it) }
                }) {
                null -> 0
                else -> {
                    if (capability.hasTransport(NetworkCapabilities.TRANSPORT_VPN)){
                        1
                    }else{
                        2
                    }
                }
            }
        } catch (e: Exception) {
            Logger.logDebug("NetworkUtils isVpnEnabled=>error: ${e.message}")
        }

        // Only reached after an exception, so errors give the same 0 as having no active network.
        return 0
    }

    /**
     * 检查网络是否可用
     */
    fun isNetworkAvailable(activity: Activity): Int {
        // 1、检查权限
        val hasPermission = activity.packageManager.checkPermission(Manifest.permission.ACCESS_NETWORK_STATE, activity.packageName) == PackageManager.PERMISSION_GRANTED
        // Code 3 sits outside the private overload's 0 to 2 range, so a caller can tell a missing
        // permission apart from a missing network.
        if (!hasPermission) return  3

        try {
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            return isNetworkAvailable(cm)
        } catch (e: Exception) {
            // 捕获所有异常，避免因网络检查导致应用崩溃
            Logger.logInfo("NetworkUtils=>isNetworkAvailable error: ${e.message}")
        }
        return 1
    }

    /**
     * Codes: 0 when the manager or the capabilities are missing, 2 when there is no active network
     * or it fails isNetworkValid, 1 when it passes.
     */
    private fun isNetworkAvailable(connectivityManager: ConnectivityManager?): Int {

        if (connectivityManager == null) {
            return 0
        }
        // 获取当前活跃网络
        val network = connectivityManager.activeNetwork ?: return 2

        val caps = connectivityManager.getNetworkCapabilities(network) ?: return 0
        return if (isNetworkValid(caps)) {
            1
        } else {
            2
        }
    }

    /**
     * Requires INTERNET, plus either a Wi-Fi, cellular, Ethernet or VPN transport or the VALIDATED
     * capability. For example, a Bluetooth-only network with INTERNET and VALIDATED passes, but
     * one without VALIDATED fails.
     */
    private fun isNetworkValid(capabilities: NetworkCapabilities?): Boolean {
        return capabilities != null &&
                capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                        capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN) ||
                        capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
    }

    /**
     * 检查是否有可用的网络连接
     */
    fun hasNetworkCapability(context: Context): Boolean {
        return try {
            // The safe cast turns an unexpected service type into null, and that null is handled
            // like a missing manager instead of throwing ClassCastException.
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            if (connectivityManager == null) {
                Logger.logDebug("NetworkUtils=>hasNetworkCapability: ConnectivityManager is null")
                return false
            }

            // 检查是否有网络权限
            val hasPermission = context.packageManager.checkPermission(
                Manifest.permission.ACCESS_NETWORK_STATE,
                context.packageName
            ) == PackageManager.PERMISSION_GRANTED

            if (!hasPermission) {
                Logger.logDebug("NetworkUtils=>hasNetworkCapability: ACCESS_NETWORK_STATE permission denied")
                return false
            }

            // Looks at every network, not only the default one, so a connected network that is not
            // the active one still counts.
            val availableNetworks =  connectivityManager.allNetworks
            if (availableNetworks.isEmpty()) {
                Logger.logDebug("NetworkUtils=>hasNetworkCapability: No networks available")
                return false
            }
            // any stops at the first match. The inner try means one network whose capabilities
            // can't be read is treated as false without ending the scan. Unlike isNetworkValid,
            // VALIDATED alone is not enough here: one of the four transports is always required.
            val found = availableNetworks.any { network ->
                try {
                    val capabilities = connectivityManager.getNetworkCapabilities(network)
                    capabilities?.let {
                        it.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) &&
                                (it.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                                        it.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
                                        it.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) ||
                                        it.hasTransport(NetworkCapabilities.TRANSPORT_VPN))
                    } ?: false
                } catch (e: Exception) {
                    Logger.logDebug("NetworkUtils=>hasNetworkCapability: Error checking network: ${e.message}")
                    false
                }
            }
            if (found) {
                Logger.logDebug("NetworkUtils=>hasNetworkCapability: Found available network with internet capability")
            } else {
                Logger.logDebug("NetworkUtils=>hasNetworkCapability: No network with internet capability found")
            }
            found
        } catch (e: Exception) {
            Logger.logError("NetworkUtils=>hasNetworkCapability: Exception: ${e.message}")
            e.printStackTrace()
            false
        }
    }


}
