/*
 * Reads the connection state afresh through NetworkStatusUtil on every broadcast and keeps nothing
 * between broadcasts.
 */
package com.belletec.sdk.core.network

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

/**
 * Turns each connectivity broadcast into the current NetworkStatus for its callback.
 */
class NetworkBroadcastReceiver(private val callback: NetworkBroadcastCallback) : BroadcastReceiver() {

    interface NetworkBroadcastCallback {
        fun onNetworkBroadcastCallback(isConnected: Boolean, networkStatus: NetworkStatus)
    }

    override fun onReceive(context: Context, intent: Intent) {
        val status = NetworkStatusUtil.getNetWorkState(context)
        // Connected means any status but NONE, so WIFI and MOBILE both report true along with
        // their status.
        callback.onNetworkBroadcastCallback(status != NetworkStatus.NONE, status)
    }
}
