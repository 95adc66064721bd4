/*
 * Holds a shared static counter starting at zero and two static send-result hooks whose bodies are
 * empty, so calling them has no effect.
 */
package sendstats;

import com.belletec.eventAnalyzer.data.IngestSignature;

import java.net.HttpURLConnection;
import java.util.concurrent.atomic.AtomicLong;

public abstract class SendTracker {

    public static AtomicLong counter = new AtomicLong(0);

    public static void onSendResult(long networkOffset, HttpURLConnection conn, IngestSignature sig, Exception e) {
    }

    public static void onSendSuccess(long statsNetworkOffset, HttpURLConnection conn, IngestSignature sig) {
    }
}
