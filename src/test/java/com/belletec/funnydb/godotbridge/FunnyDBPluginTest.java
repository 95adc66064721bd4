package com.belletec.funnydb.godotbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belletec.example.GodotStandIn;
import com.belletec.example.ShadowGodotLib;
import com.belletec.example.ShadowGodotPlugin;

import ingest.IngestServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * FunnyDBPlugin as Godot joins it in the start example, sending to the ingest stand-in. FunnyBridge
 * is a singleton registered on the application it starts with, so only one test here starts it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGodotLib.class, ShadowGodotPlugin.class})
public class FunnyDBPluginTest {
    private final List<String> output = new ArrayList<>();

    /** The first kept message that matches, waiting up to 20 s. */
    private static JSONObject received(IngestServer server, Predicate<JSONObject> match) throws Exception {
        // Each round rescans every kept message from the first, so a message that came before the
        // call still matches; 100 rounds of a 200 ms wait make the 20 s limit.
        for (int tries = 0; tries < 100; tries++) {
            for (JSONObject message : server.getMessages()) {
                if (match.test(message.getJSONObject("data"))) {
                    return message.getJSONObject("data");
                }
            }
            // Asks for one more message than the server holds now, waiting at most 200 ms before
            // the next rescan.
            server.waitForMessages(server.getMessages().size() + 1, 200);
        }
        throw new AssertionError("not received");
    }

    private static JSONObject event(IngestServer server, String name) throws Exception {
        // optString gives "" when "#event" is absent, so messages without it, such as the
        // mutation, never match a name.
        return received(server, data -> name.equals(data.optString("#event")));
    }

    @Test
    public void initWithABlankKeyAnswersFalseAndABadCallNotifies() throws Exception {
        GodotStandIn godot = new GodotStandIn(output::add);
        // Cleared so that the assertions see only what these two calls printed.
        output.clear();
        // The quoted empty key id is refused through the init_completed signal with false rather
        // than by throwing.
        godot.call("BelleTec.FunnyDB init_sdk \"\" secret \"\"");
        // An empty event name doesn't fail the call; it comes back as a funnydb.bridge.error
        // notification naming the method.
        godot.call("BelleTec.FunnyDB post_event \"\" {}");

        assertTrue(output.toString(), output.contains("signal BelleTec.FunnyDB.init_completed false KeyID 和 KeySecret 不能为空"));
        assertTrue(output.toString(), output.contains("signal BelleTec.FunnyDB.notification funnydb.bridge.error "
                + "{\"method\":\"post_event\",\"message\":\"事件名称不能为空\"}"));
    }

    @Test
    public void eventsMutationAndLifecycleReachTheIngestServerSigned() throws Exception {
        IngestServer server = new IngestServer("demo-key-id", "demo-key-secret");
        server.start(0);
        try {
            GodotStandIn godot = new GodotStandIn(output::add);
            // Posted before init_sdk, yet expected on the server later, so events sent early are
            // kept until the SDK starts.
            godot.call("BelleTec.FunnyDB post_event before_init {}");
            godot.call("BelleTec.FunnyDB init_sdk demo-key-id demo-key-secret " + server.getEndpoint());
            // Set before the events, so level_up carries "#user_id" and the mutation "#identify"
            // as player-7.
            godot.call("BelleTec.FunnyDB set_user_id player-7");
            godot.call("BelleTec.FunnyDB post_event level_up {\"level\":3}");
            godot.call("BelleTec.FunnyDB post_event shop_open {}");
            godot.call("BelleTec.FunnyDB post_mutation 1 1 {\"vip\":true}");
            godot.call("BelleTec.FunnyDB flush");

            assertTrue(output.toString(), output.contains("signal BelleTec.FunnyDB.init_completed true init sdk success"));
            assertTrue(output.toString(), output.contains(
                    "signal BelleTec.FunnyDB.notification funnydb.init.complete {\"code\":0,\"message\":\"success\"}"));
            JSONObject levelUp = event(server, "level_up");
            assertEquals(3, levelUp.getInt("level"));
            assertEquals("player-7", levelUp.getString("#user_id"));
            event(server, "shop_open");
            event(server, "before_init");
            JSONObject mutation = received(server, data -> data.has("properties") && data.optJSONObject("properties").has("vip"));
            assertEquals("player-7", mutation.getString("#identify"));
            assertEquals("set", mutation.getString("#operate"));

            // The game's activity leaves, another comes, and the game crashes.
            godot.destroy();
            event(server, "#app_background");
            // A new activity is expected to bring "#app_foreground", whose start reason names
            // godot.activity's class.
            Robolectric.buildActivity(Activity.class).setup();
            assertEquals(godot.activity.getClass().getName(),
                    event(server, "#app_foreground").getString("#start_reason"));
            // Calling the default handler by hand raises the crash path as an uncaught exception
            // would, without ending the test thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            assertTrue(event(server, "#app_crash").getString("#app_crashed_reason").contains("boom"));
        } finally {
            // Stopped in finally so that a failed assertion doesn't leave the server running.
            server.stop();
        }
    }
}
