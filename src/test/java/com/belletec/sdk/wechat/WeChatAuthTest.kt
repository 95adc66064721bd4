package com.belletec.sdk.wechat

import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belletec.example.ShadowGodotLib
import com.belletec.example.ShadowGodotPlugin
import com.belletec.sdk.bridge.godot.GodotSdkHost
import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.login.activity.FunnyLoginActivity
import com.belletec.sdk.login.thirdparty.view.LoginOptionView
import com.belletec.sdk.wechat.wxapi.WXEntryActivity
import com.tencent.mm.WeChatAppStandIn
import com.tencent.mm.opensdk.modelbase.BaseResp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowPausedAsyncTask
import org.robolectric.shadows.ShadowToast

/**
 * The WeChat icon of the login screen as the login module starts it (Global.Initialize, then
 * Account.Login from the Godot plugin), with and without the WeChat app (its stand-in, whose
 * codes the backend stand-in issues and exchanges), and Account.OpenWeChatMiniGame. Its own
 * sandbox keeps the SDK's start-up apart.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGodotLib::class, ShadowGodotPlugin::class], instrumentedPackages = ["com.belletec.sdk.wechat"])
class WeChatAuthTest {
    private lateinit var host: GodotSdkHost

    @After
    fun stop() = host.stop()

    /**
     * Account.Login with WeChat among the login channels and the WeChat app on the device, the
     * user "wx-user" signed in to it; the agreement is ticked.
     */
    private fun openLogin(requestId: String, server: (String) -> String = { host.backend.issueWeChatCode(it) }): Pair<FunnyLoginActivity, WeChatAppStandIn> {
        host = GodotSdkHost("mainland", AuthCategory.WECHAT)
        val wechat = host.installWeChat(server)
        wechat.signIn("wx-user")
        val login = host.openLogin(requestId)
        login.findViewById<View>(com.belletec.sdk.login.R.id.cb_agreement).performClick()
        return login to wechat
    }

    /** Presses the WeChat icon: WxCallbackActivity asks WeChat, whose answer comes to WXEntryActivity; both close. */
    private fun pressWeChat(login: FunnyLoginActivity) {
        host.pressLoginOption(login, AuthCategory.WECHAT)
        val started = shadowOf(login).nextStartedActivity
        assertEquals(WxCallbackActivity::class.java.name, started.component!!.className)
        val callback = host.build(WxCallbackActivity::class.java, started)
        val entries = host.weChatAnswers()
        assertEquals(1, entries.size)
        assertTrue(callback.isFinishing && entries[0].isFinishing)
    }

    @Test
    fun weChatSignIn() {
        val (login, _) = openLogin("w2")
        pressWeChat(login)
        val answer = host.answer("w2")
        assertEquals(host.backend.weChatAccount("wx-user").userId, answer.getJSONObject("payload").getString("user_id"))
        assertTrue(login.isFinishing)
    }

    @Test
    fun cancelInWeChatThenACodeTheServerRefuses() {
        var code: (String) -> String = { host.backend.issueWeChatCode(it) }
        val (login, wechat) = openLogin("w3") { code(it) }
        // The user backs out on WeChat's page: the login screen stays.
        wechat.answer(BaseResp.ErrCode.ERR_USER_CANCEL)
        pressWeChat(login)
        assertTrue(!login.isFinishing)
        // WeChat hands over a code the server never issued: refused with its code, the screen stays.
        wechat.answer(BaseResp.ErrCode.ERR_OK)
        code = { "wx-not-issued" }
        pressWeChat(login)
        host.idle()
        assertTrue(host.toast(), host.toast().contains("41011"))
        assertTrue(!login.isFinishing)
        // Closing the screen cancels the login.
        login.findViewById<View>(com.belletec.sdk.login.R.id.btn_back).performClick()
        host.idle()
        assertEquals(-1001, host.answer("w3").getJSONObject("error").getInt("code"))
    }

    @Test
    fun theMiniGameOpensInWeChatAndReturns() {
        host = GodotSdkHost("mainland", AuthCategory.WECHAT)
        host.installWeChat().miniProgramAnswers("level-3-cleared")
        assertEquals("true", host.invoke("""{"method":"Account.OpenWeChatMiniGame","parameters":{"minigame_original_id":"gh_1234","minigame_path":"pages/index"}}""")[0])
        // WeChat opened the mini program, and its answer came back to the game's WXEntryActivity.
        assertTrue(host.output.toString(), host.output.contains("[wechat] mini program gh_1234 opened at pages/index (type 0) for wx00000000000000"))
        assertTrue(host.output.toString(), host.output.contains("[wechat] mini program gh_1234 returned to com.belletec.superbadminton: extMsg \"level-3-cleared\""))
        assertEquals(host.output.toString(), "com.belletec.superbadminton.wxapi.WXEntryActivity", host.godot.lastStarted.component!!.className)
        val entry = Robolectric.buildActivity(WXEntryActivity::class.java, host.godot.lastStarted).create().get()
        assertTrue(entry.isFinishing)
    }

    @Test
    fun withoutWeChatTheIconOffersAQrCodeThatIsCancelledOrFailsWithoutWeChatsServers() {
        host = GodotSdkHost("mainland", AuthCategory.WECHAT)
        val login = host.openLogin("w1")
        login.findViewById<View>(com.belletec.sdk.login.R.id.cb_agreement).performClick()
        host.pressLoginOption(login, AuthCategory.WECHAT)
        val started = shadowOf(login).nextStartedActivity
        assertEquals(WxCallbackActivity::class.java.name, started.component!!.className)
        val wechat = host.build(WxCallbackActivity::class.java, started)
        host.idle()
        // WeChat is not installed here: the tips dialog says so and offers a QR code instead.
        val tips = ShadowDialog.getLatestDialog()
        assertEquals(LangUtil.getFunnyString(wechat, R.string.funny_sdk_auth_should_login_with_qr_code,
            LangUtil.getFunnyString(wechat, R.string.funny_sdk_wechat_failed_reason_not_install)),
            tips.findViewById<TextView>(R.id.tv_wx_summary).text.toString())
        tips.findViewById<View>(R.id.btn_tips_cancel).performClick()
        host.idle()
        // Cancelled: the WeChat step closes and the login screen stays for another way in.
        assertTrue(wechat.isFinishing)
        assertTrue(!login.isFinishing)
        // Confirmed: the QR dialog opens and the login module asks the backend for the scan ticket;
        // the QR code itself comes from WeChat's servers, out of reach here, so the step fails.
        host.pressLoginOption(login, AuthCategory.WECHAT)
        val qrStep = host.build(WxCallbackActivity::class.java, shadowOf(login).nextStartedActivity)
        host.idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_tips_okay).performClick()
        host.idle()
        assertEquals(listOf(200), host.backend.statuses("GET", "v3/account/wechat_scan_ticket"))
        assertTrue(ShadowDialog.getShownDialogs().any { it.findViewById<View>(R.id.btn_qr_cancel) != null })
        for (i in 0 until 10) if (!qrStep.isFinishing) host.idle()
        assertTrue(qrStep.isFinishing)
        assertTrue(host.toast(), host.toast().contains("授权失败"))
        assertTrue(!login.isFinishing)
        // Closing the screen cancels the login (an open one would be kept for the next test's login).
        login.findViewById<View>(com.belletec.sdk.login.R.id.btn_back).performClick()
        host.idle()
        assertEquals(-1001, host.answer("w1").getJSONObject("error").getInt("code"))
    }

    /**
     * A mainland WeChat sign-in up to its QR step's screen; WeChat's QR-code tasks go to [waiting]
     * instead of running.
     */
    private fun openQrStep(
        requestId: String,
        waiting: MutableList<Runnable>
    ): Pair<FunnyLoginActivity, ActivityController<WxCallbackActivity>> {
        host = GodotSdkHost("mainland", AuthCategory.WECHAT)
        val login = host.openLogin(requestId)
        login.findViewById<View>(com.belletec.sdk.login.R.id.cb_agreement).performClick()
        host.pressLoginOption(login, AuthCategory.WECHAT)
        ShadowPausedAsyncTask.overrideExecutor { waiting.add(it) }
        val qrStep = Robolectric.buildActivity(WxCallbackActivity::class.java, shadowOf(login).nextStartedActivity).setup()
        host.idle()
        return login to qrStep
    }

    @Test
    fun theQrStepStartsAgainWhenItsScreenIsRecreated() {
        // WeChat's servers keep the QR code waiting until the test lets its task run.
        val waiting = ArrayList<Runnable>()
        val (login, qrStep) = openQrStep("w4", waiting)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_tips_okay).performClick()
        host.idle()
        assertTrue(ShadowDialog.getShownDialogs().any { it.isShowing && it.findViewById<View>(R.id.btn_qr_cancel) != null })
        // Rotated: the step starts again at the tips dialog; the old QR code's task, let run now,
        // no longer ends it.
        qrStep.recreate()
        host.idle()
        waiting.forEach { it.run() }
        host.idle()
        assertTrue(!qrStep.get().isFinishing)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_tips_cancel).performClick()
        host.idle()
        assertTrue(qrStep.get().isFinishing)
        login.findViewById<View>(com.belletec.sdk.login.R.id.btn_back).performClick()
        host.idle()
        assertEquals(-1001, host.answer("w4").getJSONObject("error").getInt("code"))
    }

    @Test
    fun theQrCodeOpensWhenItsTicketComesWhileTheScreenIsAway() {
        // WeChat's servers keep the QR code waiting.
        val (login, qrStep) = openQrStep("w5", ArrayList())
        // The player confirms and leaves the app before the scan ticket comes: back, the QR dialog is up.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_tips_okay).performClick()
        qrStep.pause().stop().saveInstanceState(Bundle())
        host.idle()
        qrStep.restart().resume()
        ShadowDialog.getShownDialogs().single { it.isShowing && it.findViewById<View>(R.id.btn_qr_cancel) != null }
            .findViewById<View>(R.id.btn_qr_cancel).performClick()
        host.idle()
        assertTrue(qrStep.get().isFinishing)
        login.findViewById<View>(com.belletec.sdk.login.R.id.btn_back).performClick()
        host.idle()
        assertEquals(-1001, host.answer("w5").getJSONObject("error").getInt("code"))
    }

    @Test
    fun theMiniGameNeedsWeChat() {
        host = GodotSdkHost("mainland", AuthCategory.WECHAT)
        // Without WeChat the module says so and the game gets false.
        assertEquals("false", host.invoke("""{"method":"Account.OpenWeChatMiniGame","parameters":{"minigame_original_id":"gh_1234","minigame_path":"pages/index"}}""")[0])
        assertEquals(LangUtil.getFunnyString(host.godot.activity, R.string.funny_sdk_auth_not_installed_we_chat), ShadowToast.getTextOfLatestToast())
        // Without a mini game the call is refused before WeChat is asked.
        assertEquals("false", host.invoke("""{"method":"Account.OpenWeChatMiniGame","parameters":{}}""")[0])
    }
}
