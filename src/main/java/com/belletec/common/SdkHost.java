/*
 * Keeps the current Godot activity weakly so it can still be collected after destruction; attach
 * stores it and requireActivity hands it out.
 */
package com.belletec.common;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class SdkHost {
    private static WeakReference<Activity> activity = new WeakReference<>(null);

    public static void attach(Activity value) {
        activity = new WeakReference<>(value);
    }

    public static Activity requireActivity() {
        Activity value = activity.get();
        // A finishing activity is treated as absent, and the caller gets an exception instead of
        // null.
        if (value == null || value.isFinishing()) {
            throw new IllegalStateException("Godot Activity unavailable");
        }
        return value;
    }
}
