/*
 * The game's activity: Godot's own activity, with StartupPreview laid over the game's view until
 * the engine's main loop starts.
 */
package com.syvora.game;

import android.os.Bundle;
import android.view.ViewGroup;

import org.godotengine.godot.GodotActivity;

public class GodotApp extends GodotActivity {
    private StartupPreview preview;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new StartupPreview(this);
        addContentView(preview, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Godot calls this on its render thread, so the preview is removed on the UI thread.
     */
    @Override
    public void onGodotMainLoopStarted() {
        super.onGodotMainLoopStarted();
        runOnUiThread(() -> {
            if (preview == null) return;
            preview.remove();
            preview = null;
        });
    }
}
