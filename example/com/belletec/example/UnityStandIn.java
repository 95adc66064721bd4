/*
 * Example only: Unity's part around the game. Unity is a host program and is not rebuilt; its C#
 * scripts reach the SDK through AndroidJavaObject and AndroidJavaClass, by class and member name,
 * with an AndroidJavaProxy for each listener or callback. This starts a plain activity that stands
 * for Unity's player activity (UnityPlayer.currentActivity) and makes each call line
 * "unity <class> <method> <arguments>" as AndroidJavaObject would: it creates the class's object
 * once (a Kotlin object's INSTANCE, a class's getInstance(), else its no-argument constructor) or
 * calls the static member, converts the arguments, hands the player activity to an Activity or
 * Context parameter and, for each interface parameter, a java.lang.reflect.Proxy that prints each
 * call it receives as "unity-callback <interface>.<method> <arguments>", as the proxy would deliver
 * it to C#. It prints each return value, then the screens and toasts that the call opened; as the
 * system does, it starts each activity that the SDK starts (the WeChat app's stand-in, if
 * installed, takes what is started for WeChat) and destroys those that finish.
 */
package com.belletec.example;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.widget.Toast;

import com.tencent.mm.WeChatAppStandIn;
import com.unity3d.player.UnityPlayer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import static org.robolectric.Shadows.shadowOf;

