/*
 * Connects Godot script calls to channel SDKs that are loaded by reflection and described by JSON
 * provider descriptors bundled as assets. Godot calls request with a channel, an action and a JSON
 * config. The work runs on the UI thread, finds the descriptor, creates or reuses account and ad
 * objects, and invokes the methods the descriptor names. SDK callbacks arrive through dynamic
 * proxies built by listener. These proxies drop stale callbacks using per-channel epoch counters
 * and active operation ids, update the shared readiness sets, and report every outcome as a JSON
 * string on the single sdk_event signal. Ads follow a fixed order per placement: init_ad, then
 * load_ad, then show_ad.
 */
package com.belletec.godot;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.View;

import com.belletec.common.SdkHost;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;
import org.godotengine.godot.plugin.UsedByGodot;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * All state lives in concurrent collections because the Godot thread, the UI thread and SDK
 * callback threads all reach these fields.
 */
public final class BadmintonPlugin extends GodotPlugin {
    /**
     * Holds one account SDK object per channel id; init creates it, and so does check_update for
     * standalone updates.
     */
    private final Map<String, Object> accounts = new ConcurrentHashMap<>();
    private final Map<String, Object> ads = new ConcurrentHashMap<>();
    /**
     * close_ad increments this counter. Each ad listener stores the value it saw at creation, and
     * a mismatch makes the listener drop its callbacks.
     */
    private final Map<String, Integer> adEpochs = new ConcurrentHashMap<>();
    /**
     * logout and cancel_account increment this counter, which invalidates every account listener
     * created earlier.
     */
    private final Map<String, Integer> accountEpochs = new ConcurrentHashMap<>();
    /**
     * Maps session keys to the latest operation id. Keys are "channel:action" for account actions
     * and "channel:load_ad:", "channel:show_load:", "channel:show_watch:" or "channel:show_shown:"
     * plus the placement for ads. Only callbacks carrying the stored id are forwarded.
     */
    private final Map<String, String> activeOperations = new ConcurrentHashMap<>();
    private final Set<String> initialized = ConcurrentHashMap.newKeySet();
    private final Set<String> adReady = ConcurrentHashMap.newKeySet();
    /**
     * Entries are "channel:placement" and mark an ad that has loaded and not yet been shown or
     * closed.
     */
    private final Set<String> loaded = ConcurrentHashMap.newKeySet();
    /**
     * Filled once by discover and keyed by each descriptor's "id" field.
     */
    private final Map<String, JSONObject> descriptors = new ConcurrentHashMap<>();

    public BadmintonPlugin(Godot godot) { super(godot); }

    @Override public String getPluginName() { return "BadmintonSDK"; }

    /**
     * Every result Godot receives comes through this one signal, with a JSON payload built by
     * event.
     */
    @Override public Set<SignalInfo> getPluginSignals() {
        return Collections.singleton(new SignalInfo("sdk_event", String.class));
    }

    /**
     * Returning null adds no view to the Godot layout.
     */
    @Override public View onMainCreate(Activity activity) {
        SdkHost.attach(activity);
        return null;
    }

    /**
     * Resolves listener interfaces inside a package derived from the channel id. For channel "x"
     * and interface "IADListener", the class name becomes this prefix followed by "x.IADListener".
     */
    private String prefix(String channel) { return "com.belletec." + channel + "."; }

    /**
     * Runs its scan only while the map is empty, so later calls return at once. An exception from
     * any asset propagates to the caller.
     */
    private synchronized void discover() throws Exception {
        if (!descriptors.isEmpty()) return;
        String[] names = getActivity().getAssets().list("belletec/providers");
        if (names == null) return;
        for (String name : names) {
            if (!name.endsWith(".json")) continue;
            try (InputStream in = getActivity().getAssets().open("belletec/providers/" + name)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // Reads until end of stream, so the whole file is decoded as UTF-8 in one step.
                for (int read; (read = in.read(buffer)) != -1; ) out.write(buffer, 0, read);
                JSONObject descriptor = new JSONObject(out.toString("UTF-8"));
                // Skips a provider whose SDK classes are not bundled.
                try { Class.forName(descriptor.getString("available_class")); } catch (ClassNotFoundException missing) { continue; }
                // A later file with the same id replaces the earlier one.
                descriptors.put(descriptor.getString("id"), descriptor);
            }
        }
    }

