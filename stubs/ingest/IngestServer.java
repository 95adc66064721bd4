/*
 * Stand-in for the analytics ingest service, which is the maker's server and can't be had here.
 * A small HTTP server on 127.0.0.1 (the JDK's HttpServer) started with one key pair: for each POST
 * it checks X-AccessKeyID and X-Signature (HMAC-SHA256 with the secret over method, path, key id,
 * X-Nonce, X-Timestamp and the gzip body, Base64), un-gzips the body, keeps the events of its
 * {"messages":[...]} and prints them. A request that fails the check gets 401 and is not kept.
 */
package ingest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public final class IngestServer {
    private final String accessKeyId;
    private final String accessKeySecret;
    private final List<JSONObject> messages = new ArrayList<>();
    private HttpServer server;

    public IngestServer(String accessKeyId, String accessKeySecret) {
        this.accessKeyId = accessKeyId;
        this.accessKeySecret = accessKeySecret;
    }

    /**
     * Listens on 127.0.0.1 at the port, or at a free one for 0.
     */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        System.out.println("[ingest] listening at " + getEndpoint());
    }

    public String getEndpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(1);
    }

    public synchronized List<JSONObject> getMessages() {
        return new ArrayList<>(messages);
    }

    /**
     * Waits until at least count events are kept; false when the time runs out first.
     */
    public synchronized boolean waitForMessages(int count, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (messages.size() < count) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return false;
            }
            wait(left);
        }
        return true;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status;
        JSONArray batch = null;
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String keyId = header(exchange, "X-AccessKeyID");
            String payload = exchange.getRequestMethod() + exchange.getRequestURI().getPath() + keyId
                    + header(exchange, "X-Nonce") + header(exchange, "X-Timestamp");
            if (!accessKeyId.equals(keyId) || !signatureMatches(payload, body, header(exchange, "X-Signature"))) {
                System.out.println("[ingest] rejected: key id or signature does not match");
                status = 401;
            } else {
                String json = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), StandardCharsets.UTF_8);
                batch = new JSONObject(json).getJSONArray("messages");
                System.out.println("[ingest] signature ok, gzip " + body.length + " bytes -> " + json.length()
                        + " chars, " + batch.length() + " messages");
                status = 200;
            }
        } catch (Exception e) {
            System.out.println("[ingest] bad request: " + e);
            status = 400;
        }
        byte[] answer = ("{\"code\":" + (status == 200 ? 0 : status) + "}").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, answer.length);
        exchange.getResponseBody().write(answer);
        exchange.close();
        // Kept once answered, so a waiter that stops the server doesn't cut the answer off.
        if (batch != null) {
            keep(batch);
        }
    }

    private synchronized void keep(JSONArray batch) {
        for (int i = 0; i < batch.length(); i++) {
            JSONObject message = batch.optJSONObject(i);
            System.out.println("[ingest] " + message);
            messages.add(message);
        }
        notifyAll();
    }

    private boolean signatureMatches(String payload, byte[] body, String signature) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(accessKeySecret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        mac.update(payload.getBytes(StandardCharsets.UTF_8));
        byte[] expected = mac.doFinal(body);
        return MessageDigest.isEqual(expected, Base64.getDecoder().decode(signature));
    }

    private static String header(HttpExchange exchange, String name) {
        String value = exchange.getRequestHeaders().getFirst(name);
        return value == null ? "" : value;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return stream.readAllBytes();
        }
    }
}
