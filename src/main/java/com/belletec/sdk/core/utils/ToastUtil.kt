/*
 * Routes every short, long and default-icon overload into one showToast call. That call drops
 * empty messages with a log line and otherwise switches to the main dispatcher, then hands the
 * message and icon to CenteredToaster along with the activity held by GlobalManager. A private
 * Snackbar path builds a centred, transparent Snackbar around a custom layout, anchored on an
 * activity's content view. buildToaster must be called with an activity so that Toaster.init
 * receives that activity's Application.
 */
package com.belletec.sdk.core.utils

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.annotation.DrawableRes

import com.google.android.material.snackbar.Snackbar
import com.belletec.sdk.core.R
import com.belletec.sdk.core.common.ActivityStack
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.toast.Toaster

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object ToastUtil {

    /**
     * show a short toast with the default icon.
     * @param context Android context
     * @param msg info
     */
    fun showToastShort(context: Context, msg: String) {
        showToastShort(context, msg, ToastIconConfig.default().resourceId)
    }

    /**
     * show a short toast.
     * @param context Android context
     * @param msg info
     * @param iconResId icon resource id
     */
    fun showToastShort(context: Context, msg: String, @DrawableRes iconResId: Int?) {
        showToast(context, msg, false, iconResId)
    }

    /**
     * show toast for long time
     * @param context Android context
     * @param msg info
     */
    fun showToastLong(context: Context, msg: String) {
        showToastLong(context, msg, ToastIconConfig.default().resourceId)
    }

    /**
     * show toast for long time
     * @param context Android context
     * @param msg info
     * @param iconResId icon resource id
     */
    fun showToastLong(context: Context, msg: String, @DrawableRes iconResId: Int?) {
        showToast(context, msg, true, iconResId)
    }

    fun showToast(context: Context, msg: String, showLong: Boolean = false) {
        showToast(context, msg, showLong, ToastIconConfig.default().resourceId)
    }

    fun showToast(context: Context, msg: String, showLong: Boolean,
                  @DrawableRes iconResId: Int?) {
        // An empty message never reaches the toaster, and the caller's context class name is
        // logged so the source of the empty call can be traced.
        if (msg.isEmpty()) {
            Logger.logInfo("ToastUtil=>showToast - msg is empty。source:${context.javaClass.name}")
            return
        }

        // A new scope on Dispatchers.Main is created for each call, so callers on any thread get
        // the display work run on the main thread.
        CoroutineScope(Dispatchers.Main).launch {
            CenteredToaster.show(GlobalManager.activity, msg, iconResId)
        }
    }

    /**
     * Duration is picked from showLong, and nothing is shown when no content view can be found to
     * anchor the Snackbar.
     */
    private fun buildSnackBar(context: Context, msg: String, showLong: Boolean) {
        val duration = if (showLong) Snackbar.LENGTH_LONG else Snackbar.LENGTH_SHORT
        val view = getAnchorView(context)
        if (view == null) {
            Logger.logWarn("ToastUtil=>buildSnackbar - no anchor view available, skip showing")
            return
        }

        // The Snackbar is created with empty text because its built-in TextView is hidden below.
        // The inflated layout, inserted at index 0 of the Snackbar view, carries the message
        // instead.
        val snackbar = Snackbar.make(view, "", duration)
        // 设置自定义样式
        val toastView = LayoutInflater.from(context)
            .inflate(R.layout.layout_funny_toast, null)
        // 设置 Snackbar 的字体内容
        toastView.findViewById<android.widget.TextView>(R.id.tv_toast_message).text = msg

        val snackbarView = snackbar.view
        val textView = snackbarView.findViewById<android.widget.TextView>(
            com.google.android.material.R.id.snackbar_text
        )
        textView?.visibility = View.GONE

        // 将自定义样式加入 Snackbar
        val parent = snackbarView as? android.view.ViewGroup

        parent?.addView(toastView, 0)
        // A transparent tint leaves the custom layout's own background as the only visible
        // surface.
        snackbar.setBackgroundTint(Color.TRANSPARENT)
        snackbar.animationMode = Snackbar.ANIMATION_MODE_SLIDE
        snackbar.show()

// 居中显示（通过自定义 layout + gravity，但 Snackbar 默认是底部，需要修改其 layoutParams）
        snackbar.view.post {
            // Runs from the view's message queue after show(). The view is re-centred with
            // wrap-content width only when its layout params are FrameLayout.LayoutParams;
            // otherwise it keeps its default placement.
            snackbar.view.setBackgroundColor(Color.TRANSPARENT)
            snackbar.view.elevation = 0f
            val params = snackbar.view.layoutParams
            if (params is android.widget.FrameLayout.LayoutParams) {
                params.gravity = android.view.Gravity.CENTER
                params.width = ViewGroup.LayoutParams.WRAP_CONTENT
                snackbar.view.layoutParams = params
            }
        }
    }

    /**
     * An Activity context uses its own content view. Any other context falls back to the top
     * activity from ActivityStack, and the result is null when there is no top activity or window.
     */
    private fun getAnchorView(context: Context): View? {
        return if (context is Activity) {
            context.window?.decorView?.findViewById(android.R.id.content)
        } else {
            ActivityStack.getTopActivity()?.window?.decorView?.findViewById(android.R.id.content)
        }
    }

    fun buildToaster(activity: Activity) {
        Toaster.init(
            application = activity.application // 推荐传 Application
        )
    }
}
