/*
 * Dialog base class with sizing helpers for SDK dialogs and their WebViews, keyed to the current
 * orientation and screen size. Dismissal goes through a main-looper Handler, so dismiss may be
 * called from any thread. The nested SoftKeyBoardListener watches a window's decor view and
 * reports keyboard show or hide by comparing real and visible heights. It keeps at most one live
 * listener per decor view and callback class.
 */
package com.belletec.sdk.core.ui

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.Configuration
import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import android.util.DisplayMetrics
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.webkit.WebView
import android.widget.FrameLayout
import java.lang.ref.WeakReference
import java.util.WeakHashMap

open class BaseDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    protected val uiHandler = Handler(Looper.getMainLooper())
    /**
     * Written only by adaptiveScreenOrientationForWebView.
     */
    private var screenWidth = 0
    private var screenHeight = 0

    fun setWebViewDefaultSetting(webView: WebView?) {
        // Fixes text zoom at 100 percent so the system font size setting does not scale page text.
        webView?.settings?.setTextZoom(100)
    }

    fun adaptiveScreenOrientationForWebView(activity: Activity, webView: WebView?) {
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics(dm)
        screenWidth = dm.widthPixels
        screenHeight = dm.heightPixels
        val layoutParams = webView?.layoutParams
        // The WebView must sit in a FrameLayout; a null WebView or another params type makes this
        // cast throw.
        val params = layoutParams as FrameLayout.LayoutParams
        if (activity.resources.configuration
                .orientation == Configuration.ORIENTATION_PORTRAIT
        ) { // 竖屏 适配屏幕宽度
            // Square sized from the shorter side: a 1080 pixel wide portrait screen gives 864 by
            // 864.
            params.width = (screenWidth / 1.25).toInt()
            params.height = (screenWidth / 1.25).toInt()
        } else { // 横屏
            params.width = (screenHeight / 1.25).toInt()
            params.height = (screenHeight / 1.25).toInt()
        }
        webView?.layoutParams = params
    }

    private fun runOnUiThread(runnable: Runnable) {
        // Runs inline when already on the main thread, otherwise posts to the main looper.
        if (Looper.getMainLooper().thread.id == Thread.currentThread().id) {
            runnable.run()
        } else {
            uiHandler.post { runnable.run() }
        }
    }

    class SoftKeyBoardListener(activity: Activity) {
        private val rootView: View
        private val layoutListener: ViewTreeObserver.OnGlobalLayoutListener
        private var onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener? = null

        init {
            rootView = activity.window.decorView
            layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
                    //获取屏幕真实高度
                    val dm = DisplayMetrics()
                    activity.windowManager.defaultDisplay.getRealMetrics(dm)
                    val windowHeight = dm.heightPixels
                    val rect = Rect()
                    rootView.getWindowVisibleDisplayFrame(rect)
                    //计算出可见屏幕的高度
                    val displayHeight = rect.height()
                    //获得屏幕整体的高度差
                    val heightDifference = windowHeight - displayHeight
                    // Differences up to 200 pixels count as bars, not a keyboard: real height 2400
                    // with visible 2300 gives 100, hide; visible 1500 gives 900, show.
                    if (heightDifference <= BASE_SIZE) {
                        onSoftKeyBoardChangeListener!!.keyBoardHide(windowHeight, displayHeight)
                    } else {
                        onSoftKeyBoardChangeListener!!.keyBoardShow(windowHeight, displayHeight)
                    }
                }
            rootView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }

        interface OnSoftKeyBoardChangeListener {
            fun keyBoardShow(windowHeight: Int, displayHeight: Int)
            fun keyBoardHide(windowHeight: Int, displayHeight: Int)
        }

        companion object {
            private const val BASE_SIZE = 200
            /**
             * Weak keys let an entry go once its decor view is collected; the inner map holds one
             * listener per callback class, weakly, since the view tree observer already holds it.
             */
            private val registered =
                WeakHashMap<View, MutableMap<Class<*>, WeakReference<SoftKeyBoardListener>>>()
            fun setListener(
                activity: Activity,
                onSoftKeyBoardChangeListener: OnSoftKeyBoardChangeListener
            ) {
                // Each call replaces the layout listener that an earlier call from the same dialog
                // class added to this decor view, and that listener keeps this instance alive.
                val listeners = registered.getOrPut(activity.window.decorView) { HashMap() }
                listeners[onSoftKeyBoardChangeListener.javaClass]?.get()?.let {
                    it.rootView.viewTreeObserver.removeOnGlobalLayoutListener(it.layoutListener)
                }
                val listener = SoftKeyBoardListener(activity)
                listener.onSoftKeyBoardChangeListener = onSoftKeyBoardChangeListener
                listeners[onSoftKeyBoardChangeListener.javaClass] = WeakReference(listener)
            }
        }
    }

    protected fun adjustByOri(view: View) {
        val layoutParams = view.layoutParams
        val isPortrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT
        val screenWidth = context.resources
            .displayMetrics.widthPixels
        val screenHeight = context.resources.displayMetrics.heightPixels
        if (isPortrait) {
            layoutParams.width = (0.90f * screenWidth).toInt()
            // Golden ratio sizing: portrait 1080 wide gives width 972 and height 1572; landscape
            // 1080 high gives height 864 and width 1397.
            layoutParams.height = (1.618f * layoutParams.width).toInt()
        } else {
            layoutParams.height = (0.8f * screenHeight).toInt()
            layoutParams.width = (1.618f * layoutParams.height).toInt()
        }
        view.layoutParams = layoutParams
    }

    override fun dismiss() {
        // The qualified super call is needed inside the lambda to reach Dialog.dismiss rather than
        // this override.
        runOnUiThread { super@BaseDialog.dismiss() }
    }
}
