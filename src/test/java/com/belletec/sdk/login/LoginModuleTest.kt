package com.belletec.sdk.login

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.belletec.example.ShadowGodotLib
import com.belletec.example.ShadowGodotPlugin
import com.belletec.sdk.bridge.godot.GodotSdkHost
import com.belletec.sdk.core.callback.ILoginCallback
import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.core.login.LoginBridgeManager
import com.belletec.sdk.core.login.LoginOpenMode
import com.belletec.sdk.core.login.invitation.InvitationCodeFlowCoordinator
import com.belletec.sdk.core.login.invitation.InvitationCodeSubmissionCallback
import com.belletec.sdk.core.model.login.OAuth2Token
import com.belletec.sdk.core.model.login.UserProfile
import com.belletec.sdk.core.ui.activity.FunnyCooldownTipsActivity
import com.belletec.sdk.core.ui.dialog.FunnyCooldownTipsManager
import com.belletec.sdk.login.activity.FunnyLoginActivity
import com.belletec.sdk.login.thirdparty.view.LoginOptionView
import com.belletec.sdk.login.ui.LoginDialog
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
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
 * The login module as Global.Initialize starts it: Account.Login from the Godot plugin opens the
 * SDK's login screen, the player signs in on it against the backend stand-in, and the answer comes
 * back through poll(). Its own sandbox (instrumentedPackages) keeps the SDK's once-a-process
 * start-up apart from the other Godot tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGodotLib::class, ShadowGodotPlugin::class], instrumentedPackages = ["com.belletec.sdk.login"])
class LoginModuleTest {
    private lateinit var host: GodotSdkHost

    @After
    fun stop() = host.stop()

    /**
     * Sends Account.Login straight through the plugin without opening the screen itself; the
     * answer is later fetched by the same request id.
     */
    private fun login(requestId: String) = host.invoke("""{"method":"Account.Login","parameters":{},"request_id":"$requestId"}""")

    private fun FunnyLoginActivity.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    private fun FunnyLoginActivity.press(id: Int) {
        findViewById<View>(id).performClick()
        host.idle()
    }

    /**
     * Folds three checks into one string so a failure shows them all: for user 7 with a token, the
     * expected text is "true 7 true".
     */
    private fun signedIn(answer: JSONObject, userId: String) =
        assertEquals("true $userId true", "${answer.getBoolean("success")} ${answer.getJSONObject("payload").getString("user_id")} " +
            answer.getJSONObject("payload").getString("oauth_access_token").isNotEmpty())