    /**
     * An unknown channel throws IllegalArgumentException, which request turns into an error event.
     */
    private JSONObject descriptor(String channel) throws Exception {
        discover();
        JSONObject descriptor = descriptors.get(channel);
        if (descriptor == null) throw new IllegalArgumentException("SDK provider is not installed: " + channel);
        return descriptor;
    }

    /**
     * Each array entry holds a "method" name and optional "args" placeholders, and entries are
     * invoked in array order. For example, args ["$activity", "$config.app_id", "$listener"]
     * become the activity, the config's app_id string (empty if absent) and a new proxy for
     * defaultListener. That proxy carries the config's operation id, so its callbacks match the
     * entry request stored.
     */
    private void operations(Object owner, JSONArray operations, String channel, String action,
            JSONObject config, String defaultListener) throws Exception {
        String operationId = config.optString("operation_id");
        for (int index = 0; index < operations.length(); index++) {
            JSONObject operation = operations.getJSONObject(index);
            JSONArray rawArguments = operation.optJSONArray("args");
            Object[] arguments = new Object[rawArguments == null ? 0 : rawArguments.length()];
            for (int argument = 0; argument < arguments.length; argument++) {
                String placeholder = rawArguments.getString(argument);
                if (placeholder.equals("$activity")) arguments[argument] = getActivity();
                else if (placeholder.equals("$application")) arguments[argument] = getActivity().getApplication();
                else if (placeholder.equals("$listener")) arguments[argument] = listener(channel, defaultListener, action, "", operationId);
                else if (placeholder.startsWith("$config.")) arguments[argument] = config.optString(placeholder.substring(8));
                else arguments[argument] = placeholder;
            }
            invoke(owner, operation.getString("method"), arguments);
        }
    }

    /**
     * Prefers a public static getInstance method; when there is none it falls back to the
     * no-argument constructor.
     */
    private Object create(String className) throws Exception {
        Class<?> type = Class.forName(className);
        try { return type.getMethod("getInstance").invoke(null); }
        catch (NoSuchMethodException ignored) { return type.getDeclaredConstructor().newInstance(); }
    }

    /**
     * Returns the result of the first public method whose name and arity match and whose
     * parameters accept each non-null argument. A null argument matches any parameter, and
     * primitive parameters are accepted without a check, so a boxed Integer reaches an int
     * parameter through reflection's unboxing. Exceptions thrown by the target arrive wrapped in
     * InvocationTargetException. When no method matches it throws NoSuchMethodException, which
     * lifecycle depends on.
     */
    private Object invoke(Object owner, String name, Object... arguments) throws Exception {
        for (Method method : owner.getClass().getMethods()) {
            if (!method.getName().equals(name) || method.getParameterCount() != arguments.length) continue;
            boolean matched = true;
            for (int index = 0; index < arguments.length; index++) {
                if (arguments[index] != null && !method.getParameterTypes()[index].isInstance(arguments[index])
                        && !method.getParameterTypes()[index].isPrimitive()) matched = false;
            }
            if (matched) return method.invoke(owner, arguments);
        }
        throw new NoSuchMethodException(owner.getClass().getName() + "." + name);
    }

    /**
     * Uses an empty placement and operation id.
     */
    private void event(String channel, String action, String callback, int code, String message, Object[] arguments) {
        event(channel, action, callback, code, message, arguments, "");
    }

    /**
     * Uses an empty operation id.
     */
    private void event(String channel, String action, String callback, int code, String message, Object[] arguments, String placement) {
        event(channel, action, callback, code, message, arguments, placement, "");
    }

