package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belletec.eventAnalyzer.data.BaseInfo;
import com.belletec.eventAnalyzer.implement.ReceiverMsg;

import java.util.Map;

import network.NetworkType;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills the preset properties ("#" keys) of reported events.
 */
public final class ActivityUtils {

    /**
     * The link the activity was opened with, or "" when it was opened without one.
     */
    public static String getStartReason(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || intent.getDataString() == null) {
            return "";
        }
        return intent.getDataString();
    }

    public static String getActivityName(Activity activity) {
        return activity == null ? null : activity.getClass().getName();
    }

    /**
     * The properties given through setPresetData.
     */
    public static void appendPresetProperties(JSONObject json, BaseInfo baseInfo) throws JSONException {
        for (Map.Entry<String, Object> entry : baseInfo.mCustomPresetProperties.entrySet()) {
            json.put(entry.getKey(), entry.getValue());
        }
    }

    public static void appendRuntimeProperties(JSONObject json, BaseInfo baseInfo, ReceiverMsg receiverMsg, Context context) throws JSONException {
        json.put("#network_type", receiverMsg != null ? receiverMsg.getNetworkType() : NetworkType.getNetworkType(context));
    }

    public static void appendChannelProperties(String eventName, JSONObject json, BaseInfo baseInfo, String channel) throws JSONException {
        if (!TextUtils.isEmpty(channel)) {
            json.put("#channel", channel);
        }
    }

    public static void appendBaseInfo(JSONObject json, BaseInfo baseInfo) throws JSONException {
        json.put("#device_id", baseInfo.deviceId);
        if (!TextUtils.isEmpty(baseInfo.getUserId())) {
            json.put("#user_id", baseInfo.getUserId());
        }
        if (!TextUtils.isEmpty(baseInfo.getAccountId())) {
            json.put("#account_id", baseInfo.getAccountId());
        }
        json.put("#sdk_type", baseInfo.sdkType);
        json.put("#sdk_version", baseInfo.sdkVersion);
        json.put("#os", baseInfo.os);
        json.put("#os_platform", baseInfo.osPlatform);
        json.put("#os_version", baseInfo.osVersion);
        json.put("#device_model", baseInfo.deviceModel);
        json.put("#manufacturer", baseInfo.manufacturer);
        json.put("#screen_width", baseInfo.screenWidth);
        json.put("#screen_height", baseInfo.screenHeight);
        json.put("#carrier", baseInfo.carrier);
        json.put("#system_language", baseInfo.systemLanguage);
        json.put("#zone_offset", baseInfo.zoneOffset);
        json.put("#app_version", baseInfo.appVersion);
    }

    /**
     * The device login also names the device.
     */
    public static void appendEventProperties(String eventName, JSONObject json, BaseInfo baseInfo) throws JSONException {
        if ("#device_login".equals(eventName)) {
            json.put("#device_name", baseInfo.deviceName);
        }
    }
}
