package com.belletec.eventAnalyzer.implement;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;

import com.belletec.eventAnalyzer.FunnyBridge;

import java.lang.ref.WeakReference;

import app.lifecycle.AppBackground;
import app.lifecycle.AppForeground;
import app.lifecycle.AppInstall;

/**
 * Reports the app's lifecycle: #app_install once, when made on the first run; #app_foreground when
 * the first activity starts; #app_background when the last one stops. The activity that starts the
 * SDK is already in the foreground, so it counts as started.
 */
public class LifecycleCallbacks implements Application.ActivityLifecycleCallbacks {
    private int startedCount;
    private WeakReference<Activity> lastActivity;

    public LifecycleCallbacks(FunnyBridge bridge) {
        Context context = bridge.getContext();
        AppInstall install = new AppInstall();
        if (install.isFirstInstall(context)) {
            bridge.reportEvent(install.getEventName(), install.buildInstallProperties(context).toString());
        }
        if (context instanceof Activity) {
            startedCount = 1;
            AppForeground.setForegroundTime(SystemClock.elapsedRealtime());
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedCount++ == 0) {
            AppForeground.reportForeground(activity, lastActivity);
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        lastActivity = new WeakReference<>(activity);
        if (startedCount > 0 && --startedCount == 0) {
            AppBackground.reportBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
