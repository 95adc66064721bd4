/*
 * Observer told, with the current Activity, when the app moves between foreground and background.
 */
package com.belletec.sdk.base.interfaces

import android.app.Activity

interface IApplicationLifecycleObserver {
    // 进入前台回调
    fun onForeground(activity: Activity)
    // 进入后台回调
    fun onBackground(activity: Activity)
}
