package com.belletec.sdk.wechat

import android.content.Intent
import android.os.Parcel
import android.view.View
import backend.BackendStandIn
import com.belletec.example.ShadowGodotLib
import com.belletec.example.ShadowGodotPlugin
import com.belletec.sdk.bridge.godot.GodotSdkHost
import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.login.R
import com.belletec.sdk.login.activity.FunnyLoginActivity
import com.belletec.sdk.login.ui.MiniGameSyncWindow
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The WeChat icon when the server config's WeChat channel offers the WeChat mini game's account
 * (minigame_union_enable): the mini-game sync prompt comes first. Its own sandbox, because the
 * config is fetched once, at the sandbox's first Global.Initialize.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGodotLib::class, ShadowGodotPlugin::class], instrumentedPackages = ["com.belletec.sdk.login.ui"])
class WeChatMiniGameSyncTest {
    private lateinit var host: GodotSdkHost

    @After
    fun stop() {
        host.stop()
        BackendStandIn.weChatMiniGameUnion = false
    }

    /** The system hands an activity its intent through a parcel, as which the params' nested maps arrive as HashMaps. */
    private fun delivered(intent: Intent): Intent {
        val parcel = Parcel.obtain()
        intent.writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        return Intent.CREATOR.createFromParcel(parcel).also { parcel.recycle() }
    }

    @Test
    fun thePromptOpensTheMiniGameInWeChatThenWeChatSignsIn() {
        BackendStandIn.weChatMiniGameUnion = true
        host = GodotSdkHost("mainland", AuthCategory.WECHAT)
        host.installWeChat().apply { signIn("wx-user"); miniProgramAnswers("bound") }
        // Account.Login names the mini game the prompt offers (extra_wechat).
        assertEquals("{}", host.invoke("""{"method":"Account.Login","parameters":{"extra_wechat":{"minigame_original_id":"gh_1234","minigame_name":"Badminton Mini"}},"request_id":"s1"}""")[0])
        val login = host.build(FunnyLoginActivity::class.java, delivered(host.godot.lastStarted))
        login.findViewById<View>(R.id.cb_agreement).performClick()
        host.pressLoginOption(login, AuthCategory.WECHAT)
        val prompt = ShadowDialog.getLatestDialog()
        assertTrue(prompt is MiniGameSyncWindow && prompt.isShowing)
        // The mini game's account: WeChat opens the mini game, which returns to the game.
        prompt.findViewById<View>(R.id.btn_bind_exist).performClick()
        prompt.findViewById<View>(R.id.btn_mini_game_login).performClick()
        assertEquals(1, host.weChatAnswers().size)
        assertTrue(host.output.toString(), host.output.contains("[wechat] mini program gh_1234 returned to com.belletec.superbadminton: extMsg \"bound\""))
        assertTrue(prompt.findViewById<View>(R.id.btn_mini_game_continue).isEnabled)
        // Continue: the WeChat sign-in.
        prompt.findViewById<View>(R.id.btn_mini_game_continue).performClick()
        host.idle()
        val started = shadowOf(login).nextStartedActivity
        assertEquals(WxCallbackActivity::class.java.name, started.component!!.className)
        host.build(WxCallbackActivity::class.java, started)
        assertEquals(1, host.weChatAnswers().size)
        assertEquals(host.backend.weChatAccount("wx-user").userId, host.answer("s1").getJSONObject("payload").getString("user_id"))
        assertTrue(!prompt.isShowing && login.isFinishing)
    }
}
