/*
 * Reports the app going to the background: it builds a one-field JSON payload with the whole
 * seconds spent in the foreground and sends it as a named event through the shared bridge. The
 * start of that span comes from AppForeground, so a foreground report has to run before this one.
 */
package app.lifecycle;

import android.content.Context;
import android.os.SystemClock;

import com.belletec.eventAnalyzer.FunnyBridge;

import app.util.AppLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用退到后台事件<br/>
 * #app_background app 退到后台<br/>
 * #duration app 停留时间<br/>
 */
public class AppBackground {
    private int duration;

    /**
     * The duration is cut to whole seconds: 125,400 ms elapsed against a foreground start of 5,000
     * ms gives 120. If no foreground start was recorded, that start is 0 and the count runs from
     * device boot.
     */
    public static void reportBackground() {
        AppBackground event = new AppBackground();
        FunnyBridge bridge = FunnyBridge.mFunnyBridge;
        // 计算前台停留时间
        event.duration = (int) ((SystemClock.elapsedRealtime() - AppForeground.getForegroundTime()) / 1000);
        JSONObject properties = event.buildProperties(bridge.getContext());
        bridge.reportEvent(event.getEventName(), properties.toString());
    }

    public JSONObject buildProperties(Context context) {

        JSONObject properties = new JSONObject();

        try {
            properties.put("#duration", duration);
        } catch (JSONException e) {
            if (AppLog.isDebug()) {
                AppLog.log(e.toString());
            }
        }

        return properties;
    }

    public String getEventName() {
        return "#app_background";
    }
}
