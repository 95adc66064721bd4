/*
 * Holds one ITapTapLogin registered at runtime and forwards login and logout to it. When nothing
 * is registered, both calls do nothing and the listener is never invoked.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity
import com.belletec.sdk.core.interfaces.ITapTapLogin
import com.belletec.sdk.core.listener.IAuthLoginListener

object TapTapDelegateManager {
    private var iTapTapLogin: ITapTapLogin? = null

    /**
     * 注册TapTap登录委托
     *
     * @param iTapTapLogin TapTap登录接口实现
     */
    fun register(iTapTapLogin: ITapTapLogin) {
        this.iTapTapLogin = iTapTapLogin
    }

    fun login(activity: Activity, callback: IAuthLoginListener) {
        iTapTapLogin?.login(activity, callback)
    }

    /**
     * 退出TapTap登录
     */
    fun logout() {
        iTapTapLogin?.logout()
    }
}
