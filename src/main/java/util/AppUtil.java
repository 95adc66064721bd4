package util;

import app.util.AppLog;

public final class AppUtil {
    /**
     * Whether rows already reported are worth keeping: only while debugging, to look at them.
     */
    public static boolean isValid() {
        return AppLog.isDebug();
    }
}
