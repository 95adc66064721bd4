/*
 * Lets code that expects a String consumer show toasts through the login activity's showToast.
 */
package com.belletec.sdk.login.activity

/**
 * Toast 显示方法引用
 *
 * 将 showToast 方法封装为函数类型
 */
 class OverseaToastRef(private val receiver: FunnyLoginActivity): (String) -> Unit {
    override fun invoke(s: String) {
        this.receiver.showToast(s)
    }
}
