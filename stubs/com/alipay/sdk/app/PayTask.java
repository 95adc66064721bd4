/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk:alipaysdk-android is not served by any
 * registry), the billing step of an Alipay payment. payV2 takes the order string the merchant's
 * server made (key=value pairs joined by '&', values URL-encoded: out_trade_no, total_amount in
 * yuan, subject, notify_url) and answers as Alipay's SDK does, a map of resultStatus, result and
 * memo. Its player never pays: it answers 6001, the user cancelled. Only a test, from its own code,
 * may set the private static field "paid"; then the payment goes through: like Alipay's server, it
 * first tells the merchant's server at notify_url (a signed POST of out_trade_no, trade_no and
 * total_amount, as the backend stand-in checks every POST), then answers 9000 with the trade in
 * result. An order string without out_trade_no or total_amount answers 4000 (order failed).
 * payV2 blocks, as the real one does: call it off the main thread.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PayTask {
    /** The player pays while this is true; nothing but test code sets it. */
    private static boolean paid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public synchronized Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        Map<String, String> order = parse(orderInfo);
        String tradeNo = order.get("out_trade_no");
        String amount = order.get("total_amount");
        if (tradeNo == null || tradeNo.isEmpty() || amount == null || amount.isEmpty()) {
            return result("4000", "", "order string has no out_trade_no or total_amount");
        }
        if (!paid) return result("6001", "", "user cancelled");
        String alipayTradeNo = (EnvUtils.env() == EnvUtils.EnvEnum.SANDBOX ? "sandbox-" : "") + UUID.randomUUID();
        try {
            JSONObject notice = new JSONObject()
                .put("out_trade_no", tradeNo)
                .put("trade_no", alipayTradeNo)
                .put("total_amount", amount)
                .put("trade_status", "TRADE_SUCCESS");
            String notifyUrl = order.get("notify_url");
            if (notifyUrl != null && !notifyUrl.isEmpty()) notify(notifyUrl, notice.toString());
            JSONObject response = new JSONObject().put("alipay_trade_app_pay_response",
                new JSONObject().put("out_trade_no", tradeNo).put("trade_no", alipayTradeNo).put("total_amount", amount));
            return result("9000", response.toString(), "");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void notify(String notifyUrl, String body) {
        try {
            String nonce = UUID.randomUUID().toString();
            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            HttpURLConnection connection = (HttpURLConnection) new URL(notifyUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("nonce", nonce);
            connection.setRequestProperty("timestamp", timestamp);
            connection.setRequestProperty("sign", sha256(timestamp + nonce + body));
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            System.out.println("[alipay] payment notice to " + notifyUrl + ": " + connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            // The payment stands: the merchant's server learns of it later, or never.
            System.out.println("[alipay] payment notice to " + notifyUrl + " failed: " + e);
        }
    }

    private static Map<String, String> parse(String orderInfo) {
        Map<String, String> order = new HashMap<>();
        if (orderInfo == null) return order;
        for (String pair : orderInfo.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) order.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return order;
    }

    private static Map<String, String> result(String status, String result, String memo) {
        Map<String, String> answer = new HashMap<>();
        answer.put("resultStatus", status);
        answer.put("result", result);
        answer.put("memo", memo);
        return answer;
    }

    private static String sha256(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
