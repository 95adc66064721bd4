/*
 * Example only: the README's start command (./start <call file>) runs this under Robolectric. It
 * starts the backend stand-in beside the game and points the SDK at it, with the ingest stand-in
 * (stubs/ingest) running for the analytics plugin and the WeChat app's stand-in (stubs/host) on the
 * device, starts the game through GodotStandIn and sends
 * each line of the call file named by the system property "calls". Lines "unity <class> <method>
 * ..." go to UnityStandIn, Unity's part, instead; each host starts at the first line that names
 * it.
 */
package com.belletec.example;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.belletec.sdk.base.ntp.NTPClient;
import com.belletec.sdk.core.config.InternalConfiguration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import backend.BackendStandIn;
import com.tencent.mm.WeChatAppStandIn;
import ingest.IngestServer;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGodotLib.class, ShadowGodotPlugin.class})
public class Start {
    @Test
    public void start() throws Exception {
        // The SDK's server, as the stand-in on this machine, knows the app the manifest names.
        BackendStandIn backend = BackendStandIn.start(0);
        Application app = RuntimeEnvironment.getApplication();
        // The device is on Wi-Fi, so the SDK sends its requests.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        String appId = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                .metaData.getString("com.belletec.funnysdk.FunnyAppId");
        BackendStandIn.App served = backend.registerApp(appId, app.getPackageName());
        // What the stand-in publishes for the game: the agreement and its links, two announcements
        // in English and one in Chinese, and an English maintenance notice.
        served.agreementVersion = 2;
        served.privacyUrl = "https://example.com/privacy";
        served.termsUrl = "https://example.com/terms";
        served.childUrl = "https://example.com/children";
        served.announcements.add(new BackendStandIn.Notice("a-1", "en", "Season 3", "New courts and rackets.", 1781913600L, 1784505600L));
        served.announcements.add(new BackendStandIn.Notice("a-2", "en", "Double coins", "Double coins this weekend.", 1782432000L, 1782604800L));
        served.announcements.add(new BackendStandIn.Notice("a-3", "zh", "第三赛季", "新球场和球拍上线。", 1781913600L, 1784505600L));
        served.maintenance.put("en", new BackendStandIn.Notice("m-1", "en", "Maintenance", "Servers are down for maintenance 02:00-04:00 UTC.", 1782864000L, 1782871200L));
        // The login screen offers WeChat (login channel 7) among its other methods.
        served.authCategories.add(7);
        // Overseas, the server signs a player in as a guest without a screen (login channel 16).
        served.authCategories.add(16);
        // The app takes Alipay and WeChat Pay (pay channels 3 and 4; the SDK offers them on the mainland).
        served.payCategories.add(3);
        served.payCategories.add(4);
        InternalConfiguration.INSTANCE.setServiceApiBaseUrl(backend.baseUrl());
        // The clock check asks this machine, not the time servers the code names.
        NTPClient.setServers("127.0.0.1");
        System.out.println("backend stand-in at " + backend.baseUrl() + " for app " + appId);
        // Analytics (FunnyDB): the ingest stand-in runs beside the plugins; "{ingest}" in a call is its address.
        IngestServer ingest = new IngestServer("demo-key-id", "demo-key-secret");
        ingest.start(0);
        // The device has the WeChat app (its stand-in), with a user signed in; WeChat's server is the backend stand-in.
        WeChatAppStandIn wechat = WeChatAppStandIn.install(backend::issueWeChatCode, System.out::println);
        wechat.signIn("wx-player");
        GodotStandIn godot = null;
        UnityStandIn unity = null;
        Player player = null;
        int shown = 0;
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            if (line.isBlank() || line.trim().startsWith("#")) continue;
            // "{ingest}" is the ingest stand-in's address, "{backend}" the backend stand-in's.
            line = line.replace("{ingest}", ingest.getEndpoint()).replace("{backend}", backend.baseUrl());
            if (line.trim().startsWith("unity ")) {
                if (unity == null) {
                    unity = new UnityStandIn(System.out::println);
                    unity.wechat = wechat;
                    // The analytics component's endpoint (manifest meta-data, read by EnvConfig) is the ingest stand-in.
                    app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA)
                            .metaData.putString("com.belletec.funnysdk.DBEndPoint", ingest.getEndpoint());
                }
                unity.call(line);
            } else if (line.startsWith("player ")) {
                player.act(line);
            } else {
                if (godot == null) {
                    godot = new GodotStandIn(System.out::println);
                    godot.wechat = wechat;
                    // The player's part, "player ..." lines; the SMS they read is the code the stand-in sent.
                    player = new Player(godot, backend::lastCode);
                }
                godot.call(line);
            }
            List<Integer> answered = backend.statuses("GET", "v2/app/init_info");
            if (answered.size() > shown) System.out.println("backend stand-in answered GET v2/app/init_info " + answered.subList(shown, answered.size()));
            shown = answered.size();
        }
        if (godot != null) godot.destroy();
        if (unity != null) unity.destroy();
        // The analytics SDK sends from its own threads: wait until the stand-in hears nothing new for 2 s.
        for (int heard = -1; heard != ingest.getMessages().size(); Thread.sleep(2000)) heard = ingest.getMessages().size();
        ingest.stop();
        backend.stop();
    }
}
