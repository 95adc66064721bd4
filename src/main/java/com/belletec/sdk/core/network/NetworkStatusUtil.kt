package com.belletec.sdk.core.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities

object NetworkStatusUtil {
    /**
     * NONE without an active network that reaches the internet; MOBILE for cellular only, WIFI
     * for any other transport.
     */
    fun getNetWorkState(context: Context): NetworkStatus {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager ?: return NetworkStatus.NONE
        val capabilities = cm.getNetworkCapabilities(cm.activeNetwork) ?: return NetworkStatus.NONE
        if (!capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return NetworkStatus.NONE
        if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) &&
            !capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) return NetworkStatus.MOBILE
        return NetworkStatus.WIFI
    }
}
