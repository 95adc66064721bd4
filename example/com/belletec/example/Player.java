package com.belletec.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belletec.sdk.login.thirdparty.view.LoginOptionView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Function;

/**
 * The player's part in a call file (README, "Start"): "player tap <view id>" presses a view and
 * "player type <view id> <text>" types into a field, on the screen in front: the dialog shown
 * last, else the screen that the SDK started last (created on first touch, as the system would),
 * else the game. "player option <category>" presses the login screen's icon of that login channel
 * (a LoginOptionView, which has no id); the screen it starts is created at once. In a text,
 * "{sms:<phone>}" is the code that the backend stand-in last sent to that number, as the player
 * reads it from the SMS.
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
        boolean option = words[1].equals("option");
        View view = words.length > 2 ? (option ? option(Integer.parseInt(words[2])) : find(words[2])) : null;
        if (view == null) { godot.out.accept("no view " + (words.length > 2 ? words[2] : "") + " on the screen in front"); return; }
        if (words[1].equals("tap") || option) {
            view.performClick();
        } else if (words[1].equals("type") && view instanceof TextView) {
            String text = words.length > 3 ? words[3] : "";
            if (text.startsWith("{sms:") && text.endsWith("}")) text = sms.apply(text.substring(5, text.length() - 1));
            ((TextView) view).setText(text);
            return;
        } else {
            godot.out.accept("the player can tap a view, press a login option or type into a field");
            return;
        }
        godot.settle();
        // The system creates the screen that the login option started (the platform's sign-in step).
        if (option && godot.lastStarted != shown) {
            screen();
            godot.settle();
        }
    }

    /** The login option of that category on the screen in front. */
    private View option(int category) throws Exception {
        return inFront(root -> withCategory(root, category));
    }

    private static View withCategory(View view, int category) {
        if (view instanceof LoginOptionView && ((LoginOptionView) view).getCategory() == category) return view;
        if (!(view instanceof ViewGroup)) return null;
        for (int index = 0; index < ((ViewGroup) view).getChildCount(); index++) {
            View found = withCategory(((ViewGroup) view).getChildAt(index), category);
            if (found != null) return found;
        }
        return null;
    }

    /** The view of that id on the screen in front. */
    private View find(String name) throws Exception {
        int id = godot.activity.getResources().getIdentifier(name, "id", godot.activity.getPackageName());
        return id == 0 ? null : inFront(root -> root.findViewById(id));
    }

    /** The view that the lookup finds on the dialog shown last, else on the screen started last, else on the game. */
    private View inFront(Function<View, View> lookup) throws Exception {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View view = dialog != null && dialog.isShowing() ? lookup.apply(dialog.getWindow().getDecorView()) : null;
        Activity front = screen();
        if (view == null && front != null) view = lookup.apply(front.getWindow().getDecorView());
        return view != null ? view : lookup.apply(godot.activity.getWindow().getDecorView());
    }

    /** The screen that the SDK started last, created on first touch as the system would; null once it finished. */
    @SuppressWarnings("unchecked")
    private Activity screen() throws Exception {
        Intent started = godot.lastStarted;
        if (started != null && started != shown) {
            shown = started;
            // An alias (the .wxapi entries that WeChat answers, created already) is not a screen to touch.
            Class<?> type;
            try { type = Class.forName(started.getComponent().getClassName()); } catch (ClassNotFoundException e) { type = Object.class; }
            screen = Activity.class.isAssignableFrom(type) ? Robolectric.buildActivity((Class<? extends Activity>) type, started).setup() : null;
        }
        return screen != null && !screen.get().isFinishing() ? screen.get() : null;
    }
}
