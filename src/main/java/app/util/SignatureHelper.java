package app.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs an ingest request: HMAC-SHA256 of the payload with the access key secret, Base64-encoded.
 */
public final class SignatureHelper {
    public static String sign(String secret, byte[] payload) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(payload));
        } catch (Exception e) {
            AppLog.error("sign error: " + e.getMessage());
            return "";
        }
    }
}
