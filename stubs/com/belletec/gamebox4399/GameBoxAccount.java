/*
 * Stand-in for the gamebox4399 channel's sign-in and billing SDK (an outside SDK, not served by any
 * registry); its descriptor is stubs/assets/belletec/providers/gamebox4399.json. It signs in a
 * local guest and reaches no server. Its billing answers unpaid: only a test, from its own code,
 * may set it to paid. Callbacks arrive on the main thread.
 */
package com.belletec.gamebox4399;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class GameBoxAccount {
    private static final String TAG = "gamebox4399";
    /** Billing answers unpaid while this is false; nothing but test code sets it. */
    private static boolean paid;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** Paid orders not yet completed: order id to purchase proof. */
    private final Map<String, String> pending = new LinkedHashMap<>();
    private Activity activity;
    private boolean initialized;
    private IMessageListener session;
    private String user;

    public void init(Activity activity, String gameKey, IMessageListener listener) {
        this.activity = activity;
        handler.post(() -> {
            initialized = !gameKey.isEmpty();
            listener.onMessage(initialized ? 0 : 1, initialized ? "init ok" : "game_key is missing");
        });
    }

    public void login(IMessageListener listener) {
        session = listener;
        handler.post(() -> {
            if (!initialized) { listener.onMessage(2, "not initialized"); return; }
            user = "guest-" + UUID.randomUUID().toString().substring(0, 8);
            listener.onMessage(0, "{\"uid\":\"" + user + "\"}");
        });
    }

    public void logout() {
        if (user == null) return;
        user = null;
        IMessageListener listener = session;
        handler.post(() -> listener.onMessage(0, "onUserAccountLogout"));
    }

    public void pay(String order, IPaymentListener listener) throws Exception {
        String orderId = new JSONObject(order).optString("order_id");
        handler.post(() -> {
            if (user == null) { listener.onPaymentResult(3, "not_logged_in", orderId, ""); return; }
            if (!paid) { listener.onPaymentResult(1, "unpaid", orderId, ""); return; }
            String proof = TAG + ":" + user + ":" + orderId + ":" + UUID.randomUUID();
            pending.put(orderId, proof);
            listener.onPaymentResult(0, "success", orderId, proof);
        });
    }

    public void checkMissingOrders(IPaymentListener listener) {
        handler.post(() -> {
            for (Map.Entry<String, String> order : pending.entrySet()) listener.onPendingPurchase(order.getKey(), order.getValue());
            listener.onFinished(0, pending.size() + " pending");
        });
    }

    public void completePayment(String orderId, IPaymentListener listener) {
        handler.post(() -> listener.onFinished(pending.remove(orderId) != null ? 0 : 1, orderId));
    }

    public void checkUpdate(IMessageListener listener) {
        handler.post(() -> listener.onMessage(0, "no update"));
    }

    public void exit() {
        if (activity != null) activity.finish();
    }

    public void onResume() { Log.i(TAG, "onResume"); }

    public void onPause() { Log.i(TAG, "onPause"); }

    public void onActivityResult(int requestCode, int resultCode, Intent data) { Log.i(TAG, "onActivityResult " + requestCode); }

    public void onDestroy() { Log.i(TAG, "onDestroy"); }
}
