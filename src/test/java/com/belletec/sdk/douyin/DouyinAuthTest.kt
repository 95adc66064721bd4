package com.belletec.sdk.douyin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.belletec.example.ShadowGodotLib
import com.belletec.example.ShadowGodotPlugin
import com.belletec.sdk.bridge.godot.GodotSdkHost
import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.douyin.douyinapi.DouYinEntryActivity
import com.belletec.sdk.login.R
import com.belletec.sdk.login.activity.FunnyLoginActivity
import com.belletec.sdk.login.thirdparty.view.LoginOptionView
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast

/**
 * Douyin sign-in as the player does it: Account.Login from the Godot plugin opens the mainland
 * login screen, the player presses the Douyin icon, the SDK hands the request to the Douyin app
 * (the OpenSDK stand-in, signed in with a code the backend stand-in issued), the app answers to
 * DouYinEntryActivity, and the code is exchanged at the backend; the answer comes through poll().
 * Its own sandbox keeps the SDK's once-a-process start-up apart from the other Godot tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGodotLib::class, ShadowGodotPlugin::class], instrumentedPackages = ["com.belletec.sdk.douyin"])
class DouyinAuthTest {
    private lateinit var host: GodotSdkHost
    private lateinit var screen: FunnyLoginActivity

    @After
    fun stop() = host.stop()

    /** Account.Login with Douyin among the server's login channels: the login screen opens. */
    private fun openLogin(requestId: String) {
        host = GodotSdkHost("mainland", AuthCategory.DOUYIN)
        screen = host.openLogin(requestId)
        screen.findViewById<View>(R.id.cb_agreement).performClick()
    }

    /** The system starts the activity last started, as its intent asks. */
    private fun <T : Activity> started(type: Class<T>, from: Activity): T {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertEquals(type.name, intent.component!!.className)
        return host.build(type, intent)
    }

    /**
     * Presses the Douyin icon: the SDK starts DouyinCallbackActivity, which hands the request to
     * the Douyin app, which answers to DouYinEntryActivity; both close after the answer.
     */
    private fun pressDouyin() {
        host.pressLoginOption(screen, AuthCategory.DOUYIN)
        val callback = started(DouyinCallbackActivity::class.java, screen)
        val entry = started(DouYinEntryActivity::class.java, callback)
        host.idle()
        assertTrue(callback.isFinishing && entry.isFinishing)
    }

    private fun answer(requestId: String): String = host.answer(requestId).let { a: JSONObject ->
        if (a.getBoolean("success")) "true ${a.getJSONObject("payload").getString("user_id")}"
        else "false ${a.getJSONObject("error").getInt("code")}"
    }

    @Test
    fun douyinSignIn() {
        openLogin("d1")
        DouYinOpenApi.userAuthorizes(true)
        DouYinOpenApi.signInDouyinUser(host.backend.douyinAuthorize("douyin-user-1"))
        pressDouyin()
        assertEquals("true " + host.backend.douyinAccount("douyin-user-1").userId, answer("d1"))
        assertTrue(screen.isFinishing)
    }

    @Test
    fun cancelInDouyinThenACodeTheServerRefuses() {
        openLogin("d2")
        // The player backs out in Douyin: the login screen stays, nothing is answered yet.
        DouYinOpenApi.userAuthorizes(false)
        DouYinOpenApi.signInDouyinUser(host.backend.douyinAuthorize("douyin-user-2"))
        pressDouyin()
        assertTrue(!screen.isFinishing)
        // A code the server never issued is refused with its code, and the screen stays.
        DouYinOpenApi.userAuthorizes(true)
        DouYinOpenApi.signInDouyinUser("dy-not-issued")
        pressDouyin()
        assertTrue(host.toast(), host.toast().contains("41007"))
        assertTrue(!screen.isFinishing)
        // Closing the screen cancels the login.
        screen.findViewById<View>(R.id.btn_back).performClick()
        host.idle()
        assertEquals("false -1001", answer("d2"))
    }
}
