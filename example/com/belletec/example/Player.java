package com.belletec.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Function;

/**
 * The player's part in a call file (README, "Start"): "player tap <view id>" presses a view and
 * "player type <view id> <text>" types into a field, on the screen in front: the dialog shown
 * last, else the screen that the SDK started last (created on first touch, as the system would),
 * else the game. In a text, "{sms:<phone>}" is the code that the backend stand-in last sent to
 * that number, as the player reads it from the SMS.
 */
public final class Player {
    private final GodotStandIn godot;
    private final Function<String, String> sms;
    private Intent shown;
    private ActivityController<? extends Activity> screen;

    public Player(GodotStandIn godot, Function<String, String> sms) {
        this.godot = godot;
        this.sms = sms;
    }

    public void act(String line) throws Exception {
        godot.out.accept("> " + line.trim());
        String[] words = line.trim().split("\\s+", 4);
        View view = words.length > 2 ? find(words[2]) : null;
        if (view == null) { godot.out.accept("no view " + (words.length > 2 ? words[2] : "") + " on the screen in front"); return; }
        if (words[1].equals("tap")) {
            view.performClick();
        } else if (words[1].equals("type") && view instanceof TextView) {
            String text = words.length > 3 ? words[3] : "";
            if (text.startsWith("{sms:") && text.endsWith("}")) text = sms.apply(text.substring(5, text.length() - 1));
            ((TextView) view).setText(text);
            return;
        } else {
            godot.out.accept("the player can tap a view or type into a field");
            return;
        }
        godot.settle();
    }

    /** The view of that id on the dialog shown last, else on the screen started last, else on the game. */
    @SuppressWarnings("unchecked")
    private View find(String name) throws Exception {
        int id = godot.activity.getResources().getIdentifier(name, "id", godot.activity.getPackageName());
        if (id == 0) return null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? dialog.findViewById(id) : null;
        Intent started = godot.lastStarted;
        if (started != null && started != shown) {
            shown = started;
            // An alias (the .wxapi entries that WeChat answers, created already) is not a screen to touch.
            Class<?> type;
            try { type = Class.forName(started.getComponent().getClassName()); } catch (ClassNotFoundException e) { type = Object.class; }
            screen = Activity.class.isAssignableFrom(type) ? Robolectric.buildActivity((Class<? extends Activity>) type, started).setup() : null;
        }
        if (view == null && screen != null && !screen.get().isFinishing()) view = screen.get().findViewById(id);
        return view != null ? view : godot.activity.findViewById(id);
    }
}
