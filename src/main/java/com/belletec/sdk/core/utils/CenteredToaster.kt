/*
 * Shows a centered toast tied to the activity passed most recently. Each show stores that activity
 * in a weak reference, initializes the toaster once, installs a strategy that reads the reference
 * when it looks for a host activity, and then queues the toast with a CenteredToastStyle.
 */
package com.belletec.sdk.core.utils

import android.app.Activity
import android.app.Application

import com.belletec.sdk.core.toast.ToastParams
import com.belletec.sdk.core.toast.ToastStrategy
import com.belletec.sdk.core.toast.Toaster

import java.lang.ref.WeakReference

object CenteredToaster {

    /**
     * Weak, so holding the last activity here does not keep it alive after it is closed.
     */
    private var activityRef: WeakReference<Activity>? = null

    fun show(activity: Activity, text: CharSequence) {
        show(activity, text, ToastIconConfig.default().resourceId)
    }

    fun show(activity: Activity, text: CharSequence, iconResId: Int?) {
        // Stored before the strategy is installed, so that getToastActivity finds this activity.
        activityRef = WeakReference(activity)

        ensureInit(activity.application)
        // The strategy is replaced on every call, even when ensureInit has just set one.
        Toaster.setStrategy(createActivityStrategy(activity.application))

        val builder = ToastParams().also {
            it.text = text
            it.priorityType = 2
            it.style = CenteredToastStyle(ToastIconConfig(iconResId))
        }
        Toaster.show(builder)
    }

    private fun ensureInit(application: Application) {
        // Init runs only once per process; later calls reuse the existing toaster.
        if (!Toaster.isInit()) {
            Toaster.init(application, createActivityStrategy(application))
        }
    }

    /**
     * 创建获取 Activity 的策略
     */
    private fun createActivityStrategy(application: Application): ToastStrategy =
        object : ToastStrategy(application) {
            override fun getToastActivity(): Activity? {
                val activity = activityRef?.get()
                // An activity that is finishing or destroyed is skipped, and the base strategy
                // picks the host instead.
                return if (activity != null && !activity.isFinishing && !activity.isDestroyedCompat()) {
                    activity
                } else {
                    super.getToastActivity()
                }
            }
        }

    private fun Activity.isDestroyedCompat(): Boolean = isDestroyed
}
