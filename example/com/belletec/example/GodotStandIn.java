/*
 * Example only: Godot's part around the game. It starts the game's real activity, GodotApp, whose
 * Godot creates every plugin that the manifest names; the engine's native layer can't start on a
 * JVM, so this does what it would: registers each plugin, hands it the activity, the lifecycle
 * and the engine's start, runs render-thread work at once, and calls plugin methods as GDScript
 * would, printing each return value and emitted signal as it comes.
 */
package com.belletec.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syvora.game.GodotApp;
import com.tencent.mm.WeChatAppStandIn;

import org.godotengine.godot.GodotRenderView;
import org.godotengine.godot.input.GodotInputHandler;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.GodotPluginRegistry;
import org.godotengine.godot.plugin.UsedByGodot;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Consumer;

import static org.robolectric.Shadows.shadowOf;

public final class GodotStandIn {
    private static final String PLUGIN_PREFIX = "org.godotengine.plugin.v2.";
    final Consumer<String> out;
    private final ActivityController<GodotApp> controller = Robolectric.buildActivity(GodotApp.class);
    private final Map<String, GodotPlugin> plugins = new TreeMap<>();
    public final GodotApp activity;
    private Dialog lastDialog;
    private Toast lastToast;
    /** The last activity that a call started (Robolectric only records it; a test may build it). */
    public Intent lastStarted;
    /** The WeChat app on the device, if installed: the system hands it what is started for it. */
    public WeChatAppStandIn wechat;

    public GodotStandIn(Consumer<String> out) throws Exception {
        this.out = out;
        ShadowGodotPlugin.signals = out;
        // Godot keeps one plugin registry a process; each start here is a new process to it.
        Field registry = GodotPluginRegistry.class.getDeclaredField("instance");
        registry.setAccessible(true);
        registry.set(null, null);
        activity = controller.create().get();
        out.accept("GodotApp started; engine's native layer initialized: " + activity.getGodot().isInitialized());
        activity.getGodot().setRenderView(new RenderThread());
        Bundle meta = activity.getPackageManager()
                .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        for (String key : new TreeSet<>(meta.keySet())) {
            if (!key.startsWith(PLUGIN_PREFIX)) continue;
            String name = key.substring(PLUGIN_PREFIX.length());
            GodotPlugin plugin = GodotPluginRegistry.getPluginRegistry().getPlugin(name);
            if (plugin == null) { out.accept("plugin " + name + " (" + meta.getString(key) + "): not loaded (its class is not in this build), skipped"); continue; }
            plugin.onRegisterPluginWithGodotNative();
            View view = plugin.onMainCreate(activity);
            if (view != null) activity.addContentView(view, new ViewGroup.LayoutParams(-1, -1));
            plugins.put(name, plugin);
            out.accept("plugin " + name + ": " + plugin.getClass().getName());
        }
        controller.start().resume();
        plugins.values().forEach(GodotPlugin::onMainResume);
        out.accept("StartupPreview shown: " + previewShown());
        plugins.values().forEach(GodotPlugin::onGodotSetupCompleted);
        activity.onGodotSetupCompleted();
        plugins.values().forEach(GodotPlugin::onGodotMainLoopStarted);
        activity.onGodotMainLoopStarted();
        idle();
        out.accept("engine main loop started; StartupPreview shown: " + previewShown());
        lastDialog = ShadowDialog.getLatestDialog();
        lastToast = ShadowToast.getLatestToast();
    }

    /**
     * One call as GDScript makes it: plugin name, method name, then the arguments, separated by
     * spaces; the last argument takes the rest of the line (JSON may hold spaces), and "" is an
     * empty string. Blank lines and lines starting with # are skipped.
     */
    public void call(String line) throws Exception {
        if (line.isBlank() || line.trim().startsWith("#")) return;
        out.accept("> " + line.trim());
        String[] words = line.trim().split("\\s+", 3);
        GodotPlugin plugin = plugins.get(words[0]);
        Method method = null;
        if (plugin != null && words.length > 1) {
            for (Method declared : plugin.getClass().getDeclaredMethods()) {
                if (declared.isAnnotationPresent(UsedByGodot.class) && declared.getName().equals(words[1])) method = declared;
            }
        }
        if (method == null) { out.accept("no such plugin method: " + line.trim()); return; }
        Class<?>[] types = method.getParameterTypes();
        String[] raw = types.length == 0 ? new String[0] : (words.length > 2 ? words[2] : "").split("\\s+", types.length);
        if (raw.length != types.length) { out.accept(method.getName() + " takes " + types.length + " arguments"); return; }
        Object[] arguments = new Object[types.length];
        for (int index = 0; index < types.length; index++) arguments[index] = argument(types[index], raw[index]);
        Object result = method.invoke(plugin, arguments);
        if (method.getReturnType() != void.class) out.accept("returned " + result);
        idle();
        screenOpened();
        if (method.getName().equals("invoke")) poll(plugin);
    }

