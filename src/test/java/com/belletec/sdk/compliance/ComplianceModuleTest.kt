package com.belletec.sdk.compliance

import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.belletec.example.ShadowGodotLib
import com.belletec.example.ShadowGodotPlugin
import com.belletec.sdk.bridge.godot.GodotSdkHost
import com.belletec.sdk.compliance.activity.ComplianceActivity
import com.belletec.sdk.core.compliance.ComplianceCoreManager
import com.belletec.sdk.core.compliance.FComplianceError
import com.belletec.sdk.core.compliance.FunnyComplianceListener
import com.belletec.sdk.core.model.login.RealNameCerResult
import com.belletec.sdk.core.utils.LangUtil
import com.belletec.sdk.login.activity.FunnyLoginActivity
import org.json.JSONArray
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.time.ZoneOffset
import java.time.ZonedDateTime

/**
 * The compliance module as Global.Initialize starts it: a player signs in on the mainland login
 * screen, then Account.CheckAntiAddiction from the Godot plugin checks the player's real-name
 * status against the backend stand-in, opens the real-name form (ComplianceActivity, the mode the
 * Godot call asks for) for an unverified player, and counts a minor's play time down with the
 * heartbeat, up to the limit alert. Its own sandbox keeps the SDK's once-a-process start-up apart.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGodotLib::class, ShadowGodotPlugin::class], instrumentedPackages = ["com.belletec.sdk.compliance"])
class ComplianceModuleTest {
    private lateinit var host: GodotSdkHost

    @After
    fun stop() = host.stop()

    /** A mainland player signs in with phone and SMS code on the login screen; returns the user id. */
    private fun signIn(phone: String): String {
        val screen = host.openLogin("login")
        screen.findViewById<View>(com.belletec.sdk.login.R.id.cb_agreement).performClick()
        screen.findViewById<EditText>(com.belletec.sdk.login.R.id.et_phone_field).setText(phone)
        screen.findViewById<View>(com.belletec.sdk.login.R.id.btn_send_code).performClick()
        host.idle()
        screen.findViewById<EditText>(com.belletec.sdk.login.R.id.et_code_field).setText(host.backend.lastCode(phone))
        screen.findViewById<View>(com.belletec.sdk.login.R.id.btn_login).performClick()
        assertTrue(host.answer("login").getBoolean("success"))
        return host.backend.accountNamed(phone).userId
    }

    /** A player whose account the stand-in already holds with this real-name state signs in. */
    private fun signIn(phone: String, nppaStatus: String, adult: Boolean, remainSeconds: Long): String {
        host.backend.setRealName(host.backend.addAccount(phone, "Secret123").userId, nppaStatus, adult, remainSeconds)
        return signIn(phone)
    }

    private fun check(requestId: String) {
        assertEquals("{}", host.invoke("""{"method":"Account.CheckAntiAddiction","parameters":{},"request_id":"$requestId"}""")[0])
    }

    /** The next screen the SDK started (the call's own, or one started later by a timer). */
    private fun started(): Intent = shadowOf(host.godot.activity).nextStartedActivity ?: host.godot.lastStarted.also { host.godot.lastStarted = null }

    /** The antiaddiction.message events polled so far. */
    private fun events(): List<String> = host.events("antiaddiction.message")

    private fun result(answer: JSONObject) = answer.getJSONObject("payload").let { "${answer.getBoolean("success")} ${it.getString("nppa_status")} ${it.getBoolean("adult")}" }

    @Test
    fun aVerifiedAdultIsToldAtOnce() {
        host = GodotSdkHost("mainland")
        signIn("13800138001", "1", true, 0)
        check("c1")
        assertEquals("true 1 true", result(host.answer("c1")))
        assertEquals(0, host.backend.count("POST", "v1/native/query_identity_auth"))
    }

    /** Types a name and an id number on the real-name form and submits them. */
    private fun submit(form: ComplianceActivity, name: String, idNumber: String) {
        form.findViewById<EditText>(R.id.et_name_field).setText(name)
        form.findViewById<EditText>(R.id.et_id_field).setText(idNumber)
        form.findViewById<View>(R.id.btn_compliance_confirm).performClick()
        host.idle()
    }

    @Test
    fun anUnverifiedPlayerFillsInTheRealNameForm() {
        host = GodotSdkHost("mainland")
        // A new account is not verified yet.
        signIn("13800138002")
        check("r1")
        val form = host.build(ComplianceActivity::class.java, started())
        // 18 characters with a wrong check digit: the server refuses it and the form stays.
        submit(form, "张三", "110105199003071234")
        assertTrue(host.toast(), host.toast().contains("40008"))
        assertTrue(!form.isFinishing)
        submit(form, "张三", "110105199003071239")
        assertTrue(form.isFinishing)
        assertEquals("true 1 true", result(host.answer("r1")))
        // The stand-in keeps the player verified: the next check answers at once.
        check("r2")
        assertEquals("true 1 true", result(host.answer("r2")))
        // A second new player gives a minor's id number: the request is answered with the time left.
        signOut()
        signIn("13800138012")
        check("r3")
        val minorForm = host.build(ComplianceActivity::class.java, started())
        submit(minorForm, "李小明", "110105201606010021")
        assertTrue(minorForm.isFinishing)
        val answer = host.answer("r3")
        assertEquals("true 1 false", result(answer))
        assertTrue(answer.toString(), answer.getJSONObject("payload").getLong("remain_time") in 3590..3600)
    }

    @Test
    fun aMinorIsCountedDownWarnedAndLimited() {
        host = GodotSdkHost("mainland")
        val userId = signIn("13800138003", "1", false, 400)
        check("m1")
        val answer = host.answer("m1")
        assertEquals("true 1 false", result(answer))
        assertTrue(answer.toString(), answer.getJSONObject("payload").getLong("remain_time") in 390..400)
        // 100 s on, five minutes are left: the warning; at 120 s the heartbeat asks the server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        host.idle()
        assertEquals(1, host.backend.count("POST", "v1/native/query_identity_auth"))
        val warning = host.build(ComplianceActivity::class.java, started())
        (ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_action)).performClick()
        host.idle()
        assertTrue(warning.isFinishing)
        assertTrue(events().toString(), events().contains("ClickPlayTimeTipsAlertOk"))
        // The server has 3 s left for the player: the next heartbeat says so, and then time is up.
        host.backend.setRealName(userId, "1", false, 3)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        host.idle()
        assertEquals(2, host.backend.count("POST", "v1/native/query_identity_auth"))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        host.idle()
        host.build(ComplianceActivity::class.java, started())
        val limit = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, limit.findViewById<View>(R.id.tv_action_switch).visibility)
        limit.findViewById<View>(R.id.tv_action_switch).performClick()
        host.idle()
        assertTrue(events().toString(), events().containsAll(listOf("PlayTimeEnd", "SwitchAccount")))
    }

    private fun error(answer: JSONObject) = "${answer.getBoolean("success")} ${answer.getJSONObject("error").getInt("code")}"

    private fun signOut() {
        host.invoke("""{"method":"Account.Logout"}""")
        host.idle()
    }

    @Test
    fun notSignedInCancelledWaitingAndQuit() {
        host = GodotSdkHost("mainland")
        // Before any sign-in there is nothing to check.
        check("b1")
        assertEquals("false ${FComplianceError.NOT_LOGGED_IN_CODE}", error(host.answer("b1")))
        // The player leaves the real-name form: "switch account" ends the request.
        signIn("13800138004", "3", true, 0)
        check("b2")
        val form = host.build(ComplianceActivity::class.java, started())
        form.findViewById<View>(R.id.btn_compliance_cancel).performClick()
        host.idle()
        assertTrue(form.isFinishing)
        assertEquals("false ${FComplianceError.SWITCH_OTHER_ACCOUNT_CODE}", error(host.answer("b2")))
        // Verification still pending: the answer says so, and the heartbeat brings the server's
        // later success as an event.
        signOut()
        val waiting = signIn("13800138005", "2", true, 0)
        check("b3")
        assertEquals("true 2 true", result(host.answer("b3")))
        host.backend.setRealName(waiting, "1", true, 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        host.idle()
        assertTrue(events().toString(), events().any { it.contains("\"nppa_status\":\"1\"") })
        // A minor with no time left gets the limit alert at once; "quit" is told to the game.
        signOut()
        signIn("13800138006", "1", false, 0)
        check("b4")
        assertEquals("true 1 false", result(host.answer("b4")))
        host.build(ComplianceActivity::class.java, started())
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_action).performClick()
        host.idle()
        assertTrue(events().toString(), events().containsAll(listOf("PlayTimeEnd", "ClickPlayTimeEndAlertOk")))
    }

    /** The text of the latest alert (the health alert or the limit alert). */
    private fun alertText() = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.tv_content).text.toString()

    private fun string(id: Int) = LangUtil.getFunnyString(host.godot.activity, id)

    @Test
    fun aMinorOutsideTheAllowedHoursIsRestricted() {
        host = GodotSdkHost("mainland")
        signIn("13800138007", "1", false, 3600)
        check("h1")
        assertTrue(host.answer("h1").getJSONObject("payload").getLong("remain_time") in 3590..3600)
        // The allowed hours end (the stand-in's hours exclude now): the next heartbeat answers no
        // time left, and the player's time is up.
        val hour = (ZonedDateTime.now(ZoneOffset.ofHours(8)).hour + 2) % 24
        host.backend.setMinorPlayHours(hour, hour + 1)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        host.idle()
        assertEquals(1, host.backend.count("POST", "v1/native/query_identity_auth"))
        assertTrue(events().toString(), events().contains("PlayTimeEnd"))
        host.build(ComplianceActivity::class.java, started())
        assertEquals(string(com.belletec.sdk.resource.R.string.funny_compliance_health_tip_timeup_summary), alertText())
        // Signing in again outside the hours: no play time, the "not at this hour" alert at once.
        signOut()
        signIn("13800138007")
        check("h2")
        assertEquals(0L, host.answer("h2").getJSONObject("payload").getLong("remain_time"))
        host.build(ComplianceActivity::class.java, started())
        assertEquals(string(com.belletec.sdk.resource.R.string.funny_compliance_health_tip_unplayable_summary), alertText())
        assertEquals(1, host.backend.count("POST", "v1/native/query_identity_auth"))
    }

    @Test
    fun theDialogFormIsFilledInAndSubmitted() {
        host = GodotSdkHost("mainland")
        signIn("13800138008", "3", true, 0)
        // A game that asks the SDK's compliance entry for no open mode gets its default, the
        // dialog form over the game's activity.
        val results = ArrayList<String>()
        ComplianceCoreManager.startCompliance(host.godot.activity, object : FunnyComplianceListener {
            override fun onRetryRealNameAuth() {}
            override fun onSwitchOtherAccountClick() {}
            override fun onRealNameCerResult(realNameCerResult: RealNameCerResult?, error: FComplianceError?) {
                results.add("${realNameCerResult?.nppaStatus} ${realNameCerResult?.adult} ${error?.code}")
            }
            override fun onNotDuringGameTimeNotify() {}
            override fun onGameTimeLeftConfirmClick(second: Int) {}
            override fun onNotDuringGameTimeConfirmClick() {}
        })
        host.idle()
        val form = ShadowDialog.getLatestDialog()
        assertTrue(form is com.belletec.sdk.compliance.dialog.ComplianceDialog && form.isShowing)
        form.findViewById<EditText>(R.id.et_name_field).setText("李四")
        form.findViewById<EditText>(R.id.et_id_field).setText("110105199003071239")
        form.findViewById<View>(R.id.btn_compliance_confirm).performClick()
        host.idle()
        assertTrue(!form.isShowing)
        assertEquals(listOf("1 true null"), results)
    }

    @Test
    fun afterLogoutNoHeartbeatReachesTheServer() {
        host = GodotSdkHost("mainland")
        signIn("13800138009", "1", false, 3600)
        check("o1")
        assertEquals("true 1 false", result(host.answer("o1")))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120))
        host.idle()
        assertEquals(1, host.backend.count("POST", "v1/native/query_identity_auth"))
        // Logout stops the countdown and the heartbeat: an hour on, nothing reached the stand-in
        // and the player's time never ran out.
        signOut()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3600))
        host.idle()
        assertEquals(1, host.backend.count("POST", "v1/native/query_identity_auth"))
        assertTrue(events().toString(), !events().contains("PlayTimeEnd"))
    }
}
