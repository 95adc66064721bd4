/*
 * Adapts a plain function into a lifecycle Observer, forwarding every changed value to that
 * function. Equality and hash both come from the wrapped function, so two wrappers around the same
 * function compare equal and stay consistent in hashed collections.
 */
package com.belletec.sdk.login.ui

import androidx.lifecycle.Observer
import kotlin.Function
import kotlin.jvm.internal.FunctionAdapter

private class LoginDialogObserver(private val function: (Any?) -> Unit) : Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun equals(other: Any?): Boolean {
        return other is Observer<*> &&
                other is FunctionAdapter &&
                getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int = getFunctionDelegate().hashCode()

    override fun getFunctionDelegate(): Function<*> = function
}
