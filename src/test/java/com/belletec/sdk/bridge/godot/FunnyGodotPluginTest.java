package com.belletec.sdk.bridge.godot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Looper;

import com.belletec.example.GodotStandIn;
import com.belletec.example.ShadowGodotLib;
import com.belletec.example.ShadowGodotPlugin;
import com.belletec.sdk.core.base.BaseFunnyModule;
import com.belletec.sdk.base.ntp.NTPClient;
import com.belletec.sdk.core.config.InternalConfiguration;
import com.belletec.sdk.core.manager.AppConfigManager;
import com.belletec.sdk.core.manager.GlobalManager;
import com.belletec.sdk.core.manager.login.AccountManager;
import com.belletec.sdk.core.model.config.AppAuthItemModel;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import backend.BackendStandIn;

/** The account SDK's Godot plugin as Godot loads it in the start example, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGodotLib.class, ShadowGodotPlugin.class})
public class FunnyGodotPluginTest {
    private static final String PLUGIN = "com.belletec.account.gd.sdk invoke ";
    /** The module tasks that start-up created, with the activity each was given. */
    static final List<Activity> started = new ArrayList<>();

    /** A module task as a module names it in the manifest; it only records that it was started. */
    public static class RecordingModuleTask extends BaseFunnyModule {
        @Override
        public void init(Activity activity, HashMap<String, Object> configJson) {
            started.add(activity);
        }
    }

    private final List<String> output = new ArrayList<>();
    private BackendStandIn backend;
    private GodotStandIn godot;

    @Before
    public void start() throws Exception {
        backend = BackendStandIn.start(0);
        BackendStandIn.App app = backend.registerApp("100870", "com.belletec.superbadminton");
        app.authCategories.add(5);
        app.authCategories.add(16);
        InternalConfiguration.INSTANCE.setServiceApiBaseUrl(backend.baseUrl());
        // The clock check asks this machine, not the time servers the code names.
        NTPClient.setServers("127.0.0.1");
        Application application = RuntimeEnvironment.getApplication();
        // The device is on Wi-Fi.
        ConnectivityManager connectivity = (ConnectivityManager) application.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        // The manifest names one module task for the privacy module.
        shadowOf(application.getPackageManager()).getInternalMutablePackageInfo(application.getPackageName())
                .applicationInfo.metaData.putString("com.belletec.sdk.privacy.module.init.test", RecordingModuleTask.class.getName());
        started.clear();
        godot = new GodotStandIn(output::add);
    }

    @After
    public void stop() {
        godot.destroy();
        backend.stop();
    }

    /** Sends one invoke and returns what it returned followed by what poll() gave. */
    private List<String> invoke(String json) throws Exception {
        output.clear();
        godot.call(PLUGIN + json);
        List<String> answers = new ArrayList<>();
        for (String line : output) {
            if (line.startsWith("returned ")) answers.add(line.substring("returned ".length()));
            if (line.startsWith("poll ")) answers.add(line.substring("poll ".length()));
        }
        return answers;
    }

    @Test
    public void handshakeNamesTheBridgeAndItsReadyHost() throws Exception {
        assertEquals("[{\"plugin\":\"com.belletec.account.gd.sdk\",\"bridge\":\"godot\",\"host_ready\":true}, []]",
                invoke("{\"method\":\"Godot.BridgeInfo\"}").toString());
    }

    @Test
    public void initializeStartsTheSdkAgainstTheBackendWithTheNamedModules() throws Exception {
        assertEquals("[{\"language\":\"en\"}, []]",
                invoke("{\"method\":\"Global.Initialize\",\"parameters\":{\"target\":\"overseas\",\"language\":\"en\"},\"request_id\":\"1\"}").toString());
        // The server config comes back from the stand-in on the network's threads.
        List<Integer> categories = new ArrayList<>();
        for (int i = 0; i < 100 && !categories.toString().equals("[5, 16]"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            categories.clear();
            for (AppAuthItemModel item : AppConfigManager.INSTANCE.getAuthItemList()) categories.add(item.getCategory());
        }
        assertEquals(1, backend.count("GET", "v2/app/init_info"));
        assertEquals("[5, 16]", categories.toString());
        assertEquals(1, started.size());
        assertTrue(started.get(0) == godot.activity);
        // A module that the manifest names opens its screen and tells the game (the customer page).
        List<String> customer = invoke("{\"method\":\"Customer.Open\",\"parameters\":{\"gameUid\":\"u1\"}}");
        JSONObject event = new JSONArray(customer.get(1)).getJSONObject(0);
        assertEquals("customer.ui.opened", event.getString("key"));
    }

    @Test
    public void answerToARequestIdComesOnceThroughPoll() throws Exception {
        invoke("{\"method\":\"Global.Initialize\",\"parameters\":{\"target\":\"overseas\",\"language\":\"en\"},\"request_id\":\"1\"}");
        // Overseas, with the server's auto guest channel (16), the login signs a guest in without a
        // screen; it returns {} at once, and the answer comes later, through poll().
        List<String> login = invoke("{\"method\":\"Account.Login\",\"request_id\":\"l1\"}");
        assertEquals("{}", login.get(0));
        JSONArray answers = new JSONArray(login.get(1));
        for (int i = 0; i < 100 && answers.length() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            output.clear();
            godot.call("com.belletec.account.gd.sdk poll");
            answers = new JSONArray(output.get(1).substring("returned ".length()));
        }
        JSONObject answer = answers.getJSONObject(0);
        assertEquals("response l1 true true", answer.getString("type") + " " + answer.getString("request_id") + " "
                + answer.getBoolean("success") + " " + answer.getJSONObject("payload").getBoolean("guest"));
        // The guest's session is kept, so the web pages and later requests carry it.
        assertTrue(!AccountManager.INSTANCE.getToken().isEmpty());
        output.clear();
        godot.call("com.belletec.account.gd.sdk poll");
        assertEquals("returned []", output.get(1));
    }

    @Test
    public void unknownMethodGetsTheEmptyAnswerAndNothingQueued() throws Exception {
        assertEquals("[{}, []]", invoke("{\"method\":\"Global.Nothing\",\"request_id\":\"7\"}").toString());
    }

    @Test
    public void setLanguageIsReadBack() throws Exception {
        GlobalManager.INSTANCE.setMainLand(false);
        assertEquals("[{\"language\":\"vi\"}, []]",
                invoke("{\"method\":\"Global.SetLanguage\",\"parameters\":{\"language\":\"vi\"}}").toString());
        assertEquals("[{\"language\":\"vi\"}, []]", invoke("{\"method\":\"Global.SetLanguage\",\"parameters\":{}}").toString());
        // On the mainland the SDK keeps Simplified Chinese.
        GlobalManager.INSTANCE.setMainLand(true);
        assertEquals("[{\"language\":\"zh\"}, []]",
                invoke("{\"method\":\"Global.SetLanguage\",\"parameters\":{\"language\":\"vi\"}}").toString());
    }
}
