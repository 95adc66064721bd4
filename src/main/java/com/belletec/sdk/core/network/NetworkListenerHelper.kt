/*
 * Tracks connectivity and passes each change to one optional listener. registerNetworkListener
 * attaches a default-network callback, then always takes a snapshot from NetworkStatusUtil so the
 * listener hears the current state at once. Each callback event rewrites the shared, public
 * mCurrNetWorkState before notifying the listener.
 */
package com.belletec.sdk.core.network

import android.content.Context
import android.net.ConnectivityManager
import android.net.Network
import android.net.NetworkCapabilities

import com.belletec.sdk.core.utils.Logger

class NetworkListenerHelper(private val context: Context) {

    interface NetworkConnectedListener {
        fun onNetworkConnected(isConnected: Boolean, networkStatus: NetworkStatus)
    }

    /**
     * Last known status; stays NONE until registration or a callback event sets it.
     */
    var mCurrNetWorkState: NetworkStatus = NetworkStatus.NONE

    fun registerNetworkListener(listener: NetworkConnectedListener? = null) {
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // An exception here, such as a missing network-state permission or an API level below
            // 24, is only logged.
            connectivityManager.registerDefaultNetworkCallback(MyNetworkCallback(listener))
        } catch (e: Exception) {
            Logger.logInfo("$TAG=>registerNetworkListener - error - message=${e.message}")
        } finally {
            // Report the current state whether or not the callback could be registered
            val netWorkState = NetworkStatusUtil.getNetWorkState(context)
            mCurrNetWorkState = netWorkState

            // Connection is inferred from the status alone: anything other than NONE counts as
            // connected.
            listener?.onNetworkConnected(netWorkState != NetworkStatus.NONE, netWorkState)
        }
    }

    inner class MyNetworkCallback(val listener: NetworkConnectedListener? = null): ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: Network) {
            super.onAvailable(network)

            Logger.logInfo("$TAG=>MyNetworkCallback - onAvailable - network=$network")
            val netWorkState = NetworkStatusUtil.getNetWorkState(context)
            mCurrNetWorkState = netWorkState
            Logger.logInfo("$TAG=>MyNetworkCallback - onAvailable - netWorkState=$netWorkState")

            // Connected is fixed at true here and at false in onLost, whatever status
            // NetworkStatusUtil returns.
            listener?.onNetworkConnected(true, netWorkState)
        }

        override fun onLost(network: Network) {
            super.onLost(network)

            Logger.logInfo("$TAG=>MyNetworkCallback - onLost - network=$network")
            val netWorkState = NetworkStatusUtil.getNetWorkState(context)
            mCurrNetWorkState = netWorkState
            Logger.logInfo("$TAG=>MyNetworkCallback - onLost - netWorkState=$netWorkState")

            listener?.onNetworkConnected(false, netWorkState)
        }

        override fun onCapabilitiesChanged(
            network: Network,
            networkCapabilities: NetworkCapabilities
        ) {
            super.onCapabilitiesChanged(network, networkCapabilities)

            val netWorkState = NetworkStatusUtil.getNetWorkState(context)
            mCurrNetWorkState = netWorkState
            // With a validated network the snapshot is overridden: a cellular-only network gives
            // MOBILE, while one with Wi-Fi, or with both transports, gives WIFI.
            if (networkCapabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)) {
                mCurrNetWorkState = NetworkStatus.WIFI

                if ((!networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) && (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR))) {
                    mCurrNetWorkState = NetworkStatus.MOBILE
                }

                listener?.onNetworkConnected(true, mCurrNetWorkState)
            } else {
                // Without validation the listener hears not connected, with the status from
                // NetworkStatusUtil.
                listener?.onNetworkConnected(false, mCurrNetWorkState)
            }
        }
    }

    companion object {
        private const val TAG: String = "NetworkListenerHelper"
    }
}
