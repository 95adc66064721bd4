/*
 * Builds a non-cancelable loading dialog on the SDK's translucent theme; the factory returns a new
 * instance on each call, so the caller must keep it to dismiss it.
 */
package com.belletec.sdk.core.ui

import android.app.Activity
import android.view.LayoutInflater
import com.belletec.sdk.base.utils.UIUtil
import com.belletec.sdk.core.R

class LoadingDialog(activity: Activity) : BaseDialog(activity, R.style.funny_sdk_core_translucent_theme) {
    init {
        val view = LayoutInflater.from(activity).inflate(R.layout.funny_sdk_core_loading_dialog, null, false)
        UIUtil.setGlobalDlgWindowFeature(window)
        setCancelable(false)
        setContentView(view)
    }

    companion object {
        @JvmStatic
        fun getLoadingDialog(activity: Activity): LoadingDialog {
            return LoadingDialog(activity)
        }
    }
}
