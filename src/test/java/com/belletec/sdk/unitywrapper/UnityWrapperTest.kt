package com.belletec.sdk.unitywrapper

import android.content.Context
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import backend.BackendStandIn
import com.belletec.example.UnityStandIn
import com.belletec.sdk.base.ntp.NTPClient
import com.belletec.sdk.core.config.InternalConfiguration
import com.belletec.sdk.core.ui.CommonWebViewActivity
import com.belletec.sdk.main.FunnyJavaScriptKit
import com.belletec.sdk.main.ui.FeedBackDialog
import com.belletec.sdk.main.ui.UserCenterDialog
import com.tencent.mm.WeChatAppStandIn
import com.tencent.mm.opensdk.modelbase.BaseResp
import ingest.IngestServer
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowToast
import java.util.Collections

/**
 * The Unity wrappers as Unity's C# calls them: through the start example's Unity host
 * (UnityStandIn: the player activity, the calls by class and member name, a recording proxy for
 * each listener and callback), with the backend, ingest and WeChat app stand-ins beside it. Each
 * test starts as a game does (message bridge, notification listener, Initialize). Its own sandbox
 * keeps the SDK's once-a-process start-up apart from the other tests.
 */
@RunWith(RobolectricTestRunner::class)
@Config(instrumentedPackages = ["com.belletec.sdk.unitywrapper"])
class UnityWrapperTest {
    private val output: MutableList<String> = Collections.synchronizedList(ArrayList())
    private lateinit var backend: BackendStandIn
    private lateinit var ingest: IngestServer
    private lateinit var wechat: WeChatAppStandIn
    private lateinit var unity: UnityStandIn

