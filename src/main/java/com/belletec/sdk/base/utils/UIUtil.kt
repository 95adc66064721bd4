/*
 * Applies one dialog window style: keeps the soft keyboard hidden, then hides the navigation bar
 * in sticky immersive full-screen mode; a null window makes both steps do nothing.
 */
package com.belletec.sdk.base.utils

import android.view.View
import android.view.Window
import android.view.WindowManager

/**
 *
 * 操作 Window View 等UI界面相关的工具类
 */
object UIUtil {

    /**
     * 全局的统一 dialog样式
     *
     * [window] 实例（如:[Dialog.getWindow]/[Activity.getWindow]）
     *
     */
    fun setGlobalDlgWindowFeature(
        window: Window?
    ){
        // 控制软键盘的显示方式
        window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN)

        hideBottomUIMenu(window)
    }


    /**
     * 备注: [window] 实例（[window]为空则不作处理,如:[Dialog.getWindow]/[Activity.getWindow]）
     *
     * 隐藏底部虚拟按键
     */
        fun hideBottomUIMenu(window: Window?) {
        //隐藏虚拟按键，并且全屏
        val decorView = window?.decorView
        // The assignment replaces any flags already set on the decor view instead of adding to
        // them.
        decorView?.systemUiVisibility =
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or //隐藏底部按钮
                    View.SYSTEM_UI_FLAG_FULLSCREEN or //全屏
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }


}
