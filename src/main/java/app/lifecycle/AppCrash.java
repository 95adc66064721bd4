/*
 * Reports an app crash by wrapping the given message in a JSON payload and sending it as a crash
 * event through the bridge.
 */
package app.lifecycle;

import android.content.Context;

import com.belletec.eventAnalyzer.FunnyBridge;

import app.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * APP崩溃事件<br/>
 * #app_crash App 发生崩溃<br/>
 * #app_crashed_reason 崩溃的原因<br/>
 */
public class AppCrash {

    private String crashReason;

    /**
     * Each call builds a fresh event object, so no reason carries over from an earlier crash
     * report.
     */
    public static void reportCrash(String errMsg) {
        AppCrash event = new AppCrash();
        event.crashReason = errMsg;
        JSONObject properties = event.buildProperties(FunnyBridge.mFunnyBridge.getContext());
        FunnyBridge.getInstance().reportEvent(event.getEventName(), properties.toString());
    }

    public JSONObject buildProperties(Context context) {
        JSONObject properties = new JSONObject();

        try {
            // A null reason is not stored, because org.json's put with a null value removes the
            // key, so the payload is then empty.
            properties.put("#app_crashed_reason", crashReason);
        } catch (JSONException e) {
            if (AppLog.isDebug()) {
                AppLog.log(e.toString());
            }
        }

        return properties;
    }

    public String getEventName() {
        return "#app_crash";
    }
}
