package com.belletec.sdk.core.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import org.robolectric.RuntimeEnvironment
import com.belletec.sdk.core.R
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.web.BaseJavaScriptBridge
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CommonWebViewActivityTest {
    private val url = "https://help.example.invalid/faq"

    /** Opens the web screen on [url], as the SDK starts it; returns it and its WebView. */
    private fun openWebScreen(): Pair<CommonWebViewActivity, WebView> {
        val intent = Intent(RuntimeEnvironment.getApplication(), CommonWebViewActivity::class.java)
            .setData(Uri.parse(url))
        val activity = Robolectric.buildActivity(CommonWebViewActivity::class.java, intent).setup().get()
        return activity to activity.findViewById<FrameLayout>(R.id.funny_base_web_view_container).getChildAt(0) as WebView
    }

    @Test
    fun webScreenLoadsTheLinkAndItsBridgeAnswersThePage() {
        val (_, webView) = openWebScreen()
        assertEquals(url, shadowOf(webView).lastLoadedUrl)
        val bridge = shadowOf(webView).getJavascriptInterface("FunnyJavaScriptKit") as BaseJavaScriptBridge
        assertEquals(BaseJavaScriptBridge.GET_TOKEN_CODE, bridge.getTokenCode("""{"callback":"onNative"}"""))
        shadowOf(Looper.getMainLooper()).idle()
        val js = shadowOf(webView).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("javascript:onNative(\"getTokenCode\",{\"token\":"))
    }

    @Test
    fun aSiteBrowsedToFromTheLinkCannotCallTheApp() {
        val (activity, webView) = openWebScreen()
        val client = shadowOf(webView).webViewClient
        // The game has started the SDK, whose server address the screen also trusts.
        GlobalManager.preInit(activity)
        // A link to another site opens in place; that site's call to close the screen is ignored.
        client.shouldOverrideUrlLoading(webView, "https://other.example.invalid/page")
        client.shouldOverrideUrlLoading(webView, "funnyapp://close")
        assertFalse(activity.isFinishing)
        // Back on the help site, its call closes the screen.
        client.shouldOverrideUrlLoading(webView, "https://help.example.invalid/contact")
        client.shouldOverrideUrlLoading(webView, "funnyapp://close")
        assertTrue(activity.isFinishing)
    }
}
