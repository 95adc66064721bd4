/*
 * Restarts the running app by arming an alarm that relaunches its launch activity shortly
 * afterwards, then killing the current process. The activity used as context comes either from
 * SdkHost through init or directly through initWithActivity, and one of these must run before
 * restart.
 */
package com.belletec.common;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.util.Log;

public class Common {
    public static final String TAG = "common";
    private static final String GODOT_DEFAULT_ACTIVITY = "com.syvora.game.GodotApp";

    /**
     * Remains null until init or initWithActivity sets it; restart then only logs and returns.
     */
    Activity activity;

    public Common() {
    }

    public void init() {
        // Throws IllegalStateException when SdkHost holds no live activity.
        activity = SdkHost.requireActivity();
    }

    public void initWithActivity(Activity activity) {
        this.activity = activity;
    }

    public void restart() {
        Context context = activity;
        if (context == null) {
            Log.e(TAG, "Context is null, cannot perform restart.");
            return;
        }
        try {
            String packageName = context.getPackageName();
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            // Some packages expose no launcher intent, so the Godot activity is targeted by class
            // name instead.
            if (intent == null) {
                Log.w(TAG, "Could not get launch intent dynamically. Falling back to default Godot Activity.");
                intent = new Intent();
                intent.setClassName(packageName, GODOT_DEFAULT_ACTIVITY);
            }
            // CLEAR_TASK with NEW_TASK starts the relaunched activity in a fresh task instead of
            // on top of the old stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            int flags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
            // FLAG_CANCEL_CURRENT replaces any earlier pending intent with the same request code,
            // so repeated restarts schedule only the latest one; FLAG_IMMUTABLE is required by
            // newer Android versions.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 123456, intent, flags);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            if (alarmManager != null) {
                // Fires 100 ms later on wall-clock time, after the process below is gone; with no
                // alarm service the process is still killed.
                alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 100, pendingIntent);
            }
            Log.i(TAG, "Restart command sent. Killing process now...");
            // killProcess ends the process at once; System.exit follows in case control returns.
            Process.killProcess(Process.myPid());
            System.exit(0);
        } catch (Exception e) {
            Log.e(TAG, "Error while restarting application: " + e.getMessage());
            e.printStackTrace();
        }
    }
}
