/*
 * Example only: the README's start command (./start <call file>) runs this under Robolectric. It
 * starts the game through GodotStandIn and sends each line of the call file named by the system
 * property "calls", with the ingest stand-in (stubs/ingest) running for the analytics plugin.
 */
package com.belletec.example;

import ingest.IngestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowGodotLib.class, ShadowGodotPlugin.class})
public class Start {
    @Test
    public void start() throws Exception {
        // Analytics (FunnyDB): the ingest stand-in runs beside the plugins; "{ingest}" in a call is its address.
        IngestServer ingest = new IngestServer("demo-key-id", "demo-key-secret");
        ingest.start(0);
        GodotStandIn godot = new GodotStandIn(System.out::println);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) godot.call(line.replace("{ingest}", ingest.getEndpoint()));
        godot.destroy();
        // The analytics SDK sends from its own threads: wait until the stand-in hears nothing new for 2 s.
        for (int heard = -1; heard != ingest.getMessages().size(); Thread.sleep(2000)) heard = ingest.getMessages().size();
        ingest.stop();
    }
}
