/*
 * Prepares dialog windows for full-screen use: the soft keyboard stays hidden, and the status and
 * navigation bars are hidden in sticky immersive mode, so they come back only briefly after a
 * swipe. A null window is ignored.
 */
package com.belletec.sdk.core.utils

import android.view.View
import android.view.Window
import android.view.WindowManager

object UIUtil {

    fun setGlobalDlgWindowFeature(window: Window?) {

        window?.let {
            it.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)
        }

        hideBottomUIMenu(window)
    }

    fun hideBottomUIMenu(window: Window?) {
        window?.decorView?.let {
            val uiOptions: Int = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            it.systemUiVisibility = uiOptions
        }
    }
}
