/*
 * Process-wide registry of thread pools keyed by name. execute looks up or lazily creates the pool
 * for a key under the manager's lock, applies the core-thread timeout flag, and submits the task.
 * Creation or submission errors are logged in debug mode and swallowed, so the task is then not
 * run.
 */
package app.util;

import java.util.HashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadPoolManager {

    private HashMap executors;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private volatile static ThreadPoolManager instance;

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }

    private ThreadPoolManager() {
        executors = new HashMap<String, ThreadPoolExecutor>();
    }

    /**
     * Synchronized so two callers with the same key cannot each create a pool for it.
     */
    private synchronized ThreadPoolExecutor getExecutor(String key, boolean flag) {
        try {
            ThreadPoolExecutor executor = (ThreadPoolExecutor) executors.get(key);
            if (executor == null) {
                // A pool starts threads beyond 4 only once 128 tasks are queued, up to 8 threads,
                // and tasks beyond that go to RejectedTaskHandler; idle threads beyond the core
                // end after 30 seconds.
                executor = new ThreadPoolExecutor(4, 8, 30, TimeUnit.SECONDS,
                        new LinkedBlockingQueue<Runnable>(128),
                        Executors.defaultThreadFactory(), new RejectedTaskHandler());
            }
            // Set on every call, so the flag of the latest caller applies to the shared pool for
            // that key; with true, core threads also end after 30 idle seconds.
            executor.allowCoreThreadTimeOut(flag);
            executors.put(key, executor);
            return executor;
        } catch (Exception ex) {
            if (AppLog.isDebug()) {
                AppLog.error("threadPoolService error: " + ex.getMessage());
            }
            return null;
        }
    }

    /**
     * 提交并发任务
     */
    public void execute(String key, Runnable runnable) {
        this.execute(key, runnable, true);
    }

    /**
     * 提交并发任务
     */
    public void execute(String key, Runnable runnable, boolean allowCoreThreadTimeOut) {
        try {
            ThreadPoolExecutor executor = getExecutor(key, allowCoreThreadTimeOut);
            if (null != executor) {
                executor.execute(runnable);
            }
        } catch (Exception ex) {
            if (AppLog.isDebug()) {
                AppLog.error("threadPoolService error: " + ex.getMessage());
            }
        }
    }
}
