package com.belletec.eventAnalyzer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;

import com.belletec.eventAnalyzer.db.DBProcessor;
import com.belletec.sdk.base.event.BaseTrackManager;
import com.belletec.sdk.core.bootstrap.FunnyComponentManager;

import ingest.IngestServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * FunnyBridge's store and resend against the ingest stand-in (the plugin test covers the rest). The
 * bridge is a singleton with worker threads, so it stays initialised from one test to the next;
 * each test points it at its own stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FunnyBridgeTest {
    private static final String KEY_ID = "test-key-id";
    private static final String KEY_SECRET = "test-key-secret";
    private final FunnyBridge bridge = FunnyBridge.getInstance();
    private IngestServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = new IngestServer(KEY_ID, KEY_SECRET);
        server.start(0);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        initialize(server.getEndpoint());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void initialize(String endPoint) {
        assertEquals(1, bridge.initialize(activity, KEY_ID, KEY_SECRET, endPoint, SystemClock.elapsedRealtime()));
    }

    /** The first kept message whose data carries this value under this key, waiting up to 20 s. */
    private JSONObject received(String key, String value) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        do {
            for (JSONObject message : server.getMessages()) {
                if (value.equals(message.getJSONObject("data").optString(key))) {
                    return message;
                }
            }
            server.waitForMessages(server.getMessages().size() + 1, 200);
        } while (System.currentTimeMillis() < end);
        return null;
    }

    private static void waitForStoredRow() throws InterruptedException {
        for (int i = 0; i < 100 && DBProcessor.getInstance().getEventDataCount(0) == 0; i++) {
            Thread.sleep(100);
        }
        assertTrue(DBProcessor.getInstance().getEventDataCount(0) > 0);
    }

    @Test
    public void failedSendIsKeptAndSentLater() throws Exception {
        IngestServer down = new IngestServer(KEY_ID, KEY_SECRET);
        down.start(0);
        String deadEndPoint = down.getEndpoint();
        down.stop();
        initialize(deadEndPoint);
        bridge.setReportInterval(1000);
        try {
            bridge.reportEvent("offline_event", "{}");
            waitForStoredRow();

            initialize(server.getEndpoint());
            assertNotNull(received("#event", "offline_event"));
        } finally {
            bridge.setReportInterval(10000);
        }
    }

    @Test
    public void flushSendsTheStoredReports() throws Exception {
        bridge.setReportInterval(60000);
        bridge.setSDKSendType(2);
        try {
            bridge.reportEvent("stored_event", "{}");
            waitForStoredRow();

            bridge.flush();
            assertNotNull(received("#event", "stored_event"));
        } finally {
            bridge.setSDKSendType(1);
            bridge.setReportInterval(10000);
        }
    }

    @Test
    public void sdkCoreEventsGoOutOnItsOwnChannel() throws Exception {
        IngestServer coreServer = new IngestServer("core-key-id", "core-key-secret");
        coreServer.start(0);
        try {
            FunnyComponentManager.register(FunnyBridgeService.class);
            BaseTrackManager.INSTANCE.initFunnyDB(activity, 1, false, "core-key-id", "core-key-secret", coreServer.getEndpoint());
            BaseTrackManager.INSTANCE.reportEventCore("sdk_login", "{\"uid\":\"u1\"}");

            assertTrue(coreServer.waitForMessages(1, 20000));
            JSONObject data = coreServer.getMessages().get(0).getJSONObject("data");
            assertEquals("sdk_login", data.getString("#event"));
            assertEquals("u1", data.getString("uid"));
        } finally {
            coreServer.stop();
        }
    }
}
