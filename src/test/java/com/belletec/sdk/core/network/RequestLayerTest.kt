package com.belletec.sdk.core.network

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import backend.BackendStandIn
import com.belletec.sdk.core.base.BaseServiceError
import com.belletec.sdk.core.config.InternalConfiguration
import com.belletec.sdk.core.interfaces.IHttpListener
import com.belletec.sdk.core.login.GuestSettingManager
import com.belletec.sdk.core.manager.AppConfigManager
import com.belletec.sdk.core.manager.GlobalManager
import com.belletec.sdk.core.manager.login.AccountManager
import com.belletec.sdk.core.model.login.InnerToken
import com.belletec.sdk.core.network.request.GetAppServerConfigRequest
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The request layer against the backend stand-in on 127.0.0.1: RequestBuilder's signed requests,
 * RequestHttpManager and HttpManager over OkHttp, the interceptors, and the server config.
 */
// The token refresh waits 5 s after the last one; the test that needs two runs last.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner::class)
class RequestLayerTest {
    /**
     * Each test gets a new server, which tearDown stops, so the status logs start empty in every
     * test.
     */
    private lateinit var standIn: BackendStandIn
    private lateinit var app: BackendStandIn.App

    @Before
    fun setUp() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // The device is on Wi-Fi with internet access.
        val cm = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        // The capabilities are attached to the active network, so any connectivity check sees
        // Wi-Fi with internet access rather than no network.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
        GlobalManager.preInit(activity)
        GlobalManager.updateActivity(activity)
        GlobalManager.setMainLand(true)
        GlobalManager.setAppId("app-${System.nanoTime()}")
        standIn = BackendStandIn.start(0)
        app = standIn.registerApp(GlobalManager.getAppId(), activity.packageName)
        // This must come after start(), since the URL is only known once the server runs.
        InternalConfiguration.setServiceApiBaseUrl(standIn.baseUrl())
    }

    @After
    fun tearDown() {
        standIn.stop()
    }

    /**
     * Callbacks wait on the main looper, so each pass runs its pending work, then checks a 15 s
     * deadline. It sleeps 5 ms so the HTTP threads can progress between passes. If the deadline
     * passes, fail() ends the test.
     */
    private fun awaitMain(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            shadowOf(Looper.getMainLooper()).idle()
            if (System.currentTimeMillis() > end) fail("no answer in time")
            Thread.sleep(5)
        }
    }

    private class Outcome : IHttpListener {
        @Volatile var body: String? = null
        @Volatile var error: BaseServiceError? = null
        val done get() = body != null || error != null

        override fun onSuccess(code: Int, response: String, headers: HashMap<String, Any>) {
            body = response
        }

        override fun onFailure(serviceError: BaseServiceError, headers: HashMap<String, Any>) {
            error = serviceError
        }
    }

    @Test
    fun serverConfigIsFetchedAndParsedIntoAppConfigManager() {
        app.authCategories.addAll(listOf(1, 3, 16))
        app.payCategories.addAll(listOf(2, 3, 4))
        var result: Boolean? = null
        InternalConfiguration.startWithFetchConfig { success, _, _ -> result = success }
        awaitMain { result != null }

        assertEquals(true, result)
        // The server leaves out Apple for android; mainland drops Google Play from the pay items.
        assertEquals(listOf(3, 16), AppConfigManager.getAuthItemList().map { it.category })
        assertEquals(listOf(3, 4), AppConfigManager.getPayItemList().map { it.category })
        // Filtering works on a copy, so the stored config still gives the same items.
        assertEquals(listOf(3, 4), AppConfigManager.getPayItemList().map { it.category })
        assertTrue(GuestSettingManager.autoGuestEnabled)
    }

    @Test
    fun serverErrorComesBackAsTheErrorModelWithItsTraceId() {
        GlobalManager.setAppId("unknown-app")
        val outcome = Outcome()
        RequestHttpManager.request(GetAppServerConfigRequest(), outcome)
        awaitMain { outcome.done }

        // The server's own code from the body, not the HTTP status 404.
        assertEquals(40401, outcome.error!!.code)
        assertEquals("unknown app", outcome.error!!.message)
        // A non-empty traceId shows it was taken from the failed response into BaseServiceError.
        assertTrue(outcome.error!!.traceId.isNotEmpty())
    }

    @Test
    fun signedPayRequestIsRetriedAfterAServerError() {
        // This flag comes back as "simulate_enable" in the body checked below.
        app.simulatePay = true
        standIn.failNext("v1/pay/config", 1, 503)
        val request = object : RequestBuilder() {
            override fun path() = "/pay/config"
            override fun method() = "post"
            override fun isUseAppID() = true
        }
        val outcome = Outcome()
        RequestHttpManager.request(request, outcome)
        awaitMain { outcome.done }

        assertEquals(null, outcome.error)
        assertTrue(JSONObject(outcome.body!!).getBoolean("simulate_enable"))
        // One 503 followed by one 200 means exactly one retry, with the success reaching the
        // listener.
        assertEquals(listOf(503, 200), standIn.statuses("POST", "v1/pay/config"))
    }

    @Test
    fun expiredTokenIsRefreshedOnceAndTheRequestReplayed() {
        val session = standIn.signIn("user-1", 5)
        AccountManager.updateLoginInnerToken(InnerToken(session.accessToken, session.refreshToken, 7200))
        val oldToken = session.accessToken
        // The token is expired on the server only, so the SDK still sends it and gets a 401 on its
        // next call.
        standIn.expireAccessToken(session)

        var ok: Boolean? = null
        var answer = ""
        AccountManager.refreshUserProfile { isOk, _, response -> ok = isOk; answer = response }
        awaitMain { ok != null }

        // The response text is the assertion message, so a failure shows what the server said.
        assertEquals("$answer", true, ok)
        assertEquals("user-1", AccountManager.getUserId())
        // The first profile call got 401 and its replay got 200, with exactly one refresh call
        // between them.
        assertEquals(listOf(401, 200), standIn.statuses("GET", "v1/native/profile"))
        assertEquals(listOf(200), standIn.statuses("POST", "v1/account/refresh_token"))
        // After the refresh, the session holds the newly issued token, and the SDK must have
        // stored that same one.
        assertEquals(session.accessToken, AccountManager.getToken())
        assertTrue(oldToken != AccountManager.getToken())
    }

    @Test
    fun aJsonBodyIsSignedAsItIsSent() {
        val session = standIn.signIn("user-2", 5)
        val request = object : RequestBuilder() {
            override fun path() = "/account/refresh_token"
            override fun method() = "post"
        }
        val outcome = Outcome()
        val body = """{"client_id":"${GlobalManager.getAppId()}","grant_type":"refresh_token","refresh_token":"${session.refreshToken}"}"""
        RequestHttpManager.request(request, body, outcome)
        awaitMain { outcome.done }

        assertEquals(null, outcome.error)
        assertEquals(session.accessToken, JSONObject(outcome.body!!).getString("access_token"))
    }

    @Test
    fun theNextLoginRefreshesAgainAfterARefusedRefresh() {
        // Signed out elsewhere: the refresh token is refused as well, and the request fails.
        Thread.sleep(5_100)
        val first = standIn.signIn("user-1", 5)
        AccountManager.updateLoginInnerToken(InnerToken(first.accessToken, first.refreshToken, 7200))
        // Ending the user's sessions on the server invalidates the refresh token as well as the
        // access token.
        standIn.endSessions("user-1")
        var ok: Boolean? = null
        AccountManager.refreshUserProfile { isOk, _, _ -> ok = isOk }
        awaitMain { ok != null }
        assertEquals(false, ok)

        // Signed in again: once the refresh's 5 s have passed, the new login's expired token is refreshed.
        Thread.sleep(5_100)
        val second = standIn.signIn("user-1", 5)
        AccountManager.updateLoginInnerToken(InnerToken(second.accessToken, second.refreshToken, 7200))
        standIn.expireAccessToken(second)
        ok = null
        AccountManager.refreshUserProfile { isOk, _, _ -> ok = isOk }
        awaitMain { ok != null }
        assertEquals(true, ok)
        // The refused first refresh (401) did not block the later one (200), which was sent and
        // accepted.
        assertEquals(listOf(401, 200), standIn.statuses("POST", "v1/account/refresh_token"))
    }
}
