/*
 * Reads the package's first install time from the package manager, returns it as the install
 * event's payload and saves it in preferences. isFirstInstall treats the app as newly installed
 * until that saved value exists. Update times are logged only when debug logging is on.
 */
package app.lifecycle;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import app.util.AppLog;
import app.util.PrefsStore;

import org.json.JSONObject;

/**
 * APP安装事件<br/>
 * long #install_time app 安装时间<br/>
 */
public class AppInstall {

    private static final String TAG;

    static {
        TAG = "d";
    }

    public JSONObject buildInstallProperties(Context context) {
        JSONObject properties = new JSONObject();

        PackageManager pm = context.getPackageManager();

        // Any failure, such as the package lookup throwing, leaves the payload empty and skips the
        // saved value, so isFirstInstall keeps returning true.
        try {
            PackageInfo packageInfo = pm.getPackageInfo(
                    context.getPackageName(), 0);
            long firstInstallTime = packageInfo.firstInstallTime;

            if (AppLog.isDebug()) {
                // Equal first-install and last-update times mean the app has not been updated
                // since it was installed.
                boolean isNotUpdated = (firstInstallTime == packageInfo.lastUpdateTime);
                AppLog.log(TAG + " app first install time: " + packageInfo.firstInstallTime);
                AppLog.log(TAG + " app last update time: " + packageInfo.lastUpdateTime);
                AppLog.log(TAG + " is not updated: " + isNotUpdated);
            }

            properties.put("#install_time", firstInstallTime);

            PrefsStore ps = new PrefsStore(context);
            ps.putLong("app_first_install_time", firstInstallTime);
        } catch (Throwable e) {
            if (AppLog.isDebug()) {
                AppLog.log(e.toString());
            }
        }

        return properties;
    }

    public boolean isFirstInstall(Context context) {
        PrefsStore ps = new PrefsStore(context);
        long firstInstallTime = ps.getLong("app_first_install_time", 0L);
        // 0 is the default for a missing key, so true means buildInstallProperties has not yet
        // stored a time.
        return firstInstallTime == 0L;
    }

    public String getEventName() {
        return "#app_install";
    }
}
