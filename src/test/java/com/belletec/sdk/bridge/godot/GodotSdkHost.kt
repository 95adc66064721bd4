package com.belletec.sdk.bridge.godot

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import backend.BackendStandIn
import com.belletec.example.GodotStandIn
import com.belletec.sdk.base.ntp.NTPClient
import com.belletec.sdk.core.enums.AuthCategory
import com.belletec.sdk.core.config.InternalConfiguration
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * The game as the start example runs it, for the module tests: the backend stand-in knowing the
 * manifest's app, the device on Wi-Fi, the game's activity with its Godot plugins, and
 * Global.Initialize already called by the game for the given target (mainland or overseas).
 */
class GodotSdkHost(target: String = "overseas", channels: List<Int> = emptyList()) {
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
        // A module test's own login channels, in the config that Global.Initialize fetches.
        app.authCategories.addAll(channels)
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
            output.clear()
            godot.call("com.belletec.account.gd.sdk poll")
            JSONArray(output.first { it.startsWith("returned ") }.substringAfter(' ')).let { for (i in 0 until it.length()) queued.add(it.getJSONObject(i)) }
            Thread.sleep(50)
        }
        throw AssertionError("no answer to $requestId")
    }

    fun stop() {
        godot.destroy()
        backend.stop()
    }
}
