/*
 * Subclasses inherit the loading dialog's lifetime. Because the field is set to null after
 * dismissal, whichever of finish and onDestroy runs second finds null and does nothing.
 */
package com.belletec.sdk.core.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.belletec.sdk.core.ui.LoadingDialog

/**
 * OAuth 基类 activity
 * 创建时显示加载框，结束或销毁时关闭加载框
 */
open class BaseOAuthActivity: AppCompatActivity() {
    private var mLoadingDialog: LoadingDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The dialog is built with this activity as its context, so it has to be dismissed before
        // the activity goes away.
        mLoadingDialog = LoadingDialog.getLoadingDialog(this)
        mLoadingDialog?.show()
    }

    override fun finish() {
        super.finish()
        mLoadingDialog?.dismiss()
        mLoadingDialog = null
    }

    override fun onDestroy() {
        super.onDestroy()
        mLoadingDialog?.dismiss()
        mLoadingDialog = null
    }
}
