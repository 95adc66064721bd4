package com.belletec.sdk.pay

import android.view.View
import android.widget.TextView
import androidx.test.platform.app.InstrumentationRegistry
import backend.BackendStandIn
import com.alipay.sdk.app.PayTask
import com.belletec.example.ShadowGodotLib
import com.belletec.example.ShadowGodotPlugin
import com.belletec.sdk.bridge.godot.GodotSdkHost
import com.belletec.sdk.compliance.dialog.ComplianceAlertDialog
import com.belletec.sdk.core.config.InternalConfiguration
import com.belletec.sdk.core.ui.dialog.FunnyPayMutiSelectDialog
import com.belletec.sdk.pay.wechat.wxapi.WXPayEntryActivity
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import com.belletec.sdk.compliance.R as ComplianceR
import com.belletec.sdk.core.R as CoreR

/**
 * The pay module as Global.Initialize starts it (the Alipay and WeChat Pay tasks register with
 * PayCoreManager): a mainland player signs in, then Payment.* from the Godot plugin buys through
 * the server config's pay channels, the backend stand-in's orders and the Alipay SDK stand-in or
 * the WeChat app's (each answers unpaid unless the test makes it pay), and the purchase events come back through
 * poll(). Its own sandbox keeps the SDK's once-a-process start-up apart.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowGodotLib::class, ShadowGodotPlugin::class], instrumentedPackages = ["com.belletec.sdk.pay"])
class PaymentModuleTest {
    private lateinit var host: GodotSdkHost
    private var eventsTaken = 0

    @After
    fun stop() {
        pays(false)
        host.stop()
    }

    /** The server offers these pay channels; the SDK reads them with its config (fetched again here, as its timer does). */
    private fun offer(vararg categories: Int) {
        categories.forEach { host.app.payCategories.add(it) }
        InternalConfiguration.initWithFetchServerConfig()
        host.idle()
    }

    /** Only test code makes the Alipay stand-in's player pay. */
    private fun pays(paid: Boolean) = PayTask::class.java.getDeclaredField("paid").run {
        isAccessible = true
        setBoolean(null, paid)
    }

    private fun purchase(productId: String = "gems_60", cents: Int = 600) {
        val product = if (productId.isEmpty()) "{}" else """{"product_id":"$productId","title":"60 gems","price":"¥6.00","price_in_cents":$cents}"""
        assertEquals("{}", host.invoke("""{"method":"Payment.Purchase","parameters":{"product_info":$product,"player_model":{"player_id":"r1","player_nickname":"Ann","server":"1"}}}""")[0])
        host.idle()
    }

    /** The types of this purchase's payment.purchase events up to its end, and the last event. */
    private fun purchaseEnd(): Pair<List<String>, JSONObject> {
        repeat(50) {
            val events = host.events("payment.purchase").drop(eventsTaken).map { JSONObject(it) }
            val last = events.lastOrNull()
            if (last != null && last.getString("type") in listOf("PurchaseCompleted", "PurchaseFailed")) {
                eventsTaken += events.size
                return events.map { it.getString("type") } to last
            }
            host.idle()
        }
        throw AssertionError("the purchase did not end")
    }

    private fun JSONObject.error() = getJSONObject("error").let { "${it.getInt("code")} ${it.getString("message")}" }

    /** The chooser that a purchase with both channels opens. */
    private fun chooser() = ShadowDialog.getLatestDialog().also { assertTrue(it is FunnyPayMutiSelectDialog && it.isShowing) }

    /**
     * A purchase through the WeChat app, as the system runs it: what was started for WeChat goes to
     * the app, and its answer creates the game's WXPayEntryActivity (the Godot stand-in hands WeChat
     * what a call started and keeps the last intent, so an answer may already be there); returns
     * the number of answers.
     */
    private fun purchaseInWeChat(): Int {
        host.godot.lastStarted = null
        purchase()
        val started = listOfNotNull(host.godot.lastStarted).toMutableList()
        while (true) {
            val intent = shadowOf(host.godot.activity).nextStartedActivity ?: break
            if (!host.godot.wechat!!.handle(intent)) started.add(intent)
        }
        val answers = started.filter { it.component!!.className.endsWith(".wxapi.WXPayEntryActivity") }
        answers.forEach { answer -> Robolectric.buildActivity(WXPayEntryActivity::class.java, answer).create().also { assertTrue(it.get().isFinishing) }.destroy() }
        return answers.size
    }

    private fun View.press(id: Int) {
        findViewById<View>(id).performClick()
        host.idle()
    }

    @Test
    fun alipayAloneIsUnpaidUntilThePlayerPaysThenTheOrderIsVerified() {
        host = GodotSdkHost("mainland")
        offer(BackendStandIn.PAY_ALIPAY)
        val userId = host.signInWithSmsCode("13800138010")
        // The stand-in's player does not pay: the order is made, Alipay answers "cancelled".
        purchase()
        val (unpaid, cancelled) = purchaseEnd()
        assertEquals(listOf("PurchaseStarted", "OrderCreated", "OrderPaying", "PurchaseFailed"), unpaid)
        assertEquals(-2001, cancelled.getJSONObject("error").getInt("code"))
        val first = host.backend.order("order-1")
        assertEquals("$userId gems_60 600 ${BackendStandIn.PAY_ALIPAY} false", "${first.userId} ${first.productId} ${first.money} ${first.category} ${first.paid}")
        // The player pays: Alipay tells the server, which then confirms the SDK's order check.
        pays(true)
        purchase()
        val (paid, completed) = purchaseEnd()
        assertEquals(listOf("PurchaseStarted", "OrderCreated", "OrderPaying", "PurchaseCompleted"), paid)
        assertEquals("order-2 1", "${completed.getString("order_id")} ${completed.getInt("purchase_state")}")
        assertTrue(host.backend.order("order-2").paid)
        assertEquals(listOf(200), host.backend.statuses("POST", "v1/pay/verify_order"))
    }

    @Test
    fun weChatPayIsCancelledUntilThePlayerPaysThenTheOrderIsVerified() {
        host = GodotSdkHost("mainland")
        offer(BackendStandIn.PAY_WECHAT)
        host.signInWithSmsCode("13800138014")
        val wechat = host.installWeChat()
        // The WeChat app's player does not pay: its PayResp says cancelled.
        assertEquals(1, purchaseInWeChat())
        val (unpaid, cancelled) = purchaseEnd()
        assertEquals(listOf("PurchaseStarted", "OrderCreated", "OrderPaying", "PurchaseFailed"), unpaid)
        assertEquals(-2001, cancelled.getJSONObject("error").getInt("code"))
        assertEquals("${BackendStandIn.PAY_WECHAT} false", host.backend.order("order-1").let { "${it.category} ${it.paid}" })
        // The player pays: WeChat Pay's server tells the backend before the app answers, and the order check confirms it.
        wechat.pays(host.backend::weChatPayNotice)
        assertEquals(1, purchaseInWeChat())
        val (paid, completed) = purchaseEnd()
        assertEquals(listOf("PurchaseStarted", "OrderCreated", "OrderPaying", "PurchaseCompleted"), paid)
        assertEquals("order-2 1", "${completed.getString("order_id")} ${completed.getInt("purchase_state")}")
        assertEquals(listOf(200), host.backend.statuses("POST", "v1/pay/verify_order"))
    }

    @Test
    fun backToTheGameWithNoAnswerFromWeChatIsSettledByTheOrderCheck() {
        host = GodotSdkHost("mainland")
        offer(BackendStandIn.PAY_WECHAT)
        host.signInWithSmsCode("13800138015")
        // The player pays, then goes back to the game by the system: WeChat sends no answer.
        host.installWeChat().apply { pays(host.backend::weChatPayNotice); returnsThroughWeChat(false) }
        assertEquals(0, purchaseInWeChat())
        InstrumentationRegistry.getInstrumentation().run {
            callActivityOnPause(host.godot.activity)
            callActivityOnResume(host.godot.activity)
        }
        // The order check answers before its 3 s run out (each poll() of the Godot stand-in runs the main thread 10 s ahead).
        host.idle()
        val (types, completed) = purchaseEnd()
        assertEquals(completed.toString(), listOf("PurchaseStarted", "OrderCreated", "OrderPaying", "PurchaseCompleted"), types)
        assertEquals("order-1", completed.getString("order_id"))
        assertEquals(listOf(200), host.backend.statuses("POST", "v1/pay/verify_order"))
    }

    @Test
    fun bothChannelsOpenTheChooserWhichCancelsPaysByAlipayOrFindsNoWeChat() {
        host = GodotSdkHost("mainland")
        offer(BackendStandIn.PAY_ALIPAY, BackendStandIn.PAY_WECHAT)
        host.signInWithSmsCode("13800138011")
        // Closing the chooser cancels before any order is made.
        purchase()
        chooser().window!!.decorView.press(CoreR.id.pay_select_iv_close)
        assertEquals(listOf("PurchaseStarted", "PurchaseFailed"), purchaseEnd().first)
        assertEquals(0, host.backend.count("POST", "v1/pay/create_order"))
        // Alipay chosen, and paid.
        pays(true)
        purchase()
        chooser().window!!.decorView.apply { press(CoreR.id.pay_select_ali_menu) }.press(CoreR.id.pay_select_btn_confirm)
        assertEquals("PurchaseCompleted", purchaseEnd().second.getString("type"))
        // WeChat chosen: the order is made, but WeChat is not installed here.
        purchase()
        chooser().window!!.decorView.apply { press(CoreR.id.pay_select_wechat_menu) }.press(CoreR.id.pay_select_btn_confirm)
        val (types, failed) = purchaseEnd()
        assertEquals(listOf("PurchaseStarted", "OrderCreated", "OrderPaying", "PurchaseFailed"), types)
        assertEquals("-1 wechat is not installed", failed.error())
        assertEquals(BackendStandIn.PAY_WECHAT, host.backend.order("order-2").category)
    }

    @Test
    fun productsMissingOrdersAndRefundAsTheHandlerAnswersThem() {
        host = GodotSdkHost("mainland")
        offer(BackendStandIn.PAY_ALIPAY)
        host.signInWithSmsCode("13800138012")
        // Alipay and WeChat Pay have no product catalogue: only a Google Play channel would answer.
        host.invoke("""{"method":"Payment.QueryProducts","parameters":{"product_ids":["gems_60"]},"request_id":"q1"}""")
        assertEquals("true []", host.answer("q1").let { "${it.getBoolean("success")} ${it.get("payload")}" })
        // An unpaid order is kept by the SDK; the missing-order check asks the Google Play channel only.
        purchase()
        purchaseEnd()
        host.invoke("""{"method":"Payment.CheckMissingOrders","parameters":{},"request_id":"m1"}""")
        assertEquals("true []", host.answer("m1").let { "${it.getBoolean("success")} ${it.get("payload")}" })
        // Refunds are not offered on this platform.
        host.invoke("""{"method":"Payment.Refund","parameters":{"transaction_id":"t-1"}}""")
        val refund = JSONObject(host.events("payment.refund").single())
        assertEquals("RefundFailed t-1 -2002", "${refund.getString("type")} ${refund.getString("transaction_id")} ${refund.getJSONObject("error").getInt("code")}")
    }

    @Test
    fun aMinorsPaymentAboveTheLimitMeetsTheHealthAlertAndFails() {
        host = GodotSdkHost("mainland")
        offer(BackendStandIn.PAY_ALIPAY)
        host.backend.setRealName(host.signInWithSmsCode("13800138016"), "1", false, 3600)
        // Above a minor's limit per payment the server makes no order (40021): the health alert
        // shows its message, and the purchase fails once the player closes it.
        purchase(cents = 64800)
        val alert = ShadowDialog.getLatestDialog()
        assertTrue(alert is ComplianceAlertDialog && alert.isShowing)
        assertEquals("a minor may pay at most 50.00 CNY at a time", alert.findViewById<TextView>(ComplianceR.id.tv_content).text.toString())
        alert.findViewById<View>(ComplianceR.id.tv_action).performClick()
        val (types, failed) = purchaseEnd()
        assertEquals(listOf("PurchaseStarted", "PurchaseFailed"), types)
        assertEquals("${BackendStandIn.PAY_MINOR_LIMIT} 支付额度限制", failed.error())
        assertEquals(null, host.backend.order("order-1"))
    }

    @Test
    fun mistakesAndServerErrorsEndThePurchaseOnce() {
        host = GodotSdkHost("mainland")
        offer(BackendStandIn.PAY_ALIPAY)
        // Before sign-in the server makes no order for nobody.
        purchase()
        assertEquals("${BackendStandIn.UNKNOWN_ACCOUNT} no such user", purchaseEnd().second.error())
        host.signInWithSmsCode("13800138013")
        // No product id: refused before anything is sent.
        purchase("")
        assertEquals("-2007 ProductId 不能为空", purchaseEnd().second.error())
        assertEquals(1, host.backend.count("POST", "v1/pay/create_order"))
        // The server fails to make the order (its retries too).
        host.backend.failNext("v1/pay/create_order", 3, 500)
        purchase()
        assertEquals(listOf("PurchaseStarted", "PurchaseFailed"), purchaseEnd().first)
        // Paid, but the server fails the order check: the game is told it failed.
        pays(true)
        host.backend.failNext("v1/pay/verify_order", 3, 500)
        purchase()
        val (types, failed) = purchaseEnd()
        assertEquals(listOf("PurchaseStarted", "OrderCreated", "OrderPaying", "PurchaseFailed"), types)
        assertEquals(500, failed.getJSONObject("error").getInt("code"))
    }
}