    @Before
    fun start() {
        val application = RuntimeEnvironment.getApplication()
        backend = BackendStandIn.start(0)
        val meta = application.packageManager.getApplicationInfo(application.packageName, PackageManager.GET_META_DATA).metaData
        backend.registerApp(meta.getString("com.belletec.funnysdk.FunnyAppId"), application.packageName)
        InternalConfiguration.setServiceApiBaseUrl(backend.baseUrl())
        NTPClient.setServers("127.0.0.1")
        val connectivity = application.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)
        // The analytics component's endpoint (manifest meta-data) is the ingest stand-in.
        ingest = IngestServer("demo-key-id", "demo-key-secret").apply { start(0) }
        meta.putString("com.belletec.funnysdk.DBEndPoint", ingest.endpoint)
        wechat = WeChatAppStandIn.install(backend::issueWeChatCode) { output.add(it) }
        wechat.signIn("wx-player")
        unity = UnityStandIn { output.add(it) }
        unity.wechat = wechat
        call("BridgeCoreManager setupMessageBridge")
        call("FunnySdkWrapper4Unity SetupNotification")
        call("""FunnySdkWrapper4unity Initialize 100870 {"IsMainland":true,"AppId":"100870"}""")
    }

    @After
    fun stop() {
        unity.destroy()
        ingest.stop()
        backend.stop()
    }

    /** One call as C# makes it; returns what the call returned. */
    private fun call(line: String): Any? {
        output.clear()
        return unity.call("unity $line")
    }

    /** What the listener and callback proxies received since the last call began. */
    private fun callbacks(): List<String> = synchronized(output) { output.filter { it.startsWith("unity-callback ") }.map { it.substringAfter(' ') } }

    @Test
    fun setUpThenStorageAndDevice() {
        // Initialize (in start): the listener heard the device info and the end of the start.
        call("""FunnySdkWrapper4unity Initialize 100870 {"IsMainland":true,"AppId":"100870"}""")
        assertEquals("FunnySdkUnityListener.Post SDK.Initialize", callbacks().last())
        assertTrue(callbacks()[0], callbacks()[0].startsWith("FunnySdkUnityListener.Post SDK.DeviceInfo.Update {\"UniqueIdentifier\""))
        call("FunnySdkWrapper4Unity StorageSet level 3")
        assertEquals(true, call("FunnySdkWrapper4Unity StorageHasKey level"))
        assertEquals("3", call("FunnySdkWrapper4Unity StorageGet level"))
        call("FunnySdkWrapper4unity SaveLocalData coins 120")
        assertEquals("120", call("FunnySdkWrapper4unity GetLocalData coins"))
        val native = JSONObject(call("FunnySdkWrapper4unity LoadNativeInfo") as String)
        assertEquals("100870 true com.belletec.superbadminton", "${native.getString("appid")} ${native.getBoolean("mainland")} ${native.getString("packname")}")
        val device = JSONObject(call("FunnySdkWrapper4Unity DeviceInfos") as String)
        assertEquals("Super Badminton", device.getString("appName"))
        assertEquals(call("FunnySdkWrapper4Unity DeivceUniqueIdentifier"), call("FunnySdkPayWrapper4Unity GetDeviceId"))
        call("FunnySdkWrapper4unity SetLanguage en")
        assertEquals("en", call("FunnySdkWrapper4Unity CurrentLanguage"))
        call("FunnySdkWrapper4unity ShowToast Welcome back")
        assertTrue(output.toString(), output.contains("toast: Welcome back"))
        call("FunnySdkWrapper4unity ShowDatePicker 2000-01-01")
        assertTrue(output.toString(), output.any { it.startsWith("screen opened: ") })
    }

    @Test
    fun signInAsGuestAndWithWeChat() {
        call("FunnySdkWrapper4unity Authorize 5")
        assertTrue(callbacks().toString(), JSONObject(callbacks().single().substringAfter("InvokeSuccessHandler ")).getString("guest_id").isNotEmpty())
        // WeChat (7): the WeChat app's stand-in authorizes the game; its code comes back to Unity.
        call("FunnySdkWrapper4unity Authorize 7")
        val code = JSONObject(callbacks().single().substringAfter("FunnySdkUnityCallBack.InvokeSuccessHandler ")).getString("code")
        assertTrue(output.toString(), output.any { it.startsWith("[wechat]") && it.endsWith("code $code") })
        // The one-tap pre-login: the device has no SIM card, as the Aliyun stand-in says.
        call("""PhoneAuth4Unity AccelerateLoginPage {"termsUrl":"https://example.com/terms"}""")
        assertEquals("600007", JSONObject(callbacks().single().substringAfter("InvokeSuccessHandler ")).getString("code"))
    }

    @Test
    fun analyticsReachTheIngestStandIn() {
        call("FunnyBootstrap registerComponent true")
        call("FunnyBridge initialize demo-key-id demo-key-secret ${ingest.endpoint} 0")
        assertEquals(listOf("SDKInitCallback.onFinish true init sdk success"), callbacks())
        call("""FunnySdkWrapper4unity EnableAnalysis {"accessKeyId":"demo-key-id","accessKeySecret":"demo-key-secret","endPoint":"${ingest.endpoint}","app_id":"100870","sdk_version":"2.6.5"}""")
        call("""FunnySdkWrapper4unity ReportAnalysisEvent level_up {"level":3}""")
        call("""FunnySdkWrapper4unity TrackData {"shop":"main"} shop_open""")
        call("""FunnyBootstrap reportEvent game_start {"from":"bootstrap"}""")
        val events = HashMap<String, JSONObject>()
        for (i in 0 until 50) {
            ingest.messages.map { it.getJSONObject("data") }.forEach { events[it.optString("#event")] = it }
            if (events.keys.containsAll(listOf("level_up", "shop_open", "game_start"))) break
            Thread.sleep(100)
        }
        assertEquals(3, events["level_up"]!!.getInt("level"))
        assertEquals("main 100870", "${events["shop_open"]!!.getString("shop")} ${events["shop_open"]!!.getString("app_id")}")
        assertEquals("bootstrap", events["game_start"]!!.getString("from"))
    }

    @Test
    fun webScreens() {
        call("FunnySdkWrapper4unity OpenFeedback player-1")
        assertTrue(ShadowDialog.getLatestDialog() is FeedBackDialog)
        call("FunnySdkWrapper4unity OpenConsumerService https://example.com/service")
        assertEquals(CommonWebViewActivity::class.java.name, unity.lastStarted.component!!.className)
        assertEquals("https://example.com/service", unity.lastStarted.dataString)
        // The announcement board is the game's own, handed in from C# as a proxy; OpenAnnouncement reaches it.
        call("com.belletec.sdk.core.manager.BillBoardDelegateManager register")
        call("""FunnySdkWrapper4unity OpenAnnouncement {"id":"a-1"}""")
        assertTrue(callbacks().toString(), callbacks().single().run { startsWith("IBillBoard.openBillBoard ") && endsWith(""" {"id":"a-1"}""") })
        // The user center: its page's calls reach Unity through the IUnityUserCenter proxy.
        unity.answers["IUnityUserCenter.GetUrl"] = "https://example.com/user-center?isMainland=true"
        call("FunnySdkWrapper4unity OpenUserCenter")
        assertEquals(listOf("IUnityUserCenter.GetUrl", "FunnySdkUnityListener.Post kUserCenterOpenMessage", "IUnityUserCenter.GetWebConfig"), callbacks())
        val dialog = ShadowDialog.getLatestDialog() as UserCenterDialog
        val page = dialog.findViewById<WebView>(com.belletec.sdk.main.R.id.funny_sdk_main_wb_user_center)
        assertEquals("https://example.com/user-center?isMainland=true&language=en", shadowOf(page).lastLoadedUrl)
        output.clear()
        shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "funnyapp://switch/account?id=u-1")
        (shadowOf(page).getJavascriptInterface("FunnyJavaScriptKit") as FunnyJavaScriptKit).bind("""{"type":"wechat","callback":"onBind"}""")
        unity.idle()
        assertEquals(listOf("IUnityUserCenter.SwitchAccount UserCenterSwitchAccountKey u-1", "IUnityUserCenter.BindProviderAccount UserCenterBindAuthKey wechat"), callbacks())
        // The WeChat mini game opens in WeChat and comes back.
        assertEquals(true, call("""FunnySdkWrapper4unity OpenWeChatMiniGame {"miniGameOriginId":"gh_1234","path":"pages/index"}"""))
        assertTrue(output.toString(), output.contains("[wechat] mini program gh_1234 opened at pages/index (type 0) for wx00000000000000"))
    }

    @Test
    fun httpRequestThroughTheBackendStandIn() {
        assertEquals(true, call("HttpManager4Unity HasNetwork"))
        call("""HttpManager4Unity SetGlobalHeaders {"X-Game":"demo"}""")
        val answer = sendRequest("${backend.baseUrl()}v1/app/new_agreement?app_id=100870")
        assertEquals(200, answer.getInt("statusCode"))
        assertTrue(answer.getString("body"), JSONObject(answer.getString("body")).has("version"))
    }

    @Test
    fun complianceNoticeAndCountdown() {
        call("FunnySdkComplianceWrapper4Unity ShowComplianceDialog 健康提示 今天已玩一小时，请注意休息。 知道了 rest-1")
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals("健康提示 知道了", "${dialog.findViewById<TextView>(com.belletec.sdk.compliance.R.id.tv_title).text} ${dialog.findViewById<TextView>(com.belletec.sdk.compliance.R.id.tv_action).text}")
        output.clear()
        dialog.findViewById<View>(com.belletec.sdk.compliance.R.id.tv_action).performClick()
        unity.idle()
        assertEquals(listOf("FunnySdkUnityListener.Post SDK.Compliance.OnOk rest-1"), callbacks())
        assertTrue(!dialog.isShowing)
        // A 3 s countdown warns at once (under the 5 min mark), then says time is up.
        call("FunnySdkComplianceWrapper4Unity UpdateCountdown4Compliance 3")
        unity.idle()
        unity.idle()
        assertEquals(listOf("FunnySdkUnityListener.Post SDK.Compliance.TimeLeft 3", "FunnySdkUnityListener.Post SDK.Compliance.TimeUp"), callbacks())
        assertEquals(0, call("FunnySdkComplianceWrapper4Unity GetCountdown4Compliance"))
        // TapTap's anti-addiction without TapTap's SDK: its fixed answers.
        assertEquals(9999, call("TapTapAddiction4Unity GetRemainingTime"))
        assertEquals(-1, call("TapTapAddiction4Unity GetAgeRange"))
    }

    @Test
    fun paymentWithAlipay() {
        call("FunnySdkPayWrapper4Unity RegisterEventMessage")
        call("FunnySdkPayWrapper4Unity InitSdk")
        assertEquals("mainland", call("FunnySdkPayWrapper4Unity GetEnvironmentName"))
        assertEquals(true, call("FunnySdkPayWrapper4Unity HasPayment 3"))
        // The Alipay SDK's stand-in: its player does not pay, Alipay answers 6001.
        call("""FunnySdkPayWrapper4Unity ExecutePayment 3 {"order_id":"order-1","prepare_id":"out_trade_no=order-1&total_amount=6.00&subject=gems"}""")
        val failure = callbacks().single()
        assertTrue(failure, failure.startsWith("FunnySdkUnityCallBack.InvokeFailureHandler -2003 ") && failure.contains("\"6001\""))
        call("""FunnySdkPayWrapper4Unity FetchProductList ["gems_60"]""")
        assertEquals(listOf("FunnySdkUnityCallBack.InvokeFailureHandler -1 product is null or empty"), callbacks())
    }

    @Test
    fun branches() {
        // An unknown provider answers -1 at once.
        call("FunnySdkWrapper4unity Authorize 99")
        assertEquals(listOf("FunnySdkUnityCallBack.InvokeFailureHandler -1 could not find platform"), callbacks())
        // The player cancels on WeChat's page.
        wechat.answer(BaseResp.ErrCode.ERR_USER_CANCEL)
        call("FunnySdkWrapper4unity Authorize 7")
        assertEquals(listOf("FunnySdkUnityCallBack.InvokeFailureHandler -1001 用户取消授权"), callbacks())
        // Storage of a key never set.
        assertEquals(false, call("FunnySdkWrapper4Unity StorageHasKey never-set"))
        assertEquals(null, call("FunnySdkWrapper4Unity StorageGet never-set"))
        // EnableAnalysis without its keys stops before the app id it carries is taken.
        call("""FunnySdkWrapper4unity EnableAnalysis {"app_id":"999"}""")
        assertEquals("100870", JSONObject(call("FunnySdkWrapper4unity LoadNativeInfo") as String).getString("appid"))
        // The backend stand-in refuses an unknown app: the answer carries its status and error.
        val answer = sendRequest("${backend.baseUrl()}v1/app/new_agreement?app_id=1")
        assertEquals("404 40401", "${answer.getInt("statusCode")} ${JSONObject(answer.getString("body")).getInt("code")}")
        // A payment without its Alipay order is refused before Alipay is asked.
        call("""FunnySdkPayWrapper4Unity ExecutePayment 3 {"order_id":"order-2"}""")
        assertEquals(listOf("FunnySdkUnityCallBack.InvokeFailureHandler -1 prepayId is null or empty"), callbacks())
    }

    /** HttpManager4Unity.SendRequest GET; the answer (ResponseModel) that reached the callback proxy. */
    private fun sendRequest(url: String): JSONObject {
        call("""HttpManager4Unity SendRequest {"url":"$url","method":"GET","timeout":10,"headers":{},"parameters":{}}""")
        for (i in 0 until 50) {
            callbacks().firstOrNull()?.let { return JSONObject(it.substringAfter("FunnySdkUnityCallBack.InvokeSuccessHandler ")) }
            Thread.sleep(100)
        }
        throw AssertionError("no answer: $output")
    }

    @Test
    fun showToastFromUnitysEngineThread() {
        // Unity calls from its own engine thread, which has no Looper.
        var thrown: Throwable? = null
        val engine = Thread {
            try {
                FunnySdkWrapper4unity().ShowToast("Saved")
            } catch (e: Throwable) {
                thrown = e
            }
        }
        engine.start()
        engine.join()
        unity.idle()
        assertNull(thrown)
        assertEquals("Saved", ShadowToast.getTextOfLatestToast())
    }
}
