/*
 * Contract for observers told when the app moves between foreground and background, and when an
 * activity is created, resumed or destroyed.
 */
package com.belletec.sdk.core.interfaces

import android.app.Activity

interface IApplicationLifecycleObserver {
    /**
     * Counterpart of onBackground: both receive the activity involved together with a boolean
     * state flag.
     */
    fun onForeground(activity: Activity, resumed: Boolean)

    /**
     * @param activity the activity holding the current task;
     *
     * @param stopped whether the app is stopped
     */
    fun onBackground(activity: Activity, stopped: Boolean)

    /**
     * Called when the activity is destroyed
     * @param activity current activity
     */
    fun onActivityDestroy(activity: Activity)

    /**
     * Called when the activity is created
     * @param activity current activity
     */
    fun onActivityCreate(activity: Activity)

    /**
     * Called when the activity is resumed
     * @param activity current activity
     */
    fun onActivityResume(activity: Activity)
}
