/*
 * Turns per-Activity lifecycle callbacks into app-level foreground and background events for an
 * IApplicationLifecycleObserver, and also forwards create, resume and destroy. It counts
 * Activities that are started but not yet stopped. Going to one reports foreground, and dropping
 * to zero reports background. The isChangingConfigurations value recorded on pause and stop
 * suppresses both events while an Activity is recreated for a configuration change such as
 * rotation.
 */
package com.belletec.sdk.core.impl

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.belletec.sdk.core.interfaces.IApplicationLifecycleObserver
import com.belletec.sdk.core.utils.Logger

/**
 * activityReferences starts from the constructor value, which is 0 by default. A different start
 * shifts which start and stop calls reach the 1 and 0 thresholds.
 */
class BaseLifecycleCallbacks(
    private var applicationLifecycleCallbacks: IApplicationLifecycleObserver,
    private var activityReferences: Int = 0
) : Application.ActivityLifecycleCallbacks {

    /**
     * Holds the last isChangingConfigurations value seen on pause or stop. It stays set until the
     * next pause or stop, so it also covers the recreated Activity's start.
     */
    private var isActivityChangingConfigurations = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger.logInfo("BaseLifecycleCallbacks=>onActivityCreated")
        onActivityCreate(activity);
    }

    override fun onActivityDestroyed(activity: Activity) {
        Logger.logInfo("BaseLifecycleCallbacks=>onActivityDestroyed")
        onActivityDestroy(activity);
    }

    override fun onActivityStarted(activity: Activity) {
        Logger.logInfo("BaseLifecycleCallbacks=>onActivityStarted - activityReferences: $activityReferences")
        // Example: A starts (0→1, foreground), then B starts (1→2, nothing), then A stops (2→1,
        // nothing).
        activityReferences += 1
        if (activityReferences == 1 && !isActivityChangingConfigurations) {
            Logger.logInfo("BaseLifecycleCallbacks=>onActivityStarted - onAppForegrounded: $activityReferences")
            onAppForegrounded(activity, false)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        Logger.logInfo("BaseLifecycleCallbacks=>onActivityStopped - activityReferences: $activityReferences")
        // Trace for rotating the only Activity: its stop goes 1→0 with the flag true, so there is
        // no background. The new instance's start goes 0→1 with the flag still true, so there is
        // no foreground.
        isActivityChangingConfigurations = activity.isChangingConfigurations
        activityReferences -= 1
        if (activityReferences == 0 && !isActivityChangingConfigurations) {
            Logger.logInfo("BaseLifecycleCallbacks=>onActivityStopped - onAppBackgrounded: $activityReferences")
            onAppBackgrounded(activity, true)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.logInfo("BaseLifecycleCallbacks=>onActivityResumed - activityReferences: $activityReferences")
        onActivityResume(activity);
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.logInfo("BaseLifecycleCallbacks=>onActivityPaused - activityReferences: $activityReferences")
        // Only records the flag. Pausing never changes activityReferences or reports anything.
        isActivityChangingConfigurations = activity.isChangingConfigurations
    }

    /**
     * Saved instance state is not forwarded to the observer.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    // Application 进入前台
    private fun onAppForegrounded(activity: Activity, isResume: Boolean) {
        applicationLifecycleCallbacks.onForeground(activity, isResume)
    }

    // Application 进入后台
    private fun onAppBackgrounded(activity: Activity, isStop: Boolean) {
        applicationLifecycleCallbacks.onBackground(activity, isStop)
    }

    private fun onActivityCreate(activity: Activity) {
        applicationLifecycleCallbacks.onActivityCreate(activity)
    }

    private fun onActivityResume(activity: Activity) {
        applicationLifecycleCallbacks.onActivityResume(activity)
    }

    private fun onActivityDestroy(activity: Activity) {
        applicationLifecycleCallbacks.onActivityDestroy(activity)
    }
}
