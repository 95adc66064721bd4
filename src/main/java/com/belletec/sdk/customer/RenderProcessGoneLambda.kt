/*
 * Wraps the dialog as a plain (String) -> Unit, so code expecting a function can call
 * recreateWebView with a url.
 */
package com.belletec.sdk.customer

/**
 * 渲染进程退出后，用给定 url 重建 [CustomerWebViewDialog] 的 WebView。
 */
internal class RenderProcessGoneLambda(private val dialog: CustomerWebViewDialog) :
    Function1<String, Unit> {
    override fun invoke(url: String) {
        dialog.recreateWebView(url)
    }
}
