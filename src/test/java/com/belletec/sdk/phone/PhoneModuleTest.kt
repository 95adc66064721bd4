package com.belletec.sdk.phone

import android.app.Dialog
import android.os.Looper
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.BackendStandIn
import com.belletec.example.ShadowGodotLib
import com.belletec.example.ShadowGodotPlugin
import com.belletec.sdk.bridge.godot.GodotSdkHost
import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.login.R
import com.belletec.sdk.login.activity.FunnyLoginActivity
import com.belletec.sdk.login.thirdparty.view.LoginOptionView
import com.mobile.auth.gatewayauth.CarrierGateway
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The one-tap phone module as Global.Initialize starts it: Account.Login opens the login screen,
 * the player presses the one-tap icon, confirms the number on the number-auth SDK's page (its
 * stand-in, whose carrier gateway is the backend stand-in) and the answer comes back through poll().
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGodotLib::class, ShadowGodotPlugin::class], instrumentedPackages = ["com.belletec.sdk.phone"])
class PhoneModuleTest {
    private lateinit var host: GodotSdkHost

    @After
    fun stop() = host.stop()

    /** The device holds a SIM with this number; the backend stand-in issues its one-tap tokens. */
    private fun start(number: String?) {
        host = GodotSdkHost("mainland", AuthCategory.PHONE_LOGIN)
        CarrierGateway.insertSim(number, "CMCC")
        CarrierGateway.setIssuer { host.backend.issueOneTapToken(it) }
    }

    /** Presses the one-tap icon (the screen also starts one-tap by itself when it opens). */
    private fun pressOneTap(screen: FunnyLoginActivity) {
        host.pressLoginOption(screen, AuthCategory.PHONE_LOGIN)
    }

    /** The auth screen that one-tap started, created as the system would, or null. */
    private fun authScreen(screen: FunnyLoginActivity): PhoneCallbackActivity? {
        host.idle()
        val intent = shadowOf(screen).nextStartedActivity ?: return null
        return host.build(PhoneCallbackActivity::class.java, intent).also { host.idle() }
    }

    private fun Dialog.press(tag: String) {
        findViewById<View>(android.R.id.content).findViewWithTag<View>(tag).performClick()
        host.idle()
    }

    @Test
    fun oneTapSignsInTheSimsNumber() {
        start("13800138000")
        val screen = host.openLogin("t1")
        val auth = authScreen(screen)!!
        val page = ShadowDialog.getLatestDialog()
        assertTrue(page.isShowing)
        page.press("privacy")
        page.press("login")
        val answer = host.answer("t1")
        assertEquals("true ${host.backend.accountNamed("13800138000").userId} true",
            "${answer.getBoolean("success")} ${answer.getJSONObject("payload").getString("user_id")} " +
                answer.getJSONObject("payload").getString("oauth_access_token").isNotEmpty())
        assertFalse(page.isShowing)
        assertTrue(auth.isFinishing)
    }

    @Test
    fun aTokenTheServerDidNotIssueTheBackKeyAndNoSim() {
        start("13900139000")
        val screen = host.openLogin("e1")
        // A token the server never issued is refused with its code, and no account is made.
        CarrierGateway.setIssuer { "forged-token" }
        val first = authScreen(screen)!!
        ShadowDialog.getLatestDialog().apply { press("privacy"); press("login") }
        assertTrue(host.toast(), host.toast().contains(BackendStandIn.ONE_TAP_TOKEN_INVALID.toString()))
        assertTrue(first.isFinishing)
        assertEquals(null, host.backend.accountNamed("13900139000"))
        // The back key on the auth page cancels it; the login screen stays for another method.
        CarrierGateway.setIssuer { host.backend.issueOneTapToken(it) }
        pressOneTap(screen)
        val second = authScreen(screen)!!
        val page = ShadowDialog.getLatestDialog()
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        page.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        host.idle()
        assertFalse(page.isShowing)
        assertTrue(second.isFinishing)
        assertFalse(screen.isFinishing)
        // Without a SIM the auth page never opens.
        CarrierGateway.insertSim(null, "")
        pressOneTap(screen)
        assertEquals(null, authScreen(screen))
        assertFalse(screen.isFinishing)
        screen.findViewById<View>(R.id.btn_back).performClick()
        host.idle()
        assertEquals("false -1001", host.answer("e1").let { "${it.getBoolean("success")} ${it.getJSONObject("error").getInt("code")}" })
    }
}
