package com.belletec.sdk.bridge.godot

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import backend.BackendStandIn
import com.belletec.example.GodotStandIn
import com.belletec.sdk.base.ntp.NTPClient
import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.core.config.InternalConfiguration
import com.belletec.sdk.login.activity.FunnyLoginActivity
import com.belletec.sdk.login.thirdparty.view.LoginOptionView
import com.belletec.sdk.wechat.wxapi.WXEntryActivity
import com.tencent.mm.WeChatAppStandIn
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast

/**
 * The game as the start example runs it, for the module tests: the backend stand-in knowing the
 * manifest's app (with the login channels asked for), the device on Wi-Fi, the game's activity
 * with its Godot plugins, and Global.Initialize already called by the game for the given target
 * (mainland or overseas).
 */
class GodotSdkHost(target: String = "overseas", vararg authCategories: AuthCategory) {
    val backend: BackendStandIn = BackendStandIn.start(0)
    val app: BackendStandIn.App
    val godot: GodotStandIn
    val output = ArrayList<String>()

    init {
        val application = RuntimeEnvironment.getApplication()
        val appId = application.packageManager.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
            .metaData.getString("com.belletec.funnysdk.FunnyAppId")
        app = backend.registerApp(appId, application.packageName)
        // The login screen offers account and password among its other methods.
        app.authCategories.add(AuthCategory.ACCOUNT_PASSWORD.key)
        // So does each platform the test asks for: the config is fetched once, at Global.Initialize.
        authCategories.forEach { app.authCategories.add(it.key) }
        InternalConfiguration.setServiceApiBaseUrl(backend.baseUrl())
        NTPClient.setServers("127.0.0.1")
        val connectivity = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        godot = GodotStandIn { output.add(it) }
        invoke("""{"method":"Global.Initialize","parameters":{"target":"$target","language":"en"},"request_id":"init"}""")
    }

    /** What poll() gave so far and no test has taken. */
    private val queued = ArrayList<JSONObject>()

    /** One invoke as GDScript sends it; returns what it returned, then what poll() gave. */
    fun invoke(json: String): List<String> {
        output.clear()
        godot.call("com.belletec.account.gd.sdk invoke $json")
        return output.filter { it.startsWith("returned ") || it.startsWith("poll ") }.map { it.substringAfter(' ') }
            .also { answers -> JSONArray(answers.last()).let { for (i in 0 until it.length()) queued.add(it.getJSONObject(i)) } }
    }

    /** The answer to a request id, polled until the SDK gives it (its requests run on their own threads). */
    fun answer(requestId: String): JSONObject {
        repeat(100) {
            queued.firstOrNull { it.optString("request_id") == requestId }?.let { queued.remove(it); return it }
            shadowOf(Looper.getMainLooper()).idle()
            poll()
            Thread.sleep(50)
        }
        throw AssertionError("no answer to $requestId")
    }

    /** The payloads of the events with this key that poll() gave so far, polling once more. */
    fun events(key: String): List<String> {
        poll()
        return queued.filter { it.optString("key") == key }.map { it.get("payload").toString() }
    }

    private fun poll() {
        output.clear()
        godot.call("com.belletec.account.gd.sdk poll")
        JSONArray(output.first { it.startsWith("returned ") }.substringAfter(' ')).let { for (i in 0 until it.length()) queued.add(it.getJSONObject(i)) }
    }

