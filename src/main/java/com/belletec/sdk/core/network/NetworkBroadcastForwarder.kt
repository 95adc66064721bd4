/*
 * Lets broadcast events drive the same state as the connectivity callback: each event overwrites
 * the helper's shared status first, then reaches the listener if one was given.
 */
package com.belletec.sdk.core.network

import com.belletec.sdk.core.utils.Logger

/**
 * 网络广播转发器：把 NetworkBroadcastReceiver 的网络广播事件转发给 NetworkListenerHelper 及其监听器。
 */
class NetworkBroadcastForwarder(
    private val helper: NetworkListenerHelper,
    private val listener: NetworkListenerHelper.NetworkConnectedListener?
): NetworkBroadcastReceiver.NetworkBroadcastCallback {
    override fun onNetworkBroadcastCallback(isConnected: Boolean, networkStatus: NetworkStatus) {
        Logger.logInfo("NetworkListenerHelper=>onNetworkBroadcastCallback - networkStatus=$networkStatus, isConnected=$isConnected")

        // The status is stored as received, even when isConnected disagrees with it.
        helper.mCurrNetWorkState = networkStatus
        listener?.onNetworkConnected(isConnected, networkStatus)
    }
}
