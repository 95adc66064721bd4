/*
 * Reports the device's network state as small integer codes read from ConnectivityManager for the
 * active network. isVpnEnabled checks the active network's transports for VPN. isNetworkAvailable
 * first checks the ACCESS_NETWORK_STATE permission, then delegates to a private overload that
 * reads the capabilities and lets isNetworkValid decide. Exceptions in the public methods are
 * logged and become 0.
 */
package com.belletec.sdk.base.utils

import android.app.Activity
import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

/**
 * 网络相关工具类
 * */
object NetworkUtils {
    private const val TAG = "NetworkUtils"


    /**
     * 判断是否使用VPN（API23 以上才有）
     * @return 0=error, 1=yes, 2=no
     */
    fun isVpnEnabled(activity: Activity): Int {
        return try {
            val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // No active network or no capabilities returns 0, the same code as an exception, so
            // callers can't tell these cases apart.
            val activeNetwork = cm.activeNetwork ?: return 0
            val capabilities =
                cm.getNetworkCapabilities(activeNetwork) ?: return 0
            if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) 1 else 2
        } catch (e: Exception) {
            Logger.logDebug("NetworkUtils isVpnEnabled=>error: " + e.message)
            0
        }
    }


    /**
     * 1=有网络连接，2=网络异常，3=没有权限
     */
    fun isNetworkAvailable(activity: Activity): Int {
        // The permission is checked through PackageManager before ConnectivityManager is touched;
        // without it the result is 3 and network state is never read.
        return if (activity.packageManager.checkPermission("android.permission.ACCESS_NETWORK_STATE", activity.packageName)
            != PackageManager.PERMISSION_GRANTED
        ) {
            //没有权限是否认为网络可用？
            val result = 3
            result
        } else {
            try {
                val connectivityManager =
                    activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                isNetworkAvailable(connectivityManager)
            } catch (e: Exception) {
                Logger.logInfo("NetworkUtils=>isNetworkAvailable error: " + e.message)
                // 0 lies outside the documented codes and means the lookup threw.
                0
            }
        }
    }


    /**
     * @param connectivityManager
     * @return 1=有网络连接，2=网络异常
     */
    private fun isNetworkAvailable(connectivityManager: ConnectivityManager?): Int {
        if (connectivityManager == null) {
            return 0
        }
        //无网络判断
        val activeNetwork: Network = connectivityManager.activeNetwork ?: return 2

        //判空
        val networkCapabilities =
            connectivityManager.getNetworkCapabilities(activeNetwork) ?: return 0

        //判断是否有网络连接能力
        return if (isNetworkValid(networkCapabilities)) 1 else 2
    }


    private fun isNetworkValid(capabilities: NetworkCapabilities?): Boolean {
        // True when the network uses Wi-Fi, cellular, Ethernet or VPN transport, or when the
        // system has validated it; a Bluetooth-only network without validation gives false, hence
        // code 2.
        return capabilities != null &&
                ((capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
                        || capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)
                        ) || capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED))
    }

}
