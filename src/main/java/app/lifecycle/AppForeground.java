/*
 * Tracks when the app was launched and when it last came to the foreground, and reports each
 * return to the foreground as an event. reportForeground stamps the static foreground time, which
 * AppBackground later reads to work out time spent in the foreground, then sends the previous
 * page's name and the seconds since launch. The launch time is set from outside through
 * setLaunchTime.
 */
package app.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.os.SystemClock;

import com.belletec.eventAnalyzer.FunnyBridge;

import app.util.ActivityUtils;
import app.util.AppLog;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 应用前台事件<br/>
 * #app_foreground app 进到前台<br/>
 * #start_reason 上一个页面的名称<br/>
 * #duration 距启动时间的秒数<br/>
 */
public class AppForeground {

	private String startReason; // 上一个页面的名称

	private int duration; // 距启动时间的秒数

	/**
	 * Must be on the elapsedRealtime clock, since buildProperties subtracts it from that clock; 0
	 * means it has not been set.
	 */
	private static long launchTime; // 启动时间

	private static long foregroundTime; // 进入前台的时间

	public static void setForegroundTime(long foregroundTime) {
		AppForeground.foregroundTime = foregroundTime;
	}

	public static void setLaunchTime(long t) {
		launchTime = t;
	}

    /**
	 * 前台时间未设置或启动时间已设置时返回 true
	 */
	public static boolean shouldReportDuration() {
		return foregroundTime == 0 || launchTime != 0;
	}

	public static long getForegroundTime() {
		return foregroundTime;
	}

	/**
	 * 发送 #app_foreground 事件<br/>
	 *
	 */
	public static void reportForeground(Activity activity, WeakReference<Activity> mLifecycleLastActivity) {

        // Stamped before the event is built, so a later background report measures from this
        // moment.
        foregroundTime = SystemClock.elapsedRealtime();

        AppForeground event = new AppForeground();

        // With no previous activity the start reason stays null, and put then leaves the key out
        // of the payload.
        if (mLifecycleLastActivity != null) {
            event.setStartReason(ActivityUtils.getActivityName(mLifecycleLastActivity.get()));
        }

        JSONObject properties = event.buildProperties(activity);

        FunnyBridge bridge = FunnyBridge.getInstance();
        bridge.reportEvent(event.getEventName(), properties.toString());
    }

    /**
     * 设置 #start_reason（上一个页面的名称）<br/>
     *
     */
    public void setStartReason(String startReason) {
        this.startReason = startReason;
    }

    /**
     * The seconds since launch are cut to whole seconds: 90,000 ms elapsed against a launch at
     * 30,000 ms gives 60. If launchTime is still 0, the count runs from device boot.
     */
    public JSONObject buildProperties(Context context) {

        JSONObject properties = new JSONObject();

        // 设置停留时间
        duration = (int) ((SystemClock.elapsedRealtime() - launchTime) / 1000);

        try {
            properties.put("#start_reason", startReason);
            properties.put("#duration", duration);
        } catch (Throwable e) {
            if (AppLog.isDebug()) {
                AppLog.log(e.toString());
            }
        }

        return properties;
    }

    public String getEventName() {
        return "#app_foreground";
    }
}