    /** After the player's tap: what it set off runs, then its screens and the account plugin's queue. */
    void settle() throws Exception {
        idle();
        screenOpened();
        GodotPlugin account = plugins.get("com.belletec.account.gd.sdk");
        if (account != null) poll(account);
    }

    /** The screens that the call opened: each activity it started and a dialog it shows, by class; a toast's text. */
    private void screenOpened() throws Exception {
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; lastStarted = started) {
            out.accept("screen opened: " + started.getComponent().getClassName());
            if (wechat != null && !wechat.handle(started) && started.getComponent().getClassName().contains(".wxapi.")) answered(started);
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) out.accept("screen opened: " + dialog.getClass().getName());
        lastDialog = dialog;
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) out.accept("toast: " + toastText(toast));
        lastToast = toast;
    }

    /** The latest toast's text: its message view's for the SDK's own toast view, else the text it was made with. */
    static CharSequence toastText(Toast toast) {
        TextView message = toast.getView() != null ? toast.getView().findViewById(android.R.id.message) : null;
        return message != null ? message.getText() : ShadowToast.getTextOfLatestToast();
    }

    /** WeChat's answer to the game's .wxapi entry: the system creates that activity (an alias names its target). */
    private void answered(Intent intent) throws Exception {
        ActivityInfo info = activity.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        String name = info.targetActivity != null ? info.targetActivity : info.name;
        Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
    }

    /** After an invoke, what GDScript's poll() reads: the answers and events queued so far. */
    private void poll(GodotPlugin plugin) throws Exception {
        for (Method declared : plugin.getClass().getDeclaredMethods()) {
            if (declared.isAnnotationPresent(UsedByGodot.class) && declared.getName().equals("poll")) out.accept("poll " + declared.invoke(plugin));
        }
    }

    /** Pauses and destroys the activity; Godot hands onDestroy to the plugins itself. */
    public void destroy() {
        controller.pause();
        plugins.values().forEach(GodotPlugin::onMainPause);
        controller.stop().destroy();
        idle();
    }

    /** A call's text argument as the parameter's type; "" is an empty string. */
    static Object argument(Class<?> type, String text) {
        if (text.equals("\"\"")) text = "";
        if (type == int.class || type == Integer.class) return Integer.parseInt(text);
        if (type == long.class || type == Long.class) return Long.parseLong(text);
        if (type == float.class || type == Float.class) return Float.parseFloat(text);
        if (type == double.class || type == Double.class) return Double.parseDouble(text);
        if (type == boolean.class || type == Boolean.class) return Boolean.parseBoolean(text);
        return text;
    }

    /**
     * Runs what the main thread has due, SDK callbacks included, within the next 10 s; work on
     * other threads (the SDK's requests to the backend stand-in) gets a moment to post back.
     */
    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        try { Thread.sleep(300); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean previewShown() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int index = 0; index < content.getChildCount(); index++) {
            if (content.getChildAt(index).getClass().getSimpleName().equals("StartupPreview")) return true;
        }
        return false;
    }

    /** Godot's render thread: its work runs at once on the caller's thread. */
    private static final class RenderThread implements GodotRenderView {
        @Override public SurfaceView getView() { return null; }
        @Override public void initInputDevices() { }
        @Override public void startRenderer() { }
        @Override public void queueOnRenderThread(Runnable event) { event.run(); }
        @Override public void onActivityPaused() { }
        @Override public void onActivityStopped() { }
        @Override public void onActivityResumed() { }
        @Override public void onActivityStarted() { }
        @Override public void onActivityDestroyed() { }
        @Override public void onBackPressed() { }
        @Override public GodotInputHandler getInputHandler() { return null; }
        @Override public void configurePointerIcon(int pointerType, String imagePath, float hotSpotX, float hotSpotY) { }
        @Override public void setPointerIcon(int pointerType) { }
    }
}
