/*
 * Supplies the activity's default ViewModel factory lazily, reading it on each call rather than
 * capturing it at construction.
 */
package com.belletec.sdk.login.activity

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider

 class DefaultFactoryProvider(private val activity: ComponentActivity) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory  {
        return this.activity.defaultViewModelProviderFactory
    }
}
