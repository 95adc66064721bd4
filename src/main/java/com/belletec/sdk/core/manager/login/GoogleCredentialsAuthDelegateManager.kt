/*
 * Holds one registered Google credentials sign-in implementation and forwards login and logout to
 * it; a later register replaces the earlier one, and before any registration both calls do
 * nothing.
 */
package com.belletec.sdk.core.manager.login

import android.app.Activity

import com.belletec.sdk.core.interfaces.IGoogleCredentialsAuth
import com.belletec.sdk.core.listener.IAuthLoginListener

internal object GoogleCredentialsAuthDelegateManager {
    private var googleCredentialsAuth: IGoogleCredentialsAuth? = null
    /**
     * 注册登录模块
     */
    fun register(googleCredentialsAuth: IGoogleCredentialsAuth) {
        this.googleCredentialsAuth = googleCredentialsAuth
    }

    fun login(activity: Activity, callback: IAuthLoginListener) {
        googleCredentialsAuth?.login(activity, callback)
    }

    fun logout(activity: Activity) {
        googleCredentialsAuth?.logout(activity)
    }
}
