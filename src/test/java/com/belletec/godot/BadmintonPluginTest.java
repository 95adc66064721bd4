package com.belletec.godot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belletec.example.GodotStandIn;
import com.belletec.example.ShadowGodotLib;
import com.belletec.example.ShadowGodotPlugin;
import com.belletec.gamebox4399.GameBoxAccount;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** BadmintonPlugin as Godot joins it in the start example, with the channels' stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGodotLib.class, ShadowGodotPlugin.class})
public class BadmintonPluginTest {
    private final List<String> output = new ArrayList<>();
    private GodotStandIn godot;

    @Before
    public void start() throws Exception {
        godot = new GodotStandIn(output::add);
    }

    @After
    public void unpay() throws Exception {
        // The flag is static and outlives this test instance, so leaving it true would make a
        // later test's payment succeed.
        setPaid(false);
    }

    /** Sends one request and returns the sdk_event payloads it brought, as "action callback code message". */
    private List<String> request(String channel, String action, String config) throws Exception {
        // Clearing first keeps lines from earlier requests out of the returned events.
        output.clear();
        godot.call("BadmintonSDK request " + channel + " " + action + " " + config);
        List<String> events = new ArrayList<>();
        for (String line : output) {
            // Other printed lines, such as "returned ..." answers, are skipped; only sdk_event
            // signals are counted.
            if (!line.startsWith("signal BadmintonSDK.sdk_event ")) continue;
            JSONObject event = new JSONObject(line.substring("signal BadmintonSDK.sdk_event ".length()));
            // For example, the init event becomes "init onMessage 0 init ok [0,"init ok"]", with
            // the arguments array printed as JSON.
            events.add(event.getString("action") + " " + event.getString("callback") + " " + event.getInt("code") + " "
                    + event.getString("message") + " " + event.getJSONArray("arguments"));
        }
        return events;
    }

    /** The billing stand-in answers unpaid; only test code turns it to paid. */
    private static void setPaid(boolean paid) throws Exception {
        // The field is static, so set(null, ...) needs no instance; setAccessible lets the
        // reflective write go through.
        Field field = GameBoxAccount.class.getDeclaredField("paid");
        field.setAccessible(true);
        field.set(null, paid);
    }

    @Test
    public void listsTheChannelsWhoseDescriptorsAndSdksAreThere() throws Exception {
        output.clear();
        godot.call("BadmintonSDK available_channels");
        // The call's answer is read from the second printed line, index 1, as the JSON list of
        // channel names.
        assertEquals("returned [\"gamebox4399\",\"tencentad\"]", output.get(1));
    }

    @Test
    public void accountInitLoginAndLogoutReportTheChannelsAnswers() throws Exception {
        // Login before init fails with code -1; the message is the exception's toString and the
        // arguments are empty.
        assertEquals("[login error -1 java.lang.IllegalStateException: 请先初始化 SDK []]",
                request("gamebox4399", "login", "{\"operation_id\":\"l0\"}").toString());
        assertEquals("[init onMessage 0 init ok [0,\"init ok\"]]",
                request("gamebox4399", "init", "{\"game_key\":\"k\",\"operation_id\":\"i1\"}").toString());
        List<String> login = request("gamebox4399", "login", "{\"operation_id\":\"l1\"}");
        // Only the "guest-" prefix of the uid is checked, since the rest of it is not fixed.
        assertTrue(login.toString(), login.size() == 1 && login.get(0).startsWith("login onMessage 0 {\"uid\":\"guest-"));
        // Logout yields two events: the submitted acknowledgement, then an account_changed event.
        assertEquals("[logout submitted 0 已调用退出登录 [], account_changed onMessage 0 onUserAccountLogout []]",
                request("gamebox4399", "logout", "{}").toString());
    }