    /** Runs what the main thread has due for 2 s, while the SDK's requests come back. */
    fun idle() {
        for (i in 0 until 20) {
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** The screens the tests built; stop() destroys those still alive. */
    private val screens = ArrayList<ActivityController<out Activity>>()

    /** Creates the activity that an intent starts, as the system would. */
    fun <T : Activity> build(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).setup().also { screens.add(it) }.get()

    /** The system destroys the screens that finished. */
    fun closeFinished() {
        screens.filter { it.get().isFinishing }.forEach { it.pause().stop().destroy() }
        idle()
    }

    /** Account.Login from the game; returns the login screen that it opened. */
    fun openLogin(requestId: String): FunnyLoginActivity {
        assertEquals("{}", invoke("""{"method":"Account.Login","parameters":{},"request_id":"$requestId"}""")[0])
        assertTrue(output.toString(), output.contains("screen opened: " + FunnyLoginActivity::class.java.name))
        return build(FunnyLoginActivity::class.java, godot.lastStarted)
    }

    /** A mainland player signs in with phone and SMS code on the login screen; returns the user id. */
    fun signInWithSmsCode(phone: String): String {
        val screen = openLogin("login")
        screen.findViewById<View>(com.belletec.sdk.login.R.id.cb_agreement).performClick()
        screen.findViewById<EditText>(com.belletec.sdk.login.R.id.et_phone_field).setText(phone)
        screen.findViewById<View>(com.belletec.sdk.login.R.id.btn_send_code).performClick()
        idle()
        screen.findViewById<EditText>(com.belletec.sdk.login.R.id.et_code_field).setText(backend.lastCode(phone))
        screen.findViewById<View>(com.belletec.sdk.login.R.id.btn_login).performClick()
        assertTrue(answer("login").getBoolean("success"))
        closeFinished()
        return backend.accountNamed(phone).userId
    }

    /** Signs in on the overseas login screen with email and password; returns the user id. */
    fun signInWithEmail(): String {
        val userId = backend.addAccount("player@example.com", "Secret123").userId
        val screen = openLogin("login")
        screen.findViewById<View>(com.belletec.sdk.login.R.id.btn_oversea_account_login).performClick()
        screen.findViewById<EditText>(com.belletec.sdk.login.R.id.et_oversea_pwd_email).setText("player@example.com")
        screen.findViewById<EditText>(com.belletec.sdk.login.R.id.et_oversea_pwd_password).setText("Secret123")
        screen.findViewById<View>(com.belletec.sdk.login.R.id.btn_oversea_pwd_login).performClick()
        assertEquals(userId, answer("login").getJSONObject("payload").getString("user_id"))
        closeFinished()
        return userId
    }

    /** Presses the login screen's icon of a login channel among its other methods. */
    fun pressLoginOption(screen: FunnyLoginActivity, category: AuthCategory) {
        val options = screen.findViewById<ViewGroup>(com.belletec.sdk.login.R.id.ll_login_other_method_area)
        (0 until options.childCount).map { options.getChildAt(it) }.filterIsInstance<LoginOptionView>()
            .first { it.category == category.key }.performClick()
        idle()
    }

    /** The text of the SDK's latest toast. */
    fun toast() = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(android.R.id.message)?.text.toString()

    /** The SDK's login state lives for the process: each test leaves it signed out with no screen open. */
    fun stop() {
        screens.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
        invoke("""{"method":"Account.Logout"}""")
        idle()
        godot.destroy()
        backend.stop()
    }

    // WeChat: the WeChat app's stand-in on the device.

    /** Installs the WeChat app; WeChat's server (its codes) is the backend stand-in unless another is given. */
    fun installWeChat(server: (String) -> String = backend::issueWeChatCode): WeChatAppStandIn =
        WeChatAppStandIn.install({ server(it) }, { output.add(it) }).also { godot.wechat = it }

    /**
     * As the system: hands what was started for WeChat to the app, and creates the game's
     * WXEntryActivity for each answer (one that finishes in onCreate is destroyed, not resumed).
     */
    fun weChatAnswers(): List<WXEntryActivity> {
        val entries = ArrayList<WXEntryActivity>()
        while (true) {
            val intent = shadowOf(godot.activity).nextStartedActivity ?: break
            if (godot.wechat!!.handle(intent)) continue
            assertTrue(intent.toString(), intent.component!!.className.endsWith(".wxapi.WXEntryActivity"))
            val entry = Robolectric.buildActivity(WXEntryActivity::class.java, intent).create()
            if (entry.get().isFinishing) entry.destroy() else screens.add(entry.start().resume())
            entries.add(entry.get())
        }
        idle()
        return entries
    }
}
