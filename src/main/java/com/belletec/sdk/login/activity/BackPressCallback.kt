/*
 * Swallows every system back press, because the callback is created enabled and does nothing.
 */
package com.belletec.sdk.login.activity

import androidx.activity.OnBackPressedCallback

/**
 * 返回键拦截回调
 *
 * 拦截系统返回键且不做任何处理
 */
 class BackPressCallback: OnBackPressedCallback(true) {
    override fun handleOnBackPressed() {
        // 忽略返回键
    }
}
