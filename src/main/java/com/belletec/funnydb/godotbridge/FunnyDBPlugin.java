/*
 * Exposes the FunnyBridge analytics SDK to Godot scripts as a plugin. Each script-facing method
 * validates its arguments, then hands the SDK call to execute or, for initialisation, its own
 * equivalent, which re-checks the activity on the UI thread before running it. Failures never
 * throw back to the script: they become a "notification" signal carrying a "funnydb.bridge.error"
 * payload, while initialisation reports through "init_completed". Once Godot signals termination,
 * the terminating flag suppresses all further SDK calls and signals.
 */
package com.belletec.funnydb.godotbridge;

import android.app.Activity;
import android.os.SystemClock;

import com.belletec.eventAnalyzer.FunnyBridge;
import com.belletec.eventAnalyzer.callBack.FunnySdkListener;
import com.belletec.eventAnalyzer.tools.FunnyLog;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;
import org.json.JSONException;
import org.json.JSONObject;

public class FunnyDBPlugin extends GodotPlugin {
    private static final String INIT_COMPLETED = "init_completed";
    private static final String NOTIFICATION = "notification";

    /**
     * Captured when the plugin is constructed and passed to initialize as the app start time.
     */
    private final long appStartElapsedRealtime = SystemClock.elapsedRealtime();
    /**
     * Volatile because it is written by the termination callback and read inside runnables on the
     * UI thread.
     */
    private volatile boolean terminating;

    public FunnyDBPlugin(Godot godot) {
        super(godot);
    }

    @Override
    public String getPluginName() {
        return BuildConfig.GODOT_PLUGIN_NAME;
    }

    @Override
    public Set<SignalInfo> getPluginSignals() {
        var signals = new HashSet<SignalInfo>();
        // Declared with primitive boolean, which is why emitSignal treats this signal specially.
        signals.add(new SignalInfo(INIT_COMPLETED, boolean.class, String.class));
        signals.add(new SignalInfo(NOTIFICATION, String.class, String.class));
        return signals;
    }

    @Override
    protected void emitSignal(String signalName, Object... params) {
        // Params arrive boxed as Boolean, so init_completed is emitted through a SignalInfo
        // declaring Boolean.class rather than the registered boolean.class one.
        if (INIT_COMPLETED.equals(signalName)) {
            GodotPlugin.emitSignal(getGodot(), getPluginName(),
                    new SignalInfo(INIT_COMPLETED, Boolean.class, String.class), params);
            return;
        }
        super.emitSignal(signalName, params);
    }

    public void onGodotTerminating() {
        terminating = true;
    }

    @UsedByGodot
    public void init_sdk(String keyId, String keySecret, String sdkType) {
        // Argument checks come first, so blank keys fail before the activity is even examined.
        if (isBlank(keyId) || isBlank(keySecret)) {
            sendSignal(INIT_COMPLETED, false, "KeyID 和 KeySecret 不能为空");
            return;
        }
        var activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            sendSignal(INIT_COMPLETED, false, "Android Activity 不可用");
            return;
        }

