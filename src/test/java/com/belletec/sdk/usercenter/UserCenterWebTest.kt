package com.belletec.sdk.usercenter

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import com.belletec.example.ShadowGodotLib
import com.belletec.example.ShadowGodotPlugin
import com.belletec.sdk.bridge.godot.GodotSdkHost
import com.belletec.sdk.core.web.BaseJavaScriptBridge
import com.belletec.sdk.douyin.DouyinCallbackActivity
import com.belletec.sdk.douyin.douyinapi.DouYinEntryActivity
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

/**
 * PersonalCenter.Open from the Godot plugin, overseas (where the code picks the web user center):
 * the page opens in its dialog at the backend stand-in's user-center page, and the page's calls
 * reach the SDK. Robolectric's WebView runs no JavaScript, so the test makes the page's calls
 * itself: the JS bridge object's methods (what the page's script calls on FunnyJavaScriptKit) and
 * the funnyapp:// links (through the screen's WebViewClient), and reads the answers the SDK gives
 * the page (the last JavaScript it evaluated). Binding runs Douyin's OpenSDK stand-in and the
 * stand-in's bind and unbind endpoints. Its own sandbox keeps the SDK's start-up apart.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGodotLib::class, ShadowGodotPlugin::class], instrumentedPackages = ["com.belletec.sdk.usercenter"])
class UserCenterWebTest {
    private lateinit var host: GodotSdkHost

    @After
    fun stop() = host.stop()

    /** PersonalCenter.Open; returns the page's WebView in the dialog it opened. */
    private fun openUserCenter(): WebView {
        assertEquals("{}", host.invoke("""{"method":"PersonalCenter.Open"}""")[0])
        assertTrue(host.output.toString(), host.output.contains("screen opened: " + UserCenterDialog::class.java.name))
        val webView = ShadowDialog.getLatestDialog().findViewById<FrameLayout>(R.id.funny_web_dialog_view_container).getChildAt(0) as WebView
        val url = shadowOf(webView).lastLoadedUrl
        assertTrue(url, url.startsWith(host.backend.baseUrl() + "user_center?isMainland=false&language=en"))
        assertTrue(URL(url).readText().contains("call('getTokenCode', {})"))
        return webView
    }

    private fun bridge(webView: WebView) = shadowOf(webView).getJavascriptInterface("FunnyJavaScriptKit") as BaseJavaScriptBridge

    /** What the SDK last answered the page. */
    private fun answer(webView: WebView): String {
        host.idle()
        return shadowOf(webView).lastEvaluatedJavascript
    }

    /** The page's token, as getTokenCode gives it, and the stand-in's status for its bindings request. */
    private fun bindingsStatus(webView: WebView): Int {
        bridge(webView).getTokenCode("""{"callback":"onNative"}""")
        val token = answer(webView).substringAfter("\"token\":\"").substringBefore('"')
        val request = URL(host.backend.baseUrl() + "user_center/bindings").openConnection() as HttpURLConnection
        request.setRequestProperty("Authorization", "Bearer $token")
        return request.responseCode
    }

    /** The page's bind button: Douyin's app (the OpenSDK stand-in) answers, as the player chose there. */
    private fun bindDouyin(webView: WebView, code: String, authorizes: Boolean): String {
        DouYinOpenApi.userAuthorizes(authorizes)
        DouYinOpenApi.signInDouyinUser(code)
        bridge(webView).bind("""{"type":"douyin","callback":"onNative"}""")
        host.idle()
        val callback = started(DouyinCallbackActivity::class.java, host.godot.activity)
        started(DouYinEntryActivity::class.java, callback)
        return answer(webView)
    }

    private fun <T : Activity> started(type: Class<T>, from: Activity): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return host.build(type, intent)
    }

    @Test
    fun theUserCenterOpensWithTheSessionAndBindsAndUnbindsDouyin() {
        host = GodotSdkHost("overseas")
        val userId = host.signInWithEmail()
        val webView = openUserCenter()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(listOf("{}"), host.events("personalcenter.ui.opened"))
        // The page has the session: its token is good at the stand-in.
        assertEquals(200, bindingsStatus(webView))
        // Bind Douyin: the bind is recorded for the account, and the page is told.
        assertEquals("""javascript:onNative("bind",{"result":"success"})""", bindDouyin(webView, host.backend.douyinAuthorize("douyin-user-1"), true))
        val binding = host.backend.bindingsOf(userId).single()
        assertEquals("douyin", binding.platform)
        // Unbind it by the id the page lists.
        bridge(webView).unbind("""{"id":"${binding.id}","callback":"onNative"}""")
        assertEquals("""javascript:onNative("unbind",{"result":"success"})""", answer(webView))
        assertTrue(host.backend.bindingsOf(userId).isEmpty())
        // The close button closes it, and the game is told.
        dialog.findViewById<View>(R.id.funny_web_dialog_btn_close).performClick()
        host.idle()
        assertEquals(listOf("{}"), host.events("personalcenter.ui.closed"))
    }

    @Test
    fun beforeSignInACancelARefusedCodeAndSwitchingToAnotherAccount() {
        host = GodotSdkHost("overseas")
        // Opened before sign-in: the page has no token, and the stand-in refuses its requests.
        val before = openUserCenter()
        assertEquals(401, bindingsStatus(before))
        // The page's close call closes it.
        bridge(before).close("{}")
        host.idle()
        assertEquals(listOf("{}"), host.events("personalcenter.ui.closed"))
        host.signInWithEmail()
        val webView = openUserCenter()
        // The player backs out in Douyin, then Douyin hands over a code the server never issued.
        assertTrue(bindDouyin(webView, host.backend.douyinAuthorize("douyin-user-2"), false).contains("\"result\":\"cancel\""))
        val refused = bindDouyin(webView, "dy-not-issued", true)
        assertTrue(refused, refused.contains("\"result\":\"failure\",\"error\":\"Douyin code not valid\""))
        // "Switch to another account": signed out, the game is told, and the page closes.
        assertTrue(shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "funnyapp://switch/new_account"))
        host.idle()
        assertEquals(listOf("{}"), host.events("personalcenter.logout"))
        assertEquals(listOf("{}"), host.events("personalcenter.account.switch.other"))
        assertEquals(listOf("{}", "{}"), host.events("personalcenter.ui.closed"))
    }
}
