/*
 * Tracks how many activity callbacks are open and turns the transitions of that count into app
 * foreground and background events for an IApplicationLifecycleObserver. The count rises on start
 * and resume, and falls on pause and stop. When it reaches 1 the observer gets onForeground, and
 * when it drops to 0 it gets onBackground, unless the activity is changing configuration.
 */
package com.belletec.sdk.base.impl

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.belletec.sdk.base.interfaces.IApplicationLifecycleObserver
import com.belletec.sdk.base.utils.Logger

/**
 * activityReferences can be seeded through the constructor; the default of 0 means no activity has
 * been counted yet.
 */
class BaseLifecycleCallbacks(
    private var applicationLifecycleCallbacks: IApplicationLifecycleObserver,
    private var activityReferences: Int = 0
) : Application.ActivityLifecycleCallbacks {
    /**
     * Set from the activity in pause and stop. During a rotation this suppresses the background
     * event, and it also suppresses the foreground event when the count next reaches 1.
     */
    private var isActivityChangingConfigurations: Boolean = false

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Logger.logInfo("BaseLifecycleCallbacks=>onActivityCreated")
    }

    override fun onActivityStarted(activity: Activity) {
        Logger.logInfo("BaseLifecycleCallbacks=>onActivityStarted - activityReferences: $activityReferences")
        // For one activity, start brings the count to 1 and fires foreground, and resume brings it
        // to 2 with no event.
        activityReferences++
        if (activityReferences == 1 && !isActivityChangingConfigurations) {
            // APP 出现到前台
            Logger.logInfo("BaseLifecycleCallbacks=>onActivityStarted - onAppForegrounded: $activityReferences")
            onAppForegrounded(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        Logger.logInfo("BaseLifecycleCallbacks=>onActivityResumed - activityReferences: $activityReferences")
        activityReferences++
        if (activityReferences == 1 && !isActivityChangingConfigurations) {
            // APP 出现到前台
            Logger.logInfo("BaseLifecycleCallbacks=>onActivityResumed - onAppForegrounded: $activityReferences")
            onAppForegrounded(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        Logger.logInfo("BaseLifecycleCallbacks=>onActivityPaused - activityReferences: $activityReferences")
        isActivityChangingConfigurations = activity.isChangingConfigurations
        val configChange = isActivityChangingConfigurations
        // Continuing the example, pause brings the count to 1 and stop brings it to 0, which fires
        // background if the activity is not changing configuration.
        activityReferences--
        if (activityReferences == 0 && !configChange) {
            // APP 退出到后台
            Logger.logInfo("BaseLifecycleCallbacks=>onActivityPaused - onAppBackgrounded: $activityReferences")
            onAppBackgrounded(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        Logger.logInfo("BaseLifecycleCallbacks=>onActivityStopped - activityReferences: $activityReferences")
        isActivityChangingConfigurations = activity.isChangingConfigurations
        val configChange = isActivityChangingConfigurations
        activityReferences--
        if (activityReferences == 0 && !configChange) {
            // APP 退出到后台
            Logger.logInfo("BaseLifecycleCallbacks=>onActivityStopped - onAppBackgrounded: $activityReferences")
            onAppBackgrounded(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {
        Logger.logInfo("BaseLifecycleCallbacks=>onActivityDestroyed")
    }

    /** APP 出现到前台回调  */
    private fun onAppForegrounded(activity: Activity) {
        applicationLifecycleCallbacks.onForeground(activity)
    }

    /** APP 退出到后台回调  */
    private fun onAppBackgrounded(activity: Activity) {
        applicationLifecycleCallbacks.onBackground(activity)
    }
}