    @Test
    public void paymentReportsItsPurchaseProofOnlyWhenPaid() throws Exception {
        request("gamebox4399", "init", "{\"game_key\":\"k\"}");
        request("gamebox4399", "login", "{}");
        // payment_payload is itself a JSON string holding order_id o1, which is why its quotes are
        // escaped twice.
        String order = "{\"payment_payload\":\"{\\\"order_id\\\":\\\"o1\\\"}\"}";
        // While unpaid, the result has code 1 and no purchase_proof event precedes it.
        assertEquals("[pay onPaymentResult 1 渠道支付回调：unpaid；最终到账以服务端订单为准 [1,\"unpaid\"]]",
                request("gamebox4399", "pay", order).toString());
        setPaid(true);
        List<String> paid = request("gamebox4399", "pay", order);
        assertEquals(2, paid.size());
        // Once paid, a purchase_proof for order o1, tied to the "gamebox4399:guest-" account,
        // arrives before the payment result.
        assertTrue(paid.get(0), paid.get(0).startsWith("purchase_proof received 0 pay [\"o1\",\"gamebox4399:guest-"));
        assertEquals("pay onPaymentResult 0 渠道支付回调：success；最终到账以服务端订单为准 [0,\"success\"]", paid.get(1));
        // The order stays pending until complete_payment confirms it, so the check reports it
        // again as a purchase_proof.
        List<String> missing = request("gamebox4399", "check_missing_orders", "{}");
        assertTrue(missing.get(0), missing.get(0).startsWith("purchase_proof received 0 check_missing_orders [\"o1\","));
        assertEquals("[complete_payment onFinished 0 o1 [0,\"o1\"]]",
                request("gamebox4399", "complete_payment", "{\"provider_receipt_id\":\"o1\"}").toString());
        // After o1 is completed, the check finds nothing and reports "0 pending".
        assertEquals("[check_missing_orders onFinished 0 0 pending [0,\"0 pending\"]]",
                request("gamebox4399", "check_missing_orders", "{}").toString());
    }

    @Test
    public void adsGoInitLoadShowClosePerPlacement() throws Exception {
        // init_ad with no app_id fails, and the error text is also passed as the single argument.
        assertEquals("[init_ad onFailed -1 java.lang.IllegalStateException: GDTAdSdk: no app id [\"java.lang.IllegalStateException: GDTAdSdk: no app id\"]]",
                request("tencentad", "init_ad", "{}").toString());
        assertEquals("[load_ad error -1 java.lang.IllegalStateException: 请先初始化广告并等待 onSuccess []]",
                request("tencentad", "load_ad", "{\"placement_id\":\"p\"}").toString());
        // The success message is empty, which leaves two spaces between the code and the
        // arguments.
        assertEquals("[init_ad onSuccess 0  []]", request("tencentad", "init_ad", "{\"app_id\":\"a\"}").toString());
        // A load without an operation id is still a load, not a show.
        assertEquals("[load_ad onSuccess 0  []]", request("tencentad", "load_ad", "{\"placement_id\":\"p\"}").toString());
        assertEquals("[show_ad submitted 0 已请求展示广告 [], show_ad onClose 0 true [true]]",
                request("tencentad", "show_ad", "{\"placement_id\":\"p\"}").toString());
        // The previous show used up the load, so showing again without a new load fails.
        assertEquals("[show_ad error -1 java.lang.IllegalStateException: 请先加载广告并等待 onSuccess []]",
                request("tencentad", "show_ad", "{\"placement_id\":\"p\"}").toString());
        assertEquals("[close_ad submitted 0 已调用关闭广告 []]", request("tencentad", "close_ad", "{\"placement_id\":\"p\"}").toString());
    }

    @Test
    public void anUnknownChannelAnswersWithAnErrorEvent() throws Exception {
        assertEquals("[init error -1 java.lang.IllegalArgumentException: SDK provider is not installed: nowhere []]",
                request("nowhere", "init", "{}").toString());
    }

    @Test
    public void anAdLoadedBeforeLogoutMustBeLoadedAgainBeforeItIsShown() throws Exception {
        request("tencentad", "init_ad", "{\"app_id\":\"a\"}");
        assertEquals("[load_ad onSuccess 0  []]",
                request("tencentad", "load_ad", "{\"placement_id\":\"p\",\"operation_id\":\"load-1\"}").toString());
        // Logout on the ad channel drops the ad that was already loaded.
        request("tencentad", "logout", "{}");
        assertEquals("[show_ad error -1 java.lang.IllegalStateException: 请先加载广告并等待 onSuccess []]",
                request("tencentad", "show_ad", "{\"placement_id\":\"p\",\"operation_id\":\"show-1\"}").toString());
    }
}
