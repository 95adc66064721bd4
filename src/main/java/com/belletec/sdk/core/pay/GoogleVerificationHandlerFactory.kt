/*
 * Returns a new Handler bound to the main looper, so posted work runs on the UI thread.
 */
package com.belletec.sdk.core.pay

import android.os.Handler
import android.os.Looper

/**
 * 创建主线程 Handler 的装配工厂。
 */
internal object GoogleVerificationHandlerFactory : () -> Handler {
    override fun invoke(): Handler = Handler(Looper.getMainLooper())
}
