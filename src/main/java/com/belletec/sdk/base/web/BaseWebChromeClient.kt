package com.belletec.sdk.base.web

import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import com.belletec.sdk.base.utils.Logger

/**
 * A custom WebChromeClient for use with a WebView (can be extended for custom implementation needs).
 */
abstract class BaseWebChromeClient : WebChromeClient() {

    /**
     * Every page console message is logged with its line and source, then handled as the
     * superclass would.
     */
    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
        // 打印WebView相關日誌
        Logger.logInfo(
            "UserCenterDialog=>WebViewConsole" +
                    " - Message: ${consoleMessage.message()}" +
                    "\nLine: ${consoleMessage.lineNumber()}" +
                    "\nSourceID: ${consoleMessage.sourceId()}"
        )
        return super.onConsoleMessage(consoleMessage)
    }

}
