/*
 * Returns the activity's ViewModelStore on each call, so the lookup waits until a view model is
 * actually requested.
 */
package com.belletec.sdk.login.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

 class ViewModelStoreProvider(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return this.activity.viewModelStore
    }
}
