/*
 * Logs every WebView console message, with its line number and source ID, to the SDK log.
 */
package com.belletec.sdk.core.web

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.belletec.sdk.core.utils.Logger

/**
 * 认证/登录 WebView 的 WebChromeClient（打印 WebView Console 日志）
 */
abstract class BaseWebChromeClient : WebChromeClient() {
    
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        Logger.logInfo(
            "UserCenterDialog=>WebViewConsole" + " - Message: ${consoleMessage.message()}\nLine: ${consoleMessage.lineNumber()}\nSourceID: ${consoleMessage.sourceId()}"
        )
        // After logging, this returns the platform's default result, so default console handling
        // still applies.
        return super.onConsoleMessage(consoleMessage)
    }
}
