package com.belletec.sdk.wechat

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
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The WeChat icon of the login screen as the login module starts it (Global.Initialize, then
 * Account.Login from the Godot plugin). Its own sandbox keeps the SDK's start-up apart.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGodotLib::class, ShadowGodotPlugin::class], instrumentedPackages = ["com.belletec.sdk.wechat"])
class WeChatAuthTest {
    private lateinit var host: GodotSdkHost

    @After
    fun stop() = host.stop()

    @Test
    fun withoutWeChatTheIconOffersAQrCodeAndCancellingKeepsTheLoginScreen() {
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
    }

    @Test
    fun theMiniGameNeedsWeChat() {
        host = GodotSdkHost("mainland")
        // Without WeChat the module says so and the game gets false.
        assertEquals("false", host.invoke("""{"method":"Account.OpenWeChatMiniGame","parameters":{"minigame_original_id":"gh_1234","minigame_path":"pages/index"}}""")[0])
        assertEquals(LangUtil.getFunnyString(host.godot.activity, R.string.funny_sdk_auth_not_installed_we_chat), ShadowToast.getTextOfLatestToast())
        // Without a mini game the call is refused before WeChat is asked.
        assertEquals("false", host.invoke("""{"method":"Account.OpenWeChatMiniGame","parameters":{}}""")[0])
    }
}