        // The state is checked again on the UI thread because the activity or termination flag may
        // change between posting and running.
        activity.runOnUiThread(() -> {
            if (terminating) {
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                sendSignal(INIT_COMPLETED, false, "Android Activity 不可用");
                return;
            }
            try {
                // The listener is registered before initialize, so SDK notifications raised during
                // initialisation already reach the plugin.
                FunnyBridge.registerNotification(new NotificationListener(this));
                FunnyBridge.getInstance().getCalibratedTime();
                // Keys are trimmed, a null sdkType becomes empty, and the callback's null message
                // is forwarded as an empty string.
                FunnyBridge.getInstance().initialize(
                        activity,
                        keyId.trim(),
                        keySecret.trim(),
                        stringOrEmpty(sdkType),
                        appStartElapsedRealtime,
                        (isSuccess, message) -> sendSignal(INIT_COMPLETED, isSuccess, stringOrEmpty(message))
                );
            } catch (RuntimeException exception) {
                // Only the exception's class name is reported, not its message.
                sendSignal(INIT_COMPLETED, false,
                        "FunnyDB 初始化失败：" + exception.getClass().getSimpleName());
            }
        });
    }

    @UsedByGodot
    public void enable_debug(boolean enabled) {
        execute("enable_debug", () -> FunnyBridge.getInstance().enableDebug(enabled));
    }

    @UsedByGodot
    public void post_event(String eventName, String properties) {
        if (isBlank(eventName)) {
            reportError("post_event", "事件名称不能为空");
            return;
        }
        // A null result means the error has already been reported.
        var object = objectJson("post_event", properties);
        if (object == null) {
            return;
        }
        String name = eventName;
        String json = object;
        execute("post_event", () -> FunnyBridge.getInstance().reportEvent(name, json));
    }

    @UsedByGodot
    public void post_mutation(int type, int operation, String properties) {
        // Accepts type 1 or 2 and operation 1 to 3; e.g. type 3 or operation 0 is rejected without
        // any SDK call.
        if ((type != 1 && type != 2) || operation < 1 || operation > 3) {
            reportError("post_mutation", "属性类型或操作类型无效");
            return;
        }
        var object = objectJson("post_mutation", properties);
        if (object == null) {
            return;
        }
        String json = object;
        execute("post_mutation", () -> FunnyBridge.getInstance().reportCustom(type, operation, json));
    }

    @UsedByGodot
    public void set_device_id(String deviceId) {
        // Unlike execute, an activity that is merely finishing passes this check; execute then
        // rejects it.
        var activity = getActivity();
        if (activity == null) {
            reportError("set_device_id", "Android Activity 不可用");
            return;
        }
        if (isBlank(deviceId)) {
            reportError("set_device_id", "设备标识不能为空");
            return;
        }
        execute("set_device_id", () -> FunnyBridge.getInstance().setDeviceId(activity, deviceId));
    }

    @UsedByGodot
    public String get_device_id() {
        try {
            // Runs synchronously on the calling thread, unlike the setters; any SDK exception
            // yields "" plus an error notification.
            return stringOrEmpty(FunnyBridge.getInstance().getDeviceId(getActivity()));
        } catch (RuntimeException exception) {
            reportError("get_device_id", "请在初始化成功后获取设备标识");
            return "";
        }
    }

    @UsedByGodot
    public void set_user_id(String userId) {
        execute("set_user_id", () -> FunnyBridge.getInstance().setUserId(stringOrEmpty(userId)));
    }

    @UsedByGodot
    public void set_account_id(String accountId) {
        execute("set_account_id", () -> FunnyBridge.getInstance().setAccountId(stringOrEmpty(accountId)));
    }

    @UsedByGodot
    public void set_channel(String channel) {
        execute("set_channel", () -> FunnyBridge.setChannel(stringOrEmpty(channel)));
    }

    @UsedByGodot
    public void set_report_interval(int value) {
        execute("set_report_interval", () -> FunnyBridge.getInstance().setReportInterval(value));
    }

    @UsedByGodot
    public void set_report_limit(int value) {
        execute("set_report_limit", () -> FunnyBridge.getInstance().setReportLimit(value));
    }

    @UsedByGodot
    public void set_report_type(int value) {
        execute("set_report_type", () -> FunnyBridge.getInstance().setSDKSendType(value));
    }

    @UsedByGodot
    public void set_report_status(int value) {
        execute("set_report_status", () -> FunnyBridge.getInstance().setSDKStatus(value));
    }

    @UsedByGodot
    public void flush() {
        execute("flush", () -> FunnyBridge.getInstance().flush());
    }

    @UsedByGodot
    public void set_preset_sdk_type(String value) {
        execute("set_preset_sdk_type", () -> FunnyBridge.setPresetSdkType(stringOrEmpty(value)));
    }

    @UsedByGodot
    public void set_sdk_version(String value) {
        execute("set_sdk_version", () -> FunnyBridge.setSdkVersion(stringOrEmpty(value)));
    }

    @UsedByGodot
    public void set_preset_data(String properties) {
        var object = objectJson("set_preset_data", properties);
        if (object == null) {
            return;
        }
        String json = object;
        execute("set_preset_data", () -> FunnyBridge.setPresetData(json));
    }

    @UsedByGodot
    public void set_oaid_cert_info(String certInfo) {
        execute("set_oaid_cert_info",
                () -> FunnyBridge.getInstance().setOAIDCerInfo(stringOrEmpty(certInfo)));
    }

    @UsedByGodot
    public void set_oaid_cert_asset_name(String assetName) {
        execute("set_oaid_cert_asset_name",
                () -> FunnyBridge.getInstance().setOAIDCerAssetName(stringOrEmpty(assetName)));
    }

    /**
     * Returns immediately; the action runs later on the UI thread, so failures reach the script
     * only as notification signals.
     */
    private void execute(String method, Runnable action) {
        if (terminating) {
            return;
        }
        var activity = getActivity();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            reportError(method, "Android Activity 不可用");
            return;
        }
        activity.runOnUiThread(() -> {
            if (terminating) {
                return;
            }
            if (activity.isFinishing() || activity.isDestroyed()) {
                reportError(method, "Android Activity 不可用");
                return;
            }
            try {
                action.run();
            } catch (RuntimeException exception) {
                reportError(method, "调用失败：" + exception.getClass().getSimpleName());
            }
        });
    }

    private String objectJson(String method, String value) {
        try {
            // Null or blank input becomes "{}"; anything that is not a JSON object, e.g. "[1]",
            // throws and yields null. The string is re-serialised, so key order and spacing may
            // differ from the input.
            return new JSONObject(isBlank(value) ? "{}" : value).toString();
        } catch (JSONException exception) {
            reportError(method, "属性必须是 JSON 对象");
            return null;
        }
    }

    /**
     * Logs the error, then emits a notification whose message is a JSON object with "method" and
     * "message" keys.
     */
    private void reportError(String method, String message) {
        FunnyLog.funnyError("FunnyDB Godot " + method + "：" + message);
        var payload = new JSONObject();
        try {
            payload.put("method", method);
            payload.put("message", message);
            sendSignal(NOTIFICATION, "funnydb.bridge.error", payload.toString());
        } catch (JSONException exception) {
            FunnyLog.funnyError("FunnyDB Godot 错误消息序列化失败");
        }
    }

    /**
     * Nothing is emitted after termination, and emission failures are only logged so callers never
     * see them.
     */
    private void sendSignal(String signalName, Object... params) {
        if (terminating) {
            return;
        }
        try {
            emitSignal(signalName, params);
        } catch (RuntimeException exception) {
            FunnyLog.funnyError("FunnyDB Godot 信号发送失败：" + signalName);
        }
    }

    private static boolean isBlank(String value) {
        // Whitespace-only strings count as blank.
        return value == null || value.trim().isEmpty();
    }

    private static String stringOrEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * Holds the plugin weakly so the SDK's registered listener does not keep it alive; once it is
     * collected, notifications are dropped.
     */
    private static final class NotificationListener implements FunnySdkListener {
        private final WeakReference<FunnyDBPlugin> plugin;

        NotificationListener(FunnyDBPlugin plugin) {
            this.plugin = new WeakReference<>(plugin);
        }

        @Override
        public void Post(String name, String message) {
            var target = plugin.get();
            if (target != null) {
                target.sendSignal(NOTIFICATION,
                        stringOrEmpty(name), stringOrEmpty(message));
            }
        }

        @Override
        public void Post(String name) {
            // The single-argument form sends "{}" as the message.
            Post(name, "{}");
        }
    }
}
