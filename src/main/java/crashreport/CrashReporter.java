package crashreport;

import android.content.Context;
import android.util.Log;

import app.lifecycle.AppCrash;

/**
 * Reports an uncaught exception as #app_crash, then hands it to the handler that was there before.
 */
public final class CrashReporter implements Thread.UncaughtExceptionHandler {
    private static final CrashReporter INSTANCE = new CrashReporter();
    private Thread.UncaughtExceptionHandler previous;
    private boolean started;

    public static CrashReporter getInstance() {
        return INSTANCE;
    }

    public synchronized void start(Context context, long createTime) {
        if (started) {
            return;
        }
        started = true;
        previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        try {
            AppCrash.reportCrash(Log.getStackTraceString(throwable));
        } catch (Throwable ignored) {
        }
        if (previous != null) {
            previous.uncaughtException(thread, throwable);
        }
    }
}
