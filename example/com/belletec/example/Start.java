/*
 * Example only: the README's start command (./start <call file>) runs this under Robolectric. It
 * starts the game through GodotStandIn and sends each line of the call file named by the system
 * property "calls".
 */
package com.belletec.example;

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
        GodotStandIn godot = new GodotStandIn(System.out::println);
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) godot.call(line);
        godot.destroy();
    }
}
