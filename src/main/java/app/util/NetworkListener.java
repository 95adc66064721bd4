/*
 * Tracks the device's network type and reports each change to one callback. register reads the
 * current type, reports it at once, then subscribes a NetworkChangeCallback to the default
 * network. That inner callback rereads the type whenever a network becomes available or is lost
 * and passes it on. The public networkType field holds the latest value shared by both paths.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;

import network.NetworkType;

/**
 * 网络状态监听工具
 */
public class NetworkListener {
    /**
     * Keeps "INIT" until a non-null context has been given.
     */
    public String networkType = "INIT";
    private StatusCallback listener;
    private Context context;

    /**
     * 监听app网络状态
     */
    public void register(Context context, StatusCallback listener) {

        this.context = context;
        this.listener = listener;

        if (context != null) {
            networkType = NetworkType.getNetworkType(context);
        }

        // The callback fires once right away even with a null context, in which case it receives
        // the current field value.
        if (this.listener != null) {
            this.listener.onStatusChanged(networkType);
        }
        if (context == null) {
            return;
        }
        // Any Throwable while subscribing is logged, so register still returns normally after the
        // first report.
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            connectivityManager.registerDefaultNetworkCallback(new NetworkChangeCallback());
        }
        catch (Throwable e) {
            AppLog.info("NetworkListenerHelper=>registerNetworkListener error. message: " + e.getMessage());
        }
    }

    public interface StatusCallback {
        void onStatusChanged(String networkType);
    }

    /**
     * Inner class so it can reach the outer context, listener and networkType; both handlers do
     * the same work.
     */
    class NetworkChangeCallback extends ConnectivityManager.NetworkCallback {
        @Override
        public void onAvailable(Network network) {
            super.onAvailable(network);
            if (NetworkListener.this.context != null) {
                networkType = NetworkType.getNetworkType(NetworkListener.this.context);
            }
            if (NetworkListener.this.listener != null) {
                NetworkListener.this.listener.onStatusChanged(networkType);
            }
        }

        @Override
        public void onLost(Network network) {
            super.onLost(network);
            if (NetworkListener.this.context != null) {
                networkType = NetworkType.getNetworkType(NetworkListener.this.context);
            }
            if (NetworkListener.this.listener != null) {
                NetworkListener.this.listener.onStatusChanged(networkType);
            }
        }

    }
}
