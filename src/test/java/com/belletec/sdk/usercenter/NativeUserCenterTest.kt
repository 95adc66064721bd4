package com.belletec.sdk.usercenter

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import com.belletec.example.ShadowGodotLib
import com.belletec.example.ShadowGodotPlugin
import com.belletec.sdk.bridge.godot.GodotSdkHost
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.usercenter.nativeui.ui.NativeUserCenterDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/**
 * The native mainland user center as PersonalCenter.Open opens it for a mainland player: the
 * account from the backend stand-in, the bound phone changed through the screens' buttons with
 * codes the stand-in sends and checks, the deletion through the official page and the log-out
 * after it, and each step's error. Its own sandbox (instrumentedPackages) keeps the SDK's
 * once-a-process start-up apart from the other Godot tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGodotLib::class, ShadowGodotPlugin::class], instrumentedPackages = ["com.belletec.sdk.usercenter"])
class NativeUserCenterTest {
    private lateinit var host: GodotSdkHost

    @After
    fun stop() = host.stop()

    /** PersonalCenter.Open from the game; returns the user center it shows. */
    private fun openUserCenter(): Dialog {
        assertEquals("{}", host.invoke("""{"method":"PersonalCenter.Open","parameters":{}}""")[0])
        host.idle()
        return ShadowDialog.getLatestDialog().also { assertTrue(it is NativeUserCenterDialog && it.isShowing) }
    }

    private fun Dialog.press(id: Int) {
        findViewById<View>(id).performClick()
        host.idle()
    }

    private fun Dialog.type(text: String) = findViewById<EditText>(R.id.user_center_native_input).setText(text)

    private fun Dialog.text(id: Int) = findViewById<TextView>(id)?.text?.toString()

    /** The first line of the screen's content. */
    private fun Dialog.lead() = (findViewById<ViewGroup>(R.id.user_center_native_content).getChildAt(0) as TextView).text.toString()

    private fun string(id: Int, vararg args: Any) = host.godot.activity.getString(id, *args)

    /** The player leaves the game for another app (the browser) and comes back. */
    private fun leaveAndReturn() {
        val instrumentation = InstrumentationRegistry.getInstrumentation()
        instrumentation.runOnMainSync {
            instrumentation.callActivityOnPause(host.godot.activity)
            instrumentation.callActivityOnStop(host.godot.activity)
            instrumentation.callActivityOnRestart(host.godot.activity)
            instrumentation.callActivityOnStart(host.godot.activity)
            instrumentation.callActivityOnResume(host.godot.activity)
        }
        host.idle()
    }

    @Test
    fun accountShownAndBoundPhoneChanged() {
        host = GodotSdkHost("mainland")
        val userId = host.signInWithSmsCode("13800138000")
        val center = openUserCenter()
        assertEquals(listOf("{}"), host.events("personalcenter.ui.opened"))
        assertEquals(string(R.string.user_center_native_phone, "13800138000"), center.text(R.id.user_center_native_phone))
        center.press(R.id.user_center_native_change_phone)
        // The old phone's code, sent and checked at the stand-in.
        center.press(R.id.user_center_native_send_code)
        center.type(host.backend.lastCode("13800138000"))
        center.press(R.id.user_center_native_primary)
        // The new phone, then its code.
        assertEquals(string(R.string.user_center_native_new_phone_hint), center.lead())
        center.type("13900139000")
        center.press(R.id.user_center_native_primary)
        center.type(host.backend.lastCode("13900139000"))
        center.press(R.id.user_center_native_primary)
        // The account page again, with the new phone; the game hears of the changed identity.
        assertEquals(string(R.string.user_center_native_phone, "13900139000"), center.text(R.id.user_center_native_phone))
        assertEquals(userId, host.backend.accountNamed("13900139000").userId)
        assertNull(host.backend.accountNamed("13800138000"))
        assertEquals(userId, JSONObject(host.events("personalcenter.identity.changed").single()).getString("user_id"))
        center.press(R.id.user_center_native_close)
        assertFalse(center.isShowing)
        assertEquals(listOf("{}"), host.events("personalcenter.ui.closed"))
    }

    @Test
    fun deletionOnTheOfficialPageThenLogOut() {
        host = GodotSdkHost("mainland")
        val userId = host.signInWithSmsCode("13700137000")
        val center = openUserCenter()
        center.press(R.id.user_center_native_deregister)
        // The official deletion page opens in the browser, marked as coming from the app.
        val browser: Intent = shadowOf(host.godot.activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browser.action)
        assertEquals("https://account.example.com/deletion?from=app&category=native", browser.dataString)
        // There the player asks for the deletion (the maker's page, not played): the server records it.
        host.backend.coolDown(userId, System.currentTimeMillis() / 1000 + 15 * 86400L)
        leaveAndReturn()
        assertEquals(string(R.string.user_center_native_deleting, 15L), center.lead())
        // The back key does not leave the deleting account; logging out does, and closes the center.
        center.press(R.id.user_center_native_back)
        assertTrue(center.isShowing)
        center.press(R.id.user_center_native_primary)
        assertFalse(center.isShowing)
        assertFalse(AccountManager.isLogin())
        assertEquals(listOf("{}"), host.events("personalcenter.logout"))
        assertEquals(listOf("{}"), host.events("personalcenter.ui.closed"))
    }

    @Test
    fun mistakesAndServerErrorsAreShownWhereTheyHappen() {
        host = GodotSdkHost("mainland")
        // Opened before sign-in: the center says so and offers no retry.
        val early = openUserCenter()
        assertEquals(string(R.string.user_center_native_error_not_logged_in), early.text(R.id.user_center_native_error))
        assertNull(early.findViewById<View>(R.id.user_center_native_retry))
        early.press(R.id.user_center_native_close)
        val userId = host.signInWithSmsCode("13600136000")
        val center = openUserCenter()
        center.press(R.id.user_center_native_change_phone)
        // An empty code is refused on the spot.
        center.press(R.id.user_center_native_primary)
        assertEquals(string(R.string.user_center_native_invalid_input), center.text(R.id.user_center_native_message))
        // A wrong code is refused by the stand-in.
        center.press(R.id.user_center_native_send_code)
        val code = host.backend.lastCode("13600136000")
        center.type("${(code[0] - '0' + 1) % 10}${code.substring(1)}")
        center.press(R.id.user_center_native_primary)
        assertEquals("verification code is wrong", center.text(R.id.user_center_native_message))
        // A server error on the right code; the code still holds afterwards.
        host.backend.failNext("v1/native/old_phone_check_chk_code", 1, 500)
        center.type(code)
        center.press(R.id.user_center_native_primary)
        assertEquals("fault injected", center.text(R.id.user_center_native_message))
        center.type(code)
        center.press(R.id.user_center_native_primary)
        assertEquals(string(R.string.user_center_native_new_phone_hint), center.lead())
        // The session ended at the server: the step is refused (no code sent) and the center,
        // opened again, asks for a new sign-in.
        host.backend.endSessions(userId)
        center.type("13500135000")
        center.press(R.id.user_center_native_primary)
        assertNull(host.backend.lastCode("13500135000"))
        assertEquals(string(R.string.user_center_native_new_phone_hint), center.lead())
        center.press(R.id.user_center_native_close)
        val again = openUserCenter()
        assertEquals(string(R.string.user_center_native_error_auth_expired), again.text(R.id.user_center_native_error))
        assertNull(again.findViewById<View>(R.id.user_center_native_retry))
    }
}
