/*
 * Sends one gzip-compressed, signed HTTP request to an ingest endpoint. postIngest compresses the
 * data and hands the compressed bytes to buildSignPayload together with fields from the
 * IngestSignature. It signs that payload with the access key secret and sends the same compressed
 * bytes with the signature headers; readStream collects the reply. In debug mode each send gets an
 * id from SendTracker's counter, which ties the tracker calls for one request together.
 */
package app.util;

import android.util.Log;

import com.belletec.eventAnalyzer.data.IngestSignature;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import sendstats.SendTracker;

public abstract class IngestClient {

    /**
     * Concatenates the UTF-8 bytes of each field with no separators, so the signature depends on
     * both the values and this exact order. A null rawBody simply leaves the body out.
     */
    public static byte[] buildSignPayload(String method, String url,
                                          String accessKeyId, String nonce, String timestamp, byte[] rawBody) throws UnsupportedEncodingException {
        //拼签名body顺序按：METHOD、URL、X-AccessKeyId、X-Nonce、X-Timestamp、Body
        byte[] payload = ByteConcat.concat(method.getBytes("UTF-8"), url.getBytes("UTF-8"));
        payload = ByteConcat.concat(payload, accessKeyId.getBytes("UTF-8"));
        payload = ByteConcat.concat(payload, nonce.getBytes("UTF-8"));
        payload = ByteConcat.concat(payload, timestamp.getBytes("UTF-8"));
        if (rawBody != null) {
            payload = ByteConcat.concat(payload, rawBody);
        }
        return payload;
    }

    public static int postIngest(IngestSignature signature, String data) throws IOException {
        // Stays 0 outside debug mode; onSendSuccess below still runs, but with id 0.
        long someID = 0L;
        if (AppLog.isDebug()) {
            someID = sendstats.SendTracker.counter.incrementAndGet();
        }
        // The signature is computed over the compressed body, the same bytes that are later
        // written to the connection.
        final byte[] body = GzipUtils.compress(data.getBytes("UTF-8").clone());
        byte[] payload = buildSignPayload(
                signature.getMethod(),
                signature.getUrl(),
                signature.getAccessKeyId(),
                signature.getNonce(),
                signature.getTimestamp(),
                body);
        String xSignature = SignatureHelper.sign(signature.getAccessKeySecret(), payload);
        HttpURLConnection connection = null;

        try {
            URL url = new URL(signature.getSendUrl());
            connection = (HttpURLConnection) url.openConnection();
            // Connecting may take up to 30 seconds, but each read of the reply times out after 3
            // seconds.
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(3000);
            connection.setRequestMethod(signature.getMethod());
            connection.setRequestProperty("Content-Type", "application/json");
            // These headers repeat the timestamp, nonce and key id that went into the signed
            // payload, so they carry the same values passed to buildSignPayload.
            connection.setRequestProperty("X-Timestamp", signature.getTimestamp());
            connection.setRequestProperty("X-Nonce", signature.getNonce());
            connection.setRequestProperty("X-AccessKeyID", signature.getAccessKeyId());
            connection.setRequestProperty("X-Signature", xSignature);
            connection.setRequestProperty("Content-Encoding", "gzip");
            connection.setRequestProperty("Accept-Encoding", "gzip");

            connection.setDoOutput(true);
            // The tracker is told of the send with the configured connection before any body bytes
            // are written.
            SendTracker.onSendSuccess(someID, connection, signature);
            OutputStream os = connection.getOutputStream();
            os.write(body);
            os.flush();
            os.close();

            // The reply body is read before the status code is taken. getInputStream throws for
            // error statuses, so those end in the catch block rather than returning a code.
            InputStream is = connection.getInputStream();
            String response = readStream(is);
            final int responseCode = connection.getResponseCode();
            if (AppLog.isDebug()) {
                AppLog.info("HttpServer postIngest->response: " + response);
                AppLog.info("HttpServer postIngest->responseCode: " + responseCode);
                SendTracker.onSendResult(someID, connection, signature, null);
            }
            connection.disconnect();
            return responseCode;
        } catch (final Exception e) {
            if (AppLog.isDebug()) {
                AppLog.error(e.toString());
                SendTracker.onSendResult(someID, null, signature, e);
            }
            throw e;
        } finally {
            // Disconnects on both paths, including when getOutputStream or the reply read throws.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Joins the reply's lines with no separators, decoding with the platform default charset; any
     * read error yields an empty string.
     */
    public static String readStream(InputStream is) {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(is));
            StringBuilder builder = new StringBuilder();
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                builder.append(line);
            }
            return builder.toString();
        } catch (Exception e) {
            if (AppLog.isDebug()) {
                android.util.Log.d("readInputStream", e.toString());
            }
            return "";
        }
    }
}
