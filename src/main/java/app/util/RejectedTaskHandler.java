package app.util;

import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * A task that finds the pool and its queue full is dropped and logged.
 */
public final class RejectedTaskHandler implements RejectedExecutionHandler {
    @Override
    public void rejectedExecution(Runnable runnable, ThreadPoolExecutor executor) {
        AppLog.warn("task rejected: " + runnable);
    }
}
