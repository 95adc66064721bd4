/*
 * Stand-in for GDT's ad SDK entry point (com.qq.e, not served by any registry). No ad network is
 * reached: start succeeds on the main thread once an app id was given, and fails without one.
 */
package com.qq.e.comm.managers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class GDTAdSdk {
    private static String appId;
    private static boolean started;

    public interface OnStartListener {
        void onStartSuccess();

        void onStartFailed(Exception e);
    }

    public static void initWithoutStart(Context context, String appId) {
        GDTAdSdk.appId = appId;
        started = false;
    }

    public static void start(OnStartListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (appId == null || appId.isEmpty()) {
                listener.onStartFailed(new IllegalStateException("GDTAdSdk: no app id"));
                return;
            }
            started = true;
            listener.onStartSuccess();
        });
    }

    /** Whether start has succeeded since the last initWithoutStart; ads load only then. */
    public static boolean isStarted() {
        return started;
    }
}