    /**
     * Builds the payload and emits it on the render thread, because callers run on the UI thread
     * or on SDK threads. Serialization failures are only logged, so this method never throws.
     */
    private void event(String channel, String action, String callback, int code, String message, Object[] arguments, String placement, String operationId) {
        try {
            JSONObject message_json = new JSONObject();
            message_json.put("channel", channel);
            message_json.put("action", action);
            message_json.put("callback", callback);
            message_json.put("code", code);
            message_json.put("message", message == null ? "" : message);
            // Callbacks named "submitted" or "ready" keep their name as the phase, and every other
            // callback maps to "callback"; for example "onSuccess" gives phase "callback".
            message_json.put("phase", callback.equals("submitted") ? "submitted" : callback.equals("ready") ? "ready" : "callback");
            message_json.put("placement", placement);
            message_json.put("operation_id", operationId);
            message_json.put("arguments", arguments == null ? new JSONArray() : new JSONArray(Arrays.asList(arguments)));
            String encoded = message_json.toString();
            runOnRenderThread(() -> emitSignal("sdk_event", encoded));
        } catch (Exception error) {
            Log.e("BadmintonSDK", "event serialization", error);
        }
    }

    private Object listener(String channel, String interfaceName, String action, String placement) throws Exception {
        return listener(channel, interfaceName, action, placement, "");
    }

