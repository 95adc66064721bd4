package com.belletec.sdk.core.web

import android.webkit.WebSettings
import android.webkit.WebView

/**
 * WebView 基础设置
 */
object WebViewSettingManager {

    fun initWebViewSetting(webView: WebView) {
        webView.settings.let {
            // Page scripts and the JS bridge cannot run unless this is enabled.
            it.javaScriptEnabled = true
            
            /*
             * 设置缓存模式为禁止缓存，防止获取到旧的HTML，从而出现旧的JS错误问题
             */
            it.cacheMode = WebSettings.LOAD_NO_CACHE
            // No WebChromeClient here handles onCreateWindow, so window.open and target="_blank"
            // links load in the current view instead of being dropped.
            it.setSupportMultipleWindows(false)
            
            // TEXT_AUTOSIZING lets WebView enlarge small paragraph text. The textZoom of 100 below
            // leaves the base text size at 100 percent.
            it.layoutAlgorithm = WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING
            // 保留文字缩放比例，防止网页显示文字过大
            it.textZoom = 100
            
            // DOM storage makes localStorage and sessionStorage available to the page.
            it.domStorageEnabled = true
            // 更适合现代网页的布局
            it.useWideViewPort = true
            
            // 调整页面内容以适应屏幕的宽度，这意味着当内容宽度大于屏幕宽度时，内容会被缩小
            // 当缩小到能完整显示时(画面适应屏幕不会超过屏幕边界)，会停止缩小
            it.loadWithOverviewMode = true
            
            /**
             * It defines the mixed content mode for the WebView in Android, which determines whether secure origins
             * can load content from insecure origins. 它定义了 WebView 中的混合内容模式，该模式决定安全源是否可以从不安全源加载内容
             *
             * 兼容模式 - 混合模式（HTTPS与HTTP混合）下允许加载图片、媒体等被动内容，脚本等主动内容仍需来自安全源
             */
            it.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            
            // 允许通过 file: scheme 访问文件系统
            it.allowFileAccess = true
            
            // If false, this WebView cannot access the Content Provider (via content: scheme).
            // 允许从 Content Provider 获取内容（via content: scheme）
            it.allowContentAccess = true
            
            it.loadWithOverviewMode = true
            
            // If false, the WebView will not resolve Javascript windows.open().
            // 解决 JavaScript 的 window.open() 方法调用时没有响应问题，不设置默认不会自动执行，会被系统拦截
            it.javaScriptCanOpenWindowsAutomatically = true
            
            // 不允许 file:// 页面中的 JS 访问其他 file:// 内容
            it.allowFileAccessFromFileURLs = false
            
            // 若为 true 则 file:// 对所有来源都放行（跨域），此处关闭
            it.allowUniversalAccessFromFileURLs = false
        }
    }
}
