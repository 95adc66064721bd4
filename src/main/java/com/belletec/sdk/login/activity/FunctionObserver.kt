/*
 * Adapts a plain function into a LiveData Observer by passing each changed value to that function.
 * Equality and hash code both follow the wrapped function.
 */
package com.belletec.sdk.login.activity

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/**
 * Observer 包装类
 *
 * 将函数引用适配为 Observer 接口
 * 用于订阅 ViewModel 的 LiveData 数据变化
 */
 class FunctionObserver(private val function: (Any?) -> Unit): Observer<Any?>, FunctionAdapter {
    override fun getFunctionDelegate(): Function<*> {
        return this.function
    }

    override fun equals(other: Any?): Boolean {
        // Equal to any observer adapter whose delegate equals this function, so a fresh wrapper
        // around the same function compares equal to one that is already registered.
        return other is Observer<*> && other is FunctionAdapter && functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int = functionDelegate.hashCode()

    override fun onChanged(value: Any?) {
        this.function(value)
    }
}