public final class UnityStandIn {
    /** Where a class named without its package is looked for: the SDK's Unity-facing packages. */
    private static final String[] PACKAGES = {
            "com.belletec.sdk.unitywrapper.", "com.belletec.sdk.bridge.base.unity.", "com.belletec.sdk.core.bridge.",
            "com.belletec.sdk.core.bootstrap.", "com.belletec.sdk.compliance.unity.", "com.belletec.sdk.pay.core.bridge.",
            "com.belletec.sdk.phone.unity.", "com.belletec.sdk.wechat.unity.", "com.belletec.sdk.customer.unity.",
            "com.belletec.eventAnalyzer."};
    private final Consumer<String> out;
    private final ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class);
    /** Unity's player activity. */
    public final Activity activity;
    /** The objects C# created, one a class, kept as its AndroidJavaObject is. */
    private final Map<Class<?>, Object> objects = new HashMap<>();
    /** What C# answers to a proxy's method with a return value, by "<interface>.<method>" (lines "unity answer"). */
    public final Map<String, String> answers = new ConcurrentHashMap<>();
    /** The last activity that a call started. */
    public Intent lastStarted;
    /** The activities started here, Unity's first; each that finishes is destroyed. */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();
    /** The WeChat app on the device, if installed: the system hands it what is started for it. */
    public WeChatAppStandIn wechat;
    private Dialog lastDialog = ShadowDialog.getLatestDialog();
    private Toast lastToast = ShadowToast.getLatestToast();

    public UnityStandIn(Consumer<String> out) {
        this.out = out;
        activity = controller.setup().get();
        screens.add(controller);
        UnityPlayer.currentActivity = activity;
        out.accept("Unity player activity started (UnityPlayer.currentActivity)");
    }

    /**
     * One line "unity <class> <method> <arguments>": the arguments are separated by spaces, the last
     * takes the rest of the line, and "" is an empty string. "unity answer <interface>.<method>
     * <value>" sets what C# answers to that proxy method. Blank lines and lines starting with # are
     * skipped. Returns what the call returned.
     */
    public Object call(String line) throws Exception {
        if (line.isBlank() || line.trim().startsWith("#")) return null;
        out.accept("> " + line.trim());
        String[] words = line.trim().split("\\s+", 4);
        String rest = words.length > 3 ? words[3] : "";
        if (words.length > 2 && words[1].equals("answer")) {
            answers.put(words[2], unquote(rest));
            return null;
        }
        Class<?> type = words.length > 2 ? find(words[1]) : null;
        if (type == null) { out.accept("no such class: " + line.trim()); return null; }
        int given = rest.isBlank() ? 0 : rest.trim().split("\\s+").length;
        // Of the members by that name, the one taking the most text arguments the line can give.
        Method method = Arrays.stream(type.getMethods())
                .filter(m -> m.getName().equals(words[2]) && m.getDeclaringClass() != Object.class && callable(m) && texts(m) <= given)
                .max(Comparator.comparingInt(UnityStandIn::texts).thenComparingInt(m -> m.getParameterCount())).orElse(null);
        if (method == null) { out.accept("no such member: " + line.trim()); return null; }
        Class<?>[] types = method.getParameterTypes();
        int count = texts(method);
        String[] raw = count == 0 ? new String[0] : rest.trim().split("\\s+", count);
        Object[] arguments = new Object[types.length];
        for (int index = 0, text = 0; index < types.length; index++) {
            if (types[index].isAssignableFrom(Activity.class)) arguments[index] = UnityPlayer.currentActivity;
            else if (types[index].isInterface() && !text(types[index])) arguments[index] = proxy(types[index]);
            else arguments[index] = GodotStandIn.argument(types[index] == CharSequence.class ? String.class : types[index], raw[text++].trim());
        }
        Object result;
        try {
            result = method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target(type), arguments);
        } catch (InvocationTargetException e) {
            out.accept("threw " + e.getCause());
            idle();
            return null;
        }
        if (method.getReturnType() != void.class) out.accept("returned " + result);
        idle();
        screenOpened();
        return result;
    }

    /** Stops and destroys Unity's activity and the screens still open. */
    public void destroy() {
        for (ActivityController<? extends Activity> screen : screens) {
            if (!screen.get().isDestroyed()) screen.pause().stop().destroy();
        }
        idle();
    }

    /** A class by its full name, or by its simple name in one of the SDK's Unity-facing packages. */
    private static Class<?> find(String name) {
        for (String prefix : name.contains(".") ? new String[]{""} : PACKAGES) {
            try { return Class.forName(prefix + name); } catch (ClassNotFoundException ignored) { }
        }
        return null;
    }

    /** A member C# can call: each parameter a text, the activity or an interface. */
    private static boolean callable(Method method) {
        for (Class<?> type : method.getParameterTypes()) {
            if (!type.isInterface() && !type.isAssignableFrom(Activity.class) && !text(type)) return false;
        }
        return true;
    }

    private static int texts(Method method) {
        return (int) Arrays.stream(method.getParameterTypes()).filter(type -> text(type)).count();
    }

    private static boolean text(Class<?> type) {
        return type == String.class || type == CharSequence.class || type.isPrimitive() || Number.class.isAssignableFrom(type) || type == Boolean.class;
    }

    /** The object an instance member is called on: a Kotlin object's INSTANCE, getInstance(), or the one created. */
    private Object target(Class<?> type) throws Exception {
        Object object = objects.get(type);
        if (object != null) return object;
        try {
            Field instance = type.getField("INSTANCE");
            if (Modifier.isStatic(instance.getModifiers())) object = instance.get(null);
        } catch (NoSuchFieldException ignored) { }
        if (object == null) {
            try {
                Method getInstance = type.getMethod("getInstance");
                if (Modifier.isStatic(getInstance.getModifiers())) object = getInstance.invoke(null);
            } catch (NoSuchMethodException ignored) { }
        }
        if (object == null) object = type.getConstructor().newInstance();
        objects.put(type, object);
        return object;
    }

    /** The AndroidJavaProxy of a listener or callback: prints each call; answers what C# was set to answer. */
    private Object proxy(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            switch (method.getName()) {
                case "toString": if (method.getParameterCount() == 0) return "AndroidJavaProxy(" + type.getName() + ")"; break;
                case "hashCode": if (method.getParameterCount() == 0) return System.identityHashCode(proxy); break;
                case "equals": if (method.getParameterCount() == 1) return proxy == args[0]; break;
                default: break;
            }
            out.accept("unity-callback " + type.getSimpleName() + "." + method.getName()
                    + (args == null ? "" : " " + Arrays.stream(args).map(String::valueOf).collect(Collectors.joining(" "))));
            Class<?> returns = method.getReturnType();
            if (returns == void.class) return null;
            String answer = answers.getOrDefault(type.getSimpleName() + "." + method.getName(), "");
            return returns == String.class ? answer : GodotStandIn.argument(returns, answer.isEmpty() ? "0" : answer);
        });
    }

    private static String unquote(String text) {
        return text.trim().equals("\"\"") ? "" : text.trim();
    }

    /** The screens and toasts that the call opened: each activity it started, a dialog it shows, a toast's text. */
    private void screenOpened() {
        for (boolean again = true; again; ) {
            again = false;
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                for (Intent started; (started = shadowOf(screen.get()).getNextStartedActivity()) != null; lastStarted = started) {
                    out.accept("screen opened: " + (started.getComponent() != null ? started.getComponent().getClassName() : started.toString()));
                    if (wechat != null && wechat.handle(started)) continue;
                    start(started);
                    again = true;
                }
            }
            idle();
            for (ActivityController<? extends Activity> screen : new ArrayList<>(screens)) {
                if (screen != controller && screen.get().isFinishing() && !screen.get().isDestroyed()) {
                    screen.pause().stop().destroy();
                    screens.remove(screen);
                }
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != lastDialog && dialog.isShowing()) out.accept("screen opened: " + dialog.getClass().getName());
        lastDialog = dialog;
        Toast toast = ShadowToast.getLatestToast();
        if (toast != null && toast != lastToast) out.accept("toast: " + GodotStandIn.toastText(toast));
        lastToast = toast;
    }

    /** As the system: creates the app's activity that an intent names; one finishing in onCreate is destroyed. */
    private void start(Intent intent) {
        Class<? extends Activity> type;
        try {
            // An activity-alias (the WeChat SDK's <package>.wxapi entries) names its target.
            ActivityInfo info = activity.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            type = Class.forName(info.targetActivity != null ? info.targetActivity : info.name).asSubclass(Activity.class);
        } catch (Exception | LinkageError e) {
            return;
        }
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).create();
        if (screen.get().isFinishing()) {
            screen.destroy();
            return;
        }
        screens.add(screen.start().resume());
    }

    /**
     * Runs what the main thread has due within the next 10 s (the SDK's callbacks and timers); work
     * on other threads (the SDK's requests to the backend stand-in) gets a moment to answer.
     */
    public void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        for (int index = 0; index < 5; index++) {
            try { Thread.sleep(100); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
