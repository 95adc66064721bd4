/*
 * Example only: the Godot engine's native library can't load on a JVM. This shadow keeps GodotLib
 * from loading it; every native entry point then answers its type's default, so the engine's
 * native start reports failure, as it would without the library.
 */
package com.belletec.example;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "org.godotengine.godot.GodotLib", isInAndroidSdk = false)
public class ShadowGodotLib {
    @Implementation
    protected static void __staticInitializer__() {
    }
}
