/*
 * Example only: stands in for GodotPlugin's static native methods, the plugin's way into the
 * engine. Registration succeeds, and each emitted signal goes to `signals` instead of GDScript.
 */
package com.belletec.example;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Arrays;
import java.util.function.Consumer;

@Implements(className = "org.godotengine.godot.plugin.GodotPlugin", isInAndroidSdk = false)
public class ShadowGodotPlugin {
    static Consumer<String> signals = System.out::println;

    @Implementation
    protected static boolean nativeRegisterSingleton(String pluginName, Object pluginObject) {
        return true;
    }

    @Implementation
    protected static void nativeEmitSignal(String pluginName, String signalName, Object[] signalParams) {
        StringBuilder line = new StringBuilder("signal " + pluginName + "." + signalName);
        for (Object param : signalParams) line.append(' ').append(param instanceof Object[] ? Arrays.toString((Object[]) param) : param);
        signals.accept(line.toString());
    }
}
