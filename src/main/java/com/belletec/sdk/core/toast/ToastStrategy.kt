/*
 * Shows toasts on the main thread as system toasts holding the style's view. The view is built
 * with the context of getToastActivity(), the last resumed activity that is still alive, or with
 * the application when there is none. A queued toast is shown when the one on screen has run its
 * time; an urgent one cancels it first.
 */
package com.belletec.sdk.core.toast

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.widget.TextView
import android.widget.Toast
import com.belletec.sdk.core.toast.config.IToast
import com.belletec.sdk.core.toast.config.IToastStrategy
import java.lang.ref.WeakReference

open class ToastStrategy(private val application: Application) : IToastStrategy {

    private val handler = Handler(Looper.getMainLooper())
    private var current: IToast? = null
    private var busyUntil = 0L

    init {
        // One tracker per process, however many strategies are made.
        if (!tracking) {
            tracking = true
            application.registerActivityLifecycleCallbacks(tracker)
        }
    }

    open fun getToastActivity(): Activity? =
        resumedActivity?.get()?.takeUnless { it.isFinishing || it.isDestroyed }

    override fun showToast(params: ToastParams) {
        handler.post {
            val now = System.currentTimeMillis()
            val wait = busyUntil - now
            val delay = if (params.priorityType > ToastParams.PRIORITY_QUEUE || wait < 0) 0L else wait
            val duration = computeShowDuration(params.text ?: "")
            busyUntil = now + delay + if (duration == Toast.LENGTH_LONG) 3500 else 2000
            handler.postDelayed({
                cancelToast()
                current = createToast(params).also { it.show() }
            }, delay)
        }
    }

    override fun cancelToast() {
        current?.cancel()
        current = null
    }

    /** Texts longer than twenty characters stay up for the long duration. */
    override fun computeShowDuration(text: CharSequence): Int =
        if (text.length > 20) Toast.LENGTH_LONG else Toast.LENGTH_SHORT

    @Suppress("DEPRECATION")
    override fun createToast(params: ToastParams): IToast {
        val context = getToastActivity() ?: application
        val duration = computeShowDuration(params.text ?: "")
        val style = params.style
        val toast = if (style == null) {
            Toast.makeText(context, params.text, duration)
        } else {
            Toast(context).apply {
                val view = style.createView(context)
                view.findViewById<TextView>(android.R.id.message)?.text = params.text
                this.view = view
                this.duration = duration
                setGravity(style.gravity, style.xOffset, style.yOffset)
                setMargin(style.horizontalMargin, style.verticalMargin)
            }
        }
        return object : IToast {
            override fun show() = toast.show()
            override fun cancel() = toast.cancel()
        }
    }

    private companion object {
        var tracking = false
        var resumedActivity: WeakReference<Activity>? = null

        val tracker = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityResumed(activity: Activity) {
                resumedActivity = WeakReference(activity)
            }

            override fun onActivityDestroyed(activity: Activity) {
                if (resumedActivity?.get() === activity) resumedActivity = null
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityStarted(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivityStopped(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        }
    }
}