    @Test
    fun mainlandPhoneAndCodeSignInIsKeptUntilLogout() {
        host = GodotSdkHost("mainland")
        val screen = host.openLogin("l1")
        screen.type(R.id.et_phone_field, "13800138000")
        // The agreement is not ticked: sending the code asks for it first.
        screen.press(R.id.btn_send_code)
        // No code was issued, because sending waits for the agreement dialog.
        assertNull(host.backend.lastCode("13800138000"))
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btn_alert_agree).performClick()
        host.idle()
        // Agreed: the code goes out (the stand-in prints it) and the button counts down.
        assertTrue(!screen.findViewById<View>(R.id.btn_send_code).isEnabled)
        screen.type(R.id.et_code_field, host.backend.lastCode("13800138000"))
        screen.press(R.id.btn_login)
        val userId = host.backend.accountNamed("13800138000").userId
        signedIn(host.answer("l1"), userId)
        assertTrue(screen.isFinishing)
        host.closeFinished()
        // The saved account signs in again without the screen.
        host.godot.lastStarted = null
        login("l2")
        signedIn(host.answer("l2"), userId)
        assertNull(host.godot.lastStarted)
        // After Account.Logout the screen asks again.
        host.invoke("""{"method":"Account.Logout"}""")
        host.openLogin("l3").press(R.id.btn_back)
        // -1001 is the error code a closed login screen answers with; the same check recurs in the
        // later tests.
        assertEquals("false -1001", host.answer("l3").let { "${it.getBoolean("success")} ${it.getJSONObject("error").getInt("code")}" })
    }

    @Test
    fun mainlandAccountAndPasswordWithAWrongPasswordFirst() {
        host = GodotSdkHost("mainland")
        val userId = host.backend.addAccount("13900139000", "Secret123").userId
        val screen = host.openLogin("p1")
        screen.press(R.id.cb_agreement)
        // The password option among the other methods switches to the password panel.
        host.pressLoginOption(screen, AuthCategory.ACCOUNT_PASSWORD)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rcl_pwd_main).visibility)
        screen.type(R.id.et_pwd_account_field, "13900139000")
        screen.type(R.id.et_pwd_password_field, "wrong")
        screen.press(R.id.btn_pwd_login)
        // The server's refusal is shown with its code and the screen stays.
        assertTrue(host.toast(), host.toast().contains("41003"))
        assertTrue(!screen.isFinishing)
        screen.type(R.id.et_pwd_password_field, "Secret123")
        screen.press(R.id.btn_pwd_login)
        signedIn(host.answer("p1"), userId)
    }

    @Test
    fun overseasRegisterResetPasswordAndSignInByEmail() {
        host = GodotSdkHost("overseas")
        val screen = host.openLogin("o1")
        screen.press(R.id.btn_oversea_account_login)
        screen.press(R.id.tv_oversea_pwd_register)
        screen.type(R.id.et_oversea_reg_email, "player@example.com")
        screen.type(R.id.et_oversea_reg_password, "Secret123")
        screen.press(R.id.btn_oversea_reg_send_code)
        screen.type(R.id.et_oversea_reg_code, host.backend.lastCode("player@example.com"))
        screen.press(R.id.btn_oversea_reg_submit)
        val userId = host.backend.accountNamed("player@example.com").userId
        signedIn(host.answer("o1"), userId)
        // The finished screen is cleared before Account.Logout, so the next openLogin opens a
        // fresh one.
        host.closeFinished()
        host.invoke("""{"method":"Account.Logout"}""")
        // Forgotten password: a mailed code sets a new one, then email and password sign in.
        val again = host.openLogin("o2")
        again.press(R.id.btn_oversea_account_login)
        again.press(R.id.tv_oversea_find_password)
        again.type(R.id.et_oversea_rp_email, "player@example.com")
        again.type(R.id.et_oversea_rp_password, "Better456")
        again.press(R.id.btn_oversea_rp_send_code)
        again.type(R.id.et_oversea_rp_code, host.backend.lastCode("player@example.com"))
        again.press(R.id.btn_oversea_rp_submit)
        // After the reset succeeds, the email-and-password panel is the one showing.
        assertEquals(View.VISIBLE, again.findViewById<View>(R.id.et_oversea_pwd_email).visibility)
        again.type(R.id.et_oversea_pwd_email, "player@example.com")
        again.type(R.id.et_oversea_pwd_password, "Better456")
        again.press(R.id.btn_oversea_pwd_login)
        signedIn(host.answer("o2"), userId)
    }

    @Test
    fun overseasGuest() {
        host = GodotSdkHost("overseas")
        host.openLogin("g1").press(R.id.btn_oversea_guest_login)
        val answer = host.answer("g1")
        // The payload marks the session as a guest one, and the id it carries is the one the later
        // guest login must match.
        assertEquals(true, answer.getJSONObject("payload").getBoolean("guest"))
        signedIn(answer, answer.getJSONObject("payload").getString("user_id"))
        // Signed out, a guest login that fails on the way and then one that goes through come back
        // to the same guest account.
        host.invoke("""{"method":"Account.Logout"}""")
        host.closeFinished()
        // The guest endpoint fails once with 503, so the first press below fails and the second
        // goes through. The second still comes back with the first session's user id.
        host.backend.failNext("v2/account/login_by_guest", 1, 503)
        val again = host.openLogin("g2")
        again.press(R.id.btn_oversea_guest_login)
        again.press(R.id.btn_oversea_guest_login)
        signedIn(host.answer("g2"), answer.getJSONObject("payload").getString("user_id"))
    }

    @Test
    fun aWrongCodeIsShownAndABannedAccountGetsTheLimitScreen() {
        host = GodotSdkHost("mainland")
        val screen = host.openLogin("w1")
        screen.press(R.id.cb_agreement)
        screen.type(R.id.et_phone_field, "13700137000")
        screen.press(R.id.btn_send_code)
        screen.type(R.id.et_code_field, "000000")
        screen.press(R.id.btn_login)
        // "000000" is refused with 41001, and the screen stays for the real code.
        assertTrue(host.toast(), host.toast().contains("41001"))
        screen.type(R.id.et_code_field, host.backend.lastCode("13700137000"))
        screen.press(R.id.btn_login)
        signedIn(host.answer("w1"), host.backend.accountNamed("13700137000").userId)
        host.closeFinished()
        // Banned meanwhile: the saved account's check shows core's limit screen; switching
        // accounts opens the login screen, and closing it cancels.
        host.backend.ban(host.backend.accountNamed("13700137000").userId, -1, "cheating")
        login("w2")
        val limit = ShadowDialog.getLatestDialog()
        // The host logs every screen it sees open, which shows the limit dialog reached the game's
        // log.
        assertTrue(host.output.contains("screen opened: " + limit.javaClass.name))
        limit.findViewById<View>(com.belletec.sdk.core.R.id.btn_limit_switch).performClick()
        host.idle()
        // The switch button starts a new FunnyLoginActivity from the game's activity; backing out
        // of it answers w2 as cancelled.
        host.build(FunnyLoginActivity::class.java, shadowOf(host.godot.activity).nextStartedActivity).press(R.id.btn_back)
        assertEquals("false -1001", host.answer("w2").let { "${it.getBoolean("success")} ${it.getJSONObject("error").getInt("code")}" })
    }

    @Test
    fun anAppThatAsksForAnInvitationCodeGetsTheInvitationPage() {
        host = GodotSdkHost("mainland")
        host.app.invitationRequired = true
        host.app.invitationCodes.add("INVITE-1")
        val screen = host.openLogin("i1")
        screen.press(R.id.cb_agreement)
        screen.type(R.id.et_phone_field, "13500135000")
        screen.press(R.id.btn_send_code)
        screen.type(R.id.et_code_field, host.backend.lastCode("13500135000"))
        screen.press(R.id.btn_login)
        // The server asks for a code: the invitation page shows over the login screen.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.invitation_code_overlay).visibility)
        screen.type(R.id.et_invitation_code, "WRONG")
        screen.press(R.id.btn_invitation_confirm)
        // A code the server refuses is told and the page stays.
        assertEquals(screen.getString(R.string.funny_invitation_code_invalid), host.toast())
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.invitation_code_overlay).visibility)
        screen.type(R.id.et_invitation_code, "INVITE-1")
        screen.press(R.id.btn_invitation_confirm)
        signedIn(host.answer("i1"), host.backend.accountNamed("13500135000").userId)
        // A code sent before a reset answers late: the session begun after it does not take it.
        val sent = ArrayList<InvitationCodeSubmissionCallback>()
        val resumed = ArrayList<Long>()
        // The sender lambda only keeps each submission callback, so the test can answer it by hand
        // after the reset.
        val flow = InvitationCodeFlowCoordinator({ _, _, _, callback -> sent.add(callback) }, {})
        flow.begin(2001, "token", null, { resumed.add(it) })
        flow.updateCode("OLD")
        flow.submit()
        flow.reset()
        flow.begin(2001, "token", null, { resumed.add(it) })
        // Both late answers belong to the first session; an empty resumed list and a null
        // serverError show that the new session ignored them.
        sent[0].onSuccess()
        sent[0].onFailure(40001, "old code refused")
        assertEquals("[] null", "$resumed ${flow.currentState()!!.serverError}")
    }

    @Test
    fun aFailedReactivationKeepsTheCoolDownNoticeForAnotherTry() {
        host = GodotSdkHost("mainland")
        val userId = host.signInWithSmsCode("13400134000")
        // The cool-down ends 15 days from now in seconds, 15 * 86400 = 1,296,000 seconds ahead.
        host.backend.coolDown(userId, System.currentTimeMillis() / 1000 + 15 * 86400L)
        login("c1")
        host.idle()
        val notice = ShadowDialog.getLatestDialog()
        assertTrue(notice.isShowing)
        // Only the next recall_delete call fails, so the first reactivation fails and the second
        // succeeds.
        host.backend.failNext("v1/native/recall_delete", 1, 500)
        notice.findViewById<View>(com.belletec.sdk.core.R.id.btn_cooldown_reactivate).performClick()
        host.idle()
        // The failure is told and the notice stays for another try, which goes through.
        assertTrue(notice.isShowing)
        notice.findViewById<View>(com.belletec.sdk.core.R.id.btn_cooldown_reactivate).performClick()
        host.idle()
        assertFalse(notice.isShowing)
        signedIn(host.answer("c1"), userId)
        // The same when the notice has a screen of its own, which closes only with the notice.
        host.backend.coolDown(userId, System.currentTimeMillis() / 1000 + 15 * 86400L)
        // The mode is global, so it is set back to DIALOG before the final assertions.
        FunnyCooldownTipsManager.openMode = FunnyCooldownTipsManager.Mode.ACTIVITY
        login("c2")
        host.idle()
        val screen = host.build(FunnyCooldownTipsActivity::class.java, shadowOf(host.godot.activity).nextStartedActivity)
        val second = ShadowDialog.getLatestDialog()
        host.backend.failNext("v1/native/recall_delete", 1, 500)
        second.findViewById<View>(com.belletec.sdk.core.R.id.btn_cooldown_reactivate).performClick()
        host.idle()
        // After the failed try the notice is still up and its screen has not finished.
        assertEquals("true false", "${second.isShowing} ${screen.isFinishing}")
        second.findViewById<View>(com.belletec.sdk.core.R.id.btn_cooldown_reactivate).performClick()
        host.idle()
        FunnyCooldownTipsManager.openMode = FunnyCooldownTipsManager.Mode.DIALOG
        assertTrue(screen.isFinishing)
        signedIn(host.answer("c2"), userId)
    }

    @Test
    fun theDialogFormComesBackWhenItsHostIsRecreated() {
        host = GodotSdkHost("mainland")
        val controller = Robolectric.buildActivity(AppCompatActivity::class.java).setup()
        val results = ArrayList<String>()
        // LoginBridgeManager is called directly with a plain activity and DIALOG mode, and every
        // outcome is written to results.
        LoginBridgeManager.login(controller.get(), HashMap(), object : ILoginCallback {
            override fun onSuccess(oAuth2Token: OAuth2Token, userProfile: UserProfile) { results.add("success") }
            override fun onFail(code: Int, message: String) { results.add("fail $code") }
            override fun onCancel(code: Int, message: String) { results.add("cancel $code") }
        }, LoginOpenMode.DIALOG)
        host.idle()
        val first = ShadowDialog.getLatestDialog() as LoginDialog
        first.findViewById<EditText>(R.id.et_phone_field).setText("13600136000")
        // Re-creating the activity must bring back a new LoginDialog that is showing, not the old
        // instance.
        controller.recreate()
        host.idle()
        val restored = ShadowDialog.getLatestDialog() as LoginDialog
        assertNotSame(first, restored)
        assertTrue(restored.isShowing)
        restored.findViewById<View>(R.id.btn_back).performClick()
        host.idle()
        // Exactly one entry shows that backing out of the restored dialog reported one cancel and
        // that the replaced dialog reported nothing.
        assertEquals(listOf("cancel -1001"), results)
    }
}
