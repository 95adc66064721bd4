/*
 * Describes the screen that hosts the login UI: its activity, lifecycle and view-model store, plus
 * callbacks to close login and show a toast.
 */
package com.belletec.sdk.login

import android.app.Activity
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModelStoreOwner

interface LoginViewHost {
    fun getHostActivity(): Activity
    val lifecycleOwner: LifecycleOwner
    val viewModelStoreOwner: ViewModelStoreOwner
    fun closeLogin()
    fun showToast(msg: String?)
}