    /**
     * Captures both epochs when the proxy is created, so any later epoch increment silences this
     * proxy. Every interface method of the proxy returns null.
     */
    private Object listener(String channel, String interfaceName, String action, String placement, String operationId) throws Exception {
        int accountEpoch = accountEpochs.getOrDefault(channel, 0);
        int adEpoch = adEpochs.getOrDefault(channel, 0);
        Class<?> type = Class.forName(prefix(channel) + interfaceName);
        InvocationHandler handler = (proxy, method, arguments) -> {
            String callback = method.getName();
            // Answers Object methods locally, so the SDK can hash or compare the proxy without
            // running channel logic.
            if (method.getDeclaringClass() == Object.class) {
                if (callback.equals("hashCode")) return System.identityHashCode(proxy);
                if (callback.equals("equals")) return proxy == arguments[0];
                return "GodotSDKListener";
            }
            // For this one channel, an onMessage whose second argument reports a logout or an
            // account switch becomes account_changed. This check comes before the session checks,
            // so these notices are never filtered out.
            if (channel.equals("gamebox4399") && callback.equals("onMessage") && arguments != null && arguments.length > 1
                    && ("onUserAccountLogout".equals(String.valueOf(arguments[1])) || "onSwitchUserAccountFinished".equals(String.valueOf(arguments[1])))) {
                event(channel, "account_changed", callback, 0, String.valueOf(arguments[1]), null);
                return null;
            }
            // Ignore callbacks that belong to an ad session or account session superseded since this listener was created.
            if ((action.equals("init_ad") || action.equals("load_ad")) && adEpoch != adEpochs.getOrDefault(channel, 0)) return null;
            // showLoad is true when show_ad has copied this listener's load operation id into the
            // show_load key, meaning the ad this listener loaded is now being shown.
            boolean showLoad = action.equals("load_ad") && operationId.equals(activeOperations.get(channel + ":show_load:" + placement));
            // Drops callbacks from an older load_ad on the same placement.
            if (action.equals("load_ad") && !showLoad && !operationId.equals(activeOperations.getOrDefault(channel + ":load_ad:" + placement, ""))) return null;
            // Forwards account-action callbacks only when the account epoch is unchanged and the
            // operation id is still the latest one for that action.
            if ((action.equals("init") || action.equals("login") || action.equals("pay") || action.equals("check_missing_orders") || action.equals("complete_payment"))
                    && (accountEpoch != accountEpochs.getOrDefault(channel, 0)
                    || !operationId.equals(activeOperations.getOrDefault(channel + ":" + action, "")))) return null;
            // onShown is reported once per show: the first one records the show_shown key, and
            // repeats are dropped until show_ad clears that key.
            if (callback.equals("onShown")) {
                if (!showLoad || activeOperations.containsKey(channel + ":show_shown:" + placement)) return null;
                activeOperations.put(channel + ":show_shown:" + placement, operationId);
            }
            // The code comes from a numeric first argument, otherwise 0, and onFailed forces -1.
            // The message is the second argument if present, else the first. For example,
            // onFailed(3, "timeout") gives code -1 and message "timeout".
            int code = arguments != null && arguments.length > 0 && arguments[0] instanceof Number ? ((Number) arguments[0]).intValue() : 0;
            if (callback.equals("onFailed")) code = -1;
            String message = arguments != null && arguments.length > 1 ? String.valueOf(arguments[1]) : arguments != null && arguments.length > 0 ? String.valueOf(arguments[0]) : "";
            // For async init, initialized is set here when the callback reports code 0, whatever
            // the callback's name.
            if (action.equals("init") && code == 0) initialized.add(channel);
            if (action.equals("init_ad") && callback.equals("onSuccess")) adReady.add(channel);
            // A failed ad init discards the ad object, so the next init_ad creates a new one.
            if (action.equals("init_ad") && callback.equals("onFailed")) { adReady.remove(channel); ads.remove(channel); }
            if (action.equals("load_ad") && callback.equals("onSuccess") && !showLoad) loaded.add(channel + ":" + placement);
            // Close or failure clears the loaded flag, so show_ad needs a new load.
            if ((callback.equals("onClose") || callback.equals("onFailed")) && !showLoad) loaded.remove(channel + ":" + placement);
            // A load listener whose ad is being shown reports as show_ad.
            if (showLoad) {
                // Show events carry the watch operation id that show_ad stored, not the load id.
                event(channel, "show_ad", callback, code, message, arguments, placement,
                        activeOperations.getOrDefault(channel + ":show_watch:" + placement, ""));
                // For this one channel, the ad counts as loaded again after closing, so it can be
                // shown again without a new load.
                if (callback.equals("onClose") && channel.equals("gamebox4399")) loaded.add(channel + ":" + placement);
                // Ending the show clears all three show keys, which releases the placement for the
                // next load and show.
                if (callback.equals("onClose") || callback.equals("onFailed")) {
                    activeOperations.remove(channel + ":show_load:" + placement);
                    activeOperations.remove(channel + ":show_watch:" + placement);
                    activeOperations.remove(channel + ":show_shown:" + placement);
                }
                return null;
            }
            // A successful payment result with at least four arguments also emits purchase_proof
            // with arguments 2 and 3 as strings, in addition to the pay event below.
            if (action.equals("pay") && callback.equals("onPaymentResult")
                    && arguments != null && arguments.length > 3 && "success".equals(String.valueOf(arguments[1]))) {
                event(channel, "purchase_proof", "received", 0, "pay",
                        new Object[]{String.valueOf(arguments[2]), String.valueOf(arguments[3])}, "", operationId);
            }
            // Each pending purchase is reported only as purchase_proof; the return skips the
            // generic event.
            if (action.equals("check_missing_orders") && callback.equals("onPendingPurchase") && arguments != null && arguments.length > 1) {
                event(channel, "purchase_proof", "received", 0, "check_missing_orders",
                        new Object[]{String.valueOf(arguments[0]), String.valueOf(arguments[1])}, "", operationId);
                return null;
            }
            if (action.equals("pay")) {
                // A descriptor's payment_status_index selects the argument that holds the status,
                // and without it the message is used. With index 1, onPaymentResult(0, "success",
                // "o", "p") gives status "success". An index past the last argument gives
                // "unknown".
                int statusIndex = descriptor(channel).optInt("payment_status_index", -1);
                String paymentStatus = statusIndex >= 0
                        ? (arguments != null && arguments.length > descriptor(channel).getInt("payment_status_index") ? String.valueOf(arguments[descriptor(channel).getInt("payment_status_index")]) : "unknown")
                        : message;
                // The status is embedded in a fixed text and also sent as the argument pair [code,
                // status].
                event(channel, action, callback, code, "渠道支付回调：" + paymentStatus + "；最终到账以服务端订单为准", new Object[]{code, paymentStatus}, placement, operationId);
            } else event(channel, action, callback, code, message, arguments, placement, operationId);
            return null;
        };
        // Defines the proxy with the interface's own class loader, so the SDK sees a matching
        // type.
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    /**
     * Returns the installed channel ids as a sorted JSON array string, or an empty array if
     * discovery fails.
     */
    @UsedByGodot public String available_channels() {
        JSONArray result = new JSONArray();
        try {
            discover();
            for (String id : new TreeSet<>(descriptors.keySet())) result.put(id);
        } catch (Exception error) { Log.e("BadmintonSDK", "provider discovery", error); }
        return result.toString();
    }

    /**
     * Returns at once; all results, errors included, arrive only through sdk_event. Malformed
     * configuration JSON fails here and also in the catch, so that error event has an empty
     * placement and operation id.
     */
    @UsedByGodot public void request(final String channel, final String action, final String configuration) {
        runOnUiThread(() -> {
            try {
                SdkHost.attach(getActivity());
                JSONObject config = new JSONObject(configuration);
                String operationId = config.optString("operation_id");
                String placement = config.optString("placement_id");
                JSONObject descriptor = descriptor(channel);
                Object account = accounts.get(channel);
                Object ad = ads.get(channel);
                // Storing the id before any check makes older in-flight callbacks for this action
                // stale, even when a require below rejects this request.
                if (action.equals("init") || action.equals("login") || action.equals("pay") || action.equals("check_missing_orders") || action.equals("complete_payment")) activeOperations.put(channel + ":" + action, operationId);
                switch (action) {
                    case "init" -> {
                        // A repeated init reports ready without calling the SDK.
                        if (initialized.contains(channel)) {
                            event(channel, action, "ready", 0, "初始化调用已完成，可发起登录；认证结果以登录回调为准", null, "", operationId);
                            return;
                        }
                        // A descriptor without account_class is ad-only, so the channel is marked
                        // initialized with no SDK call.
                        if (!descriptor.has("account_class")) {
                            initialized.add(channel);
                            event(channel, action, "ready", 0, "广告渠道，请继续初始化广告", null, "", operationId);
                            return;
                        }
                        account = create(descriptor.getString("account_class"));
                        accounts.put(channel, account);
                        operations(account, descriptor.getJSONArray("account_init"), channel, action, config, "IMessageListener");
                        // With async_init, initialized is set later by the listener when an init
                        // callback reports code 0.
                        if (descriptor.optBoolean("async_init")) return;
                        initialized.add(channel);
                        // sync_init_ready decides whether the phase is "ready" or "submitted".
                        boolean ready = descriptor.optBoolean("sync_init_ready");
                        event(channel, action, ready ? "ready" : "submitted", 0,
                                "初始化调用已返回；认证结果以登录回调为准", null, "", operationId);
                    }
                    case "login" -> {
                        // The login method and listener interface come from the descriptor, with
                        // defaults "login" and "IMessageListener".
                        require(initialized.contains(channel), "请先初始化 SDK");
                        invoke(account, descriptor.optString("login_method", "login"),
                                listener(channel, descriptor.optString("login_listener", "IMessageListener"), action, "", operationId));
                    }
                    case "check_missing_orders" -> {
                        require(initialized.contains(channel) && account != null, "请先初始化 SDK 并登录");
                        require(descriptor.has("check_missing_orders_method"), "原库未封装漏单查询接口");
                        invoke(account, descriptor.getString("check_missing_orders_method"),
                                listener(channel, "IPaymentListener", action, "", operationId));
                    }
                    case "complete_payment" -> {
                        require(initialized.contains(channel) && account != null, "请先初始化 SDK 并登录");
                        require(descriptor.has("complete_payment_method"), "原库未封装交易完成接口");
                        String payment = config.optString("provider_receipt_id");
                        // The receipt id is the single string passed to the completion method,
                        // before the listener.
                        require(!payment.isEmpty(), "缺少服务端已发货凭证 ID");
                        invoke(account, descriptor.getString("complete_payment_method"), payment,
                                listener(channel, "IPaymentListener", action, "", operationId));
                    }
                    case "pay" -> {
                        require(initialized.contains(channel) && account != null, "请先初始化 SDK 并登录");
                        require(descriptor.has("pay_method"), "原库未封装支付接口");
                        String payment = config.optString("payment_payload");
                        require(!payment.isEmpty(), "缺少服务端支付订单");
                        // Rejects payloads that are not valid JSON before reaching the SDK.
                        new JSONObject(payment);
                        invoke(account, descriptor.getString("pay_method"), payment,
                                listener(channel, "IPaymentListener", action, "", operationId));
                    }
                    case "check_update" -> {
                        // standalone_update allows the account object to be created without init,
                        // so an update check can run first.
                        if (account == null && descriptor.optBoolean("standalone_update")) {
                            account = create(descriptor.getString("account_class"));
                            accounts.put(channel, account);
                        }
                        require(account != null, "请先初始化 SDK");
                        require(descriptor.has("update_method"), "原库未封装更新检查接口");
                        // With update_listener the result arrives through callbacks. Its listener
                        // has an empty operation id, and check_update is not one of the filtered
                        // actions.
                        if (descriptor.optBoolean("update_listener")) invoke(account, descriptor.getString("update_method"),
                                listener(channel, "IMessageListener", action, ""));
                        else {
                            invoke(account, descriptor.getString("update_method"));
                            event(channel, action, "submitted", 0, "已请求检查更新", null);
                        }
                    }
                    case "init_ad" -> {
                        // When an ad object already exists, this reports state with code 0 if
                        // ready or 1 if still pending, and does not initialize again.
                        if (ad != null) {
                            event(channel, action, "state", adReady.contains(channel) ? 0 : 1,
                                    adReady.contains(channel) ? "广告已初始化；修改配置后请重启应用" : "广告仍在初始化，请等待回调", null);
                            return;
                        }
                        ad = create(descriptor.getString("ad_class"));
                        ads.put(channel, ad);
                        // The result arrives as onSuccess or onFailed on IADListener, which
                        // updates adReady.
                        operations(ad, descriptor.getJSONArray("ad_init"), channel, action, config, "IADListener");
                    }
                    case "load_ad" -> {
                        // Stored before the checks, so even a rejected load makes older load
                        // listeners for this placement stale.
                        activeOperations.put(channel + ":load_ad:" + placement, operationId);
                        require(ad != null && adReady.contains(channel), "请先初始化广告并等待 onSuccess");
                        require(!placement.isEmpty(), "请填写广告位 ID");
                        // Clears any earlier loaded flag; only the new listener's onSuccess sets
                        // it again.
                        loaded.remove(channel + ":" + placement);
                        invoke(ad, "Load", placement, listener(channel, "IADListener", action, placement, config.optString("operation_id")));
                    }
                    case "show_ad" -> {
                        // loaded.remove returns true only if the flag was present and also
                        // consumes it, so one load allows one show.
                        require(ad != null && loaded.remove(channel + ":" + placement), "请先加载广告并等待 onSuccess");
                        // Copying the current load id into show_load makes that load listener
                        // report its later callbacks as show_ad.
                        activeOperations.put(channel + ":show_load:" + placement,
                                activeOperations.getOrDefault(channel + ":load_ad:" + placement, ""));
                        // watch_operation_id defaults to this request's operation id.
                        activeOperations.put(channel + ":show_watch:" + placement, config.optString("watch_operation_id", operationId));
                        activeOperations.remove(channel + ":show_shown:" + placement);
                        invoke(ad, "ShowAd", placement);
                        event(channel, action, "submitted", 0, "已请求展示广告", null, placement, operationId);
                    }
                    case "close_ad" -> {
                        // Increments the ad epoch to silence every outstanding ad listener, then
                        // clears the placement session keys and loaded flags. The ad object is
                        // kept only if ad init had succeeded.
                        adEpochs.merge(channel, 1, Integer::sum);
                        if (!adReady.contains(channel)) ads.remove(channel);
                        activeOperations.keySet().removeIf(key -> key.startsWith(channel + ":load_ad:")
                                || key.startsWith(channel + ":show_load:")
                                || key.startsWith(channel + ":show_watch:")
                                || key.startsWith(channel + ":show_shown:"));
                        loaded.removeIf(key -> key.startsWith(channel + ":"));
                        require(ad != null, "请先初始化广告");
                        invoke(ad, "CloseAd");
                        event(channel, action, "submitted", 0, "已调用关闭广告", null);
                    }
                    case "logout" -> {
                        // Increments the account epoch and removes every key of this channel, ad
                        // keys included, before the checks, so the session is cleared even if the
                        // checks fail.
                        accountEpochs.merge(channel, 1, Integer::sum);
                        activeOperations.keySet().removeIf(key -> key.startsWith(channel + ":"));
                        loaded.removeIf(key -> key.startsWith(channel + ":"));
                        require(initialized.contains(channel), "请先初始化 SDK");
                        require(descriptor.has("logout_method"), "This provider has no logout API");
                        invoke(account, descriptor.getString("logout_method"));
                        event(channel, action, "submitted", 0, "已调用退出登录", null);
                    }
                    // Only invalidates sessions; it makes no SDK call and emits no event.
                    case "cancel_account" -> {
                        accountEpochs.merge(channel, 1, Integer::sum);
                        activeOperations.keySet().removeIf(key -> key.startsWith(channel + ":"));
                        loaded.removeIf(key -> key.startsWith(channel + ":"));
                    }
                    case "exit" -> {
                        require(descriptor.has("exit_method"), "原库未封装渠道退出接口");
                        require(account != null, "渠道 SDK 尚未初始化，无法安全调用退出接口");
                        invoke(account, descriptor.getString("exit_method"));
                    }
                    // An unknown action becomes an error event through the catch below.
                    default -> throw new IllegalArgumentException("Unknown action: " + action);
                }
            } catch (Throwable error) {
                // A failed init_ad drops any partial ad state, so a retry starts fresh.
                if (action.equals("init_ad")) { ads.remove(channel); adReady.remove(channel); }
                Throwable actual = error;
                while (actual instanceof InvocationTargetException && actual.getCause() != null) actual = actual.getCause();
                String placement = "";
                String operationId = "";
                try { JSONObject configured = new JSONObject(configuration); placement = configured.optString("placement_id"); operationId = configured.optString("operation_id"); }
                catch (Exception ignored) { }
                event(channel, action, "error", -1, actual.toString(), null, placement, operationId);
                Log.e("BadmintonSDK", channel + ":" + action, actual);
            }
        });
    }

    /**
     * The IllegalStateException is turned into an error event by request's catch.
     */
    private void require(boolean condition, String message) {
        if (!condition) throw new IllegalStateException(message);
    }

    /**
     * Forwards an activity event to every account object. Accounts without a matching method are
     * skipped, and other failures are reported under the channel "system".
     */
    private void lifecycle(String methodName, Object... arguments) {
        for (Object account : accounts.values()) {
            try { invoke(account, methodName, arguments); }
            catch (NoSuchMethodException ignored) { }
            catch (Throwable error) { event("system", methodName, "error", -1, error.toString(), null); }
        }
    }
    /**
     * The boxed request and result codes match int parameters through invoke's rule for
     * primitives.
     */
    @Override public void onMainActivityResult(int requestCode, int resultCode, Intent data) { lifecycle("onActivityResult", requestCode, resultCode, data); }
    @Override public void onMainResume() { lifecycle("onResume"); }
    @Override public void onMainPause() { lifecycle("onPause"); }
    /**
     * Forwards onDestroy to the accounts, then clears objects and readiness sets, while epochs,
     * operation ids and descriptors remain, and detaches the activity by passing null.
     */
    @Override public void onMainDestroy() {
        lifecycle("onDestroy");
        ads.clear(); accounts.clear(); initialized.clear(); adReady.clear(); loaded.clear();
        SdkHost.attach(null);
    }
}
